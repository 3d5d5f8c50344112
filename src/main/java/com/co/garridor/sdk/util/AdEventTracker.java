/*
 * Decides whether an ad may be shown, and keeps per-campaign frequency counts in the cache file
 * frequencyv2.json. canShowAd checks manifest metadata, Play services and permissions.
 * isAdEligible reads the ad's properties by reflection and brings the campaign's stored frequency
 * entry up to date. It then combines frequency, carrier, installed-package and view-type checks
 * according to the ad type. incrementFrequency raises a campaign's stored count on a matching
 * event, and later isAdEligible calls compare that count to the limit. The stored JSON holds four
 * keys per campaign (term end, count, version, start time), and each step reads, changes and
 * rewrites the whole file.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * garridor core Engine
 */
public class AdEventTracker {
    /**
     * Created eagerly. The class has no instance fields, so the only state shared between calls
     * lives in the frequency cache file.
     */
    private static AdEventTracker INSTANCE = new AdEventTracker();

    public static AdEventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 광고 호출전 메타데이터를 점검을 진행한다.
     */
    public boolean canShowAd(Context context) {

        // Returns true only when every check passes. Any exception thrown by the checks is logged
        // and yields false.
        try {

        /* 메타데이터 점검*/
            if (checkMetaData(context) == false) {
                return false;
            }

        /* 구글플레이 서비스 점검 */
            if (SdkInitializer.isPlayServicesAvailable() == false) {
                return false;
            }

            // getAdId returns the stored advertising id. When that value is empty or looks
            // invalid, it instead starts a background fetch that stores the id.
            String advertisingId = SdkInitializer.getAdId(context);

        /* 필수권한 점검 */
            String permission = PermissionUtil.checkPermissions(context);
            // checkPermissions returns the literal "OK" when all required permissions are granted,
            // otherwise the name of the first missing one, which is logged here.
            if (permission.equals("OK") == false) {
                Log.e("GarriDor", "Permission : " + permission + " can not found!");
                return false;
            }

            return true;

        } catch (Exception e) {
            InternalLogger.logWarning(e);
        }

        return false;
    }

    /**
     * 구글 메타데이터 유효성 점검
     */
    private static boolean checkMetaData(Context context) {

        // Fails when the app has no manifest metadata bundle, when the Play services version entry
        // is negative, or when DeviceUtils reports an app key of 0. Any exception during the
        // lookup, such as the package not being found, also yields false.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;

            if (aBundle == null) {
                Log.e("GarriDor", "AndroidManifest.xml에 META data \"com.google.android.gms.version\"를 찾을 수 없습니다. ");
                return false;
            }

            int check = aBundle.getInt("com.google.android.gms.version");
            if (check < 0) {
                Log.e("GarriDor", "AndroidManifest.xml에 META data \"com.google.android.gms.version\"를 찾을 수 없습니다. ");
                return false;
            }

            int appKey = DeviceUtils.getAppKey(context);
            if (appKey == 0) {
                Log.e("GarriDor", "\"GarriDor_Application_Key\"를 찾을 수 없습니다. ");
                return false;
            }

        } catch (Exception e) {
            Log.e("GarriDor", "AndroidManifest.xml에 META data 로딩중 오류 ");
            return false;
        }

        return true;

    }

    /**
     * 광고 유효성 점검
     * 1. 광고자체의 유효성 - 소재의 사정상 판단
     * 2. 유저의 프리퀀시 점검
     * 3. 노출범위 점검
     *
     * @param ad      - 광고 데이터 인스턴스
     * @return - 광고 상태
     */

    public boolean isAdEligible(Context context, Object ad) {

        // These defaults stand for any property whose getter was not reached. A failing reflective
        // call stops the parsing at that point, leaving that property and every later one at its
        // default.
        boolean isFreqFree = false;
        boolean checkOperator = true;
        boolean isInstallNaverApp = false;
        boolean isInstallTstore = false;
        boolean checkViewType = true;
        boolean checkIgnoreAppExist = false;
        boolean checkTargetApp = false;

        int adId = 0;
        int campId = 0;
        int freq = 0;
        int freqTerm = 0;
        int adType = 0;
        int targetOperator = 0;
        int viewType = 0;

        String targetAppPackageName = "";
        String webViewUrl = "";
        long freqVer = 0;
        boolean freqReset = false;

        /* 기본정보 파싱 */
        try {
            // The ad is read by reflection, so any class with these public getters can be passed.
            // Each getter must return the exact boxed type cast here, such as Integer for getId,
            // or the resulting ClassCastException ends the parsing.
            Class clazz = ad.getClass();
            Method method_getId = clazz.getMethod("getId");
            adId = (int) method_getId.invoke(ad);

            Method method_getCampId = clazz.getMethod("getCampId");
            campId = (int) method_getCampId.invoke(ad);

            Method method_getAdType = clazz.getMethod("getType");
            adType = (int) method_getAdType.invoke(ad);

            Method method_getTargetOperator = clazz.getMethod("getTargetOperator");
            targetOperator = (int) method_getTargetOperator.invoke(ad);

            Method method_getViewType = clazz.getMethod("getViewType");
            viewType = (int) method_getViewType.invoke(ad);

            Method method_isIgnoreAppExist = clazz.getMethod("isIgnoreAppExist");
            checkIgnoreAppExist = (boolean) method_isIgnoreAppExist.invoke(ad);

            Method method_getWebViewUrl = clazz.getMethod("getWebViewUrl");
            webViewUrl = (String) method_getWebViewUrl.invoke(ad);

            Method method_getPackageName = clazz.getMethod("getPackageName");
            targetAppPackageName = (String) method_getPackageName.invoke(ad);
            freq = (int) clazz.getMethod("getFrequency").invoke(ad);
            freqTerm = (int) clazz.getMethod("getFrequencyTerm").invoke(ad);
            freqVer = (long) clazz.getMethod("getFrequencyVer").invoke(ad);
            freqReset = (boolean) clazz.getMethod("getFrequencyReset").invoke(ad);

        } catch (Exception e) {
            InternalLogger.logWarning(e);
        }

		/* 프리퀀시 점검*/
        // 기존 디바이스에 파일이 없는 경우 초기화
        // viewType 이 3 이 아닐경우 frequency 적용
        // 유저가 얻은 freq. 버전을 갖고있지 않을 경우 freq. 버전을 갱신

        boolean isInstalled = DeviceUtils.isPackageEnabled(context, targetAppPackageName);

        InternalLogger.logDebug("ad ID : " + adId);
        // viewType 3 skips the frequency store entirely and counts as within limit. Otherwise the
        // steps run in this order: create the file if it has no content, add this campaign's
        // default entry if it has no version key, apply a newer server version, then compare the
        // count to the limit.
        if (viewType != 3) {
            if (hasFrequencyFile(context) == false) {
                try {
                    // resetFrequency writes an object holding only this campaign, which is why it
                    // runs only when the file is empty or absent.
                    resetFrequency(context, campId);
                } catch (JSONException e) {
                    InternalLogger.logWarning(e);
                }
            }

            if (hasFrequencyVersion(context, campId) == false) {
                try {
                    refreshFrequency(context, campId);
                } catch (JSONException e) {
                    InternalLogger.logWarning(e);
                }
            }

            updateFrequencyVersion(context, campId, freq, freqTerm, freqVer, freqReset);
            // Example, first sight of a campaign with freq 3, freqTerm 24 and freqVer 5: the
            // defaults hold version -1, so 5 > -1 sets the term end to the start time plus 24
            // hours. With count 0, 0 < 3 and the ad passes.
            isFreqFree = isWithinFrequencyLimit(context, campId, freq, freqTerm);
            InternalLogger.logDebug("frequency : " + isFreqFree);

        } else {
            isFreqFree = true;
        }

        /* 응답받은 타겟 앱을 디바이스의 내부패키지목록과 비교하여 노출유무 체크 */
        checkTargetApp = checkTargetApps(context, ad);

        /* 광고타입별필터링 */
        if (adType == 1 || adType == 2 || adType == 0) {

            /* 지정된 통신사와 단말기 기준의 통신사가 일치하는지 체크 */
            checkOperator = isTargetOperatorMatch(context, targetOperator);

            /* viewType 이 3 인 경우 webViewUrl 유효성 체크*/
            if (viewType == 3) {
                // Webview ads require a non-empty URL; for every other view type this check
                // passes.
                if (TextUtils.isEmpty(webViewUrl)) {
                    checkViewType = false;
                } else {
                    checkViewType = true;
                }
            } else {
                checkViewType = true;
            }

            /* 광고타입별 실행형/설치형 분기 */
            if (checkIgnoreAppExist == true) {
                // When the ad ignores app presence, the target package may already be installed.
                // In the other branch the ad is shown only if that package is not installed.
                boolean isExposure = (checkOperator && checkTargetApp && checkViewType && isFreqFree) ? true : false;
                InternalLogger.logDebug("실행형 - checkTargetOperator : " + checkOperator + ", checkAppTarget : " + checkTargetApp + ", checkViewType : " + checkViewType);
                InternalLogger.logDebug("노출가능 체크 결과 : " + isExposure);
                return isExposure;

            } else {
                boolean isExposure = (checkOperator && checkTargetApp && checkViewType && !isInstalled && isFreqFree) ? true : false;
                InternalLogger.logDebug("app : " + targetAppPackageName);
                InternalLogger.logDebug("설치형 - checkTargetOperator : " + checkOperator + ", checkAppTarget : " + checkTargetApp + ", checkViewType : " + checkViewType + " ,isInstalled : " + !isInstalled);
                InternalLogger.logDebug("노출가능 체크 결과 : " + isExposure);
                return isExposure;
            }

        } else if (adType == 3) {
            // Icon-type ads need the package com.nhn.android.search installed. An empty target
            // package name is treated as not installed, so the !isInstalled condition does not
            // fail on it.
            isInstallNaverApp = DeviceUtils.isPackageEnabled(context, "com.nhn.android.search");
            if(TextUtils.isEmpty(targetAppPackageName))
                isInstalled=false;

            InternalLogger.logDebug("아이콘 형 - isInstallNaverApp : " + isInstallNaverApp + ", isInstalled : " + !isInstalled + ", checkAppTarget : " + checkTargetApp);
            InternalLogger.logDebug("노출가능 체크 결과 : " + (isInstallNaverApp && !isInstalled && checkTargetApp));
            return (isInstallNaverApp && !isInstalled && checkTargetApp && checkTargetApp && isFreqFree) ? true : false;

        } else if (adType == 4) {
            // This type needs an installed app whose package name contains the fixed string
            // checked in isTstoreInstalled, and needs the target package to be absent. Carrier and
            // view type are not checked in this branch.
            isInstallTstore = isTstoreInstalled(context);
            boolean isSKT = true;
            InternalLogger.logDebug("티스토어 형 - isInstallTstore : " + isInstallTstore + ", isSKT : " + isSKT + ", isInstalled : " + !isInstalled + ", checkAppTarget : " + checkTargetApp);
            InternalLogger.logDebug("노출가능 체크 결과 : " + (isInstallTstore && isSKT && !isInstalled && checkTargetApp));
            return (isInstallTstore && isSKT && !isInstalled && checkTargetApp && isFreqFree) ? true : false;

        } else {
            // Any ad type outside 0 to 4 is never eligible.
            return false;
        }
    }

    /**
     * 인자로받은 통신사 타입이 단말기의 기본정보상 동일한 통신사인지
     * 통신사 타입은 서버 통신사 코드 기준이며 SKT/KT/LGT
     * 0 - 전체
     */
    private boolean isTargetOperatorMatch(Context context, int targetOperator) {
        // targetOperator 0 matches any device. Values 1, 2 and 3 each match exactly one operator
        // code from DeviceUtils.getMobileOperatorCode; any other value, or a mismatch, gives
        // false.
        int myOperator = DeviceUtils.getMobileOperatorCode(context);
        boolean isTargetOperator = false;
        if (targetOperator == 0) {
            isTargetOperator = true;
        } else if (targetOperator == 1 && myOperator == 45005) {
            isTargetOperator = true;
        } else if (targetOperator == 2 && myOperator == 45008) {
            isTargetOperator = true;
        } else if (targetOperator == 3 && myOperator == 45006) {
            isTargetOperator = true;
        } else {
            isTargetOperator = false;
        }

        return isTargetOperator;

    }

    /**
     * 광고에 지정된 프로모션 앱이 존재하는 경우 내부패키지목록과 비교하여 프로모션앱이 설치된경우만 노출되도록 필터링
     * 프로모션앱 지정은 운영 유연성을 위해 여러개 지정할수 있으며 조건을 어떻게 사용하는지 분기처리한다.
     * 논리연산자에 따라 파라미터로 넘어오는 리스트에 대한 조건처리를 한다.
     *
     * @param ad      - 광고 데이터 인스턴스
     * @return - 프로모션 존재여부
     */
    private boolean checkTargetApps(Context context, Object ad) {
        // Both lists keep their empty defaults if reflection fails before reading them. A getter
        // may still return null, which is treated like an empty list.
        boolean isTargetAppsOK = false;
        String[] targetPackageNames = new String[0];
        String[] targetNotExistPackagesName = new String[0];

        int logicalTypeExist = 0;
        int logicalTypeNotExist = 0;

        try {
            Class clazz = ad.getClass();

            /* 존재하는 프로모션 앱 설정값 파싱 */
            Method getter = clazz.getMethod("getLogicalTypeExist");
            logicalTypeExist = (int) getter.invoke(ad);

            getter = clazz.getMethod("getLogicalTypeNotExist");
            logicalTypeNotExist = (int) getter.invoke(ad);

            /* 존재하는 프로모션 앱 설정값 파싱 */
            getter = clazz.getMethod("getTargetAppPackageNames");
            targetPackageNames = (String[]) getter.invoke(ad);

            /* 존재하지 않는 프로모션 앱 설정값 파싱 */
            getter = clazz.getMethod("getTargetNotExistPackageNames");
            targetNotExistPackagesName = (String[]) getter.invoke(ad);

        } catch (Exception e) {
            InternalLogger.logWarning(e);
        }

        /* 내부앱목록과 비교하여 프로모션 유효성 체크 */
        // 프로모션앱 지정이 없는경우 true 변환
        if ((targetPackageNames == null || targetPackageNames.length == 0) && (targetNotExistPackagesName == null || targetNotExistPackagesName.length == 0)) {
            // With no required and no excluded packages, target-app filtering always passes.
            isTargetAppsOK = true;
        } else {
            // Type 1 counts installed packages from the required list, and type 2 counts absent
            // packages from the excluded list. The second check is skipped when the first has
            // already failed.
            boolean existOK = checkPackageCondition(context, 1, logicalTypeExist, targetPackageNames);
            boolean notExistOK = existOK == true ? checkPackageCondition(context, 2, logicalTypeNotExist, targetNotExistPackagesName) : false;

            isTargetAppsOK = (existOK && notExistOK) == true ? true : false;
        }
        return isTargetAppsOK;
    }

    /**
     * @param type    - 앱 존재(1) / 미존재(2) 체크 구분
     * @param logic   - 운영자가 지정한 논리연산자 값 (1: and - 모두 만족시 성공, 2: or - 1개 이상이면 성공)
     * @param paks    - 내부앱목록과 비교할 대상 앱 리스트
     */
    private boolean checkPackageCondition(Context context, int type, int logic, String[] paks) {
        // 대상 앱 리스트가 없는 경우 성공으로 처리
        boolean isTargetAppsOK = true;

        // An empty or null list passes whatever the logic value. Logic 1 needs every package to
        // count, logic 2 needs at least one, and any other logic value fails a non-empty list.
        // Example: logic 1 with [a, b] and only a counted gives 1 != 2, so false; logic 2 with the
        // same input gives true.
        if (paks != null && paks.length > 0) {
            int existPackageCount = countInstalledPackages(context, type, paks);

            if (logic == 1 && paks.length == existPackageCount) {
                isTargetAppsOK = true;
            } else if (logic == 2 && existPackageCount >= 1) {
                isTargetAppsOK = true;
            } else {
                isTargetAppsOK = false;
            }
        }

        return isTargetAppsOK;
    }

    /**
     * @param type    - 앱 존재(1) / 미존재(2) 체크 구분
     * @param paks    - 내부앱목록과 비교할 대상 앱 리스트
     * @return - 구분에 맞는 앱 개수
     */
    private int countInstalledPackages(Context context, int type, String[] paks) {
        // A package counts for type 1 when DeviceUtils reports it enabled, and for type 2 when it
        // does not; any other type counts nothing.
        int existPackageCount = 0;
        for (int i = 0; i < paks.length; i++) {
            boolean installed = DeviceUtils.isPackageEnabled(context, paks[i]);
            if (type == 1 && installed == true) {
                existPackageCount++;
            } else if (type == 2 && installed == false) {
                existPackageCount++;
            }
        }

        return existPackageCount;
    }

    /**
     * 티스토어 설치 여부 확인
     */
    private static boolean isTstoreInstalled(Context context) {

        // Scans every installed application and matches by substring, not equality, so any package
        // name that merely contains the fixed string also counts.
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo applicationInfo = iterator.next();
            if (applicationInfo.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * freq를 공통으로 적용하기 위해 사용되는 구조체데이터
     * 소재 캠페인의 아이디를 기준으로 해당 캠페인의 최대노출 정보를 포함
     * // 캠페인 아이디, 종료일, 현재까지 게제횟수, 캠페인 버전( 호출부에서 활용 Long )
     * freqTermDate_[ CampId ]: 0,
     * freqCount_[ CampId ]: 0,
     * freqVer_[ CampId ]: -1,
     * freqStartDate_[ CampId ]: 현재일시 Long
     */

    private boolean resetFrequency(Context context, int campId) throws JSONException {
        // Starts from an empty object, so anything else in the file is replaced. isAdEligible
        // calls this only when the file has no content.
        JSONObject jFreqData = new JSONObject();
        return writeFrequency(context, campId, jFreqData);
    }

    /**
     * Keeps other campaigns' entries and overwrites this campaign's four keys with defaults. If
     * the file cannot be parsed, it starts from an empty object.
     */
    private boolean refreshFrequency(Context context, int campId) throws JSONException {
        JSONObject jFreqData = readFrequencyFile(context);
        return writeFrequency(context, campId, jFreqData);
    }

    /**
     * Defaults: term end 0 (already past), count 0, version -1 so that any non-negative server
     * version counts as newer, and start time now in milliseconds. Returns the result of the cache
     * write.
     */
    private boolean writeFrequency(Context context, int campId, JSONObject jFreqData) throws JSONException {
        String freqTermDateKey = "freqTermDate_" + campId;
        String freqCountKey = "freqCount_" + campId;
        String freqVerKey = "freqVer_" + campId;
        String freqStartDateKey = "freqStartDate_" + campId;

        jFreqData.put(freqTermDateKey, 0);
        jFreqData.put(freqCountKey, 0);
        jFreqData.put(freqVerKey, -1);
        jFreqData.put(freqStartDateKey, new Date().getTime());

        return StorageUtils.writeCacheFile(context, jFreqData.toString(), "frequencyv2.json");
    }

    /**
     * True when the cache file has any content, even if that content is not valid JSON.
     */
    private boolean hasFrequencyFile(Context context) {
        return TextUtils.isEmpty(StorageUtils.readCacheFile(context, "frequencyv2.json")) ? false : true;
    }

    //	캠페인의 버전정보 존재여부를 확인한다.
    private boolean hasFrequencyVersion(Context context, int campId) {
        // The version key marks that a campaign's entry exists. A read or parse failure counts as
        // missing.
        boolean hasCampVersion = false;

        String freqVerKey = "freqVer_" + campId;
        try {
            JSONObject jsonObject = readFrequencyFile(context);
            hasCampVersion = jsonObject.has(freqVerKey);

        } catch (Exception e) {
            hasCampVersion = false;
        }

        return hasCampVersion;
    }

    //	캠페인의 버전은 최초에 -1 이고 서버응답값과 비교하여 그 값이 더 클경우에만 수정하여 소재 노출가능기간을 연장한다.
    private void updateFrequencyVersion(Context context, int campId, int freq_value, int freqTerm, long freqVer, boolean freqReset) {
        // Changes are made only when the server's version is strictly greater than the stored one.
        // The count is cleared only if freqReset is set, and the term end is recomputed from the
        // stored start time, not from now. Example: start 10:00, freqTerm 24, stored version -1,
        // server version 2 gives a term end of 10:00 the next day and version 2. A missing key
        // throws JSONException, which is logged, and nothing is written.
        String freqTermDateKey = "freqTermDate_" + campId;
        String freqCountKey = "freqCount_" + campId;
        String freqVerKey = "freqVer_" + campId;
        String freqStartDateKey = "freqStartDate_" + campId;

        try {
            JSONObject jFreqData = readFrequencyFile(context);
            boolean needCountInit = freqVer > jFreqData.getLong(freqVerKey) ? true : false; // 버전비교

            if (needCountInit) {
                if (freqReset) {
                    jFreqData.put(freqCountKey, 0);
                }

                long prevStartDate = jFreqData.getLong(freqStartDateKey);
                Date expireDate = addHours(new Date(prevStartDate), freqTerm);
                jFreqData.put(freqTermDateKey, expireDate.getTime());
                jFreqData.put(freqVerKey, freqVer);
                StorageUtils.writeCacheFile(context, jFreqData.toString(), "frequencyv2.json");

            }
        } catch (JSONException e) {
            InternalLogger.logWarning(e);
        }

    }

    /**
     * An unparsable file is logged and yields an empty object, so later getInt or getLong calls on
     * it throw JSONException for the missing keys.
     */
    private JSONObject readFrequencyFile(Context context) {
        JSONObject jFreqData = new JSONObject();
        String freqData = StorageUtils.readCacheFile(context, "frequencyv2.json");
        try {
            jFreqData = new JSONObject(freqData);
        } catch (JSONException e) {
            InternalLogger.logWarning(e);
        }
        return jFreqData;
    }

    /**
     * 서버에서 내려온 캠페인 프리퀀시 조건을 체크한다.
     * 광고 캠페인 종료일이 현재 날짜보다 과거에 위치할경우 프리퀀시가 초기화되며 무한광고일때는 광고조건 체크를 건너뛴다.
     *
     * @param campId  - 캠페인아이디
     */
    private boolean isWithinFrequencyLimit(Context context, int campId, int frequencyLimit, int frequencyTerm) {
        // A limit of 0 means unlimited and skips the store. An unreadable count or term end leaves
        // both at 0, which the expiry check below then treats as past.
        boolean isFreqOK = false;

        if (frequencyLimit == 0) {
            return true;
        }

        String freqTermDateKey = "freqTermDate_" + campId;
        String freqCountKey = "freqCount_" + campId;
        String freqStartDateKey = "freqStartDate_" + campId;

        int freqCount = 0;
        long freqTermDateL = 0;

        JSONObject jFreqData = null;
        try {
            jFreqData = readFrequencyFile(context);
            freqCount = jFreqData.getInt(freqCountKey);
            freqTermDateL = jFreqData.getLong(freqTermDateKey);
        } catch (JSONException e) {
            InternalLogger.logWarning(e);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        Date freqTermDate = new Date(freqTermDateL);

        // dateDifference gives term end minus now, so a negative value means the term has passed.
        // The window then restarts at now, with a count of 0 and a term of frequencyTerm hours,
        // and is written back.
        long dateDiff = dateDifference(new Date(freqTermDateL), currentDate);
        if (dateDiff < 0) {
            try {
                freqCount = 0;
                freqTermDate = addHours(currentDate, frequencyTerm);
                jFreqData.put(freqStartDateKey, currentDate.getTime());
                jFreqData.put(freqTermDateKey, freqTermDate.getTime());
                jFreqData.put(freqCountKey, 0);
                StorageUtils.writeCacheFile(context, jFreqData.toString(), "frequencyv2.json");

            } catch (Exception e) {
                InternalLogger.logWarning(e);
            }

        }

        InternalLogger.logDebug("freq start date : " + formatter.format(currentDate));
        InternalLogger.logDebug("freq end date : " + formatter.format(freqTermDate));
        InternalLogger.logDebug("freq diff : " + (dateDiff < 0));
        InternalLogger.logDebug("노출 횟수 : " + freqCount + "/ 노출 가능 횟수 : " + frequencyLimit);

        // The comparison is strictly less than. With limit 3, the ad stays eligible at counts 0, 1
        // and 2 and stops after the third counted event.
        if (freqCount < frequencyLimit) {
            isFreqOK = true;
        } else {
            isFreqOK = false;
        }

        return isFreqOK;
    }

    /**
     * freq. 타입이 일치하는 경우 저장된 노출 횟수를 1 증가
     *
     * @param ad      - 소재 인스턴스
     */
    public void incrementFrequency(Context context, AdBasicDTO ad, String eventType) {
        // Adds one to this campaign's stored count and rewrites the file. isWithinFrequencyLimit
        // compares that count to the limit on the next eligibility check.
        try {
            // Counts only when the ad's frequency type equals the given event type. A missing file
            // or key is logged and leaves the count unchanged.
            if (ad.hasFrequency() && ad.getFrequencyType().equals(eventType)) {
                String freqCountKey = "freqCount_" + ad.getCampId();

                int freqCount = 0;
                String freqData = StorageUtils.readCacheFile(context, "frequencyv2.json");
                JSONObject jFreqData = new JSONObject(freqData);
                freqCount = jFreqData.getInt(freqCountKey);
                jFreqData.put(freqCountKey, freqCount + 1);

                StorageUtils.writeCacheFile(context, jFreqData.toString(), "frequencyv2.json");
            }
        } catch (Exception e) {
            InternalLogger.logWarning(e);
        }
    }

    /**
     * 날짜 비교
     *
     * @return - toDate 에서 fromDate 를 뺀 밀리초
     */
    private long dateDifference(Date toDate, Date fromDate) {
        // The result is positive when toDate is later than fromDate.
        return toDate.getTime() - fromDate.getTime();
    }

    /**
     * 날짜에 시간더하기
     */
    private Date addHours(Date date, int hours) {
        // Uses a calendar in the default time zone. A negative hours value moves the date back.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, hours);

        return cal.getTime();
    }

}
