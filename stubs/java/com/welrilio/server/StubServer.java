/*
 * Stand-in for the SDK's sign-in and pay server (/user/api/..., /user/device/android, /pay/api/...) and for
 * WeChat's two OAuth token calls (/sns/oauth2/access_token, /sns/oauth2/refresh_token). It answers by path
 * from what it was sent and what it keeps in memory, and checks each sign as SignedParams computes it.
 * The device info upload (ULDI_Service) comes unsigned. Billing: pay_status answers unpaid; only test code
 * may mark a trade paid, through trades().
 * Run on its own: java com.welrilio.server.StubServer PORT APP_ID CLIENT_SECRET SERVER_SECRET
 */
package com.welrilio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    static class User {
        String name, password, realName, idCard, phone;
        boolean wechat, wxRegistered;

        int age() {
            if (idCard == null) {
                return 0;
            }
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        }
    }

    static class Session {
        final User user;
        final long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final String appId, clientSecret, serverSecret;
    private HttpServer http;

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> guestDevices = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> playedMinutes = new ConcurrentHashMap<>();
    private final Map<String, Integer> trades = new ConcurrentHashMap<>();
    private final Map<String, String> wxCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wxRefreshTokens = new ConcurrentHashMap<>();
    private final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();

    private volatile boolean realNameRequired = true;
    private volatile boolean minorCurfew;
    private volatile int minorDailyMinutes = 90;
    private volatile long tokenLifetime = 30L * 24 * 3600 * 1000;
    private volatile JSONArray loginPlatforms = new JSONArray(Arrays.asList("account", "phone", "weixin"));
    private volatile String registerPage = "";
    private volatile JSONArray floatConfig = new JSONArray(Arrays.asList("libao", "luntan"));
    private volatile int onlinePostMinute = 1;
    private volatile String payPlatforms = "alipay,weixin";
    private volatile JSONObject update;
    private volatile byte[] apk;
    private volatile boolean rangeRequests = true;

    private StubServer(String appId, String clientSecret, String serverSecret) {
        this.appId = appId;
        this.clientSecret = clientSecret;
        this.serverSecret = serverSecret;
    }

    public static StubServer start(int port, String appId, String clientSecret, String serverSecret) throws IOException {
        StubServer s = new StubServer(appId, clientSecret, serverSecret);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** check_real's data.set_id_card; also whether the anti-addiction limits apply (fcm.ignore). */
    public void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** Minors are banned from play right now (fcm.underage_prohibition). */
    public void setMinorCurfew(boolean curfew) {
        minorCurfew = curfew;
    }

    /** A minor's daily play limit (fcm.user_total_time), in minutes. */
    public void setMinorDailyMinutes(int minutes) {
        minorDailyMinutes = minutes;
    }

    /** Lifetime of the tokens issued from now on; a negative value issues them expired. */
    public void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** update_check offers versionCode with update_mode (1-4) and update_text; apk is served at download_url. */
    public void offerUpdate(int versionCode, int mode, String text, byte[] apk) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("latest_version_code", versionCode);
        data.put("update_mode", mode);
        data.put("update_text", text);
        data.put("download_url", baseUrl() + "/download/update_" + versionCode + ".apk");
        this.apk = apk;
        update = data;
    }

    /** With false, the download ignores Range and always answers 200 with the whole file. */
    public void setRangeRequests(boolean honoured) {
        rangeRequests = honoured;
    }

    /** user sdk_config's user_config.login_platform (e.g. "account", "phone", "weixin"). */
    public void setLoginPlatforms(String... platforms) {
        loginPlatforms = new JSONArray(Arrays.asList(platforms));
    }

    /** user sdk_config's user_config.register_page (e.g. "70th"). */
    public void setRegisterPage(String page) {
        registerPage = page;
    }

    /** user sdk_config's user_config.float_config (e.g. "libao", "luntan"). */
    public void setFloatConfig(String... items) {
        floatConfig = new JSONArray(Arrays.asList(items));
    }

    /** user sdk_config's online_post_minute: also the minutes each upload_user_used_time adds. */
    public void setOnlinePostMinute(int minutes) {
        onlinePostMinute = minutes;
    }

    /** pay sdk_config's pay_config.platform (e.g. "alipay", "weixin"). */
    public void setPayPlatforms(String... platforms) {
        payPlatforms = String.join(",", platforms);
    }

    /** Adds to the minutes the user has played today. */
    public void addPlayedMinutes(String username, int minutes) {
        playedMinutes.merge(username + "|" + LocalDate.now(), minutes, Integer::sum);
    }

    /** Live trade_no -> pay status (0 unpaid); only test code may put 1 (paid). */
    public Map<String, Integer> trades() {
        return trades;
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A one-use WeChat authorization code for the WeChat user openid, as WeChat hands it to the app. */
    public String wechatCode(String openid) {
        String code = "wxc" + hex(8);
        wxCodes.put(code, openid);
        return code;
    }

    /** The device info uploads received. */
    public List<Map<String, String>> devices() {
        return devices;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/download/")) {
                download(ex);
                return;
            }
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/sns/oauth2/")) {
                send(ex, 200, "application/json", wechat(path, p).toString());
            } else if (path.startsWith("/pay/h5/")) {
                String trade = path.substring(8);
                send(ex, trades.containsKey(trade) ? 200 : 404, "text/html; charset=utf-8",
                        "<html><body><h3>WeChat H5 pay</h3><p>trade " + trade + "</p></body></html>");
            } else {
                boolean unsigned = path.equals("/user/device/android") && !p.containsKey("sign");
                JSONObject answer = unsigned && appId.equals(p.get("app_id")) || signOk(path, p) ? api(path, p)
                        : fail(10001, "签名错误");
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean signOk(String path, Map<String, String> p) {
        if (!appId.equals(p.get("app_id"))) {
            return false;
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                b.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        String tail = path.equals("/user/api/info") ? "&app_server_secret=" + serverSecret
                : "&app_client_secret=" + clientSecret;
        return md5(b.substring(1) + tail).equalsIgnoreCase(p.get("sign"));
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        String token = p.get("access_token");
        switch (path) {
            case "/user/api/guest": {
                String uuid = p.get("uuid");
                if (empty(uuid)) {
                    return fail(10002, "缺少设备标识");
                }
                if (guestDevices.containsKey(uuid)) {
                    return fail(13001, "该设备已有游客账号");
                }
                User u = new User();
                do {
                    u.name = "yk" + (10000000 + random.nextInt(90000000));
                } while (users.putIfAbsent(u.name, u) != null);
                u.password = "pw" + hex(3) + random.nextInt(10);
                guestDevices.put(uuid, u.name);
                return signedIn(u).put("password", u.password);
            }
            case "/user/api/reg": {
                String name = p.get("username");
                if (empty(name) || empty(p.get("password"))) {
                    return fail(11001, "账号和密码不能为空");
                }
                User u = new User();
                u.name = name;
                u.password = p.get("password");
                if (!empty(p.get("id_card"))) {
                    JSONObject refused = bindIdCard(u, p);
                    if (refused != null) {
                        return refused;
                    }
                }
                if (users.putIfAbsent(name, u) != null) {
                    return fail(11002, "账号已存在");
                }
                return signedIn(u);
            }
            case "/user/api/login": {
                User u = users.get(String.valueOf(p.get("username")));
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                    return fail(11003, "账号或密码错误");
                }
                return signedIn(u);
            }
            case "/user/api/sms": {
                String phone = p.get("username");
                if (empty(phone) || !phone.matches("1\\d{10}")) {
                    return fail(11004, "手机号不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return ok("验证码已发送");
            }
            case "/user/api/mobile_auto_reg_login": {
                String phone = p.get("mobile");
                String code = p.get("code");
                if (empty(phone) || code == null || !code.equals(smsCodes.get(phone))) {
                    return fail(11005, "验证码错误");
                }
                smsCodes.remove(phone);
                User u = users.computeIfAbsent(phone, k -> new User());
                u.name = phone;
                u.phone = phone;
                return signedIn(u);
            }
            case "/user/api/check_token":
            case "/user/api/logout":
            case "/user/api/info":
            case "/user/api/check_real":
            case "/user/api/bind_id_card":
            case "/user/api/game_login":
            case "/pay/api/sdk_config":
            case "/pay/api/order":
                return withToken(path, p, token);
            case "/user/api/upload_user_used_time": {
                User u = users.get(String.valueOf(p.get("username")));
                if (u == null) {
                    return fail(10005, "用户不存在");
                }
                addPlayedMinutes(u.name, onlinePostMinute);
                return ok("ok").put("data", new JSONObject().put("fcm", fcm(u)));
            }
            case "/user/api/sdk_config": {
                JSONObject config = new JSONObject().put("login_platform", loginPlatforms)
                        .put("register_page", registerPage).put("float_config", floatConfig);
                return ok("ok").put("user_config", config).put("online_post_minute", onlinePostMinute);
            }
            case "/user/api/update_check":
                return update == null ? fail(12001, "已是最新版本") : ok("ok").put("data", update);
            case "/user/device/android":
                devices.add(p);
                return ok("ok");
            case "/pay/api/pay_status": {
                Integer status = trades.get(String.valueOf(p.get("trade_no")));
                return status == null ? fail(14002, "订单不存在") : ok("ok").put("pay_status", status);
            }
            default:
                return fail(404, "unknown path " + path);
        }
    }

    private JSONObject withToken(String path, Map<String, String> p, String token) throws JSONException {
        Session s = token == null ? null : tokens.get(token);
        if (s == null) {
            return path.equals("/user/api/game_login") ? fail(10003, "token无效").put("status", 0) : fail(10003, "token无效");
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            tokens.remove(token);
            return path.equals("/user/api/game_login") ? fail(10004, "token已过期").put("status", 0) : fail(10004, "token已过期");
        }
        User u = s.user;
        switch (path) {
            case "/user/api/logout":
                tokens.remove(token);
                return ok("已退出");
            case "/user/api/info":
                return ok("ok").put("data", new JSONObject().put("username", u.name)
                        .put("platform", u.wechat ? "weixin" : "welrilio").put("user_age", u.age()));
            case "/user/api/check_real": {
                JSONObject data = new JSONObject().put("set_id_card", realNameRequired ? 1 : 0)
                        .put("bind_id_card", u.idCard != null ? 1 : 0).put("fcm", fcm(u));
                if (u.wechat && !u.wxRegistered) {
                    u.wxRegistered = true;
                    data.put("wx_register", 1);
                }
                return ok("ok").put("data", data);
            }
            case "/user/api/bind_id_card": {
                JSONObject refused = bindIdCard(u, p);
                return refused != null ? refused : ok("实名登记成功").put("data", new JSONObject().put("fcm", fcm(u)));
            }
            case "/user/api/game_login":
                return ok("ok").put("status", 1);
            case "/pay/api/sdk_config":
                return ok("ok").put("pay_config", new JSONObject().put("platform", payPlatforms));
            case "/pay/api/order": {
                String money = p.get("order_money");
                if (empty(money) || !money.matches("\\d+(\\.\\d{1,2})?")) {
                    return fail(14001, "金额不正确");
                }
                String trade = "T" + System.currentTimeMillis() + hex(3);
                trades.put(trade, 0);
                String alipay = "out_trade_no=" + trade + "&total_amount=" + money + "&subject=" + p.get("order_name");
                return ok("ok").put("trade_no", trade).put("pay_params_str", alipay)
                        .put("pay_url", baseUrl() + "/pay/h5/" + trade);
            }
            default:
                return ok("ok");
        }
    }

    private JSONObject bindIdCard(User u, Map<String, String> p) throws JSONException {
        String id = p.get("id_card");
        if (empty(p.get("real_name")) || !validIdCard(id)) {
            return fail(11006, "姓名或身份证号码不正确");
        }
        u.realName = p.get("real_name");
        u.idCard = id.toUpperCase();
        if (!empty(p.get("mobile"))) {
            u.phone = p.get("mobile");
        }
        return null;
    }

    private JSONObject fcm(User u) throws JSONException {
        int age = u.age();
        boolean minor = age > 0 && age < 18;
        return new JSONObject().put("user_age", age)
                .put("user_total_time", minor ? minorDailyMinutes : 0)
                .put("user_userd_time", playedMinutes.getOrDefault(u.name + "|" + LocalDate.now(), 0))
                .put("underage_prohibition", minor && minorCurfew)
                .put("prohibition_tip", minor && minorCurfew ? "温馨提示：\n当前时段未成年人不能进入游戏" : "")
                .put("ignore", !realNameRequired);
    }

    private JSONObject wechat(String path, Map<String, String> p) throws JSONException {
        // Any non-empty appid is accepted here, on both token calls, while WeChat checks the appid
        // against the apps registered with it and refuses one it does not know.
        if (empty(p.get("appid"))) {
            return new JSONObject().put("errcode", 40013).put("errmsg", "invalid appid");
        }
        String openid;
        if (path.equals("/sns/oauth2/access_token")) {
            // Codes exist only once wechatCode has made them, and each is removed on first use as
            // WeChat's are, but here a code never expires, while WeChat's lapse after five minutes
            // unused.
            openid = p.get("code") == null ? null : wxCodes.remove(p.get("code"));
            // Here the secret only has to be non-empty, whereas WeChat requires it to match the
            // AppSecret of the app named by appid.
            if (openid == null || empty(p.get("secret")) || !"authorization_code".equals(p.get("grant_type"))) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
        } else {
            openid = wxRefreshTokens.get(String.valueOf(p.get("refresh_token")));
            if (openid == null || !"refresh_token".equals(p.get("grant_type"))) {
                return new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
            }
        }
        User u = users.computeIfAbsent(openid, k -> new User());
        u.name = openid;
        u.wechat = true;
        String token = "wxat" + hex(16);
        tokens.put(token, new Session(u, System.currentTimeMillis() + 7200 * 1000L));
        String refresh = p.containsKey("refresh_token") ? p.get("refresh_token") : "wxrt" + hex(16);
        // Refresh tokens here stay valid as long as the server runs, and a refresh call keeps the
        // refresh_token it was sent, while WeChat's refresh tokens expire after 30 days.
        wxRefreshTokens.put(refresh, openid);
        return new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", refresh)
                .put("openid", openid).put("scope", "snsapi_userinfo");
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] body = apk;
        if (body == null || update == null || !update.optString("download_url").endsWith(ex.getRequestURI().getPath())) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (rangeRequests && range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from > body.length) {
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", rangeRequests ? "bytes" : "none");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        int length = body.length - from;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
        ex.sendResponseHeaders(from > 0 ? 206 : 200, head || length == 0 ? -1 : length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, length);
            }
        }
        ex.close();
    }

    private JSONObject signedIn(User u) throws JSONException {
        String token = hex(16);
        tokens.put(token, new Session(u, System.currentTimeMillis() + tokenLifetime));
        return ok("ok").put("access_token", token).put("username", u.name);
    }

    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message).put("error_code", 0);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message).put("error_code", code);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("StubServer for app " + args[1] + " at " + s.baseUrl());
    }
}
