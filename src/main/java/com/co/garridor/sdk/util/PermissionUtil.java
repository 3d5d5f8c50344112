/*
 * Checks the app's network permissions and writes the server's policy settings into stored
 * preferences.
 */
package com.co.garridor.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.co.garridor.sdk.model.AppConfig;

/**
 * 퍼미션 처리
 *
 */
public class PermissionUtil
{
	/**
	 * 인터넷 사용여부 및 네트워크 상태 권한요청
	 */
	public static final String[] PERMISSIONS = {
											   Manifest.permission.INTERNET,
											   Manifest.permission.ACCESS_NETWORK_STATE
											   };
	
	public static String checkPermissions(Context context){
		
		
		// Returns the name of the first permission in PERMISSIONS that is not granted, or "OK"
		// when all are; callers compare against that literal.
		for(int i=0; i < PERMISSIONS.length; i++)
		{
			String permission = PERMISSIONS[i];
			if(context.checkCallingOrSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED) 
			{
				return permission;
			}
		}
		return "OK";
		
	}

	// 서버 정책을 적용한다. 
	public static boolean applyServerPolicy(Context context, AppConfig config, boolean isSdkInitFail) {
		// Logs an error when adIdCheck is not 1: the advertising id message if isSdkInitFail is
		// set, otherwise the app key message. It stores the server check period, or clears it with
		// start and end 0. It returns true only when adIdCheck is 1 and serverCheckPeriod is not
		// 1. Example: adIdCheck 1 with serverCheckPeriod 1 stores the period and returns false.
		if (config == null) {
			return false;
		}

		boolean CHECK_ADID = config.getAdIdCheck() == 1 ? true : false;
		boolean SERVER_CHECK_PERIOD = config.getServerCheckPeriod() == 1 ? true : false;

		if (!CHECK_ADID) {
			if (isSdkInitFail) {
				Log.e("GarriDor", "Google Advertising ID를 확인할 수 없습니다. 사용자메뉴얼의 프로젝트 설정(Google-play-services_lib)을 참고해 주세요.");
			}
			else {
				int appKey = DeviceUtils.getAppKey(context);
				Log.e("GarriDor","AndroidManifest.xml 에설정된 GarriDor_AppKey:(" + appKey + ")는 "
						+" 키가 올바르지 않거나  승인되지 않은 키 입니다.");
			}
		}

		if (SERVER_CHECK_PERIOD) {
			StorageUtils.putPrefBoolean(context, "key_is_server_check_period", true);
			StorageUtils.putPrefLong(context, "key_server_check_start", config.getServerCheckStart());
			StorageUtils.putPrefLong(context, "key_server_check_end", config.getServerCheckEnd());
		}
		else {
			StorageUtils.putPrefBoolean(context, "key_is_server_check_period", false);
			StorageUtils.putPrefLong(context, "key_server_check_start", 0L);
			StorageUtils.putPrefLong(context, "key_server_check_end", 0L);
		}

		if (CHECK_ADID && !SERVER_CHECK_PERIOD) {
			return true;
		}
		else {
			return false;
		}
	}
}
