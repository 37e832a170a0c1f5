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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendStandIn {
    private static final String DATA = "stubs/server/data.json";
    private static BackendStandIn running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Integer, JsonObject> statistics = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    /** Every order placed, in the JSON shape of the app's Order, with the "client_id" of the client who placed it. */
    private final List<JsonObject> orders = new ArrayList<>();
    private boolean available = true;
    /** Why the request at hand is refused (its handler answered null), for the error answer. */
    private String refusal;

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
        client.add("balance", data.getAsJsonObject("settings").getAsJsonObject("bonuses").getAsJsonObject("rules").getAsJsonObject("accrual").get("registration_balance"));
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
            case "GET special_offers/promo": answer = promoOffer(query.get("promo_code")); break;
            case "POST orders":
                if (client == null) {
                    send(exchange, 401, error(401, "Not logged in"));
                    return;
                }
                answer = placeOrder(client, body(exchange));
                break;
            case "GET widget":
                if (client == null) {
                    send(exchange, 401, error(401, "Not logged in"));
                    return;
                }
                answer = widgetOrders(client, Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("count")));
                break;
            case "GET payments/":
            case "GET payments/success":
            case "GET payments/fail":
                sendHtml(exchange, payment(path, query.get("transaction_id")));
                return;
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
        if (answer == null) {
            send(exchange, 400, error(400, refusal));
            return;
        }
        send(exchange, 200, answer);
    }

    /** The orders a client placed, oldest first. */
    private List<JsonObject> ordersOf(JsonObject client) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject order : orders) {
            if (order.get("client_id").getAsString().equals(client.get("id").getAsString())) own.add(order);
        }
        return own;
    }

    /**
     * The widget's page of a client's orders: newest first, count of them after the newest offset, each
     * with its countdown to the delivery terms' time after it was placed (minutes_to_done, and
     * timestamp_countdown: when it is due, in Unix seconds).
     */
    private JsonElement widgetOrders(JsonObject client, int offset, int count) {
        int minutes = data.getAsJsonObject("delivery").getAsJsonObject("delivery").get("delivery_time").getAsInt();
        List<JsonObject> own = ordersOf(client);
        JsonArray page = new JsonArray();
        for (int i = own.size() - 1 - offset; i >= 0 && page.size() < count; i--) {
            JsonObject order = own.get(i).deepCopy();
            long placed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.get("date").getAsString(), new ParsePosition(0)).getTime() / 1000;
            order.addProperty("timestamp_countdown", String.valueOf(placed + minutes * 60L));
            order.addProperty("minutes_to_done", String.valueOf(minutes));
            page.add(order);
        }
        return wrap("orders", page);
    }

    /** The promo offer with this code that is on now, or a refusal. */
    private JsonElement promoOffer(String code) {
        JsonObject offer = code == null ? null : promoWithCode(code);
        if (offer == null) {
            refusal = "The promo code " + code + " does not exist or has ended";
            return null;
        }
        return wrap("special_offer", offer);
    }

    private JsonObject promoWithCode(String code) {
        String now = now();
        for (JsonElement element : data.getAsJsonArray("special_offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.has("promo_code") && offer.get("promo_code").getAsString().equalsIgnoreCase(code)
                    && offer.get("operating_mode").getAsString().endsWith("promo_code")
                    && offer.get("date_available").getAsString().compareTo(now) <= 0
                    && offer.get("date_expiration").getAsString().compareTo(now) >= 0) {
                return offer;
            }
        }
        return null;
    }

    /**
     * Stores the order the basket sends: its lines priced from the menu, the promo code's discount,
     * delivery by the delivery terms, the bonuses paid from the client's balance. Answers the order, and
     * for a payment online the transaction to pay at payments/?transaction_id=.
     */
    private JsonElement placeOrder(JsonObject client, JsonObject body) {
        JsonObject payment = byId(data.getAsJsonObject("delivery").getAsJsonArray("payments"), body.get("payment_id").getAsString());
        JsonArray items = body.getAsJsonArray("items");
        if (payment == null || items == null || items.size() == 0) {
            refusal = payment == null ? "Choose how to pay" : "The basket is empty";
            return null;
        }
        JsonArray lines = new JsonArray();
        double sum = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject line = cartLine(item.get("parameter_id").getAsInt(), item.getAsJsonArray("modifiers"));
            if (line == null) {
                refusal = "A dish of the basket is no longer on the menu";
                return null;
            }
            boolean free = item.has("offer_id");
            line.addProperty("count", item.get("count").getAsInt());
            line.addProperty("free", free);
            if (!free) sum += line.remove("unit_cost").getAsDouble() * item.get("count").getAsInt();
            else line.remove("unit_cost");
            lines.add(line);
        }
        boolean pickup = "pickup".equals(body.get("delivery_method").getAsString());
        double discount = 0;
        if (body.has("promo_code")) {
            JsonObject offer = promoWithCode(body.get("promo_code").getAsString());
            if (offer == null) {
                refusal = "The promo code " + body.get("promo_code").getAsString() + " does not exist or has ended";
                return null;
            }
            double amount = offer.get("discount").getAsDouble();
            discount = offer.get("type").getAsString().startsWith("percent") ? sum * amount / 100 : amount;
        }
        double bonuses = body.has("bonuses") ? body.get("bonuses").getAsDouble() : 0;
        double balance = client.has("balance") ? client.get("balance").getAsDouble() : 0;
        if (bonuses > balance) {
            refusal = "Not enough bonuses";
            return null;
        }
        JsonObject terms = data.getAsJsonObject("delivery").getAsJsonObject("delivery");
        double delivery = pickup || !terms.get("paid_delivery_mode").getAsBoolean()
                || sum - discount - bonuses >= terms.get("free_delivery_from").getAsDouble() ? 0 : terms.get("cost_of_delivery").getAsDouble();
        client.addProperty("balance", balance - bonuses);

        JsonObject cart = new JsonObject();
        cart.add("items", lines);
        JsonObject withdraw = new JsonObject();
        withdraw.addProperty("sum", bonuses);
        cart.add("bonuses", wrap("withdraw", withdraw));
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(orders.size() + 1));
        order.addProperty("order_number", String.valueOf(1000 + orders.size() + 1));
        order.addProperty("client_id", client.get("id").getAsString());
        order.add("cart", cart);
        order.addProperty("total", sum - discount + delivery - bonuses);
        if (body.has("promo_code")) order.add("promo_code", body.get("promo_code"));
        order.addProperty("sender_name", client.has("name") ? client.get("name").getAsString() : null);
        order.addProperty("sender_phone", client.get("phone").getAsString());
        order.addProperty("status_order", "STATUS_NOT");
        order.addProperty("date", now());
        if (body.has("date_preorder")) order.add("date_preorder", body.get("date_preorder"));
        order.addProperty("delivery_method", pickup ? "pickup" : "delivery");
        order.addProperty("payment_method", payment.get("name").getAsString());
        order.addProperty("prepayment", false);
        if (pickup) {
            order.add("pickup_address", byId(data.getAsJsonObject("delivery").getAsJsonArray("pickup_addresses"), body.get("pickup_address_id").getAsString()));
        } else {
            for (String key : new String[] {"street", "home", "apartment"}) {
                if (body.has(key)) order.add(key, body.get(key));
            }
        }
        JsonObject action = new JsonObject();
        action.addProperty("date", now());
        action.addProperty("status", "STATUS_NOT");
        JsonArray actions = new JsonArray();
        actions.add(action);
        order.add("actions", actions);
        order.addProperty("feedback", false);
        orders.add(order);

        JsonObject answer = wrap("order", order);
        if ("online".equals(payment.get("type").getAsString())) answer.addProperty("transaction_id", orders.size());
        return answer;
    }

    /** A basket line in the shape of the order's cart, priced from the menu, with its unit cost. */
    private JsonObject cartLine(int parameterId, JsonArray chosen) {
        for (JsonElement food : data.getAsJsonArray("foods")) {
            for (JsonElement element : food.getAsJsonObject().getAsJsonArray("parameters")) {
                JsonObject parameter = element.getAsJsonObject();
                if (parameter.get("id").getAsInt() != parameterId) continue;
                JsonObject line = new JsonObject();
                line.addProperty("name", food.getAsJsonObject().get("name").getAsString() + " - " + parameter.get("description").getAsString());
                line.add("image", food.getAsJsonObject().getAsJsonObject("images").get("portrait"));
                line.addProperty("cost", parameter.get("cost").getAsDouble());
                double unitCost = parameter.get("cost").getAsDouble();
                JsonArray modifiers = new JsonArray();
                for (JsonElement choice : chosen == null ? new JsonArray() : chosen) {
                    JsonObject modifier = modifierOf(parameter, choice.getAsJsonObject().get("id").getAsInt());
                    if (modifier == null) return null;
                    modifier = modifier.deepCopy();
                    modifier.add("count", choice.getAsJsonObject().get("count"));
                    unitCost += modifier.get("cost").getAsDouble() * modifier.get("count").getAsInt();
                    modifiers.add(modifier);
                }
                line.add("modifiers", modifiers);
                line.addProperty("unit_cost", unitCost);
                return line;
            }
        }
        return null;
    }

    private static JsonObject modifierOf(JsonObject parameter, int id) {
        if (!parameter.has("categoryModifiers")) return null;
        for (JsonElement group : parameter.getAsJsonArray("categoryModifiers")) {
            for (JsonElement modifier : group.getAsJsonObject().getAsJsonArray("modifiers")) {
                if (modifier.getAsJsonObject().get("id").getAsInt() == id) return modifier.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * The payment page of a transaction, with a form to pay and one to cancel; they lead to
     * payments/success and payments/fail, which mark the order paid or cancelled.
     */
    private String payment(String path, String transactionId) {
        JsonObject order = null;
        try {
            order = orders.get(Integer.parseInt(transactionId) - 1);
        } catch (RuntimeException unknown) {
            // no such transaction
        }
        if (order == null) return page("Payment", "<p>Unknown transaction</p>");
        if (path.endsWith("success")) {
            order.addProperty("prepayment", true);
            return page("Payment", "<p>Order " + order.get("order_number").getAsString() + " is paid</p>");
        }
        if (path.endsWith("fail")) {
            order.addProperty("status_order", "STATUS_CANCELED");
            return page("Payment", "<p>The payment of order " + order.get("order_number").getAsString() + " failed</p>");
        }
        return page("Payment", "<p>Order " + order.get("order_number").getAsString() + ": " + order.get("total").getAsString() + "</p>"
                + "<form action=\"success\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Pay</button></form>"
                + "<form action=\"fail\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Cancel</button></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
