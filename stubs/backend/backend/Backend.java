// Stand-in for the app's backend server (the ".../api/v2" service the app reaches through its setting
// domainInUse), which cannot be had here. A small working replacement for tests, JDK only: it keeps
// users, payments, referrals and problem reports in memory, reads countries, tariffs, buttons, app
// config and routing from stubs/backend/data.json, and computes every answer from the request and
// that state. Billing is a stand-in too: a payment stays unpaid until a test calls markPaid(email).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

public final class Backend {
    /** An account: found by e-mail, or by device while it has no e-mail (then email is null). */
    public static final class User {
        public final String email, deviceId, token, referrerCode;
        public String tariff = "free"; public long paidUntil; public boolean approved;
        final List<Long> referrals = new ArrayList<>(); int referralsSeen;
        User(String email, String deviceId, String token, String referrerCode) { this.email = email; this.deviceId = deviceId; this.token = token; this.referrerCode = referrerCode; }
    }
    public record Report(String token, String email, String text) {}
    static final class Payment {
        final String id, email, tariff, offer; final long price; boolean paid;
        Payment(String id, String email, String tariff, String offer, long price) { this.id = id; this.email = email; this.tariff = tariff; this.offer = offer; this.price = price; }
    }
    private final Map<String, Object> data;
    private final long started = System.currentTimeMillis();
    private final Map<String, User> byEmail = new HashMap<>(), guests = new HashMap<>(), byToken = new HashMap<>(), byCode = new HashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;
    private final String host;
    /** Starts on a free loopback port with the data file stubs/backend/data.json (or -Dbackend.data). */
    public static Backend start() throws IOException {
        return new Backend(Path.of(System.getProperty("backend.data", "stubs/backend/data.json")));
    }
    @SuppressWarnings("unchecked")
    private Backend(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }
    /** The value the app's setting domainInUse takes: http://127.0.0.1:PORT */
    public String url() { return host; }
    public void stop() { server.stop(0); }

    // ---- test-side hooks (Java only, nothing the app can reach) ----
    public synchronized boolean confirmMail(String email) {
        User u = byEmail.get(email.toLowerCase(Locale.ROOT));
        if (u != null) u.approved = true;
        return u != null;
    }
    /** The billing side: marks the e-mail's last unpaid payment paid and gives its tariff. */
    public synchronized boolean markPaid(String email) {
        User u = byEmail.get(email.toLowerCase(Locale.ROOT));
        for (int k = payments.size() - 1; k >= 0 && u != null; k--) {
            Payment p = payments.get(k);
            if (p.paid || !p.email.equalsIgnoreCase(email)) continue;
            p.paid = true;
            long hours = num(tariff(p.tariff), "expire_hours", -1);
            u.tariff = p.tariff;
            u.paidUntil = hours < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + hours * 3_600_000L;
            return true;
        }
        return false;
    }
    public synchronized List<Report> reports() { return new ArrayList<>(reports); }
    /** Every request received, as "METHOD path?query". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    public synchronized User user(String email) { return byEmail.get(email.toLowerCase(Locale.ROOT)); }

    // ---- HTTP ----
    private record Reply(int code, String type, byte[] body, String location) {}
    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) {
                String raw = ex.getRequestURI().getRawQuery();
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(raw));
            }
        } catch (RuntimeException e) {
            r = refuse(500, e.toString());
        }
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try { v = URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException ignored) { }
            q.put(k, v);
        }
        return q;
    }
    private Reply route(String method, String path, Map<String, String> q) {
        boolean get = method.equals("GET");
        switch (path) {
            case "/api/v2/auth": return get ? auth(q) : refuse(405, "GET only");
            case "/api/v2/server": return get ? servers(q) : refuse(405, "GET only");
            case "/api/v2/server/config": return get ? config(q) : refuse(405, "GET only");
            case "/api/v2/user/payment/create": return get ? payment(q) : refuse(405, "GET only");
            case "/api/v2/user/referrers_info": return get ? referrersInfo(q) : refuse(405, "GET only");
            case "/api/v2/user/report": return method.equals("POST") ? report(q) : refuse(405, "POST only");
        }
        if (path.startsWith("/pay/")) return payPage(path.substring(5));
        if (path.startsWith("/img/")) return image();
        if (path.startsWith("/site")) return page("Site page " + path, "This page stands for the site of the VPN service.");
        return refuse(404, "no such path: " + path);
    }
    private Reply auth(Map<String, String> q) {
        String email = q.getOrDefault("email", "").trim(), device = q.getOrDefault("device_id", "");
        if (email.equals("null")) email = "";
        User u = email.isEmpty() ? guests.get(device) : byEmail.get(email.toLowerCase(Locale.ROOT));
        boolean isNew = u == null;
        if (isNew) {
            String token = UUID.randomUUID().toString().replace("-", "");
            u = new User(email.isEmpty() ? null : email, device, token, token.substring(0, 8).toUpperCase(Locale.ROOT));
            (email.isEmpty() ? guests : byEmail).put(email.isEmpty() ? device : email.toLowerCase(Locale.ROOT), u);
            byToken.put(u.token, u);
            byCode.put(u.referrerCode, u);
            User inviter = byCode.get(q.getOrDefault("invited_referrer_code", ""));
            if (inviter != null && inviter != u) inviter.referrals.add(System.currentTimeMillis());
        }
        // A Google ID token sent with the mail stands for a confirmed mail.
        if (u.email != null && !q.getOrDefault("google_token", "").isEmpty()) u.approved = true;
        Map<String, Object> t = tariff(tariffOf(u));
        boolean dated = !u.tariff.equals("free") && u.paidUntil != Long.MAX_VALUE;
        Map<String, Object> out = obj("token", u.token,
                "tariff", obj("name", t.get("name"), "speed", t.get("speed_limit"), "expired", dated ? date(u.paidUntil) : null),
                "user", obj("email", u.email, "approved", u.approved, "referrer_code", u.referrerCode, "is_new", isNew, "server_type", t.get("server_type")));
        return json(out);
    }
    @SuppressWarnings("unchecked")
    private Reply servers(Map<String, String> q) {
        User u = byToken.get(q.get("token"));
        if (u == null) return refuse(401, "unknown token");
        String formFactor = q.getOrDefault("form_factor", "phone");
        List<Object> countries = new ArrayList<>(), tariffs = new ArrayList<>(), offers = new ArrayList<>(), buttons = new ArrayList<>();
        for (Map<String, Object> c : list("countries")) {
            Map<String, Object> m = pick(c, "city", "country", "country_label_ru", "country_alpha_code", "quality");
            m.put("is_locked", locked(c, u));
            countries.add(m);
        }
        for (Map<String, Object> t : list("tariffs")) {
            Map<String, Object> m = pick(t, "name", "speed_limit", "expire_hours", "price", "is_default", "label_ru", "is_visible");
            Map<String, Object> o = (Map<String, Object>) t.get("offer");
            long left = o == null ? 0 : (started + num(o, "hours", 0) * 3_600_000L - System.currentTimeMillis()) / 1000;
            if (left > 0) {
                Map<String, Object> offer = pick(o, "name", "title", "description", "new_price");
                offer.put("discount", 100 * (num(t, "price", 0) - num(o, "new_price", 0)) / Math.max(1, num(t, "price", 0)));
                offer.put("expire_in_seconds", left);
                m.put("offer", offer);
                if (!t.get("name").equals(tariffOf(u))) {
                    Map<String, Object> big = pick(offer, "name", "title", "description", "discount", "expire_in_seconds");
                    big.putAll(obj("image_url", host + "/img/" + o.get("name") + ".png", "button_label", o.get("button_label"),
                            "button_value", t.get("name"), "button_type", "tariff", "tariff_name", t.get("name"), "close_icon_color", o.get("close_icon_color")));
                    offers.add(big);
                }
            }
            tariffs.add(m);
        }
        for (Map<String, Object> b : list("buttons")) {
            if (!((List<Object>) b.get("form_factors")).contains(formFactor)) continue;
            Map<String, Object> m = pick(b, "button_text", "button_url", "button_fallback_url", "button_type", "button_value", "tariff_name");
            m.put("image_url", host + "/img/" + b.get("button_type") + ".png");
            m.replaceAll((k, v) -> v instanceof String ? ((String) v).replace("{host}", host) : v);
            buttons.add(m);
        }
        Map<String, Object> config = new LinkedHashMap<>((Map<String, Object>) data.get("app_config"));
        config.replaceAll((k, v) -> v instanceof String ? ((String) v).replace("{host}", host) : v);
        Map<String, Object> current = country(q.getOrDefault("current_country_alpha_code", "auto"));
        if (current == null || locked(current, u)) current = best(u);
        Map<String, Object> out = obj("countries", countries, "tariffs", tariffs, "offers", offers, "buttons", buttons, "app_config", config,
                "referrers_info", referrers(u, false), "routing", data.get("routing"), "routing_packages", data.get("routing_packages"),
                "current_country_cert", current == null ? null : cert(current, u),
                "current_country_alpha_code", current == null ? null : current.get("country_alpha_code"),
                "current_country_cert_expire_hours", data.get("cert_expire_hours"));
        return json(out);
    }
    private Reply config(Map<String, String> q) {
        User u = byToken.get(q.get("token"));
        if (u == null) return refuse(401, "unknown token");
        // "auto" (the app's automatic choice) gets the best country open to the user, as /server does.
        Map<String, Object> c = "auto".equals(q.get("country_alpha_code")) ? best(u) : country(q.getOrDefault("country_alpha_code", ""));
        if (c == null) return refuse(404, "unknown country");
        if (locked(c, u)) return refuse(403, "country needs tariff " + c.get("min_tariff"));
        return json(obj("cert", cert(c, u), "country_alpha_code", c.get("country_alpha_code"), "quality", c.get("quality")));
    }
    @SuppressWarnings("unchecked")
    private Reply payment(Map<String, String> q) {
        String email = q.getOrDefault("email", "");
        if (byEmail.get(email.toLowerCase(Locale.ROOT)) == null) return refuse(404, "unknown user");
        Map<String, Object> t = tariff(q.getOrDefault("tariff", ""));
        if (t == null || num(t, "price", 0) == 0) return refuse(400, "no such paid tariff");
        Map<String, Object> o = (Map<String, Object>) t.get("offer");
        String offer = q.getOrDefault("offer_name", "null");
        boolean live = o != null && o.get("name").equals(offer) && System.currentTimeMillis() < started + num(o, "hours", 0) * 3_600_000L;
        Payment p = new Payment(Integer.toString(payments.size() + 1), email, (String) t.get("name"), live ? offer : null, live ? num(o, "new_price", 0) : num(t, "price", 0));
        payments.add(p);
        return new Reply(302, "text/plain", new byte[0], host + "/pay/" + p.id);
    }
    private Reply payPage(String id) {
        for (Payment p : payments) {
            if (p.id.equals(id)) {
                return page("Payment " + p.id, "Tariff " + p.tariff + (p.offer == null ? "" : " (offer " + p.offer + ")") + " for " + p.email
                        + ", price " + p.price + ": " + (p.paid ? "paid" : "unpaid"));
            }
        }
        return refuse(404, "no such payment");
    }
    private Reply referrersInfo(Map<String, String> q) {
        User u = byToken.get(q.get("token"));
        return u == null ? refuse(401, "unknown token") : json(referrers(u, true));
    }
    private Reply report(Map<String, String> q) {
        reports.add(new Report(q.get("token"), q.get("email"), q.get("text")));
        return json(Map.of("received", reports.size()));
    }

    // ---- answers computed from state ----
    /** Counts of friends who signed up with the user's code; the deltas count those not yet shown. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> referrers(User u, boolean seen) {
        Map<String, Object> r = (Map<String, Object>) data.get("referrer");
        long days = num(r, "gold_days_per_friend", 0), count = u.referrals.size(), delta = count - u.referralsSeen;
        if (seen) u.referralsSeen = u.referrals.size();
        return obj("description", ((String) r.get("description")).replace("{code}", u.referrerCode).replace("{days}", Long.toString(days)),
                "referrers_count", count, "referrers_count_delta", delta, "gold_days", count * days, "gold_days_delta", delta * days);
    }
    /** A VLESS-Reality share link to 127.0.0.1 on the country's port, with an id per user and country. */
    @SuppressWarnings("unchecked")
    private String cert(Map<String, Object> c, User u) {
        Map<String, Object> r = (Map<String, Object>) data.get("reality");
        UUID id = UUID.nameUUIDFromBytes((u.token + ":" + c.get("country_alpha_code")).getBytes(StandardCharsets.UTF_8));
        return "vless://" + id + "@127.0.0.1:" + c.get("port") + "?encryption=none&security=reality&sni=" + r.get("sni")
                + "&fp=chrome&pbk=" + r.get("pbk") + "&sid=" + r.get("sid") + "&type=tcp&flow=" + r.get("flow")
                + "#" + c.get("country_alpha_code") + "-" + String.valueOf(c.get("city")).replace(" ", "%20");
    }
    private String tariffOf(User u) {
        if (!u.tariff.equals("free") && System.currentTimeMillis() >= u.paidUntil) u.tariff = "free";
        return u.tariff;
    }
    private boolean locked(Map<String, Object> country, User u) {
        return num(tariff(tariffOf(u)), "rank", 0) < num(tariff((String) country.get("min_tariff")), "rank", 0);
    }
    private Map<String, Object> best(User u) {
        Map<String, Object> best = null;
        for (Map<String, Object> c : list("countries")) {
            if (!locked(c, u) && (best == null || num(c, "quality", 0) > num(best, "quality", 0))) best = c;
        }
        return best;
    }
    private Map<String, Object> country(String code) { return find("countries", "country_alpha_code", code); }
    private Map<String, Object> tariff(String name) { return find("tariffs", "name", name); }
    private Map<String, Object> find(String list, String key, String value) {
        for (Map<String, Object> m : list(list)) if (m.get(key).equals(value)) return m;
        return null;
    }
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) { return (List<Map<String, Object>>) data.get(key); }
    private static long num(Map<String, Object> m, String key, long dflt) {
        return m == null || m.get(key) == null ? dflt : ((Number) m.get(key)).longValue();
    }
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) if (from.containsKey(k)) m.put(k, from.get(k));
        return m;
    }
    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8), null);
    }
    private static Reply refuse(int code, String why) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(Map.of("error", why)).getBytes(StandardCharsets.UTF_8), null);
    }
    private static Reply page(String title, String text) {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }
    /** A plain 32x32 picture for offer and button images. */
    private static Reply image() {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, 0xE0A030);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return new Reply(200, "image/png", out.toByteArray(), null);
    }
}
