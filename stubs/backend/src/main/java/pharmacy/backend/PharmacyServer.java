// Stand-in for the pharmacy's HTTPS server (https://<host>:8443/api/...): the JDK's HttpsServer answering from data.json.
package pharmacy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PharmacyServer {
    private static final List<String> SOAK_CHAIN = List.of("confirmOrder", "dispensing", "check", "weigh",
            "waitSoak", "soak", "waitDecoctMedicine", "decoctMedicine", "distribute");
    private static final List<String> HANDLING_CHAIN = List.of("confirmOrder", "dispensing", "check", "weigh",
            "handling", "decoctMedicine", "distribute");
    private static final Map<String, String> LIST_TYPES = Map.of("6", "liquid", "7", "plaster", "9", "powder",
            "21", "wbolus", "22", "honey", "23", "ebolus", "24", "hbolus");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, JsonObject> tokens = new HashMap<>();
    private static final Map<String, JsonArray> records = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static HttpsServer server;
    private static JsonObject data;

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Pharmacy server stand-in on https://127.0.0.1:8443/api/");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(res("server.p12"), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pharmacy-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", PharmacyServer::handle);
        // the dispatcher thread takes the daemon flag of the thread that starts it
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public static synchronized void reset() throws IOException {
        try (Reader reader = new InputStreamReader(res("data.json"), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        tokens.clear();
        records.clear();
        files.clear();
        String apk = str(data.getAsJsonObject("version"), "apk");
        files.put(apk, res(apk).readAllBytes());
        JsonObject defaults = data.getAsJsonObject("prescriptionDefaults");
        rows("prescriptions").forEach(x -> {
            defaults.entrySet().forEach(e -> {
                if (!x.has(e.getKey())) {
                    x.add(e.getKey(), e.getValue());
                }
            });
            x.addProperty("handleTypeCN", cn(str(x, "handleType")));
            long time = now - x.remove("minutesAgo").getAsLong() * 60000L;
            stamp(x, time);
            record(x, cn(str(x, "prescriptionStatus")), time, null);
        });
        rows("workers").forEach(w -> {
            if (w.has("loginMinutesAgo")) {
                w.addProperty("loginTimeStr", format("yyyy-MM-dd HH:mm", now - w.remove("loginMinutesAgo").getAsLong() * 60000L));
            }
        });
        rows("doctors").forEach(d -> {
            d.add("area", find("areas", "areaNo", str(d, "areaNo")).get("city"));
            d.add("inviterName", data.getAsJsonObject("inviters").get(str(d, "inviterNo")));
            d.addProperty("statusCN", cn(str(d, "status")));
            d.addProperty("createTime", now - d.remove("hoursAgo").getAsLong() * 3600000L);
        });
        rows("opened").forEach(o -> {
            JsonObject doctor = find("doctors", "doctorNo", str(o, "doctorNo"));
            boolean paid = o.get("paid").getAsBoolean();
            o.add("doctorName", doctor.get("name"));
            o.add("areaNo", doctor.get("areaNo"));
            o.add("city", doctor.get("area"));
            o.add("inviterNo", doctor.get("inviterNo"));
            o.add("inviterName", doctor.get("inviterName"));
            o.addProperty("handleTypeCN", cn(str(o, "handleType")));
            o.addProperty("prescriptionTime", now - (long) (o.remove("hoursAgo").getAsDouble() * 3600000L));
            o.addProperty("realAmt", paid ? o.get("dueAmt").getAsLong() : 0);
            o.addProperty("orderStateCN", cn(paid ? "paid" : "unpaid"));
            if (paid) {
                o.addProperty("orderNo", "DD" + str(o, "prescriptionNo"));
            }
        });
    }

    // tests: the version on offer until the next reset()
    public static synchronized void offerVersion(String versionNum, String isMandatory) {
        data.getAsJsonObject("version").addProperty("versionNum", versionNum);
        data.getAsJsonObject("version").addProperty("isMandatory", isMandatory);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                synchronized (PharmacyServer.class) {
                    out = files.get(path.substring(7));
                }
                status = out == null ? 404 : 200;
                out = out == null ? new byte[0] : out;
                type = URLConnection.guessContentTypeFromName(path);
                type = type == null ? "application/octet-stream" : type;
            } else {
                Map<String, String> p = params(ex);
                String host = ex.getRequestHeaders().getFirst("Host");
                JsonObject reply = new JsonObject();
                synchronized (PharmacyServer.class) {
                    try {
                        JsonElement answer = api(path.replaceFirst("^/api/", ""), p, host);
                        reply.addProperty("code", 0);
                        reply.addProperty("msg", "操作成功");
                        reply.add("data", answer);
                    } catch (Refused r) {
                        reply.addProperty("code", 1);
                        reply.addProperty("msg", r.getMessage());
                    }
                    out = reply.toString().getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "{\"code\":1,\"msg\":\"服务器错误\"}".getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // the query string, then a form-urlencoded or multipart body; a file part is kept as ISO-8859-1 text
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!contentType.startsWith("multipart/")) {
            form(new String(body, UTF_8), p);
            return p;
        }
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            if (file.find() && file.start() < head) {
                p.put(name.group(1), value);
                p.put(name.group(1) + ".name", file.group(1));
            } else {
                p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static JsonElement api(String path, Map<String, String> p, String host) {
        if (path.equals("worker/login")) {
            return login(p);
        }
        if (path.equals("getVersionNum")) {
            JsonObject version = data.getAsJsonObject("version").deepCopy();
            version.addProperty("versionName", "https://" + host + "/files/" + version.remove("apk").getAsString());
            return version;
        }
        JsonObject worker = tokens.get(p.get("token"));
        if (worker == null) {
            throw new Refused("登录已失效，请重新登录");
        }
        switch (path) {
            case "worker/checkToken":
                return worker;
            case "worker/logout":
                tokens.remove(p.get("token"));
                return null;
            case "file/upload":
                if (p.get("file") == null) {
                    throw new Refused("请选择图片");
                }
                String fileName = p.getOrDefault("file.name", "");
                String name = UUID.randomUUID() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
                files.put(name, p.get("file").getBytes(ISO_8859_1));
                return new JsonPrimitive("https://" + host + "/files/" + name);
            case "prescription/handle/oneStep":
                return new JsonPrimitive(oneStep(p));
            case "prescription/handle/record":
                return records.getOrDefault(p.get("prescriptionNo"), new JsonArray());
            case "prescription/handle/list":
                return array(list(p.get("index")).stream());
            case "order/getOrderListByShopNo":
                String role = p.get("role");
                String handleType = p.getOrDefault("handleType", "");
                List<String> indexes = "medici".equals(role) ? List.of("4") : "paudit".equals(role) ? List.of("5")
                        : "boil".equals(role) ? List.of("6", "7", "9") : List.of();
                return array(indexes.stream().flatMap(i -> list(i).stream())
                        .filter(x -> handleType.isEmpty() || handleType.equals(str(x, "handleType"))));
            case "prescription/handle/count":
                return counts("takeCount", "4", "checkCount", "5", "liquidCount", "6", "plasterCount", "7", "powderCount", "9",
                        "bolusCount", "21", "bolusCount", "22", "bolusCount", "23", "bolusCount", "24");
            case "prescription/handle/bolus/count":
                return counts("wbolusCount", "21", "honeyCount", "22", "ebolusCount", "23", "hbolusCount", "24");
            case "statistics/city":
                return data.get("areas");
            case "prescription/statistics":
                return rowsOf(array(rows("areas").map(area -> sums(area.deepCopy(), rows("opened")
                        .filter(x -> inTime(x, "prescriptionTime", p) && str(x, "areaNo").equals(str(area, "areaNo")))))));
            case "prescription/statistics/detail":
                return page(opened(p).filter(x -> condition(x, p.get("condition"))), p);
            case "doctorRegister/statistics":
                return rowsOf(array(rows("areas").map(area -> {
                    List<JsonObject> doctors = doctors(p).filter(d -> str(d, "areaNo").equals(str(area, "areaNo")))
                            .collect(Collectors.toList());
                    JsonObject row = area.deepCopy();
                    row.addProperty("registerDoctor", doctors.size());
                    for (String s : List.of("init", "authentication", "refuse")) {
                        row.addProperty(s + "Doctor", doctors.stream().filter(d -> str(d, "status").equals(s)).count());
                    }
                    return row;
                })));
            case "doctorRegister/statistics/detail":
                String condition = p.getOrDefault("condition", "register");
                return page(doctors(p).filter(d -> inArea(d, p) && (condition.equals("register") || condition.equals(str(d, "status"))))
                        .sorted(newest("createTime")), p);
            case "achievement/statistics":
                return achievement(p);
            case "achievement/statistics/detail":
                String who = p.containsKey("doctorNo") ? "doctorNo" : "inviterNo";
                return page(opened(p).filter(x -> str(x, who).equals(p.get(who)) && condition(x, p.get("condition"))), p);
            default:
                throw new Refused("接口不存在：" + path);
        }
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject w = find("workers", "loginName", p.get("loginName"));
        if (w == null || !str(w, "pwd").equals(p.get("pwd"))) {
            throw new Refused("账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        for (String n : List.of("adminName", "role", "roleCN", "access", "areaNo", "device", "loginTimeStr")) {
            if (w.has(n)) {
                d.add(n, w.get(n));
            }
        }
        JsonObject area = find("areas", "areaNo", str(w, "areaNo"));
        if (area != null) {
            d.add("city", area.get("city"));
        }
        w.addProperty("device", p.get("device"));
        w.addProperty("loginTimeStr", format("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
        tokens.put(token, d);
        return d;
    }

    private static String oneStep(Map<String, String> p) {
        JsonObject x = find("prescriptions", "prescriptionNo", p.get("prescriptionNo"));
        if (x == null) {
            throw new Refused("处方不存在");
        }
        String status = str(x, "prescriptionStatus");
        String special = str(x, "specialHandle");
        String step;
        if (!status.equals(p.get("prescriptionStatus"))) {
            throw new Refused("处方状态已改变");
        }
        if ("S".equals(p.get("handleStep"))) {
            x.addProperty("specialHandle", special.replace("S", ""));
            step = "S";
        } else if (!special.isEmpty() && status.equals(letterStatus(special.charAt(0)))) {
            x.addProperty("specialHandle", special.substring(1));
            step = special.substring(0, 1);
        } else {
            List<String> chain = chain(x);
            int i = chain.indexOf(status);
            if (i + 1 >= chain.size()) {
                throw new Refused("处方已完成");
            }
            step = chain.get(i + 1);
            x.addProperty("prescriptionStatus", step);
        }
        long now = System.currentTimeMillis();
        // updateTime is when the status changed (the soak/boil countdowns run from it); letter steps leave it
        if (!status.equals(str(x, "prescriptionStatus"))) {
            stamp(x, now);
        }
        record(x, cn(step), now, p.get("image"));
        return str(x, "prescriptionStatus");
    }

    private static String letterStatus(char letter) {
        return letter == 'F' ? "waitSoak" : letter == 'A' ? "waitDecoctMedicine" : "MOPN".indexOf(letter) >= 0 ? "decoctMedicine" : "";
    }

    private static List<String> chain(JsonObject x) {
        return List.of("powder", "wbolus", "honey").contains(str(x, "handleType")) ? HANDLING_CHAIN : SOAK_CHAIN;
    }

    // 4: confirmOrder and check; 5: dispensing; 6, 7, 9, 21-24: that handling type from weigh to decoctMedicine
    private static List<JsonObject> list(String index) {
        String type = LIST_TYPES.get(index);
        return rows("prescriptions").filter(x -> {
            String status = str(x, "prescriptionStatus");
            if ("4".equals(index) || "5".equals(index)) {
                return "4".equals(index) ? status.equals("confirmOrder") || status.equals("check") : status.equals("dispensing");
            }
            int i = chain(x).indexOf(status);
            return str(x, "handleType").equals(type) && i >= chain(x).indexOf("weigh") && i <= chain(x).indexOf("decoctMedicine");
        }).collect(Collectors.toList());
    }

    private static JsonObject counts(String... nameAndIndex) {
        JsonObject c = new JsonObject();
        for (int i = 0; i < nameAndIndex.length; i += 2) {
            String n = nameAndIndex[i];
            c.addProperty(n, (c.has(n) ? c.get(n).getAsInt() : 0) + list(nameAndIndex[i + 1]).size());
        }
        return c;
    }

    // rows per doctor (isDoctor y) or per inviter, over the opened prescriptions of the months, area and name part
    private static JsonObject achievement(Map<String, String> p) {
        boolean doctor = "y".equals(p.get("isDoctor"));
        String key = doctor ? "doctorNo" : "inviterNo";
        String nameKey = doctor ? "doctorName" : "inviterName";
        String namePart = p.getOrDefault(nameKey, "");
        Map<String, List<JsonObject>> groups = opened(p).filter(x -> str(x, nameKey).contains(namePart))
                .collect(Collectors.groupingBy(x -> str(x, key), LinkedHashMap::new, Collectors.toList()));
        List<JsonObject> rows = new ArrayList<>();
        groups.values().forEach(l -> {
            JsonObject row = new JsonObject();
            for (String n : List.of("areaNo", "city", key, nameKey)) {
                row.add(n, l.get(0).get(n));
            }
            rows.add(sums(row, l.stream()));
        });
        String sort = p.getOrDefault("sort", "");
        if (!sort.isEmpty()) {
            Comparator<JsonObject> c = Comparator.comparingLong(x -> x.get(sort.startsWith("p") ? "paymentTotal" : "realAmtTotal").getAsLong());
            rows.sort(sort.endsWith("Desc") ? c.reversed() : c);
        }
        return page(rows.stream(), p);
    }

    private static JsonObject sums(JsonObject row, Stream<JsonObject> opened) {
        List<JsonObject> l = opened.collect(Collectors.toList());
        row.addProperty("prescriptionTotal", l.size());
        row.addProperty("paymentTotal", l.stream().filter(x -> x.get("paid").getAsBoolean()).count());
        row.addProperty("realAmtTotal", l.stream().mapToLong(x -> x.get("realAmt").getAsLong()).sum());
        return row;
    }

    // the opened prescriptions of the area and time asked, newest first
    private static Stream<JsonObject> opened(Map<String, String> p) {
        return rows("opened").filter(x -> inArea(x, p) && inTime(x, "prescriptionTime", p)).sorted(newest("prescriptionTime"));
    }

    private static Stream<JsonObject> doctors(Map<String, String> p) {
        return rows("doctors").filter(d -> inTime(d, "createTime", p));
    }

    // delete: all opened; waitPurch: unpaid; completePay: paid
    private static boolean condition(JsonObject x, String condition) {
        boolean paid = x.get("paid").getAsBoolean();
        return "waitPurch".equals(condition) ? !paid : !"completePay".equals(condition) || paid;
    }

    private static boolean inArea(JsonObject x, Map<String, String> p) {
        String areaNo = p.getOrDefault("areaNo", "");
        return areaNo.isEmpty() || areaNo.equals(str(x, "areaNo"));
    }

    // day: the last so many days (24 h each); else the months timeBeginStr..timeEndStr (yyyy-MM), both included
    private static boolean inTime(JsonObject x, String field, Map<String, String> p) {
        long time = x.get(field).getAsLong();
        String day = p.getOrDefault("day", "");
        if (!day.isEmpty()) {
            return time >= System.currentTimeMillis() - Long.parseLong(day) * 86400000L;
        }
        String month = format("yyyy-MM", time);
        return month.compareTo(p.getOrDefault("timeBeginStr", "")) >= 0 && month.compareTo(p.getOrDefault("timeEndStr", "9999")) <= 0;
    }

    private static Comparator<JsonObject> newest(String field) {
        return Comparator.comparingLong((JsonObject x) -> x.get(field).getAsLong()).reversed();
    }

    private static JsonObject page(Stream<JsonObject> rows, Map<String, String> p) {
        List<JsonObject> all = rows.collect(Collectors.toList());
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        JsonObject page = rowsOf(array(all.stream().skip(start).limit(limit)));
        page.addProperty("start", start);
        page.addProperty("limit", limit);
        page.addProperty("total", all.size());
        return page;
    }

    private static JsonObject rowsOf(JsonArray rows) {
        JsonObject d = new JsonObject();
        d.add("rows", rows);
        return d;
    }

    private static JsonArray array(Stream<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static Stream<JsonObject> rows(String name) {
        return StreamSupport.stream(data.getAsJsonArray(name).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static JsonObject find(String name, String key, String value) {
        return rows(name).filter(x -> str(x, key).equals(value)).findFirst().orElse(null);
    }

    private static String str(JsonObject x, String name) {
        return x.has(name) && !x.get(name).isJsonNull() ? x.get(name).getAsString() : "";
    }

    private static String cn(String name) {
        return str(data.getAsJsonObject("cn"), name);
    }

    private static void stamp(JsonObject x, long time) {
        x.addProperty("updateTime", time);
        x.addProperty("updateTimeStr", format("yyyy-MM-dd HH:mm", time));
    }

    private static void record(JsonObject x, String step, long time, String image) {
        JsonObject r = new JsonObject();
        r.addProperty("orderStatusCN", step);
        r.addProperty("createTime", format("yyyy-MM-dd HH:mm:ss", time));
        if (image != null) {
            r.addProperty("image", image);
        }
        records.computeIfAbsent(str(x, "prescriptionNo"), k -> new JsonArray()).add(r);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static InputStream res(String name) {
        return PharmacyServer.class.getResourceAsStream(name);
    }
}
