/*
 * Stand-in for the distributor's backend, which can't be had here (the app's hosts are placeholders
 * under .example). One Jetty server on 127.0.0.1 serves every /api/ call the app makes from an
 * in-memory state seeded from seed.json beside this file, the uploaded files (/media/...), the
 * placeholder images the seed names (/images/...), and the chat hub at /api/chathub (SignalR JSON
 * protocol over a WebSocket). Replies are {"Status":"Success","Response":...}, or
 * {"Status":"Failure","Message":...} when a request can't be met. The app reaches it through the
 * backend.url system property of the networking and SignalR stand-ins.
 * In a test:  Backend backend = Backend.start(); System.setProperty("backend.url", backend.url());
 * Alone:      see main.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final String RS = "\u001e";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private final Gson gson = new Gson();
    private final Map<JsonElement, Long> stamps = new IdentityHashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Set<Hub> hubs = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private Server server;
    private String url;
    private long tick;
    private int nextId = 10000;

    private JsonObject distributor;
    private JsonArray categories, manufacturers, products, schemes, banners, pharmacies, runningList, orders, returns, chats;

    /** Fails a call: the reply gets Status "Failure" and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public static Backend start() throws Exception {
        return start(0);
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one), with the seed loaded. Its threads are daemons. */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend();
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setDaemon(true);
        pool.setName("backend");
        Server server = new Server(pool);
        ServerConnector connector = new ServerConnector(server, null,
                new ScheduledExecutorScheduler("backend-scheduler", true), null, -1, -1, new HttpConnectionFactory());
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                b.serve(request, response);
            }
        });
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(holder, "/*");
        JettyWebSocketServletContainerInitializer.configure(context, (servletContext, container) -> {
            container.setIdleTimeout(Duration.ofDays(1));
            container.addMapping("/api/chathub", (upgradeRequest, upgradeResponse) -> b.new Hub());
        });
        server.setHandler(context);
        synchronized (b) {
            server.start();
            b.server = server;
            b.url = "http://127.0.0.1:" + connector.getLocalPort();
            b.load();
        }
        return b;
    }

    /** Runs it alone: prints its address and serves until killed. Optional argument: the port. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + b.url() + " (give the app -Dbackend.url=" + b.url() + ")");
        b.server.join();
    }

    public String url() {
        return url;
    }

    public void stop() throws Exception {
        server.stop();
    }

    // ---- State as tests read it: live objects in the wire format (call touch after changing one)

    public synchronized JsonObject distributor() {
        return distributor;
    }

    public synchronized JsonObject pharmacy(String pharmacyId) {
        return find(pharmacies, "PharmacyId", pharmacyId);
    }

    public synchronized JsonObject pharmacyByPhone(String phoneNumber) {
        return find(pharmacies, "PhoneNumber", phoneNumber);
    }

    public synchronized JsonArray runningList(String pharmacyId) {
        return where(runningList, "PharmacyId", pharmacyId);
    }

    public synchronized JsonArray orders(String pharmacyId) {
        return where(orders, "PharmacyId", pharmacyId);
    }

    public synchronized JsonArray returns(String pharmacyId) {
        return where(returns, "PharmacyId", pharmacyId);
    }

    /** The body of the last request made to a call, e.g. "AddRunningList", or null. */
    public synchronized JsonObject lastRequest(String call) {
        return lastRequests.get(call);
    }

    public synchronized JsonObject chat(String pharmacyId) {
        return find(chats, "PharmacyId", pharmacyId);
    }

    /** How many hub connections have registered with GetConnectionId and are open. */
    public int hubConnections() {
        return hubs.size();
    }

    /** The distributor writes to the pharmacy's chat: stored, and sent to the hub's connections. */
    public synchronized JsonObject distributorSays(String pharmacyId, String text) {
        return say(chatOf(pharmacy(set(new JsonObject(), "PharmacyId", pharmacyId))),
                set(new JsonObject(), "MessageBody", text, "MessageType", "Text", "UserType", "Distributor"));
    }

    /** Marks an object as changed, so that the incremental calls return it again. */
    public synchronized JsonObject touch(JsonObject o) {
        tick = Math.max(tick + 1, System.currentTimeMillis() * 1000);
        stamps.put(o, tick);
        return o;
    }

    // ---- HTTP

    synchronized void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        if (!path.startsWith("/api/")) {
            byte[] bytes = path.startsWith("/media/") ? media.get(path.substring(7)) : null;
            if (path.startsWith("/images/") && !path.contains("..")) {
                try (InputStream in = Backend.class.getResourceAsStream(path.substring(1))) {
                    bytes = in == null ? null : in.readAllBytes();
                }
            }
            if (bytes == null) {
                response.sendError(404);
                return;
            }
            response.setContentType(URLConnection.guessContentTypeFromName(path));
            response.getOutputStream().write(bytes);
            return;
        }
        String call = path.substring(5);
        JsonObject reply = new JsonObject();
        try {
            String type = String.valueOf(request.getContentType());
            String body = type.startsWith("multipart/") ? "" : new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            request.getParameterMap().forEach((k, v) -> in.addProperty(k, v[0]));
            lastRequests.put(call, in.deepCopy());
            String distributorId = in.has("DistributorId") ? s(in, "DistributorId") : s(in, "distributorId");
            if (distributorId != null && !distributorId.equals(s(distributor, "DistributorId"))) {
                throw new Fail("Unknown distributor " + distributorId);
            }
            JsonElement result = switch (call) {
                case "LogIn" -> logIn(in);
                case "ConfirmPharmacy" -> confirmPharmacy(in);
                case "MediaUpload" -> upload(request);
                case "GetBanners" -> banners();
                case "GetDistributorDetails" -> distributor;
                case "GetAllCategories" -> since(categories, ticks(in));
                case "GetAllManufacturers" -> since(manufacturers, ticks(in));
                case "Product/GetProducts" -> products(in, false);
                case "GetTopSellingProducts" -> products(in, true);
                case "GetSchemes" -> list("Schemes", schemesOut(since(schemes, ticks(in))));
                case "AddRunningList" -> addRunningList(in);
                case "UpdateRunningList" -> updateRunningList(in);
                case "GetRunningList" -> list("RunningList", since(runningList(s(pharmacy(in), "PharmacyId")), ticks(in)));
                case "GetOrders" -> list("OrderList", since(orders(s(pharmacy(in), "PharmacyId")), ticks(in)));
                case "GetOrderDetail" -> list("OrderList", order(in).getAsJsonArray("OrderDetails"));
                case "MakeMyOrderAsCredit" -> credit(in);
                case "ReturnOrder" -> returnOrder(in, now(), "false");
                case "GetReturnOrder" -> list("ReturnOrderList", since(returns(s(pharmacy(in), "PharmacyId")), ticks(in)));
                case "GetChatDetails" -> chatDetails(in);
                default -> throw new Fail("No such call: " + call);
            };
            set(reply, "Status", "Success", "Response", result);
        } catch (Exception e) {
            String message = e instanceof Fail ? e.getMessage() : "Bad request: " + e;
            // CreditModel reads its message from Response, a String.
            set(reply, "Status", "Failure", "Message", message, "Response", call.equals("MakeMyOrderAsCredit") ? message : null);
        }
        response.setContentType("application/json; charset=utf-8");
        response.getWriter().write(gson.toJson(reply));
    }

    // ---- Calls

    private JsonObject logIn(JsonObject in) {
        String phone = s(in, "PhoneNumber");
        if (phone == null || phone.isBlank()) {
            throw new Fail("Phone number is required");
        }
        phone = phone.trim();
        JsonObject pharmacy = find(pharmacies, "PhoneNumber", phone);
        if (pharmacy == null) {
            pharmacy = set(new JsonObject(), "PharmacyId", id(), "DistributorId", s(distributor, "DistributorId"),
                    "PhoneNumber", phone, "IsApproved", "false", "IsActive", "true", "IsDeleted", "false", "CreatedOn", now());
            pharmacies.add(touch(pharmacy));
        }
        return set(new JsonObject(), "PhoneNumber", phone, "DistributorId", s(distributor, "DistributorId"),
                "DeviceId", s(in, "DeviceId"), "IsVerified", true,
                "customer", set(new JsonObject(), "id", s(pharmacy, "PharmacyId"), "phone_number", phone));
    }

    /** Updates the pharmacy with the fields given (not its id nor its approval) and replies with it whole. */
    private JsonObject confirmPharmacy(JsonObject in) {
        JsonObject pharmacy = pharmacy(in);
        boolean changed = false;
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String key = e.getKey();
            if (e.getValue().isJsonPrimitive() && !key.equals("PharmacyId") && !key.equals("IsApproved")
                    && !e.getValue().getAsString().equals(s(pharmacy, key))) {
                pharmacy.addProperty(key, e.getValue().getAsString());
                changed = true;
            }
        }
        if (changed) {
            touch(set(pharmacy, "ModifiedOn", now()));
        }
        return pharmacy;
    }

    private JsonObject upload(HttpServletRequest request) throws IOException {
        Part part = null;
        try {
            part = request.getPart("file");
        } catch (Exception ignored) {
        }
        if (part == null) {
            throw new Fail("A multipart body with the part \"file\" is expected");
        }
        String name = id() + "-" + String.valueOf(part.getSubmittedFileName()).replaceAll("[^A-Za-z0-9._-]", "_");
        try (InputStream in = part.getInputStream()) {
            media.put(name, in.readAllBytes());
        }
        return set(new JsonObject(), "URL", url + "/media/" + name);
    }

    /** The active banners showing now, in their display order. */
    private JsonArray banners() {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject b : objects(banners)) {
            if (b.get("IsActive").getAsBoolean() && s(b, "FromDate").compareTo(now()) <= 0 && s(b, "ToDate").compareTo(now()) >= 0) {
                shown.add(b);
            }
        }
        shown.sort(Comparator.comparingInt(b -> b.get("DisplayOrder").getAsInt()));
        return array(shown);
    }

    /** Product/GetProducts (changed since the ticks) or GetTopSellingProducts (most ordered first, up to Limit). */
    private JsonObject products(JsonObject in, boolean topSelling) {
        Map<String, Integer> sold = new HashMap<>();
        for (JsonObject order : objects(orders)) {
            for (JsonObject line : objects(order.getAsJsonArray("OrderDetails"))) {
                sold.merge(s(line.getAsJsonObject("Product"), "ProductId"), Integer.parseInt(s(line, "Quantity")), Integer::sum);
            }
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject p : objects(topSelling ? products : since(products, ticks(in)))) {
            if (inList(p, "CategoryIds", s(in, "CategoryId")) && inList(p, "ManufacturerIds", s(in, "ManufacturerId"))) {
                chosen.add(p);
            }
        }
        if (topSelling) {
            chosen.sort(Comparator.comparingInt(p -> -sold.getOrDefault(s(p, "ProductId"), 0)));
            int limit = s(in, "Limit") == null ? chosen.size() : Integer.parseInt(s(in, "Limit"));
            chosen = chosen.subList(0, Math.min(limit, chosen.size()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : chosen) {
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject scheme : objects(schemes)) {
                if (find(scheme.getAsJsonArray("SchemeProducts"), "ProductId", s(p, "ProductId")) != null) {
                    own.add(scheme);
                }
            }
            out.add(set(p.deepCopy(), "Schemes", schemesOut(array(own))));
        }
        return list("ProductList", out);
    }

    /** Stores each line (the scheme's benefit line too), merged into the pharmacy's open line of that product. */
    private JsonObject addRunningList(JsonObject in) {
        JsonObject pharmacy = pharmacy(in);
        JsonArray stored = new JsonArray();
        for (JsonObject d : details(in)) {
            if (quantity(d) == 0) {
                continue;
            }
            JsonObject product = product(s(d, "ProductId"));
            String benefit = String.valueOf("true".equals(s(d, "IsSchemeBenifitedProduct")));
            JsonObject line = null;
            for (JsonObject l : objects(runningList(s(pharmacy, "PharmacyId")))) {
                if (open(l) && "false".equals(s(l, "IsApproved")) && s(l, "ProductId").equals(s(product, "ProductId"))
                        && s(l, "IsSchemeBenifitedProduct").equals(benefit)) {
                    line = l;
                }
            }
            if (line == null) {
                line = newLine(pharmacy, product, s(in, "ApprovedSlot"));
            }
            JsonObject scheme = null;
            if (benefit.equals("true") || "true".equals(s(d, "IsSchemeApplied"))) {
                scheme = find(schemes, "Id", s(in, "SchemeId"));
                for (JsonObject sc : objects(schemes)) {
                    if (scheme == null && s(sc, "EndDate").compareTo(now()) > 0
                            && find(sc.getAsJsonArray("SchemeProducts"), "ProductId", s(product, "ProductId")) != null) {
                        scheme = sc;
                    }
                }
            }
            set(line, "IsSchemeApplied", String.valueOf("true".equals(s(d, "IsSchemeApplied"))),
                    "IsSchemeBenifitedProduct", benefit, "IsSchemeBenifitProduct", benefit.equals("true"),
                    "SchemeAppliedId", scheme == null ? "0" : s(scheme, "Id"));
            change(line, d);
            stored.add(line);
        }
        return list("RunningList", stored);
    }

    /** Changes quantity, price and priority of the pharmacy's lines; quantity "0" removes a line. */
    private JsonObject updateRunningList(JsonObject in) {
        JsonObject pharmacy = pharmacy(in);
        String pharmacyId = s(pharmacy, "PharmacyId");
        JsonObject main = null;
        for (JsonObject d : details(in)) {
            JsonObject line = find(runningList(pharmacyId), "Id", s(d, "Id"));
            if (line != null && !open(line)) {
                throw new Fail("Line " + s(d, "Id") + " is already in order " + s(line, "OrderId"));
            }
            if (line == null && main != null && !"0".equals(s(main, "SchemeAppliedId"))) {
                // The scheme's benefit line: the app sends the scheme's or the product's Id, not the line's.
                for (JsonObject l : objects(runningList(pharmacyId))) {
                    if (open(l) && "true".equals(s(l, "IsSchemeBenifitedProduct")) && s(l, "SchemeAppliedId").equals(s(main, "SchemeAppliedId"))) {
                        line = l;
                    }
                }
                if (line == null && quantity(d) > 0) {
                    line = set(newLine(pharmacy, product(s(main, "ProductId")), s(main, "ApprovedSlot")), "IsSchemeApplied", "false",
                            "IsSchemeBenifitedProduct", "true", "IsSchemeBenifitProduct", true, "SchemeAppliedId", s(main, "SchemeAppliedId"));
                }
            }
            if (main == null) {
                if (line == null) {
                    throw new Fail("Unknown running list line " + s(d, "Id"));
                }
                main = line;
            }
            if (line != null && quantity(d) == 0) {
                runningList.remove(line);
                stamps.remove(line);
            } else if (line != null) {
                change(line, d);
            }
        }
        return list("RunningList", since(runningList(pharmacyId), ticks(in)));
    }

    /** Marks an eligible order (status "10", not yet credit, within the pharmacy's days and limit) as credit. */
    private JsonPrimitive credit(JsonObject in) {
        JsonObject order = order(in);
        JsonObject pharmacy = find(pharmacies, "PharmacyId", s(order, "PharmacyId"));
        String id = s(order, "OrderId");
        if (!"10".equals(s(order, "CurrentOrderStatus"))) {
            throw new Fail("Order " + id + " is not eligible for credit");
        }
        if ("true".equals(s(order, "IsCreditOrder"))) {
            throw new Fail("Credit is already applied to order " + id);
        }
        int days = Integer.parseInt(s(in, "CreditDays"));
        if (days < 1 || days > num(pharmacy, "EligibleCreditDays")) {
            throw new Fail("Credit days must be between 1 and " + s(pharmacy, "EligibleCreditDays"));
        }
        double total = num(order, "TotalPrice");
        if (total > num(pharmacy, "AvailableCreditLimit")) {
            throw new Fail("Order " + id + " is beyond the available credit limit");
        }
        touch(set(order, "IsCreditOrder", "true", "CreditDays", String.valueOf(days),
                "CreditInterest", money(total / 30 * num(pharmacy, "MonthlyROI") / 100 * days)));
        touch(set(pharmacy, "AvailableCreditLimit", money(num(pharmacy, "AvailableCreditLimit") - total)));
        return new JsonPrimitive("Credit applied to order " + id + " for " + days + " days");
    }

    /** Records a return of the given quantities of a delivered order, never more than was ordered. */
    private JsonObject returnOrder(JsonObject in, String createdDate, String approved) {
        JsonObject order = order(in);
        if (!"30".equals(s(order, "CurrentOrderStatus")) && !"40".equals(s(order, "CurrentOrderStatus"))) {
            throw new Fail("Order " + s(order, "OrderId") + " is not delivered yet");
        }
        double taxPercent = taxPercent(order), subTotal = 0, discount = 0, tax = 0;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject d : objects(in.getAsJsonArray("ProductDetail"))) {
            int quantity = Integer.parseInt(s(d, "ReturnedQuantities"));
            JsonObject line = find(order.getAsJsonArray("OrderDetails"), "Id", s(d, "OrderDetailId"));
            if (line == null) {
                throw new Fail("Order " + s(order, "OrderId") + " has no line " + s(d, "OrderDetailId"));
            }
            int left = Integer.parseInt(s(line, "Quantity"));
            for (JsonObject r : objects(where(returns, "OrderDetailId", s(line, "Id")))) {
                left -= Integer.parseInt(s(r, "ReturnedQuantities"));
            }
            JsonObject product = line.getAsJsonObject("Product");
            if (quantity < 0 || quantity > left) {
                throw new Fail("Only " + left + " of " + s(product, "Name") + " can be returned");
            }
            if (quantity == 0) {
                continue;
            }
            double itemSub = "true".equals(s(line, "IsSchemeBenifitProduct")) ? 0 : num(product, "Price") * quantity;
            double itemDiscount = num(line, "DiscountAmount") * quantity / num(line, "Quantity");
            double itemTax = (itemSub - itemDiscount) * taxPercent / 100;
            items.add(set(new JsonObject(), "Id", id(), "OrderId", s(order, "OrderId"), "OrderDetailId", s(line, "Id"),
                    "PharmacyId", s(order, "PharmacyId"), "PharmacyName", s(order, "PharmacyName"), "CreatedDate", createdDate,
                    "CurrentOrderStatus", approved, "IsApproved", approved, "ReturnedQuantities", String.valueOf(quantity),
                    "TotalQuantities", s(line, "Quantity"), "SubTotalPrice", money(itemSub), "TotalDiscount", money(itemDiscount),
                    "TotalTax", money(itemTax), "DeliveryPrice", "0.00", "TotalPrice", money(itemSub - itemDiscount + itemTax),
                    "Product", product));
            subTotal += itemSub;
            discount += itemDiscount;
            tax += itemTax;
        }
        if (items.isEmpty()) {
            throw new Fail("Nothing to return");
        }
        order.getAsJsonArray("ReturnOrders").add(set(new JsonObject(), "Id", id(), "OrderId", s(order, "OrderId"),
                "PharmacyId", s(order, "PharmacyId"), "CreatedDate", createdDate, "IsApproved", approved,
                "SubTotalPrice", money(subTotal), "AppliedDiscount", money(discount), "AppliedTax", money(tax),
                "TotalPrice", money(subTotal - discount + tax), "ReturnOrderItems", array(items)));
        touch(order);
        for (JsonObject item : items) {
            returns.add(touch(item));
        }
        return list("ReturnOrderList", array(items));
    }

    /** The pharmacy's chat: its messages since the ticks, with the latest one's fields at the top. */
    private JsonObject chatDetails(JsonObject in) {
        JsonObject chat = chatOf(pharmacy(in));
        JsonArray all = chat.getAsJsonArray("ChatDetails");
        JsonObject out = all.size() > 0 ? all.get(all.size() - 1).getAsJsonObject().deepCopy() : new JsonObject();
        return set(out, "ChatId", s(chat, "ChatId"), "PharmacyId", s(chat, "PharmacyId"), "DistributorId", s(chat, "DistributorId"),
                "ChatDetails", since(all, ticks(in)), "LastUpdatedTimeTicks", tick);
    }

    // ---- Chat hub: SignalR JSON protocol, records ended by \u001e

    class Hub implements WebSocketListener {
        private Session session;
        private final String connectionId = "connection-" + Integer.toHexString(System.identityHashCode(this));

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
        }

        @Override
        public void onWebSocketText(String text) {
            for (String record : text.split(RS)) {
                if (record.isBlank()) {
                    continue;
                }
                JsonObject m = JsonParser.parseString(record).getAsJsonObject();
                // A record without a type is taken as the handshake wherever it arrives, even more
                // than once, and invocations are served without one. A SignalR server expects the
                // handshake only as the first record, and it closes the connection after replying
                // with an error; this stub sends the error and keeps the connection open.
                if (!m.has("type")) {
                    send("json".equals(s(m, "protocol")) ? "{}" : "{\"error\":\"Only the json protocol is served\"}");
                } else if (m.get("type").getAsInt() == 1) {
                    invoke(m);
                }
            }
        }

        /** GetConnectionId registers this connection; sendPrivateMessage stores the message and sends it on. */
        private void invoke(JsonObject m) {
            JsonObject completion = set(new JsonObject(), "type", 3, "invocationId", m.get("invocationId"));
            synchronized (Backend.this) {
                try {
                    String target = s(m, "target");
                    if ("GetConnectionId".equals(target)) {
                        hubs.add(this);
                        set(completion, "result", connectionId);
                    } else if ("sendPrivateMessage".equals(target)) {
                        JsonObject message = m.getAsJsonArray("arguments").get(0).getAsJsonObject();
                        JsonObject chat = find(chats, "ChatId", s(message, "ChatId"));
                        if (chat == null) {
                            throw new Fail("Unknown chat " + s(message, "ChatId"));
                        }
                        say(chat, message);
                    } else {
                        throw new Fail("Unknown hub method " + target);
                    }
                } catch (Exception e) {
                    set(completion, "error", e.getMessage());
                }
            }
            if (m.has("invocationId")) {
                send(gson.toJson(completion));
            }
        }

        synchronized void send(String record) {
            try {
                session.getRemote().sendString(record + RS);
            } catch (Exception e) {
                hubs.remove(this);
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            hubs.remove(this);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            hubs.remove(this);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
        }
    }

    /** Stores a message in the chat and sends it on as the "sendPrivateMessage" event, in the names SignalRService reads. */
    private JsonObject say(JsonObject chat, JsonObject message) {
        JsonObject stored = set(new JsonObject(), "ChatDetailsId", id(), "ChatId", s(chat, "ChatId"), "PharmacyId", s(chat, "PharmacyId"),
                "MessageBody", s(message, "MessageBody"), "MessageType", s(message, "MessageType") == null ? "Text" : s(message, "MessageType"),
                "UserType", s(message, "UserType"), "CreatedOn", s(message, "CreatedOn") == null ? now() : s(message, "CreatedOn"),
                "ParentChatFeild", s(message, "ParentChatFeild"));
        chat.getAsJsonArray("ChatDetails").add(touch(stored));
        JsonObject event = set(new JsonObject(), "chatId", s(stored, "ChatId"), "pharmacyId", s(stored, "PharmacyId"),
                "messageBody", s(stored, "MessageBody"), "messageType", s(stored, "MessageType"), "activityId", s(stored, "ChatDetailsId"),
                "messageTime", s(stored, "CreatedOn"), "userType", s(stored, "UserType"));
        String invocation = gson.toJson(set(new JsonObject(), "type", 1, "target", "sendPrivateMessage", "arguments", array(List.of(event))));
        for (Hub hub : hubs) {
            hub.send(invocation);
        }
        return stored;
    }

    private JsonObject chatOf(JsonObject pharmacy) {
        JsonObject chat = find(chats, "PharmacyId", s(pharmacy, "PharmacyId"));
        if (chat == null) {
            chat = set(new JsonObject(), "ChatId", id(), "PharmacyId", s(pharmacy, "PharmacyId"),
                    "DistributorId", s(distributor, "DistributorId"), "ChatDetails", new JsonArray());
            chats.add(chat);
        }
        return chat;
    }

    // ---- Seed

    private void load() throws IOException {
        String text;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // {{url}} is this server; {{now-2d}}, {{now+3h}} are times as UTC ISO, or with |pattern in the local zone.
        Matcher m = Pattern.compile("\\{\\{(url|now)(?:([+-]\\d+)([dhm]))?(?:\\|([^}]+))?}}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Instant t = Instant.now();
            if (m.group(2) != null) {
                t = t.plus(Long.parseLong(m.group(2)), m.group(3).equals("d") ? ChronoUnit.DAYS
                        : m.group(3).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
            }
            String value = m.group(1).equals("url") ? url : m.group(4) == null ? ISO.format(t)
                    : DateTimeFormatter.ofPattern(m.group(4), Locale.ENGLISH).withZone(ZoneId.systemDefault()).format(t);
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        JsonObject seed = JsonParser.parseString(sb.toString()).getAsJsonObject();
        String distributorId = s(seed.getAsJsonObject("Distributor"), "DistributorId");
        distributor = touch(seed.getAsJsonObject("Distributor"));
        categories = seed.getAsJsonArray("Categories");
        manufacturers = seed.getAsJsonArray("Manufacturers");
        products = seed.getAsJsonArray("Products");
        schemes = seed.getAsJsonArray("Schemes");
        banners = seed.getAsJsonArray("Banners");
        pharmacies = seed.getAsJsonArray("Pharmacies");
        runningList = seed.getAsJsonArray("RunningList");
        orders = seed.getAsJsonArray("Orders");
        returns = new JsonArray();
        chats = seed.getAsJsonArray("Chats");
        for (JsonObject p : objects(products)) {
            set(p, "DistributorId", distributorId, "IsDeleted", "false", "CreatedOn", now());
        }
        for (JsonArray a : new JsonArray[]{categories, manufacturers, products, banners, pharmacies}) {
            objects(a).forEach(this::touch);
        }
        for (JsonObject s : objects(schemes)) {
            set(s, "SchemeId", s(s, "Id"), "ProductId", s(s.getAsJsonArray("SchemeProducts").get(0).getAsJsonObject(), "ProductId"));
            for (String key : new String[]{"SchemeProducts", "SchemeBenifits"}) {
                for (JsonObject e : objects(s.getAsJsonArray(key))) {
                    e.add("Product", productRef(product(s(e, "ProductId"))));
                }
            }
            touch(s);
        }
        for (JsonObject line : objects(runningList)) {
            set(line, "DistributorId", distributorId, "IsSchemeBenifitProduct", "true".equals(s(line, "IsSchemeBenifitedProduct")),
                    "SchemeAppliedId", line.has("SchemeAppliedId") ? s(line, "SchemeAppliedId") : "0");
            fill(line, product(s(line, "ProductId")));
        }
        for (JsonObject order : objects(orders)) {
            price(order);
        }
        for (JsonObject r : objects(seed.getAsJsonArray("Returns"))) {
            returnOrder(r, s(r, "CreatedDate"), s(r, "IsApproved"));
        }
        for (JsonObject chat : objects(chats)) {
            set(chat, "DistributorId", distributorId);
            for (JsonObject message : objects(chat.getAsJsonArray("ChatDetails"))) {
                touch(set(message, "ChatId", s(chat, "ChatId"), "PharmacyId", s(chat, "PharmacyId")));
            }
        }
    }

    /** Works out a seeded order's lines and totals from its products, quantities, discounts and taxes. */
    private void price(JsonObject order) {
        JsonObject pharmacy = find(pharmacies, "PharmacyId", s(order, "PharmacyId"));
        double taxPercent = taxPercent(order), subTotal = 0, discount = 0, tax = 0;
        int quantity = 0;
        for (JsonObject line : objects(order.getAsJsonArray("OrderDetails"))) {
            JsonObject product = product(line.remove("ProductId").getAsString());
            int q = Integer.parseInt(s(line, "Quantity"));
            boolean benefit = "true".equals(s(line, "IsSchemeBenifitProduct"));
            double lineSub = benefit ? 0 : num(product, "Price") * q, lineDiscount = num(line, "DiscountAmount");
            double lineTax = (lineSub - lineDiscount) * taxPercent / 100;
            set(line, "Product", productRef(product), "OrderId", s(order, "OrderId"), "PharmacyId", s(order, "PharmacyId"),
                    "CreatedDate", s(order, "CreatedDate"), "IsSchemeBenifitProduct", String.valueOf(benefit),
                    "IsSchemeApplied", String.valueOf("true".equals(s(line, "IsSchemeApplied"))),
                    "SchemeAppliedId", line.has("SchemeAppliedId") ? s(line, "SchemeAppliedId") : "0",
                    "DiscountAmount", money(lineDiscount), "SubTotalPrice", money(lineSub), "TotalDiscount", money(lineDiscount),
                    "TotalTax", money(lineTax), "DeliveryPrice", "0.00", "TotalPrice", money(lineSub - lineDiscount + lineTax));
            quantity += q;
            subTotal += lineSub;
            discount += lineDiscount;
        }
        for (JsonObject t : objects(order.getAsJsonArray("TaxUsageHistory"))) {
            double value = (subTotal - discount) * num(t, "TaxPercentage") / 100;
            set(t, "TaxValue", money(value));
            tax += value;
        }
        double total = subTotal - discount + tax + num(order, "DeliveryPrice") + num(order, "PackagingCharges") + num(order, "ShippingCharges");
        set(order, "DistributorId", s(distributor, "DistributorId"), "UserName", s(pharmacy, "Name"),
                "PharmacyName", s(pharmacy, "StoreName"), "PhoneNumber", s(pharmacy, "PhoneNumber"), "Quantity", String.valueOf(quantity),
                "SubTotalPrice", money(subTotal), "TotalDiscount", money(discount), "TotalTax", money(tax), "TotalPrice", money(total),
                "TotalAmountPaid", order.has("TotalAmountPaid") ? s(order, "TotalAmountPaid") : money("40".equals(s(order, "CurrentOrderStatus")) ? total : 0),
                "ReturnOrders", new JsonArray());
        touch(order);
    }

    // ---- Helpers

    private JsonObject newLine(JsonObject pharmacy, JsonObject product, String approvedSlot) {
        JsonObject line = set(new JsonObject(), "Id", id(), "PharmacyId", s(pharmacy, "PharmacyId"),
                "DistributorId", s(distributor, "DistributorId"), "ProductId", s(product, "ProductId"), "IsApproved", "false",
                "IsDelivered", "false", "OrderId", "0", "IsPrioritize", "false", "CreatedDate", now(), "ApprovedSlot", approvedSlot);
        runningList.add(line);
        return line;
    }

    /** Applies a ProductDetail line's quantity, price and priority to a running-list line. */
    private void change(JsonObject line, JsonObject d) {
        JsonObject product = product(s(line, "ProductId"));
        set(line, "Quantity", String.valueOf(quantity(d)),
                "Price", s(d, "Price") != null ? s(d, "Price") : money(num(product, "Price") * quantity(d)),
                "IsPrioritize", s(d, "IsPrioritize"));
        fill(line, product);
    }

    /** Gives a running-list line its product and scheme, and marks it changed. */
    private void fill(JsonObject line, JsonObject product) {
        JsonObject scheme = find(schemes, "Id", s(line, "SchemeAppliedId"));
        line.remove("Scheme");
        touch(set(line, "ProductName", s(product, "Name"), "ShortDescription", s(product, "ShortDescription"),
                "Product", productRef(product), "Scheme", scheme == null ? null : schemesOut(array(List.of(scheme))).get(0)));
    }

    private static boolean open(JsonObject line) {
        return "0".equals(s(line, "OrderId"));
    }

    /** The request's ProductDetail lines, each with a quantity that is a whole number. */
    private static List<JsonObject> details(JsonObject in) {
        List<JsonObject> list = objects(in.getAsJsonArray("ProductDetail"));
        if (list.isEmpty()) {
            throw new Fail("ProductDetail is empty");
        }
        list.forEach(Backend::quantity);
        return list;
    }

    private static int quantity(JsonObject d) {
        try {
            int q = Integer.parseInt(s(d, "Quantity").trim());
            if (q >= 0) {
                return q;
            }
        } catch (Exception ignored) {
        }
        throw new Fail("Bad quantity " + s(d, "Quantity"));
    }

    private static double taxPercent(JsonObject order) {
        double percent = 0;
        for (JsonObject t : objects(order.getAsJsonArray("TaxUsageHistory"))) {
            percent += num(t, "TaxPercentage");
        }
        return percent;
    }

    private static JsonArray schemesOut(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonObject s : objects(list)) {
            out.add(set(s.deepCopy(), "IsActive", String.valueOf(s(s, "EndDate").compareTo(now()) > 0)));
        }
        return out;
    }

    private static JsonObject productRef(JsonObject p) {
        JsonObject ref = new JsonObject();
        for (String key : new String[]{"Id", "ProductId", "Name", "Price", "MaxRetailPrice", "Image", "ProductType",
                "Manufacturer", "ShortDescription", "StockQuantity"}) {
            set(ref, key, s(p, key));
        }
        return ref;
    }

    public synchronized JsonObject product(String productId) {
        JsonObject p = find(products, "ProductId", productId);
        if (p == null) {
            throw new Fail("Unknown product " + productId);
        }
        return p;
    }

    private JsonObject pharmacy(JsonObject in) {
        JsonObject p = find(pharmacies, "PharmacyId", s(in, "PharmacyId"));
        if (p == null) {
            throw new Fail("Unknown pharmacy " + s(in, "PharmacyId"));
        }
        return p;
    }

    private JsonObject order(JsonObject in) {
        JsonObject o = find(orders, "OrderId", s(in, "OrderId"));
        if (o == null || (s(in, "PharmacyId") != null && !s(in, "PharmacyId").equals(s(o, "PharmacyId")))) {
            throw new Fail("Unknown order " + s(in, "OrderId"));
        }
        return o;
    }

    private static boolean inList(JsonObject p, String key, String id) {
        if (id == null || id.isBlank() || id.equals("0")) {
            return true;
        }
        for (JsonElement e : p.getAsJsonArray(key)) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject list(String key, JsonArray items) {
        return set(new JsonObject(), key, items, "LastUpdatedTimeTicks", tick);
    }

    private JsonArray since(JsonArray list, long ticks) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(list)) {
            if (stamps.getOrDefault(o, 0L) > ticks) {
                out.add(o);
            }
        }
        return array(out);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        List<JsonObject> found = objects(where(list, key, value));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonArray where(JsonArray list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(list)) {
            if (value != null && value.equals(s(o, key))) {
                out.add(o);
            }
        }
        return array(out);
    }

    private static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        if (list != null) {
            list.forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Sets key/value pairs on o (JSON values, strings, numbers or booleans); a null value is left out. */
    private static JsonObject set(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                        : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        String v = s(o, key);
        return v == null || v.isBlank() ? 0 : Double.parseDouble(v);
    }

    private static long ticks(JsonObject in) {
        String v = s(in, "LastUpdatedTimeTicks");
        return v == null ? 0 : Long.parseLong(v);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    private String id() {
        return String.valueOf(nextId++);
    }
}
