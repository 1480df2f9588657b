/*
 * Stands in for the app's backend, a PHP service (routes index.php?s=/home/Controller/action/key/value/...)
 * that cannot be had. A small working replacement on the JDK's com.sun.net.httpserver: state lives in memory,
 * seeded from the classpath resource /backend-data.json. It also stands in for the SMS gateway and the push
 * sender: codes and pushes are printed on stdout and kept for smsCode()/lastPush().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {

    private static final String BAD_LOGIN = "登录已失效,请重新登录";
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private final InetAddress host;
    private final ServerSocket front;   // the public port: hands each connection on to http (Transport.relay)
    private final HttpServer http;      // serves the requests, on an internal port
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Random papers = new Random(20);   // mock exam papers: shuffled, the same sequence every run
    /**
     * One counter numbers every new user, ticket, comment, asked question and upload, starting at
     * 1001, and it restarts with each server because nothing is kept between runs.
     */
    private int lastId = 1000;

    // seeded content
    private List<JsonObject> ads, links, news, highways, cityRoads, chapters, questions, registry;
    private List<String> cities, provinces, letters;
    // state
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private List<JsonObject> comments, asked, ratings;
    private final List<JsonObject> tickets = new ArrayList<JsonObject>();
    private final List<JsonObject> commentReports = new ArrayList<JsonObject>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<JsonObject> plateReports = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> queries = new HashMap<String, JsonObject>();  // uid -> violation query
    private final Map<String, String> codes = new HashMap<String, String>();   // phone -> code not yet used
    private final Map<String, String> sms = new HashMap<String, String>();     // phone -> last code sent
    private final Map<String, String> pushes = new HashMap<String, String>();  // phone -> last push extras
    private final Map<String, Integer> polls = new HashMap<String, Integer>(); // ticketId -> polls
    /**
     * Seeded pictures, pages and question videos, and every upload, are held only in this map:
     * serve() answers any path other than index.php from it, with a 404 when the path is absent.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();   // relative path -> content

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + server.url());
    }

    private BackendServer(int port) throws IOException {
        host = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        front = new ServerSocket(port, 50, host);
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        http.createContext("/traffic/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(pool);
        seed();
        http.start();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                Transport.relay(client, host, http.getAddress().getPort(), pool);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public String url() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/traffic/";
    }

    public void stop() {
        Transport.close(front);
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" to the phone by SMS, or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** The extras JSON of the last push sent to the user with this phone, or null. */
    public synchronized String lastPush(String phone) {
        return pushes.get(phone);
    }

    /** How often the ticket's state was polled (Polling/polling). */
    public synchronized int polls(String ticketId) {
        return polls.containsKey(ticketId) ? polls.get(ticketId) : 0;
    }

    /*
     * ads(), news() and asked() hand out the live lists. Requests are answered while holding this
     * server's lock, so a test changes a list only inside synchronized (server) { ... }.
     */

    /** The seeded ads, all types (live: see above); a test may take some away to see the app without them. */
    public synchronized List<JsonObject> ads() {
        return ads;
    }

    /** The seeded news (live: see above); a test may add some to page through a longer list. */
    public synchronized List<JsonObject> news() {
        return news;
    }

    /** Reports on comments (news and road comments): uid, commentId, reason, time. */
    public synchronized List<JsonObject> commentReports() {
        return new ArrayList<JsonObject>(commentReports);
    }

    /** Feedback posts: uid, content, time. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    /** Reports of plates without an owner: uid, plateNumber, reason, time. */
    public synchronized List<JsonObject> plateReports() {
        return new ArrayList<JsonObject>(plateReports);
    }

    /** The common questions and the users' questions (uid, question, time, status, answer), live: see above; a test may add some. */
    public synchronized List<JsonObject> asked() {
        return asked;
    }

    /** A stored or seeded file by its relative path (e.g. "Uploads/photo/1001.jpg"), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- seed data

    private void seed() throws IOException {
        String text = new String(Transport.readAll(BackendServer.class.getResourceAsStream("/backend-data.json")), UTF8)
                .replace("{base}", url());
        JsonObject d = JsonParser.parseString(text).getAsJsonObject();
        // Each PNG path named anywhere in the seed text, after {base} is replaced, gets a
        // generated one-colour picture whose colour and size depend on its folder
        // (Uploads/news/a.png gets the news colour at 320x180), so seeded image links load but
        // show no real picture.
        Matcher m = Pattern.compile("Uploads/(\\w+)/[\\w.-]+\\.png").matcher(text);
        while (m.find()) {
            files.put(m.group(), png(m.group(1)));
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("pages").entrySet()) {
            files.put(e.getKey(), e.getValue().getAsString().getBytes(UTF8));
        }
        ads = list(d, "ads");
        links = list(d, "links");
        news = list(d, "news");
        comments = list(d, "comments");
        highways = list(d, "highways");
        cityRoads = list(d, "cityRoads");
        chapters = list(d, "chapters");
        questions = list(d, "questions");
        asked = list(d, "asked");
        registry = list(d, "registry");
        ratings = list(d, "ratings");
        cities = strings(d, "cities");
        provinces = strings(d, "provinces");
        letters = strings(d, "letters");
        for (JsonObject u : list(d, "users")) {
            users.put(s(u, "uid"), u);
        }
        Map<String, Integer> perSubject = new HashMap<String, Integer>();
        for (JsonObject q : questions) {
            Integer n = perSubject.get(s(q, "type"));
            perSubject.put(s(q, "type"), n = n == null ? 1 : n + 1);
            q.addProperty("num", String.valueOf(n));
            q.addProperty("answerCount", String.valueOf(q.getAsJsonArray("isCorrect").size()));
            if (q.has("questionFilm")) {
                // The file holds only a short line of text, not video, so fetching the question's
                // film succeeds but yields nothing playable.
                files.put("Uploads/video/" + s(q, "questionFilm"), ("video of question " + s(q, "questionId")).getBytes(UTF8));
            }
        }
    }

    /** A solid-colour PNG, one colour per kind of picture. */
    private static byte[] png(String kind) throws IOException {
        String[] colours = {"ad", "E67E22", "news", "2E86DE", "link", "27AE60", "road", "7F8C8D", "city", "8E44AD",
                "head", "E84393", "question", "16A085"};
        int rgb = 0xBDC3C7;
        for (int i = 0; i < colours.length; i += 2) {
            if (colours[i].equals(kind)) rgb = Integer.parseInt(colours[i + 1], 16);
        }
        int w = kind.equals("head") ? 96 : kind.equals("question") ? 400 : 320;
        int h = kind.equals("head") ? 96 : kind.equals("question") ? 240 : 180;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring("/traffic/".length());
            if (!path.equals("index.php")) {
                byte[] body;
                synchronized (this) {
                    body = files.get(Transport.decode(path));
                }
                System.out.println(ex.getRequestMethod() + " " + Transport.decode(path) + " -> " + (body == null ? "404" : body.length + " bytes"));
                Transport.send(ex, body == null ? 404 : 200, body == null ? "text/plain" : Transport.type(path), body == null ? "not found".getBytes(UTF8) : body);
                return;
            }
            String s = "";
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("s=")) s = Transport.decode(pair.substring(2));
            }
            String[] seg = s.split("/");   // "", "home", Controller, action, key, value, ...
            String route = seg.length > 3 ? seg[2] + "/" + seg[3] : s;
            Map<String, String> p = new LinkedHashMap<String, String>();
            Map<String, byte[]> f = new LinkedHashMap<String, byte[]>();
            for (int i = 4; i + 1 < seg.length; i += 2) {
                p.put(seg[i], seg[i + 1]);
            }
            Transport.readBody(ex, p, f);
            String reply;
            synchronized (this) {
                reply = route(route, p, f);
            }
            String log = reply == null ? "404" : reply.length() > 200 ? reply.substring(0, 200) + "..." : reply;
            System.out.println(ex.getRequestMethod() + " " + route + " " + p + (f.isEmpty() ? "" : " files " + f.keySet()) + " -> " + log);
            if (reply == null) {
                Transport.send(ex, 404, "application/json; charset=utf-8", bean(1, "no such endpoint", empty()).getBytes(UTF8));
            } else {
                Transport.send(ex, 200, (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8", reply.getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Transport.send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private String route(String route, Map<String, String> p, Map<String, byte[]> f) throws IOException {
        JsonObject me = users.get(p.get("uid"));
        String uid = p.get("uid");
        if (me != null && (p.get("token") == null || !p.get("token").equals(s(me, "token")))) {
            me = null;   // uid and token must match a session; PostComment and UpdateRespon send no token
        }
        JsonObject found;
        switch (route) {
            // --- account and settings
            case "SendCode/sendCode":
                return sendCode(p.get("phone"));
            case "Login/login":
                return login(p);
            case "Logout/logout":
                if (me == null) return denied(false);
                me.remove("token");
                return st("0", "已退出登录");
            case "UpdataUserInfo/updataUserInfo":
                return updateUser(me, p, f);
            case "GetPush/getPush":
                return me == null ? denied(true) : ok(pick(me, "pushStatus"));
            case "UpdatePush/updatePush":
                if (me == null) return denied(false);
                if (!"0".equals(p.get("pushStatus")) && !"1".equals(p.get("pushStatus"))) return st("2", "推送设置无效");
                me.addProperty("pushStatus", p.get("pushStatus"));
                return st("0", "设置成功");
            case "PostFeedBack/postFeedBack":
                if (me == null) return denied(false);
                if (blank(p.get("content"))) return st("2", "反馈内容不能为空");
                feedback.add(obj("uid", uid, "content", p.get("content").trim(), "time", now()));
                return st("0", "感谢您的反馈");

            // --- home, ads, news
            case "AdvertCarousel/advertCarousel":
                return ok(where(ads, "type", p.get("type")));
            case "NewsCarousel/newsCarousels": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject n : newsList(p.get("type"))) {
                    if ("1".equals(s(n, "carousel"))) rows.add(obj("newsId", s(n, "newsId"), "title", s(n, "title"), "imageUrl", s(n, "photoUrl")));
                }
                return ok(rows);
            }
            case "GetOnedayNews/getOnedayNews":
                return ok(page(newsList(null), p));
            case "GetNinfoType/getNinfoType":
                return ok(page(newsList(p.get("type")), p));
            case "GetNewsInfo/getNewsInfo":
                found = first(news, "newsId", p.get("newsId"));
                return found == null ? fail("新闻不存在") : ok(pick(found, "newsId", "title", "intro", "from", "photoUrl", "time", "newsInfo", "type"));
            case "NewsShare/newsShare":
                found = first(news, "newsId", p.get("newsId"));
                return found == null ? null : "<html><head><meta charset='utf-8'><title>" + s(found, "title") + "</title></head><body><h2>"
                        + s(found, "title") + "</h2><p>" + s(found, "from") + "</p>" + s(found, "newsInfo").replaceAll("</?(html|body)>", "") + "</body></html>";
            case "GetNewsComment/getNewsComment":
                return comments("news:" + p.get("newsId"), p);
            case "PostComment/postComment":
                return postComment(users.get(uid), first(news, "newsId", p.get("newsId")), "news:" + p.get("newsId"), p);
            case "NewsReport/newsReport":
                if (me == null) return denied(false);
                if (first(comments, "commentId", p.get("commentId")) == null) return st("2", "评论不存在");
                commentReports.add(obj("uid", uid, "commentId", p.get("commentId"), "reason", p.get("reason"), "time", now()));
                return st("0", "举报成功");
            case "FriLink/friLink":
                return ok(links);
            case "UploadPhoto/uploadPhoto":
                if (!f.containsKey("photo")) return fail("没有收到图片");
                return ok(obj("photoUrl", store("photo", p.get("photo"), f.get("photo"))));

            // --- city roads
            case "GetCityName/getCityName": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (String c : cities) rows.add(obj("cityName", c));
                return ok(rows);
            }
            case "GetCityRoad/getCityRoad": {
                String city = p.get("cityName") == null ? "" : p.get("cityName").split("市")[0].trim();
                String keywords = p.get("keywords");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject r : newestFirst(where(cityRoads, "cityName", city))) {
                    if (keywords == null || (s(r, "placeName") + s(r, "title") + s(r, "roadState")).contains(keywords.trim())) {
                        rows.add(pick(r, "citySpeedInfoId", "placeName", "roadState", "citySpeedRoadImage", "time"));
                    }
                }
                return keywords != null && rows.isEmpty() ? fail("没有找到相关路况") : ok(page(rows, p));
            }
            case "GetCityRoadInfo/getCityRoadInfo":
                found = first(cityRoads, "citySpeedInfoId", p.get("citySpeedInfoId"));
                return found == null ? fail("路况不存在") : ok(pick(found, "title", "time", "from", "roadContent"));
            case "GetCityRoadCom/getCityRoadCom":
                return comments("city:" + p.get("citySpeedInfoId"), p);
            case "PostCitySpeedCom/postCitySpeedCom":
                return postComment(me, first(cityRoads, "citySpeedInfoId", p.get("citySpeedInfoId")), "city:" + p.get("citySpeedInfoId"), p);

            // --- highways
            case "GetHighSpeed/getHighSpeed": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject h : where(highways, "trafficTeamId", p.get("trafficTeamId"))) {
                    rows.add(pick(h, "highSpeedId", "highSpeedName", "highSpeedImage"));
                }
                return ok(rows);
            }
            case "GetHighSpeedInfo/getHighSpeedInfo":
                found = highway(p);
                return found == null ? fail("没有该高速") : ok(list(found, "sections"));
            case "GetHRoadDynamic/getHRoadDynamic": {
                found = highway(p);
                if (found == null) return fail("没有该高速");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject e : newestFirst(list(found, "events"))) {
                    rows.add(pick(e, "highRoadInfoId", "startPlace", "endPlace", "roadSection", "roadState", "time"));
                }
                return ok(page(rows, p));
            }
            case "GetHighRoadInfo/getHighRoadInfo":
                found = event(p.get("highRoadInfoId"));
                return found == null ? fail("路况不存在") : ok(pick(found, "title", "time", "from", "newsInfo"));
            case "GetHighSpeedCom/getHighSpeedCom":
                return comments("high:" + p.get("highRoadInfoId"), p);
            case "PostHighSpeedCom/postHighSpeedCom":
                return postComment(me, event(p.get("highRoadInfoId")), "high:" + p.get("highRoadInfoId"), p);

            // --- plates and move-car tickets
            case "GetPlateFirst/platefirst":
            case "GetPlateFirst/platetwo": {
                boolean province = route.endsWith("first");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (String c : province ? provinces : letters) rows.add(obj(province ? "platefirst" : "platetwo", c));
                return ok(rows);
            }
            case "Bindinglicense/bindinglicense": {
                if (me == null) return denied(false);
                String refused = bindPlate(me, p.get("plateNumber"));
                return refused != null ? refused : st("0", "绑定成功");
            }
            case "PostMovePlate/postMovePlate":
                return movePlate(me, p.get("targetPlate"));
            case "GetNowPlate/getNowPlate":
                return nowPlate(me, p);
            case "Polling/polling":
                polls.put(p.get("ticketId"), polls(p.get("ticketId")) + 1);
                found = first(tickets, "ticketId", p.get("ticketId"));
                if (found == null) return fail("移车单不存在");
                return found.get("responseState").getAsInt() == 1 ? ok(pick(found, "ticketId", "lableSolve")) : ok(empty());
            case "UpdateRespon/updateRespon":
                found = first(tickets, "ticketId", p.get("ticketId"));
                if (found == null) return st("2", "移车单不存在");
                found.addProperty("responseState", 1);
                return st("0", "已读");
            case "LableSolve/lableSolve":
                if (me == null) return denied(false);
                found = ticket(me, p.get("ticketId"));
                if (found == null) return st("2", "移车单不存在");
                if (!"2".equals(p.get("lableSolve")) && !"3".equals(p.get("lableSolve"))) return st("2", "处理状态无效");
                found.addProperty("lableSolve", p.get("lableSolve"));
                return st("0", "已处理");
            case "GetLableSolve/getLableSolve":
                if (me == null) return denied(true);
                found = ticket(me, p.get("ticketId"));
                return found == null ? fail("移车单不存在") : ok(pick(found, "ticketId", "lableSolve"));
            case "PlateReport/plateReport":
                if (me == null) return denied(false);
                if (blank(p.get("plateNumber"))) return st("2", "车牌号为空");
                plateReports.add(obj("uid", uid, "plateNumber", p.get("plateNumber"), "reason", p.get("reason"), "time", now()));
                return st("0", "报备成功");
            case "PostStartCount/postStartCount":
                return rate(me, p);

            // --- engine number and violations
            case "uploadDrive/uploadDrive": {
                if (me == null) return denied(true);
                String engine = p.get("engine") == null ? "" : p.get("engine").trim().toUpperCase();
                if (!engine.matches("[A-Z0-9]{6}")) return fail("发动机号应为6位字母或数字");
                me.addProperty("engine", engine);
                me.addProperty("status", "1");   // under review until the next getStatus
                queries.remove(uid);
                return ok(pick(me, "engine", "status"));
            }
            case "getStatus/getStatus":
                if (me == null) return denied(true);
                if ("1".equals(s(me, "status"))) {
                    // the review: the engine must be the one the vehicle registry holds for the user's plate
                    found = first(registry, "plateNumber", s(me, "plateNumber"));
                    // The review is settled at once, by the first getStatus after uploadDrive: "2"
                    // when the registry's engine for the user's plate matches, "3" otherwise,
                    // including when the plate is not in the registry.
                    me.addProperty("status", found != null && s(found, "engine").equals(s(me, "engine")) ? "2" : "3");
                }
                return ok(pick(me, "engine", "status"));
            case "postSelect/postSelect":
                if (me == null) return denied(false);
                if (!"2".equals(s(me, "status"))) return st("2", "请先绑定发动机号");
                if (!s(me, "engine").equalsIgnoreCase(String.valueOf(p.get("engine")).trim())) return st("2", "发动机号与绑定的不一致");
                queries.put(uid, obj("creat_at", String.valueOf(now()), "status", "0"));
                return st("0", "查询已提交");
            case "GetIllegal/getIllegal": {
                if (me == null) return denied(true);
                if (!"2".equals(s(me, "status"))) return fail("未绑定发动机号");
                JsonObject q = queries.get(uid);
                if (q == null) return ok(obj("type", "0", "engine", s(me, "engine")));
                if ("0".equals(s(q, "status"))) {
                    // answered on the first look after postSelect, from the registry
                    found = first(registry, "plateNumber", s(me, "plateNumber"));
                    q.addProperty("answer", found == null || s(found, "violations").isEmpty() ? "暂无违章记录" : s(found, "violations"));
                    q.addProperty("answer_at", String.valueOf(now()));
                    q.addProperty("status", "1");
                }
                JsonObject row = q.deepCopy();
                row.addProperty("type", "1");
                row.addProperty("engine", s(me, "engine"));
                return ok(row);
            }

            // --- exam questions
            case "GetChapter/getChapter": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : where(chapters, "type", p.get("type"))) {
                    JsonObject row = c.deepCopy();
                    row.addProperty("num", String.valueOf(where(questions, "chapterId", s(c, "chapterId")).size()));
                    rows.add(row);
                }
                return ok(rows);
            }
            case "GetNumQuestion/getNumQuestion":
                return ok(obj("num", String.valueOf(where(questions, "type", p.get("type")).size())));
            case "GetOrderQuestion/getOrderQuestion":
                return ok(page(where(questions, "chapterId", p.get("chapterId")), p));
            case "GetRandQuestion/getRandQuestion": {
                List<JsonObject> rows = where(questions, "type", p.get("type"));
                Collections.shuffle(rows, new Random(String.valueOf(p.get("type")).hashCode()));   // stable per subject
                return ok(page(rows, p));
            }
            case "GetExamQuestion/getExamQuestion": {
                List<JsonObject> rows = where(questions, "type", p.get("type"));
                Collections.shuffle(rows, papers);   // a new paper each time
                return ok(page(rows, p));
            }

            // --- questions and answers
            case "GetCommonQuest/getCommonQuest": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject q : where(asked, "questionType", p.get("questionType"))) rows.add(pick(q, "questionId", "question"));
                return ok(page(rows, p));
            }
            case "GetIntellAnswer/getIntellAnswer":
                found = first(asked, "questionId", p.get("questionId"));
                if (found == null) return fail("问题不存在");
                return ok(obj("questionId", s(found, "questionId"), "title", s(found, "question"), "question", s(found, "question"),
                        "answer", s(found, "answer"), "status", s(found, "answer").isEmpty() ? 0 : 1,
                        "time", found.get(found.has("answer_at") ? "answer_at" : "time")));
            case "GetHistoryQuest/getHistoryQuest": {
                if (me == null) return denied(true);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject q : newestFirst(where(asked, "uid", uid))) rows.add(pick(q, "questionId", "question", "time", "status", "answer"));
                return ok(page(rows, p));
            }
            case "PostIntellQuest/postIntellQuest":
                if (me == null) return denied(false);
                if (blank(p.get("question"))) return st("2", "请输入问题");
                asked.add(obj("questionId", nextId(), "uid", uid, "question", p.get("question").trim(), "time", now(), "status", 0, "answer", ""));
                return st("0", "提交成功");
            default:
                return null;
        }
    }

    private String sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        // A new request for the same phone replaces any unused code, and login removes a code
        // after its first match, so each code works once.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sms.put(phone, code);
        System.out.println("[SMS] to " + phone + ": 您的验证码是" + code);
        return ok(obj("smscode", ""));   // the code itself goes out only by SMS
    }

    private String login(Map<String, String> p) {
        String phone = p.get("phone"), code = codes.get(phone);
        if (code == null || !code.equals(p.get("vcode"))) return fail("验证码错误");
        codes.remove(phone);
        JsonObject user = first(users.values(), "phone", phone);
        if (user == null) {
            user = obj("uid", nextId(), "phone", phone, "nickName", "用户" + phone.substring(7), "name", "", "headImage", "",
                    "plateNumber", "", "engine", "", "status", "0", "pushStatus", "0");
            users.put(s(user, "uid"), user);
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("registrationId", p.get("registrationId") == null ? "" : p.get("registrationId"));
        return ok(pick(user, "uid", "token", "phone", "engine", "status", "headImage", "nickName", "plateNumber", "name"));
    }

    /** Avatar upload (multipart, bean reply), or a nickname or plate change (status reply). */
    private String updateUser(JsonObject me, Map<String, String> p, Map<String, byte[]> f) {
        if (me == null) return denied(f.containsKey("headImage"));
        if (f.containsKey("headImage")) {
            me.addProperty("headImage", store("head", p.get("headImage"), f.get("headImage")));
            return ok(pick(me, "headImage"));
        }
        if (p.containsKey("nickName")) {
            if (blank(p.get("nickName"))) return st("2", "昵称不能为空");
            me.addProperty("nickName", p.get("nickName").trim());
        }
        if (p.containsKey("plateNumber")) {
            String refused = bindPlate(me, p.get("plateNumber"));
            if (refused != null) return refused;
        }
        return st("0", "修改成功");
    }

    /** Null when the plate is now the user's; else the refusal ("1" = another user holds it). */
    private String bindPlate(JsonObject me, String plate) {
        plate = plate == null ? "" : plate.trim().toUpperCase();
        if (!plate.matches("\\p{IsHan}[A-Z][A-Z0-9]{5}")) return st("2", "车牌号格式不正确");
        JsonObject holder = owner(plate);
        if (holder != null && holder != me) return st("1", "该车牌已被其他用户绑定");
        if (!plate.equals(s(me, "plateNumber"))) {
            // a new plate drops the engine binding made for the old one
            me.addProperty("plateNumber", plate);
            me.addProperty("engine", "");
            me.addProperty("status", "0");
            queries.remove(s(me, "uid"));
        }
        return null;
    }

    private String movePlate(JsonObject me, String target) {
        if (me == null) return denied(false);
        target = target == null ? "" : target.trim();
        if (target.isEmpty()) return st("2", "请输入车牌号");
        if (s(me, "plateNumber").isEmpty()) return st("2", "请先绑定您的车牌");
        if (target.equalsIgnoreCase(s(me, "plateNumber"))) return st("2", "不能给自己的车发移车请求");
        JsonObject owner = owner(target);
        JsonObject t = obj("ticketId", nextId(), "uid", s(me, "uid"), "fromPlate", s(me, "plateNumber"), "ownerUid", s(owner, "uid"),
                "plateNumber", target, "time", now(), "responseState", 0, "lableSolve", "0");
        tickets.add(t);
        if (owner != null && "0".equals(s(owner, "pushStatus"))) {
            String extras = gson.toJson(obj("plateNumber", s(me, "plateNumber"), "ticketId", s(t, "ticketId"), "phone", s(me, "phone"),
                    "nickName", s(me, "nickName"), "headImage", s(me, "headImage"), "starCount", stars(me)));
            pushes.put(s(owner, "phone"), extras);
            System.out.println("[PUSH] to " + s(owner, "registrationId") + ": " + extras);
        }
        return st("0", owner == null ? "没有找到该车主" : "已通知车主");
    }

    /** The user's open tickets: own requests (moverType "1") and requests to move the user's car ("2"). */
    private String nowPlate(JsonObject me, Map<String, String> p) {
        if (me == null) return denied(true);
        if (s(me, "plateNumber").isEmpty()) return bean(2, "请先绑定车牌", empty());
        String uid = s(me, "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : tickets) {
            boolean mine = uid.equals(s(t, "uid"));
            if (!"0".equals(s(t, "lableSolve")) || !mine && !uid.equals(s(t, "ownerUid"))) continue;
            JsonObject peer = users.get(s(t, mine ? "ownerUid" : "uid"));
            int state = t.get("responseState").getAsInt();
            if (state == 0 && now() - t.get("time").getAsLong() >= 180) state = 2;   // no reply within 3 minutes
            rows.add(0, obj("ticketId", s(t, "ticketId"), "moverType", mine ? "1" : "2", "searchResult", peer == null ? "2" : "1",
                    "platenumber", s(t, "plateNumber"), "plateNumber", s(t, mine ? "plateNumber" : "fromPlate"),
                    "nickName", s(peer, "nickName"), "headImage", s(peer, "headImage"), "phone", s(peer, "phone"),
                    "time", t.get("time"), "starCount", stars(peer), "responseState", state));
        }
        return ok(page(rows, p));
    }

    private String rate(JsonObject me, Map<String, String> p) {
        if (me == null) return denied(false);
        JsonObject owner = owner(p.get("plateNumber"));
        if (owner == null || owner == me) return st("2", "没有找到该车主");
        float star;
        try {
            star = Float.parseFloat(p.get("starCount"));
        } catch (RuntimeException e) {
            star = -1;
        }
        if (star < 0 || star > 5) return st("2", "评分无效");
        ratings.add(obj("uid", s(me, "uid"), "ownerUid", s(owner, "uid"), "plateNumber", s(owner, "plateNumber"), "starCount", star,
                "Content", p.get("Content") == null ? "" : p.get("Content"), "time", now()));
        return st("0", "评价成功");
    }

    /** The average rating a user got as car owner, 0 when none. */
    private float stars(JsonObject user) {
        float sum = 0;
        int n = 0;
        for (JsonObject r : ratings) {
            if (user != null && s(r, "ownerUid").equals(s(user, "uid"))) {
                sum += r.get("starCount").getAsFloat();
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private String comments(String on, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (!s(c, "on").equals(on)) continue;
            JsonObject author = users.get(s(c, "uid")), to = users.get(s(c, "toUid"));
            rows.add(0, obj("commentId", s(c, "commentId"), "uid", s(c, "uid"), "headImage", s(author, "headImage"),
                    "nickName", s(author, "nickName"), "time", c.get("time"), "text", s(c, "text"),
                    "newsId", on.substring(on.indexOf(':') + 1), "toNickName", s(to, "nickName")));
        }
        return ok(page(rows, p));
    }

    private String postComment(JsonObject author, JsonObject subject, String on, Map<String, String> p) {
        if (author == null) return denied(false);
        if (subject == null) return st("2", "内容不存在");
        String text = p.get("text") == null ? "" : p.get("text").trim();
        if (text.isEmpty() || text.length() > 40) return st("2", "评论内容为空或超过40字");
        String toUid = blank(p.get("toUid")) ? "0" : p.get("toUid");
        if (!"0".equals(toUid) && !users.containsKey(toUid)) return st("2", "回复的用户不存在");
        comments.add(obj("commentId", nextId(), "on", on, "uid", s(author, "uid"), "toUid", toUid, "text", text, "time", now()));
        return st("0", "评论成功");
    }

    // ---------------------------------------------------------------- lookups

    /** News of one tab, newest first; with tab null all news but promotions. */
    private List<JsonObject> newsList(String tab) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : newestFirst(news)) {
            if (tab == null ? !"2".equals(s(n, "type")) : tab.equals(s(n, "tab"))) {
                rows.add(pick(n, "newsId", "title", "intro", "from", "time", "photoUrl", "photoUrl1", "photoUrl2", "select", "type", "adUrl", "carousel"));
            }
        }
        return rows;
    }

    private JsonObject highway(Map<String, String> p) {
        for (JsonObject h : where(highways, "trafficTeamId", p.get("trafficTeamId"))) {
            if (s(h, "highSpeedId").equals(p.get("highSpeedId"))) return h;
        }
        return null;
    }

    private JsonObject event(String id) {
        for (JsonObject h : highways) {
            JsonObject e = first(list(h, "events"), "highRoadInfoId", id);
            if (e != null) return e;
        }
        return null;
    }

    /** A ticket the user is a party to. */
    private JsonObject ticket(JsonObject me, String ticketId) {
        JsonObject t = first(tickets, "ticketId", ticketId);
        return t != null && (s(t, "uid").equals(s(me, "uid")) || s(t, "ownerUid").equals(s(me, "uid"))) ? t : null;
    }

    private JsonObject owner(String plate) {
        for (JsonObject u : users.values()) {
            if (plate != null && !plate.trim().isEmpty() && plate.trim().equalsIgnoreCase(s(u, "plateNumber"))) return u;
        }
        return null;
    }

    private String store(String kind, String fileName, byte[] content) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "Uploads/" + kind + "/" + nextId() + ext;
        files.put(path, content);
        return path;
    }

    // ---------------------------------------------------------------- replies and JSON helpers

    private String bean(int status, String message, List<JsonObject> data) {
        JsonObject reply = obj("status", status, "errormsg", message);
        JsonArray array = new JsonArray();
        for (JsonObject o : data) array.add(o);
        reply.add("data", array);
        return gson.toJson(reply);
    }

    private String ok(List<JsonObject> data) {
        return bean(0, "", data);
    }

    private String ok(JsonObject one) {
        return bean(0, "", Collections.singletonList(one));
    }

    private String fail(String message) {
        return bean(1, message, empty());
    }

    private String st(String status, String message) {
        return gson.toJson(obj("status", status, "errormsg", message));
    }

    /** uid and token do not match a session. */
    private String denied(boolean beanReply) {
        return beanReply ? bean(2, BAD_LOGIN, empty()) : st("2", BAD_LOGIN);
    }

    private static List<JsonObject> empty() {
        return Collections.emptyList();
    }

    /** The page startId (0-based page index) of count rows (default 20). */
    private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
        int start = number(p.get("startId"), 0), count = number(p.get("count"), 20);
        int from = Math.min(Math.max(start, 0) * Math.max(count, 0), rows.size());
        return new ArrayList<JsonObject>(rows.subList(from, Math.min(from + Math.max(count, 0), rows.size())));
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return sorted;
    }

    private static List<JsonObject> where(Collection<JsonObject> rows, String key, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : rows) {
            if (s(o, key).equals(value)) found.add(o);
        }
        return found;
    }

    private static JsonObject first(Collection<JsonObject> rows, String key, String value) {
        List<JsonObject> found = where(rows, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : o.getAsJsonArray(key)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> values = new ArrayList<String>();
        for (JsonElement e : o.getAsJsonArray(key)) values.add(e.getAsString());
        return values;
    }

    /** A copy holding only the named keys that are present. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) copy.add(k, o.get(k).deepCopy());
        }
        return copy;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else o.addProperty((String) keyValues[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    /** The text of a field, "" when the object or the field is missing. */
    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }
}
