// Stands in for the app's API server, its S3-style image storage and its IP-to-country service (not reachable here).
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers the app from the JSON files of its data directory: under /api/v2/ the JSON:API calls of
 * the SDK (each with the client's key as bearer token), under /s3/ signed form uploads and existence
 * checks of objects, /ip/json the country of an address, and /img/ plain generated pictures (the
 * data's "/img/..." addresses are served as addresses on the host the request was sent to).
 * Run from the project root: java stubs/server/apistub/ApiServer.java [port (8089)] [data dir (stubs/server/data)]
 */
public class ApiServer {
    private static final DateTimeFormatter POLICY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ETA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Map<String, Map<String, Object>>> db = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = new ApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data")).start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    @SuppressWarnings("unchecked")
    public ApiServer(int port, Path dataDir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path file : files) {
                Map<String, Object> content = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (Map.Entry<String, Object> e : content.entrySet()) {
                    for (Object o : (List<Object>) e.getValue()) add(e.getKey(), expand(e.getKey(), (Map<String, Object>) o));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live resources of a type by id; what is put here is served. */
    public Map<String, Map<String, Object>> resources(String type) {
        return db.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    // ---- data ----

    /** Data files write a relationship as "type:id" or a list of them. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> expand(String type, Map<String, Object> o) {
        o.put("type", type);
        o.putIfAbsent("attributes", new LinkedHashMap<>());
        Map<String, Object> rels = (Map<String, Object>) o.get("relationships");
        if (rels != null) {
            for (Map.Entry<String, Object> e : rels.entrySet()) {
                Object v = e.getValue();
                Object data;
                if (v instanceof List) {
                    List<Object> ids = new ArrayList<>();
                    for (Object s : (List<Object>) v) ids.add(ident((String) s));
                    data = ids;
                } else {
                    data = ident((String) v);
                }
                e.setValue(map("data", data));
            }
        }
        return o;
    }

    private static Map<String, Object> ident(String typeAndId) {
        String[] parts = typeAndId.split(":", 2);
        return map("type", parts[0], "id", parts[1]);
    }

    private void add(String type, Map<String, Object> r) {
        resources(type).put((String) r.get("id"), r);
    }

    private Map<String, Object> find(String type, String id) {
        return id == null ? null : resources(type).get(id);
    }

    private String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attrs(Map<String, Object> r) {
        return (Map<String, Object>) r.get("attributes");
    }

    private static Object attr(Map<String, Object> r, String name) {
        return attrs(r).get(name);
    }

    private static String str(Map<String, Object> r, String name) {
        Object v = attr(r, name);
        return v == null ? null : String.valueOf(v);
    }

    private static double num(Map<String, Object> r, String name) {
        Object v = attr(r, name);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
    }

    private static boolean isSet(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** The identifiers a relationship holds, as a list. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> relIds(Map<String, Object> r, String name) {
        Map<String, Object> rels = (Map<String, Object>) r.get("relationships");
        Object rel = rels == null ? null : rels.get(name);
        Object data = rel == null ? null : ((Map<String, Object>) rel).get("data");
        if (data == null) return Collections.emptyList();
        return data instanceof List ? (List<Map<String, Object>>) data : Collections.singletonList((Map<String, Object>) data);
    }

    private Map<String, Object> relOne(Map<String, Object> r, String name) {
        List<Map<String, Object>> ids = relIds(r, name);
        return ids.isEmpty() ? null : find((String) ids.get(0).get("type"), (String) ids.get(0).get("id"));
    }

    private List<Map<String, Object>> relMany(Map<String, Object> r, String name) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> id : relIds(r, name)) {
            Map<String, Object> found = find((String) id.get("type"), (String) id.get("id"));
            if (found != null) result.add(found);
        }
        return result;
    }

    private static Map<String, Object> identOf(Map<String, Object> r) {
        return r.containsKey("id") ? map("type", r.get("type"), "id", r.get("id")) : map("type", r.get("type"), "lid", r.get("lid"));
    }

    private static Map<String, Object> copy(Map<String, Object> r) {
        @SuppressWarnings("unchecked")
        Map<String, Object> c = (Map<String, Object>) Json.parse(Json.write(r));
        return c;
    }

    /** A document of the primary data and every resource reachable from it, but for the given "type.relationship"s. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> document(Object data, Set<String> skip) {
        List<Map<String, Object>> queue = new ArrayList<>();
        if (data instanceof List) queue.addAll((List<Map<String, Object>>) data);
        else queue.add((Map<String, Object>) data);
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> r : queue) seen.add(r.get("type") + ":" + r.get("id"));
        List<Map<String, Object>> included = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            Map<String, Object> r = queue.get(i);
            Map<String, Object> rels = (Map<String, Object>) r.get("relationships");
            if (rels == null) continue;
            for (String name : rels.keySet()) {
                if (skip.contains(r.get("type") + "." + name)) continue;
                for (Map<String, Object> id : relIds(r, name)) {
                    Map<String, Object> found = find((String) id.get("type"), (String) id.get("id"));
                    if (found != null && seen.add(id.get("type") + ":" + id.get("id"))) {
                        included.add(found);
                        queue.add(found);
                    }
                }
            }
        }
        return map("data", data, "included", included);
    }

    private Map<String, Object> document(Object data) {
        return document(data, Collections.emptySet());
    }

    // ---- HTTP ----

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/vnd.api+json", Json.write(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        boolean api = ex.getRequestURI().getPath().startsWith("/api/");
        try {
            reply = route(ex);
        } catch (ApiError e) {
            reply = api ? Reply.json(e.status, map("errors", Collections.singletonList(map("status", String.valueOf(e.status),
                    "code", String.valueOf(e.status), "title", "Request failed", "detail", e.getMessage()))))
                    : new Reply(e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (api && reply.body != null) {
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            reply = new Reply(reply.status, reply.contentType, new String(reply.body, StandardCharsets.UTF_8)
                    .replace("\"/img/", "\"" + host + "/img/").getBytes(StandardCharsets.UTF_8));
        }
        boolean noBody = reply.body == null || reply.status == 204 || "HEAD".equals(ex.getRequestMethod());
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Matcher m;
        if ((m = match("/s3/([^/]+)/?", path)) != null && method.equals("POST")) return s3Upload(m.group(1), ex);
        if ((m = match("/s3/([^/]+)/(.+)", path)) != null) return s3Object(m.group(1), m.group(2));
        if (path.equals("/ip/json")) return ipLookup(q.getOrDefault("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
        if ((m = match("/img/([\\w-]+)\\.png", path)) != null) return picture(m.group(1), q);
        if (!path.startsWith("/api/v2/")) throw new ApiError(404, "No such path: " + path);

        Map<String, Object> client = client(ex.getRequestHeaders().getFirst("Authorization"));
        String route = method + " " + path.substring("/api/v2".length());
        if ((m = match("GET /clients/([^/]+)", route)) != null) return Reply.json(200, clientDocument(client, m.group(1), q.get("countryCode")));
        if ((m = match("GET /versions/([^/]+)", route)) != null) return Reply.json(200, document(required("versions", m.group(1))));
        if ((m = match("GET /promos/([^/]+)", route)) != null) return Reply.json(200, document(required("promos", m.group(1))));
        switch (route) {
            case "GET /print-services":
                return Reply.json(200, printServices(client));
            case "POST /push-notification-tokens":
                return Reply.json(201, document(registerPushToken(body(ex))));
            case "GET /product-templates":
                return Reply.json(200, document(templates(q.get("templateType"))));
            case "GET /stores":
                return Reply.json(200, document(stores(client, q)));
            case "GET /territories":
                return Reply.json(200, document(new ArrayList<>(resources("territories").values())));
            case "POST /orders":
                boolean dryRun = Boolean.parseBoolean(q.get("dryRun"));
                return Reply.json(dryRun ? 200 : 201, postOrder(client, body(ex), dryRun,
                        Boolean.parseBoolean(q.get("validateImages")), Boolean.parseBoolean(q.get("validateStore"))));
            case "GET /orders":
                return Reply.json(200, orders(user(ex)));
            case "POST /images":
                return Reply.json(201, document(registerImages(body(ex), device(ex))));
            case "GET /s3-credentials":
                return new Reply(200, "application/json", Json.write(s3Credentials(device(ex))).getBytes(StandardCharsets.UTF_8));
            case "POST /sessions":
                return Reply.json(201, document(logIn(body(ex))));
            case "DELETE /sessions":
                sessions.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-User-Token")));
                return new Reply(204, null, null);
            default:
                throw new ApiError(404, "No such call: " + route);
        }
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static byte[] bytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        try {
            return (Map<String, Object>) Json.parse(new String(bytes(ex), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body is not a JSON document");
        }
    }

    private static String device(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("X-Device-Id");
        if (!isSet(id)) throw new ApiError(400, "The device id is missing");
        return id;
    }

    private Map<String, Object> required(String type, String id) {
        Map<String, Object> r = find(type, id);
        if (r == null) throw new ApiError(404, "No " + type + " " + id);
        return r;
    }

    // ---- API calls ----

    private Map<String, Object> client(String authorization) {
        for (Map<String, Object> c : resources("clients").values()) {
            if (("Bearer " + str(c, "clientKey")).equals(authorization)) return c;
        }
        throw new ApiError(401, "Unknown client key");
    }

    private Map<String, Object> clientDocument(Map<String, Object> client, String slug, String countryCode) {
        if (!slug.equals(str(client, "slug"))) throw new ApiError(404, "No client " + slug);
        for (Map<String, Object> region : relMany(client, "regions")) {
            if (String.valueOf(str(region, "countryCode")).equalsIgnoreCase(countryCode)) {
                Map<String, Object> c = copy(client);
                attrs(c).remove("clientKey");
                @SuppressWarnings("unchecked")
                Map<String, Object> rels = (Map<String, Object>) c.get("relationships");
                rels.put("defaultRegion", map("data", identOf(region)));
                return document(c, Collections.singleton("print-services.products"));
            }
        }
        throw new ApiError(404, "The client serves no region in " + countryCode);
    }

    private List<Map<String, Object>> clientPrintServices(Map<String, Object> client) {
        return relMany(client, "clientPrintServices");
    }

    private Map<String, Object> printServices(Map<String, Object> client) {
        List<Map<String, Object>> services = new ArrayList<>();
        for (Map<String, Object> cps : clientPrintServices(client)) services.add(relOne(cps, "printService"));
        Map<String, Object> doc = document(services);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> included = (List<Map<String, Object>>) doc.get("included");
        for (Map<String, Object> cps : clientPrintServices(client)) {
            for (Map<String, Object> r : List.of(cps, relOne(cps, "paymentConfiguration"))) {
                if (!included.contains(r)) included.add(r);
            }
        }
        return doc;
    }

    private Map<String, Object> registerPushToken(Map<String, Object> doc) {
        @SuppressWarnings("unchecked")
        Map<String, Object> token = copy((Map<String, Object>) doc.get("data"));
        if (!isSet(str(token, "fcmToken")) || !isSet(str(token, "deviceId"))) throw new ApiError(422, "A token and a device id are needed");
        token.remove("lid");
        token.put("id", str(token, "deviceId"));
        add("push-notification-tokens", token);
        return token;
    }

    private List<Map<String, Object>> templates(String templateType) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> t : resources("product-templates").values()) {
            if (templateType == null || templateType.equals(str(t, "templateType"))) result.add(t);
        }
        result.sort(Comparator.comparing(t -> str(t, "name")));
        return result;
    }

    private List<Map<String, Object>> stores(Map<String, Object> client, Map<String, String> q) {
        Map<String, Object> place = isSet(q.get("postcode")) ? find("postcodes", q.get("postcode").trim().toUpperCase()) : null;
        if (isSet(q.get("postcode")) && place == null) throw new ApiError(404, "No stores found for the postal code " + q.get("postcode"));
        if (place == null && (!isSet(q.get("lat")) || !isSet(q.get("lng")))) throw new ApiError(400, "A latitude and longitude are needed");
        double lat = place != null ? num(place, "latitude") : Double.parseDouble(q.get("lat"));
        double lng = place != null ? num(place, "longitude") : Double.parseDouble(q.get("lng"));
        String printServiceId = q.get("printServiceId");
        Set<String> retailers = isSet(q.get("retailerIds")) ? new HashSet<>(List.of(q.get("retailerIds").split(","))) : null;
        if (printServiceId != null && isSet(q.get("productIds"))) {
            Set<String> offered = new HashSet<>();
            for (Map<String, Object> p : relMany(required("print-services", printServiceId), "products")) offered.add((String) p.get("id"));
            if (!offered.containsAll(List.of(q.get("productIds").split(",")))) return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> store : resources("stores").values()) {
            if (printServiceId != null && !printServiceId.equals(str(store, "printServiceId"))) continue;
            if (retailers != null && !retailers.contains(str(store, "retailerId"))) continue;
            Map<String, Object> s = copy(store);
            attrs(s).put("distance", round2(miles(lat, lng, num(store, "latitude"), num(store, "longitude"))));
            attrs(s).put("pickUpEta", ETA_TIME.format(LocalDateTime.now().plusHours((long) num(store, "etaHours"))));
            attrs(s).remove("etaHours");
            result.add(s);
        }
        result.sort(Comparator.comparingDouble(s -> num(s, "distance")));
        return result.subList(0, Math.min(20, result.size()));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The resources of a request document by "type:id" or "type:~lid". */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sent(Map<String, Object> doc) {
        Map<String, Map<String, Object>> index = new HashMap<>();
        List<Object> all = new ArrayList<>();
        Object data = doc.get("data");
        if (data instanceof List) all.addAll((List<Object>) data);
        else all.add(data);
        if (doc.get("included") != null) all.addAll((List<Object>) doc.get("included"));
        for (Object o : all) {
            Map<String, Object> r = (Map<String, Object>) o;
            r.putIfAbsent("attributes", new LinkedHashMap<>());
            index.put(r.get("type") + ":" + (r.containsKey("id") ? r.get("id") : "~" + r.get("lid")), r);
        }
        return index;
    }

    private static Map<String, Object> sentOne(Map<String, Map<String, Object>> sent, Map<String, Object> r, String name) {
        List<Map<String, Object>> ids = relIds(r, name);
        if (ids.isEmpty()) return null;
        Map<String, Object> id = ids.get(0);
        return sent.get(id.get("type") + ":" + (id.containsKey("id") ? id.get("id") : "~" + id.get("lid")));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postOrder(Map<String, Object> client, Map<String, Object> doc, boolean dryRun,
                                          boolean validateImages, boolean validateStore) {
        Map<String, Map<String, Object>> sent = sent(doc);
        Map<String, Object> order = (Map<String, Object>) doc.get("data");
        Map<String, Object> printService = relOne(order, "printService");
        Map<String, Object> clientPrintService = null;
        for (Map<String, Object> cps : clientPrintServices(client)) {
            if (printService != null && printService.equals(relOne(cps, "printService"))) clientPrintService = cps;
        }
        if (clientPrintService == null) throw new ApiError(422, "The order has no print service of the client");
        boolean delivery = Boolean.TRUE.equals(attr(printService, "delivery"));
        Set<Object> offered = new HashSet<>();
        for (Map<String, Object> p : relMany(printService, "products")) offered.add(p.get("id"));

        List<Map<String, Object>> lineItems = new ArrayList<>();
        List<Map<String, Object>> included = new ArrayList<>();
        double subTotal = 0;
        for (Map<String, Object> id : relIds(order, "lineItems")) {
            Map<String, Object> item = sent.get(id.get("type") + ":" + (id.containsKey("id") ? id.get("id") : "~" + id.get("lid")));
            Map<String, Object> product = item == null ? null : relOne(item, "product");
            if (product == null || !offered.contains(product.get("id"))) throw new ApiError(422, "A product of the order is not offered by " + str(printService, "name"));
            long quantity = (long) num(item, "quantity");
            if (quantity < 1) throw new ApiError(422, "The quantity of " + str(product, "name") + " must be at least 1");
            if (validateImages) {
                List<Map<String, Object>> images = relMany(item, "images");
                if (images.isEmpty() || images.size() != relIds(item, "images").size()) {
                    throw new ApiError(422, "The photos of " + str(product, "name") + " are not uploaded");
                }
            }
            double unitPrice = num(product, "price");
            subTotal += unitPrice * quantity;
            Map<String, Object> line = map("type", "line-items", "attributes", map("quantity", quantity, "unitPrice", String.format("%.2f", unitPrice)),
                    "relationships", map("product", map("data", identOf(product)), "images", map("data", relIds(item, "images"))));
            line.put(dryRun ? "lid" : "id", dryRun ? id.getOrDefault("lid", id.get("id")) : newId());
            lineItems.add(line);
            included.add(product);
        }
        if (lineItems.isEmpty()) throw new ApiError(422, "The order has no line items");
        included.addAll(lineItems);

        Map<String, Object> store = relOne(order, "store");
        if (!delivery && validateStore && (store == null || !str(store, "printServiceId").equals(printService.get("id")))) {
            throw new ApiError(422, "Choose a store of " + str(printService, "name"));
        }
        Map<String, Object> address = sentOne(sent, order, "address");
        if (address == null) throw new ApiError(422, "The order has no contact details");
        if (!isSet(str(address, "email"))) throw new ApiError(422, "The email address is missing");
        if (delivery && !dryRun && (!isSet(str(address, "line1")) || !isSet(str(address, "city")) || !isSet(str(address, "postcode"))
                || find("territories", str(address, "territoryId")) == null)) {
            throw new ApiError(422, "The delivery address is incomplete");
        }

        String couponCode = null;
        double discount = 0;
        if (isSet(str(order, "couponCode"))) {
            Map<String, Object> coupon = null;
            for (Map<String, Object> c : resources("coupons").values()) {
                if (str(c, "code").equalsIgnoreCase(str(order, "couponCode").trim())) coupon = c;
            }
            List<Object> services = coupon == null ? null : (List<Object>) attr(coupon, "printServiceIds");
            if (coupon == null || (services != null && !services.contains(Long.parseLong((String) printService.get("id"))))) {
                throw new ApiError(422, "The coupon code " + str(order, "couponCode") + " is not valid");
            }
            couponCode = str(coupon, "code");
            discount = attr(coupon, "percentOff") != null ? subTotal * num(coupon, "percentOff") / 100 : Math.min(num(coupon, "amountOff"), subTotal);
        }
        double freight = delivery ? num(printService, "freight") : 0;
        double tax = round2((subTotal - discount + freight) * num(printService, "taxRate"));
        double total = round2(subTotal - discount + freight + tax);

        Map<String, Object> payment = relOne(clientPrintService, "paymentConfiguration");
        if (!dryRun && total > 0 && payment != null && !"pay-in-store-configs".equals(payment.get("type"))) {
            boolean hasCard = isSet(str(order, "stripeToken")) || isSet(str(order, "stripeCustomerId")) || attr(order, "payment") != null;
            throw new ApiError(402, hasCard ? "The card was declined" : "Payment details are needed");
        }

        Map<String, Object> out = map("type", "orders", "attributes", map(
                "currency", isSet(str(order, "currency")) ? str(order, "currency") : str(printService, "currency"),
                "couponCode", couponCode, "subTotal", round2(subTotal), "discount", round2(discount), "freightTotal", round2(freight),
                "taxTotal", tax, "total", total, "charged", false, "enableSms", Boolean.TRUE.equals(attr(order, "enableSms"))));
        Map<String, Object> addressOut = map("type", "addresses", "attributes", attrs(address));
        Map<String, Object> rels = map("printService", map("data", identOf(printService)), "address", map("data", null),
                "lineItems", map("data", new ArrayList<>()));
        out.put("relationships", rels);
        if (store != null) rels.put("store", map("data", identOf(store)));
        included.add(printService);
        if (store != null) included.add(store);
        if (dryRun) {
            out.put("lid", order.getOrDefault("lid", "0"));
            addressOut.put("lid", address.getOrDefault("lid", "address"));
        } else {
            out.put("id", newId());
            attrs(out).put("createdAt", Instant.now().toString());
            addressOut.put("id", newId());
            add("addresses", addressOut);
            for (Map<String, Object> line : lineItems) add("line-items", line);
            add("orders", out);
        }
        included.add(addressOut);
        ((Map<String, Object>) rels.get("address")).put("data", identOf(addressOut));
        for (Map<String, Object> line : lineItems) ((List<Object>) ((Map<String, Object>) rels.get("lineItems")).get("data")).add(identOf(line));
        return map("data", out, "included", included);
    }

    private Map<String, Object> user(HttpExchange ex) {
        String userId = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("X-User-Token")));
        if (userId == null) throw new ApiError(401, "Log in to see your orders");
        return find("users", userId);
    }

    private Map<String, Object> orders(Map<String, Object> user) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> order : resources("orders").values()) {
            Map<String, Object> address = relOne(order, "address");
            if (address != null && str(user, "email").equalsIgnoreCase(str(address, "email"))) result.add(order);
        }
        result.sort(Comparator.comparingLong((Map<String, Object> o) -> Long.parseLong((String) o.get("id"))).reversed());
        return document(result, Collections.singleton("print-services.products"));
    }

    private Map<String, Object> logIn(Map<String, Object> doc) {
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) doc.get("data");
        String email = sent == null ? null : str(sent, "email");
        if (!isSet(email) || !isSet(str(sent, "password"))) throw new ApiError(422, "An email and a password are needed");
        for (Map<String, Object> user : resources("users").values()) {
            if (str(user, "email").equalsIgnoreCase(email.trim()) && str(user, "passwordSha256").equals(sha256(str(sent, "password")))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, (String) user.get("id"));
                Map<String, Object> out = copy(user);
                attrs(out).remove("passwordSha256");
                attrs(out).put("authToken", token);
                return out;
            }
        }
        throw new ApiError(401, "The email or password is wrong");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> registerImages(Map<String, Object> doc, String deviceId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object o : (List<Object>) doc.get("data")) {
            Map<String, Object> image = copy((Map<String, Object>) o);
            image.putIfAbsent("attributes", new LinkedHashMap<>());
            byte[] stored = isSet(str(image, "key")) ? objects.get(bucket().get("id") + "/" + str(image, "key")) : null;
            boolean uploaded = stored != null && isSet(str(image, "checksum")) && isSet(str(image, "filename")) && num(image, "bytesize") == stored.length;
            if (!uploaded && !isSet(str(image, "externalUrl"))) throw new ApiError(422, "The image " + str(image, "key") + " is not stored");
            image.remove("lid");
            image.put("id", newId());
            attrs(image).put("deviceId", deviceId);
            add("images", image);
            result.add(image);
        }
        return result;
    }

    // ---- S3-style storage ----

    private Map<String, Object> bucket() {
        return resources("s3-buckets").values().iterator().next();
    }

    private Map<String, Object> s3Credentials(String deviceId) {
        Map<String, Object> bucket = bucket();
        String location = "uploads/" + deviceId.replaceAll("[^\\w-]", "") + "/";
        String policy = Base64.getEncoder().encodeToString(Json.write(map(
                "expiration", POLICY_TIME.format(Instant.now().plusSeconds(3600)),
                "conditions", List.of(map("bucket", bucket.get("id")), List.of("starts-with", "$key", location), map("acl", "private"),
                        List.of("starts-with", "$Content-Type", "image/"), map("success_action_status", "204")))).getBytes(StandardCharsets.UTF_8));
        return map("bucket", bucket.get("id"), "location", location, "accessKeyId", str(bucket, "accessKeyId"), "acl", "private",
                "policy", policy, "signature", sign(str(bucket, "secret"), policy));
    }

    private static String sign(String secret, String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the form against its signed policy, then stores the file under its key. */
    @SuppressWarnings("unchecked")
    private Reply s3Upload(String bucketName, HttpExchange ex) throws IOException {
        Map<String, Object> bucket = find("s3-buckets", bucketName);
        if (bucket == null) throw new ApiError(404, "NoSuchBucket");
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), bytes(ex));
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, byte[]> e : form.entrySet()) fields.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
        String policy = fields.get("policy");
        // Only the older form of POST upload is accepted in this stub: an AWSAccessKeyId field and
        // an HMAC-SHA1 signature of the policy. S3 also takes Signature Version 4 fields
        // (x-amz-credential, x-amz-signature).
        if (policy == null || form.get("file") == null || !str(bucket, "accessKeyId").equals(fields.get("AWSAccessKeyId"))
                || !sign(str(bucket, "secret"), policy).equals(fields.get("signature"))) {
            throw new ApiError(403, "SignatureDoesNotMatch");
        }
        fields.put("bucket", bucketName);
        Map<String, Object> doc = (Map<String, Object>) Json.parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        if (Instant.from(POLICY_TIME.parse((String) doc.get("expiration"))).isBefore(Instant.now())) throw new ApiError(403, "Policy expired");
        // Every array condition is tested here as starts-with, whatever its first element names.
        // S3 also knows eq and content-length-range conditions. Form fields the policy does not
        // name are let through in this stub, whereas S3 rejects them.
        for (Object condition : (List<Object>) doc.get("conditions")) {
            boolean met;
            if (condition instanceof Map) {
                Map.Entry<String, Object> e = ((Map<String, Object>) condition).entrySet().iterator().next();
                met = String.valueOf(e.getValue()).equals(fields.get(e.getKey()));
            } else {
                List<Object> c = (List<Object>) condition;
                String value = fields.get(((String) c.get(1)).substring(1));
                met = value != null && value.startsWith((String) c.get(2));
            }
            if (!met) throw new ApiError(403, "Policy condition failed: " + Json.write(condition));
        }
        // The key is stored just as the form sent it. S3 puts the uploaded file's name in place of
        // ${filename} in the key.
        objects.put(bucketName + "/" + fields.get("key"), form.get("file"));
        // The reply here is 204 whatever success_action_status the form asks for. S3 answers 200
        // or 201, the latter with an XML body, when that field says so.
        return new Reply(204, null, null);
    }

    private Reply s3Object(String bucket, String key) {
        // Any request to this path gets the stored bytes, with or without credentials and whatever
        // its method. S3 answers a private object only to a signed request, and it treats GET,
        // HEAD, PUT and DELETE differently.
        byte[] object = objects.get(bucket + "/" + URLDecoder.decode(key, StandardCharsets.UTF_8));
        if (object == null) throw new ApiError(404, "NoSuchKey");
        // The Content-Type is always application/octet-stream in this stub, unlike S3, which
        // returns the type the object was uploaded with. Failures come back as plain text, not as
        // S3's XML error documents.
        return new Reply(200, "application/octet-stream", object);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (m == null || !m.find()) throw new ApiError(400, "Not a form");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) continue;
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- IP lookup and pictures ----

    /** The country of the narrowest range of the table that holds the address. */
    private Reply ipLookup(String ip) {
        long address = ipv4(ip);
        Map<String, Object> found = null;
        int foundBits = -1;
        for (Map<String, Object> range : resources("ip-ranges").values()) {
            String[] cidr = str(range, "cidr").split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((address & mask) == (ipv4(cidr[0]) & mask) && bits > foundBits) {
                found = range;
                foundBits = bits;
            }
        }
        if (found == null) throw new ApiError(404, "No country for " + ip);
        return new Reply(200, "application/json", Json.write(map("ip", ip, "countryCode", str(found, "countryCode"))).getBytes(StandardCharsets.UTF_8));
    }

    private static long ipv4(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) throw new ApiError(400, "Not an IPv4 address: " + ip);
        long value = 0;
        for (String p : parts) value = (value << 8) | Integer.parseInt(p);
        return value;
    }

    /** A picture of the given size in a colour of its name, with the window (x,y,w,h) left transparent. */
    private static Reply picture(String name, Map<String, String> q) throws IOException {
        int w = Integer.parseInt(q.getOrDefault("w", "400"));
        int h = Integer.parseInt(q.getOrDefault("h", "400"));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int rgb = 0xFF000000 | (name.hashCode() & 0x7F7F7F) | 0x404040;
        int[] window = isSet(q.get("window")) ? List.of(q.get("window").split(",")).stream().mapToInt(Integer::parseInt).toArray() : new int[4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inWindow = x >= window[0] && x < window[0] + window[2] && y >= window[1] && y < window[1] + window[3];
                image.setRGB(x, y, inWindow ? 0 : rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** JSON to and from maps, lists, strings, numbers (Long or Double), booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.space();
            if (p.i != s.length()) throw new IllegalArgumentException("Trailing text at " + p.i);
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("Expected } at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("Expected ] at " + i);
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("Unexpected " + c + " at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<Object>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
