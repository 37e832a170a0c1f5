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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendStandIn {
    private static final String DATA = "stubs/server/data.json";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static BackendStandIn running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Integer, JsonObject> statistics = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    /** Per client id: the client's addresses, and the bonus history, newest first. */
    private final Map<String, JsonArray> addresses = new HashMap<>();
    private final Map<String, JsonArray> bonusReports = new HashMap<>();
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
        openAccount(client);
        String token = UUID.randomUUID().toString();
        clients.put(token, client);
        return token;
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
            case "GET client":
            case "POST client":
            case "GET client/addresses":
            case "POST client/addresses":
            case "GET bonuses":
                if (client == null) {
                    send(exchange, 401, error(401, "Not logged in"));
                    return;
                }
                try {
                    answer = clientRoute(route, client, exchange, query);
                } catch (IllegalArgumentException refused) {
                    send(exchange, 400, error(400, refused.getMessage()));
                    return;
                }
                break;
            default:
                send(exchange, 404, error(404, "Unknown request: " + route));
                return;
        }
        send(exchange, 200, answer);
    }

    /** The logged-in client's own requests. */
    private JsonElement clientRoute(String route, JsonObject client, HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = client.get("id").getAsString();
        switch (route) {
            case "POST client": return editClient(client, body(exchange));
            case "GET client/addresses": return addresses(id);
            case "POST client/addresses": return saveAddress(id, body(exchange));
            case "GET bonuses": return bonuses(id, Integer.parseInt(query.getOrDefault("limit", "10")), query.get("report_id"));
            default: return client;
        }
    }

    /** A new client's referral code, and the bonus history every client starts with. */
    private void openAccount(JsonObject client) {
        String id = client.get("id").getAsString();
        client.addProperty("referral_code", String.format("REFC%04d", Integer.parseInt(id)));
        LocalDateTime now = LocalDateTime.now();
        JsonArray reports = new JsonArray();
        double balance = 0;
        int number = 0;
        for (JsonElement element : data.getAsJsonArray("starting_bonus_reports")) {
            JsonObject start = element.getAsJsonObject();
            LocalDateTime date = now.minusDays(start.get("days_ago").getAsLong());
            LocalDateTime available = date.plusDays(start.get("available_after_days").getAsLong());
            LocalDateTime expire = start.get("expire_after_days").isJsonNull() ? null : date.plusDays(start.get("expire_after_days").getAsLong());
            JsonObject report = new JsonObject();
            report.addProperty("id", id + "-" + (++number));
            report.addProperty("date", DATE.format(date));
            report.addProperty("date_available", DATE.format(available));
            report.addProperty("date_expire", expire == null ? null : DATE.format(expire));
            report.add("sum", start.get("sum"));
            report.add("sum_expended", start.get("sum_expended"));
            report.add("type", start.get("type"));
            report.add("description", start.get("description"));
            reports.add(report);
            if (!available.isAfter(now) && (expire == null || expire.isAfter(now))) {
                balance += start.get("sum").getAsDouble() - start.get("sum_expended").getAsDouble();
            }
        }
        List<JsonElement> newestFirst = new ArrayList<>(reports.asList());
        newestFirst.sort((a, b) -> b.getAsJsonObject().get("date").getAsString().compareTo(a.getAsJsonObject().get("date").getAsString()));
        JsonArray history = new JsonArray();
        newestFirst.forEach(history::add);
        bonusReports.put(id, history);
        client.addProperty("balance", balance);
    }

    /** Saves the name and birthday the client gives. */
    private JsonElement editClient(JsonObject client, JsonObject body) {
        for (String key : new String[]{"name", "date_of_birth"}) {
            if (body.has(key)) client.add(key, body.get(key));
        }
        return client;
    }

    private JsonElement addresses(String clientId) {
        JsonObject answer = new JsonObject();
        answer.add("addresses", addresses.computeIfAbsent(clientId, key -> new JsonArray()));
        answer.add("fields", data.get("address_fields"));
        return answer;
    }

    /**
     * Adds the address (action "add") or replaces the one of address_id ("update"); an address
     * without a required field of its own, or without a name, is refused.
     */
    private JsonElement saveAddress(String clientId, JsonObject address) {
        List<String> required = new ArrayList<>();
        required.add("name");
        for (JsonElement field : data.getAsJsonArray("address_fields")) {
            JsonObject definition = field.getAsJsonObject();
            if (definition.get("required").getAsBoolean()) required.add(definition.get("name").getAsString().toLowerCase());
        }
        for (String key : required) {
            JsonElement value = address.get(key);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) throw new IllegalArgumentException("Fill in: " + key);
        }
        JsonArray list = addresses.computeIfAbsent(clientId, key -> new JsonArray());
        String action = address.has("action") ? address.get("action").getAsString() : "add";
        address.remove("action");
        if (address.has("district_id")) address.addProperty("district_name", districtName(address.get("district_id").getAsInt()));
        if ("update".equals(action)) {
            int id = address.get("address_id").getAsInt();
            address.remove("address_id");
            address.addProperty("id", id);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                    list.set(i, address);
                    return addresses(clientId);
                }
            }
            throw new IllegalArgumentException("No such address");
        }
        int id = 0;
        for (JsonElement saved : list) id = Math.max(id, saved.getAsJsonObject().get("id").getAsInt());
        address.addProperty("id", id + 1);
        list.add(address);
        return addresses(clientId);
    }

    private String districtName(int districtId) {
        for (JsonElement country : data.getAsJsonArray("countries")) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                for (JsonElement district : city.getAsJsonObject().getAsJsonArray("districts")) {
                    if (district.getAsJsonObject().get("id").getAsInt() == districtId) return district.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    /** limit reports of the history, from its newest or from the one after reportId. */
    private JsonElement bonuses(String clientId, int limit, String reportId) {
        JsonArray history = bonusReports.getOrDefault(clientId, new JsonArray());
        int from = 0;
        if (reportId != null) {
            while (from < history.size() && !reportId.equals(history.get(from).getAsJsonObject().get("id").getAsString())) from++;
            from++;
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + limit, history.size()); i++) page.add(history.get(i));
        return wrap("reports", page);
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
