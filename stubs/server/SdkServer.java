/*
 * SdkServer —— SDK 后端（登录与计费服务）的替身，不是真正的服务。
 *
 * 真正的后端无法取得，这个文件在本机扮演它；契约见 shared/reference/backend-api.md。
 * 只用 JDK（com.sun.net.httpserver），只监听 127.0.0.1；下面的路径在任意前缀下都可用（按路径结尾匹配）：
 *   POST {前缀}/api/sdk                     SDK 的全部 service（login、quick_reg、register、orderCreate ……）
 *   GET  {前缀}/mobile/float                悬浮球网页（调用 FloatWebView 的 JSInterface）
 *   POST {前缀}/mobile/float/password       悬浮球网页里的修改密码表单
 *   GET  {前缀}/mobile/float/game_agreement 游戏服务协议
 *   GET  {前缀}/mobile/service              客服页（显示 game_id / channel_id / user_id）
 *   GET  {前缀}/mobile/pay?order_id=…       orderCreate 的 pay_info 指向的收银台页
 * 每个回答都由请求和自己的内存状态算出（账号、短信验证码、实名、订单、角色统计、日志），没有写死的回答。
 * 它不收款：订单一直未支付，只有测试调用 markPaid 才变成已支付。
 *
 * 启动：java stubs/server/SdkServer.java [端口，默认 8765] [策略键=值 ...]
 * 测试里：SdkServer s = SdkServer.start(0); s.setPolicy(...); ... s.stop();
 */
package cn.drabeto.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    private static final int EXPIRES_IN = 7200;                 // ticket 有效秒数
    private static final long HOUR = 3600 * 1000L;              // 验证码、找回密码授权的有效期
    private static final List<String> POLICY_KEYS = Arrays.asList("pop_login_phone", "pop_login_idcard",
            "pop_reg_phone", "pop_reg_idcard", "float_window", "game_discount", "float_window_url", "login_key");
    // 签名时要补回的键（SDK 把值为 null 的键从 body 里丢掉，签名里却写成 key=null）：公共参数 + 各 service 自己的键
    private static final String PUBLIC_KEYS = "channel_id,device,extension,game_id,imei,isSimulator,login_type,"
            + "macAddress,model,sdkVersion,system_version,valid_type";
    private static final Map<String, String> SIGNED_KEYS = new HashMap<>();
    private static final Pattern PAIR = Pattern.compile(
            "\\G\\s*,?\\s*\"([A-Za-z_]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"(?=\\s*(?:,\\s*\"[A-Za-z_]+\"\\s*:|\\}))", Pattern.DOTALL);
    private static final Pattern JSON_ESCAPE = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|([\"\\\\/bfnrt]))");
    private static final String ALNUM = "abcdefghjkmnpqrstuvwxyz23456789";

    static {
        String[] t = {"login", "user_name,password", "register1", "user_name,password,register_type",
            "register2", "phone,password,register_type,verify", "register3", "user_name,phone,password,verify,register_type",
            "send_phone_verify", "phone,type", "phone_user_list", "phone,verify", "set_pwd", "user_name,password",
            "set_idcard", "user_name,password,realname,id_card", "set_phone", "phone,verify,user_id",
            "orderCreate", "user_id,user_name,server_id,money,real_money,payment_type,cp_order,cp_data,goods_name,desc,gain,role_id,role_name",
            "get_role_sdk", "type,user_id,server_id,server_name,role_id,role_level,role_name", "verifyUser", "user_name,type"};
        for (int i = 0; i < t.length; i += 2) SIGNED_KEYS.put(t[i], t[i + 1]);
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> policy = new HashMap<>();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();  // 账号名 → 字段
    private final Map<String, String[]> smsCodes = new HashMap<>();                   // 手机 → {验证码, 发出时刻}
    private final Map<String, Long> resetGrants = new HashMap<>();                    // 手机验证过、可以 set_pwd 的账号
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();    // 订单号 → 字段
    private final Set<String> whitelist = new HashSet<>();
    private final List<String> roles = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private SdkServer(int port) throws IOException {
        for (String k : POLICY_KEYS) policy.put(k, k.startsWith("pop_") || k.equals("float_window") ? "0" : "");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------- 给测试用的接口 ----------------

    /** 在 127.0.0.1:port 启动（0 = 任意空闲端口） */
    public static SdkServer start(int port) {
        try {
            return new SdkServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** pop_login_phone / pop_reg_phone：0，1 绑手机，2 必须绑（只在账号没有手机时发）；pop_login_idcard / pop_reg_idcard：0，1 实名，
     *  2 必须实名（只在没有实名时发；空 = 不发这个键）；float_window：1 登录后显示悬浮球；game_discount：折扣百分比（空 = 不发）；
     *  float_window_url：非空时照发；login_key：非空时校验 sign */
    public synchronized void setPolicy(String key, String value) {
        if (!POLICY_KEYS.contains(key)) throw new IllegalArgumentException("unknown policy " + key);
        policy.put(key, value == null ? "" : value);
    }

    /** 唯一能让订单变成已支付的办法 */
    public synchronized void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) throw new IllegalArgumentException("unknown order " + orderId);
        orders.get(orderId).put("status", "paid");
    }

    /** "unpaid" / "paid"；没有这个订单时为 null */
    public synchronized String orderStatus(String orderId) {
        return orders.containsKey(orderId) ? orders.get(orderId).get("status") : null;
    }

    /** 全部订单的副本（按创建顺序）：order_id、status、user_id、user_name、game_id、money、real_money、payment_type、cp_order、cp_data、desc、server_id、role_id、role_name */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> o : orders.values()) list.add(new LinkedHashMap<>(o));
        return list;
    }

    public synchronized void ban(String userName) {
        if (!accounts.containsKey(userName)) throw new IllegalArgumentException("unknown account " + userName);
        accounts.get(userName).put("banned", "1");
    }

    /** verifyUser 的白名单：机型（SDK 发的 model，即 BRAND_MODEL）或账号名 */
    public synchronized void whitelist(String modelOrUser) {
        whitelist.add(modelOrUser);
    }

    /** 直接建一个账号（明文密码），返回用户 id */
    public synchronized String addAccount(String userName, String plainPassword) {
        if (accounts.containsKey(userName)) throw new IllegalArgumentException("taken " + userName);
        return newAccount(userName, md5(plainPassword), "").get("id");
    }

    /** 账号字段的副本：id、name、password（md5，与 SDK 发的相同）、phone、realname、id_card、banned（"0"/"1"）、ticket、ticket_time；没有时为 null */
    public synchronized Map<String, String> account(String userName) {
        Map<String, String> a = accounts.get(userName);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** 这个手机当前的验证码；没有时为 null */
    public synchronized String smsCode(String phone) {
        return smsCodes.containsKey(phone) ? smsCodes.get(phone)[0] : null;
    }

    /** 角色统计，每条一行："user_id=… server_id=… server_name=… role_id=… role_level=… role_name=…" */
    public synchronized List<String> roles() {
        return new ArrayList<>(roles);
    }

    /** sdk_log 收到的日志，每条一行："<log_service> <return>" */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public static void main(String[] args) throws InterruptedException {
        SdkServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        for (int i = 1; i < args.length; i++) {
            int eq = Math.max(args[i].indexOf('='), 0);
            s.setPolicy(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        System.out.println("[SdkServer] SDK 后端替身 http://127.0.0.1:" + s.port() + " " + s.policy);
        Thread.currentThread().join();
    }

    // ---------------- HTTP ----------------

    private static final class Reply {
        int status = 200, code;
        String type = "application/json; charset=utf-8", body, msg, log;
        Object data;

        Reply(int code, String msg, Object data, String log) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.log = log;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String body = readBody(ex.getRequestBody());
            Reply r = route(ex.getRequestMethod(), path, host == null || host.isEmpty() ? "127.0.0.1:" + port() : host,
                    query(ex.getRequestURI().getRawQuery()), body);
            System.out.println("[SdkServer] " + ex.getRequestMethod() + " " + path + " " + r.log);
            byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } catch (RuntimeException e) {           // 替身自己的错：打印出来，仍回 200（非 200 会让 SDK 重试三次）
            e.printStackTrace(System.out);
            byte[] b = answer(fail("服务器内部错误"), "error").body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private synchronized Reply route(String method, String path, String host, Map<String, String> q, String body) {
        String[] ends = {"/api/sdk", "/mobile/float/game_agreement", "/mobile/float/password", "/mobile/float",
            "/mobile/service", "/mobile/pay"};
        for (String p : ends) {
            if (!path.endsWith(p) || method.equals("POST") != (p.equals("/api/sdk") || p.endsWith("/password"))) {
                continue;
            }
            String base = "http://" + host + path.substring(0, path.length() - p.length()).replaceAll("/+$", "");
            if (p.equals("/api/sdk")) return api(base, body);
            if (p.endsWith("/password")) return answer(floatPassword(query(body)), "float password");
            if (p.endsWith("/game_agreement")) return page(200, "游戏服务协议", AGREEMENT, "agreement");
            if (p.equals("/mobile/float")) return floatPage(base, q);
            if (p.equals("/mobile/service")) return servicePage(q);
            return payPage(s(q.get("order_id")));
        }
        return page(404, "404", "<p>没有这个页面</p>", "-> 404");
    }

    // ---------------- POST …/api/sdk ----------------

    private Reply api(String base, String body) {
        Map<String, String> top = new HashMap<>();
        Map<String, String> d = parseBody(body, top);
        String service = s(top.get("service"));
        if (service.isEmpty()) return answer(fail("请求格式错误"), "?");
        return answer(signOk(service, top, d) ? serve(service, base, top, d) : fail("签名错误"), service);
    }

    private Reply serve(String service, String base, Map<String, String> top, Map<String, String> d) {
        if (service.equals("login")) return login(d);
        if (service.equals("quick_reg")) return quickReg();
        if (service.equals("register")) return register(d);
        if (service.equals("send_phone_verify")) return sendCode(s(d.get("phone")).trim());
        if (service.equals("phone_user_list")) return phoneUserList(d);
        if (service.equals("set_pwd")) return setPwd(d);
        if (service.equals("set_idcard")) return setIdcard(d);
        if (service.equals("set_phone")) return setPhone(d);
        if (service.equals("orderCreate")) return orderCreate(base, d);
        if (service.equals("get_role_sdk")) return roleStat(d);
        if (service.equals("sdk_log")) {
            logs.add(s(top.get("log_service")) + " " + s(top.get("return")));
            return ok("ok", map(), "");
        }
        if (service.equals("verifyUser")) {    // 白名单里的机型或账号才放行（JudgeSimulatorUtil.sendSimulator 只读 state.code）
            boolean in = whitelist.contains(s(d.get("model"))) || whitelist.contains(s(d.get("user_name")));
            return in ? ok("ok", map(), s(d.get("model"))) : fail("抱歉，该用户不处于白名单，请联系客服");
        }
        return fail("未知服务: " + service);
    }

    /** {"state":{"code":…,"msg":"…"},"data":…}（失败时 data 为 {}），总是 HTTP 200 */
    private static Reply answer(Reply r, String what) {
        r.body = json(map("state", map("code", r.code, "msg", r.msg), "data", r.data == null ? map() : r.data));
        r.log = what + " -> " + r.code + " " + r.msg + (r.log.isEmpty() ? "" : " (" + r.log + ")");
        return r;
    }

    private static Reply ok(String msg, Object data, String log) {
        return new Reply(1, msg, data, log);
    }

    private static Reply fail(String msg) {
        return new Reply(0, msg, null, "");
    }

    /** 一键注册：新账号名和密码由服务端生成，明文密码放在 data.password（LoginView 存到本地，之后 login 发它的 md5） */
    private Reply quickReg() {
        String name = "fy" + (10000000 + rnd.nextInt(90000000));
        while (accounts.containsKey(name)) name = "fy" + (10000000 + rnd.nextInt(90000000));
        String plain = random(ALNUM, 8);
        Map<String, Object> m = session(newAccount(name, md5(plain), ""), "pop_reg_");
        m.put("password", plain);
        return ok("注册成功", m, name);
    }

    /** 给手机发验证码（这里不发短信：验证码放在 data.code，FindPassMain 要读它，并打印出来） */
    private Reply sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误");
        String code = random("0123456789", 6);
        smsCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
        return ok("发送成功", map("code", code, "phone", phone), "短信验证码 " + phone + " = " + code);
    }

    /** login：已知账号 + SDK 发来的 md5 密码；封禁的账号照 LoginView 的约定回 status "0"，不发 ticket */
    private Reply login(Map<String, String> d) {
        Map<String, String> a = accounts.get(s(d.get("user_name")));
        if (a == null || !a.get("password").equalsIgnoreCase(s(d.get("password")))) return fail("账号或密码错误");
        if (a.get("banned").equals("1")) {
            return ok("帐号目前封禁", map("id", a.get("id"), "ticket", "", "expires_in", 0, "status", "0",
                    "pop_login_phone", 0, "pop_login_idcard", 0), "banned " + a.get("name"));
        }
        return ok("登录成功", session(a, "pop_login_"), a.get("name"));
    }

    /** register：type 1 账号+密码；type 2 手机+验证码+密码（手机号就是账号）；type 3 账号+手机+验证码+密码 */
    private Reply register(Map<String, String> d) {
        String type = s(d.get("register_type"));
        String phone = s(d.get("phone")).trim();
        String name = type.equals("2") || (type.equals("3") && s(d.get("user_name")).isEmpty()) ? phone : s(d.get("user_name"));
        if (!type.matches("[123]")) return fail("注册类型错误");
        if (type.equals("1") && !name.matches("[a-zA-Z0-9]{6,20}")) return fail("账号须为6-20位字母或数字");
        if (!type.equals("1") && !phone.matches("1\\d{10}")) return fail("手机号格式错误");
        if (!s(d.get("password")).matches("[0-9a-fA-F]{32}")) return fail("密码格式错误");
        if (accounts.containsKey(name)) return fail(type.equals("2") ? "该手机号已注册" : "该账号已被注册");
        if (!type.equals("1") && !takeCode(phone, s(d.get("verify")))) return fail("验证码错误或已过期");
        Map<String, String> a = newAccount(name, d.get("password").toLowerCase(), type.equals("1") ? "" : phone);
        return ok("注册成功", session(a, "pop_reg_"), name);
    }

    /** 登录 / 注册成功的 data：发新 ticket，附上 SDK 据以分流的开关 */
    private Map<String, Object> session(Map<String, String> a, String pop) {
        a.put("ticket", random("0123456789abcdef", 32));
        a.put("ticket_time", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> m = map("id", a.get("id"), "name", a.get("name"), "ticket", a.get("ticket"),
                "expires_in", EXPIRES_IN, "status", "1",
                pop + "phone", a.get("phone").isEmpty() ? policyInt(pop + "phone") : 0,
                pop + "idcard", a.get("realname").isEmpty() ? policyInt(pop + "idcard") : 0,
                "float_window", policyInt("float_window"), "isAdult", adult(a.get("id_card")) ? 1 : 0);
        if (policy.get(pop + "idcard").isEmpty()) m.remove(pop + "idcard");
        if (!policy.get("game_discount").isEmpty()) m.put("game_discount", policyInt("game_discount"));
        if (!policy.get("float_window_url").isEmpty()) m.put("float_window_url", policy.get("float_window_url"));
        return m;
    }

    /** 找回密码：手机 + 验证码 → 这个手机绑定的账号；列出的账号一小时内可以 set_pwd */
    private Reply phoneUserList(Map<String, String> d) {
        String phone = s(d.get("phone")).trim();
        if (!codeValid(phone, s(d.get("verify")))) return fail("验证码错误或已过期");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : accounts.values()) {
            if (a.get("phone").equals(phone)) {
                list.add(map("id", a.get("id"), "name", a.get("name")));
                resetGrants.put(a.get("name"), System.currentTimeMillis());
            }
        }
        if (list.isEmpty()) return fail("该手机号没有绑定账号");
        smsCodes.remove(phone);
        return ok("获取成功", list, list.size() + " 个账号");
    }

    /** set_pwd 只带账号名和新密码，所以只给刚经 phone_user_list 验证过手机的账号改 */
    private Reply setPwd(Map<String, String> d) {
        String name = s(d.get("user_name"));
        Long granted = resetGrants.get(name);
        if (granted == null || System.currentTimeMillis() - granted > HOUR) return fail("请先通过手机验证");
        if (!s(d.get("password")).matches("[0-9a-fA-F]{32}")) return fail("密码格式错误");
        accounts.get(name).put("password", d.get("password").toLowerCase());
        resetGrants.remove(name);
        return ok("密码修改成功", map(), name);
    }

    /** 实名：账号 + 密码 + 姓名 + 18 位身份证（校验码、出生日期） */
    private Reply setIdcard(Map<String, String> d) {
        Map<String, String> a = accounts.get(s(d.get("user_name")));
        String pwd = s(d.get("password"));
        String realname = s(d.get("realname")).trim();
        String idCard = s(d.get("id_card")).trim().toUpperCase();
        if (a == null) return fail("账号不存在");
        if (!a.get("password").equalsIgnoreCase(pwd)) return fail("密码错误");
        if (!a.get("realname").isEmpty()) return fail("该账号已实名认证");
        if (realname.length() < 2 || realname.length() > 20 || realname.matches(".*\\d.*")) return fail("请输入真实姓名");
        if (birth(idCard) == null) return fail("身份证号码格式错误");
        a.put("realname", realname);
        a.put("id_card", idCard);
        return ok("实名认证成功", map("is_idcard_valid", 1, "isAdult", adult(idCard) ? 1 : 0), a.get("name"));
    }

    private Reply setPhone(Map<String, String> d) {
        Map<String, String> a = byId(s(d.get("user_id")));
        String phone = s(d.get("phone")).trim();
        if (a == null) return fail("用户不存在，请重新登录");
        if (!a.get("phone").isEmpty()) return fail("该账号已绑定手机");
        if (!takeCode(phone, s(d.get("verify")))) return fail("验证码错误或已过期");
        a.put("phone", phone);
        return ok("绑定成功", map("user_id", a.get("id"), "phone", phone), a.get("name"));
    }

    /** 下单：生成未支付订单，pay_info 是本服务收银台页的地址（请求的 Host + 路径前缀）。
     *  同一游戏、同一 cp_order、同一用户、同一金额再下单时沿用原来的未支付订单 */
    private Reply orderCreate(String base, Map<String, String> d) {
        Map<String, String> a = byId(s(d.get("user_id")));
        String money = s(d.get("money"));
        String real = d.containsKey("real_money") ? s(d.get("real_money")) : money;
        String cp = s(d.get("cp_order"));
        if (a == null) return fail("用户不存在，请重新登录");
        if (a.get("banned").equals("1")) return fail("帐号目前封禁");
        if (!money.matches("[1-9]\\d{0,8}") || !real.matches("[1-9]\\d{0,8}") || Long.parseLong(real) < Long.parseLong(money)) {
            return fail("金额错误");
        }
        if (payName(s(d.get("payment_type"))) == null) return fail("不支持的支付方式");
        if (cp.isEmpty()) return fail("缺少游戏订单号");
        Map<String, String> o = null;
        for (Map<String, String> x : orders.values()) {
            if (x.get("cp_order").equals(cp) && x.get("game_id").equals(s(d.get("game_id")))) {
                if (x.get("status").equals("paid")) return fail("订单已支付");
                if (!x.get("user_id").equals(a.get("id")) || !x.get("money").equals(money)) return fail("订单号重复");
                o = x;
            }
        }
        if (o == null) {
            o = new LinkedHashMap<>();
            o.put("order_id", String.format("SDK%tY%<tm%<td%05d", new java.util.Date(), nextOrder++));
            o.put("status", "unpaid");
            orders.put(o.get("order_id"), o);
        }
        o.put("user_id", a.get("id"));
        o.put("user_name", a.get("name"));
        for (String k : "game_id,money,payment_type,cp_order,cp_data,desc,server_id,role_id,role_name".split(",")) o.put(k, s(d.get(k)));
        o.put("real_money", real);
        String url = base + "/mobile/pay?order_id=" + o.get("order_id");
        return ok("下单成功", map("order_id", o.get("order_id"), "money", Integer.parseInt(money), "pay_info", url),
                o.get("order_id") + " " + money + "分 " + payName(o.get("payment_type")));
    }

    private Reply roleStat(Map<String, String> d) {
        if (byId(s(d.get("user_id"))) == null) return fail("用户不存在");
        StringBuilder b = new StringBuilder();
        for (String k : "type,user_id,server_id,server_name,role_id,role_level,role_name".split(",")) {
            b.append(b.length() == 0 ? "" : " ").append(k).append('=').append(s(d.get(k)));
        }
        roles.add(b.toString());
        return ok("ok", map(), b.toString());
    }

    /** policy login_key 非空时：sign = md5(service + time + 按键排序的 k=v（缺的键记作 null）+ login_key) */
    private boolean signOk(String service, Map<String, String> top, Map<String, String> d) {
        String key = policy.get("login_key");
        if (key.isEmpty()) return true;
        TreeMap<String, String> all = new TreeMap<>(d);
        String own = SIGNED_KEYS.get(service.equals("register") ? service + s(d.get("register_type")) : service);
        for (String k : (PUBLIC_KEYS + (own == null ? "" : "," + own)).split(",")) if (!all.containsKey(k)) all.put(k, "null");
        StringBuilder b = new StringBuilder(service).append(s(top.get("time")));
        for (Map.Entry<String, String> e : all.entrySet()) b.append(e.getKey()).append('=').append(e.getValue());
        return md5(b.append(key).toString()).equalsIgnoreCase(s(top.get("sign")));
    }

    // ---------------- 页面 ----------------

    /** 悬浮球页：{前缀}/mobile/float?game_id=…&user_id=…&time=…&sign=…&device=Android */
    private Reply floatPage(String base, Map<String, String> q) {
        String uid = s(q.get("user_id"));
        Map<String, String> a = byId(uid);
        if (!floatSignOk(q)) return page(403, "个人中心", "<p>签名错误</p>", "-> 403 sign");
        if (a == null) return page(200, "个人中心", "<p>未登录</p><p><button onclick=\"closeFloat()\">返回游戏</button></p>" + FLOAT_JS, "-> not logged in");
        String phone = a.get("phone");
        String auth = "game_id=" + s(q.get("game_id")) + "&user_id=" + uid + "&time=" + s(q.get("time")) + "&sign=" + s(q.get("sign"));
        String service = base + "/mobile/service?game_id=" + s(q.get("game_id")) + "&channel_id=&user_id=" + uid;
        String html = "<p>账号：<b id=\"name\">" + esc(a.get("name")) + "</b>（ID " + esc(uid) + "）</p>"
                + "<p>手机：" + (phone.isEmpty() ? "未绑定" : phone.substring(0, 3) + "****" + phone.substring(7)) + "</p>"
                + "<p>实名：" + (a.get("realname").isEmpty() ? "未实名" : "已实名") + "</p>"
                + "<p><button onclick=\"closeFloat()\">返回游戏</button> <button onclick=\"hideFloat()\">隐藏悬浮球</button> "
                + "<button onclick=\"loginOut()\">切换账号</button></p>"
                + "<p><button onclick=\"copyInfo('" + esc(uid) + "')\">复制用户ID</button> "
                + "<button onclick=\"openCustomBrowserWithUrl('" + esc(service) + "')\">联系客服</button></p>"
                + "<h4>修改密码</h4><form id=\"pwd\" data-auth=\"" + esc(auth) + "\" onsubmit=\"return changePwd()\">"
                + "<input id=\"old\" type=\"password\" placeholder=\"原密码\"> "
                + "<input id=\"new\" type=\"password\" placeholder=\"新密码（6-32位字母或数字）\"> "
                + "<button type=\"submit\">确定</button></form><p id=\"tip\"></p>" + FLOAT_JS;
        return page(200, "个人中心", html, "-> " + a.get("name"));
    }

    /** 悬浮球页的修改密码表单（game_id、user_id、time、sign 同页面链接，old、password 为明文）；
     *  成功后页面调用 SDK 注入的 resetUserPassword(name, 新密码) 更新本地账号 */
    private Reply floatPassword(Map<String, String> f) {
        Map<String, String> a = byId(s(f.get("user_id")));
        String pwd = s(f.get("password"));
        if (!floatSignOk(f) || a == null) return fail("未登录");
        if (!a.get("password").equals(md5(s(f.get("old"))))) return fail("原密码错误");
        if (!pwd.matches("[a-zA-Z0-9]{6,32}")) return fail("新密码须为6-32位字母或数字");
        a.put("password", md5(pwd));
        return ok("密码修改成功", map("name", a.get("name")), a.get("name"));
    }

    /** 悬浮球链接的 sign = md5("game_id=" + gid + "user_id=" + uid + "time=" + t + login_key)；policy login_key 为空时不查 */
    private boolean floatSignOk(Map<String, String> q) {
        String key = policy.get("login_key");
        return key.isEmpty() || md5("game_id=" + s(q.get("game_id")) + "user_id=" + s(q.get("user_id"))
                + "time=" + s(q.get("time")) + key).equalsIgnoreCase(s(q.get("sign")));
    }

    private Reply servicePage(Map<String, String> q) {
        Map<String, String> a = byId(s(q.get("user_id")));
        String html = "<p>游戏 game_id：" + esc(q.get("game_id")) + "</p><p>渠道 channel_id：" + esc(q.get("channel_id"))
                + "</p><p>用户 user_id：" + esc(q.get("user_id")) + (a == null ? "（未知用户）" : "（" + esc(a.get("name")) + "）")
                + "</p><p>这是客服页的替身，没有真人客服。</p>";
        return page(200, "客服中心", html, "-> user_id=" + s(q.get("user_id")));
    }

    /** 收银台：显示订单，未支付时每 5 秒刷新；这个替身不收款 */
    private Reply payPage(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o == null) return page(404, "收银台", "<p>订单不存在</p>", "-> 404 order " + orderId);
        boolean paid = o.get("status").equals("paid");
        long money = Long.parseLong(o.get("money"));
        long real = Long.parseLong(o.get("real_money"));
        String html = (paid ? "" : "<meta http-equiv=\"refresh\" content=\"5\">")
                + "<p>订单号：" + esc(o.get("order_id")) + "</p><p>游戏订单：" + esc(o.get("cp_order")) + "</p>"
                + "<p>商品：" + esc(o.get("desc")) + "</p><p>金额：¥" + yuan(money) + (real != money ? "（原价 ¥" + yuan(real) + "）" : "")
                + "</p><p>支付方式：" + payName(o.get("payment_type")) + "</p>"
                + "<p id=\"status\" data-status=\"" + o.get("status") + "\">状态：" + (paid ? "已支付" : "未支付") + "</p>"
                + (paid ? "" : "<p>这是收银台的替身，不收款；订单只能由测试标记为已支付。</p>")
                + "<p><button onclick=\"finishActivity()\">返回游戏</button></p>" + FINISH_JS;
        return page(200, "收银台", html, "-> " + o.get("order_id") + " " + o.get("status"));
    }

    private static Reply page(int status, String title, String html, String log) {
        Reply r = new Reply(0, "", null, log);
        r.status = status;
        r.type = "text/html; charset=utf-8";
        r.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + html + "</body></html>";
        return r;
    }

    private static final String FINISH_JS = "<script>function finishActivity(){if(window.JSInterface)JSInterface.finishActivity();}</script>";

    /** 页面自己的函数；加载完后 FloatWebView 注入同名函数覆盖它们（还有 resetUserPassword 等），再调用 paraminitSet() */
    private static final String FLOAT_JS = "<script>function J(){return window.JSInterface;}"
            + "function closeFloat(){if(J())J().closeFloat();}function hideFloat(){if(J())J().hideFloat();}"
            + "function loginOut(){if(J())J().loginOut();}function copyInfo(n){if(J())J().copyPackageNumber(n);}"
            + "function openCustomBrowserWithUrl(u){if(J())J().openCustomBrowser(u);else location.href=u;}"
            + "function paraminitSet(){document.body.setAttribute('data-ready','1');}"
            + "function changePwd(){var np=document.getElementById('new').value,x=new XMLHttpRequest();"
            + "x.open('POST','float/password');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);document.getElementById('tip').innerText=r.state.msg;"
            + "if(r.state.code==1&&window.resetUserPassword)resetUserPassword(r.data.name,np);};"
            + "x.send(document.getElementById('pwd').getAttribute('data-auth')+'&old='"
            + "+encodeURIComponent(document.getElementById('old').value)+'&password='+encodeURIComponent(np));return false;}</script>";

    private static final String AGREEMENT = "<p>欢迎使用本游戏平台。注册或登录即表示您同意本协议。</p><p>一、请妥善保管账号和密码，不得出借、转让或出售账号。</p>"
            + "<p>二、依照国家规定，账号须完成实名认证；未成年人的游戏时间和充值受到限制。</p><p>三、充值所得的虚拟物品不能退还现金。</p>"
            + "<p>四、使用外挂、盗号、欺诈等行为会导致账号被封禁。</p><p><button onclick=\"finishActivity()\">我已阅读</button></p>" + FINISH_JS;

    // ---------------- 状态辅助 ----------------

    private Map<String, String> newAccount(String name, String md5Password, String phone) {
        Map<String, String> a = new LinkedHashMap<>();
        String[] kv = {"id", String.valueOf(nextUid++), "name", name, "password", md5Password, "phone", phone,
            "realname", "", "id_card", "", "banned", "0", "ticket", "", "ticket_time", "0"};
        for (int i = 0; i < kv.length; i += 2) a.put(kv[i], kv[i + 1]);
        accounts.put(name, a);
        return a;
    }

    private Map<String, String> byId(String id) {
        for (Map<String, String> a : accounts.values()) if (a.get("id").equals(id)) return a;
        return null;
    }

    private boolean codeValid(String phone, String code) {
        String[] c = smsCodes.get(phone);
        return c != null && c[0].equals(code.trim()) && System.currentTimeMillis() - Long.parseLong(c[1]) < HOUR;
    }

    /** 验证码对了就用掉 */
    private boolean takeCode(String phone, String code) {
        return codeValid(phone, code) && smsCodes.remove(phone) != null;
    }

    private int policyInt(String key) {
        try {
            return Integer.parseInt(policy.get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
        return b.toString();
    }

    /** payment_type：5 微信，6 支付宝，7 微信扫码，8 支付宝扫码（pay/entity/PaymentId） */
    private static String payName(String type) {
        int i = Arrays.asList("5", "6", "7", "8").indexOf(type);
        return i < 0 ? null : new String[] {"微信支付", "支付宝", "微信扫码", "支付宝扫码"}[i];
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** 18 位身份证：17 位数字 + 数字或 X，校验码对，出生日期有效且不在未来；不合格时为 null */
    static LocalDate birth(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate b = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return b.getYear() < 1900 || b.isAfter(LocalDate.now()) ? null : b;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean adult(String idCard) {
        LocalDate b = birth(idCard);
        return b != null && !b.plusYears(18).isAfter(LocalDate.now());
    }

    // ---------------- 请求体解析与 JSON ----------------

    /** SDK 的请求体：{"data":{…值都是字符串…},"service":"…","sign":"…","time":"…"}，值按 JSON 转义（HttpReq.maptojson）；
     *  sdk_log 的 return 是一个字符串，里面是整个失败的请求体。没有 data 的平铺请求（verifyUser）整个当作 data。 */
    static Map<String, String> parseBody(String body, Map<String, String> top) {
        String s = body.trim();
        boolean wrapped = s.startsWith("{\"data\":{");
        Map<String, String> data = new TreeMap<>();
        Matcher m = PAIR.matcher(s).region(Math.min(wrapped ? 9 : 1, s.length()), s.length());
        int end = m.regionStart();
        for (; m.find(); end = m.end()) data.put(m.group(1), unescape(m.group(2)));
        if (!wrapped) {
            for (String k : new String[] {"service", "sign", "time"}) if (data.containsKey(k)) top.put(k, data.remove(k));
            return data;
        }
        String rest = s.substring(end);
        for (String k : new String[] {"service", "sign", "time", "log_service"}) {
            int i = rest.lastIndexOf("\"" + k + "\":\"");   // 取最后一个：return 里套着的请求体在它们前面
            int e = i < 0 ? -1 : rest.indexOf('"', i + k.length() + 4);
            if (e > 0) top.put(k, rest.substring(i + k.length() + 4, e));
        }
        int r = rest.indexOf("\"return\":\"");
        int e = rest.lastIndexOf("\",\"service\":\"");
        if (r >= 0 && e > r) top.put("return", unescape(rest.substring(r + 10, e)));
        return data;
    }

    /** JSON 字符串的转义：\" \\ \/ \b \f \n \r \t \\uXXXX */
    static String unescape(String v) {
        Matcher m = JSON_ESCAPE.matcher(v);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            char c = m.group(1) != null ? (char) Integer.parseInt(m.group(1), 16) : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(m.group(2)));
            m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return m.appendTail(b).toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** 只有 Map、List、数字和字符串 */
    static String json(Object o) {
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object x : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(x));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s(raw).split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static String esc(String v) {
        return s(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    static String md5(String v) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
