/*
 * Shows an animated splash screen, logs the device in to the app server, and routes the user
 * onward from the reply. onCreate prepares preferences and a stored push id, stamps the visit time
 * and calls requestLogin; the HTTP layer answers through success or fail. A successful login
 * copies server settings into the "kidstime_pref_name" preferences and into the global
 * APIConstants endpoints. It then either shows an update prompt or opens MainActivity. A failed
 * login is retried once against the alternate domain before the screen closes. The login field and
 * the two static update strings carry the reply from success to the popup listeners.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.SplashModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the HTTP listener, so every request made here reports back through success or fail on
 * this instance.
 */
public class SplashActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener
{

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key of the push registration id in the preferences file returned by getGCMPreferences,
	 * stored beside PROPERTY_APP_VERSION.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Matched against the request code in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CODE = 7001;

	private boolean startGuideOn = false;

	String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Filled in onCreate only when Play Services are available; an empty string means no usable
	 * stored id.
	 */
	String regid;

	AtomicInteger msgId = new AtomicInteger();

	private SharedPreferences prefs;

	private String strId;
	private String strPw;

	/**
	 * Holds the last parsed login reply; it is a field because the soft-update "later" listener
	 * reads member and ad data from it after success has returned.
	 */
	private SplashModel.Login login;

	/**
	 * Twelve-digit local timestamp set once in onCreate and saved as kidstime_member_visit_time
	 * when the app moves on to MainActivity.
	 */
	private String visitTime;
	private int mbrId;

	/**
	 * Texts from the login reply that updateConfirmPopup shows; being static, they persist across
	 * instances within the process.
	 */
	private static String updateHardString = "";
	private static String updateSoftString = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Close if this splash screen is already running in a task with other activities
		ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
		// If a task rooted at this splash already holds more than one activity, this instance is a
		// relaunch into a running app, so it closes at once.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : runningTasks)
		{
			if (task.baseActivity.getClassName().equals(APIConstants.APP_PACKAGE_NAME + ".SplashActivity"))
			{
				if (task.numActivities > 1)
				{
					finish();
					// super.onCreate must run even on this early exit, or Android throws
					// SuperNotCalledException.
					super.onCreate(savedInstanceState);
					return;
				}
			}
		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// prefs must be set before initLayout and requestLogin, which both read it.
		prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
		setContentView(R.layout.activity_splash);
		initLayout();

		if (checkPlayServices())
		{
			regid = getRegistrationId(getApplicationContext());
		}
		else
		{
			Log.i("KIDSTIME_DEBUG", "No valid Google Play Services APK found.");
		}

		// A fixed locale keeps the yyMMddHHmmss output in plain digits whatever the device
		// language.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
		visitTime = simpleDate.format(new Date());

		// Login starts whether or not Play Services were found.
		requestLogin();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case PERMISSION_REQUEST_CODE:
			// Login is retried only when the first two results are both grants; otherwise a toast
			// asks for the permissions and the screen closes.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED))
			{
				requestLogin();
			}
			else
			{
				CompUtil.showToast(this, "앱 실행 및 즐겨찾기/검색 기능을 위해 반드시 필요한 권한입니다. 권한을 허용해주세요.");
				finish();
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume()
	{
		// If either the application context or the Application object is missing, the package is
		// restarted before resuming.
		if (this.getApplicationContext() == null)
		{
			ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		else if (getApplication() == null)
		{
			ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		this.finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Builds the login request. On devices below API 23 the mobile id is the Wi-Fi MAC, falling
	 * back to the device id when that is empty. On newer devices it is the device id. A stored
	 * temp id replaces both, so with a temp id "T1" the request sends mbrMbleId and deviceID as
	 * "T1".
	 */
	private void requestLogin()
	{
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/kidstime_login.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_login.php"));

		String temp_id = prefs.getString("kidstime_temp_id", "");

		String wifiMacAddress = "";
		// The MAC is only read below API 23 (M).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			wifiMacAddress = DeviceUtil.getWifiMacAddress(this.getApplicationContext());
		}

		String did = DeviceUtil.getDeviceId(this);
		String mble = did;

		if (wifiMacAddress == null || wifiMacAddress.equals(""))
		{
			wifiMacAddress = DeviceUtil.getDeviceId(this);
		}

		// A temp id saved from an earlier login reply takes priority over hardware identifiers.
		if (temp_id != "")
		{
			wifiMacAddress = temp_id;
			mble = temp_id;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			request.addParam("mbrMbleId", wifiMacAddress);
		}
		else
		{
			request.addParam("mbrMbleId", mble);
		}
		request.addParam("mbrMbleAppVer", DeviceUtil.getAppVersion(getApplication()));
		request.addParam("deviceID", mble);
		request.addParam("tempID", temp_id);
		request.addParam("appPackageName", getPackageName());

		request.requestHttp(this);
	}

	/**
	 * Fallback login sent after a failure. It first points the global SERVER_DOMAIN at the
	 * alternate host, so this URL and every later request in the process use it. It sends the
	 * device id as deviceID and does not read the MAC.
	 */
	private void requestLogin_alter()
	{
		APIConstants.SERVER_DOMAIN = APIConstants.SERVER_DOMAIN_ALTER;

		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/kidstime_login.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_login.php"));

		String temp_id = prefs.getString("kidstime_temp_id", "");

		String did = DeviceUtil.getDeviceId(this);

		String mble = DeviceUtil.getDeviceId(this);

		if (temp_id != "")
		{
			mble = temp_id;
		}

		request.addParam("mbrMbleId", mble);
		request.addParam("mbrMbleAppVer", DeviceUtil.getAppVersion(getApplication()));
		request.addParam("deviceID", did);
		request.addParam("tempID", temp_id);
		request.addParam("appPackageName", getPackageName());

		// Logged under the label wifiMacAddress, although the value is the device id or temp id.
		LogUtil.logMessage(LogUtil.E, "wifiMacAddress : " + mble);
		LogUtil.logMessage(LogUtil.E, "mbrMbleAppVer : " + DeviceUtil.getAppVersion(getApplication()));

		request.requestHttp(this);
	}

	/**
	 * Sends the push key under the same identifier rules as login. Its reply reaches success,
	 * which acts only on the login message key.
	 */
	private void requestRegId(String regId)
	{
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/kidstime_reg_pushkey.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_reg_pushkey.php"));

		String temp_id = prefs.getString("kidstime_temp_id", "");

		String d_id = DeviceUtil.getDeviceId(this);
		String mble = DeviceUtil.getDeviceId(this);

		if (temp_id != "")
		{
			mble = temp_id;
		}

		request.addParam("mbrMbleId", mble);
		request.addParam("mbleOsPushKey", regId);
		request.addParam("deviceID", d_id);
		request.addParam("tempID", temp_id);
		request.addParam("appPackageName", getPackageName());

		request.requestHttp(this);
	}

	/**
	 * prefs is read again from the same file onCreate uses. The cast requires the imageLoading
	 * view to hold an AnimationDrawable, or it throws ClassCastException.
	 */
	private void initLayout()
	{
		prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);

		ImageView imageLoading = (ImageView)findViewById(R.id.imageLoading);
		AnimationDrawable progressAnimation = (AnimationDrawable)imageLoading.getDrawable();
		progressAnimation.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// check Google Play Service APK
	private boolean checkPlayServices()
	{
		// Any result other than SUCCESS counts as unavailable; no resolution dialog is offered.
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored push id, or "" when none is stored or it was saved under another
	 * versionCode. For example, an id saved at version 12 is discarded once the app reports 13,
	 * which forces a new registration.
	 */
	private String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty())
		{
			Log.i("KIDSTIME_DEBUG", "Registration not found.");
			return "";
		}
		// Check if app was updated
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion)
		{
			Log.i("KIDSTIME_DEBUG", "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context)
	{
		// This file is named after the class, separate from kidstime_pref_name.
		return this.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context)
	{
		try
		{
			// Looks up this app's own package; a NameNotFoundException is rethrown unchecked.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private void registerInBackground()
	{
		new AsyncTask<String, String, String>()
		{

			@Override
			protected void onPostExecute(String msg)
			{
				Log.i("KIDSTIME_DEBUG", msg);
			}

			@Override
			protected String doInBackground(String... params)
			{
				return "";
			}
		}.execute(null, null, null);
	}

	// Save registration Id in Application's shared Preferences
	private void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("KIDSTIME_DEBUG", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(KidsTimeHttpResponseModel model)
	{
		// Only the login key is handled below; replies for any other key are just logged.
		LogUtil.logMessage(LogUtil.I, model.messageKey + " : " + model.resultMap);

		if (model.messageKey.equals("/kidstime/kidstime_login.php"))
		{
			// The raw result map is converted into the Login model through Gson.
			login = (SplashModel.Login) (KidsTimeGson.convertJson2Model(SplashModel.Login.class, model.resultMap));

			if (login.successYn.equalsIgnoreCase("y"))
			{
				int version = 0;
				try
				{
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}

				final String interstitialOpt = login.interstitialOpt;
				final String interstitialViewerOpt = login.interstitialViewerOpt;
				final String bannerOpt = login.bannerOpt;

				final int deactiveVersionCode = login.deactiveVersionCode;
				final String imageActive = login.imageActive;

				// The app mode is "N" only when the installed versionCode equals the server's
				// deactivated one: 42 and 42 give "N", and 42 and 41 give "Y".
				String app_mode = version == deactiveVersionCode ? "N" : "Y";

				final String hostName = login.hostName;
				final String getVodHost = login.getVodHost;
				final int interstitialTime = login.interstitialTime;
				final String bannerHostName = login.bannerHostName;

				final String isForceUpdate = login.mbrInfo.forceUpdate;
				final String appMarketLink = login.mbrInfo.updateUrl;
				final String nickName = login.mbrInfo.nickName;
				final int visitCount = login.mbrInfo.visitCount;

				final String isEvaluatePopup = login.isEvaluatePopup;
				final String tnkOption = login.tnkOption;
				final String fbOption = login.fbOption;
				final String youtubeViewOption = login.youtubeViewOption;

				updateHardString = login.updateHardString;
				updateSoftString = login.updateSoftString;

				SharedPreferences.Editor prefsEdit = prefs.edit();
				
				// Empty host strings keep the built-in endpoints. Otherwise the global
				// APIConstants values are replaced for the rest of the process.
				if (!"".equals(hostName))
				{
					APIConstants.SERVER_DOMAIN = hostName;
				}

				if (!"".equals(getVodHost))
				{
					APIConstants.API_GET_VOD_LIST = getVodHost;
				}

				prefsEdit.putInt("kidstime_interstitial_time", interstitialTime);
				prefsEdit.putString("kidstime_update_url", appMarketLink);

				prefsEdit.putInt("kidstime_app_version_code", version);
				prefsEdit.putString("kidstime_app_mode", app_mode);

				prefsEdit.putInt("kidstime_app_deactive_version_code", deactiveVersionCode);
				prefsEdit.putString("kidstime_image_active", imageActive);
				prefsEdit.putString("kidstime_interstitial_opt", interstitialOpt);
				prefsEdit.putString("kidstime_interstitial_viewer_opt", interstitialViewerOpt);
				prefsEdit.putString("kidstime_banner_opt", bannerOpt);
				prefsEdit.putString("kidstime_banner_host_name", bannerHostName);
				prefsEdit.putString("kidstime_is_evaluate_popup", isEvaluatePopup);
				prefsEdit.putString("kidstime_tnk_option", tnkOption);
				prefsEdit.putString("kidstime_fb_option", fbOption);
				prefsEdit.putString("kidstime_youtubeview_option", youtubeViewOption);

				prefsEdit.putString("kidstime_member_nick_name", nickName);
				prefsEdit.putInt("kidstime_member_visit_count", visitCount);

				// A visit count of 0 or 1 turns the favorite function on.
				if (visitCount <= 1)
				{
					prefsEdit.putBoolean("kidstime_setting_favorite_function", true);
				}
				// Server settings are committed before the version check, so they are kept even
				// when the update popup stops the flow.
				prefsEdit.commit();

				// The server requires a newer app version
				if (Integer.valueOf(login.mbrInfo.mbrMbleAppVer).intValue() > DeviceUtil.getAppVersion(getApplication()))
				{
					// An empty force flag counts as "N", and an empty link becomes the store URL
					// for this package.
					updateConfirmPopup(isForceUpdate.isEmpty() ? "N" : isForceUpdate, appMarketLink.isEmpty() ? "market://details?id=" + getPackageName() : appMarketLink);
				}
				else
				{
					// A tempId of "Y" marks mbrMbleId as server-assigned; it is stored so that
					// later logins send it back.
					if (login.mbrInfo.tempId.equals("Y"))
					{
						prefsEdit.putString("kidstime_temp_id", login.mbrInfo.mbrMbleId);
						prefsEdit.commit();
					}

					if (!"".equals(login.mbrInfo.msg))
					{
						CompUtil.showToast(getApplicationContext(), login.mbrInfo.msg);
					}

					// Member, ad timing and visit time are saved before MainActivity starts.
					// finish removes the splash from the back stack.
					prefsEdit.putInt("kidstime_member_id", login.mbrInfo.mbrId);
					prefsEdit.putString("kidstime_member_mobile_id", login.mbrInfo.mbrMbleId);
					prefsEdit.putInt("kidstime_ad_change_cycle_time", login.adCycleTime);
					prefsEdit.putInt("kidstime_ad_start_time", login.adStartTime);
					prefsEdit.putString("kidstime_member_visit_time", visitTime);
					prefsEdit.commit();

					Intent i = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(i);

					// Close Activity
					finish();
				}
			}
			else
			{
				// A reply without successYn "y" ends the session with a toast.
				LogUtil.logMessage(LogUtil.E, model.messageKey);
				CompUtil.showToast(getBaseContext(), "알 수 없는 오류로 접속에 실패했습니다.\n잠시 후 다시 시도해주세요.");
				finish();
			}
		}
	}

	@Override
	public void fail(KidsTimeHttpResponseModel model)
	{
		LogUtil.logMessage(LogUtil.E, model.messageKey + " : " + model.resultMap);
		LogUtil.logMessage(LogUtil.E, model.returnMessage);

		if (APIConstants.SERVER_DOMAIN.compareToIgnoreCase(APIConstants.SERVER_DOMAIN_ALTER) != 0)
		{
			requestLogin_alter();
		}
		else
		{
			CompUtil.showToast(getBaseContext(), "네트워크 장애가 발생했습니다.\n잠시 후 다시 시도해주세요.");
			finish();
		}
	}

	// Asks the user to update; a forced update offers only updating or leaving
	private void updateConfirmPopup(String isForceUpdate, final String appMarketLink)
	{

		if (isForceUpdate.equalsIgnoreCase("y"))
		{
			new PopupConfirmActivity.Builder(getApplicationContext(), R.style.TransparentProgressDialog).setMessage(updateHardString).setOkBtnText("예").setCancelBtnText("나가기").setOkClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(appMarketLink));
					// The store is opened for result with code 3001; onActivityResult only calls
					// super, so the splash stays open beneath it.
					startActivityForResult(intent, 3001);
				}
			}).setCancelClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Declining a forced update closes the splash without entering the app.
					finish();
				}
			}).setBackKeyActive(false).show();
		}
		else
		{
			new PopupConfirmActivity.Builder(getApplicationContext(), R.style.TransparentSemiDialog).setMessage(updateSoftString).setOkBtnText("예").setCancelBtnText("나중에").setOkClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(appMarketLink));
					startActivityForResult(intent, 3001);
				}
			}).setCancelClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Member data comes from the login field, which holds the reply that triggered
					// this popup.
					SharedPreferences.Editor prefsEdit = prefs.edit();
					prefsEdit.putInt("kidstime_member_id", login.mbrInfo.mbrId);
					prefsEdit.putString("kidstime_member_mobile_id", login.mbrInfo.mbrMbleId);
					prefsEdit.putInt("kidstime_ad_change_cycle_time", login.adCycleTime);
					prefsEdit.putInt("kidstime_ad_start_time", login.adStartTime);
					prefsEdit.putString("kidstime_member_visit_time", visitTime);
					prefsEdit.commit();

					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(i);

					// Close Activity
					finish();
				}
			}).setBackKeyActive(false).show();
		}
	}

}
