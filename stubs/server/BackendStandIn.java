/*
 * A stand-in for the app's backend (the restaurant's server can't be had): a small HTTP server on
 * the loopback address that answers the app's requests with the JSON shapes of its DTOs. Its data
 * is stubs/server/data.json, loaded at start; what users do changes its state in memory.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class BackendStandIn {
    private static final String DATA = "stubs/server/data.json";
    private static BackendStandIn running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Integer, JsonObject> statistics = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private String captcha;
    private boolean available = true;

    private BackendStandIn(JsonObject data) {
        this.data = data;
    }

    /** Starts the stand-in on 127.0.0.1:port once per process and returns it. */
    public static synchronized BackendStandIn start(int port) throws IOException {
        if (running == null) {
            JsonObject data;
            try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            BackendStandIn standIn = new BackendStandIn(data);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api/", standIn::handle);
            server.start();
            running = standIn;
        }
        return running;
    }

    /** The last statistics a user's app sent, or null. */
    public synchronized JsonObject statisticsOf(int userId) {
        return statistics.get(userId);
    }

    /** Takes the server down (every request answers 503) or brings it back, as a test asks. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** Stores a new client and returns the session token that the app sends for it. */
    public synchronized String addClient(String phone, String name) {
        JsonObject client = new JsonObject();
        client.addProperty("id", String.valueOf(clients.size() + 1));
        client.addProperty("phone", phone);
        client.addProperty("name", name);
        client.addProperty("referral_code", text("ABCDEFGHJKLMNPRSTUVWXYZ", 4) + text("0123456789", 4));
        return openSession(client);
    }

    /** The sign-in code last sent to a phone and not yet used, or null. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** The text of the captcha picture last drawn and not yet used, or null. */
    public synchronized String captcha() {
        return captcha;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, error(503, "Service unavailable"));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String route = exchange.getRequestMethod() + " " + path;
        JsonObject client = clients.get(exchange.getRequestHeaders().getFirst("Authorization"));
        JsonElement answer;
        switch (route) {
            case "GET locations": answer = locations(query.get("zone")); break;
            case "POST statistics": answer = saveStatistics(body(exchange)); break;
            case "GET menu": answer = menu(); break;
            case "GET special_offers": answer = wrap("special_offers", data.get("special_offers")); break;
            case "GET about": answer = data.get("about"); break;
            case "GET delivery": answer = data.get("delivery"); break;
            case "GET settings": answer = data.get("settings"); break;
            case "GET notifications": answer = wrap("notifications", client == null ? new JsonArray() : data.get("notifications")); break;
            case "GET captcha/":
                sendCaptcha(exchange, query);
                return;
            case "POST auth/code":
            case "POST auth/check":
                try {
                    answer = route.equals("POST auth/code") ? sendCode(body(exchange)) : checkCode(body(exchange));
                } catch (Refused refused) {
                    send(exchange, 400, error(400, refused.getMessage()));
                    return;
                }
                break;
            case "GET client":
                if (client == null) {
                    send(exchange, 401, error(401, "Not logged in"));
                    return;
                }
                answer = client;
                break;
            default:
                send(exchange, 404, error(404, "Unknown request: " + route));
                return;
        }
        send(exchange, 200, answer);
    }

    /** Draws a new captcha in a picture of the size asked for; the next code request must give its text. */
    private void sendCaptcha(HttpExchange exchange, Map<String, String> query) throws IOException {
        captcha = text("0123456789", 5);
        int width = Integer.parseInt(query.getOrDefault("width", "160"));
        int height = Integer.parseInt(query.getOrDefault("height", "56"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Integer.parseInt(query.getOrDefault("font_size", "22"))));
        graphics.drawString(captcha, width / 8, height * 2 / 3);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * Sends a sign-in code to the phone, by call or by SMS as the app's type says (here: to the
     * log). A drawn captcha must be given first, a referral code must be a client's. A phone no
     * client has gets its code once the new client's name comes with it.
     */
    private JsonElement sendCode(JsonObject body) {
        String phone = string(body, "phone");
        if (phone == null || phone.isEmpty()) throw new Refused("Enter the phone number");
        if (captcha != null && !captcha.equalsIgnoreCase(string(body, "captcha"))) throw new Refused("Wrong characters from the picture");
        captcha = null;
        String referralCode = string(body, "referral_code");
        if (referralCode != null && !referralCode.isEmpty() && clientWith("referral_code", referralCode) == null) {
            throw new Refused("Unknown referral code");
        }
        boolean registered = clientWith("phone", phone) != null;
        if (registered || string(body, "name") != null) {
            String code = text("0123456789", 6);
            codes.put(phone, code);
            System.out.println("BackendStandIn: sign-in code " + code + " for " + phone + ("CALL".equals(string(body, "type")) ? " by call" : " by SMS"));
        }
        return wrap("registered", gson.toJsonTree(registered));
    }

    /** Checks the code sent to the phone: a right one opens a session, for a new client with its name, birthday and gender. */
    private JsonElement checkCode(JsonObject body) {
        String phone = string(body, "phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(string(body, "code"))) throw new Refused("Wrong code");
        codes.remove(phone);
        JsonObject client = clientWith("phone", phone);
        if (client == null) {
            client = clients.get(addClient(phone, string(body, "name")));
            client.addProperty("date_of_birth", string(body, "date_of_birth"));
            client.addProperty("gender", string(body, "gender"));
        }
        return wrap("token", gson.toJsonTree(openSession(client)));
    }

    private String openSession(JsonObject client) {
        String token = UUID.randomUUID().toString();
        clients.put(token, client);
        return token;
    }

    private JsonObject clientWith(String key, String value) {
        for (JsonObject client : clients.values()) {
            if (value.equals(string(client, key))) return client;
        }
        return null;
    }

    private String text(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return text.toString();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A request the stand-in refuses, with the reason it answers. */
    private static final class Refused extends RuntimeException {
        Refused(String reason) {
            super(reason);
        }
    }

    /** The countries of one zone, or of every zone. */
    private JsonElement locations(String zone) {
        JsonArray countries = new JsonArray();
        for (JsonElement country : data.getAsJsonArray("countries")) {
            if (zone == null || zone.equals(country.getAsJsonObject().get("zone").getAsString())) countries.add(country);
        }
        return wrap("countries", countries);
    }

    private JsonElement saveStatistics(JsonObject body) {
        statistics.put(body.get("user_id").getAsInt(), body);
        return wrap("saved", gson.toJsonTree(true));
    }

    private JsonElement menu() {
        JsonObject menu = new JsonObject();
        menu.add("categories", data.get("categories"));
        menu.add("foods", data.get("foods"));
        menu.add("labels", data.get("labels"));
        return menu;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(int code, String description) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("description", description);
        return object;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
