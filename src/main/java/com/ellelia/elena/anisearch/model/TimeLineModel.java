/*
 * Describes one page of timeline videos: paging flags, program update and favorite fields, and a
 * list of VideoListData entries, each carrying feed, author, attachment and episode fields. Both
 * nested classes are static, so entries can be built without an outer instance.
 */
package com.ellelia.elena.anisearch.model;

import java.util.List;

public class TimeLineModel {
    public static class TimelineVideoClass{
        public String hasNextPage;
        public int pageNumber;
        public List<VideoListData> videoList;
        public String pgmLastUpdate;
        public String favoritePgm;
        public String interstitialOpt;

        public static class VideoListData {
            /**
             * The only boolean on an entry; every other flag-like value in these models is held as
             * text or an int.
             */
            public boolean isSelected;

            /**
             * Ids here are Strings, while ProgramPageModel.ProgramClass holds feedId and mbrId as
             * ints.
             */
            public String feedId;
            public String mbrId;
            public String mbrNckNm;
            public String mbrThumbImgUrl;

            public String feedTitle;
            public String pgmNm;
            public String postTmCntnt;

            public int likeCnt;
            public int cmmtCnt;
            public String feedCntnt;
            public int apndTypCd;

            public String apndLinkUrl;
            public String apndVodUrl;
            public String apndImgUrl;
            public String runningTime;
            public String htmlPage;

            public int pgmTurnFgr;
        }
    }
}
