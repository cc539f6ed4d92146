// Stands in for the app's own offers service, which can't be had here: HTTPS on 127.0.0.1:443, plain HTTP (images) on 127.0.0.1:80.
// Key store and trust store, made from the project's root with:
//   keytool -genkeypair -alias service -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.service.example" -ext "SAN=dns:api.service.example,dns:app.offers-service.example,dns:app.offers-portal.example,dns:static-mods.example,dns:static.offers-service.example" -keystore stubs/server/service.jks -storetype PKCS12 -storepass changeit -keypass changeit
//   keytool -exportcert -alias service -keystore stubs/server/service.jks -storepass changeit -rfc -file /tmp/service.pem
//   keytool -importcert -noprompt -alias service -file /tmp/service.pem -keystore stubs/truststore.jks -storetype PKCS12 -storepass changeit
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OffersService {
    private static final String PORTAL = "app.offers-portal.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private static Path dir;
    private static Map<String, Object> data;
    private static final Map<String, String> bound = new ConcurrentHashMap<>();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    record Reply(int status, String type, byte[] body, String note) {
    }

    public static void main(String[] args) throws Exception {
        dir = Path.of(OffersService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        data = map(Json.parse(Files.readString(dir.resolve("data/service.json"))));

        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(dir.resolve("service.jks").toFile(), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newCachedThreadPool();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("offers.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> handle(ex, true));
        https.setExecutor(pool);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("offers.http.port", 80)), 0);
        http.createContext("/", ex -> handle(ex, false));
        http.setExecutor(pool);
        https.start();
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            https.stop(0);
            http.stop(0);
            pool.shutdownNow();
            System.out.println("offers service stopped");
        }));
        System.out.println("offers service ready");
    }

    private static void handle(HttpExchange ex, boolean secure) {
        Reply reply;
        try {
            reply = route(ex, secure);
        } catch (Exception e) {
            reply = text(500, e.toString(), null);
        }
        System.out.println(ex.getRequestMethod() + " " + (secure ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " " + reply.status()
                + (reply.note() == null ? "" : " " + reply.note()));
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            System.out.println("  answer not sent: " + e);
        } finally {
            ex.close();
        }
    }

    private static Reply route(HttpExchange ex, boolean secure) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (secure && get && host.equals(PORTAL)) {
            return page(path, q);
        }
        if (secure && get && path.equals("/v3/initial")) {
            return initial(q);
        }
        if (secure && post && path.equals("/bind")) {
            return bind(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        if (secure && get && path.equals("/offers")) {
            return offers(q);
        }
        if (secure && get && path.startsWith("/offers/")) {
            return offer(path.substring("/offers/".length()), q);
        }
        if (secure && post && path.startsWith("/devices/")) {
            return record(path, q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        if (get) {
            Path images = dir.resolve("data/images");
            Path file = images.resolve(path.substring(1)).normalize();
            if (file.startsWith(images) && Files.isRegularFile(file)) {
                return new Reply(200, "image/png", Files.readAllBytes(file), null);
            }
        }
        return text(404, "not found", null);
    }

    private static Reply initial(Map<String, String> q) {
        String id = q.get("hardwareId");
        if (blank(id)) {
            return text(400, "hardwareId missing", null);
        }
        Map<String, Object> init = map(fill(data.get("init"), URLEncoder.encode(id, StandardCharsets.UTF_8)));
        init.put("isBindingSet", bound.containsKey(id));
        return json(200, init, "bound=" + bound.containsKey(id));
    }

    private static Reply bind(String body) {
        Object request;
        try {
            request = Json.parse(body);
        } catch (RuntimeException e) {
            return text(400, "body is not JSON", null);
        }
        Object id = request instanceof Map ? ((Map<?, ?>) request).get("deviceId") : null;
        if (!(id instanceof String) || blank((String) id)) {
            return text(400, "deviceId missing", null);
        }
        bound.put((String) id, body);
        return new Reply(200, JSON, new byte[0], "bound " + id);
    }

    private static Reply offers(Map<String, String> q) {
        double[] at = location(q);
        if (at == null) {
            return text(400, "lat and lon needed", null);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("offers", nearest(at));
        return json(200, answer, null);
    }

    private static Reply offer(String id, Map<String, String> q) {
        double[] at = location(q);
        if (at == null) {
            return text(400, "lat and lon needed", null);
        }
        for (Map<String, Object> o : nearest(at)) {
            if (o.get("id").equals(id)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("offer", o);
                return json(200, answer, null);
            }
        }
        return text(404, "no offer " + id, null);
    }

    private static Reply record(String path, Map<String, String> q, String body) {
        events.add(path + " " + q + " " + body);
        String[] parts = path.split("/");
        String what = parts.length == 5 && parts[3].equals("shared")
                ? "share " + parts[4] + " by " + parts[2] + " via " + q.get("channel")
                : "event " + path.substring("/devices/".length()) + (body.isEmpty() ? "" : " " + body);
        return new Reply(200, JSON, new byte[0], "recorded #" + events.size() + " " + what);
    }

    private static Reply page(String path, Map<String, String> q) {
        double[] at = location(q);
        List<Map<String, Object>> offers = at == null ? list(data.get("offers")) : nearest(at);
        String device = URLEncoder.encode(q.getOrDefault("deviceId", ""), StandardCharsets.UTF_8);
        StringBuilder b = new StringBuilder();
        String title;
        if (path.equals("/offers") || path.equals("/offers/list") || path.equals("/vip-facilities")) {
            title = path.equals("/offers") ? "Offers near you" : path.equals("/offers/list") ? "All offers" : "VIP facilities";
            b.append("<ul>");
            for (Map<String, Object> o : offers) {
                b.append("<li><a href=\"/offers/").append(esc(o.get("id"))).append("?deviceId=").append(device).append("\">")
                        .append(esc(o.get("brandName"))).append("</a>")
                        .append(o.containsKey("distance") ? " " + o.get("distance") + " m" : "").append("</li>");
            }
            b.append("</ul>");
        } else {
            String id = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> o = offers.stream().filter(x -> x.get("id").equals(id) && path.equals("/offers/" + id)).findFirst().orElse(null);
            if (o == null) {
                return text(404, "no page " + path, null);
            }
            title = esc(o.get("brandName"));
            b.append("<p>").append(esc(o.get("brandTagline"))).append("</p><p>").append(esc(o.get("description")))
                    .append("</p><p>Code ").append(esc(o.get("code"))).append(", ").append(o.get("discount")).append("% off until ")
                    .append(esc(o.get("expirationDate"))).append("</p><p>");
            for (String type : List.of("fb", "twitter", "sms", "insta")) {
                b.append("<a href=\"dortelio://share/offer/").append(type).append('/').append(esc(id)).append("\">").append(type).append("</a> ");
            }
            b.append("</p>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + b + "</body></html>";
        return new Reply(200, HTML, html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static List<Map<String, Object>> nearest(double[] at) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> o : list(data.get("offers"))) {
            Map<String, Object> copy = new LinkedHashMap<>(o);
            copy.put("distance", distance(at[0], at[1], number(o.get("latitude")), number(o.get("longitude"))));
            result.add(copy);
        }
        result.sort(Comparator.comparingLong(o -> (Long) o.get("distance")));
        return result;
    }

    // Haversine distance in whole metres.
    private static long distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    private static double[] location(Map<String, String> q) {
        try {
            return new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object fill(Object value, String deviceId) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map(value).forEach((k, v) -> copy.put(k, fill(v, deviceId)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) value).forEach(v -> copy.add(fill(v, deviceId)));
            return copy;
        }
        return value instanceof String ? ((String) value).replace(":deviceId", deviceId) : value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Reply json(int status, Object value, String note) {
        return new Reply(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8), note);
    }

    private static Reply text(int status, String message, String note) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8), note);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static double number(Object o) {
        return ((Number) o).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    // Just enough JSON: objects, arrays, strings, numbers, true, false, null.
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.space();
            if (j.i != s.length()) {
                throw new IllegalArgumentException("trailing text at " + j.i);
            }
            return v;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                space();
                if (!take('}')) {
                    do {
                        space();
                        String key = string();
                        space();
                        expect(':');
                        m.put(key, value());
                        space();
                    } while (take(','));
                    expect('}');
                }
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                space();
                if (!take(']')) {
                    do {
                        l.add(value());
                        space();
                    } while (take(','));
                    expect(']');
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (Object word : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    if (e == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean take(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
        }

        static String write(Object v) {
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                return b.append('"').toString();
            }
            if (v instanceof Map) {
                List<String> parts = new ArrayList<>();
                ((Map<?, ?>) v).forEach((k, x) -> parts.add(write(String.valueOf(k)) + ":" + write(x)));
                return "{" + String.join(",", parts) + "}";
            }
            if (v instanceof List) {
                List<String> parts = new ArrayList<>();
                ((List<?>) v).forEach(x -> parts.add(write(x)));
                return "[" + String.join(",", parts) + "]";
            }
            return String.valueOf(v);
        }
    }
}
