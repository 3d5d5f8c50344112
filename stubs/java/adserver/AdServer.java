// Stand-in for the ad service of the GarriDor ad library (com.co.garridor.sdk), used by tests and the
// example: an HTTP server on 127.0.0.1 that answers the gateway and the ad requests from
// /stubs/ads.json (also the exit, interstitial, scroll banner and shortcut ads, its web pages and
// the AdMixer ad request admixer/ad for com.admixer.core.APAdLoader), serves the ads' images as
// solid-colour placeholder PNGs and records every request it receives (the reports among them).
// The library finds it through its preference key_gateway_url; the gateway's answer points
// key_ad_url and key_report_url back here.
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import javax.imageio.ImageIO;

public class AdServer {
    private final JsonObject data;
    private final Map<String, byte[]> pngs = new HashMap<>();
    /** Answers by path (after the leading /); each ad path has one small method. */
    private final Map<String, Supplier<JsonObject>> answers = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile Set<Integer> servedBanners;
    private volatile Set<Integer> servedExits;
    private volatile String adMixerType;
    private HttpServer server;

    public AdServer() {
        try (InputStream in = AdServer.class.getResourceAsStream("/stubs/ads.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> image : data.getAsJsonObject("images").entrySet()) {
                pngs.put(image.getKey(), png(Color.decode(image.getValue().getAsString())));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        answers.put("2.0/json/gateway", this::gateway);
        answers.put("json/bannerInfo", this::bannerInfo);
        answers.put("json/exitDialog", this::exitDialog);
        answers.put("admixer/ad", this::adMixer);
    }

    /** Starts on the port (0 = a free one) and returns it. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ad-server"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in "/": the gateway is url() + "2.0/json/gateway". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every request received, in order, as path?query without the leading "/". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The reports received (paths under json/report/). */
    public List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (String request : requests()) if (request.startsWith("json/report/")) reports.add(request);
        return reports;
    }

    /** Answers bannerInfo with only these banner ids of ads.json; none gives "banners": []. */
    public void serveBanners(Integer... ids) {
        servedBanners = new HashSet<>(Arrays.asList(ids));
    }

    private JsonObject gateway() {
        JsonObject answer = data.getAsJsonObject("gateway").deepCopy();
        answer.addProperty("ad_url", url());
        answer.addProperty("report_url", url());
        answer.addProperty("gateway_url", url() + "2.0/json/gateway");
        return answer;
    }

    /** Answers exitDialog with only these exit ad ids of ads.json; none gives no ads. */
    public void serveExits(Integer... ids) {
        servedExits = new HashSet<>(Arrays.asList(ids));
    }

    private JsonObject exitDialog() {
        JsonObject answer = fixed("exitDialog");
        JsonArray items = answer.getAsJsonObject("exitDialog").getAsJsonArray("exitDialogItem");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (servedExits != null && !servedExits.contains(items.get(i).getAsJsonObject().get("id").getAsInt())) items.remove(i);
        }
        return answer;
    }

    /** Answers admixer/ad with this imp_type ("band", "half") in place of ads.json's; null: as there. */
    public void serveAdMixerType(String impType) {
        adMixerType = impType;
    }

    private JsonObject adMixer() {
        JsonObject answer = fixed("admixer");
        if (adMixerType != null) answer.getAsJsonObject("body").addProperty("imp_type", adMixerType);
        return answer;
    }

    /** An answer of ads.json "answers": "{base}/" becomes url(), image names become image URLs. */
    private JsonObject fixed(String key) {
        JsonObject answer = JsonParser.parseString(data.getAsJsonObject("answers").get(key).toString().replace("{base}/", url())).getAsJsonObject();
        images(answer);
        return answer;
    }

    private void images(JsonElement element) {
        if (element.isJsonArray()) for (JsonElement child : element.getAsJsonArray()) images(child);
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        if (object.has("image") && pngs.containsKey(object.get("image").getAsString())) image(object);
        for (Map.Entry<String, JsonElement> child : object.entrySet()) images(child.getValue());
    }

    private JsonObject bannerInfo() {
        JsonArray banners = new JsonArray();
        JsonArray all = data.getAsJsonArray("banners").deepCopy();
        // the content (dialog) banners only when asked for by id
        if (servedBanners != null) all.addAll(data.getAsJsonArray("dialogBanners"));
        for (JsonElement element : all) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            if (servedBanners != null && !servedBanners.contains(banner.get("id").getAsInt())) continue;
            absolute(banner, "url");
            for (JsonElement item : banner.getAsJsonArray("bannerItem")) image(item.getAsJsonObject());
            if (banner.has("dialogItem")) for (JsonElement item : banner.getAsJsonArray("dialogItem")) image(item.getAsJsonObject());
            banners.add(banner);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ps", "1");
        answer.add("pl", new JsonArray());
        answer.add("banners", banners);
        answer.addProperty("token", "stand-in");
        JsonObject integration = new JsonObject();
        integration.addProperty("status", "off");
        answer.add("integration", integration);
        return answer;
    }

    /** An image name becomes its URL here, with the MD5 of its PNG as checkSum. */
    private void image(JsonObject item) {
        String name = item.get("image").getAsString();
        item.addProperty("image", url() + "img/" + name);
        item.addProperty("checkSum", md5(pngs.get(name)));
    }

    private void absolute(JsonObject item, String key) {
        if (item.has(key) && item.get(key).getAsString().startsWith("/")) {
            item.addProperty(key, url() + item.get(key).getAsString().substring(1));
        }
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        String query = x.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Supplier<JsonObject> answer = answers.get(path);
        if (answer != null) {
            send(x, 200, "application/json; charset=utf-8", answer.get().toString().getBytes(StandardCharsets.UTF_8));
        } else if (data.getAsJsonObject("pages").has(path)) {
            send(x, 200, "text/html; charset=utf-8", data.getAsJsonObject("pages").get(path).getAsString().replace("{base}/", url()).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("img/") && pngs.containsKey(path.substring(4))) {
            send(x, 200, "image/png", pngs.get(path.substring(4)));
        } else if (path.startsWith("json/report/")) {
            send(x, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(x, 404, "text/plain", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close"); // no reuse of a connection the server may drop
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** An 800x125 banner-sized PNG of one colour. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(800, 125, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 125; y++) for (int x = 0; x < 800; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
