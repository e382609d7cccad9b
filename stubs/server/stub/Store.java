package stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the stand-in for the app's server (local runs and tests only): accounts, sessions,
 * pending mail codes, the card registry and the catalogue, loaded from stubs/seed.json.
 * Everything the endpoints reply is computed from this state.
 */
final class Store {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    /** A member account. */
    static final class Account {
        String email, password, memberNumber, deviceToken = "";
        int authority, push;
        Card card;
        JSONObject profile;
        final Set<Long> favourites = new LinkedHashSet<>();
        boolean loggedInOnce;
    }

    /** A card in the registry, with its ledger rows (newest first). */
    static final class Card {
        String number, pin, oneTimeToken;
        long oneTimeExpiry;
        Account owner;
        final List<Deal> history = new ArrayList<>(), points = new ArrayList<>();
    }

    /** One ledger row: amount for the card history, issued/used for the point history. */
    static final class Deal {
        String no, code, at;
        long shop;
        int amount, issued, used;
    }

    /** A login session. */
    static final class Session {
        Account account;
        long issued, reAuthAt;
    }

    /** A mailed code waiting to be confirmed: type 0 register, 1 password reset, 2 mail change. */
    static final class Pending {
        String requestToken, linkToken, email, code;
        int type, attempts;
        Account account;
        boolean confirmed;
        long expiry;
    }

    /** A two-step login code. */
    static final class TwoStep {
        Account account;
        String code;
        int attempts;
        long expiry;
    }

    /** Catalogue entries. */
    static final class Category {
        long id, parent;
        String name;
    }

    static final class Shop {
        long id, category;
        JSONObject seed;
        double lat, lng;
        final List<Long> genres = new ArrayList<>(), payments = new ArrayList<>();
    }

    String customer, memberInformation, terms, privacy;
    int banners;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Set<String> withdrawnTokens = new LinkedHashSet<>();
    /** Accounts that left, by lower-case email, until account/restoration brings one back. */
    final Map<String, Account> withdrawn = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, TwoStep> twoStep = new HashMap<>();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<Long, String> genres = new LinkedHashMap<>();
    final Map<Long, String> payments = new LinkedHashMap<>();
    final Map<Long, String> reasons = new LinkedHashMap<>();
    final Map<Long, Shop> shops = new LinkedHashMap<>();
    final List<JSONArray> categoryNews = new ArrayList<>();
    final List<JSONObject> news = new ArrayList<>();
    final List<JSONObject> leaflets = new ArrayList<>();
    final Map<String, JSONArray> postcodes = new HashMap<>();
    long nextMember = 1000000000L, nextDeal = 1;

    /** Reads the seed file: system property stub.seed, else stubs/seed.json in the working directory or a parent. */
    static Store load() throws Exception {
        String given = System.getProperty("stub.seed");
        Path path = given != null ? Paths.get(given) : null;
        for (Path dir = Paths.get("").toAbsolutePath(); path == null && dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs").resolve("seed.json");
            if (Files.isRegularFile(candidate)) {
                path = candidate;
            }
        }
        if (path == null) {
            throw new IllegalStateException("stubs/seed.json not found (set -Dstub.seed=PATH)");
        }
        Store store = new Store();
        store.fill(new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)));
        return store;
    }

    /** Row handler for {@link #each}. */
    interface Row<T> {
        void take(T row) throws JSONException;
    }

    @SuppressWarnings("unchecked")
    static <T> void each(JSONArray list, Row<T> handler) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            handler.take((T) list.get(i));
        }
    }

    private void fill(JSONObject seed) throws JSONException {
        customer = seed.getString("customer");
        memberInformation = seed.optString("memberInformation", "");
        terms = seed.getString("terms");
        privacy = seed.getString("privacy");
        banners = seed.optInt("banners", 0);
        each(seed.getJSONArray("categories"), (JSONArray row) -> {
            Category category = new Category();
            category.id = row.getLong(0);
            category.parent = row.getLong(1);
            category.name = row.getString(2);
            categories.put(category.id, category);
        });
        each(seed.getJSONArray("genres"), (JSONArray row) -> genres.put(row.getLong(0), row.getString(1)));
        each(seed.getJSONArray("payments"), (JSONArray row) -> payments.put(row.getLong(0), row.getString(1)));
        each(seed.getJSONArray("reasons"), (JSONArray row) -> reasons.put(row.getLong(0), row.getString(1)));
        each(seed.getJSONArray("shops"), (JSONObject row) -> {
            Shop shop = new Shop();
            shop.id = row.getLong("id");
            shop.category = row.getLong("cat");
            shop.seed = row;
            shop.lat = row.getDouble("lat");
            shop.lng = row.getDouble("lng");
            each(row.getJSONArray("genres"), (Number id) -> shop.genres.add(id.longValue()));
            each(row.getJSONArray("pays"), (Number id) -> shop.payments.add(id.longValue()));
            shops.put(shop.id, shop);
        });
        each(seed.getJSONArray("categoryNews"), (JSONArray row) -> categoryNews.add(row));
        each(seed.getJSONArray("news"), (JSONObject row) -> news.add(row));
        each(seed.getJSONArray("leaflets"), (JSONObject row) -> leaflets.add(row));
        JSONObject codes = seed.getJSONObject("postcodes");
        for (String zip : codes.keySet()) {
            postcodes.put(zip, codes.getJSONArray(zip));
        }
        each(seed.getJSONArray("cards"), (JSONObject row) -> {
            Card card = new Card();
            card.number = row.getString("number");
            card.pin = row.getString("pin");
            each(row.getJSONArray("history"), (JSONArray line) ->
                    card.history.add(deal(line.getString(0), line.getString(1), line.getLong(2), line.getInt(3), 0, 0)));
            each(row.getJSONArray("points"), (JSONArray line) -> card.points.add(
                    deal(line.getString(0), line.getString(1), line.getLong(2), 0, line.getInt(3), line.getInt(4))));
            sortNewestFirst(card);
            cards.put(card.number, card);
        });
        each(seed.getJSONArray("accounts"), (JSONObject row) -> {
            Account account = new Account();
            account.email = row.getString("email");
            account.password = row.getString("password");
            account.memberNumber = row.getString("member");
            nextMember = Math.max(nextMember, Long.parseLong(account.memberNumber));
            account.authority = row.getInt("authority");
            account.card = cards.get(row.getString("card"));
            account.card.owner = account;
            account.profile = row.optJSONObject("profile");
            each(row.getJSONArray("favourites"), (Number id) -> account.favourites.add(id.longValue()));
            account.loggedInOnce = true;
            accounts.put(account.email.toLowerCase(), account);
        });
    }

    Deal deal(String code, String at, long shop, int amount, int issued, int used) {
        Deal deal = new Deal();
        deal.no = String.format("%010d", nextDeal++);
        deal.code = code;
        deal.at = at;
        deal.shop = shop;
        deal.amount = amount;
        deal.issued = issued;
        deal.used = used;
        return deal;
    }

    static void sortNewestFirst(Card card) {
        card.history.sort((a, b) -> b.at.compareTo(a.at));
        card.points.sort((a, b) -> b.at.compareTo(a.at));
    }

    Card newCard() {
        Card card = new Card();
        do {
            card.number = "9" + digits(15);
        } while (cards.containsKey(card.number));
        card.pin = digits(6);
        cards.put(card.number, card);
        return card;
    }

    String newMemberNumber() {
        return Long.toString(++nextMember);
    }

    Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    String categoryName(long id) {
        Category category = categories.get(id);
        return category == null ? "" : category.name;
    }

    /** The top-level category above the given one (its name is the shop's prefecture). */
    Category root(long id) {
        Category category = categories.get(id);
        while (category != null && category.parent != 0 && categories.containsKey(category.parent)) {
            category = categories.get(category.parent);
        }
        return category;
    }

    boolean within(long category, long ancestor) {
        for (Category c = categories.get(category); c != null; c = categories.get(c.parent)) {
            if (c.id == ancestor) {
                return true;
            }
            if (c.parent == 0) {
                break;
            }
        }
        return false;
    }

    static String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return text.toString();
    }

    static String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return text.toString();
    }

    static String stamp(long millis) {
        return LocalDateTime.ofEpochSecond(millis / 1000, 0, ZoneOffset.UTC).format(STAMP);
    }

    static long millis(String stamp) {
        return LocalDateTime.parse(stamp, STAMP).toEpochSecond(ZoneOffset.UTC) * 1000;
    }
}
