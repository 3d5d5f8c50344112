/*
 * Holds one page of program listings together with the home screen's ranked and newest lists, the
 * full list of program names and the home memo texts, all as public fields. Nested types describe
 * the list entries. PgmInfoClass is an inner class that needs an enclosing instance, while
 * ProgramClass, ProgramName and LeftMenuClass are static and can be created on their own.
 * LeftMenuClass is the only nested type with a constructor.
 */
package com.ellelia.elena.anisearch.model;

import java.util.List;

/**
 * 
 * 최신, 인기 TOP10 모델
 *
 */
public class ProgramPageModel {
	
	public String interstitialOpt;
	public String hasNextPage;
	public int pageNumber;
	/**
	 * The paged list and both home lists share the PgmInfoClass element type.
	 */
	public List<PgmInfoClass> pgmInfoList;
	public List<PgmInfoClass> homeRankPgmInfoList;
	public List<PgmInfoClass> homeNewestPgmInfoList;
	public List<ProgramName> allPgmNm;

	public String homeMemoLabel;
	public String homeMemoNotice;
	public int totalCount;
	
	public static class ProgramClass {
	    public int feedId;
	    public int mbrId;
	    public String mbrNckNm;
	    public String mbrThumbImgUrl;
	    public String postTmCntnt;
	    public String pgmNm;
	    public String bestYn;
	    /**
	     * ProgramClass holds feedId and mbrId as ints, while TimeLineModel's VideoListData holds
	     * the same names as Strings.
	     */
	    public int mbrPicTp; //유저 썸네일 타입 | 1=이미지 업로드 2=애니목록에서 선택 3=디폴트 이미지(무표정)
	    public int likeCnt;
	    public int cmmtCnt;
	    public int feedDtlTypCd;
	    public int apndTypCd;
	    public String feedCntnt;
	    public String apndImgUrl;
	    public String apndVodUrl;
	    public int userGrdCd;
	}

	public class PgmInfoClass {
		
		public int pgmGrdCd;
		public String pgmPlydtYmd;
		public String pgmId;
		public String imgSrcNm;
		public String pgmNm;
		public String apndImgUrl;
		public String pgmDwkCntnt;
		public String pgmTmCntnt;
		public String pgmSpplNm;
		public String pgmMenuId;
		public String fvrteYn;
		public int fvrteCnt;
		public int pgmTurnFgr;
		public int shrdCnt;
		public String recentUploadDate;
		public int scialIndxFgr;
		/**
		 * CompUtil.setPgmBgRes maps this code to a background color: 100 to 103 each pick their
		 * own color, and any other value gets the default.
		 */
		public int pgmGenrCd;
		public int pgmStatCd;
		public String pgmStatNm;
		public String source;
		public String pgmDplyRgbVal;
		public String serverCurrentDate;
	}
	
	public static class ProgramName {
		public String pgmNm;
	}
	
	public static class LeftMenuClass {
		public String leftMenuName;
		public String leftMenuNamecode;
		public String leftMenuLinkUrl;
		public String leftMenuThumbnailUrl;
		
		/**
		 * Parameters come in a different order from the fields: the link URL and thumbnail URL
		 * come before namecode.
		 */
		public LeftMenuClass(String leftMenuName, String leftMenuLinkUrl, String leftMenuThumbnailUrl, String leftMenuNamecode) {
			this.leftMenuName = leftMenuName;
			this.leftMenuLinkUrl = leftMenuLinkUrl;
			this.leftMenuThumbnailUrl = leftMenuThumbnailUrl;
			this.leftMenuNamecode = leftMenuNamecode;
		}
	}
}
