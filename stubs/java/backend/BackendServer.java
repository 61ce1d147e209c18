/*
 * Stand-in for the app's backend, NOT the real service: a small HTTP server on 127.0.0.1 that serves
 * the calls the app makes (see the team's API notes) with state kept in memory and seed data read from
 * stubs/backend-seed.json. Every answer is computed from the request and that state. Its payment page
 * stands in for a billing gateway: it always answers unpaid and never credits the wallet.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final int MIN_PAYMENT = 1500;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String host;
    private final SecureRandom random = new SecureRandom();

    // seed data, loaded again by reset()
    private int version;
    private String appUrl;
    private int startWallet;
    private JSONObject setting;
    private List<JSONObject> plans, sections, subSections, contents, posts, categories, educations, faqs, messages;

    // state made by the requests
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final Map<Integer, Transaction> transactions = new LinkedHashMap<>();
    private int lastId;
    // a failing backend, switched on by the tests: calls whose path holds faultPath get faultAnswer
    private String faultPath;
    private Answer faultAnswer;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        loadSeed();
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the app's fitsmart.host setting. */
    public String host() {
        return host;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets every user, comment, question and transaction and reloads the seed file. */
    public synchronized void reset() {
        usersByMobile.clear();
        usersByToken.clear();
        comments.clear();
        questions.clear();
        transactions.clear();
        faultPath = null;
        try {
            loadSeed();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets the app's own wallet of the user with this mobile, making the user if needed. */
    public synchronized void setWallet(String mobile, int amount) {
        user(mobile).wallet = amount;
    }

    /**
     * Until reset(), answers every call whose path holds pathPart with this status and JSON body, as a failing or
     * broken backend would ("" for every call).
     */
    public synchronized void failWith(String pathPart, int status, String body) {
        faultPath = pathPart;
        faultAnswer = Answer.json(status, body);
    }

    /** The android_version the version check answers. */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** Signs in as register does (the user is made if needed) and returns the bearer token. */
    public synchronized String signIn(String mobile) {
        User user = user(mobile);
        user.activationCode = newActivationCode();
        return user.token;
    }

    /** The activation code of the user's latest sign-in, or 0 for an unknown mobile. */
    public synchronized int activationCode(String mobile) {
        User user = usersByMobile.get(mobile);
        return user == null ? 0 : user.activationCode;
    }

    /** The push token the user's latest register carried, or null for an unknown mobile. */
    public synchronized String pushToken(String mobile) {
        User user = usersByMobile.get(mobile);
        return user == null ? null : user.pushToken;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.host());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        String file = System.getProperty("fitsmart.seed", "stubs/backend-seed.json");
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            JSONObject versionInfo = seed.getJSONObject("version");
            version = versionInfo.getInt("android_version");
            appUrl = address(versionInfo.getString("android_app"));
            startWallet = seed.optInt("start_wallet");
            setting = seed.getJSONObject("setting");
            plans = list(seed, "plans");
            sections = list(seed, "sections");
            subSections = list(seed, "sub_sections");
            contents = list(seed, "contents");
            posts = list(seed, "posts");
            categories = list(seed, "categories");
            educations = list(seed, "educations");
            faqs = list(seed, "faqs");
            messages = list(seed, "messages");
            lastId = 1000;
            for (JSONObject q : list(seed, "user_faqs"))
                questions.add(new Question(++lastId, q.getInt("plan_id"), user(q.getString("mobile")),
                        q.getString("question"), q.isNull("answer") ? null : q.getString("answer")));
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed file " + file, e);
        }
    }

    /** The objects of a seed array, with relative addresses made absolute on this server. */
    private List<JSONObject> list(JSONObject seed, String name) throws JSONException {
        JSONArray array = seed.getJSONArray(name);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            for (String key : new String[]{"image_url", "file_path"}) {
                if (item.opt(key) instanceof String)
                    item.put(key, address(item.getString(key)));
            }
            result.add(item);
        }
        return result;
    }

    private String address(String url) {
        return url.startsWith("/") ? host + url : url;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                answer = faultPath != null && path.contains(faultPath) ? faultAnswer : route(exchange.getRequestMethod(),
                        path, exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Exception e) {
            answer = Answer.json(500, "{\"success\":false,\"data\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(String method, String path, String authorization, byte[] body) throws Exception {
        if (path.startsWith("/api/v1/"))
            return api(method, path.substring("/api/v1/".length()), authorization, body);
        if (path.equals("/api/check/version") && method.equals("GET"))
            return Answer.json(200, ok(obj("android_version", version, "android_app", appUrl)));
        if (path.startsWith("/files/") && method.equals("GET"))
            return file(path.substring("/files/".length()));
        if (path.startsWith("/pay/") && method.equals("GET"))
            return paymentPage(path.substring("/pay/".length()));
        return Answer.json(404, fail("یافت نشد."));
    }

    private Answer api(String method, String path, String authorization, byte[] rawBody) throws JSONException {
        JSONObject body;
        String text = new String(rawBody, StandardCharsets.UTF_8).trim();
        try {
            body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return Answer.json(400, fail("درخواست نامعتبر است."));
        }
        String[] p = path.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");

        if (post && is(p, "register"))
            return Answer.json(200, register(body));

        User u = null;
        if (authorization != null && authorization.startsWith("Bearer "))
            u = usersByToken.get(authorization.substring("Bearer ".length()).trim());
        if (u == null)
            return Answer.json(401, fail("ابتدا وارد حساب خود شوید."));

        JSONObject answer = null;
        if (get && is(p, "user", "plans")) answer = userPlans(u);
        else if (get && is(p, "plans")) answer = ok(allPlans(u));
        else if (post && is(p, "user", "update")) answer = updateUser(u, body);
        else if (get && is(p, "user", "#", "details")) answer = userDetails(u, num(p[1]));
        else if (get && is(p, "comments", "#")) answer = commentList(u, num(p[1]));
        else if (post && is(p, "comments", "store")) answer = storeComment(u, body);
        else if (post && is(p, "comments", "like")) answer = likeComment(u, body);
        else if (get && is(p, "faqs", "#")) answer = faqList(num(p[1]));
        else if (get && is(p, "user", "faqs", "#")) answer = userFaqList(u, num(p[2]));
        else if (post && is(p, "faqs", "store")) answer = storeQuestion(u, body);
        else if (get && is(p, "sections", "#")) answer = sectionList(u, num(p[1]));
        else if (get && is(p, "sections", "#", "show")) answer = showSection(u, num(p[1]));
        else if (get && is(p, "contents", "#")) answer = contentList(u, num(p[1]));
        else if (post && is(p, "section-user", "store")) answer = buySection(u, body);
        else if (get && is(p, "posts")) answer = postList();
        else if (get && is(p, "posts", "#", "show")) answer = showPost(num(p[1]));
        else if (get && is(p, "categories")) answer = categoryList();
        else if (get && is(p, "educations", "#")) answer = educationList(u, num(p[1]));
        else if (get && is(p, "educations", "#", "show")) answer = showEducation(u, num(p[1]));
        else if (post && is(p, "education", "buy")) answer = buyEducation(u, body);
        else if (get && is(p, "setting")) answer = ok(obj("setting", obj("about", setting.opt("about"),
                "address", setting.opt("address"), "telephone", setting.opt("telephone"),
                "postal_code", setting.opt("postal_code"))));
        else if (get && is(p, "messages")) answer = messageList(u);
        else if (get && is(p, "payments")) answer = paymentList(u);
        else if (post && is(p, "payments", "request")) answer = requestPayment(u, body);
        return answer == null ? Answer.json(404, fail("یافت نشد.")) : Answer.json(200, answer);
    }

    /** Whether the path segments match the pattern; "#" matches a number. */
    private static boolean is(String[] segments, String... pattern) {
        if (segments.length != pattern.length)
            return false;
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("#") ? !segments[i].matches("\\d{1,9}") : !pattern[i].equals(segments[i]))
                return false;
        }
        return true;
    }

    private static int num(String segment) {
        return Integer.parseInt(segment);
    }

    // ---------------------------------------------------------------- users and plans

    private JSONObject register(JSONObject body) throws JSONException {
        String mobile = body.optString("mobile").trim();
        if (mobile.isEmpty())
            return fail("شماره موبایل را وارد کنید.");
        User u = user(mobile);
        if (body.has("push_token"))
            u.pushToken = body.optString("push_token");
        u.activationCode = newActivationCode();
        return ok(obj("token", u.token, "wallet", u.wallet, "activation_code", u.activationCode,
                "plans", allPlans(u), "user_plans", userPlanList(u), "user_plans_count", u.plans.size(),
                "plan_id", u.planId));
    }

    private User user(String mobile) {
        User u = usersByMobile.get(mobile);
        if (u == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes)
                token.append(String.format("%02x", b));
            u = new User(mobile, token.toString());
            u.wallet = startWallet;
            usersByMobile.put(mobile, u);
            usersByToken.put(u.token, u);
        }
        return u;
    }

    private int newActivationCode() {
        return 1000 + random.nextInt(99000);
    }

    private JSONArray allPlans(User u) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject plan : plans) {
            result.put(obj("id", plan.getInt("id"), "title", plan.opt("title"), "image_url", plan.opt("image_url"),
                    "status", String.valueOf(u.plans.contains(plan.getInt("id"))), "sex", plan.optString("sex")));
        }
        return result;
    }

    private JSONArray userPlanList(User u) throws JSONException {
        JSONArray result = new JSONArray();
        for (int id : u.plans) {
            JSONObject plan = byId(plans, id);
            result.put(obj("id", id, "title", plan.opt("title"), "image_url", plan.opt("image_url")));
        }
        return result;
    }

    private JSONObject userPlans(User u) throws JSONException {
        int unread = 0;
        for (JSONObject message : messages) {
            if (!u.readMessages.contains(message.getInt("id")))
                unread++;
        }
        return ok(obj("plans", userPlanList(u), "new_messages", unread, "wallet", u.wallet));
    }

    private JSONObject updateUser(User u, JSONObject body) throws JSONException {
        Integer planId = intOf(body, "plan_id");
        if (planId == null || byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        if (body.has("name")) u.name = body.optString("name");
        if (body.has("sex")) u.sex = body.optString("sex");
        if (body.has("birth_date")) u.birthDate = body.optString("birth_date");
        if (intOf(body, "weight") != null) u.weight = intOf(body, "weight");
        if (intOf(body, "height") != null) u.height = intOf(body, "height");
        if (intOf(body, "goal_weight") != null) u.goalWeight = intOf(body, "goal_weight");
        if (intOf(body, "bmi") != null) u.bmi = intOf(body, "bmi");
        if (body.has("wake_up_time")) {
            String time = body.isNull("wake_up_time") ? "" : body.optString("wake_up_time");
            u.wakeUpTime = time.isEmpty() ? null : time;
        }
        if (body.has("push_status")) u.push = !body.optString("push_status").equalsIgnoreCase("off");
        u.plans.add(planId);
        u.planId = planId;
        return ok(obj("user_plans", userPlanList(u), "user_plans_count", u.plans.size()));
    }

    private JSONObject userDetails(User u, int planId) throws JSONException {
        if (!u.plans.contains(planId))
            return fail("این برنامه برای شما ثبت نشده است.");
        return ok(obj("name", u.name == null ? "" : u.name, "sex", u.sex == null ? "" : u.sex,
                "push_status", String.valueOf(u.push), "birth_date", u.birthDate == null ? "" : u.birthDate,
                "weight", u.weight, "height", u.height, "goal_weight", u.goalWeight, "wake_up_time", u.wakeUpTime));
    }

    // ---------------------------------------------------------------- comments and questions

    private JSONObject commentList(User u, int planId) throws JSONException {
        if (byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        Comment own = null;
        int starSum = 0, starCount = 0;
        JSONArray list = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.planId != planId)
                continue;
            if (c.user == u)
                own = c;
            if (c.star > 0) {
                starSum += c.star;
                starCount++;
            }
            int likes = 0;
            for (String vote : c.votes.values()) {
                if (vote.equals("like"))
                    likes++;
            }
            list.put(obj("id", c.id, "comment", c.text, "user_like", c.votes.get(u), "likes", likes,
                    "dislikes", c.votes.size() - likes, "star", c.star, "created_at", c.createdAt,
                    "user", c.user.name == null || c.user.name.isEmpty() ? "کاربر" : c.user.name));
        }
        double average = starCount == 0 ? 0 : Math.round(10.0 * starSum / starCount) / 10.0;
        return ok(obj("comment", own == null || own.text.isEmpty() ? null : own.text,
                "star", obj("avg_star", average, "user_star", own == null ? null : own.star),
                "comments", list));
    }

    private JSONObject storeComment(User u, JSONObject body) throws JSONException {
        Integer planId = intOf(body, "plan_id");
        if (planId == null || byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        Integer star = body.has("star") ? intOf(body, "star") : Integer.valueOf(0);
        if (star == null || star < 0 || star > 5)
            return fail("امتیاز باید بین ۱ تا ۵ باشد.");
        String text = body.optString("comment").trim();
        if (text.isEmpty() && star == 0)
            return fail("نظر یا امتیازی وارد نشده است.");
        Comment own = null;
        for (Comment c : comments) {
            if (c.planId == planId && c.user == u)
                own = c;
        }
        if (own == null) {
            own = new Comment(++lastId, planId, u);
            comments.add(own);
        }
        own.text = text;
        own.star = star;
        own.createdAt = now();
        return ok("نظر شما ثبت شد.");
    }

    private JSONObject likeComment(User u, JSONObject body) throws JSONException {
        Integer id = intOf(body, "comment_id");
        Comment comment = null;
        for (Comment c : comments) {
            if (id != null && c.id == id)
                comment = c;
        }
        if (comment == null)
            return fail("نظر یافت نشد.");
        String type = body.optString("like_type");
        if (!type.equals("like") && !type.equals("dislike"))
            return fail("نوع رأی نامعتبر است.");
        if (comment.votes.containsKey(u))
            return fail("شما قبلاً به این نظر رأی داده‌اید.");
        comment.votes.put(u, type);
        return ok("رأی شما ثبت شد.");
    }

    private JSONObject faqList(int planId) throws JSONException {
        if (byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        JSONArray list = new JSONArray();
        for (JSONObject faq : faqs) {
            if (faq.getInt("plan_id") == planId)
                list.put(obj("id", faq.getInt("id"), "question", faq.opt("question"), "answer", faq.opt("answer")));
        }
        return ok(list);
    }

    private JSONObject userFaqList(User u, int planId) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question q = questions.get(i);
            if (q.user == u && q.planId == planId)
                list.put(obj("id", q.id, "question", q.text, "answer", q.answer));
        }
        return ok(list);
    }

    private JSONObject storeQuestion(User u, JSONObject body) throws JSONException {
        Integer planId = intOf(body, "plan_id");
        if (planId == null || byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        String text = body.optString("question").trim();
        if (text.isEmpty())
            return fail("متن سوال را وارد کنید.");
        questions.add(new Question(++lastId, planId, u, text, null));
        return ok("سوال شما ثبت شد و پس از بررسی پاسخ داده می‌شود.");
    }

    // ---------------------------------------------------------------- sections

    private boolean isOpen(User u, JSONObject section) throws JSONException {
        return section.getInt("price") == 0 || u.sections.contains(section.getInt("id"));
    }

    /** A locked section can be bought once every section before it in its plan is open. */
    private boolean canBuy(User u, JSONObject section) throws JSONException {
        for (JSONObject other : sections) {
            if (other == section)
                return true;
            if (other.getInt("plan_id") == section.getInt("plan_id") && !isOpen(u, other))
                return false;
        }
        return true;
    }

    private JSONObject sectionList(User u, int planId) throws JSONException {
        if (byId(plans, planId) == null)
            return fail("برنامه یافت نشد.");
        JSONArray list = new JSONArray();
        for (JSONObject s : sections) {
            if (s.getInt("plan_id") != planId)
                continue;
            boolean open = isOpen(u, s);
            list.put(obj("id", s.getInt("id"), "title", s.opt("title"), "status", String.valueOf(open),
                    "image_url", s.opt("image_url"), "price", s.getInt("price"),
                    "details", String.valueOf(open || canBuy(u, s))));
        }
        return ok(list);
    }

    private JSONObject showSection(User u, int id) throws JSONException {
        JSONObject section = byId(sections, id);
        if (section == null)
            return fail("این بخش یافت نشد.");
        if (!isOpen(u, section))
            return fail("این بخش قفل است. ابتدا آن را خریداری کنید.");
        JSONArray subs = new JSONArray();
        JSONArray first = null;
        for (JSONObject sub : subSections) {
            if (sub.getInt("section_id") != id)
                continue;
            subs.put(obj("id", sub.getInt("id"), "title", sub.opt("title")));
            if (first == null)
                first = contentsOf(sub.getInt("id"));
        }
        return ok(obj("section", obj("id", id, "title", section.opt("title"), "subSections", subs,
                "contents", first == null ? new JSONArray() : first, "message", section.opt("message"))));
    }

    private JSONObject contentList(User u, int subSectionId) throws JSONException {
        JSONObject sub = byId(subSections, subSectionId);
        if (sub == null)
            return fail("این بخش یافت نشد.");
        if (!isOpen(u, byId(sections, sub.getInt("section_id"))))
            return fail("این بخش قفل است. ابتدا آن را خریداری کنید.");
        return ok(contentsOf(subSectionId));
    }

    private JSONArray contentsOf(int subSectionId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject content : contents) {
            if (content.getInt("sub_section_id") == subSectionId)
                list.put(obj("body", content.opt("body")));
        }
        return list;
    }

    private JSONObject buySection(User u, JSONObject body) throws JSONException {
        Integer id = intOf(body, "section_id");
        JSONObject section = id == null ? null : byId(sections, id);
        if (section == null)
            return fail("این بخش یافت نشد.");
        if (isOpen(u, section))
            return fail("این بخش قبلاً فعال شده است.");
        if (!canBuy(u, section))
            return fail("ابتدا بخش‌های قبلی را فعال کنید.");
        if (!pay(u, section.getInt("price"), "section"))
            return fail("موجودی کیف پول کافی نیست.");
        u.sections.add(id);
        return ok(obj("wallet", u.wallet));
    }

    /** Pays a price from the wallet and records it; false when the wallet holds too little. */
    private boolean pay(User u, int price, String type) {
        if (u.wallet < price)
            return false;
        u.wallet -= price;
        Transaction t = new Transaction(++lastId, u, price, 1, type, null);
        transactions.put(t.id, t);
        u.transactions.add(t);
        return true;
    }

    // ---------------------------------------------------------------- posts and educations

    private JSONObject postList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject post : posts) {
            list.put(obj("id", post.getInt("id"), "title", post.opt("title"), "edu_type", post.opt("edu_type"),
                    "image_url", post.opt("image_url"), "body", post.opt("body"),
                    "view_count", post.getInt("view_count")));
        }
        return ok(list);
    }

    private JSONObject showPost(int id) throws JSONException {
        JSONObject post = byId(posts, id);
        if (post == null)
            return fail("این مطلب یافت نشد.");
        return ok(details(post));
    }

    /** The details of a post or education; counts a view. */
    private JSONObject details(JSONObject item) throws JSONException {
        item.put("view_count", item.getInt("view_count") + 1);
        return obj("id", item.getInt("id"), "title", item.opt("title"), "created_at", item.opt("created_at"),
                "body", item.opt("body"), "image_url", item.opt("image_url"), "file_path", item.opt("file_path"),
                "edu_type", item.opt("edu_type"));
    }

    private JSONObject categoryList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject category : categories)
            list.put(obj("id", category.getInt("id"), "name", category.opt("name")));
        return ok(list);
    }

    private boolean isOpenEducation(User u, JSONObject education) throws JSONException {
        return education.getInt("price") == 0 || u.educations.contains(education.getInt("id"));
    }

    private JSONObject educationList(User u, int categoryId) throws JSONException {
        if (byId(categories, categoryId) == null)
            return fail("این دسته یافت نشد.");
        JSONArray list = new JSONArray();
        for (JSONObject e : educations) {
            if (e.getInt("category_id") != categoryId)
                continue;
            list.put(obj("id", e.getInt("id"), "title", e.opt("title"), "state", String.valueOf(isOpenEducation(u, e)),
                    "edu_type", e.opt("edu_type"), "image_url", e.opt("image_url"), "body", e.opt("body"),
                    "price", e.getInt("price"), "view_count", e.getInt("view_count")));
        }
        return ok(list);
    }

    private JSONObject showEducation(User u, int id) throws JSONException {
        JSONObject education = byId(educations, id);
        if (education == null)
            return fail("این مطلب یافت نشد.");
        if (!isOpenEducation(u, education))
            return fail("این مطلب خریداری نشده است.");
        return ok(details(education));
    }

    private JSONObject buyEducation(User u, JSONObject body) throws JSONException {
        Integer id = intOf(body, "education_id");
        JSONObject education = id == null ? null : byId(educations, id);
        if (education == null)
            return fail("این مطلب یافت نشد.");
        if (isOpenEducation(u, education))
            return fail("این مطلب قبلاً خریداری شده است.");
        if (!pay(u, education.getInt("price"), "edu"))
            return fail("موجودی کیف پول کافی نیست.");
        u.educations.add(id);
        return ok(obj("wallet", u.wallet));
    }

    // ---------------------------------------------------------------- messages and payments

    private JSONObject messageList(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject message : messages) {
            list.put(obj("id", message.getInt("id"), "title", message.opt("title"), "body", message.opt("body")));
            u.readMessages.add(message.getInt("id"));
        }
        return ok(list);
    }

    private JSONObject paymentList(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = u.transactions.size() - 1; i >= 0; i--) {
            Transaction t = u.transactions.get(i);
            list.put(obj("id", t.id, "amount", t.amount, "state", t.state, "type", t.type, "date", t.date));
        }
        return ok(obj("wallet", u.wallet, "transactions", list));
    }

    private JSONObject requestPayment(User u, JSONObject body) throws JSONException {
        Integer amount = intOf(body, "amount");
        if (amount == null || amount < MIN_PAYMENT)
            return fail("حداقل مبلغ پرداخت " + MIN_PAYMENT + " ریال است.");
        String purpose = body.optString("type");
        if (!purpose.equals("wallet") && !purpose.equals("edu") && !purpose.equals("fit"))
            return fail("نوع پرداخت نامعتبر است.");
        Transaction t = new Transaction(++lastId, u, amount, 0, "payment", purpose);
        transactions.put(t.id, t);
        u.transactions.add(t);
        return ok(obj("redirectUrl", host + "/pay/" + t.id));
    }

    /** The billing gateway's stand-in page: it takes no payment, so it always reports unpaid. */
    private Answer paymentPage(String id) {
        Transaction t = id.matches("\\d{1,9}") ? transactions.get(num(id)) : null;
        if (t == null || t.purpose == null)
            return new Answer(404, HTML_TYPE, html("Not found", "<p>No such payment.</p>"));
        String back = "";
        if (t.purpose.equals("wallet") || t.purpose.equals("edu"))
            back = "<p><a href=\"" + t.purpose + "://0-" + t.user.wallet + "\">بازگشت به برنامه</a></p>";
        return new Answer(200, HTML_TYPE, html("Unpaid",
                "<h1>پرداخت انجام نشد</h1>"
                        + "<p>Payment " + t.id + " of " + t.amount + " rial (" + t.purpose + "): unpaid.</p>"
                        + "<p>This page stands in for the payment gateway: it takes no payment and credits nothing.</p>"
                        + back));
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private Answer file(String name) throws IOException, JSONException {
        String type = name.matches("[A-Za-z0-9._-]+") ? Placeholders.contentType(name) : null;
        if (type == null)
            return Answer.json(404, fail("یافت نشد."));
        return new Answer(200, type, Placeholders.bytes(name));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject byId(List<JSONObject> list, int id) {
        for (JSONObject item : list) {
            if (item.optInt("id") == id)
                return item;
        }
        return null;
    }

    /** A number sent as a JSON number or as text ("12"), or null. */
    private static Integer intOf(JSONObject body, String key) {
        Object value = body.opt(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** An object from key, value pairs; a null value becomes JSON null. */
    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return obj("success", true, "data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return obj("success", false, "data", message);
    }

    /** Now as a Persian (solar hijri) date and time, e.g. "1403/02/15 10:30". */
    private static String now() {
        LocalDateTime now = LocalDateTime.now();
        int gy = now.getYear(), gm = now.getMonthValue(), gd = now.getDayOfMonth();
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + daysBeforeMonth[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", jy, jm, jd, now.getHour(), now.getMinute());
    }

    // ---------------------------------------------------------------- state types

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object json) {
            return new Answer(status, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class User {
        final String mobile, token;
        String pushToken, name, sex, birthDate, wakeUpTime;
        boolean push = true;
        int wallet, activationCode, planId, weight, height, goalWeight, bmi;
        final Set<Integer> plans = new LinkedHashSet<>();
        final Set<Integer> sections = new HashSet<>();
        final Set<Integer> educations = new HashSet<>();
        final Set<Integer> readMessages = new HashSet<>();
        final List<Transaction> transactions = new ArrayList<>();

        User(String mobile, String token) {
            this.mobile = mobile;
            this.token = token;
        }
    }

    private static final class Comment {
        final int id, planId;
        final User user;
        String text, createdAt;
        int star;
        final Map<User, String> votes = new LinkedHashMap<>();

        Comment(int id, int planId, User user) {
            this.id = id;
            this.planId = planId;
            this.user = user;
        }
    }

    private static final class Question {
        final int id, planId;
        final User user;
        final String text, answer;

        Question(int id, int planId, User user, String text, String answer) {
            this.id = id;
            this.planId = planId;
            this.user = user;
            this.text = text;
            this.answer = answer;
        }
    }

    private static final class Transaction {
        final int id, amount, state;
        final User user;
        final String type, purpose, date = now();

        /** purpose: what a payment request is for (wallet, edu, fit); null for a purchase. */
        Transaction(int id, User user, int amount, int state, String type, String purpose) {
            this.id = id;
            this.user = user;
            this.amount = amount;
            this.state = state;
            this.type = type;
            this.purpose = purpose;
        }
    }
}
