/*
 * Turns JSON text from the ad server into the SDK's model objects: an app configuration, responses
 * for banners, interstitials, exit dialogs and scroll banners, and a list of ShitItem entries.
 * Each public parse method creates its empty result first, fills it inside a try block and returns
 * it even when parsing stops partway, so malformed JSON gives a partly filled object instead of an
 * exception. All ad parsers except parseConfig first read the shared "ps" string and the "pl" list
 * of pi/pp pairs. They pass these to createAdItem or createBannerItem, which both use
 * fillCommonFields for the fields every ad shares.
 */
package com.co.garridor.sdk.parser;

import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.exit.model.ExitDialogResponse;
import com.co.garridor.sdk.interstitial.model.InterstitialResponse;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.AppConfig;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.model.ShitItem;
import com.co.garridor.sdk.scrollbanner.model.ScrollBannerResponse;
import com.co.garridor.sdk.util.HtmlUnescaper;
import com.co.garridor.sdk.util.InternalLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so each call builds and returns its own objects.
 */
public class AdJsonParser {

	/**
	 * Every setting except ad_service is set only when its key is present and not JSON null. A
	 * JSONException, from invalid JSON or a value of the wrong type, stops at the failing key:
	 * settings read before it stay set, later ones keep the AppConfig defaults, and nothing is
	 * logged.
	 */
	public static AppConfig parseConfig(String json) {

		AppConfig appconfig = new AppConfig();
		
		try {
			
			JSONObject server = new JSONObject(json);

			if(hasNonNullKey(server,"ad_service")) {
				appconfig.setAdService(server.getInt("ad_service"));
			}else {
				// Setting 0 here means a missing key and an explicit JSON null both end up as 0.
				appconfig.setAdService(0);
			}

			if(hasNonNullKey(server, "jar_url")) {
				appconfig.setJarUrl(server.getString("jar_url"));
			}

			if(hasNonNullKey(server, "jar_checkSum")) {
				appconfig.setJarCheckSum(server.getString("jar_checkSum"));
			}

			if(hasNonNullKey(server, "ad_url")) {
				appconfig.setAdUrl(server.getString("ad_url"));
			}

			if(hasNonNullKey(server, "report_url")) {
				appconfig.setReportUrl(server.getString("report_url"));
			}

			if(hasNonNullKey(server, "gateway_url")) {
				appconfig.setGatewayUrl(server.getString("gateway_url"));
			}

			if(hasNonNullKey(server, "check_flag")) {
				appconfig.setServerCheckPeriod(server.getInt("check_flag"));
			}

			if(hasNonNullKey(server, "check_begin")) {
				// check_begin and check_end are read with getLong, so values beyond the int range
				// are kept.
				appconfig.setServerCheckStart(server.getLong("check_begin"));
			}

			if(hasNonNullKey(server, "check_end")) {
				appconfig.setServerCheckEnd(server.getLong("check_end"));
			}

			if(hasNonNullKey(server, "timeAdActiveCount")) {
				appconfig.setTimeAdActiveCount(server.getInt("timeAdActiveCount"));
			}

			if(hasNonNullKey(server, "xBtnOffCount")) {
				appconfig.setXBtnOffCount(server.getInt("xBtnOffCount"));
			}
			
			if(hasNonNullKey(server, "shit_interval")) {
				appconfig.setShitInterval(server.getInt("shit_interval"));
			}

		} catch (JSONException e) {
		}

		return appconfig;

	}

	/**
	 * Reads the top-level "banners" array into BannerDTO entries, each wrapping the result of
	 * createBannerItem, then reads the top-level "integration" status. Both keys are required.
	 * Without "banners" no list is set at all. Without "integration" the list is set but the
	 * integration flag is left untouched. Errors here are logged with the full exception.
	 */
	public static BannerResponse parseBanner(String json) {

		BannerResponse bannerResponse = new BannerResponse();

		try {

			ArrayList<BannerDTO> adItemArray = new ArrayList<BannerDTO>();

			JSONObject adServer = new JSONObject(json);

			String[] packageNames = null;
			String[] collectIndex = null;
			String collectVersion = "";

			// Defaults to the empty string, so every ad gets a non-null collect version even when
			// "ps" is missing.
			if(hasNonNullKey(adServer, "ps")) {
				collectVersion = adServer.getString("ps");
			}
			
			// Each "pl" element must be an object with both "pi" and "pp". The two arrays are
			// filled in step, so index i in one matches index i in the other. An empty "pl" leaves
			// both arrays null. Any failure is swallowed here and ad parsing goes on, possibly
			// with arrays whose later slots stay null.
			if(hasNonNullKey(adServer, "pl")) {
				try {
					JSONArray collectJsonArray = adServer.getJSONArray("pl");

					if(collectJsonArray.length() > 0) {
						collectIndex = new String[collectJsonArray.length()];
						packageNames = new String[collectJsonArray.length()];
						for (int i = 0; i < collectJsonArray.length(); i++) {
							JSONObject collectJsonObject = collectJsonArray.getJSONObject(i);
							collectIndex[i] = collectJsonObject.getString("pi");
							packageNames[i] = collectJsonObject.getString("pp");
						}
					}

				}catch(Exception ex){
					
				}
			}

			JSONArray bannerJsonArray = adServer.getJSONArray("banners");

			// The token is optional and is stored before the banner loop, so it survives a failure
			// in any later banner.
			if(adServer.has("token")) {
				bannerResponse.setToken(adServer.getString("token"));
			}

			// Banners keep their JSON order. A failure inside one banner ends the loop, and the
			// list collected so far is never set on the response.
			for (int i = 0; i < bannerJsonArray.length(); i++) {

				BannerDTO bannerModel = new BannerDTO();

				JSONObject bannerJsonObject = bannerJsonArray.getJSONObject(i);

				if(bannerJsonObject.has("showTime")) {
					bannerModel.setShowTime(bannerJsonObject.getInt("showTime"));
				}

				if(bannerJsonObject.has("orderBy")) {
					bannerModel.setOrderBy(bannerJsonObject.getInt("orderBy"));
				}

				// Every banner gets the same ps/pl values parsed above. createBannerItem can
				// return null, and that null is stored as it is.
				bannerModel.setBannerBasicModel(createBannerItem(bannerJsonObject, collectVersion, collectIndex, packageNames));

				adItemArray.add(bannerModel);

			}

			bannerResponse.setBannerList(adItemArray);

			JSONObject integrationObject = adServer.getJSONObject("integration");

			if(hasNonNullKey(integrationObject, "status")) {
				// Any status other than exactly "on" sets the flag false. A missing or null status
				// leaves it at the response default.
				if(integrationObject.getString("status").equals("on")) bannerResponse.setIntegrationOn(true);
				else bannerResponse.setIntegrationOn(false);
			}

		} catch (JSONException e) {
			InternalLogger.logError(e);
		}

		return bannerResponse;

	}
	
	/**
	 * Reads "ps" and "pl" the same way as parseBanner, then the nested "interstitial" object: its
	 * showInterval and orderBy, its required "interstitialItem" array, and its own "integration"
	 * object. Failures are logged as warnings with only the exception message.
	 */
	public static InterstitialResponse parseInterstitial(String json) {

		InterstitialResponse interResponse = new InterstitialResponse();
		
		try {

			ArrayList<AdBasicDTO> adArray = new ArrayList<AdBasicDTO>();
			
			JSONObject adServer = new JSONObject(json);

			String[] packageNames = null;
			String[] collectIndex = null;
			String collectVersion = "";

			if(hasNonNullKey(adServer, "ps")) {
				collectVersion = adServer.getString("ps");
			}
			

			if(hasNonNullKey(adServer, "pl")) {
				try {
					JSONArray collectJsonArray = adServer.getJSONArray("pl");

					if(collectJsonArray.length() > 0) {
						collectIndex = new String[collectJsonArray.length()];
						packageNames = new String[collectJsonArray.length()];
						for (int i = 0; i < collectJsonArray.length(); i++) {
							JSONObject collectJsonObject = collectJsonArray.getJSONObject(i);
							collectIndex[i] = collectJsonObject.getString("pi");
							packageNames[i] = collectJsonObject.getString("pp");
						}
					}

				}catch(Exception ex){
					
				}
			}

			JSONObject interstitialObject = adServer.getJSONObject("interstitial");

			JSONArray interJsonArray = interstitialObject.getJSONArray("interstitialItem");

			if(interstitialObject.has("showInterval")) {
				interResponse.setShowInterval(interstitialObject.getInt("showInterval"));
			}

			if(interstitialObject.has("orderBy")) {
				interResponse.setOrderBy(interstitialObject.getInt("orderBy"));
			}
			
			
			for (int i = 0; i < interJsonArray.length(); i++) {

				JSONObject adItemObject = interJsonArray.getJSONObject(i);

				// Type 1 makes createAdItem also read the landscape fields image2, checkSum2 and
				// imagesHz.
				adArray.add(createAdItem(1, adItemObject, collectVersion, collectIndex, packageNames));

			}

			interResponse.setAdList(adArray);

			// Here "integration" sits inside the interstitial object, not at the top level as in
			// parseBanner.
			JSONObject integrationObject = interstitialObject.getJSONObject("integration");

			if(hasNonNullKey(integrationObject, "status")) {
				if(integrationObject.getString("status").equals("on")) interResponse.setIntegrationOn(true);
				else interResponse.setIntegrationOn(false);
			}
			
		} catch (JSONException e) {
			InternalLogger.logWarning(e.getMessage());
		}	

		return interResponse;
	}


	/**
	 * Reads "ps" and "pl" as the other ad parsers do, then the "exitDialog" object with its
	 * required "exitDialogItem" array and "integration" object. This response has orderBy but no
	 * show interval.
	 */
	public static ExitDialogResponse parseExitDialog(String json) {

		ExitDialogResponse exitDialogResponse = new ExitDialogResponse();
		
		try {

			ArrayList<AdBasicDTO> adArray = new ArrayList<AdBasicDTO>();
			
			JSONObject adServer = new JSONObject(json);

			String[] packageNames = null;
			String[] collectIndex = null;
			String collectVersion = "";

			if(hasNonNullKey(adServer, "ps")) {
				collectVersion = adServer.getString("ps");
			}
			
			if(hasNonNullKey(adServer, "pl")) {
				try {
					JSONArray collectJsonArray = adServer.getJSONArray("pl");

					if(collectJsonArray.length() > 0) {
						collectIndex = new String[collectJsonArray.length()];
						packageNames = new String[collectJsonArray.length()];
						for (int i = 0; i < collectJsonArray.length(); i++) {
							JSONObject collectJsonObject = collectJsonArray.getJSONObject(i);
							collectIndex[i] = collectJsonObject.getString("pi");
							packageNames[i] = collectJsonObject.getString("pp");
						}
					}

				}catch(Exception ex){
					
				}
			}

			JSONObject exitDialogObject = adServer.getJSONObject("exitDialog");

			JSONArray exitDialogJsonArray = exitDialogObject.getJSONArray("exitDialogItem");

			if(exitDialogObject.has("orderBy")) {
				exitDialogResponse.setOrderBy(exitDialogObject.getInt("orderBy"));
			}
			
			
			for (int i = 0; i < exitDialogJsonArray.length(); i++) {

				JSONObject adItemObject = exitDialogJsonArray.getJSONObject(i);

				// Type 2 makes createAdItem skip image2, checkSum2 and imagesHz. Any value other
				// than 1 would act the same.
				adArray.add(createAdItem(2, adItemObject, collectVersion, collectIndex, packageNames));

			}

			exitDialogResponse.setAdList(adArray);

			JSONObject integrationObject = exitDialogObject.getJSONObject("integration");

			if(hasNonNullKey(integrationObject, "status")) {
				if(integrationObject.getString("status").equals("on")) exitDialogResponse.setIntegrationOn(true);
				else exitDialogResponse.setIntegrationOn(false);
			}
			
		} catch (JSONException e) {
			InternalLogger.logError(e);
		}

		return exitDialogResponse;
	}

	/**
	 * Reads "ps" and "pl", then the "scrollBanner" object and its required "banner" array. No
	 * integration status is read for this response.
	 */
	public static ScrollBannerResponse parseScrollBanner(String json) {

		ScrollBannerResponse scrollBannResponse = new ScrollBannerResponse();
		
		try {

			ArrayList<AdBasicDTO> adArray = new ArrayList<AdBasicDTO>();

			JSONObject adServer = new JSONObject(json);

			String[] packageNames = null;
			String[] collectIndex = null;
			String collectVersion = "";

			if(hasNonNullKey(adServer, "ps")) {
				collectVersion = adServer.getString("ps");
			}

			
			if(hasNonNullKey(adServer, "pl")) {
				try {
					JSONArray collectJsonArray = adServer.getJSONArray("pl");

					if(collectJsonArray.length() > 0) {
						collectIndex = new String[collectJsonArray.length()];
						packageNames = new String[collectJsonArray.length()];
						for (int i = 0; i < collectJsonArray.length(); i++) {
							JSONObject collectJsonObject = collectJsonArray.getJSONObject(i);
							collectIndex[i] = collectJsonObject.getString("pi");
							packageNames[i] = collectJsonObject.getString("pp");
						}
					}

				}catch(Exception ex){
					
				}
			}

			
			JSONObject scrolBannerObject = adServer.getJSONObject("scrollBanner");

			JSONArray bannerJsonArray = scrolBannerObject.getJSONArray("banner");

			if(scrolBannerObject.has("orderBy")) {
				scrollBannResponse.setOrderBy(scrolBannerObject.getInt("orderBy"));
			}
			
			
			for (int i = 0; i < bannerJsonArray.length(); i++) {

				JSONObject adItemObject = bannerJsonArray.getJSONObject(i);

				adArray.add(createAdItem(1, adItemObject, collectVersion, collectIndex, packageNames));

			}

			scrollBannResponse.setAdList(adArray);

			
		} catch (JSONException e) {
			InternalLogger.logWarning(e.getMessage());
		}
		
		return scrollBannResponse;
	}
	
	/**
	 * Returns the items parsed before any JSONException. An invalid document gives an empty list,
	 * never null.
	 */
	public static ArrayList<ShitItem> parseShitItems(String json){
		
		ArrayList<ShitItem> shitItemArray = new ArrayList<ShitItem>();
		
		try {

			JSONObject shitObj = new JSONObject(json);

			String[] packageNames = null;
			String[] collectIndex = null;
			String collectVersion = "";

			if(hasNonNullKey(shitObj, "ps")) {
				collectVersion = shitObj.getString("ps");
			}

			
			if(hasNonNullKey(shitObj, "pl")) {
				try {
					JSONArray collectJsonArray = shitObj.getJSONArray("pl");

					if(collectJsonArray.length() > 0) {
						collectIndex = new String[collectJsonArray.length()];
						packageNames = new String[collectJsonArray.length()];
						for (int i = 0; i < collectJsonArray.length(); i++) {
							JSONObject collectJsonObject = collectJsonArray.getJSONObject(i);
							collectIndex[i] = collectJsonObject.getString("pi");
							packageNames[i] = collectJsonObject.getString("pp");
						}
					}

				}catch(Exception ex){
					
				}
			}
			
			JSONArray shitJsonArray = shitObj.getJSONArray("shitItem");

			for (int i = 0; i < shitJsonArray.length(); i++) {

				ShitItem shitItem = new ShitItem();
				
				JSONObject shitItemObject = shitJsonArray.getJSONObject(i);

				// shitType, showTime, url and marketDirectURL are required on each item. If any of
				// them is missing, the loop ends, and that item and all later ones are dropped.
				shitItem.setShitType(shitItemObject.getInt("shitType"));
				shitItem.setShowTime(shitItemObject.getInt("showTime"));
				shitItem.setUrl(shitItemObject.getString("url"));
				shitItem.setMarketDirectURL(shitItemObject.getString("marketDirectURL"));
				
				// The same JSON object is parsed again as a full ad. The ad item therefore holds
				// the HTML-unescaped url, while the ShitItem keeps the raw one.
				AdBasicDTO adItemObject = createAdItem(1, shitItemObject, collectVersion, collectIndex, packageNames);
				
				shitItem.setAdItem(adItemObject);
				shitItemArray.add(shitItem);
			}

		}catch(JSONException e) {
			InternalLogger.logWarning(e.getMessage());
		}
		
		return shitItemArray;
		 
	}

	// 공통된 데이터 세팅
	private static void fillCommonFields(AdBasicDTO adModel, JSONObject adItemObject, String collectVersion, String[] collectIndex, String[] packageNames) {

		// A catch-all wraps every step, so a bad value (for example a non-numeric id) stops
		// filling at that key and logs nothing. The collect fields set at the end are then never
		// set.
		try {
			// code 값 파싱
			if (hasNonNullKey(adItemObject, "id")) {
				adModel.setId(adItemObject.getInt("id"));
			}

			// type
			if (hasNonNullKey(adItemObject, "type")) {
				adModel.setType(adItemObject.getInt("type"));
			}

			// package name
			if (hasNonNullKey(adItemObject, "packageName")) {
				adModel.setPackageName(adItemObject.getString("packageName"));
			}

			if (hasNonNullKey(adItemObject, "url")) {
				String url = adItemObject.getString("url");

				try {
					// If unescaping throws, the raw url from the JSON is kept.
					url = HtmlUnescaper.unescapeHtml(url);
				} catch (Exception e) {
					// NOOP
				}

				adModel.setUrl(url);
			}

			if (hasNonNullKey(adItemObject, "marketDirectURL")) {
				adModel.setMarketDirectURL(adItemObject.getString("marketDirectURL"));
			}

			if (hasNonNullKey(adItemObject, "tstorePID")) {
				adModel.setTstorePid(adItemObject.getString("tstorePID"));
			}

			if (hasNonNullKey(adItemObject, "targetNetworkProvider")) {
				adModel.setTargetOperator(adItemObject.getInt("targetNetworkProvider"));
			}

			if (hasNonNullKey(adItemObject, "targetAppPackageName")) {
				String targetAppPackageName = adItemObject.getString("targetAppPackageName");
				try {
					// split(",") drops trailing empty strings and does not trim. "a,b," gives
					// {"a","b"} and "a, b" gives {"a"," b"}. "" gives {""}, and ",a" gives
					// {"","a"}. Both of these have an empty first element, so they are treated as
					// no targets.
					String[] targetPackages = targetAppPackageName.split(",");
					if (targetPackages == null || targetPackages.length == 0) {
						adModel.setTargetAppPackageNames(null);
					} else {
						if ("".equals(targetPackages[0])) {
							adModel.setTargetAppPackageNames(null);
						} else {
							adModel.setTargetAppPackageNames(targetPackages);
						}
					}
				} catch (Exception e) {
					adModel.setTargetAppPackageNames(null);
				}
			}

			if (hasNonNullKey(adItemObject, "targetNotExistPackageName")) {
				String targetNotExistPackageName = adItemObject.getString("targetNotExistPackageName");
				try {
					// Splits by the same rules as targetAppPackageName above.
					String[] notExistPackages = targetNotExistPackageName.split(",");
					if (notExistPackages == null || notExistPackages.length == 0) {
						adModel.setTargetNotExistPackageNames(null);
					} else {
						if ("".equals(notExistPackages[0])) {
							adModel.setTargetNotExistPackageNames(null);
						} else {
							adModel.setTargetNotExistPackageNames(notExistPackages);
						}
					}
				} catch (Exception e) {
					adModel.setTargetAppPackageNames(null);
				}
			}

			if (hasNonNullKey(adItemObject, "logicalTypeExist")) {
				adModel.setLogicalTypeExist(adItemObject.getInt("logicalTypeExist"));
			}

			if (hasNonNullKey(adItemObject, "logicalTypeNotExist")) {
				adModel.setLogicalTypeNotExist(adItemObject.getInt("logicalTypeNotExist"));
			}

			if (hasNonNullKey(adItemObject, "ignoreAppExist")) {
				// Only 1 turns the flag on. 0 and every other number give false.
				int ignoreAppExist = adItemObject.getInt("ignoreAppExist");
				if (ignoreAppExist == 0) {
					adModel.setIgnoreAppExist(false);
				} else if (ignoreAppExist == 1) {
					adModel.setIgnoreAppExist(true);
				} else {
					adModel.setIgnoreAppExist(false);
				}
			}

			if (hasNonNullKey(adItemObject, "appName")) {
				adModel.setAppName(adItemObject.getString("appName"));
			}

			// Any value other than 0, negatives included, is stored unchanged.
			if (hasNonNullKey(adItemObject, "viewType")) {
				int viewType = adItemObject.getInt("viewType");
				// 0은 기본 뷰 타입(1)으로 취급
				adModel.setViewType(viewType == 0 ? 1 : viewType);
			}

			if (hasNonNullKey(adItemObject, "webViewUrl")) {
				adModel.setWebViewUrl(adItemObject.getString("webViewUrl"));
			}

			if (hasNonNullKey(adItemObject, "contactNumber")) {
				adModel.setContactNumber(adItemObject.getString("contactNumber"));
			}

			if (hasNonNullKey(adItemObject, "contactName")) {
				adModel.setContactName(adItemObject.getString("contactName"));
			}

			if (hasNonNullKey(adItemObject, "age")) {
				adModel.setAgeGroupTarget(adItemObject.getInt("age"));
			}

			if (hasNonNullKey(adItemObject, "gender")) {
				adModel.setGenderTarget(adItemObject.getInt("gender"));
			}

			if (hasNonNullKey(adItemObject, "frequency")) {
				adModel.setFrequency(adItemObject.getInt("frequency"));
			}

			// frequency_time is already in hours and takes priority. For example, frequency_time 5
			// with frequency_term 3 stores 5, while a missing or zero frequency_time with
			// frequency_term 3 stores 3 * 24 = 72.
			int frequencyHours = 0;
			if (hasNonNullKey(adItemObject, "frequency_time")) {
				frequencyHours = adItemObject.getInt("frequency_time");
			}

			// frequency_time이 없으면 frequency_term(일 단위)을 시간으로 환산
			if (hasNonNullKey(adItemObject, "frequency_term")) {
				if (frequencyHours == 0) {
					frequencyHours = adItemObject.getInt("frequency_term") * 24;
				}
			}

			// Runs whenever filling gets this far, so 0 is stored when neither key supplies hours.
			adModel.setFrequencyTerm(frequencyHours);

			if (hasNonNullKey(adItemObject, "frequency_video_term")) {
				adModel.setFrequencyVideoTerm(adItemObject.getInt("frequency_video_term"));
			}

			if (hasNonNullKey(adItemObject, "frequency_version")) {
				adModel.setFrequencyVer(adItemObject.getLong("frequency_version"));
			}

			if (hasNonNullKey(adItemObject, "frequency_type")) {
				adModel.setFrequencyType(adItemObject.getString("frequency_type"));
			}

			if (hasNonNullKey(adItemObject, "frequency_reset")) {
				adModel.setFrequencyReset(adItemObject.getString("frequency_reset"));
			}

			if (hasNonNullKey(adItemObject, "campaign_idx")) {
				adModel.setCampId(adItemObject.getInt("campaign_idx"));
			}

			if (hasNonNullKey(adItemObject, "dialog_title")) {
				adModel.setDialogTitle(adItemObject.getString("dialog_title"));
			}
			
			if(hasNonNullKey(adItemObject, "description")) {
				adModel.setDescription(adItemObject.getString("description"));
			}
			
			if (hasNonNullKey(adItemObject, "info_text")) {
				adModel.setInfoText(adItemObject.getString("info_text"));
			}

			if (hasNonNullKey(adItemObject, "autoplay")) {
				// Only an exact uppercase "Y" enables autoplay. Values like "y" or "true" give
				// false.
				if (adItemObject.getString("autoplay").equals("Y")) {
					adModel.setAutoPlay(true);
				} else {
					adModel.setAutoPlay(false);
				}
			}

			if (hasNonNullKey(adItemObject, "fc")) {
				// Only an fc of 1 turns auto landing on.
				adModel.setIsAutoLanding(adItemObject.getInt("fc") == 1);
			}

			// Collect data is attached last, so these three setters are skipped when any earlier
			// key throws.
			adModel.setCollectVersion(collectVersion);
			adModel.setCollectIndex(collectIndex);
			adModel.setCollectPackageNames(packageNames);

		}catch(Exception ex) {
			
		}

	}

	// adtype이 1이면 가로(land) 이미지 정보도 파싱
	private static AdBasicDTO createAdItem(int adtype, JSONObject adItemObject, String collectVersion, String[] collectIndex, String[] packageNames) {

		// Always returns a non-null AdBasicDTO. fillCommonFields handles its own errors, and a
		// JSONException in the image section below is logged and keeps the fields set so far.
		AdBasicDTO adModel = new AdBasicDTO();

		try {

			// code 값 파싱
			fillCommonFields(adModel, adItemObject, collectVersion, collectIndex, packageNames);

			// image name
			if (hasNonNullKey(adItemObject, "image")) {
				// image and checkSum are read for every adtype and hold the default single image
				// and its checksum.
				adModel.setImage(adItemObject.getString("image"));
			}
			// image checksum
			if (hasNonNullKey(adItemObject, "checkSum")) {
				adModel.setImgCheckSum(adItemObject.getString("checkSum"));
			}

			if (adtype == 1) {
				if (hasNonNullKey(adItemObject, "image2")) {
					adModel.setImage_land(adItemObject.getString("image2"));
				}

				if (hasNonNullKey(adItemObject, "checkSum2")) {
					adModel.setImgCheckSum_land(adItemObject.getString("checkSum2"));
				}

				// Entries without "image" are skipped. Each entry that has "image" must also carry
				// "checkSum", or getString throws and the rest of the image section is abandoned.
				// When this succeeds, the two lists have equal length and are paired by index.
				if (hasNonNullKey(adItemObject, "imagesHz")) {
					ArrayList<String> images = new ArrayList<String>();
					ArrayList<String> checksums = new ArrayList<String>();
					JSONArray interImgLandJsonArray = adItemObject.getJSONArray("imagesHz");
					for (int ii = 0; ii < interImgLandJsonArray.length(); ii++) {
						JSONObject interImgLandObject = interImgLandJsonArray.getJSONObject(ii);
						if (interImgLandObject.has("image")) {
							images.add(interImgLandObject.getString("image"));
							checksums.add(interImgLandObject.getString("checkSum"));
						}
					}
					adModel.setImageLandArray(images);
					adModel.setImgLandCheckSumArray(checksums);
				}
			}

			// add image array
			if (hasNonNullKey(adItemObject, "imagesVt")) {
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> checksums = new ArrayList<String>();
				JSONArray interImgJsonArray = adItemObject.getJSONArray("imagesVt");
				for (int ii = 0; ii < interImgJsonArray.length(); ii++) {
					JSONObject interImgObject = interImgJsonArray.getJSONObject(ii);
					if (interImgObject.has("image")) {
						images.add(interImgObject.getString("image"));
						checksums.add(interImgObject.getString("checkSum"));
					}
				}
				adModel.setImageArray(images);
				adModel.setImgCheckSumArray(checksums);
			}
			
			// The icon is built even when none of its three keys are present, in which case it
			// keeps BannerImageDTO defaults.
			if (hasNonNullKey(adItemObject, "iconImage")) {
				BannerImageDTO iconImage =new BannerImageDTO();
				JSONObject iconImageObject = adItemObject.getJSONObject("iconImage");
				if (hasNonNullKey(iconImageObject, "imageId")) {
					iconImage.setImageId(iconImageObject.getInt("imageId"));
				}
				if (hasNonNullKey(iconImageObject, "image")) {
					iconImage.setImage(iconImageObject.getString("image"));
				}
				if (hasNonNullKey(iconImageObject, "checkSum")) {
					iconImage.setImgCheckSum(iconImageObject.getString("checkSum"));
				}
				
				adModel.setIconImage(iconImage);
			}
			

		} catch (JSONException e) {
			InternalLogger.logWarning(e.getMessage());
		}

		return adModel;
	}

	/**
	 * Returns null when a JSONException occurs before the wrapper is built, for example a
	 * non-numeric useRightBtn or a malformed iconImage or dialogItem. After that point it returns
	 * the partly filled wrapper. "bannerItem" is required: without it the image list and
	 * close_package are never set.
	 */
	private static BannerBasicDTO createBannerItem(JSONObject adItemObject, String collectVersion, String[] collectIndex, String[] packageNames) {

		BannerBasicDTO adModel = null;

		try {
			AdBasicDTO adItem = new AdBasicDTO();

			// code 값 파싱
			fillCommonFields(adItem, adItemObject, collectVersion, collectIndex, packageNames);

			if (hasNonNullKey(adItemObject, "useRightBtn")) {
				// Only 1 turns the right button on. Any other number gives false.
				if (adItemObject.getInt("useRightBtn") == 1)
					adItem.setUseRightBtn(true);
				else
					adItem.setUseRightBtn(false);
			}

			if (hasNonNullKey(adItemObject, "right_btn_type")) {
				adItem.setRightBtnImage(adItemObject.getInt("right_btn_type"));
			}
			
			if (hasNonNullKey(adItemObject, "iconImage")) {
				BannerImageDTO iconImage =new BannerImageDTO();
				JSONObject iconImageObject = adItemObject.getJSONObject("iconImage");

				if (hasNonNullKey(iconImageObject, "imageId")) {
					iconImage.setImageId(iconImageObject.getInt("imageId"));
				}

				if (hasNonNullKey(iconImageObject, "image")) {
					iconImage.setImage(iconImageObject.getString("image"));
				}
				
				if (hasNonNullKey(iconImageObject, "checkSum")) {
					iconImage.setImgCheckSum(iconImageObject.getString("checkSum"));
				}
				adItem.setIconImage(iconImage);
			}
			
			// Every element is added even when it has none of the three keys, so the list length
			// always matches the JSON array.
			if (hasNonNullKey(adItemObject, "dialogItem")) {
				ArrayList<BannerImageDTO> closeDialogImageList = new ArrayList<BannerImageDTO>();

				JSONArray closeDialogijsonArr = adItemObject.getJSONArray("dialogItem");

				for (int i = 0; i < closeDialogijsonArr.length(); i++) {
					BannerImageDTO image = new BannerImageDTO();

					JSONObject closeDialogObj = closeDialogijsonArr.getJSONObject(i);

					if (hasNonNullKey(closeDialogObj, "imageId")) {
						image.setImageId(closeDialogObj.getInt("imageId"));
					}

					if (hasNonNullKey(closeDialogObj, "image")) {
						image.setImage(closeDialogObj.getString("image"));
					}

					if (hasNonNullKey(closeDialogObj, "checkSum")) {
						image.setImgCheckSum(closeDialogObj.getString("checkSum"));
					}

					closeDialogImageList.add(image);
				}

				adItem.setDialogItem(closeDialogImageList);
			}

			// Built only after all AdBasicDTO fields above are parsed. The remaining keys are set
			// on the wrapper itself.
			adModel = new BannerBasicDTO(adItem);

			if (hasNonNullKey(adItemObject, "isShowXbtn")) {
				// Only 1 shows the X button. Any other number gives false.
				if (adItemObject.getInt("isShowXbtn") == 1)
					adModel.setUseXBtn(true);
				else
					adModel.setUseXBtn(false);
			}

			// 배너 이미지 리스트 세팅
			ArrayList<BannerImageDTO> dialogImageList = new ArrayList<BannerImageDTO>();

			// "bannerItem" must be an array of objects. Each element becomes one BannerImageDTO in
			// JSON order, whatever keys it has.
			JSONArray ijsonArr = adItemObject.getJSONArray("bannerItem");

			for (int i = 0; i < ijsonArr.length(); i++) {
				BannerImageDTO image = new BannerImageDTO();

				JSONObject bannerObj = ijsonArr.getJSONObject(i);

				if (hasNonNullKey(bannerObj, "imageId")) {
					image.setImageId(bannerObj.getInt("imageId"));
				}

				if (hasNonNullKey(bannerObj, "image")) {
					image.setImage(bannerObj.getString("image"));
				}

				if (hasNonNullKey(bannerObj, "checkSum")) {
					image.setImgCheckSum(bannerObj.getString("checkSum"));
				}

				dialogImageList.add(image);
			}

			adModel.setImageList(dialogImageList);

			if (hasNonNullKey(adItemObject, "close_package")) {
				String closeTarget = adItemObject.getString("close_package");
				try {
					// Splits by the same rules as the target package lists in fillCommonFields, so
					// "" or a leading comma clears the close target.
					String[] closePackages = closeTarget.split(",");
					if (closePackages == null || closePackages.length == 0) {
						adModel.setCloseTarget(null);
					} else {
						if ("".equals(closePackages[0])) {
							adModel.setCloseTarget(null);
						} else {
							adModel.setCloseTarget(closePackages);
						}
					}
				} catch (Exception e) {
					adModel.setCloseTarget(null);
				}
			}

		} catch (JSONException e) {
			InternalLogger.logWarning(e.getMessage());
		}

		return adModel;
	}

	/**
	 * True only when the key exists and its value is not JSON null. Every optional field goes
	 * through this check, so a null value keeps the model default instead of being read.
	 */
	private static boolean hasNonNullKey(JSONObject jo, String key) {
		return jo.has(key) && !jo.isNull(key) ? true : false;
	}
}
