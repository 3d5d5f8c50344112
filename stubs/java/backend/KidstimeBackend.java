// Replacement for the app's backend (the /kidstime/*.php API and its images), used by tests and the
// start command: an in-memory HTTP server on 127.0.0.1. Programmes, members and favourites live here;
// the boards live in Boards.java.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class KidstimeBackend {
    /** Rows per page; a new backend starts at 20, tests may lower it (setPageSize). */
    static volatile int PAGE = 20;

    static class Programme { String pgmMenuId, pgmId, pgmNm, day, recentUploadDate, img; int genre, fvrteCnt; }

    static class Member {
        int id, visits;
        String mbleId, nick;
        final LinkedHashSet<Programme> favs = new LinkedHashSet<>();
    }

    /** A refused request: answered with this status and {"returnMessage": why}. */
    static class Refuse extends RuntimeException {
        final int status;
        Refuse(int status, String why) { super(why); this.status = status; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    final List<Programme> programmes = new ArrayList<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Member> byDevice = new HashMap<>();
    private final List<String> suggestions = new ArrayList<>();
    private final Boards boards;
    private int nextMember = 1;
    private volatile boolean refuseAll;
    private volatile String requiredAppVersion = "1";
    private final Map<String, Object> loginSettings = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public KidstimeBackend() {
        try (InputStream in = KidstimeBackend.class.getResourceAsStream("/stubs/programmes.json")) {
            if (in == null) throw new IllegalStateException("/stubs/programmes.json not on the classpath");
            JsonObject root = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            programmes.addAll(Arrays.asList(gson.fromJson(root.get("programmes"), Programme[].class)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PAGE = 20;
        Member admin = newMember("kidstime-admin");
        admin.nick = "운영자";
        boards = new Boards(this, admin);
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "kidstime-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void setRefuseAll(boolean refuse) { refuseAll = refuse; }

    public void setRequiredAppVersion(String version) { requiredAppVersion = version; }

    public void setPageSize(int rows) { PAGE = rows; }

    /** Replaces a setting of the login reply (bannerOpt, interstitialOpt, interstitialTime, deactiveVersionCode...). */
    public synchronized void setLoginSetting(String key, Object value) { loginSettings.put(key, value); }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        KidstimeBackend backend = new KidstimeBackend();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("kidstime backend on " + backend.url());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (refuseAll) throw new Refuse(503, "server refuses all requests");
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(x, 200, "image/png", png(path));
                return;
            }
            if (path.equals("/")) { // the banner host named at login (bannerHostName)
                send(x, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0;text-align:center\">애니서치 - 좋아하는 애니를 즐겨찾기에!</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/kidstime/") || !path.endsWith(".php")) throw new Refuse(404, "unknown path " + path);
            String name = path.substring("/kidstime/".length(), path.length() - ".php".length());
            Map<String, String> p = new HashMap<>();
            parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            parse(x.getRequestURI().getRawQuery(), p);
            if (name.equals("kidstime_interstitial")) {
                send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body style=\"text-align:center\">"
                        + "<h3>애니서치</h3><p>좋아하는 애니를 즐겨찾기에 담아 보세요.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            synchronized (this) {
                result = route(name, p);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("returnMessage", "OK");
            reply.put("resultMap", result);
            send(x, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Refuse r) {
            send(x, r.status, "application/json; charset=utf-8", gson.toJson(Collections.singletonMap("returnMessage", r.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(x, 500, "application/json; charset=utf-8", gson.toJson(Collections.singletonMap("returnMessage", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** A small solid-colour PNG whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.95f);
        for (int y = 0; y < 96; y++) for (int xx = 0; xx < 96; xx++) im.setRGB(xx, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    // ---- helpers shared with Boards ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); }

    static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }

    static int num(Map<String, String> p, String k, int def) {
        String v = str(p, k).trim();
        if (v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refuse(400, k + " is not a number");
        }
    }

    static int pageNumber(Map<String, String> p) {
        int n = num(p, "pageNumber", 0);
        if (n < 0) throw new Refuse(400, "pageNumber < 0");
        return n;
    }

    static <T> List<T> slice(List<T> all, int page) {
        return new ArrayList<>(all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE)));
    }

    static String hasNext(List<?> all, int page) { return all.size() > (page + 1) * PAGE ? "Y" : "N"; }

    /** The member named by mbrId, or a refusal when it is missing or unknown. */
    Member me(Map<String, String> p) {
        Member m = members.get(num(p, "mbrId", -1));
        if (m == null) throw new Refuse(401, "mbrId missing or unknown");
        return m;
    }

    Member meOrNull(Map<String, String> p) { return members.get(num(p, "mbrId", -1)); }

    /** A programme by pgmMenuId, which is also its pgmId: the app keeps pgmId in its favourites table and sends it as pgmMenuId. */
    Programme programme(String id) {
        for (Programme g : programmes) if (g.pgmMenuId.equals(id)) return g;
        return null;
    }

    Programme programmeOrRefuse(String id) {
        Programme g = programme(id.trim());
        if (g == null) throw new Refuse(404, "unknown pgmMenuId " + id);
        return g;
    }

    String img(Programme g) { return url() + g.img; }

    private Member newMember(String mbleId) {
        Member m = new Member();
        m.id = nextMember++;
        m.mbleId = mbleId;
        m.nick = "회원" + m.id;
        members.put(m.id, m);
        byDevice.put(mbleId, m);
        return m;
    }

    private int favCount(Programme g) {
        int n = g.fvrteCnt;
        for (Member m : members.values()) if (m.favs.contains(g)) n++;
        return n;
    }

    private Map<String, Object> pgmInfo(Programme g, Member me, String now) {
        return map("pgmId", g.pgmId, "pgmMenuId", g.pgmMenuId, "pgmNm", g.pgmNm, "apndImgUrl", img(g),
                "recentUploadDate", g.recentUploadDate, "serverCurrentDate", now, "fvrteCnt", favCount(g),
                "fvrteYn", me != null && me.favs.contains(g) ? "Y" : "N", "pgmGenrCd", g.genre, "pgmDwkCntnt", g.day);
    }

    private List<Map<String, Object>> pgmInfos(List<Programme> list, Member me) {
        String now = now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Programme g : list) out.add(pgmInfo(g, me, now));
        return out;
    }

    private Map<String, Object> pgmPage(List<Programme> all, int page, Member me) {
        return map("hasNextPage", hasNext(all, page), "pageNumber", page, "totalCount", all.size(), "pgmInfoList", pgmInfos(slice(all, page), me));
    }

    private void sort(List<Programme> list, String sortCondition) {
        Comparator<Programme> byTitle = Comparator.comparing(g -> g.pgmNm);
        switch (sortCondition) {
            case "": case "best": case "all":
                Map<Programme, Integer> counts = new HashMap<>();
                for (Programme g : list) counts.put(g, favCount(g));
                list.sort(Comparator.<Programme>comparingInt(counts::get).reversed().thenComparing(byTitle));
                break;
            case "title": list.sort(byTitle); break;
            case "category_srl": list.sort(Comparator.<Programme>comparingInt(g -> g.genre).thenComparing(byTitle)); break;
            default: throw new Refuse(400, "bad sortCondition " + sortCondition);
        }
    }

    private Object route(String name, Map<String, String> p) {
        Object board = boards.route(name, p);
        if (board != null) return board;
        switch (name) {
            case "kidstime_login": return login(p);
            case "get_home_notice":
                return map("homeMemoLabel", "공지", "homeMemoNotice", "<b>애니서치</b>에 오신 것을 환영합니다. 좋아하는 애니를 즐겨찾기에 담아 보세요.");
            case "get_home_rankpgm":
            case "get_home_newestpgm": {
                List<Programme> list = new ArrayList<>(programmes);
                if (name.equals("get_home_rankpgm")) sort(list, "best");
                else list.sort(Comparator.comparing((Programme g) -> g.recentUploadDate).reversed());
                int n = Math.max(1, Math.min(50, num(p, "reqNumber", 5)));
                List<Map<String, Object>> infos = pgmInfos(list.subList(0, Math.min(n, list.size())), meOrNull(p));
                return map(name.equals("get_home_rankpgm") ? "homeRankPgmInfoList" : "homeNewestPgmInfoList", infos);
            }
            case "get_pgm_list_v2": {
                String genre = str(p, "genreCondition"), day = str(p, "dayCondition");
                if (!genre.matches("|all|[1-7]")) throw new Refuse(400, "bad genreCondition " + genre);
                if (!day.matches("|all|[0-6]|end")) throw new Refuse(400, "bad dayCondition " + day);
                List<Programme> list = new ArrayList<>();
                for (Programme g : programmes)
                    if ((genre.isEmpty() || genre.equals("all") || genre.equals(String.valueOf(g.genre)))
                            && (day.isEmpty() || day.equals("all") || day.equals(g.day))) list.add(g);
                sort(list, str(p, "sortCondition"));
                return pgmPage(list, pageNumber(p), meOrNull(p));
            }
            case "get_search_pgm_list_v2": {
                String key = str(p, "pgm_search_keyword_value").trim().toLowerCase(Locale.ROOT);
                List<Programme> list = new ArrayList<>();
                if (!key.isEmpty()) for (Programme g : programmes) if (g.pgmNm.toLowerCase(Locale.ROOT).contains(key)) list.add(g);
                return pgmPage(list, pageNumber(p), meOrNull(p));
            }
            case "get_favorite_pgm_list_v2": {
                Member me = me(p);
                List<Programme> list = new ArrayList<>(me.favs);
                sort(list, str(p, "sortCondition"));
                return pgmPage(list, pageNumber(p), me);
            }
            case "get_favorite_pgm_list_v3": {
                Member me = me(p);
                return pgmPage(new ArrayList<>(me.favs), pageNumber(p), me);
            }
            case "add_favorite": {
                Member me = me(p);
                me.favs.add(programmeOrRefuse(str(p, "pgmMenuId")));
                return map("successYn", "Y");
            }
            case "except_favorite_v2": {
                Member me = me(p);
                me.favs.remove(programmeOrRefuse(str(p, "pgmMenuId")));
                return map("successYn", "Y");
            }
            case "init_favorite_pgm_list":
                me(p).favs.clear();
                return map("successYn", "Y");
            case "update_favorite_pgm_list_v3": {
                Member me = me(p);
                List<Programme> list = new ArrayList<>();
                for (String id : str(p, "favoritePgmList").split(";")) {
                    if (id.trim().isEmpty()) continue;
                    list.add(programmeOrRefuse(id));
                }
                me.favs.clear();
                me.favs.addAll(list);
                return map("successYn", "Y", "totalCount", me.favs.size());
            }
            case "copy_favorite": return copyFavorite(me(p), str(p, "targetCode").trim());
            case "get_vod_list": {
                Member me = meOrNull(p);
                Programme g = programmeOrRefuse(str(p, "pgmMenuId"));
                List<Map<String, Object>> videos = videos(g);
                int page = pageNumber(p);
                return map("hasNextPage", hasNext(videos, page), "pageNumber", page, "favoritePgm", me != null && me.favs.contains(g) ? "Y" : "N",
                        "pgmLastUpdate", g.recentUploadDate, "interstitialOpt", "1", "videoList", slice(videos, page));
            }
            case "get_setting_info":
                return map("successYn", "Y", "notice", "애니서치 설정입니다. 즐겨찾기 최적화를 켜면 즐겨찾기를 기기에 저장해 순서를 바꿀 수 있습니다.");
            case "regist_suggestion": {
                me(p);
                String content = str(p, "content").trim();
                if (content.isEmpty()) throw new Refuse(400, "content is empty");
                suggestions.add(content);
                return map("successYn", "Y");
            }
            case "update_nick_name": return nickName(me(p), str(p, "nickName").trim());
            default: throw new Refuse(404, "unknown path /kidstime/" + name + ".php");
        }
    }

    private Object login(Map<String, String> p) {
        String device = str(p, "mbrMbleId").trim();
        if (device.isEmpty()) device = str(p, "deviceID").trim();
        if (device.isEmpty()) throw new Refuse(400, "mbrMbleId and deviceID are empty");
        Member m = byDevice.get(device);
        if (m == null) m = newMember(device);
        m.visits++;
        Map<String, Object> mbrInfo = map("mbrId", m.id, "memberSrl", m.id, "nickName", m.nick, "mbrNickNm", m.nick, "mbrMbleId", m.mbleId,
                "visitCount", m.visits, "mbrMbleAppVer", requiredAppVersion, "forceUpdate", "N",
                "updateUrl", "market://details?id=com.ellelia.elena.anisearch", "msg", "", "tempId", "N", "isAdmin", "N");
        Map<String, Object> reply = map("successYn", "Y", "bannerOpt", "4", "interstitialOpt", "1", "interstitialViewerOpt", "1", "interstitialTime", 30,
                "deactiveVersionCode", -1, "imageActive", "Y", "hostName", "", "getVodHost", "", "bannerHostName", url(),
                "isEvaluatePopup", "N", "tnkOption", "N", "fbOption", "N", "youtubeViewOption", "1",
                "updateHardString", "새 버전이 나왔습니다. 업데이트 후 이용해 주세요.", "updateSoftString", "새 버전이 나왔습니다. 업데이트하시겠습니까?",
                "adCycleTime", 60, "adStartTime", 0, "mbrInfo", mbrInfo);
        reply.putAll(loginSettings);
        return reply;
    }

    private Object copyFavorite(Member me, String code) {
        java.util.regex.Matcher c = java.util.regex.Pattern.compile("(\\d+)(?:/(.+))?").matcher(code);
        Member target = c.matches() ? members.get(Integer.parseInt(c.group(1))) : null;
        if (target != null && c.group(2) != null && !c.group(2).equals(target.mbleId.substring(0, Math.min(2, target.mbleId.length())))) target = null;
        if (target == null) return map("successYn", "N", "message", "없는 코드입니다. 코드를 확인해 주세요.");
        if (target == me) return map("successYn", "N", "message", "내 코드는 복사할 수 없습니다.");
        if (target.favs.isEmpty()) return map("successYn", "N", "message", "복사할 즐겨찾기가 없습니다.");
        int before = me.favs.size();
        me.favs.addAll(target.favs);
        return map("successYn", "Y", "message", "즐겨찾기 " + (me.favs.size() - before) + "개를 복사했습니다.");
    }

    private Object nickName(Member me, String nick) {
        String response, message;
        if (!nick.matches("[\\p{L}\\p{N}]{2,}")) { response = "error"; message = "닉네임은 2자 이상의 글자와 숫자로만 쓸 수 있습니다."; }
        else if (nick.length() > 8) { response = "exceed"; message = "닉네임은 8자까지 쓸 수 있습니다."; }
        else {
            response = "success";
            message = "변경되었습니다.";
            for (Member m : members.values())
                if (m != me && m.nick.equalsIgnoreCase(nick)) { response = "exist"; message = "이미 쓰이는 닉네임입니다."; }
            if (response.equals("success")) me.nick = nick;
        }
        return map("response", response, "isSuccess", response.equals("success") ? "Y" : "N", "message", message);
    }

    /** Episodes of a programme, newest first: 3..8 of them, one a week back from its last upload. */
    private List<Map<String, Object>> videos(Programme g) {
        List<Map<String, Object>> out = new ArrayList<>();
        int count = 3 + Integer.parseInt(g.pgmId) % 6;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(f.parse(g.recentUploadDate));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int ep = count; ep >= 1; ep--) {
            String feedId = g.pgmMenuId + String.format("%02d", ep);
            Random r = new Random(Long.parseLong(feedId));
            StringBuilder vid = new StringBuilder();
            for (int i = 0; i < 11; i++) vid.append(alphabet.charAt(r.nextInt(64)));
            out.add(map("feedId", feedId, "feedTitle", g.pgmNm + " " + ep + "화", "pgmNm", g.pgmNm, "postTmCntnt", f.format(cal.getTime()),
                    "apndTypCd", 2, "apndLinkUrl", "https://www.youtube.com/watch?v=" + vid, "apndImgUrl", url() + "/img/v" + feedId + ".png",
                    "likeCnt", 0, "cmmtCnt", 0));
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        return out;
    }
}
