/*
 * Stand-in for the clinic's server, which cannot be had here: a small working replacement of its
 * *.php endpoints for tests, bound to 127.0.0.1 only, over stubs/server/clinic-data.json.
 * Check-ins and device settings are kept in memory for the server's lifetime.
 */
package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class ClinicServer {
    /** Data file, relative to the working directory (the project root). */
    public static final Path DATA_FILE = Paths.get("stubs", "server", "clinic-data.json");

    private static final String[] CUSTOMER_FIELDS = {"customer_id", "customer_code", "customer_fullname",
            "customer_end_of_subscription", "customer_remaining_amount", "customer_next_appointment",
            "customer_questionnaire_exists", "customer_questionnaire_already_answer",
            "trainer_fullname", "trainer_working_hours", "exercise_guide", "parking_number"};

    private static final List<String> ENDPOINTS = Arrays.asList(
            "login.php", "check_in.php", "news.php", "membership.php", "set_device.php", "synch.php");

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Integer> requests = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();

    private ClinicServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) over stubs/server/clinic-data.json. */
    public static ClinicServer start(int port) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ClinicServer server = new ClinicServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("clinic stand-in: cannot start (data file " + DATA_FILE.toAbsolutePath() + ")", e);
        } catch (JSONException e) {
            throw new IllegalStateException("clinic stand-in: bad data file " + DATA_FILE.toAbsolutePath(), e);
        }
    }

    /** Base address, ending in '/', e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests an endpoint got, e.g. requests("check_in.php"). */
    public synchronized int requests(String endpoint) {
        return requests.getOrDefault(endpoint, 0);
    }

    /** Last value set_device.php recorded for a member, e.g. device("AZ1001", "notification"); null if none. */
    public synchronized String device(String memberCode, String key) {
        Map<String, String> d = devices.get(memberCode);
        return d == null ? null : d.get(key);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().replaceFirst("^/", "");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery(), "UTF-8");
            if (endpoint.equals("image.php")) {
                count(endpoint);
                image(ex, p.get("id"));
            } else if (!ENDPOINTS.contains(endpoint)) {
                send(ex, 404, "{\"error\":\"true\",\"message\":\"not found\"}");
            } else if (!ex.getRequestMethod().equals("POST")) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, "{\"error\":\"true\",\"message\":\"POST only\"}");
            } else {
                count(endpoint);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String charset = type.matches("(?i).*charset=.*") ? type.replaceAll("(?i).*charset=\"?([^;\"]+).*", "$1").trim() : "UTF-8";
                p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), charset));
                answer(ex, endpoint, p);
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "{\"error\":\"true\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String endpoint, Map<String, String> p) throws IOException, JSONException {
        if (endpoint.equals("login.php")) {
            JSONObject m = member(p);
            JSONObject out = new JSONObject().put("error", m == null ? "true" : "false");
            if (m != null) for (String f : CUSTOMER_FIELDS) out.put(f, m.optString(f, ""));
            send(ex, 200, out.toString());
            return;
        }
        if (endpoint.equals("check_in.php")) {
            JSONObject m = byCode(p.get("CustomerCode"));
            if (m == null) {
                send(ex, 404, "{\"error\":\"true\",\"message\":\"unknown customer\"}");
                return;
            }
            m.put("week_value_1", String.valueOf(Integer.parseInt(m.optString("week_value_1", "0").trim()) + 1));
            m.put("latest_checkin", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
            send(ex, 200, "{\"error\":\"false\"}");
            return;
        }
        JSONObject m = member(p);
        if (m == null) {
            send(ex, 403, "{\"error\":\"true\",\"message\":\"bad credentials\"}");
            return;
        }
        switch (endpoint) {
            case "news.php":
                send(ex, 200, new JSONObject().put("data", news()).toString());
                break;
            case "membership.php":
                send(ex, 200, new JSONObject().put("data", privileges()).toString());
                break;
            case "set_device.php": {
                Map<String, String> d = devices.computeIfAbsent(m.getString("customer_code"), k -> new HashMap<>());
                for (Map.Entry<String, String> e : p.entrySet())
                    if (!e.getKey().equals("username") && !e.getKey().equals("password")) d.put(e.getKey(), e.getValue());
                send(ex, 200, "{\"error\":\"false\"}");
                break;
            }
            default: // synch.php
                send(ex, 200, synch(m).toString());
        }
    }

    // ---- answers ----

    private JSONObject synch(JSONObject m) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : CUSTOMER_FIELDS) out.put(f, m.optString(f, ""));
        JSONObject eval = m.optJSONObject("evaluation");
        out.put("evaluation", eval == null ? new JSONObject() : eval);
        for (int i = 1; i <= 5; i++) {
            out.put("week_name_" + i, m.optString("week_name_" + i, ""));
            out.put("week_value_" + i, m.optString("week_value_" + i, "0"));
        }
        out.put("latest_checkin", m.optString("latest_checkin", ""));
        out.put("measures", wrap(m.optJSONArray("measures")));
        out.put("questions", wrap(data.optJSONArray("questions")));
        out.put("news", wrap(news()));
        out.put("membership_privileges", wrap(privileges()));
        out.put("diet", wrap(m.optJSONArray("diet")));
        return out;
    }

    private static JSONObject wrap(JSONArray rows) throws JSONException {
        return new JSONObject().put("data", rows == null ? new JSONArray() : rows);
    }

    /** All news; news_date is "yyyy-MM-dd", from news_days_ago counted back from today when given. */
    private JSONArray news() throws JSONException {
        JSONArray src = data.optJSONArray("news"), out = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject n = src.getJSONObject(i), o = new JSONObject();
            for (String f : new String[] {"news_id", "news_title_en", "news_title_el", "news_text_en", "news_text_el"})
                o.put(f, n.optString(f, ""));
            o.put("news_date", n.has("news_days_ago")
                    ? LocalDate.now().minusDays(n.getInt("news_days_ago")).toString() : n.optString("news_date", ""));
            out.put(o);
        }
        return out;
    }

    private JSONArray privileges() throws JSONException {
        JSONArray src = data.optJSONArray("membership_privileges"), out = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i), o = new JSONObject();
            for (String f : new String[] {"id", "company_name", "image_path", "text_en", "text_el"})
                o.put("membership_privileges_" + f, s.optString("membership_privileges_" + f, ""));
            out.put(o);
        }
        return out;
    }

    /** A solid square PNG per privilege id, in its logo_color (or a colour made from the id). */
    private void image(HttpExchange ex, String id) throws IOException {
        JSONArray src = data.optJSONArray("membership_privileges");
        for (int i = 0; id != null && src != null && i < src.length(); i++) {
            JSONObject s = src.optJSONObject(i);
            if (s == null || !id.trim().equals(s.optString("membership_privileges_id"))) continue;
            Color c;
            try {
                c = Color.decode(s.optString("logo_color"));
            } catch (NumberFormatException e) {
                c = Color.getHSBColor((id.hashCode() * 0.618034f) % 1f, 0.6f, 0.85f);
            }
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        send(ex, 404, "{\"error\":\"true\",\"message\":\"unknown image\"}");
    }

    // ---- helpers ----

    /** The member whose customer_code and password match the request's username and password, or null. */
    private JSONObject member(Map<String, String> p) {
        JSONObject m = byCode(p.get("username"));
        String pw = p.get("password");
        return m != null && pw != null && !pw.isEmpty() && pw.equals(m.optString("password", null)) ? m : null;
    }

    private JSONObject byCode(String code) {
        JSONArray ms = data.optJSONArray("members");
        for (int i = 0; code != null && !code.isEmpty() && ms != null && i < ms.length(); i++) {
            JSONObject m = ms.optJSONObject(i);
            if (m != null && code.equals(m.optString("customer_code"))) return m;
        }
        return null;
    }

    private void count(String endpoint) {
        requests.merge(endpoint, 1, Integer::sum);
    }

    /** Parses an application/x-www-form-urlencoded string; %-escapes are bytes in the given charset. */
    private static Map<String, String> form(String s, String charset) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
            }
        } catch (UnsupportedEncodingException e) {
            return form(s, "UTF-8");
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
