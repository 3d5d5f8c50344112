/*
 * Fetches banner ad data, makes sure banner images are on disk and reports the outcome to a
 * CallbackInterface as "OK" or "NG". load sends an AdRequest to the banner info URL. Its listener
 * parses the reply, sets each banner's prepare-image flag and starts downloads for anything
 * missing. A PrepareTask then waits on a background thread for at least one prepared banner,
 * checks eligibility and reports on the main thread. The callback and parsed response sit in
 * fields shared by the listener and the task, and download listeners write the prepare flags while
 * the task polls them.
 */
package com.co.garridor.sdk.banner.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.co.garridor.sdk.banner.BannerHelper;
import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.network.AdRequest;
import com.co.garridor.sdk.network.image.ImageDownloader;
import com.co.garridor.sdk.network.image.ImageTask;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.AdImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class BannerLoader{
	
	private Context context;
	/**
	 * Passed to both the ad request and the no-ad report.
	 */
	private boolean testMode = false;
	/**
	 * Set by each load call and read by every later report, so a new load redirects results of any
	 * reply still pending.
	 */
	private CallbackInterface<BannerResponse> callback;
	/**
	 * Holds the last parsed reply; null until a reply parses, and clearResponse resets it.
	 */
	private BannerResponse response;
	
	public BannerLoader(Context context){
		this.context = context;
	}
	
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public BannerResponse getResponse() {
		return response;
	}
	
	public void clearResponse() {
		response=null;
	}
		
	public void load(CallbackInterface<BannerResponse> callback) {
		// Stored before sending because the listener reads this field when the reply arrives.
		this.callback = callback;
		AdRequest request = new AdRequest(context);
		request.setListener(resultListener);
		request.send(CommonConfig.getBannerInfoUrl(context), testMode);
	}
	
	private AdRequest.ResultListener resultListener = new AdRequest.ResultListener(){
		
		@Override
		public void onResult(String xml) {
			try{
				InternalLogger.logInfo("onResult");
				
				// An empty reply goes through the catch block below, so the callback gets NG with
				// a null response.
				if(TextUtils.isEmpty(xml))
					throw new Exception("xml is null or size 0");
				
				response = AdJsonParser.parseBanner(xml);
				ArrayList<BannerDTO> bannerList = response.getBannerList();
				
				if(bannerList != null && !bannerList.isEmpty()) {
					int count = countPreparedImages(bannerList);
					int total = response.getBannerList().size();
					InternalLogger.logDebug("image prepared count : "+count);
					InternalLogger.logDebug("ad list count : "+total);
					
					// The no-ad counter is cleared only when every banner was ready up front; 2
					// ready of 3 leaves it untouched.
					if(count == total)
						CommonConfig.noAdCount = 0;
					
					// Started even when none are ready, since downloads begun in
					// countPreparedImages may set flags during its wait.
					PrepareTask task = new PrepareTask();
					task.setResponse(response);
					task.executeOnPool();
				} else {
					// With no banners, the reply's success flag alone decides OK, and a failure
					// also sends a no-ad report.
					if(response.isSuccess())
						callback.onResult("OK", response);
					else {
						InternalLogger.logInfo("send no ad report");
						BannerHelper.sendNoAdReport(context, testMode, 1);
						callback.onResult("NG", response);
					}
				}
			}
			catch(Exception e){
				// Any exception thrown above, parse errors included, ends as NG with no response.
				callback.onResult("NG", null);
			}
			
		}
		
		/**
		 * check ad image prepared or not prepared. 
		 */
		private int countPreparedImages(ArrayList<BannerDTO> bannerList) {
			int count = 0;
			
			for(BannerDTO bannerDto:bannerList) {
				BannerBasicDTO dto = bannerDto.getBannerBasicModel();
				
				// 배너 이미지 다운로드 확인
				if(dto.getViewType() == 3) {
					// View type 3 counts as ready without any file check.
					dto.setPrepareImageAll(true);
					count++;
				} else {
					// 이미지가 이미 준비되어 있는지 확인
					if(isImageListReady(dto.getImageList())) {
						dto.setPrepareImageAll(true);
						count++;
					} else {
						dto.setPrepareImageAll(false);
						// Downloads run asynchronously; the flag stays false until the listener in
						// downloadBannerImages finds every file verified.
						downloadBannerImages(dto);
					}
				}
				
				// 컨텐츠형 이미지 다운로드 확인
				if(dto.getViewType() == 4) {
					// Type 4 also needs its dialog items on disk, but these downloads never change
					// the prepare flag or the count.
					if(!isImageListReady(dto.getDialogItem())) 
						downloadContentImages(dto);
				} else if(dto.getViewType() == 5) {
					BannerImageDTO imageDto = dto.getIconImage();
					// Type 5 fetches its icon without a listener, so neither the flag nor the
					// callback learns the outcome.
					new ImageDownloader(context).download(imageDto.getImage(), imageDto.getImgCheckSum());
				}
			}
			
			// For three banners where one is type 3, one has every file cached with matching
			// checksums and one lacks a file, this returns 2 and starts one download.
			return count;
		}
		
		/**
		 * Request ad images download.<br/>
		 * If image download fails, the callback receives NG.
		 */
		private void downloadBannerImages(final BannerBasicDTO dto) {
			InternalLogger.logInfo("image download for banner");
			final ArrayList<BannerImageDTO> imageDtoList = dto.getImageList();
			ImageDownloader downloader = new ImageDownloader(context);
			downloader.setListener(new ImageTask.Listener(){

				@Override
				public void onComplete(String phase) {
					// Re-verifies the whole list on disk rather than trusting the download, so the
					// banner is prepared only when every checksum matches.
					dto.setPrepareImageAll(isImageListReady(imageDtoList));
				}

				@Override
				public void onFailure(String phase) {
					// This NG goes to the same callback that PrepareTask also reports to,
					// independently of the task's outcome.
					callback.onResult("NG", null);
				}
				
			});
			downloader.download(imageDtoList);
		}
		
		/**
		 * Request content images download.
		 */
		private void downloadContentImages(BannerBasicDTO dto) {
			InternalLogger.logInfo("image download for content ad");
			final ArrayList<BannerImageDTO> dialogDtoList = dto.getDialogItem();
			ImageDownloader downloader = new ImageDownloader(context);
			downloader.setListener(new ImageTask.Listener(){

				@Override
				public void onComplete(String phase) {
					isImageListReady(dialogDtoList);
				}

				@Override
				public void onFailure(String phase) {}
				
			});
			downloader.download(dialogDtoList);
		}
		
		// Each image's file name comes from its URL, and the file must be cached and match the
		// server checksum. Null or empty lists give false. The first miss stops the loop: with
		// three images and the second uncached, count stays 1 and the result is false.
		private boolean isImageListReady(ArrayList<BannerImageDTO> imageDtoList) {
			int count = 0;
			boolean result = false;
			
			if(imageDtoList != null && !imageDtoList.isEmpty()) {
				
				for(BannerImageDTO dto: imageDtoList) {
					String checkSum = dto.getImgCheckSum();
					String imageUrl = dto.getImage();
					
		        	String fileName = AdImageCache.extractFileName(imageUrl);
		        	String filePath = StorageUtils.getStorageDir(context) + File.separator + fileName;
		        	
		        	if(AdImageCache.isFileCached(context, fileName)) {
		        		
		        		// file의 checksum과 server에서 받은 checksum을 비교한다.
		        		if(DeviceUtils.verifyChecksum(filePath, checkSum))
		        			count++;
		        		else {
		        			result = false;
		        			break;
		        		}
		        	} else {
		        		result = false;
		        		break;
		        	}
		        }
				
				if(count == imageDtoList.size())
					result = true;
			}
			
			return result;
		}

		@Override
		public void onFailure(String resultMsg) {
			// A failed request reports NG with no response.
			callback.onResult("NG", null);
		}

		@Override
		public void onResult(String result, boolean flag) {}
	};

	
	class PrepareTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * The task's own reference, so clearResponse or a new reply in the outer field does not
		 * change what it reports.
		 */
		BannerResponse response;
		
		public void setResponse(BannerResponse response) {
			this.response = response;
		}
		
		@SuppressLint("NewApi")
		public void executeOnPool() {
			// From Honeycomb on, plain execute runs tasks one at a time, so the pool executor
			// keeps this wait from queueing behind other AsyncTasks.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				execute(new Void[0]);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			long startTime = System.currentTimeMillis();
			int count = 0;
			
			// Busy-polls the flags, recounting from zero each pass, until one banner is ready or
			// 3000 ms have passed.
			do {
				count = 0;
				for(BannerDTO dto : response.getBannerList()) {
					if(dto.getBannerBasicModel().isPrepareImageAll())
						count++;
				}
				
				/////////////////////////////////
				// 단 하나라도 이미지 준비가 되면 while loop를 벗어난다.
				/////////////////////////////////
				if(count >= 1)
					break;
			} while(System.currentTimeMillis() - startTime < 3000);
			
			// The ready count at the moment the loop stopped, which may be lower than the number
			// that become ready later.
			return count;
		}
		
		@Override
		protected void onPostExecute(Integer count) {
			handleResult(count);
		}
		
		protected void handleResult(Integer count) {
			super.onPostExecute(count);
			
			// One ready banner is enough for OK, and OK is sent whatever processAvailable finds
			// eligible.
			if(count >= 1) {
				processAvailable();
				callback.onResult("OK", response);
			} else {
				callback.onResult("NG", null);
			}
		}
		
		private void processAvailable() {
			InternalLogger.logInfo("processAvailable");
			
			try {
				for(BannerDTO dto: response.getBannerList()) {
					boolean check = false;
					
					/////////////////////////////////
					// 광고가 가용상태인지 확인한다.
					/////////////////////////////////
					check = AdEventTracker.getInstance().isAdEligible(context, dto.getBannerBasicModel());
					InternalLogger.logDebug("check : "+check);
					// Eligibility is stored for every banner, prepared or not; an exception stops
					// the marking and leaves later banners unmarked.
					dto.setAvrableBanner(check);
				}
			} catch(Exception e) {
				InternalLogger.logError(e);
			}
		}
	}
}
