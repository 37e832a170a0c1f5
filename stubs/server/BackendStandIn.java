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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class BackendStandIn {
    private static final String DATA = "stubs/server/data.json";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static BackendStandIn running;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Integer, JsonObject> statistics = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    /** Every order placed, in the JSON shape of the app's Order, with the "client_id" of the client who placed it. */
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private String captcha;
    /** The feedback, oldest first, in the JSON shape of the app's FeedBack, with the "client_id" of a client who sent it. */
    private final List<JsonObject> feedback = new ArrayList<>();
    /** The photos sent with feedback, by the feedback's id. */
    private final Map<String, byte[]> feedbackImages = new HashMap<>();
    /** Per client id: the client's addresses, and the bonus history, newest first. */
    private final Map<String, JsonArray> addresses = new HashMap<>();
    private final Map<String, JsonArray> bonusReports = new HashMap<>();
    /** How often each order's courier was asked for, by order id. */
    private final Map<String, Integer> locationPolls = new HashMap<>();
    private boolean available = true;
    /** Why the request at hand is refused (its handler answered null), for the error answer. */
    private String refusal;

    private BackendStandIn(JsonObject data) {
        this.data = data;
        for (JsonElement item : data.getAsJsonArray("feedback")) feedback.add(item.getAsJsonObject());
    }

    /** Starts the stand-in on 127.0.0.1:port once per process and returns it. */
    public static synchronized BackendStandIn start(int port) throws IOException {
        if (running == null) {
            // The data file names its pictures by their path here (img/...), served on this port.
            String text = Files.readString(Paths.get(DATA)).replace("\"img/", "\"http://127.0.0.1:" + port + "/api/img/");
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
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

    /** The orders the client of this session token placed, as a test asks. */
    public synchronized List<JsonObject> ordersOf(String token) {
        return ordersOf(clients.get(token));
    }

    /** Moves an order's placing that many minutes into the past, as if the time had gone by (for tests). */
    public synchronized void backdate(String orderId, int minutes) {
        for (JsonObject order : orders) {
            if (order.get("id").getAsString().equals(orderId)) order.addProperty("date", format(time(order.get("date").getAsString()) - minutes * 60_000L));
        }
    }

    /** How often the app asked where this order's courier is. */
    public synchronized int locationPolls(String orderId) {
        return locationPolls.getOrDefault(orderId, 0);
    }

    /** Stores a new client and returns the session token that the app sends for it. */
    public synchronized String addClient(String phone, String name) {
        JsonObject client = new JsonObject();
        client.addProperty("id", String.valueOf(clients.size() + 1));
        client.addProperty("phone", phone);
        client.addProperty("name", name);
        openAccount(client);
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

    /** The requests only a logged-in client may make; the client's own feedback too. */
    private static final Set<String> CLIENT_ROUTES = Set.of("POST orders", "GET widget", "GET orders", "GET orders/details",
            "GET orders/location", "POST feedback", "GET feedback/orders", "GET client", "POST client", "GET client/addresses",
            "POST client/addresses", "GET bonuses");

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, error(503, "Service unavailable"));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String route = exchange.getRequestMethod() + " " + path;
        JsonObject client = clients.get(exchange.getRequestHeaders().getFirst("Authorization"));
        boolean own = "my".equals(query.get("filter"));
        if (client == null && (CLIENT_ROUTES.contains(route) || route.equals("GET feedback") && own)) {
            send(exchange, 401, error(401, "Not logged in"));
            return;
        }
        if (route.startsWith("GET img/")) {
            // The pictures of the data file: placeholder files in stubs/server/img.
            Path picture = Paths.get(DATA).resolveSibling(path);
            sendImage(exchange, Files.isRegularFile(picture) ? Files.readAllBytes(picture) : null);
            return;
        }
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
                answer = placeOrder(client, body(exchange), exchange.getLocalAddress().getPort());
                break;
            case "GET widget":
                answer = widgetOrders(client, Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("count")));
                break;
            case "GET payments/":
            case "GET payments/pay":
            case "GET payments/cancel":
            case "GET payments/success":
            case "GET payments/fail":
            case "GET payments/3ds":
            case "GET payments/3ds_pay":
            case "GET payments/3ds_cancel":
                payment(exchange, path, query.get("transaction_id"));
                return;
            case "GET orders":
            case "GET orders/details":
            case "GET orders/location":
                answer = history(path, client, query.get("order_id"));
                break;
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
            case "GET feedback":
                answer = feedbackPage(own ? client : null, Integer.parseInt(query.getOrDefault("limit", "10")), query.get("last_id"));
                break;
            case "GET feedback/image":
                sendImage(exchange, feedbackImages.get(query.get("id")));
                return;
            case "POST feedback":
                answer = addFeedback(client, body(exchange), exchange.getLocalAddress().getPort());
                break;
            case "GET feedback/orders":
                answer = wrap("orders", ordersAwaitingFeedback(client));
                break;
            case "GET client":
            case "POST client":
            case "GET client/addresses":
            case "POST client/addresses":
            case "GET bonuses":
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
     * A page of feedback, newest first, after the feedback lastId (or from the newest): everyone's
     * published feedback, or all of one client's.
     */
    private JsonElement feedbackPage(JsonObject client, int limit, String lastId) {
        JsonArray page = new JsonArray();
        boolean after = lastId == null;
        for (int i = feedback.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject item = feedback.get(i);
            boolean shown = client == null ? item.get("published").getAsBoolean()
                    : item.has("client_id") && item.get("client_id").getAsString().equals(client.get("id").getAsString());
            if (shown && after) page.add(item);
            if (item.get("id").getAsString().equals(lastId)) after = true;
        }
        return wrap("feedback", page);
    }

    /**
     * Stores a client's feedback, unpublished until the restaurant publishes it, with its photo at
     * feedback/image; the order it is about no longer awaits feedback.
     */
    private JsonElement addFeedback(JsonObject client, JsonObject body, int port) {
        String id = String.valueOf(feedback.size() + 1);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("date", now());
        item.add("text", body.get("text"));
        item.add("status", body.get("status"));
        item.add("name", client.get("name"));
        item.addProperty("published", false);
        item.addProperty("client_id", client.get("id").getAsString());
        if (body.has("image")) {
            feedbackImages.put(id, Base64.getDecoder().decode(body.get("image").getAsString()));
            item.addProperty("image", "http://127.0.0.1:" + port + "/api/feedback/image?id=" + id);
        }
        if (body.has("order_id")) {
            item.add("order_id", body.get("order_id"));
            for (JsonObject order : ordersOf(client)) {
                if (order.get("id").getAsString().equals(body.get("order_id").getAsString())) order.addProperty("feedback", true);
            }
        }
        feedback.add(item);
        return item;
    }

    /** A client's orders, newest first, that await feedback: none given yet, neither new nor cancelled, each moved on to the present. */
    private JsonArray ordersAwaitingFeedback(JsonObject client) {
        List<JsonObject> own = ordersOf(client);
        own.forEach(this::advance);
        JsonArray awaiting = new JsonArray();
        for (int i = own.size() - 1; i >= 0; i--) {
            JsonObject order = own.get(i);
            String status = order.get("status_order").getAsString();
            if (!order.get("feedback").getAsBoolean() && !status.equals("STATUS_NOT") && !status.equals("STATUS_CANCELED")) {
                JsonObject item = new JsonObject();
                item.add("id", order.get("id"));
                item.add("date", order.get("date"));
                awaiting.add(item);
            }
        }
        return awaiting;
    }

    /**
     * The client's orders newest first, or one of them, or where its courier is: each order moved on to
     * the present first.
     */
    private JsonElement history(String path, JsonObject client, String orderId) {
        List<JsonObject> own = ordersOf(client);
        own.forEach(this::advance);
        if (path.equals("orders")) {
            JsonArray newest = new JsonArray();
            for (int i = own.size() - 1; i >= 0; i--) newest.add(own.get(i));
            return wrap("orders", newest);
        }
        for (JsonObject order : own) {
            if (!order.get("id").getAsString().equals(orderId)) continue;
            if (path.equals("orders/details")) return order;
            if (!order.has("latitude")) {
                refusal = "Order " + orderId + " is not on its way";
                return null;
            }
            locationPolls.merge(orderId, 1, Integer::sum);
            JsonObject location = new JsonObject();
            location.addProperty("latitude", order.get("latitude").getAsString());
            location.addProperty("longitude", order.get("longitude").getAsString());
            return wrap("location", location);
        }
        refusal = "No order " + orderId;
        return null;
    }

    /**
     * Moves an order on with the time since it was placed: confirmed after a minute; its kitchen starts
     * the delivery time before it is due (when it is placed, unless it is for a later time, date_preorder),
     * cooks from 5 minutes after that, at 25 it is cooked for a pickup or on its way with a courier, and it
     * is done when due; it is to be ready or brought then, which it counts down to. A cancelled order stays
     * as it is. The courier drives north-east from the kitchen (the first pickup point) at 30 km/h; the
     * order says where he is while on its way.
     */
    private void advance(JsonObject order) {
        if (order.get("status_order").getAsString().equals("STATUS_CANCELED")) return;
        boolean pickup = "pickup".equals(order.get("delivery_method").getAsString());
        int done = data.getAsJsonObject("delivery").getAsJsonObject("delivery").get("delivery_time").getAsInt();
        String[] steps = {"STATUS_CONFIRMED", "STATUS_IN_KITCHEN", pickup ? "STATUS_IN_COOKED" : "STATUS_IN_TRANSIT", "STATUS_IN_DONE"};
        long placed = time(order.get("date").getAsString());
        long due = Math.max(placed + done * 60_000L, order.has("date_preorder") ? time(order.get("date_preorder").getAsString()) : 0);
        long start = due - done * 60_000L;
        long[] times = {placed + 60_000L, start + 5 * 60_000L, start + 25 * 60_000L, due};
        long now = System.currentTimeMillis();
        JsonArray actions = new JsonArray();
        actions.add(action(placed, "STATUS_NOT"));
        String status = "STATUS_NOT";
        for (int i = 0; i < steps.length; i++) {
            if (now < times[i]) break;
            actions.add(action(times[i], steps[i]));
            status = steps[i];
        }
        order.add("actions", actions);
        order.addProperty("status_order", status);
        order.addProperty("map", !pickup);
        order.addProperty("minutes_to_done", String.valueOf(done));
        order.addProperty("timestamp_countdown", String.valueOf(due / 1000));
        if (status.equals("STATUS_IN_TRANSIT")) {
            JsonObject kitchen = data.getAsJsonObject("delivery").getAsJsonArray("pickup_addresses").get(0).getAsJsonObject();
            double latitude = kitchen.get("latitude").getAsDouble();
            double metres = (now - times[2]) / 1000.0 * 30_000 / 3600 / Math.sqrt(2);
            order.addProperty("latitude", latitude + metres / 111_320);
            order.addProperty("longitude", kitchen.get("longitude").getAsDouble() + metres / (111_320 * Math.cos(Math.toRadians(latitude))));
        } else {
            order.remove("latitude");
            order.remove("longitude");
        }
    }

    private static JsonObject action(long time, String status) {
        JsonObject action = new JsonObject();
        action.addProperty("date", format(time));
        action.addProperty("status", status);
        return action;
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** The widget's page of a client's orders: newest first, count of them after the newest offset, each moved on to the present. */
    private JsonElement widgetOrders(JsonObject client, int offset, int count) {
        List<JsonObject> own = ordersOf(client);
        own.forEach(this::advance);
        JsonArray page = new JsonArray();
        for (int i = own.size() - 1 - offset; i >= 0 && page.size() < count; i--) page.add(own.get(i));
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
        for (JsonElement element : data.getAsJsonArray("special_offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.has("promo_code") && offer.get("promo_code").getAsString().equalsIgnoreCase(code)
                    && offer.get("operating_mode").getAsString().endsWith("promo_code") && current(offer)) {
                return offer;
            }
        }
        return null;
    }

    /** Whether the offer is on now, between its dates. */
    private static boolean current(JsonObject offer) {
        String now = now();
        return offer.get("date_available").getAsString().compareTo(now) <= 0 && offer.get("date_expiration").getAsString().compareTo(now) >= 0;
    }

    /** Whether a dish's cart settings (null for none) let its lines count towards this. */
    private static boolean counts(JsonElement settings, String key) {
        return settings != null && settings.isJsonObject() && settings.getAsJsonObject().get(key).getAsBoolean();
    }

    /** An offer on an order's line, in the shape of the app's HistorySpecialOffer. */
    private static JsonObject lineOffer(JsonElement name, String type) {
        JsonObject offer = new JsonObject();
        offer.add("name", name);
        offer.addProperty("type", type);
        return offer;
    }

    /**
     * Stores the order the basket sends: its lines priced from the menu, the discounts of the promo
     * code and of the automatic offers that are on, delivery by the delivery terms, the bonuses paid
     * from the client's balance. Only the lines that count towards each (a dish's cart_settings) make
     * up the minimum order, the free-delivery sum and the sum discounts apply to. Answers the order,
     * and for a payment online the transaction to pay at payments/?transaction_id=; a Google Pay
     * payment goes to the 3-D Secure check at payments/3ds, whose results the answer gives.
     */
    private JsonElement placeOrder(JsonObject client, JsonObject body, int port) {
        JsonObject payment = byId(data.getAsJsonObject("delivery").getAsJsonArray("payments"), body.get("payment_id").getAsString());
        JsonArray items = body.getAsJsonArray("items");
        if (payment == null || items == null || items.size() == 0) {
            refusal = payment == null ? "Choose how to pay" : "The basket is empty";
            return null;
        }
        JsonArray lines = new JsonArray();
        double sum = 0, minimum = 0, freeDelivery = 0, discountable = 0;
        List<JsonArray> discounted = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject line = cartLine(item.get("parameter_id").getAsInt(), item.getAsJsonArray("modifiers"));
            if (line == null) {
                refusal = "A dish of the basket is no longer on the menu";
                return null;
            }
            line.addProperty("count", item.get("count").getAsInt());
            double cost = line.remove("unit_cost").getAsDouble() * item.get("count").getAsInt();
            JsonElement settings = line.remove("cart_settings");
            JsonArray offers = new JsonArray();
            line.add("offers", offers);
            if (item.has("offer_id")) {
                JsonObject offer = byId(data.getAsJsonArray("special_offers"), item.get("offer_id").getAsString());
                offers.add(lineOffer(offer == null ? null : offer.get("name"), "FREE_ITEM"));
            } else {
                sum += cost;
                if (counts(settings, "minimum_sum")) minimum += cost;
                if (counts(settings, "free_delivery")) freeDelivery += cost;
                if (counts(settings, "discount")) {
                    discountable += cost;
                    discounted.add(offers);
                }
            }
            lines.add(line);
        }
        String method = body.get("delivery_method").getAsString();
        boolean pickup = "pickup".equals(method);
        JsonObject terms = data.getAsJsonObject("delivery").getAsJsonObject("delivery");
        double minimumOrder = pickup ? data.getAsJsonObject("settings").getAsJsonObject("regional_settings")
                .getAsJsonObject("pickup_settings").get("minimum_sum").getAsDouble() : terms.get("minimum_order_amount").getAsDouble();
        if (minimum < minimumOrder) {
            refusal = String.format(Locale.ROOT, "The minimum order is %.2f; the dishes that count towards it come to %.2f", minimumOrder, minimum);
            return null;
        }
        String missing = pickup ? null : missingField(body);
        if (missing != null) {
            refusal = "Fill in: " + missing;
            return null;
        }
        List<JsonObject> discounts = new ArrayList<>();
        if (body.has("promo_code")) {
            JsonObject offer = promoWithCode(body.get("promo_code").getAsString());
            if (offer == null) {
                refusal = "The promo code " + body.get("promo_code").getAsString() + " does not exist or has ended";
                return null;
            }
            discounts.add(offer);
        }
        for (JsonElement element : data.getAsJsonArray("special_offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (offer.get("operating_mode").getAsString().endsWith("automatic_action") && current(offer)
                    && (!offer.has("from_sum") || sum >= offer.get("from_sum").getAsDouble())
                    && (!offer.has("to_sum") || sum <= offer.get("to_sum").getAsDouble())) discounts.add(offer);
        }
        double discount = 0;
        int percent = 0;
        for (JsonObject offer : discounts) {
            String type = offer.get("type").getAsString(), offerMethod = offer.get("delivery_method").getAsString();
            if (!type.endsWith("discount_on_all_order") || !"all".equals(offerMethod) && !offerMethod.equals(method)) continue;
            double amount = offer.get("discount").getAsDouble();
            if (type.startsWith("percent")) {
                discount += discountable * amount / 100;
                percent += (int) amount;
                JsonObject lineDiscount = lineOffer(offer.get("name"), "DISCOUNT");
                lineDiscount.addProperty("amount", amount);
                lineDiscount.addProperty("discount_type", "percent");
                discounted.forEach(offers -> offers.add(lineDiscount));
            } else {
                discount += amount;
            }
        }
        discount = Math.min(discount, discountable);
        double bonuses = body.has("bonuses") ? body.get("bonuses").getAsDouble() : 0;
        double balance = client.has("balance") ? client.get("balance").getAsDouble() : 0;
        if (bonuses > balance) {
            refusal = "Not enough bonuses";
            return null;
        }
        double delivery = pickup || !terms.get("paid_delivery_mode").getAsBoolean()
                || freeDelivery - discount - bonuses >= terms.get("free_delivery_from").getAsDouble() ? 0 : terms.get("cost_of_delivery").getAsDouble();
        client.addProperty("balance", balance - bonuses);
        if (delivery > 0) {
            // The delivery is a line of the order's cart, as its details show it.
            JsonObject line = new JsonObject();
            line.addProperty("name", "Delivery");
            line.addProperty("cost", delivery);
            line.addProperty("count", 1);
            lines.add(line);
        }

        JsonObject cart = new JsonObject();
        cart.add("items", lines);
        if (percent > 0) cart.add("discount", wrap("items", gson.toJsonTree(percent)));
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
        if ("google_pay".equals(payment.get("type").getAsString())) {
            JsonObject urls = new JsonObject();
            urls.addProperty("action", "http://127.0.0.1:" + port + "/api/payments/3ds?transaction_id=" + orders.size());
            JsonObject secure = new JsonObject();
            secure.add("urls", urls);
            secure.add("fields", payment.get("three_d_secure"));
            answer.add("3ds", secure);
        }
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
                // A dish without pictures has "images": [], an empty object as the backend writes it.
                JsonElement images = food.getAsJsonObject().get("images");
                if (images != null && images.isJsonObject()) line.add("image", images.getAsJsonObject().get("portrait"));
                line.add("cart_settings", food.getAsJsonObject().get("cart_settings"));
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
        String missing = missingField(address, "name");
        if (missing != null) throw new IllegalArgumentException("Fill in: " + missing);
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

    /** The first of these keys and of the required address fields that the address leaves empty, or null. */
    private String missingField(JsonObject address, String... keys) {
        List<String> required = new ArrayList<>(List.of(keys));
        for (JsonElement field : data.getAsJsonArray("address_fields")) {
            JsonObject definition = field.getAsJsonObject();
            if (definition.get("required").getAsBoolean()) required.add(definition.get("name").getAsString().toLowerCase());
        }
        for (String key : required) {
            JsonElement value = address.get(key);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) return key;
        }
        return null;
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

    /**
     * The payment page of a transaction, with a form to pay and one to cancel. Paying marks the order
     * paid and cancelling marks it cancelled; each then leads on to the final URL the app waits for,
     * payments/success or payments/fail.
     */
    private void payment(HttpExchange exchange, String path, String transactionId) throws IOException {
        JsonObject order = null;
        try {
            order = orders.get(Integer.parseInt(transactionId) - 1);
        } catch (RuntimeException unknown) {
            // no such transaction
        }
        if (order == null) {
            sendHtml(exchange, page("Payment", "<p>Unknown transaction</p>"));
            return;
        }
        String number = order.get("order_number").getAsString();
        switch (path) {
            case "payments/pay":
                order.addProperty("prepayment", true);
                redirect(exchange, "success?transaction_id=" + transactionId);
                return;
            case "payments/cancel":
                order.addProperty("status_order", "STATUS_CANCELED");
                redirect(exchange, "fail?transaction_id=" + transactionId);
                return;
            case "payments/success":
                sendHtml(exchange, page("Payment", "<p>Order " + number + " is paid</p>"));
                return;
            case "payments/3ds":
                sendHtml(exchange, page("3-D Secure", "<p>Order " + number + ": " + order.get("total").getAsString() + "</p>"
                        + "<form action=\"3ds_pay\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Confirm</button></form>"
                        + "<form action=\"3ds_cancel\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Cancel</button></form>"));
                return;
            case "payments/3ds_pay":
            case "payments/3ds_cancel":
                boolean paid = path.endsWith("pay");
                if (paid) order.addProperty("prepayment", true);
                else order.addProperty("status_order", "STATUS_CANCELED");
                // The page hands its result to the app's D3SInterface, as the bank's page does.
                String result = paid ? "{\"Success\":true,\"Status\":\"AUTHORIZED\"}" : "{\"Success\":false,\"Status\":\"AUTH_FAIL\"}";
                sendHtml(exchange, page("3-D Secure", "<script>D3SInterface.showPage('" + result + "')</script>"));
                return;
            case "payments/fail":
                sendHtml(exchange, page("Payment", "<p>The payment of order " + number + " failed</p>"));
                return;
            default:
                sendHtml(exchange, page("Payment", "<p>Order " + number + ": " + order.get("total").getAsString() + "</p>"
                        + "<form action=\"pay\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Pay</button></form>"
                        + "<form action=\"cancel\"><input type=\"hidden\" name=\"transaction_id\" value=\"" + transactionId + "\"><button>Cancel</button></form>"));
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendImage(HttpExchange exchange, byte[] image) throws IOException {
        if (image == null) {
            send(exchange, 404, error(404, "No such image"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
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
