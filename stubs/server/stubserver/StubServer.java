/*
 * Stub server standing in for the app's two HTTPS backends (https://api.service.example: the XService.asmx calls of
 * ApiClient; https://api.loan.example: the signed /v1 calls of bean.loan.ApiHelp) and for the image/CDN host
 * (http://img.cdn-host.example uploads, served there and under http://images.example, the host CashBackActivity links
 * them as, and a generated picture for any other .png/.jpg URL).
 * The app reaches it through the JVM proxy properties, so requests arrive in proxy form and are routed by Host
 * header + path; an HTTPS request comes as a CONNECT tunnel into a TLS server with a certificate for both backend
 * hosts, made by keytool for this JVM and made its trust store. State lives in memory, seeded from seed.json beside this file. An order never pays by itself:
 * only a test's own markGoodsOrderPaid/markPackOrderPaid does.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Function;
import java.util.function.Predicate;

public class StubServer {
    static final String SERVICE = "api.service.example", LOAN = "api.loan.example";
    private static StubServer cur;

    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private ExecutorService pool;
    private JsonObject seed, settings;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            goods = new LinkedHashMap<>(), packs = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            goodsOrders = new LinkedHashMap<>(), packOrders = new LinkedHashMap<>();
    private final List<JsonObject> cards = new ArrayList<>(), applies = new ArrayList<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> stats = new HashMap<>();
    private final Map<Long, Set<Long>> productClicks = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Random rnd = new Random();
    private long seq = 100000;
    private volatile boolean offline;

    // ---------------------------------------------------------------- test-facing API

    /** Starts a fresh server (fresh state from seed.json) on 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static synchronized int start() throws IOException {
        stop();
        StubServer s = new StubServer();
        s.load();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.https.createContext("/", s::handle);
        s.https.setExecutor(s.pool);
        s.https.start();
        s.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        s.pool.execute(s::acceptTunnels);
        cur = s;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
        return port();
    }

    /** The TLS server's key: one self-signed certificate for both backend hosts, trusted by this JVM. */
    private static SSLContext tls() throws IOException {
        File store = new File(System.getProperty("java.io.tmpdir"), "stubserver-" + ProcessHandle.current().pid() + ".p12");
        char[] pass = "stubserver".toCharArray();
        try {
            if (!store.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + SERVICE,
                        "-ext", "SAN=dns:" + SERVICE + ",dns:" + LOAN, "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(pass)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                store.deleteOnExit();
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store.toPath())) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine(); // sets up the JDK's TLS tables now, before a test's sandbox puts its own provider first
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The HTTPS proxy: answers each CONNECT and then pipes the tunnel's bytes to and from the TLS server. */
    private void acceptTunnels() {
        while (true) {
            Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException closed) {
                return;
            }
            try {
                pool.execute(() -> {
                    try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                        InputStream head = in.getInputStream();
                        for (int matched = 0; matched < 4; ) { // the CONNECT request ends at its blank line
                            int c = head.read();
                            if (c < 0) return;
                            matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                        }
                        in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        pool.execute(() -> pipe(out, in));
                        pipe(in, out);
                    } catch (IOException | RejectedExecutionException ignored) {
                    }
                });
            } catch (RejectedExecutionException stopped) { // stop() came between accept and hand-off
                try {
                    client.close();
                } catch (IOException ignored) {
                }
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    public static synchronized void stop() {
        if (cur == null) return;
        cur.http.stop(0);
        cur.https.stop(0);
        try {
            cur.tunnel.close();
        } catch (IOException ignored) {
        }
        cur.pool.shutdownNow();
        cur = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public static int port() {
        return s().http.getAddress().getPort();
    }

    /** "METHOD host path params" of every request so far. */
    public static List<String> requests() {
        synchronized (s().log) {
            return new ArrayList<>(s().log);
        }
    }

    /** Last SMS code issued for that number (null if none). */
    public static String smsCode(String mobile) {
        synchronized (s()) {
            return s().sms.get(mobile);
        }
    }

    /** UNPAID -> PAID and issues the order's cards; false if no such unpaid order. */
    public static boolean markGoodsOrderPaid(long goodsOrderId) {
        StubServer s = s();
        synchronized (s) {
            JsonObject o = s.goodsOrders.get(goodsOrderId);
            if (!s.paid(o)) return false;
            JsonObject g = s.goods.get(lv(o, "GoodsId"));
            for (int i = 0; i < lv(o, "GoodsCount"); i++)
                s.issue(o, g, str(o, "SpecName"), "GoodsOrderId", goodsOrderId, str(o, "RechargeAccount"));
            return true;
        }
    }

    /** UNPAID -> PAID, issues a card per chosen goods, makes the buyer a member for a member pack. */
    public static boolean markPackOrderPaid(long packOrderId) {
        StubServer s = s();
        synchronized (s) {
            JsonObject o = s.packOrders.get(packOrderId);
            if (!s.paid(o)) return false;
            for (JsonElement e : o.getAsJsonArray("ChoiceIds")) {
                JsonObject g = s.goods.get(e.getAsLong());
                s.issue(o, g, s.defSpec(g).get("SpecName").getAsString(), "PackOrderId", packOrderId, null);
            }
            if (bv(s.packs.get(lv(o, "PackId")), "MakesWhole")) s.member(s.users.get(lv(o, "UserId")));
            return true;
        }
    }

    /** UNPAID -> CANCEL, as the server does with an order left unpaid; false if no such unpaid order. */
    public static boolean cancelPackOrder(long packOrderId) {
        synchronized (s()) {
            JsonObject o = s().packOrders.get(packOrderId);
            if (o == null || !"UNPAID".equals(str(o, "OrderStatus"))) return false;
            o.addProperty("OrderStatus", "CANCEL");
            return true;
        }
    }

    /** An unpaid goods or pack order's pay time runs out now; false if no such unpaid order. */
    public static boolean expireOrder(long orderId) {
        synchronized (s()) {
            JsonObject o = s().goodsOrders.containsKey(orderId) ? s().goodsOrders.get(orderId) : s().packOrders.get(orderId);
            if (o == null || !"UNPAID".equals(str(o, "OrderStatus"))) return false;
            o.addProperty("ExpireDate", date(0));
            return true;
        }
    }

    public static boolean makeMember(long userId) {
        synchronized (s()) {
            return s().member(s().users.get(userId));
        }
    }

    /** While offline every request gets an empty answer and is not logged, as with the network gone. */
    public static void setOffline(boolean on) {
        s().offline = on;
    }

    public static void setLoanMode(boolean on) {
        synchronized (s()) {
            s().settings.addProperty("loanMode", on);
        }
    }

    public static void setVersion(int code, boolean updateFlag) {
        synchronized (s()) {
            s().settings.addProperty("versionCode", code);
            s().settings.addProperty("updateFlag", updateFlag);
        }
    }

    /** ShowType of firstPageAd (CLIENT, INNER, OUTER); null keeps the seed's. */
    public static void setAdvertShowType(String showType) {
        synchronized (s()) {
            s().settings.addProperty("advertShowType", showType);
        }
    }

    /** Moves a loan-back apply to WAIT/PASS/REFUSE (a pass gets a cash back of 2000 fen). */
    public static boolean setApplyStatus(long loanBackApplyId, String status) {
        synchronized (s()) {
            for (JsonObject a : s().applies)
                if (lv(a, "LoanBackApplyId") == loanBackApplyId) {
                    a.addProperty("ApplyStatus", status);
                    a.addProperty("BackValue", "PASS".equals(status) ? 2000 : 0); // 通过的返现 20 元
                    a.addProperty("OperaterDate", date(0));
                    return true;
                }
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("StubServer port " + start());
        Thread.currentThread().join();
    }

    private static StubServer s() {
        if (cur == null) throw new IllegalStateException("StubServer not started");
        return cur;
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        byte[] b = in != null ? readAll(in) : Files.readAllBytes(new File("stubs/server/stubserver/seed.json").toPath());
        seed = JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        JsonObject defs = seed.getAsJsonObject("defaults");
        for (JsonObject u : objs(seed, "users")) users.put(lv(u, "UserId"), u);
        for (JsonObject g : objs(seed, "goods")) {
            fill(g, defs.getAsJsonObject("goods"), lv(g, "GoodsId"));
            for (JsonObject sp : objs(g, "SpecItems")) fill(sp, defs.getAsJsonObject("spec"), lv(sp, "SpecId"));
            goods.put(lv(g, "GoodsId"), g);
        }
        for (JsonObject p : objs(seed, "packs")) {
            fill(p, defs.getAsJsonObject("pack"), lv(p, "PackId"));
            packs.put(lv(p, "PackId"), p);
        }
        for (JsonObject p : objs(seed, "loanProducts")) {
            fill(p, defs.getAsJsonObject("loanProduct"), lv(p, "id"));
            products.put(lv(p, "id"), p);
        }
    }

    /** Missing keys from the defaults, "{id}" in a default text replaced by the item's id. */
    private static void fill(JsonObject o, JsonObject defs, long id) {
        for (Map.Entry<String, JsonElement> e : defs.entrySet()) {
            if (o.has(e.getKey())) continue;
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())
                v = new JsonPrimitive(v.getAsString().replace("{id}", String.valueOf(id)));
            o.add(e.getKey(), v.deepCopy());
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = (host != null ? host : String.valueOf(uri.getHost())).replaceAll(":\\d+$", "").toLowerCase();
            String path = uri.getPath(), m = ex.getRequestMethod(), query = uri.getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            // While offline the client still gets an HTTP 503 response with an empty body, rather
            // than the connection failure that a lost network gives. The request body has already
            // been read by this point, and nothing is logged.
            if (offline) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            String entry = m + " " + host + " " + path + " " + ("GET".equals(m) ? (query == null ? "" : query)
                    : "PUT".equals(m) ? body.length + " bytes" : dec(text));
            int code = 200;
            String type = "application/json";
            byte[] out;
            String upload = ("images.example".equals(host) ? "img.cdn-host.example" : host) + path;
            synchronized (this) {
                if ("PUT".equals(m)) {
                    uploads.put(upload, body);
                    type = "text/plain";
                    out = "OK".getBytes();
                } else if ("GET".equals(m)) {
                    byte[] up = uploads.get(upload);
                    type = up != null ? "image/png" : "text/plain";
                    if (up != null) out = up;
                    else if (SERVICE.equals(host) && "/null.asmx".equals(path) && "getSequence".equals(query))
                        out = Long.toHexString(rnd.nextLong()).getBytes();
                    else if (path.toLowerCase().matches(".*\\.(png|jpe?g)$")) {
                        type = "image/png";
                        out = png(path);
                    } else {
                        code = 404;
                        out = "not found".getBytes();
                    }
                } else if (SERVICE.equals(host)) {
                    Map<String, String> p = new LinkedHashMap<>();
                    for (String kv : (text + "&" + (query == null ? "" : query)).split("&")) {
                        int k = kv.indexOf('=');
                        if (k > 0) p.put(dec(kv.substring(0, k)), dec(kv.substring(k + 1)));
                    }
                    out = service(path, p).toString().getBytes(StandardCharsets.UTF_8);
                } else if (LOAN.equals(host)) {
                    out = loan(path, text).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    type = "text/plain";
                    out = "not found".getBytes();
                }
            }
            log.add(entry); // before the answer is sent, so a client that has its answer finds its request here
            send(ex, code, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Small solid-colour PNG, colour from the path hash. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int c = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- https://api.service.example

    private JsonObject service(String path, Map<String, String> p) {
        JsonObject u = users.get(lng(p, "userId"));
        boolean open = path.matches("/(DeviceAppService|InformationService|GoodsService|ActivityService|StatisticsService)\\.asmx/.*")
                || path.matches(".*/(smsCode|login|geTuiLogin|queryDistribute\\w*)");
        if (!open && u == null) return st("UNAUTHORIZED");
        String today = date(0).substring(0, 10);
        switch (path) {
            // ---- UserService
            case "/UserService.asmx/smsCode": {
                String mob = p.get("mobile");
                if (mob == null || !mob.matches("1\\d{10}")) return fail("手机号格式不正确");
                sms.put(mob, String.format("%06d", rnd.nextInt(1000000)));
                return flag(true);
            }
            case "/UserService.asmx/login": {
                String mob = p.get("mobile"), code = p.get("code");
                if (code == null || !code.equals(sms.get(mob))) return st("UNAUTHORIZED");
                sms.remove(mob);
                return num(login(mob, p.get("deviceId")));
            }
            case "/UserService.asmx/geTuiLogin": {
                String t;
                try {
                    t = new String(Base64.getDecoder().decode(p.get("token").trim().replace(' ', '+')), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    t = "";
                }
                if (!t.matches("gy:1\\d{10}")) return st("UNAUTHORIZED");
                return num(login(t.substring(3), p.get("deviceId")));
            }
            case "/UserService.asmx/userInfo": {
                JsonObject o = copy(u, ok(), "Mobile", "Nickname", "Gender", "FaceUrl", "IsBindWeixin", "IsWhole", "ExpireDate");
                o.add("ShareStr", settings.get("shareStr"));
                return o;
            }
            case "/UserService.asmx/modifyUsername":
                return set(u, "Nickname", p.get("username"));
            case "/UserService.asmx/modifyFace":
                return set(u, "FaceUrl", p.get("faceUrl"));
            case "/UserService.asmx/setPushClientId":
                return set(u, "ClientId", p.get("clientId"));
            case "/UserService.asmx/bindWeixin":
                if (empty(p.get("code"))) return fail("授权码为空");
                u.addProperty("IsBindWeixin", true);
                return set(u, "WeixinCode", p.get("code"));
            case "/UserService.asmx/userStatisticsInfo": {
                JsonObject o = copy(u, ok(), "AvailableValue", "CutValue");
                o.addProperty("UnActiveCard", filter(cards, c -> lv(c, "UserId") == lv(u, "UserId")
                        && "NOT_ACTIVE".equals(str(c, "CardStatus"))).size());
                return o;
            }
            // ---- DeviceAppService
            case "/DeviceAppService.asmx/registerDevice": {
                long id = ++seq;
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) d.addProperty(e.getKey(), e.getValue());
                devices.put(id, d);
                return num(id);
            }
            case "/DeviceAppService.asmx/checkVersion": {
                JsonObject o = msg(settings.get("versionCode").getAsString());
                o.add("DataFlag", settings.get("updateFlag"));
                return o;
            }
            case "/DeviceAppService.asmx/agreement":
                return link("agreement");
            case "/DeviceAppService.asmx/getBusiness":
                return link("business");
            case "/DeviceAppService.asmx/getCustomer":
                return link("customer");
            case "/DeviceAppService.asmx/getZhuanQianLink":
                return link("zhuanqian");
            case "/DeviceAppService.asmx/getShenQianLink":
                return link("shenqian");
            case "/DeviceAppService.asmx/checkModelSwitch":
                return flag("LOAN".equals(p.get("model")) && settings.get("loanMode").getAsBoolean());
            // ---- InformationService
            case "/InformationService.asmx/firstPageAd": {
                JsonObject o = copy(seed.getAsJsonObject("firstPageAd"), ok());
                if (!settings.get("advertShowType").isJsonNull()) o.add("ShowType", settings.get("advertShowType"));
                return o;
            }
            case "/InformationService.asmx/loanPageAd":
                return copy(seed.getAsJsonObject("loanPageAd"), ok());
            case "/InformationService.asmx/banner": {
                JsonElement a = seed.getAsJsonObject("banners").get(String.valueOf(p.get("position")));
                return a == null || a.getAsJsonArray().size() == 0 ? st("NODATA") : items(a.getAsJsonArray());
            }
            // ---- GoodsService
            case "/GoodsService.asmx/privilegeChannel":
                return items(seed.getAsJsonArray("channels"));
            case "/GoodsService.asmx/queryGoodsType": {
                long cid = lng(p, "channelId");
                List<JsonObject> ch = filter(objs(seed, "channels"), c -> lv(c, "PrivilegeChannelId") == cid);
                List<JsonObject> ts = filter(objs(seed, "goodsTypes"), t -> lv(t, "ChannelId") == cid);
                if (ch.isEmpty() || ts.isEmpty()) return st("NODATA");
                JsonObject o = items(arr(ts, t -> copy(t, new JsonObject(), "InsertId", "DataName", "DataLink")));
                o.add("ImgLink", ch.get(0).get("ImgLink"));
                return o;
            }
            case "/GoodsService.asmx/recommendGoods":
                return page(filter(goods.values(), g -> bv(g, "Recommend")), p, this::goodsItem);
            case "/GoodsService.asmx/queryGoodsList":
                return page(filter(goods.values(), g -> lv(g, "TypeId") == lng(p, "typeId")), p, this::goodsItem);
            case "/GoodsService.asmx/queryGoodsInfo": {
                JsonObject g = goods.get(lng(p, "goodsId"));
                if (g == null) return fail("商品不存在");
                JsonObject o = copy(g, ok(), "GoodsId", "GoodsName", "ThumbImg", "CanBuyClassify", "PackId", "GoodsDesc",
                        "GoodsType", "SpecItems");
                o.add("GoodsClassifyId", g.get("TypeId"));
                o.add("GoodsImgs", arr(g.get("ThumbImg")));
                o.add("QAItems", seed.get("goodsQA"));
                o.addProperty("IsMember", u != null && bv(u, "IsWhole"));
                return o;
            }
            // ---- ActivityService
            case "/ActivityService.asmx/queryPack":
                return page(filter(packs.values(), k -> p.get("type") == null || p.get("type").equals(str(k, "PackType"))),
                        p, this::packItem);
            case "/ActivityService.asmx/queryPackInfo": {
                JsonObject k = packs.get(lng(p, "packId"));
                if (k == null) return fail("活动不存在");
                JsonObject o = copy(k, ok(), "PackName", "PackDesc", "ThumbImg", "PackType", "PayWay", "OriginalPrice",
                        "SellPrice", "DistributeRate", "TimeLimit");
                o.add("PackImgs", arr(k.get("ThumbImg")));
                o.add("QAItems", seed.get("goodsQA"));
                o.add("Items", arr(objs(k, "Items"), sub -> {
                    JsonObject r = copy(sub, new JsonObject(), "SubName", "SubType", "ChoiceNum");
                    r.add("GoodsItems", goodsRefs(sub.getAsJsonArray("GoodsIds")));
                    return r;
                }));
                return o;
            }
            // ---- CardService
            case "/CardService.asmx/queryMyCard":
                return page(mine(cards, u, p.get("type")), p, null);
            case "/CardService.asmx/activateCard": {
                JsonObject c = mineById(cards, u, "CardId", lng(p, "cardId"));
                if (c == null) return fail("卡券不存在");
                if ("NOT_ACTIVE".equals(str(c, "CardStatus")) && "CARD".equals(str(c, "GoodsType")))
                    c.addProperty("CardStatus", "ACTIVE");
                return copy(c, ok(), "CardUseType", "CardNumber", "CardPassword", "CardLink");
            }
            case "/CardService.asmx/activateRecharge": {
                JsonObject c = mineById(cards, u, "CardId", lng(p, "cardId"));
                if (c == null || !"RECHARGE".equals(str(c, "GoodsType"))) return fail("充值卡不存在");
                if (!"NOT_ACTIVE".equals(str(c, "CardStatus"))) return fail("已充值");
                if (empty(p.get("rechargeAccount"))) return fail("充值账号为空");
                c.addProperty("CardStatus", "ACTIVE");
                return set(c, "RechargeAccount", p.get("rechargeAccount"));
            }
            // ---- OrderService
            case "/OrderService.asmx/createGoodsOrder": {
                JsonObject g = goods.get(lng(p, "goodsId"));
                JsonObject sp = g == null ? null : first(objs(g, "SpecItems"), x -> lv(x, "SpecId") == lng(p, "specId"));
                long n = lng(p, "count");
                if (sp == null || n < 1) return fail("商品规格或数量不正确");
                long unit = lv(sp, bv(u, "IsWhole") ? "MemberPrice" : "NomalPrice");
                JsonObject o = order(u, "GoodsOrderId", "G");
                copy(g, o, "GoodsType", "GoodsName", "ThumbImg", "GoodsId");
                copy(sp, o, "SpecId", "SpecName");
                o.addProperty("UnitPrice", unit);
                o.addProperty("GoodsCount", n);
                o.addProperty("RealCost", unit * n);
                if (!empty(p.get("rechargeAccount"))) o.addProperty("RechargeAccount", p.get("rechargeAccount"));
                goodsOrders.put(lv(o, "GoodsOrderId"), o);
                return num(lv(o, "GoodsOrderId"));
            }
            case "/OrderService.asmx/createPackOrder": {
                JsonObject k = packs.get(lng(p, "packId"));
                if (k == null) return fail("活动不存在");
                JsonArray choice = p.get("choiceIds") == null ? new JsonArray() : JsonParser.parseString(p.get("choiceIds")).getAsJsonArray();
                Set<Long> allowed = new LinkedHashSet<>();
                for (JsonObject sub : objs(k, "Items")) for (JsonElement e : sub.getAsJsonArray("GoodsIds")) allowed.add(e.getAsLong());
                for (JsonElement e : choice) if (!allowed.contains(e.getAsLong())) return fail("所选商品不在活动内");
                JsonObject o = order(u, "PackOrderId", "P");
                copy(k, o, "PackType", "PackName", "ThumbImg", "OriginalPrice", "PackId");
                o.add("UnitPrice", k.get("SellPrice"));
                o.add("RealCost", k.get("SellPrice"));
                o.addProperty("Count", 1);
                o.add("ChoiceIds", choice);
                packOrders.put(lv(o, "PackOrderId"), o);
                return num(lv(o, "PackOrderId"));
            }
            case "/OrderService.asmx/queryGoodsOrder":
                return page(mine(goodsOrders.values(), u, p.get("type")), p, null);
            case "/OrderService.asmx/queryPackOrder":
                return page(filter(mine(packOrders.values(), u, null),
                        o -> p.get("type") == null || p.get("type").equals(str(o, "PackType"))), p, null);
            case "/OrderService.asmx/queryGoodsOrderInfo": {
                JsonObject o = mineById(goodsOrders.values(), u, "GoodsOrderId", lng(p, "goodsOrderId"));
                if (o == null) return fail("订单不存在");
                JsonObject r = copy(o, ok());
                r.add("CardItems", arr(filter(cards, c -> lv(c, "GoodsOrderId") == lv(o, "GoodsOrderId")), null));
                return r;
            }
            case "/OrderService.asmx/queryPackOrderInfo": {
                JsonObject o = mineById(packOrders.values(), u, "PackOrderId", lng(p, "packOrderId"));
                return o == null ? fail("订单不存在") : copy(o, ok());
            }
            // ---- PaymentService: answers what a client needs to pay and keeps that pay way on the order; pays nothing
            case "/PaymentService.asmx/goodsOrderAliPay":
                return aliPay(unpaid(goodsOrders.values(), u, "GoodsOrderId", lng(p, "goodsOrderId")));
            case "/PaymentService.asmx/packOrderAliPay":
                return aliPay(unpaid(packOrders.values(), u, "PackOrderId", lng(p, "packOrderId")));
            case "/PaymentService.asmx/goodsOrderWeixinPay":
                return weixinPay(unpaid(goodsOrders.values(), u, "GoodsOrderId", lng(p, "goodsOrderId")));
            case "/PaymentService.asmx/packOrderWeixinPay":
                return weixinPay(unpaid(packOrders.values(), u, "PackOrderId", lng(p, "packOrderId")));
            // ---- StatisticsService: counts the click, answers the new count
            case "/StatisticsService.asmx/goodsClick":
            case "/StatisticsService.asmx/packClick":
            case "/StatisticsService.asmx/channelClick":
            case "/StatisticsService.asmx/advertClick":
            case "/StatisticsService.asmx/goodsBuyClick": {
                String key = path.substring(path.lastIndexOf('/') + 1) + ":" + p.getOrDefault("goodsId",
                        p.getOrDefault("packId", p.getOrDefault("channelId", p.get("advertId"))));
                stats.merge(key, 1, Integer::sum);
                return num(stats.get(key));
            }
            // ---- DistributeService
            case "/DistributeService.asmx/queryDistributeType":
                return items(seed.getAsJsonArray("distributeTypes"));
            case "/DistributeService.asmx/queryDistributeGoods":
                return page(filter(goods.values(), g -> lv(g, "DistributeId") == lng(p, "distributeId")), p, this::goodsItem);
            case "/DistributeService.asmx/queryDistributePack":
                return page(filter(packs.values(), k -> lv(k, "DistributeId") == lng(p, "distributeId")), p, this::packItem);
            case "/DistributeService.asmx/signRecord":
                return flag(today.equals(str(u, "SignDate")));
            case "/DistributeService.asmx/signIn": {
                if (today.equals(str(u, "SignDate"))) return fail("今日已签到");
                long amount = settings.get("signAmount").getAsLong();
                u.addProperty("SignDate", today);
                u.addProperty("SignAmount", amount);
                u.addProperty("SignDoubled", false);
                credit(u, amount, "签到奖励");
                return num(amount);
            }
            case "/DistributeService.asmx/signDouble": {
                if (!today.equals(str(u, "SignDate"))) return fail("今日未签到");
                if (bv(u, "SignDoubled")) return fail("今日已翻倍");
                u.addProperty("SignDoubled", true);
                credit(u, lv(u, "SignAmount"), "签到翻倍");
                return num(2 * lv(u, "SignAmount"));
            }
            // ---- CapitalService
            case "/CapitalService.asmx/incomeInfo":
                return copy(u, ok(), "AvailableValue", "TotalValue", "FrozenValue");
            case "/CapitalService.asmx/incomeDetail":
                return page(reversed(objs(u, "Incomes")), p, null);
            case "/CapitalService.asmx/cashOutRecord":
                return page(reversed(objs(u, "CashOuts")), p, null);
            case "/CapitalService.asmx/getCashOutValue": {
                JsonObject o = ok();
                o.add("CashOutLimit", settings.get("cashOutLimit"));
                o.add("CashOutValues", settings.get("cashOutValues"));
                return o;
            }
            case "/CapitalService.asmx/cashOut": {
                long v = lng(p, "value");
                if (!bv(u, "IsBindWeixin")) return fail("请先绑定微信");
                if (v < settings.get("cashOutLimit").getAsLong()) return fail("低于最低提现金额");
                if (v > lv(u, "AvailableValue")) return fail("可提现余额不足");
                u.addProperty("AvailableValue", lv(u, "AvailableValue") - v);
                u.addProperty("FrozenValue", lv(u, "FrozenValue") + v);
                JsonObject r = new JsonObject();
                r.addProperty("CashOutValue", v);
                r.addProperty("CashOutStatus", "WAIT");
                r.addProperty("InsertDate", date(0));
                u.getAsJsonArray("CashOuts").add(r);
                return flag(true);
            }
            // ---- LoanBackService
            case "/LoanBackService.asmx/applyLoanBack": {
                if (!filter(mine(applies, u, null), a -> "WAIT".equals(str(a, "ApplyStatus"))).isEmpty())
                    return fail("已有申请在审核中");
                JsonArray mchs = empty(p.get("mchs")) ? new JsonArray() : JsonParser.parseString(p.get("mchs")).getAsJsonArray();
                if (mchs.size() == 0) return fail("请上传贷款记录截图");
                for (JsonElement e : mchs) e.getAsJsonObject().addProperty("InsertId", ++seq);
                JsonObject a = new JsonObject();
                a.addProperty("LoanBackApplyId", ++seq);
                a.add("UserId", u.get("UserId"));
                a.addProperty("InsertDate", date(0));
                a.addProperty("IsSuccess", "true".equalsIgnoreCase(p.get("isSuccess")));
                a.add("Mchs", mchs);
                a.addProperty("BackValue", 0);
                a.addProperty("ApplyStatus", "WAIT");
                applies.add(a);
                return num(lv(a, "LoanBackApplyId"));
            }
            case "/LoanBackService.asmx/queryLoanBackApply": {
                List<JsonObject> l = filter(mine(applies, u, null), a -> p.get("status") == null || p.get("status").equals(str(a, "ApplyStatus")));
                return l.isEmpty() ? st("NODATA") : items(arr(l, null));
            }
            case "/LoanBackService.asmx/checkApply": {
                List<JsonObject> l = mine(applies, u, null);
                JsonObject o = ok();
                o.add("IsWhole", u.get("IsWhole"));
                o.addProperty("HasRecord", !l.isEmpty());
                o.addProperty("HasSuccess", !filter(l, a -> "PASS".equals(str(a, "ApplyStatus"))).isEmpty());
                o.addProperty("CanApply", bv(u, "IsWhole") && filter(l, a -> "WAIT".equals(str(a, "ApplyStatus"))).isEmpty());
                return o;
            }
            default:
                return fail("unknown call " + path);
        }
    }

    private long login(String mobile, String deviceId) {
        JsonObject u = first(users.values(), x -> mobile.equals(str(x, "Mobile")));
        if (u == null) {
            u = new JsonObject();
            u.addProperty("UserId", ++seq);
            u.addProperty("Mobile", mobile);
            u.addProperty("Nickname", "用户" + mobile.substring(7));
            u.addProperty("Gender", 0);
            u.addProperty("IsWhole", false);
            u.addProperty("IsBindWeixin", false);
            for (String k : new String[]{"AvailableValue", "TotalValue", "FrozenValue", "CutValue"}) u.addProperty(k, 0);
            u.add("Incomes", new JsonArray());
            u.add("CashOuts", new JsonArray());
            users.put(lv(u, "UserId"), u);
        }
        u.addProperty("DeviceId", deviceId);
        return lv(u, "UserId");
    }

    private boolean member(JsonObject u) {
        if (u == null) return false;
        u.addProperty("IsWhole", true);
        u.addProperty("ExpireDate", date(settings.get("memberDays").getAsLong() * 86400000L));
        return true;
    }

    private void credit(JsonObject u, long v, String tag) {
        u.addProperty("AvailableValue", lv(u, "AvailableValue") + v);
        u.addProperty("TotalValue", lv(u, "TotalValue") + v);
        JsonObject i = new JsonObject();
        i.addProperty("IncomeValue", v);
        i.addProperty("IncomeTag", tag);
        i.addProperty("InsertDate", date(0));
        u.getAsJsonArray("Incomes").add(i);
    }

    /** New unpaid order record of user u. */
    private JsonObject order(JsonObject u, String idKey, String serialPrefix) {
        long id = ++seq;
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty("UserId", lv(u, "UserId"));
        o.addProperty("OrderSerial", serialPrefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        o.addProperty("OrderStatus", "UNPAID");
        o.addProperty("RealPayWay", "DEFAULT"); // no pay way chosen yet
        o.addProperty("InsertDate", date(0));
        o.addProperty("ExpireDate", date(settings.get("orderMinutes").getAsLong() * 60000L));
        return o;
    }

    private boolean paid(JsonObject o) {
        if (o == null || !"UNPAID".equals(str(o, "OrderStatus"))) return false;
        o.addProperty("OrderStatus", "PAID");
        o.addProperty("RealPayWay", "ALIPAY");
        o.addProperty("PayDate", date(0));
        return true;
    }

    private void issue(JsonObject order, JsonObject g, String specName, String orderKey, long orderId, String account) {
        JsonObject c = new JsonObject();
        long id = ++seq;
        c.addProperty("CardId", id);
        c.add("UserId", order.get("UserId"));
        c.addProperty(orderKey, orderId);
        copy(g, c, "GoodsType", "CardUseType", "ThumbImg", "CardLink");
        if ("PICTURE".equals(str(g, "CardUseType"))) c.addProperty("CardLink", "http://img.cdn-host.example/card/" + id + ".png");
        c.addProperty("CardName", str(g, "GoodsName") + " " + specName);
        c.addProperty("CardNumber", String.format("%012d", Math.abs(rnd.nextLong()) % 1000000000000L));
        c.addProperty("CardPassword", Long.toString(Math.abs(rnd.nextLong()) % 2821109907456L, 36).toUpperCase());
        c.addProperty("CardStatus", empty(account) ? "NOT_ACTIVE" : "ACTIVE");
        if (!empty(account)) c.addProperty("RechargeAccount", account);
        c.addProperty("InsertDate", date(0));
        cards.add(c);
    }

    private JsonObject unpaid(Iterable<JsonObject> all, JsonObject u, String idKey, long id) {
        JsonObject o = mineById(all, u, idKey, id);
        return o != null && "UNPAID".equals(str(o, "OrderStatus")) ? o : null;
    }

    private JsonObject aliPay(JsonObject o) {
        if (o == null) return fail("订单不存在或已支付");
        o.addProperty("RealPayWay", "ALIPAY");
        JsonObject biz = new JsonObject();
        biz.add("out_trade_no", o.get("OrderSerial"));
        biz.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", lv(o, "RealCost") / 100.0));
        biz.addProperty("subject", str(o, o.has("GoodsName") ? "GoodsName" : "PackName"));
        try {
            // The order string holds only app_id, method, charset, biz_content and a plain MD5 hex
            // of the biz_content JSON. A real Alipay app-pay order string also carries fields such
            // as sign_type, timestamp and version, and it is signed with RSA or RSA2 over all of
            // its parameters sorted by name.
            return msg("app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + URLEncoder.encode(biz.toString(), "UTF-8") + "&sign=" + md5(biz.toString()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject weixinPay(JsonObject o) {
        if (o == null) return fail("订单不存在或已支付");
        o.addProperty("RealPayWay", "WEIXIN");
        JsonObject r = ok();
        r.addProperty("AppId", "wx_stub_app");
        r.addProperty("Partnerid", "1900000109");
        r.addProperty("Prepayid", "wx" + str(o, "OrderSerial"));
        r.addProperty("Package", "Sign=WXPay");
        r.addProperty("NonceStr", Long.toHexString(rnd.nextLong()));
        r.addProperty("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.addProperty("SignType", "MD5");
        // PaySign is the uppercased MD5 of this response's JSON text as it stands before PaySign
        // is added. Partnerid is fixed and Prepayid is built from the order serial. Real WeChat
        // Pay differs on both points. Its APP sign is an MD5 over the sorted key=value pairs of
        // appid, partnerid, prepayid, package, noncestr and timestamp, with the merchant key
        // appended. Its prepay id is issued by its own unified-order call.
        r.addProperty("PaySign", md5(r.toString()).toUpperCase());
        return r;
    }

    private JsonObject goodsItem(JsonObject g) {
        JsonObject o = copy(g, new JsonObject(), "GoodsType", "GoodsId", "GoodsName", "ThumbImg");
        o.add("GoodsClassifyId", g.get("TypeId"));
        return copy(defSpec(g), o, "OriginalPrice", "NomalPrice", "MemberPrice", "DistributeRate");
    }

    private JsonObject packItem(JsonObject k) {
        return copy(k, new JsonObject(), "PackId", "PackName", "PackDesc", "ThumbImg", "OriginalPrice", "SellPrice",
                "DistributeRate", "PackType");
    }

    private JsonObject defSpec(JsonObject g) {
        JsonObject d = first(objs(g, "SpecItems"), sp -> bv(sp, "IsDefault"));
        return d != null ? d : objs(g, "SpecItems").get(0);
    }

    /** Records of user u (newest first), optionally of one GoodsType. */
    private static List<JsonObject> mine(Iterable<JsonObject> all, JsonObject u, String goodsType) {
        return reversed(filter(all, o -> lv(o, "UserId") == lv(u, "UserId") && (goodsType == null || goodsType.equals(str(o, "GoodsType")))));
    }

    private static JsonObject mineById(Iterable<JsonObject> all, JsonObject u, String idKey, long id) {
        return first(all, o -> lv(o, "UserId") == lv(u, "UserId") && lv(o, idKey) == id);
    }

    private JsonObject link(String name) {
        return msg(seed.getAsJsonObject("links").get(name).getAsString());
    }

    // ---------------------------------------------------------------- https://api.loan.example/v1

    private JsonObject loan(String path, String body) {
        List<String> parts = new ArrayList<>(Arrays.asList(body.split("&")));
        String sign = null;
        for (int i = parts.size() - 1; i >= 0 && sign == null; i--)
            if (parts.get(i).startsWith("sign=")) sign = parts.remove(i).substring(5);
        if (sign == null || !sign.equals(sign(parts))) return env(403, "签名错误", null);
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : parts) {
            int k = kv.indexOf('=');
            if (k > 0) p.put(kv.substring(0, k), kv.substring(k + 1));
        }
        long uid = lng(p, "user_id");
        switch (path) {
            case "/v1/deviceReg": {
                long id = ++seq;
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) d.addProperty(e.getKey(), e.getValue());
                devices.put(id, d);
                JsonObject o = new JsonObject();
                o.addProperty("device_id", id);
                return env(200, "success", o);
            }
            case "/v1/sendSms": {
                String mob = p.get("mobile");
                if (mob == null || !mob.matches("1\\d{10}")) return env(400, "手机号格式不正确", null);
                sms.put(mob, String.format("%06d", rnd.nextInt(1000000)));
                return env(200, "发送成功", null);
            }
            case "/v1/login": {
                String mob = p.get("account");
                if (mob == null || p.get("code") == null || !p.get("code").equals(sms.get(mob))) return env(401, "验证码错误", null);
                sms.remove(mob);
                JsonObject u = users.get(login(mob, p.get("device_id"))), o = new JsonObject();
                o.add("user_id", u.get("UserId"));
                o.add("face", u.get("FaceUrl"));
                o.add("nick_name", u.get("Nickname"));
                o.addProperty("token", Base64.getEncoder().encodeToString(("loan:" + u.get("UserId")).getBytes()));
                return env(200, "登录成功", o);
            }
            case "/v1/banner/new": {
                JsonArray a = new JsonArray();
                for (JsonObject b : objs(seed, "loanBanners")) {
                    if (!String.valueOf(b.get("type")).equals(p.get("type"))) continue;
                    JsonObject r = b.deepCopy();
                    JsonObject pr = products.get(str(b, "relation_id").matches("\\d+") ? Long.parseLong(str(b, "relation_id")) : -1L);
                    if (pr != null) r.add("product_info", copy(pr, new JsonObject(), "id", "name", "url", "max_amount", "min_amount", "interest_rate"));
                    a.add(r);
                }
                return env(200, "success", a);
            }
            case "/v1/productList": {
                long src = lng(p, "source_id");
                if (src != 0 && first(objs(seed, "loanBanners"), b -> lv(b, "id") == src) == null) return env(404, "来源不存在", null);
                List<JsonObject> all = new ArrayList<>(products.values());
                long size = Math.max(1, lng(p, "page_size")), from = (Math.max(1, lng(p, "page")) - 1) * size;
                JsonObject o = new JsonObject();
                o.addProperty("count", all.size());
                o.add("list", arr(all.subList((int) Math.min(from, all.size()), (int) Math.min(from + size, all.size())), null));
                return env(200, "success", o);
            }
            case "/v1/productClick": {
                JsonObject pr = products.get(lng(p, "product_id"));
                if (pr == null) return env(404, "产品不存在", null);
                pr.addProperty("apply_nums", lv(pr, "apply_nums") + 1);
                if (uid != 0) productClicks.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(lv(pr, "id"));
                return env(200, "success", null);
            }
            case "/v1/getProductClickRecord": {
                if (uid == 0) return env(401, "请先登录", null);
                Set<Long> ids = productClicks.getOrDefault(uid, Collections.emptySet());
                if (ids.isEmpty()) return env(404, "您还没有贷款申请记录！", null);
                JsonArray a = new JsonArray();
                for (long id : ids) a.add(copy(products.get(id), new JsonObject(), "id", "name", "logo", "url"));
                return env(200, "success", a);
            }
            case "/v1/common/config":
                return env(200, "success", seed.get("loanConfig"));
            case "/v1/loan/detail": {
                JsonObject pr = products.get(lng(p, "id"));
                return pr == null ? env(404, "产品不存在", null) : env(200, "success", copy(seed.getAsJsonObject("loanDetail"), pr.deepCopy()));
            }
            case "/v1/getCarouselInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("max_amount", products.values().stream().mapToLong(x -> lv(x, "max_amount")).max().orElse(0));
                o.addProperty("min_amount", products.values().stream().mapToLong(x -> lv(x, "min_amount")).min().orElse(0));
                o.add("mobile_list", seed.get("carouselMobiles"));
                return env(200, "success", o);
            }
            default:
                return env(404, "接口不存在", null);
        }
    }

    /** The sign exactly as ApiHelp.getSignValue makes it from the "k=v" pieces before "&sign=". */
    static String sign(List<String> parts) {
        String[] data = parts.toArray(new String[0]);
        Arrays.sort(data);
        String first = md5(String.join("&", data)).toLowerCase();
        return md5(first.substring(3, 23) + first.substring(20, 32) + "&" + "SIGN_KEY_PLACEHOLDER").toLowerCase();
    }

    private static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject st(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        return o;
    }

    private static JsonObject ok() {
        return st("OK");
    }

    private static JsonObject fail(String m) {
        JsonObject o = st("FAIL");
        o.addProperty("DataMsg", m);
        return o;
    }

    private static JsonObject num(long n) {
        JsonObject o = ok();
        o.addProperty("DataNumber", n);
        return o;
    }

    private static JsonObject msg(String m) {
        JsonObject o = ok();
        o.addProperty("DataMsg", m);
        return o;
    }

    private static JsonObject flag(boolean b) {
        JsonObject o = ok();
        o.addProperty("DataFlag", b);
        return o;
    }

    private static JsonObject set(JsonObject target, String key, String value) {
        if (empty(value)) return fail(key + " 为空");
        target.addProperty(key, value);
        return flag(true);
    }

    private static JsonObject items(JsonArray a) {
        JsonObject o = ok();
        o.add("Items", a);
        return o;
    }

    /** One page (pageIndex from 1, pageRecordCount per page); NODATA past the end. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, Function<JsonObject, JsonObject> map) {
        long size = lng(p, "pageRecordCount"), from = (lng(p, "pageIndex") - 1) * size;
        if (size <= 0 || from < 0 || from >= all.size()) return st("NODATA");
        return items(arr(all.subList((int) from, (int) Math.min(from + size, all.size())), map));
    }

    /** Copies the given keys (all keys when none given) that src has. */
    private static JsonObject copy(JsonObject src, JsonObject dst, String... keys) {
        if (keys.length == 0) for (Map.Entry<String, JsonElement> e : src.entrySet()) dst.add(e.getKey(), e.getValue().deepCopy());
        for (String k : keys) if (src.has(k) && !src.get(k).isJsonNull()) dst.add(k, src.get(k).deepCopy());
        return dst;
    }

    /** Items mapped (copied when map is null). */
    private static JsonArray arr(List<JsonObject> l, Function<JsonObject, JsonObject> map) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(map == null ? x.deepCopy() : map.apply(x));
        return a;
    }

    /** Goods ids as PStringItem {InsertId, DataName, DataLink}. */
    private JsonArray goodsRefs(JsonArray ids) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject g = goods.get(id.getAsLong()), r = new JsonObject();
            r.add("InsertId", g.get("GoodsId"));
            r.add("DataName", g.get("GoodsName"));
            r.add("DataLink", g.get("ThumbImg"));
            a.add(r);
        }
        return a;
    }

    private static JsonArray arr(JsonElement one) {
        JsonArray a = new JsonArray();
        a.add(one);
        return a;
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> filter(Iterable<JsonObject> all, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) if (f.test(o)) l.add(o);
        return l;
    }

    private static JsonObject first(Iterable<JsonObject> all, Predicate<JsonObject> f) {
        List<JsonObject> l = filter(all, f);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> reversed(List<JsonObject> l) {
        List<JsonObject> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static long lv(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean bv(JsonObject o, String k) {
        return "true".equals(str(o, k));
    }

    private static long lng(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String date(long plusMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMillis));
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
