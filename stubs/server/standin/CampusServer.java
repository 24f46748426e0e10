/*
 * Stand-in for the school's HTTP API (StringVlue.urlHead + /httpXxx?, teacher.utils.Constants),
 * a plain JVM program on 127.0.0.1. It answers the app's form POSTs with
 * {"requestStatus":"success"|"fail", "loginStatu":"1" (missing or stale loginSignId),
 * "requestBody": [...] or text}, working on in-memory state seeded from stubs/data/campus.json,
 * and serves registered files at <urlHead>/files/<name>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class CampusServer {
    static final int PAGE_SIZE = 5;
    static final String TEACHER = "21579", PARENT = "26946";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    static class User {
        String userId, userCode, passWord, roleType, userName, sex, schoolManager = "0", subjectName = "";
        List<String> classes = new ArrayList<>();
    }
    static class Klass { String classCode, className, gradeName, classType; }
    static class Notice {
        int id, type;
        String userId, date, title, content, beginTime = "", classState = "", compereId = "", receipt = "0", fileName = "";
        List<String> classes = new ArrayList<>();
        Set<String> read = new HashSet<>(), hidden = new HashSet<>();
        Map<String, String> receipts = new HashMap<>();
    }
    static class Lesson {
        String id, lessonCode, lessonType, classCode, subjectName, title, lecturerName, teachIntroduction, describe, beginTimeStr, timeSlot, classState;
        boolean famous;
    }
    static class Data {
        String school;
        Map<String, String> version;
        List<Klass> classes;
        List<User> users;
        List<Notice> notices;
        List<Lesson> lessons;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Data d;
    private final Map<String, String> signs = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private CampusServer(int port) throws IOException {
        try (InputStream in = CampusServer.class.getResourceAsStream("/campus.json")) {
            d = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Notice n : d.notices) { n.date = day(n.date); n.beginTime = day(n.beginTime); }
        for (Lesson l : d.lessons) l.beginTimeStr = day(l.beginTimeStr);
        d.notices.sort((a, b) -> b.date.compareTo(a.date));
        d.lessons.sort((a, b) -> b.beginTimeStr.compareTo(a.beginTimeStr));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        String apk = d.version.get("versionUrl");
        if (apk.startsWith("files/")) addFile(apk.substring(6), ("stand-in package " + d.version.get("versionName")).getBytes(StandardCharsets.UTF_8));
    }

    public static CampusServer start(int port) {
        try {
            return new CampusServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String urlHead() { return "http://127.0.0.1:" + port() + "/mobile"; }
    public void stop() { http.stop(0); pool.shutdown(); }
    public void addFile(String name, byte[] data) { files.put(name, data); }
    /** The next request to this endpoint (e.g. "httpGetSchoolNoticeList") answers 500, as a failing server does. */
    public void failNext(String name) { failing.add(name); }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/mobile/+", "");
        if (failing.remove(name)) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] out = null;
        String type = "application/json;charset=utf-8";
        if (name.startsWith("files/")) {
            out = files.get(name.substring(6));
            type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            Map<String, String> p = form(ex);
            Object reply;
            synchronized (this) { reply = answer(name, p); }
            if (reply != null) out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { if (out != null) os.write(out); }
    }

    private Object answer(String name, Map<String, String> p) {
        switch (name) {
            case "httpUserLogin": return login(p);
            case "httpUserRegister": return register(p);
            case "httpVerificationMobilePhone": {
                User u = account(p.get("userCode"), p.get("roleType"));
                return u == null ? fail("该手机号未注册") : ok("验证成功");
            }
            case "httpModifyUserPassWord": {
                if (empty(p.get("vCode"))) return fail("验证码不能为空");
                User u = account(p.get("userCode"), p.get("roleType"));
                if (u == null) return fail("账号不存在");
                if (empty(p.get("passWord"))) return fail("新密码不能为空");
                u.passWord = p.get("passWord");
                signs.remove(u.userId);
                return ok("密码已重置");
            }
        }
        if (!SIGNED.contains(name)) return null;
        User u = user(p.get("userId"));
        if (u == null || empty(p.get("loginSignId")) || !p.get("loginSignId").equals(signs.get(u.userId))) {
            Map<String, Object> r = fail("请重新登录");
            r.put("loginStatu", "1");
            return r;
        }
        switch (name) {
            case "httpUserLoginOut": signs.remove(u.userId); return ok("退出成功");
            case "httpModifyNewPassByOldPass":
                if (!u.passWord.equals(p.get("oldPassWord"))) return fail("原密码错误");
                if (empty(p.get("newPassWord"))) return fail("新密码不能为空");
                u.passWord = p.get("newPassWord");
                signs.remove(u.userId);
                return ok("修改成功");
            case "httpGetAndroidUpadate": {
                Map<String, String> v = new LinkedHashMap<>(d.version);
                if (v.get("versionUrl").startsWith("files/")) v.put("versionUrl", urlHead() + "/" + v.get("versionUrl"));
                return ok(Collections.singletonList(v));
            }
            case "httpGetGroupNewsCount": {
                List<Object> groups = new ArrayList<>();
                for (int t = 1; t <= (TEACHER.equals(u.roleType) ? 4 : 3); t++) {
                    List<Notice> seen = visible(t, u);
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("type", String.valueOf(t));
                    g.put("unRead", seen.stream().anyMatch(n -> !n.read.contains(u.userId)) ? "1" : "0");
                    g.put("lastData", seen.isEmpty() ? new JsonObject() : row(seen.get(0), u));
                    groups.add(g);
                }
                return ok(groups);
            }
            case "httpGetParentsMettingList": return ok(page(rows(1, u), p));
            case "httpGetSchoolNoticeList": return ok(page(rows(2, u), p));
            case "httpGetClassNoticeList": return ok(page(rows(3, u), p));
            case "httpGetSchoolCouncilList": return ok(page(rows(4, u), p));
            case "httpUpdateClassNoticeReleaseReadSign": {
                Notice n = notice(p.get("id"), p.get("messageType"), u);
                if (n == null) return fail("消息不存在");
                n.read.add(u.userId);
                return ok("已读");
            }
            case "httpDelClassNoticeReleaseReadSign": {
                Notice n = notice(p.get("id"), p.get("messageType"), u);
                if (n == null) return fail("消息不存在");
                if (!"1".equals(p.get("isCreator"))) n.hidden.add(u.userId);
                else if (u.userId.equals(n.userId)) d.notices.remove(n);
                else return fail("只能删除自己发布的消息");
                return ok("删除成功");
            }
            case "httpGetAddClassNoticeNeedClassList":
                return ok(d.classes.stream().filter(c -> "4".equals(p.get("messageType")) || u.classes.contains(c.classCode))
                        .collect(Collectors.toList()));
            case "httpGetAddNoticeCompereList":
                return ok(d.users.stream().filter(t -> TEACHER.equals(t.roleType))
                        .map(t -> map("userId", t.userId, "userName", t.userName)).collect(Collectors.toList()));
            case "httpDoAddClassOrParentsOrSchoolNotice": return addNotice(p, u);
            case "httpGetFamousTroopsList":
                return ok(page(d.lessons.stream().filter(l -> l.famous).map(this::row).collect(Collectors.toList()), p));
            case "httpGetLessonPublishList": {
                long begin = time(p.get("beginTime")), end = time(p.get("endTime"));
                if (begin < 0 || end < 0) return fail("时间格式错误");
                return ok(d.lessons.stream().filter(l -> u.classes.contains(l.classCode)
                        && time(l.beginTimeStr) >= begin && time(l.beginTimeStr) <= end).map(this::row).collect(Collectors.toList()));
            }
            case "httpGetVideoStreamUrl": return stream(p, u);
            case "httpDoMessageReceipt": {
                Notice n = notice(p.get("notice_id"), "2", u);
                if (n == null) return fail("消息不存在");
                if (!"1".equals(n.receipt)) return fail("该通知无需回执");
                n.receipts.put(u.userId, now());
                n.read.add(u.userId);
                return ok("回执成功");
            }
            case "httpGetClassMessageReceiptMsg": {
                Notice n = notice(p.get("wbId"), "2", u);
                if (n == null || empty(n.fileName)) return fail("附件不存在");
                String file = "receipt-" + n.id + ".png";
                addFile(file, receiptImage(n));
                return ok(map("imgPath", urlHead() + "/files/" + file));
            }
        }
        return null;
    }

    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("httpUserLoginOut", "httpModifyNewPassByOldPass",
            "httpGetAndroidUpadate", "httpGetGroupNewsCount", "httpGetParentsMettingList", "httpGetSchoolNoticeList",
            "httpGetClassNoticeList", "httpGetSchoolCouncilList", "httpUpdateClassNoticeReleaseReadSign",
            "httpDelClassNoticeReleaseReadSign", "httpGetAddClassNoticeNeedClassList", "httpGetAddNoticeCompereList",
            "httpDoAddClassOrParentsOrSchoolNotice", "httpGetFamousTroopsList", "httpGetLessonPublishList",
            "httpGetVideoStreamUrl", "httpDoMessageReceipt", "httpGetClassMessageReceiptMsg"));

    /** Failures answer requestBody "1" (no such account), "3" (no account in this role), "2" (wrong password). */
    private Object login(Map<String, String> p) {
        if (d.users.stream().noneMatch(x -> x.userCode.equals(p.get("userCode")))) return fail("1");
        User u = account(p.get("userCode"), p.get("roleType"));
        if (u == null || empty(p.get("roleType"))) return fail("3");
        if (!u.passWord.equals(p.get("passWord"))) return fail("2");
        String sign = UUID.randomUUID().toString().replace("-", "");
        signs.put(u.userId, sign);
        Klass k = u.classes.isEmpty() ? new Klass() : klass(u.classes.get(0));
        Map<String, Object> r = ok(Collections.singletonList(map("userId", u.userId, "userCode", u.userCode, "passWord", u.passWord,
                "roleType", u.roleType, "userName", u.userName, "sex", u.sex, "school", d.school, "loginSignId", sign,
                "loginStatus", "1", "schoolManager", u.schoolManager, "gradeName", str(k.gradeName), "className", str(k.className),
                "userPhoto", "")));
        if (TEACHER.equals(u.roleType)) r.put("subjectList", u.classes.stream().map(this::klass)
                .map(c -> map("gradeName", c.gradeName, "className", c.className, "subjectName", u.subjectName)).collect(Collectors.toList()));
        return r;
    }

    private Object register(Map<String, String> p) {
        String code = p.get("userCode"), role = p.get("roleType");
        if (empty(code) || empty(p.get("passWord")) || empty(p.get("userName")) || !(TEACHER.equals(role) || PARENT.equals(role))) {
            return fail("请填写完整的注册信息");
        }
        if (account(code, role) != null) return fail("该手机号已注册");
        User u = new User();
        u.userId = String.valueOf(d.users.stream().mapToInt(x -> Integer.parseInt(x.userId)).max().orElse(100) + 1);
        u.userCode = code; u.passWord = p.get("passWord"); u.userName = p.get("userName"); u.roleType = role; u.sex = "";
        d.users.add(u);
        return ok(Collections.singletonList(map("userId", u.userId, "userCode", code, "userName", u.userName, "roleType", role)));
    }

    /** messageType 2 (managers), 3 (own classes: classCode) or 4 (compereId, attendantUserIdClass, beginTime). */
    private Object addNotice(Map<String, String> p, User u) {
        if (!TEACHER.equals(u.roleType)) return fail("只有教师可以发布消息");
        if (empty(p.get("title")) || empty(p.get("content"))) return fail("请填写标题和内容");
        Notice n = new Notice();
        n.type = "2".equals(p.get("messageType")) ? 2 : "3".equals(p.get("messageType")) ? 3 : "4".equals(p.get("messageType")) ? 4 : 0;
        if (n.type == 0) return fail("消息类型错误");
        String classes = p.get(n.type == 3 ? "classCode" : "attendantUserIdClass");
        if (n.type != 2 && !empty(classes)) n.classes = Arrays.asList(classes.split(","));
        if (n.type == 2 && !"1".equals(u.schoolManager)) return fail("只有学校管理员可以发布校园公告");
        if (n.type == 3 && (n.classes.isEmpty() || !u.classes.containsAll(n.classes))) return fail("请选择您任教的班级");
        if (n.type == 4) {
            User compere = user(p.get("compereId"));
            if (compere == null || !TEACHER.equals(compere.roleType)) return fail("请选择主持人");
            if (n.classes.isEmpty() || n.classes.stream().anyMatch(c -> klass(c) == null)) return fail("请选择参会班级");
            n.compereId = compere.userId;
            n.beginTime = time(p.get("beginTime")) < 0 ? now() : p.get("beginTime");
            n.classState = "1";
        }
        n.id = d.notices.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        n.userId = u.userId; n.title = p.get("title"); n.content = p.get("content"); n.date = now();
        n.read.add(u.userId);
        d.notices.add(0, n);
        return ok(Collections.singletonList(row(n, u)));
    }

    /** directSeedingType 5/6: council/parents' meeting by id; 3/4: lesson by id; else lesson by lessonCode. */
    private Object stream(Map<String, String> p, User u) {
        String t = p.get("directSeedingType"), id = str(p.get("paramId")), room = null, state = null;
        if ("5".equals(t) || "6".equals(t)) {
            Notice n = notice(id, "5".equals(t) ? "4" : "1", u);
            if (n != null) { room = "meeting" + n.id; state = n.classState; }
        } else {
            for (Lesson l : d.lessons) {
                if (id.equals("3".equals(t) || "4".equals(t) ? l.id : l.lessonCode)) { room = l.classCode; state = l.classState; }
            }
        }
        if (room == null) return fail("课程不存在");
        if ("1".equals(state)) return fail("课程未开始");
        if (!"2".equals(state) && !"3".equals(state)) return fail("课程已结束");
        String play = System.getProperty("estudy.play", "rtmp://127.0.0.1:1935/live/");
        return ok(Collections.singletonList(map("playUrl", play + room, "classCode", room)));
    }

    private boolean sees(User u, Notice n) {
        if (n.hidden.contains(u.userId)) return false;
        if (u.userId.equals(n.userId) || u.userId.equals(n.compereId) || n.type == 2) return true;
        return (n.type != 4 || TEACHER.equals(u.roleType)) && !Collections.disjoint(n.classes, u.classes);
    }

    private List<Notice> visible(int type, User u) {
        return d.notices.stream().filter(n -> n.type == type && sees(u, n)).collect(Collectors.toList());
    }

    private List<Object> rows(int type, User u) {
        return visible(type, u).stream().map(n -> row(n, u)).collect(Collectors.toList());
    }

    private Notice notice(String id, String type, User u) {
        for (Notice n : d.notices) {
            if (String.valueOf(n.id).equals(id) && String.valueOf(n.type).equals(type) && sees(u, n)) return n;
        }
        return null;
    }

    /** One notice as the list of its type shows it to user u. */
    private Map<String, Object> row(Notice n, User u) {
        User creator = user(n.userId);
        String id = String.valueOf(n.id), name = creator == null ? "" : creator.userName;
        Map<String, Object> r = map("id", id, "userId", n.userId, "userName", name, "sReadSign", n.read.contains(u.userId) ? "1" : "0");
        if (n.type == 2) {
            r.putAll(map("notice_id", id, "notice_title", n.title, "notice_content", n.content, "notice_date", n.date,
                    "notice_editor", name, "notice_editorid", n.userId, "notice_receipt", n.receipt, "receipt_date", str(n.receipts.get(u.userId)),
                    "notice_file", empty(n.fileName) ? "" : id, "notice_fileName", n.fileName));
        } else if (n.type == 3) {
            r.putAll(map("title", n.title, "releaseContent", n.content, "releaseTime", n.date, "classCode", String.join(",", n.classes),
                    "className", n.classes.stream().map(c -> klass(c) == null ? c : klass(c).className).collect(Collectors.joining(","))));
        } else {
            User compere = user(n.compereId);
            r.putAll(map("title", n.title, "content", n.content, "dDate", n.date, "beginTime", n.beginTime, "classState", n.classState,
                    "classCode", "meeting" + id, "lessonId", id, "compereName", compere == null ? "" : compere.userName));
        }
        return r;
    }

    private JsonObject row(Lesson l) {
        JsonObject r = GSON.toJsonTree(l).getAsJsonObject();
        Klass k = klass(l.classCode);
        r.addProperty("lessonId", l.id);
        r.addProperty("lessonName", l.title);
        r.addProperty("teacherName", l.lecturerName);
        r.addProperty("gradeName", k == null ? "" : k.gradeName);
        return r;
    }

    /** Draws one square per user of the school: green when that user has sent the receipt. */
    private byte[] receiptImage(Notice n) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(16 + 24 * d.users.size(), 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < d.users.size(); i++) {
            g.setColor(n.receipts.containsKey(d.users.get(i).userId) ? new Color(0x2E7D32) : new Color(0xBDBDBD));
            g.fillRect(8 + 24 * i, 10, 20, 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int index;
        try {
            index = Math.max(1, Integer.parseInt(p.get("pageIndex")));
        } catch (NumberFormatException e) {
            index = 1;
        }
        return all.subList(Math.min(all.size(), (index - 1) * PAGE_SIZE), Math.min(all.size(), index * PAGE_SIZE));
    }

    private User user(String id) {
        for (User u : d.users) if (u.userId.equals(id)) return u;
        return null;
    }

    User account(String code, String role) {
        for (User u : d.users) if (u.userCode.equals(code) && (empty(role) || u.roleType.equals(role))) return u;
        return null;
    }

    private Klass klass(String code) {
        for (Klass k : d.classes) if (k.classCode.equals(code)) return k;
        return null;
    }

    private static Map<String, Object> ok(Object body) { return map("requestStatus", "success", "requestBody", body); }
    private static Map<String, Object> fail(String text) { return map("requestStatus", "fail", "requestBody", text); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
    private static String str(String s) { return s == null ? "" : s; }
    private static String now() { return new SimpleDateFormat(FORMAT).format(new Date()); }

    /** "+N HH:mm:ss" / "-N HH:mm:ss" in the data file: N days from today. */
    private static String day(String s) {
        if (s == null || !s.matches("[+-]\\d+ .*")) return s == null ? "" : s;
        return LocalDate.now().plusDays(Integer.parseInt(s.substring(0, s.indexOf(' ')))) + s.substring(s.indexOf(' '));
    }

    private static long time(String s) {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT);
        f.setLenient(false);
        try {
            return s == null ? -1 : f.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String q = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String pair : ((q == null ? "" : q) + "&" + body.toString("UTF-8")).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }
}
