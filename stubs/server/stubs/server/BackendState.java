/*
 * Stand-in for the app's backend (not the real server): the in-memory state and the rules of every
 * route. Each method answers the "data" of one route or throws ApiError with the body code and
 * message; BackendServer does the HTTP side.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class BackendState {

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        int id;
        String phone;
        String nickname;
        String avatar = "";
        int sex;
        LocalDate registered;
        long balance;
        final TreeMap<LocalDate, Integer> clocks = new TreeMap<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    static final class Sms {
        String code;
        long sentAt;
        boolean consumed;
    }

    static final class Dog {
        String uuid;
        int id;
        int ownerId;
        String identyId = "";
        String nickname;
        String avatar = "";
        int sex;
        int varietyId;
        String birth = "";
        String hometime = "";
        int isSterilize;
        String weight = "";
        int isBind;
        String chipNo;
        String immNo;
        String mac;
    }

    static final class Record {
        String uuid;
        String dogUuid;
        int ownerId;
        String image;
        double km;
        int time;
        long start;
        long end;
        String trace;
        int status;
        int huoli;
        int liugou;
        int health;
        int standardTime;
        int integral;
    }

    static final class Order {
        String sn;
        int ownerId;
        String name;
        String phone;
        String address;
        final List<JsonObject> lines = new ArrayList<>();
        BigDecimal price;
        BigDecimal payMoney;
        long integral;
        long payIntegral;
        int status;
        int count;
        String expressSn = "";
        int expressType;
        long createdAt;
        long payAt;
        long sendAt;
        long finishAt;
        long cancelAt;
        final List<String[]> logistics = new ArrayList<>();
        JsonObject payConfig;
    }

    static final long SMS_TTL_MS = 5 * 60 * 1000;
    static final long SMS_RESEND_MS = 60 * 1000;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final ZoneId zone;
    final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Dog> dogs = new LinkedHashMap<>();
    final Map<Long, SeedData.Variety> varieties = new LinkedHashMap<>();
    final List<Record> records = new ArrayList<>();
    final Map<String, SeedData.Product> products = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextDogId = 1;
    private int nextOrderNo = 1;

    String latestVersion = "1.0.2";
    String minVersion = "1.0.0";
    int latestVersionCode = 1;
    boolean productInfoAsString;

    BackendState(String baseUrl, ZoneId zone) {
        this.baseUrl = baseUrl;
        this.zone = zone;
        for (SeedData.Variety v : SeedData.varieties()) {
            varieties.put(v.id, v);
        }
        for (SeedData.Product p : SeedData.products()) {
            products.put(p.uuid, p);
        }
    }

    // ---------------------------------------------------------------- session and user

    JsonElement sendSms(JsonObject body) {
        String phone = str(body, "phone");
        if (phone.isEmpty()) {
            throw new ApiError(400, "手机号不能为空");
        }
        long now = System.currentTimeMillis();
        Sms last = sms.get(phone);
        if (last != null && !last.consumed && now - last.sentAt < SMS_RESEND_MS) {
            throw new ApiError(405, "验证码已发送");
        }
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.sentAt = now;
        sms.put(phone, s);
        // The code is only printed to standard output here; no text message is sent, unlike a real
        // SMS route, which delivers the code to the phone.
        System.out.println("[backend stand-in] SMS code for " + phone + ": " + s.code);
        return JsonNull.INSTANCE;
    }

    String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    JsonElement login(JsonObject body) {
        String phone = str(body, "phone");
        String code = str(body, "code");
        Sms s = sms.get(phone);
        if (phone.isEmpty() || s == null || s.consumed || !s.code.equals(code)
                || System.currentTimeMillis() - s.sentAt > SMS_TTL_MS) {
            throw new ApiError(400, "验证码错误");
        }
        s.consumed = true;
        User u = usersByPhone.get(phone);
        int firstLogin = 0;
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.phone = phone;
            u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.registered = today();
            usersByPhone.put(phone, u);
            firstLogin = 1;
        }
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        o.addProperty("email", "");
        o.addProperty("password", "");
        o.addProperty("first_login", firstLogin);
        o.addProperty("access_token", token);
        o.addProperty("status", 1);
        return o;
    }

    JsonElement logout(String token) {
        tokens.remove(token);
        return JsonNull.INSTANCE;
    }

    JsonElement profile(User u) {
        List<Record> mine = recordsOf(u);
        double km = 0;
        long time = 0;
        for (Record r : mine) {
            km += r.km;
            time += r.time;
        }
        JsonArray levels = levels(u);
        JsonObject current = null;
        JsonObject next = levels.get(0).getAsJsonObject();
        for (int i = 0; i < levels.size(); i++) {
            JsonObject level = levels.get(i).getAsJsonObject();
            if (!level.get("complete_at").getAsString().isEmpty()) {
                current = level;
                next = levels.get(Math.min(i + 1, levels.size() - 1)).getAsJsonObject();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("integral", u.balance);
        o.addProperty("score", current == null ? "0" : current.get("star").getAsString());
        o.addProperty("mileage", round2(km));
        o.addProperty("count", mine.size());
        o.addProperty("time", time);
        o.addProperty("sex", u.sex);
        o.addProperty("phone", u.phone);
        o.addProperty("register_days", ChronoUnit.DAYS.between(u.registered, today()) + 1);
        o.add("current_rank", current != null ? current : level(0, ""));
        o.add("next_rank", next);
        o.addProperty("show_point", "1");
        o.addProperty("point_propor", SeedData.POINT_PROPOR);
        o.add("months", months(mine));
        JsonObject clock = new JsonObject();
        int streak = streakBefore(u, today());
        boolean clockedToday = u.clocks.containsKey(today());
        clock.addProperty("count", streak + (clockedToday ? 1 : 0));
        clock.addProperty("next_integral", SeedData.CLOCK_REWARDS[(streak + (clockedToday ? 1 : 0)) % 7]);
        clock.addProperty("today_clock", clockedToday ? 1 : 0);
        o.add("clock", clock);
        return o;
    }

    JsonElement updateProfile(User u, JsonObject body) {
        if (body.has("avatar")) {
            u.avatar = str(body, "avatar");
        }
        if (body.has("nickname")) {
            String nickname = str(body, "nickname");
            if (nickname.isEmpty()) {
                throw new ApiError(400, "昵称不能为空");
            }
            u.nickname = nickname;
        }
        if (body.has("sex")) {
            int sex = (int) num(body.get("sex"));
            if (sex < 0 || sex > 2) {
                throw new ApiError(400, "性别参数错误");
            }
            u.sex = sex;
        }
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- clock-in and integrals

    JsonElement clockIn(User u) {
        LocalDate today = today();
        if (u.clocks.containsKey(today)) {
            throw new ApiError(405, "今日已打卡");
        }
        int reward = SeedData.CLOCK_REWARDS[streakBefore(u, today) % 7];
        u.clocks.put(today, reward);
        credit(u, reward, 2, "每日打卡");
        JsonObject o = new JsonObject();
        o.addProperty("integral", reward);
        return o;
    }

    JsonElement clockRecords(User u) {
        LocalDate today = today();
        LocalDate start = today.minusDays(streakBefore(u, today) % 7);
        JsonArray list = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate day = start.plusDays(i);
            JsonObject o = new JsonObject();
            o.addProperty("day", day.format(DATE));
            o.addProperty("count", i + 1);
            o.addProperty("status", u.clocks.containsKey(day) ? 1 : 0);
            o.addProperty("integral", SeedData.CLOCK_REWARDS[i]);
            list.add(o);
        }
        return list;
    }

    JsonElement integral(User u) {
        long total = 0;
        long todayTotal = 0;
        LocalDate today = today();
        for (JsonObject row : u.history) {
            if (row.get("type").getAsInt() == 0) {
                total += row.get("charge").getAsLong();
                if (date(row.get("at").getAsLong()).equals(today)) {
                    todayTotal += row.get("charge").getAsLong();
                }
            }
        }
        double todayKm = 0;
        for (Record r : recordsOf(u)) {
            if (date(r.start).equals(today)) {
                todayKm += r.km;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("current", String.valueOf(u.balance));
        o.addProperty("total", String.valueOf(total));
        o.addProperty("today_total", String.valueOf(todayTotal));
        o.addProperty("today_mileage", String.format("%.2f", todayKm));
        return o;
    }

    JsonElement integralRecords(User u, int limit, int page) {
        List<JsonObject> rows = new ArrayList<>(u.history);
        java.util.Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rows, limit, page)) {
            JsonObject o = row.deepCopy();
            o.addProperty("created_at", dateTime(o.remove("at").getAsLong()));
            list.add(o);
        }
        return listWrapper(rows.size(), list);
    }

    JsonArray levels(User u) {
        List<Record> mine = recordsOf(u);
        mine.sort(Comparator.comparingLong(r -> r.start));
        JsonArray list = new JsonArray();
        for (int n = 1; n <= SeedData.LEVEL_TARGETS_KM.length; n++) {
            double km = 0;
            String completeAt = "";
            for (Record r : mine) {
                km += r.km;
                if (km + 1e-9 >= SeedData.LEVEL_TARGETS_KM[n - 1]) {
                    completeAt = date(r.start).format(DATE);
                    break;
                }
            }
            list.add(level(n, completeAt));
        }
        JsonObject current = null;
        for (JsonElement e : list) {
            if (!e.getAsJsonObject().get("complete_at").getAsString().isEmpty()) {
                current = e.getAsJsonObject();
            }
        }
        if (current != null) {
            current.addProperty("flag", 1);
        }
        return list;
    }

    private JsonObject level(int n, String completeAt) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n);
        int tier = n == 0 ? 0 : (n + 3) / 4;
        int star = n == 0 ? 0 : (n - 1) % 4 + 1;
        o.addProperty("title", n == 0 ? "" : SeedData.LEVEL_TIERS[tier - 1] + star + "星");
        o.addProperty("flag", 0);
        o.addProperty("target", n == 0 ? "0" : String.valueOf(SeedData.LEVEL_TARGETS_KM[n - 1]));
        o.addProperty("complete_at", completeAt);
        o.addProperty("subtitle", n == 0 ? "" : "累计遛狗" + SeedData.LEVEL_TARGETS_KM[n - 1] + "公里");
        o.addProperty("level", tier);
        o.addProperty("star", star);
        return o;
    }

    // ---------------------------------------------------------------- pets

    JsonElement dogList(User u) {
        Map<String, Integer> ranks = todayRanks();
        JsonArray list = new JsonArray();
        for (Dog d : dogs.values()) {
            if (d.ownerId == u.id) {
                list.add(pet(d, ranks));
            }
        }
        return list;
    }

    JsonElement varietyList() {
        JsonArray list = new JsonArray();
        for (SeedData.Variety v : varieties.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("name", v.name);
            o.addProperty("mileage", v.mileage);
            o.addProperty("health", v.health);
            o.addProperty("time", v.time);
            list.add(o);
        }
        return list;
    }

    JsonElement addDog(User u, JsonObject pet) {
        Dog d = new Dog();
        d.uuid = UUID.randomUUID().toString();
        d.id = nextDogId++;
        d.ownerId = u.id;
        applyPet(d, pet, true);
        dogs.put(d.uuid, d);
        return pet(d, todayRanks());
    }

    JsonElement editDog(User u, String uuid, JsonObject pet) {
        Dog d = ownDog(u, uuid);
        if (pet == null) {
            throw new ApiError(400, "宠物信息为空");
        }
        applyPet(d, pet, false);
        return JsonNull.INSTANCE;
    }

    JsonElement deleteDog(User u, String uuid) {
        Dog d = ownDog(u, uuid);
        dogs.remove(d.uuid);
        records.removeIf(r -> r.dogUuid.equals(d.uuid));
        return JsonNull.INSTANCE;
    }

    JsonElement bindDog(User u, String uuid, JsonObject body) {
        Dog d = ownDog(u, uuid);
        String chipNo = str(body, "chipNo");
        if (chipNo.isEmpty()) {
            throw new ApiError(400, "芯片号不能为空");
        }
        for (Dog other : dogs.values()) {
            if (other != d && chipNo.equals(other.chipNo)) {
                throw new ApiError(400, "该芯片已绑定其他宠物");
            }
        }
        d.chipNo = chipNo;
        d.immNo = body.has("immNo") ? str(body, "immNo") : d.immNo;
        d.mac = chipNo;
        d.isBind = 1;
        return new JsonPrimitive(d.mac);
    }

    private void applyPet(Dog d, JsonObject p, boolean adding) {
        String nickname = str(p, "nickname");
        if (nickname.isEmpty()) {
            throw new ApiError(400, "请填写宠物昵称");
        }
        long varietyId = p.has("variety_id") ? (long) num(p.get("variety_id")) : 0;
        if (varietyId != 0 || adding) {
            if (!varieties.containsKey(varietyId)) {
                throw new ApiError(400, "请选择宠物品种");
            }
            d.varietyId = (int) varietyId;
        }
        for (String key : new String[]{"birth", "hometime"}) {
            if (p.has(key) && !str(p, key).isEmpty()) {
                try {
                    LocalDate.parse(str(p, key), DATE);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "日期格式错误");
                }
            }
        }
        d.nickname = nickname;
        d.sex = p.has("sex") ? (int) num(p.get("sex")) : d.sex;
        d.isSterilize = p.has("is_sterilize") ? (int) num(p.get("is_sterilize")) : d.isSterilize;
        d.identyId = p.has("identy_id") ? str(p, "identy_id") : d.identyId;
        d.avatar = p.has("avatar") ? str(p, "avatar") : d.avatar;
        d.birth = p.has("birth") ? str(p, "birth") : d.birth;
        d.hometime = p.has("hometime") ? str(p, "hometime") : d.hometime;
        d.weight = p.has("weight") ? str(p, "weight") : d.weight;
    }

    private JsonObject pet(Dog d, Map<String, Integer> ranks) {
        SeedData.Variety v = varieties.get((long) d.varietyId);
        int count = 0;
        int time = 0;
        double km = 0;
        for (Record r : records) {
            if (r.dogUuid.equals(d.uuid)) {
                count++;
                time += r.time;
                km += r.km;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("uuid", d.uuid);
        o.addProperty("identy_id", d.identyId);
        o.addProperty("nickname", d.nickname);
        o.addProperty("avatar", d.avatar);
        o.addProperty("sex", d.sex);
        o.addProperty("variety_id", d.varietyId);
        o.addProperty("variety_name", v == null ? "" : v.name);
        o.addProperty("birth", d.birth);
        o.addProperty("hometime", d.hometime);
        o.addProperty("is_sterilize", d.isSterilize);
        o.addProperty("weight", d.weight);
        o.addProperty("count", count);
        o.addProperty("time", time);
        o.addProperty("is_bind", d.isBind);
        o.addProperty("mileage", (float) round2(km));
        o.addProperty("health", v == null ? 0f : v.health);
        o.addProperty("age", age(d.birth));
        o.addProperty("standard_time", standardTime(v));
        o.addProperty("rank", ranks.getOrDefault(d.uuid, 0));
        o.addProperty("chipNo", d.chipNo);
        o.addProperty("immNo", d.immNo);
        o.addProperty("mac", d.mac);
        return o;
    }

    private String age(String birth) {
        if (birth == null || birth.isEmpty()) {
            return "";
        }
        LocalDate born = LocalDate.parse(birth, DATE);
        Period p = Period.between(born, today());
        if (p.getYears() > 0) {
            return p.getYears() + "岁" + p.getMonths() + "个月";
        }
        if (p.getMonths() > 0) {
            return p.getMonths() + "个月";
        }
        return ChronoUnit.DAYS.between(born, today()) + "天";
    }

    // ---------------------------------------------------------------- walking records and ranking

    JsonElement commitRecord(User u, String dogUuid, JsonObject body) {
        Dog d = ownDog(u, dogUuid);
        if (body == null || !body.has("mileage")) {
            throw new ApiError(400, "遛狗记录为空");
        }
        Record r = new Record();
        r.uuid = UUID.randomUUID().toString();
        r.dogUuid = d.uuid;
        r.ownerId = u.id;
        r.image = str(body, "image");
        r.km = num(body.get("mileage"));
        r.time = body.has("time") ? (int) num(body.get("time")) : 0;
        if (r.km < 0 || r.time < 0) {
            throw new ApiError(400, "遛狗数据错误");
        }
        r.end = body.has("end_at") ? epochSeconds(body.get("end_at")) : System.currentTimeMillis() / 1000;
        r.start = body.has("start_at") ? epochSeconds(body.get("start_at")) : r.end - r.time;
        r.trace = str(body, "trace");
        r.status = body.has("status") ? (int) num(body.get("status")) : 1;
        SeedData.Variety v = varieties.get((long) d.varietyId);
        r.standardTime = standardTime(v);
        float standardKm = v == null ? SeedData.DEFAULT_STANDARD_MILEAGE : v.mileage;
        r.liugou = clamp((int) Math.ceil(5.0 * r.time / r.standardTime));
        r.huoli = clamp((int) Math.ceil(5.0 * r.km / standardKm));
        r.health = clamp((int) Math.round((r.liugou + r.huoli) / 2.0));
        r.integral = (int) Math.max(1, Math.round(r.km * 100));
        records.add(r);
        credit(u, r.integral, 1, "遛狗奖励");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", r.uuid);
        o.addProperty("integral", r.integral);
        return o;
    }

    JsonElement record(User u, String dogUuid, String recordUuid) {
        ownDog(u, dogUuid);
        for (Record r : records) {
            if (r.uuid.equals(recordUuid) && r.dogUuid.equals(dogUuid)) {
                return recordJson(r, todayRanks());
            }
        }
        throw new ApiError(404, "记录不存在");
    }

    JsonElement recordList(User u, int limit, int page, long startAt, long endAt) {
        List<Record> window = new ArrayList<>();
        double km = 0;
        for (Record r : recordsOf(u)) {
            if (r.start >= startAt && r.start <= endAt) {
                window.add(r);
                km += r.km;
            }
        }
        window.sort(Comparator.comparingLong((Record r) -> r.start).reversed());
        Map<String, Integer> ranks = todayRanks();
        JsonArray list = new JsonArray();
        for (Record r : page(window, limit, page)) {
            list.add(recordJson(r, ranks));
        }
        JsonObject o = listWrapper(window.size(), list);
        o.addProperty("total_mileage", String.format("%.2f", km));
        return o;
    }

    private JsonObject recordJson(Record r, Map<String, Integer> ranks) {
        Dog d = dogs.get(r.dogUuid);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", r.uuid);
        o.addProperty("dog_id", d.id);
        o.addProperty("dogNickName", d.nickname);
        o.addProperty("image", r.image);
        o.addProperty("mileage", String.format("%.2f", r.km));
        o.addProperty("time", r.time);
        o.addProperty("start_at", dateTime(r.start));
        o.addProperty("end_at", dateTime(r.end));
        o.addProperty("trace", r.trace);
        o.addProperty("huoli", String.valueOf(r.huoli));
        o.addProperty("liugou", String.valueOf(r.liugou));
        o.addProperty("health", String.valueOf(r.health));
        o.addProperty("standard_time", r.standardTime);
        o.addProperty("integral", r.integral);
        o.addProperty("status", r.status);
        o.add("dog", pet(d, ranks));
        return o;
    }

    /** Today's ranking: every dog with a record today, by today's distance, ties by the earliest walk. */
    JsonElement rankOneDay(User viewer) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : todayTotals()) {
            Dog d = dogs.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("uuid", d.uuid);
            o.addProperty("mileage", String.format("%.2f", e.getValue()[0]));
            o.addProperty("avatar", d.avatar);
            o.addProperty("nickname", d.nickname);
            o.addProperty("rank", list.size() + 1);
            o.addProperty("isme", viewer != null && d.ownerId == viewer.id ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    private List<Map.Entry<String, double[]>> todayTotals() {
        Map<String, double[]> totals = new LinkedHashMap<>();
        LocalDate today = today();
        for (Record r : records) {
            if (date(r.start).equals(today)) {
                double[] t = totals.computeIfAbsent(r.dogUuid, k -> new double[]{0, Long.MAX_VALUE});
                t[0] += r.km;
                t[1] = Math.min(t[1], r.start);
            }
        }
        List<Map.Entry<String, double[]>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> {
            int byKm = Double.compare(b.getValue()[0], a.getValue()[0]);
            return byKm != 0 ? byKm : Double.compare(a.getValue()[1], b.getValue()[1]);
        });
        return sorted;
    }

    private Map<String, Integer> todayRanks() {
        Map<String, Integer> ranks = new HashMap<>();
        for (Map.Entry<String, double[]> e : todayTotals()) {
            ranks.put(e.getKey(), ranks.size() + 1);
        }
        return ranks;
    }

    private JsonArray months(List<Record> mine) {
        TreeMap<YearMonth, Boolean> set = new TreeMap<>(Comparator.reverseOrder());
        for (Record r : mine) {
            set.put(YearMonth.from(date(r.start)), true);
        }
        JsonArray list = new JsonArray();
        for (YearMonth ym : set.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("y", String.valueOf(ym.getYear()));
            o.addProperty("m", String.valueOf(ym.getMonthValue()));
            long start = ym.atDay(1).atStartOfDay(zone).toEpochSecond();
            o.addProperty("start", start);
            o.addProperty("end", ym.plusMonths(1).atDay(1).atStartOfDay(zone).toEpochSecond() - 1);
            list.add(o);
        }
        return list;
    }

    // ---------------------------------------------------------------- shop and orders

    JsonElement productList(int limit, int page) {
        List<SeedData.Product> all = new ArrayList<>(products.values());
        JsonArray list = new JsonArray();
        for (SeedData.Product p : page(all, limit, page)) {
            list.add(product(p, p.count));
        }
        return listWrapper(all.size(), list);
    }

    private JsonObject product(SeedData.Product p, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", p.uuid);
        o.addProperty("title", p.title);
        o.addProperty("intro", p.intro);
        o.addProperty("pics", baseUrl + "/static/product/" + p.uuid + ".png");
        o.addProperty("price", p.price.setScale(2).toPlainString());
        o.addProperty("desc", p.desc);
        o.addProperty("integral", p.integral());
        o.addProperty("stock", p.stock);
        o.addProperty("count", count);
        return o;
    }

    JsonElement startOrder(User u, JsonObject body) {
        String name = str(body, "name");
        String phone = str(body, "phone");
        String address = str(body, "address");
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            throw new ApiError(400, "请填写收货人、电话和地址");
        }
        JsonArray items = body.has("product") && body.get("product").isJsonArray() ? body.getAsJsonArray("product") : new JsonArray();
        if (items.size() == 0) {
            throw new ApiError(400, "请选择商品");
        }
        Map<SeedData.Product, Integer> wanted = new LinkedHashMap<>();
        for (JsonElement e : items) {
            SeedData.Product p = products.get(str(e.getAsJsonObject(), "uuid"));
            int count = e.getAsJsonObject().has("count") ? (int) num(e.getAsJsonObject().get("count")) : 0;
            if (p == null) {
                throw new ApiError(400, "商品不存在");
            }
            if (count < 1) {
                throw new ApiError(400, "商品数量错误");
            }
            wanted.merge(p, count, Integer::sum);
        }
        for (Map.Entry<SeedData.Product, Integer> e : wanted.entrySet()) {
            if (e.getKey().stock < e.getValue()) {
                throw new ApiError(400, "库存不足");
            }
        }
        Order o = new Order();
        o.price = BigDecimal.ZERO;
        for (Map.Entry<SeedData.Product, Integer> e : wanted.entrySet()) {
            SeedData.Product p = e.getKey();
            o.price = o.price.add(p.price.multiply(BigDecimal.valueOf(e.getValue())));
            o.integral += (long) p.integral() * e.getValue();
            o.count += e.getValue();
        }
        o.price = o.price.setScale(2, RoundingMode.HALF_UP);
        long payIntegral = body.has("integrals") ? (long) num(body.get("integrals")) : 0;
        BigDecimal rate = BigDecimal.valueOf(SeedData.EXCHANGE_RATE);
        if (payIntegral < 0) {
            throw new ApiError(400, "贝壳数量错误");
        }
        if (payIntegral > u.balance) {
            throw new ApiError(400, "贝壳不足");
        }
        if (BigDecimal.valueOf(payIntegral).compareTo(o.price.multiply(rate).multiply(new BigDecimal(SeedData.POINT_PROPOR))) > 0) {
            throw new ApiError(400, "抵扣贝壳超过订单金额");
        }
        for (Map.Entry<SeedData.Product, Integer> e : wanted.entrySet()) {
            e.getKey().stock -= e.getValue();
            o.lines.add(product(e.getKey(), e.getValue()));
        }
        o.sn = LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextOrderNo++ % 10000);
        o.ownerId = u.id;
        o.name = name;
        o.phone = phone;
        o.address = address;
        o.payIntegral = payIntegral;
        o.payMoney = o.price.subtract(BigDecimal.valueOf(payIntegral).divide(rate, 3, RoundingMode.DOWN)).setScale(2, RoundingMode.UP).max(BigDecimal.ZERO.setScale(2));
        o.createdAt = nowSeconds();
        if (payIntegral > 0) {
            u.balance -= payIntegral;
            addHistory(u, 3, 1, payIntegral, "兑换商品 " + o.sn);
        }
        if (o.payMoney.signum() == 0) {
            o.status = 2;
            o.payAt = o.createdAt;
        } else {
            o.status = 1;
            o.payConfig = payConfig(o);
        }
        orders.put(o.sn, o);
        return baseOrder(o);
    }

    JsonElement orderList(User u, int limit, int page) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.ownerId == u.id) {
                mine.add(0, o);
            }
        }
        JsonArray list = new JsonArray();
        for (Order o : page(mine, limit, page)) {
            list.add(orderJson(o, false));
        }
        return listWrapper(mine.size(), list);
    }

    JsonElement orderDetail(User u, String sn) {
        return orderJson(ownOrder(u, sn), false);
    }

    JsonElement cancelOrder(User u, String sn) {
        Order o = ownOrder(u, sn);
        if (o.status != 1) {
            throw new ApiError(400, "订单状态不可取消");
        }
        o.status = 5;
        o.cancelAt = nowSeconds();
        o.payConfig = null;
        for (JsonObject line : o.lines) {
            products.get(line.get("uuid").getAsString()).stock += line.get("count").getAsInt();
        }
        if (o.payIntegral > 0) {
            credit(u, o.payIntegral, 6, "取消订单返还 " + o.sn);
        }
        return JsonNull.INSTANCE;
    }

    JsonElement repayOrder(User u, String sn) {
        Order o = ownOrder(u, sn);
        if (o.status != 1) {
            throw new ApiError(400, "订单状态不可支付");
        }
        o.payConfig = payConfig(o);
        return baseOrder(o);
    }

    JsonElement express(User u, String sn) {
        Order o = ownOrder(u, sn);
        JsonObject r = new JsonObject();
        r.addProperty("express_sn", o.expressSn);
        r.addProperty("express_name", SeedData.COURIERS[o.expressType]);
        JsonArray list = new JsonArray();
        for (int i = o.logistics.size() - 1; i >= 0; i--) {
            JsonObject item = new JsonObject();
            item.addProperty("desc", o.logistics.get(i)[1]);
            item.addProperty("time", o.logistics.get(i)[0]);
            list.add(item);
        }
        r.add("record", list);
        return r;
    }

    /** Operator actions the app never calls: payment arriving, shipping, delivery. */
    JsonElement operate(String sn, String action) {
        Order o = orders.get(sn);
        if (o == null) {
            throw new ApiError(404, "订单不存在");
        }
        long now = nowSeconds();
        if ("pay".equals(action) && o.status == 1) {
            o.status = 2;
            o.payAt = now;
            o.payConfig = null;
        } else if ("ship".equals(action) && o.status == 2) {
            o.status = 3;
            o.sendAt = now;
            o.expressType = 1;
            o.expressSn = "SF" + String.format("%010d", Math.abs(random.nextLong() % 10000000000L));
            o.logistics.add(new String[]{dateTime(now), "【" + SeedData.COURIERS[1] + "】快件已揽收"});
        } else if ("finish".equals(action) && o.status == 3) {
            o.status = 4;
            o.finishAt = now;
            o.logistics.add(new String[]{dateTime(now), "快件已签收，签收人：" + o.name});
        } else {
            throw new ApiError(400, "订单状态不允许此操作");
        }
        return orderJson(o, false);
    }

    private JsonObject baseOrder(Order o) {
        JsonObject b = new JsonObject();
        b.addProperty("sn", o.sn);
        b.add("order", orderJson(o, productInfoAsString));
        if (o.payConfig != null) {
            b.add("pay_config", o.payConfig);
        } else {
            b.addProperty("pay_config", "");
        }
        return b;
    }

    private JsonObject orderJson(Order o, boolean productInfoString) {
        JsonArray lines = new JsonArray();
        for (JsonObject line : o.lines) {
            lines.add(line.deepCopy());
        }
        JsonObject j = new JsonObject();
        j.addProperty("sn", o.sn);
        j.addProperty("address", o.address);
        j.addProperty("price", o.price.toPlainString());
        j.addProperty("pay_money", o.payMoney.toPlainString());
        j.addProperty("integral", o.integral);
        j.addProperty("pay_integral", o.payIntegral);
        if (productInfoString) {
            j.addProperty("product_info", lines.toString());
        } else {
            j.add("product_info", lines);
        }
        j.addProperty("status", o.status);
        j.addProperty("count", o.count);
        j.addProperty("name", o.name);
        j.addProperty("phone", o.phone);
        j.addProperty("express_sn", o.expressSn);
        j.addProperty("express_type", o.expressType);
        j.addProperty("created_at", dateTime(o.createdAt));
        j.addProperty("pay_at", dateTime(o.payAt));
        j.addProperty("send_at", dateTime(o.sendAt));
        j.addProperty("finish_at", dateTime(o.finishAt));
        j.addProperty("cancel_at", dateTime(o.cancelAt));
        return j;
    }

    /** A WeChat-pay-shaped request for the order's money; signed over its sorted fields. */
    private JsonObject payConfig(Order o) {
        // The appid and partnerid are fixed values and the prepayid is made up locally rather than
        // obtained from WeChat Pay's order API. The sign is an uppercase MD5 over the sorted
        // fields plus "key=" and the order's pay amount. WeChat Pay's scheme appends the
        // merchant's API key there instead, so a real WeChat Pay client would not accept this
        // request.
        TreeMap<String, String> f = new TreeMap<>();
        f.put("appid", "wxstandin0000001");
        f.put("partnerid", "1900000001");
        f.put("prepayid", "wx" + o.sn + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        f.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        f.put("timestamp", String.valueOf(nowSeconds()));
        f.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(o.payMoney.toPlainString());
        f.put("sign", md5(s.toString()));
        JsonObject j = new JsonObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            j.addProperty(e.getKey(), e.getValue());
        }
        return j;
    }

    // ---------------------------------------------------------------- settings and version

    JsonElement setting() {
        return SeedData.appSetting(baseUrl);
    }

    JsonElement version(String version, String channel) {
        if (version == null || version.isEmpty()) {
            throw new ApiError(400, "缺少版本号");
        }
        JsonObject o = new JsonObject();
        o.addProperty("app_version", latestVersion);
        o.addProperty("download_url", apkUrl());
        o.addProperty("update_content", "新版本 " + latestVersion + "：问题修复与体验优化");
        int need = compareVersions(version, latestVersion) >= 0 ? 0 : compareVersions(version, minVersion) < 0 ? 2 : 1;
        o.addProperty("is_need", need);
        o.addProperty("publish_at", dateTime(nowSeconds()));
        o.addProperty("version_code", latestVersionCode);
        return o;
    }

    /** The JSON the app's old self-update (UpdateTask) reads. */
    JsonObject updateJson() {
        JsonObject o = new JsonObject();
        o.addProperty("update_message", "新版本 " + latestVersion + "：问题修复与体验优化");
        o.addProperty("download_url", apkUrl());
        o.addProperty("version_code", latestVersionCode);
        return o;
    }

    String apkUrl() {
        return baseUrl + "/static/app/fast-" + latestVersion + ".apk";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOrZero(x[i]) : 0;
            int q = i < y.length ? parseIntOrZero(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    User userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private Dog ownDog(User u, String uuid) {
        Dog d = dogs.get(uuid);
        if (d == null || d.ownerId != u.id) {
            throw new ApiError(404, "宠物不存在");
        }
        return d;
    }

    private Order ownOrder(User u, String sn) {
        Order o = orders.get(sn);
        if (o == null || o.ownerId != u.id) {
            throw new ApiError(404, "订单不存在");
        }
        return o;
    }

    private List<Record> recordsOf(User u) {
        List<Record> mine = new ArrayList<>();
        for (Record r : records) {
            if (r.ownerId == u.id) {
                mine.add(r);
            }
        }
        return mine;
    }

    private int streakBefore(User u, LocalDate day) {
        int s = 0;
        while (u.clocks.containsKey(day.minusDays(s + 1))) {
            s++;
        }
        return s;
    }

    private void credit(User u, long amount, int action, String remark) {
        u.balance += amount;
        addHistory(u, action, 0, amount, remark);
    }

    private void addHistory(User u, int action, int type, long charge, String remark) {
        JsonObject row = new JsonObject();
        row.addProperty("action", action);
        row.addProperty("charge", charge);
        row.addProperty("remark", remark);
        row.addProperty("type", type);
        row.addProperty("at", nowSeconds());
        u.history.add(row);
    }

    private static int standardTime(SeedData.Variety v) {
        return v == null || v.time <= 0 ? SeedData.DEFAULT_STANDARD_TIME : v.time;
    }

    private static int clamp(int stars) {
        return Math.max(1, Math.min(5, stars));
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static <T> List<T> page(List<T> all, int limit, int page) {
        if (limit <= 0) {
            return all;
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private static JsonObject listWrapper(int total, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("list", list);
        return o;
    }

    /** A JSON number or a numeric string. */
    static double num(JsonElement e) {
        try {
            return e.getAsJsonPrimitive().isString() ? Double.parseDouble(e.getAsString().trim()) : e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "参数格式错误");
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** Epoch seconds given as a number, a numeric string or "yyyy-MM-dd HH:mm:ss". */
    private long epochSeconds(JsonElement e) {
        String s = e.getAsString().trim();
        if (s.contains("-")) {
            try {
                return LocalDateTime.parse(s, DATE_TIME).atZone(zone).toEpochSecond();
            } catch (RuntimeException ex) {
                throw new ApiError(400, "时间格式错误");
            }
        }
        return (long) num(e);
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    LocalDate today() {
        return LocalDate.now(zone);
    }

    LocalDate date(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(zone).toLocalDate();
    }

    /** "yyyy-MM-dd HH:mm:ss", or "" for a time that has not happened (0). */
    String dateTime(long epochSeconds) {
        return epochSeconds <= 0 ? "" : Instant.ofEpochSecond(epochSeconds).atZone(zone).format(DATE_TIME);
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject parseObject(String s) {
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
