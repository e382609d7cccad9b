package stub;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.Store.Account;
import stub.Store.Card;
import stub.Store.Category;
import stub.Store.Deal;
import stub.Store.Pending;
import stub.Store.Session;
import stub.Store.Shop;
import stub.Store.TwoStep;

/**
 * Endpoints of the stand-in for the app's server (local runs and tests only), one small handler
 * each, working on {@link Store}. Paths, fields and error codes follow the app's request bodies
 * and response parsers; endpoints the app never calls are left out.
 */
final class Api {

    static final long MINUTE = 60_000L;
    static final long CODE_LIFETIME = 30 * MINUTE;
    static final long SESSION_LIFETIME = 30L * 24 * 60 * MINUTE;
    static final int TWO_STEP_TRIES = 5;
    static final int CODE_TRIES = 10;

    /** Card history deal codes: ledger bucket (0 basic, 1 bonus, 2 coupon), sign, reply field the app reads for that code. */
    static final Map<String, Object[]> DEALS = Map.of(
            "4002", new Object[] {0, 1, "depositValue"},
            "4022", new Object[] {0, 1, "paidCancelValue"},
            "4015", new Object[] {0, -1, "paidValue"},
            "4003", new Object[] {1, 1, "issueBonusValue"},
            "4809", new Object[] {2, 1, "couponBonusValue"});
    /** The path of the mailed link by pending type (0 register, 1 password reset, 2 mail change). */
    static final String[] LINK_PATHS = {"register", "passwordReset", "mailChange"};
    static final String[] HISTORY_FIELDS = {"depositValue", "paidValue", "sendbackValue", "depositCancelValue",
            "paidCancelValue", "couponBonusValue", "issuePointValue", "paidPointValue", "lapseValue", "lapseBonusValue",
            "lapseCouponValue", "lapsePointValue", "issueBonusValue"};

    private final Store store;
    private final StubServer server;

    Api(Store store, StubServer server) {
        this.store = store;
        this.server = server;
    }

    Map<String, StubServer.Endpoint> routes() {
        Map<String, StubServer.Endpoint> map = new LinkedHashMap<>();
        map.put("card/balance", this::cardBalance);
        map.put("news/lists", this::news);
        map.put("card/info", this::cardInfo);
        map.put("card/history", this::cardHistory);
        map.put("card/pointHistory", this::pointHistory);
        map.put("shop/lists", this::shops);
        map.put("user/update", this::userUpdate);
        map.put("user/profile", this::userProfile);
        map.put("user/delete", this::userDelete);
        map.put("device/update", this::deviceUpdate);
        map.put("account/logout", this::logout);
        map.put("account/request", this::registerRequest);
        map.put("account/login", this::login);
        map.put("account/register", this::register);
        map.put("account/mailChangeRequest", this::mailChangeRequest);
        map.put("account/mailChange", this::mailChange);
        map.put("account/reAuth", this::reAuth);
        map.put("account/passwordChange", this::passwordChange);
        map.put("account/leave", this::leave);
        map.put("account/restoration", this::restoration);
        map.put("corpration/memberInformation", q -> new JSONObject().put("member_information", store.memberInformation));
        map.put("corpration/privacyPolicy", q -> new JSONObject().put("privacy_policy", server.pageUrl("privacy")));
        map.put("corpration/termsOfService", q -> new JSONObject().put("terms_of_service", server.pageUrl("terms")));
        map.put("account/get", this::accountGet);
        map.put("image/top", this::homeImages);
        map.put("card/merge", this::cardMerge);
        map.put("account/passwordResetRequest", this::passwordResetRequest);
        map.put("account/passwordReset", this::passwordReset);
        map.put("shop/distance", this::shopDistance);
        map.put("shop/categories", this::categories);
        map.put("shop/keyword", this::shopKeyword);
        map.put("flyer/images", this::leaflets);
        map.put("user/reason", q -> master(store.reasons, null));
        map.put("genre/lists", q -> master(store.genres, "genre"));
        map.put("payment/lists", q -> master(store.payments, "payment"));
        map.put("shop/categoryNews", this::categoryNews);
        map.put("account/emailAuth", this::twoStepAuth);
        map.put("account/emailRetransmission", this::twoStepResend);
        map.put("account/confirmEmailAuthCode", this::confirmCode);
        map.put("user/favoriteAdd", q -> favourite(q, true));
        map.put("user/favoriteDel", q -> favourite(q, false));
        map.put("token/tokenization", this::oneTimeToken);
        return map;
    }

    // ---------------------------------------------------------------------------------------------
    // Errors, sessions, small helpers

    /** Throws the error code when the condition holds. */
    static void failIf(boolean condition, int code) {
        if (condition) {
            throw fail(code);
        }
    }

    static StubServer.ApiError fail(int code) {
        return new StubServer.ApiError(code, message(code));
    }

    static String message(int code) {
        switch (code) {
            case 2: return "ログインの有効期限が切れました。再度ログインしてください。";
            case 4: return "メールアドレスの形式が正しくありません。";
            case 5: return "パスワードの形式が正しくありません。";
            case 6: return "このメールアドレスは既に登録されています。";
            case 7: return "メールアドレスまたはパスワードが正しくありません。";
            case 8: return "ログインの有効期限が切れました。";
            case 9: return "このアカウントはご利用いただけません。";
            case 13: return "認証コードが見つかりません。";
            case 14: return "認証コードが無効か、有効期限が切れています。";
            case 15: return "カード番号またはPINコードが正しくありません。";
            case 16: return "このカードは既に登録されています。";
            case 17: return "このカードは統合できません。";
            case 19: return "このメールアドレスの会員は登録されていません。";
            case 21: return "認証コードが一致しません。";
            case 23: return "認証コードの有効期限が切れたか、入力回数の上限に達しました。";
            case 900: return "サーバーでエラーが発生しました。";
            default: return "入力内容に誤りがあります。";
        }
    }

    /** A string field; missing or JSON null gives "". */
    static String str(JSONObject q, String key) {
        return q.isNull(key) ? "" : q.optString(key, "");
    }

    private Session sessionOf(JSONObject q) {
        String token = str(q, "token");
        failIf(store.withdrawnTokens.contains(token), 9);
        Session session = store.sessions.get(token);
        failIf(session == null, 2);
        if (System.currentTimeMillis() - session.issued > SESSION_LIFETIME) {
            store.sessions.remove(token);
            throw fail(8);
        }
        return session;
    }

    /** The caller's account; the token is required. */
    private Account session(JSONObject q) {
        return sessionOf(q).account;
    }

    /** The caller's account, or null for a guest (empty token); a non-empty unknown token still fails. */
    private Account guest(JSONObject q) {
        return str(q, "token").isEmpty() ? null : session(q);
    }

    private JSONObject issueToken(Account account) throws JSONException {
        Session session = new Session();
        session.account = account;
        session.issued = System.currentTimeMillis();
        String token = Store.hex(20);
        store.sessions.put(token, session);
        account.loggedInOnce = true;
        return new JSONObject().put("token", token).put("authority", account.authority);
    }

    private void endSessions(Account account) {
        store.sessions.values().removeIf(s -> s.account == account);
    }

    /** The as-of date: open_at (yyyy-MM-dd, sent for testers) or today (UTC). */
    private static String asOf(JSONObject q) {
        String openAt = str(q, "open_at");
        return (openAt.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(openAt)).toString();
    }

    /** Whether a catalogue entry with optional open/close (date or date-time) is visible on the day. */
    private static boolean visible(JSONObject item, String day) {
        String open = item.optString("open", "");
        String close = item.optString("close", "");
        return (open.isEmpty() || open.substring(0, 10).compareTo(day) <= 0)
                && (close.isEmpty() || close.substring(0, 10).compareTo(day) >= 0);
    }

    private static void checkEmail(String email) {
        failIf(!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 4);
    }

    private static void checkPassword(String password) {
        failIf(!password.matches("[!-~]{6,32}"), 5);
    }

    private Pending newPending(int type, String email, Account account, String kind) {
        Pending pending = new Pending();
        pending.requestToken = Store.hex(16);
        pending.linkToken = Store.hex(16);
        pending.type = type;
        pending.email = email;
        pending.account = account;
        pending.code = Store.digits(4);
        pending.expiry = System.currentTimeMillis() + CODE_LIFETIME;
        store.pending.put(pending.requestToken, pending);
        server.mail(kind, email, pending.code, pending.requestToken,
                server.linkUrl(LINK_PATHS[type], pending.linkToken, email));
        return pending;
    }

    /** The pending code a token names: the request token the app was given, or the token of the mailed link. */
    private Pending pendingOf(String token) {
        for (Pending pending : store.pending.values()) {
            if (pending.requestToken.equals(token) || pending.linkToken.equals(token)) {
                return pending;
            }
        }
        return null;
    }

    /**
     * A confirmed (typed code, or presented by its mailed link), unexpired pending code of the type for the email;
     * consumed. 13 unknown / mismatched, 14 unconfirmed or expired.
     */
    private Pending takeConfirmed(String token, int type, String email, int unknownCode) {
        Pending pending = pendingOf(token);
        failIf(pending == null || pending.type != type || !pending.email.equalsIgnoreCase(email), unknownCode);
        failIf(!(pending.confirmed || token.equals(pending.linkToken)) || System.currentTimeMillis() > pending.expiry, 14);
        store.pending.remove(pending.requestToken);
        return pending;
    }

    // ---------------------------------------------------------------------------------------------
    // Card

    private static int[] ledger(Card card) {
        int[] sums = new int[4];
        for (Deal deal : card.history) {
            Object[] rule = DEALS.get(deal.code);
            if (rule != null) {
                sums[(Integer) rule[0]] += (Integer) rule[1] * deal.amount;
            }
        }
        for (Deal deal : card.points) {
            sums[3] += deal.issued - deal.used;
        }
        return sums;
    }

    /** Expiry of a ledger bucket (3 = points): two years after its latest row, or null when it has none. */
    private static String expiry(Card card, int bucket) {
        String latest = null;
        for (Deal deal : bucket == 3 ? card.points : card.history) {
            Object[] rule = DEALS.get(deal.code);
            if ((bucket == 3 || (rule != null && (Integer) rule[0] == bucket))
                    && (latest == null || deal.at.compareTo(latest) > 0)) {
                latest = deal.at;
            }
        }
        return latest == null ? null : Store.stamp(Store.millis(latest) + 730L * 24 * 60 * MINUTE);
    }

    /** Rank 1..4 from the total ever charged. */
    private static int rank(Card card) {
        int charged = 0;
        for (Deal deal : card.history) {
            charged += deal.code.equals("4002") ? deal.amount : 0;
        }
        return charged < 10000 ? 1 : charged < 20000 ? 2 : charged < 50000 ? 3 : 4;
    }

    private Object cardBalance(JSONObject q) throws JSONException {
        Card card = session(q).card;
        int[] sums = ledger(card);
        JSONObject value = new JSONObject().put("resultCode", 200)
                .put("balanceTotal", sums[0] + sums[1] + sums[2]).put("balanceBasic", sums[0])
                .put("balanceBonus", sums[1]).put("balanceCoupon", sums[2]).put("balancePoint", sums[3]);
        String[] keys = {"expireDateBasic", "expireDateBonus", "expireDateCoupon", "expireDatePoint"};
        for (int i = 0; i < keys.length; i++) {
            if (sums[i] > 0) {
                value.put(keys[i], expiry(card, i));
            }
        }
        return value.put("rankCode", Integer.toString(rank(card)));
    }

    private Object cardInfo(JSONObject q) throws JSONException {
        Card card = session(q).card;
        int rank = rank(card);
        return new JSONObject().put("card_number", card.number).put("pin_code", card.pin)
                .put("card_rank", rank).put("card_rankname", new String[] {"レギュラー", "ブロンズ", "シルバー", "ゴールド"}[rank - 1]);
    }

    /** The page [offset, offset+limit) when the app sends limit, else everything. */
    private static <T> List<T> page(List<T> rows, JSONObject q) {
        if (!q.has("limit")) {
            return rows;
        }
        int offset = Math.max(0, Math.min(rows.size(), q.optInt("offset", 0)));
        int limit = Math.max(0, q.optInt("limit", 0));
        return rows.subList(offset, Math.min(rows.size(), offset + limit));
    }

    private String shopName(long id) {
        Shop shop = store.shops.get(id);
        return shop == null ? "" : shop.seed.optString("name", "");
    }

    private Object cardHistory(JSONObject q) throws JSONException {
        Card card = session(q).card;
        List<Deal> rows = page(card.history, q);
        JSONArray records = new JSONArray();
        for (Deal deal : rows) {
            JSONObject record = new JSONObject().put("dealNo", deal.no).put("reqClass", deal.code)
                    .put("regDate", deal.at).put("shopName", shopName(deal.shop));
            for (String field : HISTORY_FIELDS) {
                record.put(field, 0);
            }
            Object[] rule = DEALS.get(deal.code);
            if (rule != null) {
                record.put((String) rule[2], deal.amount);
            }
            records.put(record);
        }
        // the app reads records as one object when count is 1
        return new JSONObject().put("resultCode", 200).put("count", rows.size())
                .put("offset", q.has("limit") ? q.optInt("offset", 0) : 0).put("totalCount", card.history.size())
                .put("records", rows.size() == 1 ? records.get(0) : records);
    }

    private Object pointHistory(JSONObject q) throws JSONException {
        Card card = session(q).card;
        List<Deal> rows = page(card.points, q);
        JSONArray records = new JSONArray();
        for (Deal deal : rows) {
            records.put(new JSONObject().put("dealNo", deal.no).put("reqClass", deal.code).put("regDate", deal.at)
                    .put("shopName", shopName(deal.shop)).put("issuePoint", deal.issued).put("paidPoint", deal.used));
        }
        return new JSONObject().put("resultCode", 200).put("count", rows.size())
                .put("offset", q.has("limit") ? q.optInt("offset", 0) : 0).put("totalCount", card.points.size())
                .put("records", records);
    }

    private Object cardMerge(JSONObject q) {
        Account account = session(q);
        String number = str(q, "new_card_no");
        String pin = str(q, "new_pin_code");
        failIf(!number.matches("[0-9]{16}") || !pin.matches("[0-9]{6}"), 4);
        Card card = store.cards.get(number);
        failIf(card == null || !card.pin.equals(pin), 15);
        failIf(card.owner == account, 17);
        failIf(card.owner != null, 16);
        // the account's card moves onto the physical card, with its balances and history
        Card old = account.card;
        card.history.addAll(old.history);
        card.points.addAll(old.points);
        Store.sortNewestFirst(card);
        card.owner = account;
        account.card = card;
        store.cards.remove(old.number);
        return null;
    }

    private Object oneTimeToken(JSONObject q) throws JSONException {
        Card card = session(q).card;
        card.oneTimeToken = Store.digits(16);
        card.oneTimeExpiry = System.currentTimeMillis() + 10 * MINUTE;
        return new JSONObject().put("tokenizationId", Store.hex(8)).put("vdToken", card.oneTimeToken)
                .put("expirationDate", Store.stamp(card.oneTimeExpiry)).put("responseCode", "S12000")
                .put("responseMessage", "OK");
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogue

    private Object news(JSONObject q) throws JSONException {
        guest(q);
        String day = asOf(q);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : store.news) {
            if (visible(item, day)) {
                items.add(item);
            }
        }
        items.sort((a, b) -> b.optString("open").compareTo(a.optString("open")));
        JSONArray list = new JSONArray();
        int sort = q.has("limit") ? Math.max(0, q.optInt("offset", 0)) : 0;
        for (JSONObject item : page(items, q)) {
            long id = item.getLong("id");
            list.put(new JSONObject().put("id", id).put("title", item.getString("title")).put("prefecture", "")
                    .put("content", item.getString("content"))
                    .put("img_name", item.optBoolean("img") ? server.imageUrl("news-" + id) : "")
                    .put("thumb_name", server.imageUrl("news-" + id + "-t")).put("sort_num", ++sort)
                    .put("open_at", item.getString("open")).put("close_at", item.optString("close", "")));
        }
        return new JSONObject().put("total", items.size()).put("t_news", list);
    }

    private JSONObject shopJson(Shop shop, Account account) throws JSONException {
        JSONObject seed = shop.seed;
        Category root = store.root(shop.category);
        JSONObject json = new JSONObject().put("id", shop.id).put("code", seed.getString("code"))
                .put("name", seed.getString("name"))
                .put("is_favorite", account != null && account.favourites.contains(shop.id) ? "1" : "0")
                .put("zip", seed.optString("zip", "")).put("prefecture", root == null ? "" : root.name)
                .put("city", seed.optString("city", "")).put("other", seed.optString("other", ""))
                .put("tel", seed.optString("tel", "")).put("latitude", Double.toString(shop.lat))
                .put("longitude", Double.toString(shop.lng)).put("introduction", seed.optString("intro", ""))
                .put("thumb_url", server.imageUrl("shop-" + shop.id)).put("modified", seed.optString("modified", ""))
                .put("close_at", seed.optString("close", ""));
        JSONArray payments = new JSONArray();
        for (long id : shop.payments) {
            payments.put(masterEntry(id, store.payments.get(id), "payment"));
        }
        JSONArray genres = new JSONArray();
        for (long id : shop.genres) {
            genres.put(masterEntry(id, store.genres.get(id), "genre"));
        }
        return json.put("m_payment_services", payments).put("m_genres", genres);
    }

    private static boolean anyOf(JSONArray wanted, List<Long> has) {
        for (int i = 0; i < wanted.length(); i++) {
            if (has.contains(wanted.optLong(i))) {
                return true;
            }
        }
        return false;
    }

    private Object shops(JSONObject q) throws JSONException {
        Account account = guest(q);
        String day = asOf(q);
        long parent = q.has("parent_id") ? Long.parseLong(str(q, "parent_id")) : 0;
        String keyword = str(q, "keyword");
        JSONArray genres = q.optJSONArray("genre_ids");
        JSONArray ids = q.optJSONArray("shop_ids");
        JSONArray payments = q.optJSONArray("payment_service_ids");
        JSONArray list = new JSONArray();
        for (Shop shop : store.shops.values()) {
            if (visible(shop.seed, day) && (parent == 0 || store.within(shop.category, parent))
                    && (keyword.isEmpty() || matches(shop, keyword))
                    && (genres == null || anyOf(genres, shop.genres))
                    && (ids == null || anyOf(ids, List.of(shop.id)))
                    && (payments == null || anyOf(payments, shop.payments))) {
                list.put(shopJson(shop, account));
            }
        }
        return list;
    }

    private static boolean matches(Shop shop, String keyword) {
        JSONObject s = shop.seed;
        return (s.optString("name") + " " + s.optString("code") + " " + s.optString("city") + s.optString("other"))
                .contains(keyword);
    }

    private Object shopDistance(JSONObject q) throws JSONException {
        Account account = guest(q);
        String day = asOf(q);
        double lat = Double.parseDouble(str(q, "latitude"));
        double lng = Double.parseDouble(str(q, "longitude"));
        double distance = Double.parseDouble(str(q, "distance"));
        int limit = q.optInt("limit", 50);
        JSONArray payments = q.optJSONArray("payment_service_ids");
        List<Shop> found = new ArrayList<>();
        for (Shop shop : store.shops.values()) {
            if (visible(shop.seed, day) && metres(lat, lng, shop) <= distance
                    && (payments == null || anyOf(payments, shop.payments))) {
                found.add(shop);
            }
        }
        found.sort((a, b) -> Double.compare(metres(lat, lng, a), metres(lat, lng, b)));
        JSONArray list = new JSONArray();
        for (Shop shop : found.subList(0, Math.min(found.size(), Math.max(0, limit)))) {
            list.put(shopJson(shop, account));
        }
        return list;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat, double lng, Shop shop) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(shop.lat);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(shop.lng - lng) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private Object shopKeyword(JSONObject q) throws JSONException {
        String day = asOf(q);
        String keyword = str(q, "keyword").trim();
        JSONArray list = new JSONArray();
        for (Shop shop : store.shops.values()) {
            if (!keyword.isEmpty() && visible(shop.seed, day) && matches(shop, keyword)) {
                list.put(shopJson(shop, null));
            }
        }
        return list;
    }

    private Object categories(JSONObject q) throws JSONException {
        long parent = q.has("parent_id") ? Long.parseLong(str(q, "parent_id")) : 0;
        failIf(parent != 0 && !store.categories.containsKey(parent), 1);
        JSONArray list = new JSONArray();
        for (Category category : store.categories.values()) {
            if (category.parent == parent) {
                boolean leaf = store.categories.values().stream().noneMatch(c -> c.parent == category.id);
                list.put(new JSONObject().put("id", Long.toString(category.id))
                        .put("parent_id", Long.toString(category.parent)).put("is_end", leaf ? "1" : "0")
                        .put("display_name", category.name));
            }
        }
        return list;
    }

    private Object categoryNews(JSONObject q) throws JSONException {
        long parent = q.has("parent_id") ? Long.parseLong(str(q, "parent_id")) : 0;
        JSONArray list = new JSONArray();
        for (JSONArray row : store.categoryNews) {
            if (parent == 0 || store.within(row.getLong(0), parent)) {
                list.put(new JSONObject().put("title", row.getString(2)).put("shop_id", row.getLong(1)));
            }
        }
        return list;
    }

    private Object leaflets(JSONObject q) throws JSONException {
        guest(q);
        String day = asOf(q);
        JSONArray list = new JSONArray();
        for (JSONObject item : store.leaflets) {
            if (visible(item, day)) {
                long id = item.getLong("id");
                JSONArray images = new JSONArray();
                for (int page = 1; page <= item.getInt("pages"); page++) {
                    images.put(server.imageUrl("leaflet-" + id + "-" + page));
                }
                list.put(new JSONObject().put("title", item.getString("title")).put("prefecture", "")
                        .put("thumb_url", server.imageUrl("leaflet-" + id + "-t"))
                        .put("start_at", item.getString("open").replace('-', '/'))
                        .put("end_at", item.getString("close").replace('-', '/')).put("images", images));
            }
        }
        return list;
    }

    private Object homeImages(JSONObject q) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= store.banners; i++) {
            list.put(new JSONObject().put("app_img_url", server.imageUrl("banner-" + i))
                    .put("jump_url", server.pageUrl("banner-" + i)));
        }
        return list;
    }

    private JSONObject masterEntry(long id, String name, String kind) throws JSONException {
        JSONObject entry = new JSONObject().put("id", id).put("name", name);
        if (kind != null) {
            entry.put("icon_url", server.imageUrl(kind + "-" + id)).put("detail_url", server.pageUrl(kind + "-" + id));
        }
        return entry;
    }

    private Object master(Map<Long, String> names, String kind) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, String> entry : names.entrySet()) {
            list.put(masterEntry(entry.getKey(), entry.getValue(), kind));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Member profile, favourites, device

    private Object userUpdate(JSONObject q) throws JSONException {
        Account account = session(q);
        failIf(str(q, "last_name").isEmpty() || str(q, "first_name").isEmpty(), 1);
        JSONObject profile = new JSONObject();
        for (String key : new String[] {"last_name", "first_name", "last_name_kana", "first_name_kana", "zip",
                "prefecture", "city", "other", "tel"}) {
            profile.put(key, str(q, key));
        }
        if (!str(q, "birthday").isEmpty()) {
            profile.put("birthday", LocalDate.parse(str(q, "birthday")).toString());
        }
        profile.put("gender", q.optInt("gender", 0)).put("living_together", q.optInt("living_together", 0))
                .put("purpose", q.optInt("purpose", 0));
        JSONArray reasons = new JSONArray();
        JSONArray given = q.optJSONArray("reason_ids");
        for (int i = 0; given != null && i < given.length(); i++) {
            if (store.reasons.containsKey(given.getLong(i))) {
                reasons.put(given.getLong(i));
            }
        }
        profile.put("reason_ids", reasons);
        List<Long> favourites = new ArrayList<>();
        JSONArray shops = q.optJSONArray("t_shop_id");
        for (int i = 0; shops != null && i < shops.length(); i++) {
            if (!shops.isNull(i)) {
                failIf(!store.shops.containsKey(shops.getLong(i)), 1);
                favourites.add(shops.getLong(i));
            }
        }
        account.profile = profile;
        account.favourites.clear();
        account.favourites.addAll(favourites);
        return null;
    }

    private Object userProfile(JSONObject q) throws JSONException {
        Account account = session(q);
        if (account.profile == null) {
            return new JSONArray();
        }
        JSONObject value = new JSONObject(account.profile.toString());
        if (value.has("birthday")) {
            value.put("birthday", value.getString("birthday") + "T00:00:00");
        }
        return value.put("t_shop_id", new JSONArray(account.favourites));
    }

    private Object userDelete(JSONObject q) {
        session(q).profile = null;
        return null;
    }

    private Object favourite(JSONObject q, boolean add) throws JSONException {
        Account account = session(q);
        long id = q.optLong("id", 0);
        if (add) {
            failIf(!store.shops.containsKey(id), 1);
            account.favourites.add(id);
        } else {
            account.favourites.remove(id);
        }
        return new JSONObject().put("t_shop_id", id);
    }

    private Object deviceUpdate(JSONObject q) {
        Account account = session(q);
        if (q.has("device_token") && !q.isNull("device_token")) {
            account.deviceToken = str(q, "device_token");
        }
        account.push = q.optInt("is_push", 0) == 1 ? 1 : 0;
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Account: login, two-step, register, mail change, password, leave

    private Object login(JSONObject q) throws JSONException {
        Account account = store.account(str(q, "email"));
        failIf(account == null || !account.password.equals(str(q, "password")), 7);
        if (account.authority == 2 || (q.optBoolean("is_register", false) && !account.loggedInOnce)) {
            return issueToken(account);
        }
        TwoStep twoStep = new TwoStep();
        twoStep.account = account;
        twoStep.code = Store.digits(4);
        twoStep.expiry = System.currentTimeMillis() + CODE_LIFETIME;
        store.twoStep.put(account.email.toLowerCase(), twoStep);
        server.mail("twoStep", account.email, twoStep.code, "", "");
        return new JSONArray();
    }

    private Object twoStepAuth(JSONObject q) throws JSONException {
        String email = str(q, "email").toLowerCase();
        TwoStep twoStep = store.twoStep.get(email);
        if (twoStep == null || twoStep.attempts >= TWO_STEP_TRIES || System.currentTimeMillis() > twoStep.expiry
                || store.account(email) != twoStep.account) {
            store.twoStep.remove(email);
            throw fail(23);
        }
        if (!twoStep.code.equals(str(q, "auth_code"))) {
            if (++twoStep.attempts >= TWO_STEP_TRIES) {
                store.twoStep.remove(email);
                throw fail(23);
            }
            throw fail(21);
        }
        store.twoStep.remove(email);
        return issueToken(twoStep.account);
    }

    private Object twoStepResend(JSONObject q) {
        TwoStep twoStep = store.twoStep.get(str(q, "email").toLowerCase());
        failIf(twoStep == null, 23);
        twoStep.code = Store.digits(4);
        twoStep.attempts = 0;
        twoStep.expiry = System.currentTimeMillis() + CODE_LIFETIME;
        server.mail("twoStep", twoStep.account.email, twoStep.code, "", "");
        return null;
    }

    private Object registerRequest(JSONObject q) throws JSONException {
        String email = str(q, "email");
        checkEmail(email);
        failIf(store.account(email) != null, 6);
        return new JSONObject().put("auth_code", newPending(0, email, null, "register").requestToken);
    }

    private Object confirmCode(JSONObject q) {
        int type = q.optInt("type", -1);
        Pending pending = store.pending.get(str(q, "auth_code"));
        failIf(pending == null || pending.type != type, 13);
        failIf(type == 2 ? session(q) != pending.account : !pending.email.equalsIgnoreCase(str(q, "email")), 13);
        failIf(pending.attempts >= CODE_TRIES || System.currentTimeMillis() > pending.expiry, 14);
        if (!pending.code.equals(str(q, "email_auth_code"))) {
            throw fail(++pending.attempts >= CODE_TRIES ? 14 : 21);
        }
        pending.confirmed = true;
        return null;
    }

    private Object register(JSONObject q) throws JSONException {
        String email = str(q, "email");
        checkEmail(email);
        checkPassword(str(q, "password"));
        failIf(store.account(email) != null, 6);
        Card card = null;
        if (q.has("card_number")) {
            String number = str(q, "card_number");
            card = store.cards.get(number);
            failIf(card == null || !card.pin.equals(str(q, "pin_code")), 15);
            failIf(card.owner != null, 16);
        }
        takeConfirmed(str(q, "auth_code"), 0, email, 14);
        Account account = new Account();
        account.email = email;
        account.password = str(q, "password");
        account.memberNumber = store.newMemberNumber();
        account.authority = 1;
        boolean mobile = card == null;
        account.card = mobile ? store.newCard() : card;
        account.card.owner = account;
        store.accounts.put(email.toLowerCase(), account);
        return new JSONObject().put("member_number", account.memberNumber).put("card_number", account.card.number)
                .put("mobile_card_number", mobile ? account.card.number : "").put("rank_name", "レギュラー");
    }

    private Object mailChangeRequest(JSONObject q) throws JSONException {
        Account account = session(q);
        String email = str(q, "email");
        checkEmail(email);
        failIf(store.account(email) != null, 6);
        return new JSONObject().put("auth_code", newPending(2, email, account, "mailChange").requestToken);
    }

    private Object mailChange(JSONObject q) {
        Account account = session(q);
        String email = str(q, "email");
        checkEmail(email);
        Pending pending = pendingOf(str(q, "auth_code"));
        failIf(pending != null && pending.account != account, 13);
        takeConfirmed(str(q, "auth_code"), 2, email, 13);
        failIf(store.account(email) != null, 6);
        store.accounts.remove(account.email.toLowerCase());
        account.email = email;
        store.accounts.put(email.toLowerCase(), account);
        return null;
    }

    private Object reAuth(JSONObject q) {
        Session session = sessionOf(q);
        failIf(!session.account.password.equals(str(q, "password")), 7);
        session.reAuthAt = System.currentTimeMillis();
        return null;
    }

    private Object passwordChange(JSONObject q) {
        Session session = sessionOf(q);
        failIf(System.currentTimeMillis() - session.reAuthAt > 5 * MINUTE, 7);
        checkPassword(str(q, "password"));
        session.account.password = str(q, "password");
        session.reAuthAt = 0;
        return null;
    }

    private Object passwordResetRequest(JSONObject q) throws JSONException {
        String email = str(q, "email");
        checkEmail(email);
        Account account = store.account(email);
        failIf(account == null, 19);
        return new JSONObject().put("auth_code", newPending(1, account.email, account, "reset").requestToken);
    }

    private Object passwordReset(JSONObject q) {
        String email = str(q, "email");
        checkEmail(email);
        checkPassword(str(q, "password"));
        Pending pending = takeConfirmed(str(q, "auth_code"), 1, email, 13);
        Account account = store.account(email);
        failIf(account == null || account != pending.account, 19);
        account.password = str(q, "password");
        endSessions(account);
        return null;
    }

    private Object logout(JSONObject q) {
        sessionOf(q);
        store.sessions.remove(str(q, "token"));
        return null;
    }

    private Object leave(JSONObject q) {
        Account account = session(q);
        // its tokens now answer "withdrawn" (9)
        store.sessions.entrySet().removeIf(e -> e.getValue().account == account && store.withdrawnTokens.add(e.getKey()));
        store.accounts.remove(account.email.toLowerCase());
        store.withdrawn.put(account.email.toLowerCase(), account);
        store.pending.values().removeIf(p -> p.account == account);
        store.twoStep.remove(account.email.toLowerCase());
        account.card.owner = null;
        return null;
    }

    /** Brings back a withdrawn account by its email and password (7 otherwise); its old tokens stay dead, its card comes back if still free. */
    private Object restoration(JSONObject q) {
        String email = str(q, "email").toLowerCase();
        Account account = store.withdrawn.get(email);
        failIf(account == null || !account.password.equals(str(q, "password")), 7);
        failIf(store.account(email) != null, 6);
        if (account.card.owner != null || !store.cards.containsKey(account.card.number)) {
            account.card = store.newCard();
        }
        account.card.owner = account;
        store.withdrawn.remove(email);
        store.accounts.put(email, account);
        return null;
    }

    private Object accountGet(JSONObject q) throws JSONException {
        Account account = session(q);
        if ((q.has("member_number") && !str(q, "member_number").equals(account.memberNumber))
                || (q.has("email") && !str(q, "email").equalsIgnoreCase(account.email))) {
            throw fail(1);
        }
        return new JSONObject().put("email", account.email).put("member_number", account.memberNumber);
    }
}
