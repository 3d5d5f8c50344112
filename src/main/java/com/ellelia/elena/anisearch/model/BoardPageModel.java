/*
 * Holds one page of board posts and their comments as plain public fields, with no logic. The
 * paging fields hasNextPage, pageNumber and totalCount sit beside two lists whose element types
 * are nested here. DocumentClass, PollItemClass and CommentClass are inner, non-static classes, so
 * creating one directly needs an enclosing BoardPageModel instance.
 */
package com.ellelia.elena.anisearch.model;

import java.util.List;

/**
 * 
 * 게시글
 *
 */
public class BoardPageModel {
	/**
	 * Kept as a String rather than a boolean, so callers compare its text instead of testing a
	 * flag.
	 */
	public String hasNextPage;
	public int pageNumber;
	public int totalCount;
	public List<DocumentClass> documentList;
	public List<CommentClass> commentList;
	
	public class DocumentClass {
		public String docSrl;
		public boolean amILiked;
		public String title;
		public String content;
		public String linkUrl;
		public int readedCount;
		public int votedCount;
		public int blamedCount;
		public String lastUpdate;
		public String thumbnailUrl;
		public int commentCount;
		public String moduleSrl;
		public String moduleTitle;
		public String categorySrl;
		public String regdate;
		public String isNotice;
		/**
		 * Each poll option is a PollItemClass entry, holding its own count, title, id, voted flag
		 * and image URL.
		 */
		public List<PollItemClass> pollItemList;
		public String userSrl;
		public String userNick;
		
		/**
		 * The ani-prefixed fields form a second group of program details carried on the same post
		 * object.
		 */
		public String aniThumbnailUrl;
		public String aniTitle;
		public String aniWriter;
		public String aniPublishDay;
		public String aniBlogUrl;
		public String aniIntro;
		public String aniSource;
		public String aniCategorySrl;
		
		public String pollId;
		public String pollVotedItemSrl;
		public String mid;
	}
	
	public class PollItemClass {
		public String pollItemCount;
		public String pollItemTitle;
		public String pollItemSrl;
		public boolean pollItemVoted;
		public String pollItemImageUrl;
	}
	
	public class CommentClass {
		public String commentSrl;
		public boolean amILiked;
		public boolean isBest;
		public String content;
		public String docSrl;
		public String moduleSrl;
		public String parentSrl;
		public String regdate;
		public String lastUpdate;
		public int blamedCount;
		public int votedCount;
		public String userSrl;
		public String userNick;
	}
}
