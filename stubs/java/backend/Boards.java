// Replacement for the app's backend, board part (free board, recommend board, comments, polls), used by
// tests and the start command through KidstimeBackend. Called with the backend's lock held.
package backend;

import backend.KidstimeBackend.Member;
import backend.KidstimeBackend.Programme;
import backend.KidstimeBackend.Refuse;

import java.util.*;

import static backend.KidstimeBackend.*;

class Boards {
    static final String RECOMMEND = "704460", FREE = "704459";
    static final int BEST_MIN_LIKES = 3, BEST_MAX = 3;

    static class Doc {
        int srl;
        String module, title, content, linkUrl, regdate, lastUpdate;
        boolean notice;
        Member author;
        Programme pgm;
        Poll poll;
        final Set<Integer> likers = new HashSet<>(), declarers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int srl, parent;
        Member author;
        String content, regdate;
        final Set<Integer> likers = new HashSet<>(), declarers = new HashSet<>();
    }

    static class Poll {
        int id;
        final List<Integer> items = new ArrayList<>(); // pollItemSrl per title
        final List<String> titles = new ArrayList<>();
        final Map<Integer, Integer> votes = new HashMap<>(); // member id -> pollItemSrl
    }

    private final KidstimeBackend b;
    private final List<Doc> docs = new ArrayList<>();
    private int nextDoc = 1, nextComment = 1, nextPoll = 1, nextPollItem = 1;

    Boards(KidstimeBackend b, Member admin) {
        this.b = b;
        add(admin, RECOMMEND, "추천 게시판 이용 안내", "좋아하는 애니를 골라 추천해 주세요.", true);
        add(admin, FREE, "자유 게시판 이용 안내", "서로 존중하는 말을 써 주세요.", true);
    }

    private Doc add(Member author, String module, String title, String content, boolean notice) {
        Doc d = new Doc();
        d.srl = nextDoc++;
        d.module = module;
        d.author = author;
        d.title = title;
        d.content = content;
        d.linkUrl = "";
        d.regdate = d.lastUpdate = now();
        d.notice = notice;
        docs.add(d);
        return d;
    }

    /** The resultMap for a board path, or null when the path is not a board path. */
    Object route(String name, Map<String, String> p) {
        switch (name) {
            case "get_recommend_board_document_list": return list(p, RECOMMEND, null);
            case "get_free_board_document_list": return list(p, FREE, null);
            case "get_mydocument_board_document_list": return list(p, null, b.me(p));
            case "get_recommend_board_detail": return detail(p, doc(p, false));
            case "aniinfo_detail_get": return detail(p, doc(p, false));
            case "get_recommend_board_search_pgm": {
                Programme g = b.programme(str(p, "pgmMenuId").trim());
                List<Object> list = new ArrayList<>();
                // The programme's recommend posts, newest first; a programme without any still gives its header.
                for (int i = docs.size() - 1; g != null && i >= 0; i--)
                    if (docs.get(i).module.equals(RECOMMEND) && docs.get(i).pgm == g) list.add(docMap(docs.get(i), b.meOrNull(p)));
                if (g != null && list.isEmpty()) list.add(map("aniTitle", g.pgmNm, "aniThumbnailUrl", b.img(g), "aniCategorySrl", g.pgmMenuId));
                return map("hasNextPage", "N", "pageNumber", 0, "totalCount", list.size(), "documentList", list, "commentList", new ArrayList<>());
            }
            case "regist_free_board": return regist(p, FREE);
            case "regist_recommend_board": return regist(p, RECOMMEND);
            case "update_recommend_board": {
                Member me = b.me(p);
                Doc d = own(me, doc(p, true));
                fill(d, p);
                d.lastUpdate = now();
                return map("isSuccess", "Y", "docSrl", String.valueOf(d.srl));
            }
            case "delete_document": {
                Member me = b.me(p);
                Doc d = own(me, doc(p, true));
                docs.remove(d);
                return map("isSuccess", "Y", "docSrl", String.valueOf(d.srl));
            }
            case "vote_document": {
                Member me = b.me(p);
                Doc d = doc(p, true);
                return map("isSuccess", "Y", "docSrl", String.valueOf(d.srl), "result", d.likers.add(me.id) ? "voted" : "exist");
            }
            case "declare_document": {
                Member me = b.me(p);
                Doc d = doc(p, true);
                return map("isSuccess", "Y", "docSrl", String.valueOf(d.srl), "result", d.declarers.add(me.id) ? "declared" : "exist");
            }
            case "regist_comment": {
                Member me = b.me(p);
                Doc d = doc(p, true);
                String content = str(p, "content").trim();
                if (content.length() < 2) throw new Refuse(400, "comment shorter than 2 characters");
                Comment c = new Comment();
                String parentSrl = str(p, "parentSrl").trim();
                if (!parentSrl.isEmpty() && !parentSrl.equals("0")) {
                    Comment parent = comment(d, num(p, "parentSrl", 0));
                    c.parent = parent.parent > 0 ? parent.parent : parent.srl; // replies hang off the top-level comment
                }
                c.srl = nextComment++;
                c.author = me;
                c.content = content;
                c.regdate = now();
                d.comments.add(c);
                return map("isSuccess", "Y", "commentSrl", String.valueOf(c.srl), "process", "registered");
            }
            case "delete_comment": {
                Member me = b.me(p);
                Doc d = docOfComment(num(p, "commentSrl", 0));
                Comment c = comment(d, num(p, "commentSrl", 0));
                if (c.author != me) throw new Refuse(403, "not your comment");
                d.comments.removeIf(x -> x == c || x.parent == c.srl);
                return map("isSuccess", "Y", "commentSrl", String.valueOf(c.srl), "process", "deleted");
            }
            case "vote_comment": {
                Member me = b.me(p);
                Comment c = comment(docOfComment(num(p, "commentSrl", 0)), num(p, "commentSrl", 0));
                boolean up = c.likers.add(me.id);
                if (!up) c.likers.remove(me.id);
                return map("isSuccess", "Y", "commentSrl", String.valueOf(c.srl), "process", up ? "voteup" : "votedown");
            }
            case "declare_comment": {
                Member me = b.me(p);
                Comment c = comment(docOfComment(num(p, "commentSrl", 0)), num(p, "commentSrl", 0));
                return map("isSuccess", "Y", "commentSrl", String.valueOf(c.srl), "process", c.declarers.add(me.id) ? "declared" : "exist");
            }
            case "regist_poll_vote": {
                Member me = b.me(p);
                Doc d = doc(p, true);
                int item = num(p, "pollItemSrl", 0);
                if (d.poll == null || d.poll.id != num(p, "pollSrl", 0)) throw new Refuse(404, "no such poll on this document");
                if (!d.poll.items.contains(item)) throw new Refuse(404, "no such poll item");
                d.poll.votes.put(me.id, item);
                return map("isSuccess", "Y", "docSrl", String.valueOf(d.srl));
            }
            default: return null;
        }
    }

    private Doc doc(Map<String, String> p, boolean required) {
        int srl = num(p, "docSrl", 0);
        for (Doc d : docs) if (d.srl == srl) return d;
        if (required) throw new Refuse(404, "unknown docSrl " + srl);
        return null;
    }

    private Doc docOfComment(int commentSrl) {
        for (Doc d : docs) for (Comment c : d.comments) if (c.srl == commentSrl) return d;
        throw new Refuse(404, "unknown commentSrl " + commentSrl);
    }

    private static Comment comment(Doc d, int srl) {
        for (Comment c : d.comments) if (c.srl == srl) return c;
        throw new Refuse(404, "unknown comment " + srl + " on document " + d.srl);
    }

    private static Doc own(Member me, Doc d) {
        if (d.author != me) throw new Refuse(403, "not your document");
        return d;
    }

    /** Title, content, programme and link from a write/update request. */
    private void fill(Doc d, Map<String, String> p) {
        String title = str(p, "title").trim(), content = str(p, "content").trim();
        if (title.isEmpty() || content.isEmpty()) throw new Refuse(400, "title or content is empty");
        String pgm = str(p, "pgmMenuId").trim();
        d.title = title;
        d.content = content;
        d.pgm = pgm.isEmpty() ? null : b.programmeOrRefuse(pgm);
        d.linkUrl = str(p, "linkUrl").trim();
    }

    private Object regist(Map<String, String> p, String module) {
        Member me = b.me(p);
        Doc d = new Doc();
        fill(d, p);
        Poll poll = null;
        if (p.containsKey("pollItemList")) {
            poll = new Poll();
            for (String t : str(p, "pollItemList").split(";\\{pollItem\\};"))
                if (!t.trim().isEmpty()) poll.titles.add(t.trim());
            if (poll.titles.size() < 2 || poll.titles.size() > 10) throw new Refuse(400, "a poll needs 2 to 10 items");
            poll.id = nextPoll++;
            for (int i = 0; i < poll.titles.size(); i++) poll.items.add(nextPollItem++);
        }
        Doc added = add(me, module, d.title, d.content, false);
        added.pgm = d.pgm;
        added.linkUrl = d.linkUrl;
        added.poll = poll;
        return map("isSuccess", "Y", "docSrl", String.valueOf(added.srl));
    }

    private Object list(Map<String, String> p, String module, Member author) {
        Member me = b.meOrNull(p);
        List<Doc> all = new ArrayList<>();
        for (Doc d : docs) if ((module == null || d.module.equals(module)) && (author == null || d.author == author)) all.add(d);
        all.sort(Comparator.comparing((Doc d) -> !d.notice).thenComparing(d -> -d.srl));
        int page = pageNumber(p);
        List<Object> out = new ArrayList<>();
        for (Doc d : slice(all, page)) out.add(docMap(d, me));
        return map("hasNextPage", hasNext(all, page), "pageNumber", page, "totalCount", all.size(), "documentList", out, "commentList", new ArrayList<>());
    }

    private Object detail(Map<String, String> p, Doc d) {
        Member me = b.meOrNull(p);
        int page = pageNumber(p);
        List<Object> documents = new ArrayList<>(), comments = new ArrayList<>();
        List<Comment> ordered = new ArrayList<>();
        if (d != null) {
            documents.add(docMap(d, me));
            for (Comment c : d.comments) {
                if (c.parent > 0) continue;
                ordered.add(c);
                for (Comment r : d.comments) if (r.parent == c.srl) ordered.add(r);
            }
            List<Comment> best = new ArrayList<>();
            for (Comment c : d.comments) if (c.likers.size() >= BEST_MIN_LIKES) best.add(c);
            best.sort(Comparator.comparingInt((Comment c) -> -c.likers.size()).thenComparingInt(c -> c.srl));
            best = best.subList(0, Math.min(BEST_MAX, best.size()));
            for (Comment c : slice(ordered, page))
                comments.add(map("commentSrl", String.valueOf(c.srl), "parentSrl", String.valueOf(c.parent), "docSrl", String.valueOf(d.srl),
                        "moduleSrl", d.module, "isBest", best.contains(c), "userSrl", String.valueOf(c.author.id), "userNick", c.author.nick,
                        "content", c.content, "votedCount", c.likers.size(), "amILiked", me != null && c.likers.contains(me.id),
                        "blamedCount", c.declarers.size(), "regdate", c.regdate, "lastUpdate", c.regdate));
        }
        return map("hasNextPage", hasNext(ordered, page), "pageNumber", page, "totalCount", ordered.size(), "documentList", documents, "commentList", comments);
    }

    private Map<String, Object> docMap(Doc d, Member me) {
        List<Object> items = new ArrayList<>();
        Integer myVote = d.poll == null || me == null ? null : d.poll.votes.get(me.id);
        if (d.poll != null)
            for (int i = 0; i < d.poll.items.size(); i++) {
                int srl = d.poll.items.get(i), count = 0;
                for (int v : d.poll.votes.values()) if (v == srl) count++;
                items.add(map("pollItemSrl", String.valueOf(srl), "pollItemTitle", d.poll.titles.get(i), "pollItemCount", String.valueOf(count),
                        "pollItemVoted", myVote != null && myVote == srl, "pollItemImageUrl", ""));
            }
        Programme g = d.pgm;
        return map("docSrl", String.valueOf(d.srl), "moduleSrl", d.module, "mid", d.module.equals(RECOMMEND) ? "recommend" : "free",
                "title", d.title, "content", d.content, "linkUrl", d.linkUrl, "regdate", d.regdate, "lastUpdate", d.lastUpdate,
                "isNotice", d.notice ? "Y" : "N", "userSrl", String.valueOf(d.author.id), "userNick", d.author.nick,
                "votedCount", d.likers.size(), "blamedCount", d.declarers.size(), "commentCount", d.comments.size(),
                "amILiked", me != null && d.likers.contains(me.id),
                "aniTitle", g == null ? "" : g.pgmNm, "aniThumbnailUrl", g == null ? "" : b.img(g), "aniCategorySrl", g == null ? "" : g.pgmMenuId,
                "pollId", d.poll == null ? "0" : String.valueOf(d.poll.id), "pollVotedItemSrl", myVote == null ? "0" : String.valueOf(myVote),
                "pollItemList", items);
    }
}
