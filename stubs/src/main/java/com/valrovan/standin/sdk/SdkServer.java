/*
 * Stand-in for the SDK server (the official account calls /v4/..., /V3/...), which can't be had here.
 * A small in-memory HTTP server on 127.0.0.1:18080: accounts, tokens and SMS codes live in memory,
 * SMS codes are printed to standard output. Each path has one handler (ROUTES).
 * The fusion calls (/sdk/...): initialize (its flags from SETTINGS keys "sdk_..."), activation, pay request (an
 * order for the requested name and amount), role collect, online time and bug report (kept in FUSION by path),
 * and the update checks, answered from SETTINGS "update_type" (0 none, 1 patch, 2 diff, 3 full, 4 browser),
 * "update_force", "update_confirm" and "update_md5" (a wrong MD5 to answer instead of the real one). The files they
 * name are made at run time (FILES: a patch apk with lnpatch.info, an old/new apk pair, the bsdiff patch between them
 * made by Debian's bsdiff, the full apk = the new one) and served at /files/<name> with byte ranges (RANGES).
 * Answers use the envelope the SDK reads: {"data":{"ret":0,"msg":"ok","data":{...}}}.
 * Pay: channels, web and sdk orders, the web pay page (unpaid unless a test called setPaidForTest);
 * bind mobile; the real-name page (a well-formed name and id number certify the account).
 * The init answer comes from SETTINGS (defaults below, each overridable by -Dsdkserver.<key>=value).
 */
package com.valrovan.standin.sdk;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {

    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT;

    /** A refusal: ret and msg as the SDK shows them. */
    public static final class Refused extends Exception {
        final int ret;

        public Refused(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** One path: takes the form fields, returns the inner data (or null), or throws Refused. */
    public interface Handler {
        Object handle(Map<String, String> form) throws Refused;
    }

    public static final class Account {
        public String uname, upass, uid, mobile;
        public boolean guest, certified;
    }

    /** An order placed by /V4/order/webpay or /V4/order/sdkpay. */
    public static final class Order {
        public String no, cpOrderId, paytype, roleid, rolename, uname;
        public long amount;
        public volatile boolean paid;
    }

    /** The init answer's values and the login's certification values. */
    public static final Properties SETTINGS = new Properties();
    public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** mobile + "/" + sms type -> code */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> ROLES = new ArrayList<>();
    public static final List<Map<String, String>> BUGS = new ArrayList<>();
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final java.util.Set<String> PAID_FOR_TEST = ConcurrentHashMap.newKeySet();
    private static final Map<String, Boolean> ACCESS_TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static final java.util.concurrent.atomic.AtomicLong UIDS = new java.util.concurrent.atomic.AtomicLong(10000000);
    /** The fusion calls received, by path. */
    public static final Map<String, List<Map<String, String>>> FUSION = new ConcurrentHashMap<>();
    /** The update files by name, and the byte ranges asked for them. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    public static final List<String> RANGES = java.util.Collections.synchronizedList(new ArrayList<>());
    private static final java.util.concurrent.atomic.AtomicLong ORDER_SEQ = new java.util.concurrent.atomic.AtomicLong();
    private static HttpServer server;

    static {
        String[][] defaults = {
                {"is_login", "true"}, {"is_pay", "true"}, {"is_autologin", "true"}, {"isGuest", "true"},
                {"isValroVan", "true"}, {"login_sec", "3"}, {"bind_sec", "5"}, {"skin", "ln4_theme_common"},
                {"login_notice", ""}, {"pay_notice", ""}, {"qq", "800001"}, {"txt_qq", "QQ"},
                {"weixin", "valrovan"}, {"txt_weixin", "微信"}, {"phone", "4000000000"}, {"txt_phone", "电话"},
                {"protocalUrl", URL + "/page/agreement"},
                {"cert_type", "0"}, {"is_force_cert", "0"}, {"force_cert_status", "2"},
                {"sdk_check_login", "1"}, {"sdk_check_pay", "1"}, {"sdk_notice", ""}, {"sdk_login_notice", ""},
                {"sdk_pay_notice", ""}, {"sdk_alive", "300"}, {"sdk_is_anti_addiction", "0"}, {"sdk_is_log", "0"},
                {"sdk_is_update", "0"}, {"sdk_is_vertify", "0"}, {"sdk_vertify_key", ""}, {"sdk_h5_url", ""},
                {"update_type", "0"}, {"update_force", "0"}, {"update_confirm", "1"}, {"update_md5", ""}};
        for (String[] d : defaults) {
            SETTINGS.setProperty(d[0], System.getProperty("sdkserver." + d[0], d[1]));
        }
        ROUTES.put("/v4/app/initialize", SdkServer::initialize);
        ROUTES.put("/V3/user/register_account", f -> register(f.get("uname"), f.get("upass"), null));
        ROUTES.put("/V3/user/register_mobile", f -> {
            checkCode(f.get("mobile"), "2", f.get("code"));
            return register(f.get("mobile"), f.get("upass"), f.get("mobile"));
        });
        ROUTES.put("/V3/sms/send", SdkServer::sendSms);
        ROUTES.put("/v4/user/guest", f -> {
            Account a;
            do {
                a = newAccount("guest" + (100000 + RANDOM.nextInt(900000)), Long.toString(RANDOM.nextLong() & 0xffffffffL, 36), null);
            } while (ACCOUNTS.putIfAbsent(a.uname, a) != null);
            a.guest = true;
            return login(a);
        });
        ROUTES.put("/v4/user/login", f -> {
            Account a = ACCOUNTS.get(String.valueOf(f.get("uname")));
            if (a == null) {
                throw new Refused(1005, "账号不存在");
            }
            if (!a.upass.equals(f.get("upass"))) {
                throw new Refused(1001, "密码错误");
            }
            return login(a);
        });
        ROUTES.put("/v4/user/autologin", f -> {
            String uname = f.get("token") == null ? null : TOKENS.get(f.get("token"));
            if (uname == null) {
                throw new Refused(1004, "登录已失效，请重新登录");
            }
            return login(ACCOUNTS.get(uname));
        });
        ROUTES.put("/V3/user/forget", f -> {
            checkCode(f.get("mobile"), "3", f.get("code"));
            for (Account a : ACCOUNTS.values()) {
                if (f.get("mobile").equals(a.mobile)) {
                    a.upass = f.get("upass");
                    TOKENS.values().removeIf(a.uname::equals);
                    return null;
                }
            }
            throw new Refused(1005, "该手机号未注册");
        });
        ROUTES.put("/V3/role/collect", f -> {
            synchronized (ROLES) {
                ROLES.add(f);
            }
            return null;
        });
        ROUTES.put("/V3/report/bug", f -> {
            synchronized (BUGS) {
                BUGS.add(f);
            }
            return null;
        });
        ROUTES.put("/V4/order/payment", SdkServer::payment);
        ROUTES.put("/V4/order/webpay", f -> {
            Order o = order(f);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", URL + "/page/pay?order=" + o.no);
            data.put("hackjs", URL + "/page/pay.js");
            return data;
        });
        ROUTES.put("/V4/order/sdkpay", SdkServer::sdkOrder);
        ROUTES.put("/v4/user/bind/mobile", f -> {
            Account a = user(f);
            checkCode(f.get("info"), "4", f.get("code"));
            a.mobile = f.get("info");
            return null;
        });
        ROUTES.put("/page/pay", SdkServer::payPage);
        // injected by the pay screen after each page load: a paid order counts as paid even if the page is closed
        ROUTES.put("/page/pay.js", f -> "if (window.valrovanJS && window.payState === 0) valrovanJS.payStatus(0);");
        ROUTES.put("/page/cert", f -> "<html><body><h3>实名认证</h3><form action=\"/page/cert/submit\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + html(f.get("token")) + "\">"
                + "姓名 <input name=\"name\"> 身份证号 <input name=\"idno\"> <input type=\"submit\" value=\"提交\"></form></body></html>");
        ROUTES.put("/page/cert/submit", SdkServer::certSubmit);
        ROUTES.put("/V3/user/isbind", f -> {
            Account a = ACCOUNTS.get(String.valueOf(f.get("account")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_bind", a != null && a.mobile != null ? "1" : "0");
            data.put("mobile", a == null ? null : a.mobile);
            return data;
        });
        ROUTES.put("/sdk/app/initialize", SdkServer::fusionInitialize);
        ROUTES.put("/sdk/pay/request", f -> {
            record("/sdk/pay/request", f);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order_id", "F" + System.currentTimeMillis() + ORDER_SEQ.incrementAndGet());
            data.put("order_name", f.get("order_name"));
            data.put("amount", f.get("amount"));
            data.put("ext", f.get("ext"));
            data.put("pay_notice", SETTINGS.getProperty("sdk_pay_notice"));
            data.put("gold", f.get("amount"));
            data.put("notify_url", URL + "/sdk/pay/notify");
            data.put("ratio", "1");
            data.put("unit", "CNY");
            return data;
        });
        for (String path : new String[]{"/sdk/app/logo", "/sdk/role/collect", "/sdk/user/online", "/sdk/report/bug"}) {
            ROUTES.put(path, f -> {
                record(path, f);
                return null;
            });
        }
        ROUTES.put("/sdk/check/compatupdate", f -> compatUpdate());
        ROUTES.put("/sdk/check/update", f -> {
            Map<String, Object> data = update();
            data.put("url", URL + "/files/full.apk");
            return data;
        });
        ROUTES.put("/sdk/check/diff", f -> {
            Map<String, Object> data = update();
            data.put("md5", md5(file("old.apk")));
            data.put("md5_new", md5(file("new.apk")));
            data.put("url", URL + "/files/update.patch");
            return data;
        });
        ROUTES.put("/page/agreement", f -> "<html><body><h3>User agreement</h3><p>Play fair.</p></body></html>");
    }

    private SdkServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("SDK server stand-in can't listen on " + PORT, e);
        }
        server.createContext("/", SdkServer::serve);
        server.createContext("/files/", SdkServer::serveFile);
        server.start();
        log("listening on " + URL);
    }

    static void log(String s) {
        System.out.println("[sdk-server] " + s);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler h = ROUTES.get(path);
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        if (h == null) {
            status = 404;
            body = "{}";
        } else {
            Map<String, String> form = parseForm(read(ex.getRequestBody()));
            if (ex.getRequestURI().getQuery() != null) {
                form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            }
            Map<String, Object> inner = new LinkedHashMap<>();
            try {
                if (!path.startsWith("/page/") && !path.equals("/v4/app/initialize")
                        && !path.equals("/sdk/app/initialize") && !path.equals("/sdk/app/logo")
                        && !ACCESS_TOKENS.containsKey(String.valueOf(form.get("access_token")))) {
                    throw new Refused(1010, "access_token无效，请重新初始化");
                }
                Object data = h.handle(form);
                if (data instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = (String) data;
                } else {
                    inner.put("ret", 0);
                    inner.put("msg", "ok");
                    if (data != null) {
                        inner.put("data", data);
                    }
                    body = null;
                }
            } catch (Refused r) {
                inner.put("ret", r.ret);
                inner.put("msg", r.getMessage());
                body = null;
            }
            if (body == null) {
                Map<String, Object> outer = new LinkedHashMap<>();
                outer.put("data", inner);
                body = GSON.toJson(outer);
            }
            log(path + " " + (inner.isEmpty() ? status : inner.get("ret") + " " + inner.get("msg")));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An update file, made on first use. */
    public static synchronized byte[] file(String name) {
        if (!FILES.containsKey(name)) {
            FILES.put(name, make(name));
        }
        return FILES.get(name);
    }

    private static byte[] make(String name) {
        try {
            if (name.equals("update.patch")) {
                java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("sdkserver");
                java.nio.file.Files.write(dir.resolve("old"), file("old.apk"));
                java.nio.file.Files.write(dir.resolve("new"), file("new.apk"));
                Process p = new ProcessBuilder("bsdiff", "old", "new", "patch").directory(dir.toFile()).inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IOException("bsdiff failed");
                }
                return java.nio.file.Files.readAllBytes(dir.resolve("patch"));
            }
            if (name.equals("full.apk")) {
                return file("new.apk");
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
                if (name.equals("patch.apk")) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("lnpatch.info"));
                    zip.write("1.0.0-9\n".getBytes(StandardCharsets.UTF_8));
                } else if (name.equals("old.apk") || name.equals("new.apk")) {
                    // 48 KB of classes that don't compress, of which the new version changes a part
                    byte[] dex = new byte[48 * 1024];
                    new java.util.Random(1).nextBytes(dex);
                    if (name.equals("new.apk")) {
                        java.util.Arrays.fill(dex, 20000, 21000, (byte) 7);
                    }
                    zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
                    zip.write(name.getBytes(StandardCharsets.UTF_8));
                    zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
                    zip.write(dex);
                } else {
                    throw new IllegalArgumentException("no file " + name);
                }
            }
            return buf.toByteArray();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] b) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(b)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object compatUpdate() {
        String type = SETTINGS.getProperty("update_type");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_force", "0".equals(type) ? "0" : SETTINGS.getProperty("update_force"));
        data.put("update_type", type);
        if (!"0".equals(type)) {
            String name = type.equals("1") ? "patch.apk" : type.equals("2") ? "update.patch" : "full.apk";
            String md5 = SETTINGS.getProperty("update_md5");
            data.put("md5", md5.isEmpty() ? md5(file(name)) : md5);
            data.put("url", URL + "/files/" + name);
            data.put("length", file(name).length);
            data.put("title", "新版本");
            data.put("remark", "修复已知问题");
            data.put("full_url", URL + "/files/" + (type.equals("2") ? "new.apk" : "full.apk"));
            data.put("full_md5", md5(file(type.equals("2") ? "new.apk" : "full.apk")));
            data.put("is_confirm", SETTINGS.getProperty("update_confirm"));
        }
        return data;
    }

    /** The deprecated checks: 0 none, 1 optional, 2 forced. */
    private static Map<String, Object> update() {
        String type = SETTINGS.getProperty("update_type");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_update", "0".equals(type) ? "0" : "1".equals(SETTINGS.getProperty("update_force")) ? "2" : "1");
        data.put("title", "新版本");
        data.put("remark", "修复已知问题");
        return data;
    }

    private static void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] file;
        try {
            file = file(name);
        } catch (RuntimeException e) {
            file = null;
        }
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        log("/files/" + name + (range == null ? "" : " " + range));
        if (range != null) {
            RANGES.add(range);
        }
        if (file == null || from > file.length) {
            ex.sendResponseHeaders(file == null ? 404 : 416, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from == 0 ? -1 : file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static Object initialize(Map<String, String> form) throws Refused {
        if (form.get("appid") == null || form.get("appid").isEmpty()) {
            throw new Refused(1009, "appid不能为空");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : SETTINGS.stringPropertyNames()) {
            if (!k.startsWith("cert_") && !k.contains("force_cert") && !k.startsWith("sdk_")) {
                String v = SETTINGS.getProperty(k);
                data.put(k, v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v)
                        : v.matches("-?\\d+") && k.endsWith("_sec") ? (Object) Integer.valueOf(v) : v);
            }
        }
        String token = newToken();
        ACCESS_TOKENS.put(token, true);
        data.put("access_token", token);
        return data;
    }

    private static void record(String path, Map<String, String> form) {
        FUSION.computeIfAbsent(path, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(form);
    }

    private static Object fusionInitialize(Map<String, String> form) throws Refused {
        if (form.get("appid") == null || form.get("appid").isEmpty()) {
            throw new Refused(1009, "appid不能为空");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : SETTINGS.stringPropertyNames()) {
            if (k.startsWith("sdk_")) {
                String v = SETTINGS.getProperty(k);
                data.put(k.substring(4), k.equals("sdk_alive") ? (Object) Long.valueOf(v) : v);
            }
        }
        String token = newToken();
        ACCESS_TOKENS.put(token, true);
        data.put("access_token", token);
        return data;
    }

    private static Account newAccount(String uname, String upass, String mobile) {
        Account a = new Account();
        a.uname = uname;
        a.upass = upass;
        a.mobile = mobile;
        a.uid = String.valueOf(UIDS.incrementAndGet());
        return a;
    }

    private static Object register(String uname, String upass, String mobile) throws Refused {
        if (uname == null || uname.isEmpty() || upass == null || upass.isEmpty()) {
            throw new Refused(1006, "账号或密码不能为空");
        }
        if (ACCOUNTS.putIfAbsent(uname, newAccount(uname, upass, mobile)) != null) {
            throw new Refused(1002, "该账号已被注册");
        }
        return null;
    }

    private static Object sendSms(Map<String, String> form) throws Refused {
        String mobile = form.get("mobile");
        if (mobile == null || !mobile.matches("\\d{6,15}")) {
            throw new Refused(1007, "手机号码格式错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(mobile + "/" + form.get("type"), code);
        log("SMS to " + mobile + " (type " + form.get("type") + "): code " + code);
        return null;
    }

    private static void checkCode(String mobile, String type, String code) throws Refused {
        String sent = SMS_CODES.get(mobile + "/" + type);
        if (sent == null || !sent.equals(code)) {
            throw new Refused(1003, "验证码错误");
        }
        SMS_CODES.remove(mobile + "/" + type);
    }

    private static Object login(Account a) {
        String token = newToken();
        TOKENS.put(token, a.uname);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", a.uname);
        data.put("token", token);
        data.put("uid", a.uid);
        data.put("passwd", Base64.getEncoder().encodeToString(a.upass.getBytes(StandardCharsets.UTF_8)));
        data.put("is_bind", a.mobile != null ? "1" : "0");
        data.put("is_guest", a.guest ? "1" : "0");
        data.put("cert_type", a.certified ? "0" : SETTINGS.getProperty("cert_type"));
        data.put("cert_url", URL + "/page/cert?token=" + token);
        data.put("is_force_cert", SETTINGS.getProperty("is_force_cert"));
        data.put("force_cert_status", SETTINGS.getProperty("force_cert_status"));
        return data;
    }

    /** Marks the order with this cp_order_id paid: the pay page then answers paid. Tests only. */
    public static void setPaidForTest(String cpOrderId) {
        PAID_FOR_TEST.add(cpOrderId);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Account user(Map<String, String> f) throws Refused {
        String uname = f.get("token") == null ? null : TOKENS.get(f.get("token"));
        if (uname == null) {
            throw new Refused(1004, "登录已失效，请重新登录");
        }
        return ACCOUNTS.get(uname);
    }

    private static long fen(Map<String, String> f) throws Refused {
        try {
            long fen = Long.parseLong(String.valueOf(f.get("amount")));
            if (fen > 0) {
                return fen;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Refused(1011, "金额错误（单位：分）");
    }

    private static final String[][] CHANNELS = {{"网页支付", "web", "false"}, {"支付宝", "alipay", "true"}, {"银联", "upacp", "true"}};

    private static Object payment(Map<String, String> f) throws Refused {
        user(f);
        List<Map<String, Object>> channels = new ArrayList<>();
        for (String[] c : CHANNELS) {
            Map<String, Object> ch = new LinkedHashMap<>();
            ch.put("name", c[0]);
            ch.put("identify", c[1]);
            ch.put("clientIdentify", c[1]);
            ch.put("isSdk", Boolean.valueOf(c[2]));
            channels.add(ch);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lnTips", "1元=10元宝");
        data.put("amount", fen(f));
        data.put("channels", channels);
        return data;
    }

    private static Order order(Map<String, String> f) throws Refused {
        Account a = user(f);
        Order o = new Order();
        o.amount = fen(f);
        o.cpOrderId = f.get("cp_order_id");
        o.paytype = f.get("paytype");
        o.roleid = f.get("roleid");
        o.rolename = f.get("rolename");
        o.uname = a.uname;
        if (o.cpOrderId == null || o.cpOrderId.isEmpty()) {
            throw new Refused(1012, "订单号不能为空");
        }
        o.no = "P" + UIDS.incrementAndGet();
        ORDERS.put(o.no, o);
        return o;
    }

    private static Object sdkOrder(Map<String, String> f) throws Refused {
        String paytype = f.get("paytype");
        if (!"alipay".equals(paytype) && !"upacp".equals(paytype)) {
            throw new Refused(1013, "不支持的支付方式");
        }
        Order o = order(f);
        Map<String, Object> data = new LinkedHashMap<>();
        if ("upacp".equals(paytype)) {
            data.put("tn", o.no);
            data.put("serverMode", "01");
        } else {
            data.put("orderId", o.no);
            data.put("partner", "2088000000000000");
            data.put("seller_email", "pay@valrovan.example");
            data.put("private_key", newToken());
            data.put("notify_url", URL + "/notify/alipay");
            data.put("callback_url", URL + "/page/pay?order=" + o.no);
        }
        return data;
    }

    /** The web pay page: its button reports the order's state to the SDK (0 paid, 1 unpaid). */
    private static Object payPage(Map<String, String> f) throws Refused {
        Order o = ORDERS.get(String.valueOf(f.get("order")));
        if (o == null) {
            throw new Refused(1014, "订单不存在");
        }
        o.paid |= PAID_FOR_TEST.contains(o.cpOrderId);
        int state = o.paid ? 0 : 1;
        return "<html><head><script>var payState = " + state + ";</script></head><body><h3>订单 " + o.no + "</h3>"
                + "<p>金额 ￥" + o.amount / 100 + "." + String.format("%02d", o.amount % 100) + "</p>"
                + "<button onclick=\"valrovanJS.payCallback(" + state + ")\">支付</button> "
                + "<button onclick=\"valrovanJS.payCallback(-10)\">取消</button></body></html>";
    }

    /** The real-name form's answer: a well-formed name and id number certify the account. */
    private static Object certSubmit(Map<String, String> f) throws Refused {
        Account a = user(f);
        boolean ok = f.get("name") != null && !f.get("name").trim().isEmpty()
                && f.get("idno") != null && f.get("idno").matches("\\d{17}[\\dXx]");
        a.certified |= ok;
        return "<html><body><p>" + (ok ? "认证成功" : "姓名或身份证号错误") + "</p><script>valrovanJS.setCertType("
                + (ok ? 0 : 1) + ");</script></body></html>";
    }
}
