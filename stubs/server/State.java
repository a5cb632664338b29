// Stand-in for the app's server: its in-memory state (the seed data file and every user) while it runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One app user. Counters named *Today belong to `day` and restart when a new day is seen. */
    static final class User {
        final String uid, token, createdAt;
        String nickname, head, deviceId, wxCode;
        int coins, newBalance, totalReds, totalDraws, doubleCards;
        LocalDate day;
        final Map<String, Integer> redToday = new HashMap<>(), usesToday = new HashMap<>(), usesEver = new HashMap<>();
        int freeDraws, draws, bankToday, bankYesterday;
        boolean bankReceived;
        long lastActiveRed;
        final Set<LocalDate> activeDays = new HashSet<>();
        User parent;
        String boundAt;
        final List<User> friends = new ArrayList<>();
        double profitTotal, profitToday;
        final List<Cash> cash = new ArrayList<>();

        User(String uid, String token, String createdAt) {
            this.uid = uid;
            this.token = token;
            this.createdAt = createdAt;
        }
    }

    /** A withdrawal request: pending until pay_after_seconds have passed, then paid. */
    static final class Cash {
        final int id;
        final String yuan;
        final long at = System.currentTimeMillis();

        Cash(int id, String yuan) {
            this.id = id;
            this.yuan = yuan;
        }
    }

    final JsonObject seed;
    final Random random = new Random();
    final Map<String, User> byToken = new HashMap<>(), byUid = new HashMap<>(), byDevice = new HashMap<>(), byWx = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final List<JsonObject> bots = new ArrayList<>();
    final int[] botPopularity;
    private long lastUid;
    private int lastCashId;

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) bots.add(e.getAsJsonObject());
        botPopularity = new int[bots.size()];
        for (int i = 0; i < botPopularity.length; i++) botPopularity[i] = between(obj("popularity").getAsJsonArray("bot_score"));
        lastUid = seed.get("first_uid").getAsLong() - 1;
    }

    /** seed.json from the class path (the build copies it beside these classes), else from the source folder. */
    static JsonObject loadSeed() throws IOException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    JsonObject obj(String key) {
        return seed.getAsJsonObject(key);
    }

    /** A random whole number in the seed's [min, max] range. */
    int between(JsonArray range) {
        int lo = range.get(0).getAsInt(), hi = range.get(1).getAsInt();
        return lo + random.nextInt(hi - lo + 1);
    }

    User create(String deviceId, String wxCode) {
        User u = new User(String.valueOf(++lastUid), UUID.randomUUID().toString().replace("-", ""), LocalDateTime.now().format(TIME));
        JsonObject nu = obj("new_user");
        u.head = "head" + (1 + random.nextInt(nu.get("heads").getAsInt()));
        u.nickname = (wxCode == null ? "游客" : "微信用户") + u.uid.substring(u.uid.length() - 4);
        u.newBalance = between(nu.getAsJsonArray("gift"));
        u.coins = u.newBalance;
        u.day = LocalDate.now();
        resetDay(u);
        u.bankYesterday = between(obj("bank").getAsJsonArray("new_user_yesterday"));
        users.add(u);
        byToken.put(u.token, u);
        byUid.put(u.uid, u);
        if (deviceId != null) {
            u.deviceId = deviceId;
            byDevice.put(deviceId, u);
        }
        if (wxCode != null) bindWx(u, wxCode);
        return u;
    }

    void bindWx(User u, String code) {
        u.wxCode = code;
        byWx.put(code, u);
    }

    /** Marks the user active today and rolls the daily counters. */
    void touch(User u) {
        roll(u);
        u.activeDays.add(u.day);
    }

    /** On a new day: today's piggy bank becomes yesterday's (only if it was yesterday), counters restart. */
    void roll(User u) {
        LocalDate today = LocalDate.now();
        if (today.equals(u.day)) return;
        u.bankYesterday = today.minusDays(1).equals(u.day) ? u.bankToday : 0;
        u.day = today;
        resetDay(u);
    }

    private void resetDay(User u) {
        u.bankToday = 0;
        u.bankReceived = false;
        u.redToday.clear();
        u.usesToday.clear();
        u.profitToday = 0;
        u.freeDraws = obj("wheel").get("free").getAsInt();
        u.draws = obj("wheel").get("daily").getAsInt();
    }

    /** Credits a claimed red packet; the inviter earns the invite rate of it as profit (yuan). */
    void earnRed(User u, int coins) {
        u.coins += coins;
        u.totalReds++;
        if (u.parent != null) {
            roll(u.parent);
            double p = coins / 10000.0 * obj("invite").get("rate").getAsDouble();
            u.parent.profitTotal += p;
            u.parent.profitToday += p;
        }
    }

    int popularity(User u) {
        JsonObject p = obj("popularity");
        return u.totalReds * p.get("per_red").getAsInt() + u.friends.size() * p.get("per_friend").getAsInt()
                + u.totalDraws * p.get("per_draw").getAsInt();
    }

    int nextCashId() {
        return ++lastCashId;
    }

    /** This server's address, for the picture URLs it hands out. */
    static volatile String base = "";

    /** A user's picture, served by this server at /picture/. */
    static String avatar(String head) {
        return base + "/picture/" + head + ".png";
    }
}
