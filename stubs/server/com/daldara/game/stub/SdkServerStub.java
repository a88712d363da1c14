// Stand-in for the SDK's game server (sdk-user.example, sdk-pay.example): a plain in-memory server on loopback,
// run in-process by the tests and the start. Every answer is computed from the request and from what earlier
// requests stored. The JVM's http.proxyHost/http.proxyPort settings point the code's host names at it.
package com.daldara.game.stub;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServerStub implements HttpHandler {

    /** The keys the project's code encodes and signs with. */
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTHCODE_KEY = "YOUR_AUTHCODE_KEY";
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final String USER_HOST = "http://sdk-user.example";
    private static final String PAY_HOST = "http://sdk-pay.example";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** What the server is set to, given when it starts. */
    public static class Settings {
        public int port = 0;
        public String appId = "1001";
        public String appKey = "daldara_app_key_1001";
        public String gameName = "微端测试游戏";
        public int loginMode = 1;
        public int floatingMode = 1;
        /** The pay way code that may pay through the channel; any other pays on the web pay page. */
        public String channelPayWayCode = "";
        /** 0 no identity step, 1 asked for, 2 forced. */
        public int identify = 0;
        public boolean updateDue = false;
        /** Whether the user picks one of the sub-accounts after login. */
        public boolean trumpets = false;
        public boolean bulletin = false;
        /** A tips dialog after login while the user's phone is not bound. */
        public boolean phoneTips = false;
        /** Accounts and passwords registered, with a bound phone, before the server starts. */
        public final Map<String, String> users = new HashMap<>();
    }

    static class User {
        String userId, account, password, token, phone, identity;
        int age = -1;
        final List<Trumpet> trumpets = new ArrayList<>();
    }

    static class Trumpet {
        String openId, token, name;
        final Map<String, String> role = new HashMap<>();
    }

    private final Settings settings;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByAccount = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
    private int nextUserId = 1000;

    private SdkServerStub(Settings settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.port), 0);
        for (Map.Entry<String, String> user : settings.users.entrySet()) {
            newUser(user.getKey(), user.getValue()).phone = "13800138000";
        }
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server and points the JVM's proxy settings at it. */
    public static SdkServerStub start(Settings settings) throws IOException {
        SdkServerStub stub = new SdkServerStub(settings);
        String port = String.valueOf(stub.port());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "");
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a phone, as a person reads it from an SMS. */
    public String codeFor(String phone) {
        return phoneCodes.get(phone);
    }

    /** The form of the last request to a path. */
    public Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    /** How many requests reached a path. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The role last reported for a user's sub-account. */
    public Map<String, String> roleOf(String account) {
        User user = usersByAccount.get(account);
        return user == null || user.trumpets.isEmpty() ? null : user.trumpets.get(0).role;
    }

    /** The sub-account a token belongs to. */
    public String trumpetOpenId(String token) {
        for (User user : usersByAccount.values()) {
            Trumpet trumpet = trumpetByToken(user, token);
            if (trumpet != null) {
                return trumpet.openId;
            }
        }
        return null;
    }

    public boolean hasUser(String account) {
        return usersByAccount.containsKey(account);
    }

    public String phoneOf(String account) {
        return usersByAccount.get(account).phone;
    }

    public String identityOf(String account) {
        return usersByAccount.get(account).identity;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                boolean image = path.endsWith(".png") || path.endsWith(".jpg");
                reply(exchange, image ? "image/png" : "text/html; charset=utf-8", image ? PNG : page(exchange).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            lastForms.put(path, form);
            JSONObject answer = answer(path, form);
            reply(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private String page(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        return "<html><head><title>" + exchange.getRequestURI().getPath() + "</title></head><body>"
                + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query) + "</body></html>";
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        if (path.equals(SdkUrl.USER_INIT)) {
            return init(form);
        }
        if (!settings.appId.equals(form.get("appId")) || !settings.appKey.equals(form.get("appKey"))) {
            return fail("appId或appKey错误");
        }
        switch (path) {
            case SdkUrl.USER_LOGIN: {
                User user = usersByAccount.get(form.get("userName"));
                if (user == null) {
                    return fail("用户不存在");
                }
                String password = new MD5Decode().authcodeDecode(form.get("userTemp"), AUTH_KEY);
                return password.isEmpty() || !password.equals(user.password) ? fail("密码错误") : loginAnswer(user);
            }
            case SdkUrl.USER_LOGIN_USER_NAME: {
                String account = form.get("userName");
                String password = new MD5Decode().authcodeDecode(form.get("userTemp"), AUTH_KEY);
                if (account == null || account.length() < 6 || password.length() < 6) {
                    return fail("账号或密码不符合要求");
                }
                if (usersByAccount.containsKey(account)) {
                    return fail("账号已存在");
                }
                return loginAnswer(newUser(account, password));
            }
            case SdkUrl.USER_LOGIN_GET_PHONE:
            case SdkUrl.USER_BIND_PHONE_GET_CODE: {
                String phone = form.get("phone");
                if (!Utils.isPhone(phone)) {
                    return fail("手机号错误");
                }
                phoneCodes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                return ok("验证码已发送");
            }
            case SdkUrl.USER_LOGIN_AUTH_PHONE: {
                String phone = form.get("phone");
                if (!checkCode(phone, form.get("phoneCode"))) {
                    return fail("验证码错误");
                }
                User user = usersByAccount.get(phone);
                if (user == null) {
                    user = newUser(phone, null);
                    user.phone = phone;
                }
                return loginAnswer(user);
            }
            case SdkUrl.USER_PLATFORM_LOGIN: {
                String openId = form.get("openId");
                if (openId == null || openId.isEmpty()) {
                    return fail("openId为空");
                }
                User user = usersByAccount.get(openId);
                return loginAnswer(user != null ? user : newUser(openId, null));
            }
        }
        User user = usersByToken.get(form.getOrDefault("userToken", ""));
        if (user == null) {
            return fail("登录已失效");
        }
        switch (path) {
            case SdkUrl.USER_BIND_PHONE_AUTH_CODE: {
                if (!checkCode(form.get("phone"), form.get("phoneCode"))) {
                    return fail("验证码错误");
                }
                user.phone = form.get("phone");
                return ok("绑定成功");
            }
            case SdkUrl.USER_BIND_IDENTIFY: {
                int age = ageOf(form.getOrDefault("identify", ""));
                if (age < 0 || form.getOrDefault("realName", "").isEmpty()) {
                    return fail("身份证号码错误");
                }
                user.identity = form.get("realName") + "/" + form.get("identify");
                user.age = age;
                return ok("认证成功").put("age", age);
            }
            case SdkUrl.USER_ADULT_CHECK_AGE:
                return ok("").put("ageType", Utils.formatAgeMsg(Math.max(user.age, 0)));
            case SdkUrl.USER_GAME_ROLE: {
                Trumpet trumpet = trumpetByToken(user, form.get("trumpetToken"));
                if (trumpet == null) {
                    return fail("小号不存在");
                }
                for (String key : new String[]{"serverId", "serverName", "roleId", "roleName", "roleLevel", "uploadType"}) {
                    trumpet.role.put(key, form.get(key));
                }
                return ok("上报成功");
            }
            case SdkUrl.USER_TRUMPET_LIST: {
                JSONArray list = new JSONArray();
                for (Trumpet t : user.trumpets) {
                    list.put(new JSONObject().put("openId", t.openId).put("name", t.name));
                }
                return ok("").put("list", list);
            }
            case SdkUrl.USER_TRUMPET_ENTER: {
                for (Trumpet t : user.trumpets) {
                    if (t.openId.equals(form.get("openId"))) {
                        return ok("").put("openId", t.openId).put("token", t.token).put("trumpetToken", t.token);
                    }
                }
                return fail("小号不存在");
            }
            case SdkUrl.PAY_INIT: {
                Map<String, String> signed = new HashMap<>();
                for (String key : new String[]{"money", "serverId", "roleId"}) {
                    signed.put(key, form.get(key));
                }
                if (!SdkUrl.getSign(signed, SIGN_KEY).equals(form.get("sign"))) {
                    return fail("签名错误");
                }
                String orderNum = "BR" + System.currentTimeMillis() + random.nextInt(1000);
                boolean channel = !settings.channelPayWayCode.isEmpty() && settings.channelPayWayCode.equals(form.get("payWayCode"));
                return ok("").put("payMode", channel ? 2 : 1)
                        .put("payUrl", PAY_HOST + "/page/pay?orderNum=" + orderNum + "&money=" + form.get("money"))
                        .put("orderInfo", new JSONObject().put("orderNum", orderNum).put("orderMoney", form.get("money")));
            }
        }
        return fail("未知接口 " + path);
    }

    private JSONObject init(Map<String, String> form) throws Exception {
        if (!settings.appId.equals(form.get("appId")) || !settings.appKey.equals(form.get("appKey"))) {
            return fail("appId或appKey错误");
        }
        return ok("").put("gameName", settings.gameName)
                .put("loginMode", settings.loginMode)
                .put("floatingMode", settings.floatingMode)
                .put("splash_p", "").put("splash_h", "")
                .put("forgotPwdUrl", USER_HOST + "/page/forgot")
                .put("loginFbTips", "客服：" + settings.gameName)
                .put("bulletinUrl", settings.bulletin ? USER_HOST + "/page/bulletin" : "")
                .put("sdkTitle", settings.gameName)
                .put("userClauseUrl", USER_HOST + "/page/clause")
                .put("ysUrl", USER_HOST + "/page/privacy")
                .put("fcmUrl", USER_HOST + "/page/statement")
                .put("simulatorRegister", "0")
                .put("identifyClose", settings.identify == 2 ? "2" : "1")
                .put("upGame", new JSONObject().put("dUrl", USER_HOST + "/download/game.apk").put("isUp", settings.updateDue ? 1 : 0));
    }

    private User newUser(String account, String password) {
        User user = new User();
        user.userId = String.valueOf(++nextUserId);
        user.account = account;
        user.password = password;
        user.token = hex();
        for (int i = 1; i <= 2; i++) {
            Trumpet trumpet = new Trumpet();
            trumpet.openId = user.userId + "_" + i;
            trumpet.token = hex();
            trumpet.name = "小号" + i;
            user.trumpets.add(trumpet);
        }
        usersByAccount.put(account, user);
        usersByToken.put(user.token, user);
        return user;
    }

    private JSONObject loginAnswer(User user) throws Exception {
        Trumpet trumpet = user.trumpets.get(0);
        JSONObject answer = ok("登录成功")
                .put("userId", user.userId)
                .put("account", user.account)
                .put("gameToken", new MD5Encode().authEncode(user.token, AUTHCODE_KEY))
                .put("gameName", settings.gameName)
                .put("isBindPhone", user.phone != null)
                .put("trumpetData", new JSONObject().put("trumpetToken", trumpet.token).put("openId", trumpet.openId).put("token", trumpet.token).toString())
                .put("webViewUrl", USER_HOST + "/page/center")
                .put("payWebViewUrl", PAY_HOST + "/page/pay")
                .put("aliPayNotifyUrl", PAY_HOST + "/notify/alipay")
                .put("aliPayCoinNotifyUrl", PAY_HOST + "/notify/alipay_coin")
                .put("userToken", user.token)
                .put("closeTrumpet", settings.trumpets ? 0 : 1)
                .put("floatingItems", new JSONArray()
                        .put(new JSONObject().put("name", "客服").put("icon", USER_HOST + "/img/service.png").put("linkUrl", USER_HOST + "/page/service").put("newMsg", true))
                        .put(new JSONObject().put("name", "礼包").put("icon", USER_HOST + "/img/gift.png").put("linkUrl", USER_HOST + "/page/gift").put("newMsg", false)));
        if (settings.identify != 0 && user.identity == null) {
            answer.put("showIdentify", "1");
        }
        if (settings.phoneTips && user.phone == null) {
            answer.put("dialogTips", new JSONObject().put("isCancelTips", true).put("type", 1)
                    .put("msg", "您的账号尚未绑定手机").put("btnText", "去绑定").put("linkUrl", USER_HOST + "/page/bind"));
        }
        return answer;
    }

    private Trumpet trumpetByToken(User user, String token) {
        for (Trumpet t : user.trumpets) {
            if (t.token.equals(token)) {
                return t;
            }
        }
        return null;
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(phoneCodes.get(phone));
    }

    /** The age from the birth date in an 18-digit identity number, or -1 when it holds none. */
    private static int ageOf(String identify) {
        if (!identify.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(identify.substring(6, 10)),
                    Integer.parseInt(identify.substring(10, 12)), Integer.parseInt(identify.substring(12, 14)));
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private String hex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static Map<String, String> parseForm(byte[] body) throws Exception {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
