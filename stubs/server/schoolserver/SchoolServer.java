/*
 * Stand-in for the school server, which can't be had: the app's many server names
 * (api.school-portal.example, api.school.example, pisapi.school.example, jx.school-portal.example,
 * loc.school-portal.example; see stubs/hosts) all point at 127.0.0.1. This program listens on
 * 127.0.0.1:6201 (the names written with ":6201") and 127.0.0.1:80 (the names written without a
 * port) with one handler, serves the calls the app makes (and the about page its WebView opens),
 * keeps its data in memory and computes every answer from that data and the request. JDK only.
 *
 * Seed (re-made by reset(); times are relative to "now" in the JVM's default time zone):
 *   schools   1 实验小学, 2 第二中学
 *   students  1001 张小明 stuno 10001 school 1 (bound to parent1), 1002 李小红 stuno 10002 school 1,
 *             2001 王小刚 stuno 20001 school 2, 2002 赵小丽 stuno 20002 school 2
 *   teachers  school 1: 501 陈老师 (head teacher), 502 刘老师 (assistant);
 *             school 2: 601 周老师 (head teacher), 602 吴老师 (assistant); 500 教务处 (school office)
 *   parents   parent1 / 123456, 张伟, mobile 13800000001, bound to 1001 (isBinding 1)
 *             parent2 / 123456, 李娜, mobile 13800000002, nothing bound (isBinding 0)
 *   notices   for student 1001 (ids 1..14, newest first): today 3 (ids 1-3), yesterday 4 (4-7),
 *             none the day before yesterday, then one each 3,4,5,6,7,8,10 days ago (8-14).
 *             Images on 1, 4, 9. Read: 5, 8..14. Notice 14 comes from the school office
 *             (senderType 0), the rest from teachers 501/502 (senderType 1).
 *             For student 2001: ids 15 (today), 16 (yesterday).
 *   homework  for 1001 (ids 1..12): today 2, yesterday 3, none the day before yesterday, then one
 *             each 3,4,5,6,7,9,11 days ago. Images on 1, 3, 6. For 2001: ids 13, 14.
 *   attendance for 1001: today 1 in, each of the 7 previous days in + out (15 records);
 *             for 2001: 2 records.
 *   apps      type 3 (this app) parent_2.apk, type 1 (safety app) safety_1.apk, served at
 *             /school_industry_jxhd/apps/<file>; getAppUrl answers
 *             http://api.school.example:6201/school_industry_jxhd/apps/<file>
 *   images    names as the server hands them out are relative ("seed_n1_big_1.png"); the app
 *             prefixes http://pisapi.school.example:6201/school_industry_jxhd/. Uploads are stored
 *             as upload_<n>.<ext> and served the same way.
 *
 * Alone: javac -d /tmp/srv stubs/server/schoolserver/SchoolServer.java
 *        java -Djava.awt.headless=true -cp /tmp/srv schoolserver.SchoolServer
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class SchoolServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 6201;
    public static final int WEB_PORT = 80;
    public static final String IMAGE_PREFIX = "/school_industry_jxhd/";
    public static final String APP_PREFIX = IMAGE_PREFIX + "apps/";
    public static final String APP_URL_BASE = "http://api.school.example:6201" + APP_PREFIX;

    /** A message a parent sent to teachers through publish.json (title/content fully decoded). */
    public record SentMessage(int parentId, int schoolId, String title, String content,
                              List<Integer> targetIds, List<String> imgUrls) { }

    /** One feedback.json call: its content and every parameter sent. */
    public record Feedback(String content, Map<String, String> params) { }

    // ---------------------------------------------------------------- data

    private record School(int id, String name) { }

    private record Teacher(int id, String name, int schoolId) { }

    private record Student(int id, String name, String stuno, int schoolId, int adviserId, int assistantId) { }

    private static final class Parent {
        final int id;
        final String username, password, realname, mobile;
        final List<Integer> studentIds = new ArrayList<>();

        Parent(int id, String username, String password, String realname, String mobile) {
            this.id = id; this.username = username; this.password = password;
            this.realname = realname; this.mobile = mobile;
        }
    }

    private static final class Notice {
        final int id, studentId, senderId, senderType;
        final String title, content;
        final long createTime;
        final List<String> big, small;
        boolean read;

        Notice(int id, int studentId, int senderId, int senderType, String title, String content,
               long createTime, List<String> big, List<String> small, boolean read) {
            this.id = id; this.studentId = studentId; this.senderId = senderId; this.senderType = senderType;
            this.title = title; this.content = content; this.createTime = createTime;
            this.big = big; this.small = small; this.read = read;
        }
    }

    private record Homework(int id, int studentId, String courseName, String title, String content,
                            long createTime, List<String> big, List<String> small) { }

    private record Attendance(int studentId, long time, int type) { }

    private static final Map<Integer, School> schools = new LinkedHashMap<>();
    private static final Map<Integer, Teacher> teachers = new LinkedHashMap<>();
    private static final Map<Integer, Student> students = new LinkedHashMap<>();
    private static final Map<Integer, Parent> parents = new LinkedHashMap<>();
    private static final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private static final List<Homework> homework = new ArrayList<>();
    private static final List<Attendance> attendance = new ArrayList<>();
    private static final Map<String, Integer> ukeys = new HashMap<>();
    private static final Map<String, String> verifyCodes = new HashMap<>();
    private static final Map<String, byte[]> images = new LinkedHashMap<>();
    private static final List<String> uploads = new ArrayList<>();
    private static final List<SentMessage> messages = new ArrayList<>();
    private static final List<Feedback> feedbacks = new ArrayList<>();
    private static final Map<Integer, Integer> appVersions = new HashMap<>();
    private static boolean uploadFails, uploadRefused, deleteFails;
    private static final Map<String, UnaryOperator<String>> answerRewrites = new ConcurrentHashMap<>();
    private static int nextParentId, nextUpload;
    private static final Random random = new Random();

    private static HttpServer api, web;
    private static ExecutorService pool;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        reset();
    }

    private SchoolServer() { }

    // ---------------------------------------------------------------- lifecycle

    public static synchronized void start() {
        if (api != null) {
            return;
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        try {
            api = bind(PORT);
            web = bind(WEB_PORT);
        } catch (IOException e) {
            if (api != null) api.stop(0);
            api = null;
            web = null;
            pool.shutdownNow();
            pool = null;
            throw new UncheckedIOException("school server: cannot bind " + HOST + ":" + PORT + " and :" + WEB_PORT, e);
        }
    }

    private static HttpServer bind(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 50);
        s.createContext("/", SchoolServer::handle);
        s.setExecutor(pool);
        s.start();
        return s;
    }

    public static synchronized void stop() {
        if (api != null) api.stop(0);
        if (web != null) web.stop(0);
        if (pool != null) pool.shutdownNow();
        api = null;
        web = null;
        pool = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("school server on 127.0.0.1:6201 and :80");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test accessors

    public static synchronized String lastVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    public static synchronized List<SentMessage> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static synchronized boolean noticeExists(int id) {
        return notices.containsKey(id);
    }

    public static synchronized boolean readFlag(int noticeId) {
        Notice n = notices.get(noticeId);
        return n != null && n.read;
    }

    public static synchronized boolean isBound(String username) {
        Parent p = parentByName(username);
        return p != null && !p.studentIds.isEmpty();
    }

    /** type 3 = this app, 1 = the safety app. */
    public static synchronized void setAppVersion(int type, int version) {
        appVersions.put(type, version);
    }

    public static synchronized List<String> uploadedImages() {
        return new ArrayList<>(uploads);
    }

    /** The upload gives no usable answer (a server error). */
    public static synchronized void setUploadFails(boolean fails) {
        uploadFails = fails;
    }

    /** The upload answers that it refuses the image (operationResult 1). */
    public static synchronized void setUploadRefused(boolean refused) {
        uploadRefused = refused;
    }

    public static synchronized void setDeleteFails(boolean fails) {
        deleteFails = fails;
    }

    /** The answers to this path pass through the function (a broken server: an error page, an empty body). */
    public static void rewriteAnswers(String path, UnaryOperator<String> answer) {
        answerRewrites.put(path, answer);
    }

    // ---------------------------------------------------------------- seed

    public static synchronized void reset() {
        schools.clear(); teachers.clear(); students.clear(); parents.clear(); notices.clear();
        homework.clear(); attendance.clear(); ukeys.clear(); verifyCodes.clear(); images.clear();
        uploads.clear(); messages.clear(); feedbacks.clear(); appVersions.clear(); answerRewrites.clear();
        uploadFails = false;
        uploadRefused = false;
        deleteFails = false;
        nextUpload = 1;

        schools.put(1, new School(1, "实验小学"));
        schools.put(2, new School(2, "第二中学"));

        addTeacher(500, "教务处", 1);
        addTeacher(501, "陈老师", 1);
        addTeacher(502, "刘老师", 1);
        addTeacher(601, "周老师", 2);
        addTeacher(602, "吴老师", 2);

        addStudent(1001, "张小明", "10001", 1, 501, 502);
        addStudent(1002, "李小红", "10002", 1, 501, 502);
        addStudent(2001, "王小刚", "20001", 2, 601, 602);
        addStudent(2002, "赵小丽", "20002", 2, 601, 602);

        Parent p1 = new Parent(1, "parent1", "123456", "张伟", "13800000001");
        p1.studentIds.add(1001);
        parents.put(1, p1);
        parents.put(2, new Parent(2, "parent2", "123456", "李娜", "13800000002"));
        nextParentId = 3;

        // notices for 1001: {dayOffset, senderId, images, read}
        int[][] ns = {
                {0, 501, 2, 0}, {0, 502, 0, 0}, {0, 501, 0, 0},
                {1, 501, 1, 0}, {1, 502, 0, 1}, {1, 501, 0, 0}, {1, 502, 0, 0},
                {3, 501, 0, 1}, {4, 502, 3, 1}, {5, 501, 0, 1}, {6, 502, 0, 1}, {7, 501, 0, 1},
                {8, 502, 0, 1}, {10, 500, 0, 1}};
        String[] titles = {"家长会通知", "明日带好运动服", "春游报名", "期中考试安排", "校服订购", "安全教育周",
                "图书馆开放时间", "午餐费缴纳", "运动会照片", "作文比赛", "视力检查", "防溺水提醒", "班级值日安排",
                "学期校历"};
        for (int i = 0; i < ns.length; i++) {
            int id = i + 1;
            int day = ns[i][0];
            long t = seedTime(day, i, ns);
            List<String> big = new ArrayList<>(), small = new ArrayList<>();
            for (int k = 1; k <= ns[i][2]; k++) {
                big.add(seedImage("seed_n" + id + "_big_" + k + ".png", 320, 240, id * 7 + k));
                small.add(seedImage("seed_n" + id + "_small_" + k + ".png", 80, 60, id * 7 + k));
            }
            int type = ns[i][1] == 500 ? 0 : 1;
            notices.put(id, new Notice(id, 1001, ns[i][1], type, titles[i],
                    "<p>各位家长：</p><p>" + titles[i] + "，请留意。（通知 " + id + "）</p>",
                    t, big, small, ns[i][3] == 1));
        }
        notices.put(15, new Notice(15, 2001, 601, 1, "开学通知", "<p>开学通知，请准时到校。</p>",
                dayTime(0, 0.5), List.of(), List.of(), false));
        notices.put(16, new Notice(16, 2001, 602, 1, "体检安排", "<p>周五体检，请空腹。</p>",
                dayTime(1, 9.5), List.of(), List.of(), false));

        // homework for 1001: {dayOffset, images}
        int[][] hs = {{0, 1}, {0, 0}, {1, 2}, {1, 0}, {1, 0}, {3, 1}, {4, 0}, {5, 0}, {6, 0}, {7, 0},
                {9, 0}, {11, 0}};
        String[] courses = {"语文", "数学", "英语"};
        String[] hwTitles = {"背诵古诗两首", "口算练习第3页", "抄写单词", "阅读理解练习", "应用题五道", "听录音跟读",
                "写一篇日记", "练习册第12页", "默写第五课生词", "几何图形", "作文：我的妈妈", "复习第一单元"};
        for (int i = 0; i < hs.length; i++) {
            int id = i + 1;
            long t = hs[i][0] == 0 ? dayTime(0, (2 - i) / 3.0) : dayTime(hs[i][0], 15 + (i % 3));
            List<String> big = new ArrayList<>(), small = new ArrayList<>();
            for (int k = 1; k <= hs[i][1]; k++) {
                big.add(seedImage("seed_h" + id + "_big_" + k + ".png", 320, 240, id * 11 + k));
                small.add(seedImage("seed_h" + id + "_small_" + k + ".png", 80, 60, id * 11 + k));
            }
            homework.add(new Homework(id, 1001, courses[i % 3], hwTitles[i],
                    "<p>" + hwTitles[i] + "，明天上交。</p>", t, big, small));
        }
        homework.add(new Homework(13, 2001, "数学", "习题2.1", "<p>完成习题2.1</p>", dayTime(0, 0.5),
                List.of(), List.of()));
        homework.add(new Homework(14, 2001, "物理", "预习第一章", "<p>预习第一章</p>", dayTime(1, 16),
                List.of(), List.of()));

        attendance.add(new Attendance(1001, dayTime(0, 0.4), 1));
        for (int d = 1; d <= 7; d++) {
            attendance.add(new Attendance(1001, dayTime(d, 7 + 50 / 60.0), 1));
            attendance.add(new Attendance(1001, dayTime(d, 16.5), 2));
        }
        attendance.add(new Attendance(2001, dayTime(1, 7.75), 1));
        attendance.add(new Attendance(2001, dayTime(1, 17), 2));

        appVersions.put(3, 2);
        appVersions.put(1, 1);
    }

    /** Notices on one day get times in seed order, the first one newest. */
    private static long seedTime(int day, int i, int[][] ns) {
        int count = 0, index = 0;
        for (int j = 0; j < ns.length; j++) {
            if (ns[j][0] == day) {
                if (j < i) index++;
                count++;
            }
        }
        if (day == 0) {
            return dayTime(0, (double) (count - index) / (count + 1));
        }
        return dayTime(day, 17 - index * 2.5);
    }

    private static void addTeacher(int id, String name, int schoolId) {
        teachers.put(id, new Teacher(id, name, schoolId));
    }

    private static void addStudent(int id, String name, String stuno, int schoolId, int adviser, int assistant) {
        students.put(id, new Student(id, name, stuno, schoolId, adviser, assistant));
    }

    /**
     * A time on the day dayOffset days before today. For today, value is a fraction of the time
     * passed since midnight (so it never lies in the future); for other days, hours after midnight.
     */
    private static long dayTime(int dayOffset, double value) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = LocalDate.now(zone).minusDays(dayOffset);
        long midnight = day.atStartOfDay(zone).toInstant().toEpochMilli();
        if (dayOffset == 0) {
            long now = System.currentTimeMillis();
            return midnight + (long) ((now - midnight) * value);
        }
        return midnight + (long) (value * 3600_000L);
    }

    private static String seedImage(String name, int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(seed);
        g.setColor(new Color(r.nextInt(200) + 30, r.nextInt(200) + 30, r.nextInt(200) + 30));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        images.put(name, out.toByteArray());
        return name;
    }

    // ---------------------------------------------------------------- HTTP

    private record Request(String method, String path, Map<String, String> params,
                           String fileName, byte[] fileBytes) { }

    private record Response(int status, String contentType, byte[] body) {
        static Response json(Object o) {
            return new Response(200, "application/json;charset=UTF-8", toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound() {
            return new Response(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Response resp;
        String path = rawPath(ex);
        try {
            Request req = parse(ex);
            path = req.path;
            resp = route(req);
            UnaryOperator<String> answer = answerRewrites.get(path);
            if (answer != null) {
                resp = new Response(resp.status, resp.contentType,
                        answer.apply(new String(resp.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = new Response(500, "text/plain;charset=UTF-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[school server] " + ex.getRequestMethod() + " " + path + " -> " + resp.status);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    /** The path as sent; a request target like "//school_pis/..." parses as an authority, so put it back. */
    private static String rawPath(HttpExchange ex) {
        java.net.URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "//" + uri.getRawAuthority() + path;
        }
        return path;
    }

    private static Request parse(HttpExchange ex) throws IOException {
        String path = rawPath(ex);
        if (path == null || path.isEmpty()) path = "/";
        path = path.replaceAll("/{2,}", "/");
        path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String fileName = null;
        byte[] fileBytes = null;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
                Part file = m.find() ? firstFilePart(body, m.group(1)) : null;
                if (file != null) {
                    fileName = file.fileName;
                    fileBytes = file.data;
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        return new Request(ex.getRequestMethod().toUpperCase(), path, params, fileName, fileBytes);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k).trim(), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private record Part(String fileName, byte[] data) { }

    /** The first part of a multipart body that carries a file name; null when none does. */
    private static Part firstFilePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary's CRLF (or the closing "--")
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // the CRLF before the next boundary
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                for (String line : new String(body, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String fileName = line.toLowerCase().startsWith("content-disposition") ? headerParam(line, "filename") : null;
                    if (fileName != null) {
                        return new Part(fileName, Arrays.copyOfRange(body, hdrEnd + blank.length, end));
                    }
                }
            }
            pos = next;
        }
        return null;
    }

    private static String headerParam(String line, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(line);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routing

    private static synchronized Response route(Request r) {
        String p = r.path;
        switch (p) {
            case "/pis/rest/auth/login.json": return login(r);
            case "/pis/rest/auth/getVerifyCode.json": return getVerifyCode(r);
            case "/pis/rest/auth/checkVerifyCode.json": return checkVerifyCode(r);
            case "/school_pis/rest/auth/register.json": return register(r);
            case "/pis/rest/school/get.json": return schoolList(r);
            case "/pis/rest/student/bind.json": return bind(r);
            case "/pis/rest/notice/getList.json": return noticeList(r);
            case "/school_pis/rest/notice/get.json": return noticeGet(r);
            case "/school_pis/rest/notice/remove.json": return noticeRemove(r);
            case "/school_pis/rest/notice/publish.json": return publish(r);
            case "/pis/rest/homework/getRecent.json": return homeworkList(r, false);
            case "/pis/rest/homework/getBySchool.json": return homeworkList(r, true);
            case "/school_pis/rest/homework/getDetail.json": return homeworkDetail(r);
            case "/pis/rest/attendance/get.json": return attendanceList(r);
            case "/school_pis/rest/student/getTeacher.json": return teacher(r);
            case "/school_pis/rest/pubws/getAppUrl.json": return appUrl(r);
            case "/school_pis/rest/pubws/feedback.json": return feedback(r);
            case "/management/aboutForAndroid.jsp": return about();
            case "/monitor_child/upload/rest/image":
                if ("POST".equals(r.method)) return upload(r);
                return Response.notFound();
            default:
                break;
        }
        if (p.startsWith(APP_PREFIX) && "GET".equals(r.method)) {
            String file = p.substring(APP_PREFIX.length());
            for (Map.Entry<Integer, Integer> e : appVersions.entrySet()) {
                if (appFile(e.getKey()).equals(file)) {
                    return new Response(200, "application/vnd.android.package-archive", apkBytes(file));
                }
            }
            return Response.notFound();
        }
        if (p.startsWith(IMAGE_PREFIX) && "GET".equals(r.method)) {
            byte[] b = images.get(p.substring(IMAGE_PREFIX.length()));
            if (b == null) return Response.notFound();
            String lower = p.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
            return new Response(200, type, b);
        }
        return Response.notFound();
    }

    // ---------------------------------------------------------------- calls

    private static Response login(Request r) {
        String username = r.params.getOrDefault("username", "").trim();
        String password = r.params.getOrDefault("password", "");
        Parent p = parentByName(username);
        if (p == null || !p.password.equals(password)) {
            return Response.json(obj("code", 1, "message", "用户名或密码错误", "ukey", "", "result", List.of()));
        }
        String ukey = UUID.randomUUID().toString().replace("-", "");
        ukeys.put(ukey, p.id);
        List<Object> kids = new ArrayList<>();
        for (int sid : p.studentIds) {
            Student s = students.get(sid);
            kids.add(obj("id", s.id(), "name", s.name(), "schoolId", s.schoolId()));
        }
        Map<String, Object> parent = obj("guarderId", p.id, "isBinding", p.studentIds.isEmpty() ? 0 : 1,
                "username", p.username, "password", p.password, "realname", p.realname, "student", kids);
        return Response.json(obj("code", 0, "message", "登录成功", "ukey", ukey, "uid", String.valueOf(p.id),
                "result", List.of(parent)));
    }

    private static Response getVerifyCode(Request r) {
        String mobile = r.params.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) {
            return Response.json(obj("code", 1, "message", "手机号码格式不正确"));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(mobile, code);
        System.out.println("verify code for " + mobile + ": " + code);
        return Response.json(obj("code", 0, "message", "验证码已发送"));
    }

    private static Response checkVerifyCode(Request r) {
        String mobile = r.params.getOrDefault("mobile", "").trim();
        String code = r.params.getOrDefault("verifyCode", "").trim();
        String expected = verifyCodes.get(mobile);
        if (expected != null && expected.equals(code)) {
            return Response.json(obj("code", 0, "message", "验证码正确"));
        }
        return Response.json(obj("code", 1, "message", "验证码错误"));
    }

    private static Response register(Request r) {
        String username = r.params.getOrDefault("username", "").trim();
        String password = r.params.getOrDefault("password", "");
        String mobile = r.params.getOrDefault("telephone", "").trim();
        String code = r.params.getOrDefault("verifyCode", "").trim();
        if (username.isEmpty() || password.isEmpty()) {
            return Response.json(obj("code", 1, "message", "用户名和密码不能为空"));
        }
        if (parentByName(username) != null) {
            return Response.json(obj("code", 1, "message", "用户名已存在"));
        }
        String expected = verifyCodes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return Response.json(obj("code", 1, "message", "验证码错误"));
        }
        verifyCodes.remove(mobile);
        int id = nextParentId++;
        parents.put(id, new Parent(id, username, password, username, mobile));
        return Response.json(obj("code", 0, "message", "注册成功"));
    }

    private static Response schoolList(Request r) {
        if (parentOf(r) == null) return badUkey();
        List<Object> list = new ArrayList<>();
        for (School s : schools.values()) list.add(obj("id", s.id(), "name", s.name()));
        return Response.json(obj("code", 0, "result", list));
    }

    private static Response bind(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        int gid = intParam(r, "gid", -1);
        if (gid != p.id) {
            return Response.json(obj("code", 1, "message", "家长信息不符"));
        }
        int sid = intParam(r, "sid", -1);
        String stuno = r.params.getOrDefault("stuno", "").trim();
        if (!schools.containsKey(sid)) {
            return Response.json(obj("code", 1, "message", "学校不存在"));
        }
        Student found = null;
        for (Student s : students.values()) {
            if (s.schoolId() == sid && s.stuno().equals(stuno)) found = s;
        }
        if (found == null) {
            return Response.json(obj("code", 1, "message", "该学校没有此学号的学生"));
        }
        if (!p.studentIds.contains(found.id())) p.studentIds.add(found.id());
        return Response.json(obj("code", 0, "message", "绑定成功"));
    }

    private static Response noticeList(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        LocalDate day = dayParam(r);
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices.values()) {
            if (p.studentIds.contains(n.studentId) && (day == null || day.equals(localDate(n.createTime)))) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparingLong((Notice n) -> n.createTime).reversed()
                .thenComparing(Comparator.comparingInt((Notice n) -> n.id).reversed()));
        return page(r, list, n -> {
            Teacher t = teachers.get(n.senderId);
            return obj("createTime", n.createTime, "readFlag", n.read, "title", n.title,
                    "imageFlag", !n.big.isEmpty(), "senderName", t == null ? "" : t.name(), "id", n.id,
                    "noticeId", n.id, "sender", n.senderId, "bigImageList", toJson(n.big),
                    "content", n.content, "receiver", p.realname,
                    "schoolId", students.get(n.studentId).schoolId(), "senderType", n.senderType,
                    "smallImageList", toJson(n.small));
        });
    }

    private static Response noticeGet(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        List<Object> result = new ArrayList<>();
        for (int id : idList(r.params.get("nids"))) {
            Notice n = notices.get(id);
            if (n != null && p.studentIds.contains(n.studentId)) {
                n.read = true;
                result.add(obj("content", n.content, "bigImageList", toJson(n.big), "smallImageList", toJson(n.small)));
            }
        }
        if (result.isEmpty()) {
            return Response.json(obj("code", 1, "message", "通知不存在", "result", result));
        }
        return Response.json(obj("result", result));
    }

    private static Response noticeRemove(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        if (deleteFails) {
            return Response.json(obj("code", 1, "message", "删除失败"));
        }
        List<Integer> ids = new ArrayList<>();
        for (int id : idList(r.params.get("nids"))) {
            Notice n = notices.get(id);
            if (n != null && p.studentIds.contains(n.studentId)) ids.add(id);
        }
        if (ids.isEmpty()) {
            return Response.json(obj("code", 1, "message", "通知不存在"));
        }
        for (int id : ids) notices.remove(id);
        return Response.json(obj("code", 0, "message", "删除成功"));
    }

    private static Response publish(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        String title = decode(r.params.getOrDefault("title", "")).trim();
        String content = decode(r.params.getOrDefault("content", "")).trim();
        if (title.isEmpty() || content.isEmpty()) {
            return Response.json(obj("code", 1, "message", "标题和内容不能为空"));
        }
        List<Integer> targets = idList(r.params.get("targetIds"));
        if (targets.isEmpty()) {
            return Response.json(obj("code", 1, "message", "请选择教师"));
        }
        for (int t : targets) {
            if (!teachers.containsKey(t)) {
                return Response.json(obj("code", 1, "message", "教师不存在: " + t));
            }
        }
        List<String> imgs = new ArrayList<>();
        for (String s : r.params.getOrDefault("imgUrls", "").split(",")) {
            if (!s.trim().isEmpty()) imgs.add(s.trim());
        }
        messages.add(new SentMessage(p.id, intParam(r, "schoolId", 0), title, content,
                List.copyOf(targets), List.copyOf(imgs)));
        return Response.json(obj("code", 0, "message", "发送成功"));
    }

    private static Response homeworkList(Request r, boolean byDay) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        Integer sid = studentOf(r, p, "stuid");
        if (sid == null) return noStudent();
        LocalDate day = byDay ? dayParam(r) : null;
        if (byDay && day == null) {
            return Response.json(obj("code", 1, "message", "日期错误", "page", obj("totalPage", 0), "result", List.of()));
        }
        List<Homework> list = new ArrayList<>();
        for (Homework h : homework) {
            if (h.studentId() == sid && (day == null || day.equals(localDate(h.createTime())))) list.add(h);
        }
        list.sort(Comparator.comparingLong(Homework::createTime).reversed()
                .thenComparing(Comparator.comparingInt(Homework::id).reversed()));
        return page(r, list, h -> obj("createTime", h.createTime(), "id", h.id(),
                "imageFlag", !h.big().isEmpty(), "courseName", h.courseName(), "title", h.title()));
    }

    private static Response homeworkDetail(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        List<Object> result = new ArrayList<>();
        for (int id : idList(r.params.get("hwids"))) {
            for (Homework h : homework) {
                if (h.id() == id && p.studentIds.contains(h.studentId())) {
                    result.add(obj("content", h.content(), "bigImageList", toJson(h.big()),
                            "smallImageList", toJson(h.small())));
                }
            }
        }
        if (result.isEmpty()) {
            return Response.json(obj("code", 1, "message", "作业不存在", "result", result));
        }
        return Response.json(obj("result", result));
    }

    private static Response attendanceList(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        Integer sid = studentOf(r, p, "stuid");
        if (sid == null) return noStudent();
        List<Attendance> list = new ArrayList<>();
        for (Attendance a : attendance) if (a.studentId() == sid) list.add(a);
        list.sort(Comparator.comparingLong(Attendance::time).reversed());
        return page(r, list, a -> obj("fencePassTime", a.time(), "fencePassType", a.type()));
    }

    private static Response teacher(Request r) {
        Parent p = parentOf(r);
        if (p == null) return badUkey();
        Integer sid = studentOf(r, p, "sid");
        if (sid == null) return noStudent();
        Student s = students.get(sid);
        Teacher adv = teachers.get(s.adviserId()), ass = teachers.get(s.assistantId());
        return Response.json(obj("result", List.of(obj(
                "adviserId", adv.id(), "adviserName", adv.name(),
                "assistantId", ass.id(), "assistantName", ass.name()))));
    }

    private static Response appUrl(Request r) {
        int type = intParam(r, "type", -1);
        if (!appVersions.containsKey(type)) {
            return Response.json(obj("code", 1, "message", "未知的客户端类型", "result", null));
        }
        return Response.json(obj("result", APP_URL_BASE + appFile(type)));
    }

    private static String appFile(int type) {
        return (type == 3 ? "parent_" : "safety_") + appVersions.get(type) + ".apk";
    }

    private static byte[] apkBytes(String file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(0); // the same bytes on every request
            zip.putNextEntry(entry);
            zip.write(("Manifest-Version: 1.0\nCreated-By: school server stand-in (" + file + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Response feedback(Request r) {
        String content = r.params.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return Response.json(obj("code", 1, "message", "反馈内容不能为空"));
        }
        feedbacks.add(new Feedback(content, Collections.unmodifiableMap(new LinkedHashMap<>(r.params))));
        return Response.json(obj("code", 0, "message", "反馈成功，感谢您的意见"));
    }

    /** The page AboutActivity's WebView opens: the app, what it is, its newest version here. */
    private static Response about() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>关于家校平台</title></head><body>"
                + "<h1>家校平台</h1><p>家校互动平台的家长端：查看学校通知、孩子的作业和考勤，给老师发消息。</p>"
                + "<p>版本：" + appVersions.get(3) + "</p></body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Response upload(Request r) {
        if (uploadFails) {
            return new Response(500, "text/plain;charset=UTF-8", "upload failed".getBytes(StandardCharsets.UTF_8));
        }
        if (uploadRefused || r.fileBytes == null || r.fileBytes.length == 0) {
            return Response.json(obj("operationResult", 1, "upImgName", ""));
        }
        String ext = "jpg";
        if (r.fileName != null) {
            int dot = r.fileName.lastIndexOf('.');
            if (dot >= 0 && dot < r.fileName.length() - 1) {
                String e = r.fileName.substring(dot + 1).toLowerCase();
                if (e.matches("[a-z0-9]{1,5}")) ext = e;
            }
        }
        String name = "upload_" + (nextUpload++) + "." + ext;
        images.put(name, r.fileBytes);
        uploads.add(name);
        return Response.json(obj("operationResult", 0, "upImgName", name));
    }

    // ---------------------------------------------------------------- helpers

    private interface Row<T> {
        Map<String, Object> of(T t);
    }

    private static <T> Response page(Request r, List<T> list, Row<T> row) {
        int ps = Math.max(1, intParam(r, "ps", 10));
        int cp = Math.max(1, intParam(r, "cp", 1));
        int total = (list.size() + ps - 1) / ps;
        List<Object> out = new ArrayList<>();
        for (int i = (cp - 1) * ps; i < Math.min(list.size(), cp * ps); i++) out.add(row.of(list.get(i)));
        return Response.json(obj("page", obj("totalPage", total), "result", out));
    }

    private static Response badUkey() {
        return Response.json(obj("code", 2, "message", "ukey invalid", "page", obj("totalPage", 0),
                "result", List.of()));
    }

    private static Response noStudent() {
        return Response.json(obj("code", 3, "message", "学生不存在或未绑定", "page", obj("totalPage", 0),
                "result", List.of()));
    }

    private static Parent parentOf(Request r) {
        Integer id = ukeys.get(r.params.getOrDefault("ukey", ""));
        return id == null ? null : parents.get(id);
    }

    private static Integer studentOf(Request r, Parent p, String key) {
        int sid = intParam(r, key, -1);
        return p.studentIds.contains(sid) ? sid : null;
    }

    private static Parent parentByName(String username) {
        for (Parent p : parents.values()) if (p.username.equals(username)) return p;
        return null;
    }

    private static int intParam(Request r, String key, int def) {
        try {
            return Integer.parseInt(r.params.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<Integer> idList(String s) {
        List<Integer> ids = new ArrayList<>();
        if (s == null) return ids;
        for (String part : s.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // skip
            }
        }
        return ids;
    }

    /** date: millis (of a day's midnight). Null when absent or not a number. */
    private static LocalDate dayParam(Request r) {
        String d = r.params.getOrDefault("date", "").trim();
        try {
            return d.isEmpty() ? null : localDate(Long.parseLong(d));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static LocalDate localDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ---------------------------------------------------------------- JSON out

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) sb.append(',');
                first = false;
                write(sb, x);
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
