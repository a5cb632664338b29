// Stand-in for the app's server: the endpoints of App.api, InviteApi and the update check, over State.
package server;

import com.am.jy.AmJy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.State.User;

/**
 * Answers the app's endpoints from the shared State: handle dispatches on the path, serving four
 * paths without a token and, for the rest, finding the user by token, failing with 401 when there
 * is none and touching the user before the endpoint runs. Each endpoint reads its rules from
 * State's config objects, changes the user's counters, such as coins, red packets, draws and
 * withdrawal uses, and wraps the result in a Reply. handle and apk are synchronized on this Api,
 * so their calls run one at a time.
 */
final class Api {
    /** One answer: RespJson's code, message and data. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    final State state;

    Api(State state) {
        this.state = state;
    }

    private static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    private static Reply ok(String message, Object data) {
        return new Reply(200, message, data);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    /** Answers path, or null when no endpoint has that path. */
    synchronized Reply handle(String path, Map<String, String> p, String token, String base) {
        switch (path) {
            case "/api_v2/getToken": return getToken(p, token);
            case "/api_v2/isCanTourist": return ok(StubServer.map("is_shield", state.seed.get("tourist").getAsInt()));
            case "/api_v2/getCoolingTime": return ok(StubServer.map("cur_time", System.currentTimeMillis() / 1000));
            case "/api_v2/app/checkUpdate": return checkUpdate(base);
        }
        User u = token == null ? null : state.byToken.get(token);
        if (u == null) return fail(401, "登录已失效，请重新登录");
        state.touch(u);
        switch (path) {
            case "/api_v2/getPacketConfig": return packetConfig(u);
            case "/api_v2/getActiveRedPacket": return activeRedPacket(u);
            case "/api_v2/getRedPacket": return redPacket(u, p);
            case "/api_v2/withdrawIndex": return withdrawIndex(u);
            case "/api_v2/tixian": return tixian(u, p);
            case "/api_v2/tixianRecord": return tixianRecord(u);
            case "/api_v2/getPassRanking": return passRanking();
            case "/api_v2/getPopularityRanking": return popularityRanking(u);
            case "/api_v2/receiveYesterdayBank": return receiveYesterdayBank(u);
            case "/api_v2/turntableList": return ok(StubServer.map("free_num", u.freeDraws, "surplus_num", u.draws, "next_time", nextMidnight()));
            case "/api_v2/luckDraw": return luckDraw(u);
            case "/api_v2/commonInvite/lists": return inviteLists(u);
            case "/api_v2/commonInvite/addInvite": return addInvite(u, p.get("invite_id"));
            case "/api_v2/commonInvite/detail": return inviteDetail(p.get("invite_id"));
            case "/api_v2/commonInvite/shareDetail": return ok(StubServer.map("headimgurl", State.avatar(u.head), "invite_id", u.uid,
                    "invite_url", base + "/download/app.apk?invite_id=" + u.uid, "nickname", u.nickname, "is_bind", u.wxCode == null ? 0 : 1));
            case "/api_v2/commonInvite/myFriend": return myFriend(u);
            case "/api_v2/withdraw/config": return withdrawConfig();
            default: return null;
        }
    }

    // ---- login ----

    /**
     * device_id finds or makes a tourist. code (a WeChat sign-in code) finds its user; an unknown code is bound
     * to the caller's account (valid token header, else the device's user) when that has no WeChat yet,
     * otherwise it makes a new user.
     */
    private Reply getToken(Map<String, String> p, String token) {
        String device = blankToNull(p.get("device_id")), code = blankToNull(p.get("code"));
        if (device == null && code == null) return fail(400, "缺少device_id或code");
        User u;
        boolean isNew = false;
        if (code != null) {
            u = state.byWx.get(code);
            if (u == null) {
                User owner = token == null ? null : state.byToken.get(token);
                if (owner == null && device != null) owner = state.byDevice.get(device);
                if (owner != null && owner.wxCode == null) {
                    state.bindWx(owner, code);
                    u = owner;
                } else {
                    u = state.create(owner == null ? device : null, code);
                    isNew = true;
                }
            }
        } else {
            u = state.byDevice.get(device);
            if (u == null) {
                u = state.create(device, null);
                isNew = true;
            }
        }
        state.touch(u);
        return ok(StubServer.map("user", StubServer.map("api_token", u.token, "created_at", u.createdAt,
                "headimgurl", State.avatar(u.head), "is_new", isNew, "new_balance", isNew ? u.newBalance : 0,
                "nickname", u.nickname, "uid", u.uid)));
    }

    // ---- chat config and red packets ----

    /** The config as DataRepository reads it: JSON, encrypted by AmJy, Base64 again into pm, with its iv. */
    private Reply packetConfig(User u) {
        JsonObject chat = state.obj("chat");
        List<JsonObject> bots = new ArrayList<>(state.bots);
        Collections.shuffle(bots, state.random);
        List<Object> users = new ArrayList<>();
        for (JsonObject b : bots.subList(0, Math.min(chat.get("users").getAsInt(), bots.size()))) {
            users.add(StubServer.map("avatar", State.avatar(b.get("head").getAsString()), "nickname", b.get("nickname").getAsString()));
        }
        Map<String, Object> cfg = StubServer.map("user_list", users, "balance", u.coins / 10000f,
                "chat_second", chat.get("chat_second").getAsInt(), "content", state.seed.get("content").toString(),
                "currency_num", u.coins, "family_plot", state.seed.get("family").toString(),
                "red_packet_second", chat.get("red_packet_second").getAsInt(), "subject_list", state.seed.get("questions").toString(),
                "bank_data", bank(u), "is_show_bank", state.obj("bank").get("show").getAsBoolean(),
                "user_plan", chat.get("user_plan").getAsString());
        String iv = AmJy.getIvParam();
        String cipher = AmJy.result(StubServer.GSON.toJson(cfg), iv);
        return ok(StubServer.map("pm", Base64.getEncoder().encodeToString(cipher.getBytes(StandardCharsets.UTF_8)), "iv", iv));
    }

    private Map<String, Object> bank(User u) {
        return StubServer.map("yesterday_bonus", u.bankReceived ? 0 : u.bankYesterday, "today_bonus", u.bankToday);
    }

    /** A reward for the action asked (receive_red, receive_spirit), within that action's daily limit. */
    private Reply redPacket(User u, Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        JsonObject rule = state.obj("red_packet").getAsJsonObject(action);
        if (rule == null) return fail(400, "未知的领取类型");
        int limit = rule.get("daily").getAsInt(), used = u.redToday.containsKey(action) ? u.redToday.get(action) : 0;
        if (used >= limit) return fail(251, "今日观看视频次数已达上限");
        u.redToday.put(action, used + 1);
        int bonus = state.between(rule.getAsJsonArray("bonus"));
        if ("receive_red".equals(action)) {
            if (u.doubleCards > 0) {
                u.doubleCards--;
                bonus *= 2;
            }
            state.earnRed(u, bonus);
            u.bankToday += Math.max(1, bonus * state.between(state.obj("bank").getAsJsonArray("save_percent")) / 100);
        } else {
            u.coins += bonus;
        }
        // surplus_red: the red packets left today, whatever the action (the app stops red packets at 0).
        int redsLeft = state.obj("red_packet").getAsJsonObject("receive_red").get("daily").getAsInt() - u.redToday.getOrDefault("receive_red", 0);
        return ok(StubServer.map("red_bonus", StubServer.map("bonus", bonus, "bonus_balance", bonus / 10000f, "surplus_red", redsLeft),
                "bank_info", bank(u)));
    }

    /** The notification's red packet: one per interval_seconds; none available answers bonus 0. */
    private Reply activeRedPacket(User u) {
        JsonObject rule = state.obj("active");
        long now = System.currentTimeMillis();
        if (u.lastActiveRed != 0 && now - u.lastActiveRed < rule.get("interval_seconds").getAsLong() * 1000) {
            return ok(StubServer.map("red_bonus", StubServer.map("bonus", 0, "bonus_balance", "0")));
        }
        u.lastActiveRed = now;
        int bonus = state.between(rule.getAsJsonArray("bonus"));
        state.earnRed(u, bonus);
        return ok(StubServer.map("red_bonus", StubServer.map("bonus", bonus, "bonus_balance", yuan(bonus))));
    }

    private Reply receiveYesterdayBank(User u) {
        if (u.bankReceived) return fail(201, "昨日存钱罐已领取，明天再来吧~");
        if (u.bankYesterday <= 0) return fail(201, "昨日存钱罐是空的，明天再来吧~");
        int amount = u.bankYesterday;
        u.coins += amount;
        u.bankReceived = true;
        // today_bonus is what today's bank grows by (the app adds it); yesterday_bonus what was paid out.
        return ok("领取成功，获得" + amount + "红包券", StubServer.map("yesterday_bonus", amount, "today_bonus", 0));
    }

    // ---- withdraw ----

    private JsonObject option(String id) {
        for (JsonElement e : state.obj("withdraw").getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int cost(JsonObject o) {
        return new BigDecimal(o.get("yuan").getAsString()).movePointRight(4).intValue();
    }

    private static int left(User u, JsonObject o) {
        Map<String, Integer> uses = "life".equals(o.get("per").getAsString()) ? u.usesEver : u.usesToday;
        Integer n = uses.get(o.get("id").getAsString());
        return o.get("times").getAsInt() - (n == null ? 0 : n);
    }

    /** Why u may not take option o now, or "" when it may. */
    private String refusal(User u, JsonObject o) {
        if (left(u, o) <= 0) {
            return "life".equals(o.get("per").getAsString()) ? "该档位仅可提现" + o.get("times").getAsInt() + "次" : "今日该档位提现次数已用完，明天再来吧~";
        }
        JsonObject need = o.getAsJsonObject("need");
        if (need.has("reds") && u.totalReds < need.get("reds").getAsInt()) {
            return "累计领取" + need.get("reds").getAsInt() + "个红包后可提现，当前" + u.totalReds + "个";
        }
        if (need.has("days") && u.activeDays.size() < need.get("days").getAsInt()) {
            return "累计活跃" + need.get("days").getAsInt() + "天后可提现，当前" + u.activeDays.size() + "天";
        }
        if (u.coins < cost(o)) return "红包券不足，还差" + (cost(o) - u.coins) + "红包券";
        return "";
    }

    private Reply withdrawIndex(User u) {
        List<Object> list = new ArrayList<>();
        JsonArray options = state.obj("withdraw").getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = options.get(i).getAsJsonObject();
            int left = Math.max(0, left(u, o));
            String prefix = o.get("tag").getAsString();
            String why = refusal(u, o);
            list.add(StubServer.map("allow_time", o.get("times").getAsInt(), "balance", o.get("yuan").getAsString(),
                    "condition", o.get("need"), "currency_num", cost(o), "enable", 1, "goods_type", 1,
                    "id", o.get("id").getAsString(), "index", i, "is_can", why.isEmpty(),
                    "tag", (prefix.isEmpty() ? "" : prefix + " ") + (left > 0 ? "剩余" + left + "次" : "0次"), "alert_desc", why));
        }
        return ok(StubServer.map("advance_list", list, "member_currency_info", StubServer.map("balance", u.coins / 10000f, "currency_num", u.coins)));
    }

    private Reply tixian(User u, Map<String, String> p) {
        JsonObject o = option(p.get("id"));
        if (o == null) return fail(400, "提现档位不存在");
        if (blankToNull(p.get("deviceId")) == null) return fail(400, "设备信息缺失");
        String why = refusal(u, o);
        if (!why.isEmpty()) return fail(201, why);
        u.coins -= cost(o);
        String id = o.get("id").getAsString();
        Map<String, Integer> uses = "life".equals(o.get("per").getAsString()) ? u.usesEver : u.usesToday;
        uses.put(id, uses.containsKey(id) ? uses.get(id) + 1 : 1);
        u.cash.add(new State.Cash(state.nextCashId(), o.get("yuan").getAsString() + "元"));
        return ok("提现申请已提交，最晚1个工作日内转入您的微信账号", null);
    }

    private Reply tixianRecord(User u) {
        long payAfter = state.obj("withdraw").get("pay_after_seconds").getAsLong() * 1000, now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (State.Cash c : u.cash) {
            String at = LocalDateTime.ofInstant(Instant.ofEpochMilli(c.at), ZoneId.systemDefault()).format(State.TIME);
            list.add(StubServer.map("balance", c.yuan, "created_at", at, "id", c.id, "status", now - c.at >= payAfter ? "已到账" : "审核中"));
        }
        return ok(list);
    }

    // ---- wheel ----

    private Reply luckDraw(User u) {
        if (u.draws <= 0) return fail(221, "今天抽奖次数已用完，明天再来吧~");
        u.draws--;
        if (u.freeDraws > 0) u.freeDraws--;
        JsonArray prizes = state.obj("wheel").getAsJsonArray("prizes");
        int total = 0;
        for (JsonElement e : prizes) total += e.getAsJsonObject().get("weight").getAsInt();
        int roll = state.random.nextInt(total), index = 0;
        while (roll >= prizes.get(index).getAsJsonObject().get("weight").getAsInt()) {
            roll -= prizes.get(index).getAsJsonObject().get("weight").getAsInt();
            index++;
        }
        JsonObject prize = prizes.get(index).getAsJsonObject();
        int type = prize.get("type").getAsInt(), amount = state.between(prize.getAsJsonArray("amount"));
        if (type == 104) u.doubleCards += amount; // a doubling card: the next claimed red packet counts twice
        else u.coins += amount;
        u.totalDraws++;
        return ok(StubServer.map("free_num", u.freeDraws, "surplus_num", u.draws, "prize_id", index + 1,
                "amount", String.valueOf(amount), "time", nextMidnight(), "type", type));
    }

    private static long nextMidnight() {
        return ZonedDateTime.of(LocalDate.now().plusDays(1), LocalTime.MIDNIGHT, ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- ranks ----

    /** Levels ranking: each seed user scores at its own random rate per hour of that day (drawn per day). */
    private Reply passRanking() {
        LocalDate today = LocalDate.now();
        long elapsed = System.currentTimeMillis() / 1000 - ZonedDateTime.of(today, LocalTime.MIDNIGHT, ZoneId.systemDefault()).toEpochSecond();
        return ok(StubServer.map("current_ranking", dayRanking(today, elapsed), "yesterday_ranking", dayRanking(today.minusDays(1), 86400)));
    }

    private List<Object> dayRanking(LocalDate day, long seconds) {
        JsonObject pass = state.obj("pass");
        JsonArray rate = pass.getAsJsonArray("rate_per_hour"), prizes = pass.getAsJsonArray("prizes");
        List<long[]> rows = new ArrayList<>(); // {score, bot index}
        for (int i = 0; i < state.bots.size(); i++) {
            Random r = new Random(day.toEpochDay() * 1000 + i);
            int perHour = rate.get(0).getAsInt() + r.nextInt(rate.get(1).getAsInt() - rate.get(0).getAsInt() + 1);
            rows.add(new long[]{perHour * seconds / 3600, i});
        }
        rows.sort((a, b) -> Long.compare(b[0], a[0]));
        List<Object> list = new ArrayList<>();
        for (int pos = 0; pos < rows.size(); pos++) {
            JsonObject bot = state.bots.get((int) rows.get(pos)[1]);
            list.add(StubServer.map("bonus", pos < prizes.size() ? prizes.get(pos).getAsString() : "0", "score", String.valueOf(rows.get(pos)[0]),
                    "nickname", bot.get("nickname").getAsString(), "avatar", State.avatar(bot.get("head").getAsString()), "postion", pos));
        }
        return list;
    }

    /** Popularity: seed users with their drawn scores and every app user by State.popularity; the caller's row always included. */
    private Reply popularityRanking(User me) {
        List<Object[]> rows = new ArrayList<>(); // {score, member_id, nickname, avatar}
        for (int i = 0; i < state.bots.size(); i++) {
            JsonObject b = state.bots.get(i);
            rows.add(new Object[]{state.botPopularity[i], 9000 + i, b.get("nickname").getAsString(), State.avatar(b.get("head").getAsString())});
        }
        for (User u : state.users) rows.add(new Object[]{state.popularity(u), Integer.parseInt(u.uid), u.nickname, State.avatar(u.head)});
        rows.sort((a, b) -> Integer.compare((Integer) b[0], (Integer) a[0]));
        int size = state.obj("popularity").get("size").getAsInt(), myRank = 0;
        List<Object> list = new ArrayList<>();
        for (int pos = 0; pos < rows.size(); pos++) {
            Object[] r = rows.get(pos);
            boolean mine = r[1].equals(Integer.parseInt(me.uid));
            if (mine) myRank = pos + 1;
            if (pos < size || mine) list.add(StubServer.map("avatar", r[3], "member_id", r[1], "nickname", r[2], "score", r[0]));
        }
        return ok(StubServer.map("member_rank_info", StubServer.map("member_rank", myRank, "member_score", state.popularity(me)), "rank_list", list));
    }

    // ---- invites ----

    private Reply inviteLists(User u) {
        List<String> avatars = new ArrayList<>();
        for (int i = u.friends.size() - 1; i >= 0; i--) avatars.add(State.avatar(u.friends.get(i).head));
        Object parent = null;
        if (u.parent != null) {
            parent = StubServer.map("count", u.parent.friends.size(), "headimgurl", State.avatar(u.parent.head), "sum_profit", money(u.parent.profitTotal));
        }
        return ok(StubServer.map("my_friend", StubServer.map("count", u.friends.size(), "friend", avatars), "my_parent", parent,
                "my_profit", StubServer.map("sum_profit", money(u.profitTotal), "today_profit", money(u.profitToday), "amount", money(u.profitTotal))));
    }

    private User inviter(String id) {
        if (id == null || !id.trim().matches("\\d+")) return null;
        return state.byUid.get(String.valueOf(Long.parseLong(id.trim())));
    }

    private Reply inviteDetail(String id) {
        User inviter = inviter(id);
        if (inviter == null) return fail(201, "邀请码不存在");
        return ok(StubServer.map("avatar", State.avatar(inviter.head), "nickname", inviter.nickname));
    }

    private Reply addInvite(User u, String id) {
        User inviter = inviter(id);
        if (inviter == null) return fail(201, "邀请码不存在");
        if (inviter == u) return fail(201, "不能填写自己的邀请码");
        if (u.parent != null) return fail(201, "您已绑定过邀请人");
        if (inviter.parent == u) return fail(201, "不能绑定自己邀请的好友");
        u.parent = inviter;
        u.boundAt = LocalDateTime.now().format(State.TIME);
        inviter.friends.add(u);
        return ok("绑定成功", null);
    }

    private Reply myFriend(User u) {
        JsonObject invite = state.obj("invite");
        List<Object> list = new ArrayList<>();
        for (User f : u.friends) {
            list.add(StubServer.map("nickname", f.nickname, "avatar", State.avatar(f.head), "type_name", invite.get("type_name").getAsString(),
                    "is_valid", f.totalReds >= invite.get("activate_reds").getAsInt() ? 1 : 0, "created_at", f.boundAt));
        }
        return ok(list);
    }

    /** The earnings explanation page (App.shouyingshuomingUrl): the invite rules as plain HTML. */
    String earningsPage() {
        JsonObject invite = state.obj("invite");
        return "<html><head><meta charset=\"utf-8\"><title>收益说明</title></head><body><h3>收益说明</h3>"
                + "<p>好友填写你的邀请码后，每领取一个红包，你获得红包金额的" + Math.round(invite.get("rate").getAsDouble() * 100) + "%作为收益。</p>"
                + "<p>好友累计领取" + invite.get("activate_reds").getAsInt() + "个红包即为激活。</p></body></html>";
    }

    private Reply withdrawConfig() {
        List<Object> list = new ArrayList<>();
        JsonArray yuan = state.obj("invite").getAsJsonArray("withdraw_yuan");
        for (int i = 0; i < yuan.size(); i++) {
            list.add(StubServer.map("balance", yuan.get(i).getAsInt(), "id", i + 1, "realBalance", yuan.get(i).getAsDouble()));
        }
        return ok(list);
    }

    // ---- update ----

    private Reply checkUpdate(String base) {
        JsonObject up = state.obj("update");
        return ok(StubServer.map("version", up.get("version").getAsString(), "version_code", up.get("version_code").getAsInt(),
                "desc", up.get("desc").getAsString(), "is_force", up.get("is_force").getAsInt(),
                "url", base + "/download/app.apk"));
    }

    /** The file behind the update's url: a small zip (an APK's container) naming the newest version, padded with random bytes. */
    synchronized byte[] apk() throws IOException {
        String version = state.obj("update").get("version").getAsString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nApp-Version: " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            byte[] data = new byte[64 * 1024];
            state.random.nextBytes(data);
            zip.write(data);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- helpers ----

    private static String yuan(int coins) {
        return new BigDecimal(coins).movePointLeft(4).stripTrailingZeros().toPlainString();
    }

    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}
