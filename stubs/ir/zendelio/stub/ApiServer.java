// Stand-in for the app's HTTP API server (api/v1.0.0/*.php and api/terms.html). An in-memory store
// seeded from seed.json beside this file answers every call of ApiRepository.Api; replies are
// computed from the store and from what earlier calls wrote. Lists use the typed item format
// ({"type": "Trade" | "Event" | ..., fields}) that App.parseItems reads.
package ir.zendelio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    private static final int PAGE_SIZE = 20;
    private static final String API = "/api/v1.0.0/";
    private static final String NEED_LOGIN = "ابتدا وارد حساب کاربری خود شوید.";

    private final HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> categories, tags, banners, sections, trades, events, comments, users;
    private final List<JsonObject> persons = new ArrayList<>(), reports = new ArrayList<>(), history = new ArrayList<>();
    private final Map<Integer, Set<String>> bookmarks = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sentCodes = new HashMap<>();
    // updateTrade.php carries no id: it edits the trade this user last opened with detailTrade.php,
    // which is what EditTradeFragment requests right before it sends the edit.
    private final Map<Integer, Integer> openedTrade = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();

    public ApiServer(int port) throws IOException {
        this(port, System.getProperty("user.dir") + "/stubs/ir/zendelio/stub/seed.json");
    }

    public ApiServer(int port, String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8)).getAsJsonObject();
        categories = list("categories");
        tags = list("tags");
        banners = list("banners");
        sections = list("sections");
        trades = list("trades");
        events = list("events");
        comments = list("comments");
        users = list("users");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The one-time code last sent to this mobile by login.php, or null. */
    public synchronized String lastCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Reports as {uid, id, isTrade, report}. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Comments of a trade (isTrade) or an event as {id, itemId, isVendor, uid, text, rate}. */
    public synchronized List<JsonObject> comments(int id, boolean isTrade) {
        return commentsOf(id, isTrade);
    }

    /** Bookmarks of a user as "trade:ID" / "event:ID". */
    public synchronized Set<String> bookmarks(int uid) {
        return new LinkedHashSet<>(bookmarks.getOrDefault(uid, Set.of()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        int status = 200;
        try {
            if (path.equals("/api/terms.html")) {
                body = s(seed, "terms").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/img/")) {
                body = images.get(path.substring(5));
                type = "image/jpeg";
            } else if (path.startsWith(API)) {
                JsonElement reply = answer(path.substring(API.length()), params, toInt(exchange.getRequestHeaders().getFirst("Uid")));
                body = reply == null ? null : reply.toString().getBytes(UTF_8);
            }
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String name, Map<String, String> p, int uid) {
        JsonObject user = find(users, uid);
        int page = toInt(p.get("page"));
        switch (name) {
            case "home.php":
                return front("home", "trade");
            case "event.php":
                return front("event", "event");
            case "category.php": {
                JsonArray out = new JsonArray();
                out.add(row(1, 1, tags.stream().map(this::tag).collect(Collectors.toList())));
                for (JsonObject c : categories)
                    if (i(c, "parentId") == 0)
                        out.add(category(c));
                return out;
            }
            case "subcategory.php": {
                JsonArray out = new JsonArray();
                for (JsonObject c : categories)
                    if (i(c, "parentId") == toInt(p.get("id")))
                        out.add(category(c));
                return out;
            }
            case "more.php":
                return page(more(p.get("moreId"), p.get("type")), page);
            case "search.php": {
                String query = p.getOrDefault("searchQuery", "").trim().toLowerCase();
                Predicate<JsonObject> match = o -> !o.has("pending") && s(o, "title").toLowerCase().contains(query);
                return page(toInt(p.get("page_id")) == 0
                        ? trades.stream().filter(match).map(this::trade).collect(Collectors.toList())
                        : events.stream().filter(match).map(this::event).collect(Collectors.toList()), page);
            }
            case "comment.php":
                return page(commentsOf(toInt(p.get("id")), "true".equals(p.get("isVendor"))).stream()
                        .map(this::comment).collect(Collectors.toList()), page);
            case "log.php": {
                List<JsonObject> own = "log_trade".equals(p.get("log")) ? trades
                        : "log_event".equals(p.get("log")) ? events : "log_person".equals(p.get("log")) ? persons : List.of();
                own = own.stream().filter(o -> user != null && i(o, "uid") == uid)
                        .sorted(Comparator.comparingInt(o -> -i(o, "id"))).collect(Collectors.toList());
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : own)
                    rows.add(obj("type", "Log", "id", i(o, "id"), "num", rows.size() + 1,
                            "title", o.has("title") ? s(o, "title") : s(o, "name"), "date", s(o, "date"),
                            "status", o.has("pending") ? "در انتظار بررسی" : "منتشر شده"));
                return page(rows, page);
            }
            case "detailTrade.php": {
                JsonObject t = find(trades, toInt(p.get("id")));
                if (t == null)
                    return null;
                openedTrade.put(uid, i(t, "id"));
                return obj("id", i(t, "id"), "title", s(t, "title"), "category", categoryTitle(t), "explain", s(t, "explain"),
                        "adrs", s(t, "address"), "uniqe_image", s(t, "image"), "tel", s(t, "mobile"), "site", s(t, "site"),
                        "name", s(t, "name"), "email", s(t, "email"), "mobile", s(t, "mobile"), "instagram", s(t, "instagram"),
                        "latitude", d(t, "latitude"), "longitude", d(t, "longitude"), "rate", rate(i(t, "id"), true),
                        "comments", latestComments(i(t, "id"), true),
                        "trades", related(trades, t, "category", this::trade), "tradeCategory", tradeCategory());
            }
            case "detailEvent.php": {
                JsonObject e = find(events, toInt(p.get("id")));
                if (e == null)
                    return null;
                return obj("id", i(e, "id"), "title", s(e, "title"), "sdate", s(e, "sdate"), "explain", s(e, "explain"),
                        "place", s(e, "place"), "uniqe_image", s(e, "image"), "tel", s(e, "tel"), "site", s(e, "site"),
                        "rate", rate(i(e, "id"), false), "comments", latestComments(i(e, "id"), false),
                        "events", related(events, e, "category", this::event));
            }
            case "account.php": {
                JsonObject out = new JsonObject();
                if (user == null) {
                    out.addProperty("errMessage", NEED_LOGIN);
                } else {
                    JsonObject u = new JsonObject();
                    for (String key : new String[]{"name", "date", "image", "birthday", "mobile", "mobileWork", "emailWork",
                            "cityOfResidence", "website", "education", "jobCategory", "capabilities", "desc"})
                        u.addProperty(key, s(user, key));
                    u.addProperty("score", i(user, "score"));
                    out.add("user", u);
                    out.add("history", toArray(history.stream().filter(h -> i(h, "uid") == uid)
                            .sorted(Comparator.comparingInt(h -> -i(h, "id")))
                            .map(h -> obj("type", "Activity", "id", i(h, "id"), "title", s(h, "title"), "time", s(h, "time"),
                                    "action", i(h, "action"))).collect(Collectors.toList())));
                }
                out.add("jobCategory", titles(seed.getAsJsonArray("jobCategory")));
                out.add("tradeCategory", tradeCategory());
                out.add("eventCategory", titles(seed.getAsJsonArray("eventCategory")));
                return out;
            }
            case "login.php":
                return login(p.getOrDefault("mobile", ""), p.get("code"));
            case "report.php":
                reports.add(obj("uid", uid, "id", toInt(p.get("id")), "isTrade", "true".equals(p.get("isTrade")),
                        "report", p.getOrDefault("report", "")));
                return new JsonObject();
        }
        if (!List.of("addTrade.php", "updateTrade.php", "addEvent.php", "addPerson.php", "changeProfileImage.php",
                "userSettings.php", "rating.php", "wishList.php").contains(name))
            return null;
        if (user == null)
            return err(NEED_LOGIN);
        switch (name) {
            case "addTrade.php":
            case "updateTrade.php": {
                boolean add = name.equals("addTrade.php");
                JsonObject t = add ? obj("id", nextId(trades), "uid", uid, "date", today(), "pending", true, "tags", new JsonArray())
                        : find(trades, openedTrade.getOrDefault(uid, 0));
                JsonObject category = categories.stream().filter(c -> i(c, "parentId") != 0
                        && s(c, "title").equals(p.get("category"))).findFirst().orElse(null);
                if (t == null)
                    return err("کسب و کاری برای ویرایش باز نشده است.");
                if (category == null)
                    return err("دسته بندی نامعتبر است.");
                t.addProperty("category", i(category, "id"));
                t.addProperty("latitude", Double.parseDouble(p.getOrDefault("lat", "0")));
                t.addProperty("longitude", Double.parseDouble(p.getOrDefault("lng", "0")));
                for (String[] f : new String[][]{{"tradeName", "title"}, {"shortDesc", "shortDesc"}, {"address", "address"},
                        {"ownerName", "name"}, {"email", "email"}, {"mobile", "mobile"}, {"site", "site"},
                        {"instagram", "instagram"}, {"desc", "explain"}})
                    t.addProperty(f[1], p.getOrDefault(f[0], ""));
                if (add || !p.getOrDefault("imageData", "").isEmpty())
                    t.addProperty("image", saveImage(p.get("imageData")));
                if (add)
                    trades.add(t);
                record(user, (add ? "ثبت کسب و کار «" : "ویرایش کسب و کار «") + s(t, "title") + "»", add ? 1 : 2, add ? 5 : 0);
                return new JsonObject();
            }
            case "addEvent.php": {
                if (!has(seed.getAsJsonArray("eventCategory"), p.get("category")))
                    return err("دسته بندی نامعتبر است.");
                events.add(obj("id", nextId(events), "uid", uid, "date", today(), "pending", true, "tags", new JsonArray(),
                        "title", p.getOrDefault("eventName", ""), "category", p.get("category"),
                        "name", p.getOrDefault("organizerName", ""), "tel", p.getOrDefault("phone", ""),
                        "sdate", dateOf(p.getOrDefault("startDate", "")), "edate", dateOf(p.getOrDefault("endDate", "")),
                        "place", p.getOrDefault("address", ""), "explain", p.getOrDefault("desc", ""), "site", "",
                        "image", saveImage(p.get("imageData"))));
                record(user, "ثبت رویداد «" + p.get("eventName") + "»", 1, 5);
                return new JsonObject();
            }
            case "addPerson.php": {
                JsonObject person = obj("id", nextId(persons), "uid", uid, "date", today(), "pending", true);
                p.forEach(person::addProperty);
                persons.add(person);
                record(user, "ثبت فرد «" + p.get("name") + "»", 1, 5);
                return new JsonObject();
            }
            case "changeProfileImage.php":
                if (p.getOrDefault("img", "").isEmpty())
                    return err("تصویری انتخاب نشده است.");
                user.addProperty("image", saveImage(p.get("img")));
                record(user, "تغییر تصویر پروفایل", 2, 0);
                return new JsonObject();
            case "userSettings.php":
                for (String key : new String[]{"name", "birthday", "mobile", "mobileWork", "emailWork", "cityOfResidence",
                        "website", "education", "jobCategory", "capabilities", "desc"})
                    user.addProperty(key, p.getOrDefault(key, ""));
                record(user, "ویرایش اطلاعات حساب کاربری", 2, 0);
                return new JsonObject();
            case "rating.php": {
                boolean isTrade = "true".equals(p.get("isVendor"));
                JsonObject item = find(isTrade ? trades : events, toInt(p.get("id")));
                if (item == null)
                    return null;
                if (s(user, "name").trim().isEmpty())
                    return err("لطفا ابتدا نام خود را در تنظیمات حساب کاربری وارد کنید.");
                comments.add(obj("id", nextId(comments), "itemId", i(item, "id"), "isVendor", isTrade, "uid", uid,
                        "text", p.getOrDefault("text", ""), "rate", toInt(p.get("rating"))));
                record(user, "ثبت نظر برای «" + s(item, "title") + "»", 3, 1);
                return new JsonObject();
            }
            case "wishList.php": {
                boolean isTrade = "true".equals(p.get("isVendor"));
                String key = (isTrade ? "trade:" : "event:") + toInt(p.get("id"));
                Set<String> marks = bookmarks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if ("true".equals(p.get("isDel"))) {
                    marks.remove(key);
                } else if (marks.add(key)) {
                    JsonObject item = find(isTrade ? trades : events, toInt(p.get("id")));
                    record(user, "نشان کردن «" + (item == null ? key : s(item, "title")) + "»", 0, 0);
                }
                return new JsonObject();
            }
        }
        return null;
    }

    private JsonObject login(String mobile, String code) {
        if (mobile.isEmpty())
            return err("شماره موبایل را وارد کنید.");
        if (code == null) {
            String newCode = Integer.toString(10000 + random.nextInt(90000));
            codes.put(mobile, newCode);
            sentCodes.put(mobile, newCode);
            System.out.println("SMS to " + mobile + ": " + newCode);
            return new JsonObject();
        }
        if (!code.equals(codes.get(mobile)))
            return err("کد فعال‌سازی نادرست است.");
        codes.remove(mobile);
        JsonObject user = users.stream().filter(u -> s(u, "mobile").equals(mobile)).findFirst().orElse(null);
        if (user == null) {
            user = obj("id", nextId(users), "mobile", mobile, "name", "", "date", today(), "score", 0, "image", "");
            users.add(user);
        }
        return obj("id", i(user, "id"));
    }

    /** Banners of the page, then each section of the page as a title and its first ten items; tags after the first. */
    private JsonArray front(String page, String type) {
        JsonArray out = new JsonArray();
        int rowId = 1;
        out.add(row(rowId, 4, banners.stream().filter(b -> s(b, "page").equals(page))
                .map(b -> obj("type", "Banner", "id", i(b, "id"), "title", s(b, "title"), "uri", s(b, "uri"), "image", s(b, "image")))
                .collect(Collectors.toList())));
        for (JsonObject section : sections) {
            if (!s(section, "page").equals(page))
                continue;
            out.add(obj("type", "Title", "id", i(section, "id"), "title", s(section, "title"),
                    "subTitle", s(section, "subTitle"), "moreId", s(section, "moreId")));
            List<JsonObject> items = more(s(section, "moreId"), type);
            out.add(row(++rowId, type.equals("trade") ? 2 : 3, items.subList(0, Math.min(10, items.size()))));
            if (rowId == 2)
                out.add(row(++rowId, 1, tags.stream().map(this::tag).collect(Collectors.toList())));
        }
        return out;
    }

    /**
     * Published items of a "more" list: type trade/event with moreId new (newest first), top (best rated)
     * or soon (events from today on, earliest first); type tag with the tag's title (trades, then events);
     * type category with a category id (trades of it or of its sub-categories).
     */
    private List<JsonObject> more(String moreId, String type) {
        String key = moreId == null ? "" : moreId;
        if ("tag".equals(type)) {
            String tagId = tags.stream().filter(t -> s(t, "title").equals(key)).map(t -> s(t, "id")).findFirst().orElse("");
            Predicate<JsonObject> tagged = o -> !o.has("pending") && has(o.getAsJsonArray("tags"), tagId);
            List<JsonObject> out = trades.stream().filter(tagged).map(this::trade).collect(Collectors.toList());
            events.stream().filter(tagged).map(this::event).forEach(out::add);
            return out;
        }
        if ("category".equals(type)) {
            int id = toInt(key);
            return trades.stream().filter(t -> !t.has("pending") && (i(t, "category") == id
                    || i(find(categories, i(t, "category")), "parentId") == id)).map(this::trade).collect(Collectors.toList());
        }
        boolean isTrade = "trade".equals(type);
        Comparator<JsonObject> order = key.equals("new") ? Comparator.comparingInt(o -> -i(o, "id"))
                : key.equals("top") ? Comparator.comparingDouble(o -> -rate(i(o, "id"), isTrade))
                : key.equals("soon") && !isTrade ? Comparator.comparing(o -> s(o, "sdate")) : null;
        if (order == null || !isTrade && !"event".equals(type))
            return new ArrayList<>();
        String today = today();
        return (isTrade ? trades : events).stream()
                .filter(o -> !o.has("pending") && (!key.equals("soon") || s(o, "sdate").compareTo(today) >= 0))
                .sorted(order).map(isTrade ? this::trade : this::event).collect(Collectors.toList());
    }

    private JsonObject trade(JsonObject t) {
        return obj("type", "Trade", "id", i(t, "id"), "title", s(t, "title"), "image", s(t, "image"),
                "category", categoryTitle(t), "address", s(t, "address"));
    }

    private JsonObject event(JsonObject e) {
        return obj("type", "Event", "id", i(e, "id"), "title", s(e, "title"), "image", s(e, "image"),
                "metadesc", s(e, "category"), "sdate", s(e, "sdate"));
    }

    private JsonObject tag(JsonObject t) {
        return obj("type", "Tag", "id", i(t, "id"), "title", s(t, "title"));
    }

    private JsonObject category(JsonObject c) {
        return obj("type", "Category", "id", i(c, "id"), "title", s(c, "title"), "image", s(c, "image"),
                "parentId", i(c, "parentId"), "hasChild", categories.stream().anyMatch(o -> i(o, "parentId") == i(c, "id")));
    }

    private JsonObject comment(JsonObject c) {
        JsonObject user = find(users, i(c, "uid"));
        return obj("type", "Comment", "id", i(c, "id"), "name", user == null ? "" : s(user, "name"),
                "image", user == null ? "" : s(user, "image"), "text", s(c, "text"), "rate", (float) i(c, "rate"));
    }

    private JsonObject row(int id, int subviewType, List<JsonObject> items) {
        return obj("type", "List", "id", id, "subviewType", subviewType, "items", toArray(items));
    }

    private String categoryTitle(JsonObject trade) {
        JsonObject c = find(categories, i(trade, "category"));
        return c == null ? "" : s(c, "title");
    }

    private JsonArray tradeCategory() {
        return toArray(categories.stream().filter(c -> i(c, "parentId") != 0).map(c -> obj("title", s(c, "title")))
                .collect(Collectors.toList()));
    }

    private List<JsonObject> commentsOf(int id, boolean isTrade) {
        return comments.stream().filter(c -> i(c, "itemId") == id && c.get("isVendor").getAsBoolean() == isTrade)
                .sorted(Comparator.comparingInt(c -> -i(c, "id"))).collect(Collectors.toList());
    }

    private JsonArray latestComments(int id, boolean isTrade) {
        return toArray(commentsOf(id, isTrade).stream().limit(5).map(this::comment).collect(Collectors.toList()));
    }

    private double rate(int id, boolean isTrade) {
        return commentsOf(id, isTrade).stream().mapToInt(c -> i(c, "rate")).average().orElse(0);
    }

    /** Up to ten other published items with the same value of key. */
    private JsonArray related(List<JsonObject> all, JsonObject item, String key, Function<JsonObject, JsonObject> toItem) {
        return toArray(all.stream().filter(o -> o != item && !o.has("pending") && s(o, key).equals(s(item, key)))
                .limit(10).map(toItem).collect(Collectors.toList()));
    }

    /** Adds a history row (ActivityModel action 0 bookmark, 1 add, 2 edit, 3 comment) and score. */
    private void record(JsonObject user, String title, int action, int score) {
        history.add(obj("id", history.size() + 1, "uid", i(user, "id"), "title", title, "time", today(), "action", action));
        user.addProperty("score", i(user, "score") + score);
    }

    /** Keeps Base64 image data and returns the address it is served at, or "" for no data. */
    private String saveImage(String base64) {
        if (base64 == null || base64.isEmpty())
            return "";
        String key = (images.size() + 1) + ".jpg";
        images.put(key, Base64.getMimeDecoder().decode(base64));
        return getBaseUrl() + "img/" + key;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key))
            out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray page(List<JsonObject> items, int page) {
        JsonArray out = new JsonArray();
        for (int k = Math.max(page, 0) * PAGE_SIZE; k < Math.min(items.size(), (Math.max(page, 0) + 1) * PAGE_SIZE); k++)
            out.add(items.get(k));
        return out;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static JsonArray titles(JsonArray names) {
        JsonArray out = new JsonArray();
        for (JsonElement n : names)
            out.add(obj("title", n.getAsString()));
        return out;
    }

    private static boolean has(JsonArray values, String value) {
        for (JsonElement e : values)
            if (e.getAsString().equals(value))
                return true;
        return false;
    }

    private static JsonObject find(List<JsonObject> all, int id) {
        for (JsonObject o : all)
            if (i(o, "id") == id)
                return o;
        return null;
    }

    private static int nextId(List<JsonObject> all) {
        return all.stream().mapToInt(o -> i(o, "id")).max().orElse(0) + 1;
    }

    private static JsonObject err(String message) {
        return obj("errMessage", message);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            String key = (String) keysAndValues[k];
            Object value = keysAndValues[k + 1];
            if (value instanceof JsonElement)
                o.add(key, (JsonElement) value);
            else if (value instanceof Number)
                o.addProperty(key, (Number) value);
            else if (value instanceof Boolean)
                o.addProperty(key, (Boolean) value);
            else
                o.addProperty(key, value == null ? "" : value.toString());
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsDouble();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void readParams(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** "d/m/yyyy HH:MM:SS" (Jalali, as the add-event form sends it) to "yyyy/mm/dd"; "" stays "". */
    private static String dateOf(String dateTime) {
        String[] d = dateTime.split(" ")[0].split("/");
        return d.length < 3 ? dateTime : String.format("%s/%02d/%02d", d[2], toInt(d[1]), toInt(d[0]));
    }

    /** Today's Jalali date as "yyyy/mm/dd". */
    private static String today() {
        LocalDate g = LocalDate.now();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = g.getMonthValue() > 2 ? g.getYear() + 1 : g.getYear();
        long days = 355666 + 365L * g.getYear() + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + g.getDayOfMonth() + before[g.getMonthValue() - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%d/%02d/%02d", jy, jm, jd);
    }
}
