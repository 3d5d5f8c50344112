/*
 * Groups two response shapes used around startup. Login carries app options, ad timing values,
 * update strings and a member record. ExistDvcId carries a member flag, the latest app version and
 * a member id. Login and its MbrList are inner, non-static classes, so a MbrList belongs to a
 * Login, which in turn belongs to a SplashModel.
 */
package com.ellelia.elena.anisearch.model;

public class SplashModel {
	
	public class Login {
		public String bannerOpt;
		public String getVodHost;
		public String tnkOption;
		public String youtubeViewOption;
		public String successYn;
		public String imageActive;
		public int deactiveVersionCode;
		
		public String interstitialOpt;
		/**
		 * Member record nested inside the login response, holding profile, device, push and update
		 * fields.
		 */
		public MbrList mbrInfo;
		public String hostName;
		public String bannerHostName;
		
		/**
		 * Ad timing values are plain ints; this model gives them no unit.
		 */
		public int adStartTime;
		public int adCycleTime;
		public int interstitialTime;
		public String fbOption;
		
		public String interstitialViewerOpt;
		
		public String updateSoftString;
		public String updateHardString;
		public String isEvaluatePopup;
		
		public class MbrList {

		    public int mbrId;
		    public String mbrMblePushKey;
		    public String nickName;
		    public String newsNotiYn;
		    public String mbrMbleAppVer;
		    public String mbleOsVerVal;
		    public String mbleMdlNm;
		    public String mbrMbleId;
		    public int visitCount;
		    
		    public String birthYmd;
		    public String genderCd;
		    public String userInfoChgPsbYn;
		    public String userEmailAddress;
		    public String mbrProfileImgUrl;
		    public String mbrNickNm;
		    public int mbrPicTp; //유저 썸네일 타입 | 1=이미지 업로드 2=애니목록에서 선택 3=디폴트 이미지(무표정)
		    public int userGrdCd;
		    
		    public int memberSrl;
		    public String tempId;
		    
		    public String isAdmin;
		    public String msg;
		    public String forceUpdate;
		    public String updateUrl;
		    public String mbrTypCd;
		    public int mbleOsCd;

		}
	}
	
	public class ExistDvcId {
		
		/**
		 * Kept as text like the other Yn flags, not as a boolean.
		 */
		public String mbrYn;
		public String latestAppVer;
		public int mbrId;
	}
}
