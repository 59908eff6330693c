/*
 * Stand-in for the campus one-card server (http://m.campus.example/ocsp and the function URLs its
 * function list hands out), which can't be had. A small working replacement: plain
 * com.sun.net.httpserver, state read from stubs/campus-data.json at start and kept in memory,
 * real checks (sessions, passwords, card lock, balances) and replies in the JSON shapes that
 * com.brameza.ocsp.models parse. Only requests and a test's own calls change its state.
 */
package campus;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CampusServer {
    public static final String HOST = "m.campus.example";
    private static final DateTimeFormatter JN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static CampusServer running;

    /** A function as a school lists it. */
    public static class Fn { public String code, name; public int authentype, status; }
    /** A school: org tree entry, its logo colour and its function list. */
    public static class School { public String code, name, shortname; int logo; final List<Fn> fns = new ArrayList<>(); }
    /** A student's login, card and bank account. */
    public static class Account {
        public String sno, name, password, queryPassword, payPassword, bankNo, macdata;
        public long cardBalance, bankBalance;
        public boolean locked, frozen;
        final List<Entry> journal = new ArrayList<>();
    }
    /** One journal entry: amount signed in cents, balance after it. */
    static class Entry { LocalDateTime at; String name, type, place; long amount, balance; }
    private static class Session { final String sno; final boolean hardware; Session(String s, boolean h) { sno = s; hardware = h; } }
    @SuppressWarnings("serial") private static class Refused extends RuntimeException { final int code; Refused(int c, String m) { super(m); code = c; } }

    private final int port;
    private final Path dataFile;
    private HttpServer http;
    private String appVersion;
    private JsonNode data;
    private final Map<String, School> schools = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Map<String, String>> deviceUploads = new ArrayList<>(), logUploads = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    public CampusServer() { this(80); }
    public CampusServer(int port) { this(port, Paths.get(System.getProperty("campus.data", "stubs/campus-data.json"))); }
    public CampusServer(int port, Path dataFile) { this.port = port; this.dataFile = dataFile; reset(); }

    // ---------------------------------------------------------------- lifecycle

    /** Stops any running stand-in and starts a new one on port 80 with the data file's state. */
    public static synchronized CampusServer startFresh() {
        if (running != null) running.stop();
        return new CampusServer().start();
    }

    /** The stand-in started last (and not stopped), or null. */
    public static synchronized CampusServer current() { return running; }

    public CampusServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("campus stand-in cannot listen on 127.0.0.1:" + port, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "campus-stand-in"); t.setDaemon(true); return t; }));
        http.start();
        synchronized (CampusServer.class) { running = this; }
        return this;
    }

    public void stop() {
        if (http != null) { http.stop(0); http = null; }
        synchronized (CampusServer.class) { if (running == this) running = null; }
    }

    public int port() { return port; }

    /** Rereads the data file: all state (balances, sessions, uploads, settings) back to its contents. */
    public synchronized void reset() {
        try {
            data = JSON.readTree(dataFile.toFile());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        schools.clear(); accounts.clear(); sessions.clear();
        deviceUploads.clear(); logUploads.clear(); lastParams.clear(); requests.clear();
        appVersion = data.path("appVersion").asText();
        for (JsonNode p : data.path("provinces")) for (JsonNode c : p.path("cities")) for (JsonNode o : c.path("orgs")) {
            School s = new School();
            s.code = o.path("code").asText(); s.name = o.path("name").asText(); s.shortname = o.path("shortname").asText();
            s.logo = Integer.parseInt(o.path("logo").asText("808080"), 16);
            Set<String> listed = new HashSet<>(), disabled = new HashSet<>(), hardware = new HashSet<>();
            o.path("functions").forEach(n -> listed.add(n.asText()));
            o.path("disabled").forEach(n -> disabled.add(n.asText()));
            o.path("hardware").forEach(n -> hardware.add(n.asText()));
            for (JsonNode f : data.path("functionCatalog")) {
                Fn fn = new Fn();
                fn.code = f.path("code").asText(); fn.name = f.path("name").asText();
                if (!listed.isEmpty() && !listed.contains(fn.code)) continue;
                fn.authentype = hardware.contains(fn.code) ? 2 : f.path("authentype").asInt();
                fn.status = disabled.contains(fn.code) ? 1 : 0;
                s.fns.add(fn);
            }
            schools.put(s.code, s);
        }
        for (JsonNode a : data.path("accounts")) {
            try {
                Account acc = JSON.treeToValue(a, Account.class);
                accounts.put(acc.sno, acc);
            } catch (IOException e) { throw new IllegalStateException(e); }
        }
        for (JsonNode j : data.path("journal")) {
            Entry e = new Entry();
            e.at = LocalDateTime.of(LocalDate.now().minusDays(j.path("daysAgo").asLong()), LocalTime.parse(j.path("time").asText()));
            e.name = j.path("name").asText(); e.place = j.path("place").asText(); e.amount = j.path("amount").asLong();
            e.type = e.amount < 0 ? "消费" : "充值";
            accounts.get(j.path("sno").asText()).journal.add(e);
        }
        for (Account a : accounts.values()) {       // balances after each seeded entry, back from today's balance
            a.journal.sort(Comparator.comparing(e -> e.at));
            long bal = a.cardBalance;
            for (int i = a.journal.size() - 1; i >= 0; i--) { a.journal.get(i).balance = bal; bal -= a.journal.get(i).amount; }
            if (bal < 0) throw new IllegalStateException("seeded journal of " + a.sno + " starts below zero");
        }
    }

    // ---------------------------------------------------------------- test-facing state

    public synchronized long cardBalance(String sno) { return account(sno).cardBalance; }
    public synchronized long bankBalance(String sno) { return account(sno).bankBalance; }
    public synchronized boolean isLocked(String sno) { return account(sno).locked; }
    public synchronized boolean isFrozen(String sno) { return account(sno).frozen; }
    public synchronized String payPassword(String sno) { return account(sno).payPassword; }
    public synchronized String queryPassword(String sno) { return account(sno).queryPassword; }
    /** Journal entries of a student, newest first, as the server sends them. */
    public synchronized List<Map<String, String>> journal(String sno) { return journalJson(account(sno), e -> true); }
    /** Students who hold a session now. */
    public synchronized Set<String> loggedIn() { Set<String> s = new TreeSet<>(); sessions.values().forEach(x -> s.add(x.sno)); return s; }
    public synchronized List<Map<String, String>> deviceUploads() { return new ArrayList<>(deviceUploads); }
    public synchronized List<Map<String, String>> logUploads() { return new ArrayList<>(logUploads); }
    /** Params of the last request to an endpoint ("/Version", "/FunctionList", ...) or function code ("001007"). */
    public synchronized Map<String, String> lastParams(String key) { return lastParams.get(key); }
    /** Paths of all requests so far, in order (e.g. "/ocsp/Version", "/ocsp/f/23010001/001001"). */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    public synchronized String appVersion() { return appVersion; }
    public static String functionUrl(String org, String code) { return "http://" + HOST + "/ocsp/f/" + org + "/" + code; }

    // setters a test calls to change the data
    public synchronized void setAppVersion(String v) { appVersion = v; }
    public synchronized void setFunctionStatus(String org, String code, int status) { fn(org, code).status = status; }
    public synchronized void setFunctionAuthentype(String org, String code, int t) { fn(org, code).authentype = t; }
    public synchronized void setLocked(String sno, boolean b) { account(sno).locked = b; }
    public synchronized void setFrozen(String sno, boolean b) { account(sno).frozen = b; }
    public synchronized void setCardBalance(String sno, long cents) { account(sno).cardBalance = cents; }

    private Account account(String sno) {
        Account a = accounts.get(sno);
        if (a == null) throw new IllegalArgumentException("no student " + sno);
        return a;
    }

    private Fn fn(String org, String code) {
        School s = schools.get(org);
        if (s != null) for (Fn f : s.fns) if (f.code.equals(code)) return f;
        throw new IllegalArgumentException("school " + org + " lists no function " + code);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            byte[] body; String type = "application/json; charset=UTF-8"; int status = 200;
            synchronized (this) {
                requests.add(path);
                if (path.equals("/ocsp/LogoList.jsp")) {
                    lastParams.put("/LogoList.jsp", p);
                    School s = schools.get(p.getOrDefault("org", ""));
                    if (s == null) { status = 404; type = "text/plain"; body = "no such school".getBytes(StandardCharsets.UTF_8); }
                    else { type = "image/png"; body = png(240, 48, s.logo); }
                } else {
                    Map<String, Object> r;
                    try {
                        r = route(path, p);
                    } catch (Refused e) {
                        r = reply(e.code, e.getMessage(), null, null);
                    }
                    if (r == null) { status = 404; r = reply(1, "no such service: " + path, null, null); }
                    body = JSON.writeValueAsBytes(r);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (!k.isEmpty()) into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> reply(int code, String desc, String version, Object obj) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retcode", code);
        r.put("desc", desc);
        if (version != null) r.put("version", version);
        if (obj != null) r.put("obj", obj);
        return r;
    }

    /** CookieResult: the session key in "obj". */
    private static Map<String, Object> keyReply(String desc, String key) {
        return reply(0, desc, null, key);
    }

    private static Refused refuse(String why) { return new Refused(1, why); }

    private static String version(String prefix, Object o) {
        try { return prefix + Integer.toHexString(JSON.writeValueAsString(o).hashCode()); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        boolean versionOnly = "true".equals(p.get("version"));
        if (path.startsWith("/ocsp/f/")) {
            String[] parts = path.substring("/ocsp/f/".length()).split("/");
            if (parts.length != 2) return null;
            lastParams.put(parts[1], p);
            return function(parts[0], parts[1], p, versionOnly);
        }
        String name = path.startsWith("/ocsp/") ? path.substring(5) : path;
        lastParams.put(name, p);
        switch (name) {
            case "/Version":
                if (!"android".equals(p.get("name"))) throw refuse("未知的客户端类型: " + p.get("name"));
                return reply(0, "Success", appVersion, null);
            case "/FunctionList": {
                School s = schools.get(p.getOrDefault("org", ""));
                if (s == null) throw refuse("学校不存在: " + p.get("org"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Fn f : s.fns) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("code", f.code); m.put("name", f.name); m.put("url", functionUrl(s.code, f.code));
                    m.put("param", ""); m.put("authentype", f.authentype); m.put("expire", "20991231"); m.put("status", f.status);
                    list.add(m);
                }
                String v = version(s.code + "-", list);
                return versionOnly ? reply(0, "Success", v, null) : reply(0, "Success", v, list);
            }
            case "/OrgList.jsp": {
                List<Map<String, Object>> tree = new ArrayList<>();
                for (JsonNode pn : data.path("provinces")) {
                    List<Map<String, Object>> cities = new ArrayList<>();
                    for (JsonNode cn : pn.path("cities")) {
                        List<Map<String, Object>> orgs = new ArrayList<>();
                        for (JsonNode on : cn.path("orgs")) orgs.add(node("code", on.path("code").asText(), "name", on.path("name").asText(), "shortname", on.path("shortname").asText()));
                        cities.add(node("code", cn.path("code").asText(), "name", cn.path("name").asText(), "orgs", orgs));
                    }
                    tree.add(node("code", pn.path("code").asText(), "name", pn.path("name").asText(), "cities", cities));
                }
                String v = version("org-", tree);
                return versionOnly ? reply(0, "Success", v, null) : reply(0, "Success", v, tree);
            }
            case "/UploadDevice.jsp":
                deviceUploads.add(p);
                return reply(0, "设备信息已记录", null, null);
            case "/UploadLog.jsp":
                logUploads.add(p);
                return reply(0, "日志已记录", null, null);
            default:
                return null;
        }
    }

    private static Map<String, Object> node(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> function(String org, String code, Map<String, String> p, boolean versionOnly) {
        School school = schools.get(org);
        if (school == null) throw refuse("学校不存在: " + org);
        Fn f = null;
        for (Fn x : school.fns) if (x.code.equals(code)) f = x;
        if (f == null) throw refuse("本校未开通此功能: " + code);
        if (f.status != 0) throw refuse("此功能已停用: " + f.name);
        String key = p.getOrDefault("iPlanetDirectoryPro", "");
        Session se = sessions.get(key);
        boolean needsSession = !code.startsWith("000") && (f.authentype != 0 || code.startsWith("001"));
        if (needsSession && (se == null || (f.authentype == 2 && !se.hardware)))
            throw new Refused(2, f.authentype == 2 ? "请先刷卡认证" : "请先登录");
        Account a = se == null ? null : accounts.get(se.sno);
        switch (code) {
            case "000001": {
                Account u = accounts.get(p.getOrDefault("account", ""));
                if (u == null) throw refuse("学号不存在");
                if (!u.password.equals(p.get("password"))) throw refuse("密码错误");
                return keyReply("登录成功", newSession(u, false));
            }
            case "000002":
                return reply(0, sessions.remove(key) != null ? "已退出登录" : "未登录", null, null);
            case "000003": {
                String mac = p.getOrDefault("macdata", "");
                for (Account u : accounts.values())
                    if (!mac.isEmpty() && mac.equalsIgnoreCase(u.macdata)) return keyReply("认证成功", newSession(u, true));
                throw refuse("硬件认证失败");
            }
            case "001001": {
                Map<String, Object> m = node("name", a.name, "sno", a.sno, "bankno", a.bankNo, "bankbalance", "" + a.bankBalance,
                        "cardbalance", "" + a.cardBalance, "pretmpbalance", "0", "state", a.locked ? "1" : "0", "frozen", a.frozen ? "1" : "0");
                return reply(0, "Success", null, m);
            }
            case "001002":
            case "001003": {
                boolean lock = code.equals("001002");
                if (!a.queryPassword.equals(p.get("cpassword"))) throw refuse("查询密码错误");
                if (a.locked == lock) throw refuse(lock ? "卡片已是挂失状态" : "卡片未挂失，无需解挂");
                a.locked = lock;
                return reply(0, lock ? "挂失成功" : "解挂成功", null, null);
            }
            case "001004": {
                if (!a.payPassword.equals(p.get("oldpwd"))) throw refuse("原密码错误");
                String n = p.getOrDefault("newpwd", "");
                if (!n.matches("\\d{6}")) throw refuse("新密码须为6位数字");
                a.payPassword = n;
                return reply(0, "密码修改成功", null, null);
            }
            case "001005": {
                LocalDate today = LocalDate.now();
                return reply(0, "Success", null, journalJson(a, e -> e.at.toLocalDate().equals(today)));
            }
            case "001006": {
                LocalDate from = day(p.get("starttime")), to = day(p.get("endtime"));
                if (from.isAfter(to)) throw refuse("开始日期晚于结束日期");
                return reply(0, "Success", null, journalJson(a, e -> !e.at.toLocalDate().isBefore(from) && !e.at.toLocalDate().isAfter(to)));
            }
            case "001007": {
                long amt = payCheck(a, p);
                Account d = accounts.get(p.getOrDefault("destsno", ""));
                if (d == null) throw refuse("对方学号不存在");
                if (!d.name.equals(p.get("destname"))) throw refuse("对方姓名与学号不符");
                if (d == a) throw refuse("不能向本人转账");
                if (d.locked || d.frozen) throw refuse("对方卡片不可用");
                if (a.cardBalance < amt) throw refuse("卡内余额不足");
                book(a, -amt, "空中加油转出", "转账", "转给" + d.name);
                book(d, amt, "空中加油转入", "转账", "来自" + a.name);
                return reply(0, "转账成功", null, null);
            }
            case "001008":
                if (!a.queryPassword.equals(p.get("cpassword"))) throw refuse("查询密码错误");
                return reply(0, "Success", null, node("bankno", a.bankNo, "bankbalance", "" + a.bankBalance));
            case "001009": {
                long amt = payCheck(a, p);
                if (a.bankBalance < amt) throw refuse("银行卡余额不足");
                a.bankBalance -= amt;
                book(a, amt, "银行转账", "充值", "银行圈存");
                return reply(0, "转账成功", null, null);
            }
            case "001010": {
                long amt = payCheck(a, p);
                String b = p.getOrDefault("buildnum", ""), r = p.getOrDefault("roomnum", "");
                boolean known = false;
                for (JsonNode room : data.path("dorms").path(b)) known |= room.asText().equals(r);
                if (!known) throw refuse("楼号或房间号不存在");
                if (a.cardBalance < amt) throw refuse("卡内余额不足");
                book(a, -amt, "电费缴费", "缴费", b + "号楼" + r + "室");
                return reply(0, "电费缴费成功", null, null);
            }
            case "001011": {
                long amt = payCheck(a, p);
                if (a.cardBalance < amt) throw refuse("卡内余额不足");
                book(a, -amt, "网费缴费", "缴费", "网络中心");
                return reply(0, "网费缴费成功", null, null);
            }
            case "002001": {
                List<Object> tree = new ArrayList<>();
                data.path("yellowPages").forEach(n -> tree.add(yellowPage(n.deepCopy(), "")));
                String v = version("yp-", tree);
                return versionOnly ? reply(0, "Success", v, null) : reply(0, "Success", v, tree);
            }
            case "002002":
            case "002003": {
                JsonNode all = data.path(code.equals("002002") ? "notices" : "news");
                int from = intParam(p, "index", 0), len = intParam(p, "length", 100);
                List<JsonNode> page = new ArrayList<>();
                for (int i = Math.max(0, from); i < all.size() && i < from + len; i++) page.add(all.get(i));
                return reply(0, "Success", version(code + "-", all), page);
            }
            default:
                throw refuse("此功能没有服务端数据: " + f.name);
        }
    }

    /** A new session for a student; it replaces the student's earlier one (the app holds one key). */
    private String newSession(Account u, boolean hardware) {
        sessions.values().removeIf(x -> x.sno.equals(u.sno));
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, new Session(u.sno, hardware));
        return key;
    }

    private static JsonNode yellowPage(ObjectNode n, String parent) {
        n.put("ParentCode", parent);
        for (String k : new String[]{"telephone", "insidephone", "fax", "address", "postcode", "url", "email"}) if (!n.has(k)) n.put(k, "");
        if (!n.has("list")) n.putArray("list");
        for (JsonNode c : n.path("list")) yellowPage((ObjectNode) c, n.path("code").asText());
        return n;
    }

    private static int intParam(Map<String, String> p, String k, int dflt) {
        try { return Integer.parseInt(p.getOrDefault(k, "" + dflt)); }
        catch (NumberFormatException e) { throw refuse("参数" + k + "不是数字"); }
    }

    private static LocalDate day(String s) {
        try { return LocalDate.parse(s == null ? "" : s, DateTimeFormatter.BASIC_ISO_DATE); }
        catch (DateTimeParseException e) { throw refuse("日期格式应为yyyyMMdd: " + s); }
    }

    /** Pay password, card state and amount checks shared by payments; returns the amount in cents. */
    private static long payCheck(Account a, Map<String, String> p) {
        if (!a.payPassword.equals(p.get("cpassword"))) throw refuse("支付密码错误");
        if (a.locked) throw refuse("卡片已挂失，不能交易");
        if (a.frozen) throw refuse("账户已冻结，不能交易");
        String s = p.getOrDefault("amount", "");
        if (!s.matches("\\d{1,9}") || Long.parseLong(s) <= 0) throw refuse("金额无效: " + s);
        return Long.parseLong(s);
    }

    private static void book(Account a, long amount, String name, String type, String place) {
        a.cardBalance += amount;
        Entry e = new Entry();
        e.at = LocalDateTime.now().withNano(0); e.amount = amount; e.balance = a.cardBalance;
        e.name = name; e.type = type; e.place = place;
        a.journal.add(e);
    }

    private static List<Map<String, String>> journalJson(Account a, java.util.function.Predicate<Entry> keep) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = a.journal.size() - 1; i >= 0; i--) {
            Entry e = a.journal.get(i);
            if (!keep.test(e)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("SysCode", "001"); m.put("SysName", "一卡通"); m.put("JnDateTime", e.at.format(JN_TIME));
            m.put("ConsumeType", e.type); m.put("Account", a.sno); m.put("AccTypeName", "校园卡账户");
            m.put("MercName", e.place); m.put("MercAccount", ""); m.put("CardBalance", "" + e.balance);
            m.put("AccAmt", "" + e.amount); m.put("TranAmt", "" + e.amount); m.put("TranName", e.name);
            out.add(m);
        }
        return out;
    }

    /** A solid-colour RGB PNG, encoded by hand (no AWT). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            new DataOutputStream(ihdr).writeInt(w);
            new DataOutputStream(ihdr).writeInt(h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(body);
        d.writeInt(body.length); d.write(t); d.write(body); d.writeInt((int) crc.getValue());
    }

    /** Starts the stand-in: args [port [data file]]; port 80 and stubs/campus-data.json by default. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path file = Paths.get(args.length > 1 ? args[1] : System.getProperty("campus.data", "stubs/campus-data.json"));
        new CampusServer(port, file).start();
        System.out.println("campus server stand-in on http://127.0.0.1:" + port + "/ocsp (host " + HOST + "), data " + file);
        Thread.currentThread().join();
    }
}
