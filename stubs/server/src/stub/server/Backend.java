// Stand-in for the app's backend (see StubServer): the in-memory state and every endpoint the app calls, keyed by
// "VERB path" with the path taken without its first segment (/app, /api, /service). What an operator would have set
// up comes from seed.json; everything else is made by the requests themselves.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stub.server.StubServer.Part;
import stub.server.StubServer.Req;
import stub.server.StubServer.Res;

final class Backend {
    /** Media urls carry no scheme: the app puts http:// in front. */
    static final String MEDIA = "media.example/app/attachment/";
    static final String LOW_BALANCE = "user insufficient balance";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, H> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private long seq = 100000000L;
    private LocalDateTime lastStamp = LocalDateTime.MIN;

    final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Attachment> files = new HashMap<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> signIns = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Set<String> readMarks = new HashSet<>();
    private final List<JsonObject> follows = new ArrayList<>();
    private final List<JsonObject> blacklist = new ArrayList<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final List<JsonObject> giftRecords = new ArrayList<>();
    private final List<JsonObject> dynamics = new ArrayList<>();
    private final List<JsonObject> waterfall = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> rechargeNotices = new ArrayList<>();
    private final List<JsonObject> incomes = new ArrayList<>();
    private final List<JsonObject> withdrawals = new ArrayList<>();
    private final Map<String, String> withdrawAccounts = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<JsonObject> surveys = new ArrayList<>();
    private final List<JsonObject> gifts = new ArrayList<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<JsonObject> announcements = new ArrayList<>();
    private final List<JsonObject> dictionary = new ArrayList<>();

    interface H {
        Object on(Req r) throws Exception;
    }

    static final class User {
        String id, phone, googleId, facebookId, nickname, birthTime;
        String profileUrl = "", sex = "1", signature = "", voiceUrl = "", onlineStatus = "1", isHasBroker = "0";
        int role = 1, balance, price, interest, figure;
        BigDecimal withdrawing = BigDecimal.ZERO;
    }

    static final class Bill {
        String id, channel, userId, hostId, callerId, calleeId, isRandomMatch, created, start, end, evaluation;
        String hostStatus;
        boolean answered, finished;
        int seconds, minutes, price;
    }

    static final class Attachment {
        String id, url;
        byte[] bytes;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Backend() throws Exception {
        System.setProperty("java.awt.headless", "true");
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("anchors")) {
            JsonObject a = e.getAsJsonObject();
            User h = new User();
            h.id = next();
            h.role = 2;
            h.phone = s(a, "phone");
            h.nickname = s(a, "nickname");
            h.sex = s(a, "sex");
            h.birthTime = s(a, "birthTime");
            h.figure = n(a, "figure");
            h.price = n(a, "pricePerMinute");
            h.balance = n(a, "balance");
            h.signature = s(a, "signature");
            h.onlineStatus = s(a, "onlineStatus");
            users.put(h.id, h);
            h.voiceUrl = a.has("voice") ? media(s(a, "voice")).url : "";
            int slot = 1;
            for (JsonElement photo : a.getAsJsonArray("photos")) {
                String url = media(photo.getAsString()).url;
                if (h.profileUrl.isEmpty() && !url.endsWith("mp4")) {
                    h.profileUrl = url;
                }
                waterfall.add(o("hostWaterfallId", next(), "hostId", h.id, "sortNumber", String.valueOf(slot++),
                        "attachmentUrl", url));
            }
            for (JsonElement d : a.getAsJsonArray("dynamics")) {
                JsonArray urls = new JsonArray();
                if (d.getAsJsonObject().has("media")) {
                    for (JsonElement m : d.getAsJsonObject().getAsJsonArray("media")) {
                        urls.add(media(m.getAsString()).url);
                    }
                }
                dynamics.add(o("hostDynamicId", next(), "hostId", h.id, "content", s(d.getAsJsonObject(), "content"),
                        "createTime", stamp(), "attachmentUrlList", urls));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            String animation = s(g, "giftAnimationUrl");
            gifts.add(o("giftId", next(), "giftName", s(g, "giftName"),
                    "giftPriceOfVirtualCurrency", s(g, "giftPriceOfVirtualCurrency"), "giftUrl", media(s(g, "giftUrl")).url,
                    "giftAnimationUrl", animation.isEmpty() ? "" : media(animation).url, "createTime", stamp()));
        }
        int sort = 1;
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            String time = stamp();
            banners.add(o("homePageBannerId", next(), "bannerName", s(b, "bannerName"),
                    "bannerUrl", media(s(b, "bannerUrl")).url, "type", s(b, "type"), "redirectUrl", s(b, "redirectUrl"),
                    "sortNumber", sort++, "isDeleted", 0, "createTime", time, "startUseTime", time,
                    "endUseTime", LocalDateTime.now().plusYears(1).format(TIME)));
        }
        for (JsonElement e : seed.getAsJsonArray("dictionary")) {
            dictionary.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("announcements")) {
            announcements.add(o("announcementId", next(), "title", s(e.getAsJsonObject(), "title"),
                    "content", s(e.getAsJsonObject(), "content"), "createTime", stamp()));
        }
        routes();
    }

    Res serve(Req r) {
        String key = r.method + " " + r.path;
        H h = routes.get(key);
        int slash = r.path.lastIndexOf('/');
        if (h == null && slash > 0) {
            key = r.method + " " + r.path.substring(0, slash) + "/*";
            h = routes.get(key);
            r.arg = r.path.substring(slash + 1);
        }
        if (h == null) {
            return json(404, envelope(404, "No such endpoint: " + r.method + " /" + r.path, null));
        }
        r.me = r.auth == null ? null : tokens.get(r.auth);
        if (r.me == null && !open.contains(key)) {
            return json(200, envelope(401, "Please log in again", null));
        }
        try {
            Object data = h.on(r);
            return data instanceof Res ? (Res) data : json(200, envelope(200, "success", data));
        } catch (Fail f) {
            return json(200, envelope(f.code, f.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            return json(200, envelope(500, "Server error: " + e, null));
        }
    }

    private void on(String key, H h) {
        routes.put(key, h);
    }

    private void open(String key, H h) {
        routes.put(key, h);
        open.add(key);
    }

    private void routes() {
        // ---- account
        open("POST userAccountInfo/checkIdByLoginWay", r -> {
            String id = r.p("id");
            int way = r.i("loginWay", 0);
            for (User u : users.values()) {
                if (id != null && id.equals(way == 2 ? u.googleId : way == 3 ? u.facebookId : null)) {
                    return login(u);
                }
            }
            throw new Fail(202, "This account is not bound to a phone number yet");
        });
        open("POST userAccountInfo/sendVerificationCodeForLogin", r -> {
            String phone = required(r, "userPhone");
            if (!phone.matches("\\d{10}")) {
                throw fail("Invalid phone number");
            }
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return null;
        });
        open("POST userAccountInfo/loginByUserPhone", r -> login(byPhone(r)));
        open("POST userAccountInfo/loginExternally", r -> {
            User u = byPhone(r);
            if (r.i("loginWay", 0) == 2) {
                u.googleId = required(r, "googleId");
            } else {
                u.facebookId = required(r, "facebookId");
            }
            if (u.nickname == null) {
                u.nickname = r.p("nickname");
            }
            if (u.profileUrl.isEmpty() && r.p("profileUrl") != null) {
                u.profileUrl = r.p("profileUrl");
            }
            return login(u);
        });
        on("POST userAccountInfo/logout", r -> {
            tokens.remove(r.auth);
            return null;
        });
        // The web pages the app shows: Terms, Privacy, Disclaimer (app.example/wap) and the agreement (www.appsite.example).
        for (String[] page : new String[][]{{"terms.html", "Terms of Service"}, {"policy.html", "Privacy Policy"},
                {"disclaimer.html", "Disclaimer"}, {"components/privacy.htm", "User Agreement and Privacy Policy"}}) {
            open("GET " + page[0], r -> new Res(200, "text/html;charset=UTF-8", ("<html><head><title>" + page[1]
                    + "</title></head><body><h1>" + page[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
        on("GET userAccountInfo/countAllUnreadMessage", r -> unreadMessages(r.me, null)
                + unreadAnnouncements(r.me) + newest(rechargeNotices, mine(r.me, "userId").and(unread())).size());
        on("GET userAccountInfo/getRtmToken", r -> o("appId", s(seed, "rtmAppId"),
                "rtmToken", "rtm-" + uid(r.me.id) + "-" + UUID.randomUUID()));

        // ---- profiles
        on("GET user/personalCenter", r -> o("nickname", r.me.nickname, "profileUrl", r.me.profileUrl, "sex", r.me.sex,
                "age", age(r.me), "constellation", constellation(r.me), "birthTime", r.me.birthTime,
                "balanceOfVirtualCurrency", String.valueOf(r.me.balance),
                "myFollowAmount", String.valueOf(newest(follows, mine(r.me, "userId")).size()),
                "browsingHistoryAmount", String.valueOf(newest(history, mine(r.me, "userId")).size()),
                "interest", r.me.interest == 0 ? null : String.valueOf(r.me.interest),
                "interestString", label("hostFigure", r.me.interest)));
        on("GET host/personalCenter", r -> {
            User h = anchor(r);
            return o("nickname", h.nickname, "profileUrl", h.profileUrl, "sex", h.sex, "age", age(h),
                    "constellation", constellation(h), "birthTime", h.birthTime, "figure", String.valueOf(h.figure),
                    "figureString", label("hostFigure", h.figure), "signature", h.signature,
                    "voiceAttachmentUrl", h.voiceUrl, "onlineStatus", h.onlineStatus,
                    "pricePerMinute", String.valueOf(h.price), "balanceOfVirtualCurrency", String.valueOf(h.balance),
                    "followerAmount", String.valueOf(followers(h)), "giftAmount", String.valueOf(giftsTo(h.id).size()),
                    "withdrawingMoney", h.withdrawing.toPlainString(), "isHasBroker", h.isHasBroker);
        });
        for (String who : new String[]{"user", "host"}) {
            on("PUT " + who + "/updateNickname", r -> {
                String nickname = required(r, "nickname");
                if (nickname.length() > 20) {
                    throw fail("The nickname is longer than 20 characters");
                }
                r.me.nickname = nickname;
                return null;
            });
            on("PUT " + who + "/updateProfile", r -> {
                r.me.profileUrl = attachment(r.p("attachmentInfoId")).url;
                return null;
            });
            on("PUT " + who + "/updateBirthTime", r -> {
                r.me.birthTime = LocalDate.parse(required(r, "birthTime").substring(0, 10)).toString();
                return null;
            });
        }
        on("PUT host/updateSignature", r -> {
            anchor(r).signature = required(r, "signature");
            return null;
        });
        on("PUT user/updateInterest", r -> {
            r.me.interest = choice(r, "interest");
            return null;
        });
        on("PUT host/updateFigure", r -> {
            anchor(r).figure = choice(r, "figure");
            return null;
        });
        on("PUT host/updateOnlineStatus", r -> {
            User h = anchor(r);
            h.onlineStatus = "3".equals(h.onlineStatus) ? "1" : "3";
            return null;
        });
        on("POST host/uploadVoiceAttachment", r -> {
            anchor(r).voiceUrl = attachment(r.p("attachmentInfoId")).url;
            return null;
        });
        on("DELETE host/deleteVoiceAttachment", r -> {
            anchor(r).voiceUrl = "";
            return null;
        });

        // ---- anchors
        on("GET host/homeList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (User h : anchors(r.me)) {
                list.add(o("hostId", h.id, "nickname", h.nickname, "profileUrl", h.profileUrl,
                        "signature", h.signature, "figureString", label("hostFigure", h.figure),
                        "pricePerMinute", String.valueOf(h.price), "followerAmount", String.valueOf(followers(h)),
                        "waterfallUrl", cover(h), "alreadyFollow", flag(follows, r.me, h),
                        "alreadyBlack", flag(blacklist, r.me, h), "onlineStatus", h.onlineStatus));
            }
            list.sort((a, b) -> s(a, "onlineStatus").compareTo(s(b, "onlineStatus")));
            return page(list, r);
        });
        on("GET host/getHomePageByHostId/*", r -> {
            User h = host(r.arg);
            if (!h.id.equals(r.me.id)) {
                history.removeIf(x -> r.me.id.equals(s(x, "userId")) && h.id.equals(s(x, "hostId")));
                history.add(o("userId", r.me.id, "hostId", h.id, "createTime", stamp()));
            }
            JsonArray photos = new JsonArray();
            for (JsonObject w : slots(h)) {
                photos.add(o("attachmentUrl", s(w, "attachmentUrl"), "hostWaterfallId", s(w, "hostWaterfallId"),
                        "sortNumber", s(w, "sortNumber")));
            }
            return o("hostId", h.id, "nickname", h.nickname, "profileUrl", h.profileUrl, "sex", h.sex, "age", age(h),
                    "constellation", constellation(h), "signature", h.signature, "voiceAttachmentUrl", h.voiceUrl,
                    "onlineStatus", h.onlineStatus, "alreadyFollow", flag(follows, r.me, h),
                    "followerAmount", String.valueOf(followers(h)), "giftAmount", String.valueOf(giftsTo(h.id).size()),
                    "pricePerMinute", String.valueOf(h.price), "waterFallOutputDTOList", photos);
        });
        on("GET host/randomMatch", r -> {
            List<User> online = new ArrayList<>();
            for (User h : anchors(r.me)) {
                if ("1".equals(h.onlineStatus) && "0".equals(flag(blacklist, r.me, h))) {
                    online.add(h);
                }
            }
            if (online.isEmpty()) {
                return o("hostId", "-1");
            }
            User h = online.get(random.nextInt(online.size()));
            return o("hostId", h.id, "nickname", h.nickname, "pricePerMinute", String.valueOf(h.price),
                    "profileUrl", h.profileUrl);
        });
        on("GET hostWaterfall/myWaterfall", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject w : slots(anchor(r))) {
                list.add(o("sortNumber", s(w, "sortNumber"), "attachmentUrl", s(w, "attachmentUrl"),
                        "hostWaterfallId", s(w, "hostWaterfallId")));
            }
            return list;
        });
        on("POST hostWaterfall", r -> {
            User h = anchor(r);
            String slot = required(r, "sortNumber");
            String url = attachment(r.p("attachmentId")).url;
            waterfall.removeIf(w -> h.id.equals(s(w, "hostId")) && slot.equals(s(w, "sortNumber")));
            waterfall.add(o("hostWaterfallId", next(), "hostId", h.id, "sortNumber", slot, "attachmentUrl", url));
            return null;
        });
        on("DELETE hostWaterfall/*", r -> {
            if (!waterfall.removeIf(w -> r.arg.equals(s(w, "hostWaterfallId")) && r.me.id.equals(s(w, "hostId")))) {
                throw fail("No such photo");
            }
            return null;
        });
        on("GET hostWaterfall/findInfoByHostWaterfallId/*", r -> {
            String key = "waterfall:" + s(find(waterfall, "hostWaterfallId", r.arg), "hostWaterfallId");
            return o("alreadyLike", likes.contains(key + ":" + r.me.id) ? "1" : "0", "likeAmount", likeCount(key));
        });
        on("PUT hostWaterfallLikeRecord/updateLikeOfHostWaterfall", r -> {
            toggle("waterfall:" + s(find(waterfall, "hostWaterfallId", r.p("hostWaterfallId")), "hostWaterfallId")
                    + ":" + r.me.id);
            return null;
        });
        on("POST hostDynamic", r -> {
            User h = anchor(r);
            List<JsonObject> details = new ArrayList<>();
            if (r.json != null && r.json.has("hostDynamicDetailList")) {
                for (JsonElement e : r.json.getAsJsonArray("hostDynamicDetailList")) {
                    details.add(e.getAsJsonObject());
                }
            }
            details.sort((a, b) -> Integer.compare(n(a, "sortNumber"), n(b, "sortNumber")));
            JsonArray urls = new JsonArray();
            for (JsonObject d : details) {
                urls.add(attachment(s(d, "attachmentId")).url);
            }
            if (r.p("content") == null && urls.size() == 0) {
                throw fail("Nothing to post");
            }
            dynamics.add(o("hostDynamicId", next(), "hostId", h.id, "content", r.p("content"), "createTime", stamp(),
                    "attachmentUrlList", urls));
            return null;
        });
        on("GET hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc", r -> {
            String hostId = required(r, "hostId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : newest(dynamics, x -> hostId.equals(s(x, "hostId")))) {
                String id = s(d, "hostDynamicId");
                JsonObject row = d.deepCopy();
                List<JsonObject> given = newest(giftRecords, x -> id.equals(s(x, "hostDynamicId")));
                row.addProperty("likeAmount", likeCount("dynamic:" + id));
                row.addProperty("alreadyLike", likes.contains("dynamic:" + id + ":" + r.me.id) ? "1" : "0");
                row.addProperty("giftAmount", String.valueOf(given.size()));
                if (given.stream().anyMatch(mine(r.me, "userId"))) {
                    row.addProperty("alreadyGiveGift", "1");
                }
                list.add(row);
            }
            return page(list, r);
        });
        on("PUT hostDynamicLikeRecord", r -> {
            toggle("dynamic:" + s(find(dynamics, "hostDynamicId", r.p("hostDynamicId")), "hostDynamicId") + ":" + r.me.id);
            return null;
        });

        // ---- follows, blacklist, history, reports, feedback, survey
        on("PUT followRecord", r -> {
            User h = host(r.p("beFollowedUserId"));
            toggle(follows, r.me, h, o("userId", r.me.id, "hostId", h.id, "createTime", stamp()));
            return null;
        });
        on("GET followRecord/findMyFollowByPage", r -> page(newest(follows, mine(r.me, "userId")).stream()
                .map(f -> users.get(s(f, "hostId")))
                .map(h -> o("userId", h.id, "nickname", h.nickname, "profileUrl", h.profileUrl, "age", age(h),
                        "constellation", constellation(h), "onlineStatus", h.onlineStatus,
                        "pricePerMinute", String.valueOf(h.price)))
                .collect(Collectors.toList()), r));
        on("GET followRecord/findMyFollowerByPage", r -> page(newest(follows, mine(r.me, "hostId")).stream()
                .map(f -> users.get(s(f, "userId")))
                .map(u -> o("userId", u.id, "nickname", u.nickname, "profileUrl", u.profileUrl, "age", age(u),
                        "constellation", constellation(u)))
                .collect(Collectors.toList()), r));
        on("PUT blacklistRecord", r -> {
            User h = host(r.p("hostId"));
            toggle(blacklist, r.me, h, o("blacklistRecordId", next(), "userId", r.me.id, "hostId", h.id,
                    "createTime", stamp()));
            return null;
        });
        on("GET blacklistRecord/findByUserIdOrderByCreateTimeDesc", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : newest(blacklist, mine(r.me, "userId"))) {
                JsonObject row = hostRow(users.get(s(b, "hostId")));
                row.addProperty("blacklistRecordId", s(b, "blacklistRecordId"));
                row.addProperty("createTime", s(b, "createTime"));
                list.add(row);
            }
            return page(list, r);
        });
        on("GET browsingHistory/findMyBrowsingHistory", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : newest(history, mine(r.me, "userId"))) {
                JsonObject row = hostRow(users.get(s(b, "hostId")));
                row.addProperty("createTime", s(b, "createTime"));
                list.add(row);
            }
            return page(list, r);
        });
        on("DELETE browsingHistory", r -> {
            history.removeIf(mine(r.me, "userId"));
            return null;
        });
        open("POST reportRecord", r -> {
            reports.add(o("reporterId", r.me == null ? null : r.me.id, "userId", user(r.p("userId")).id,
                    "reportReasonId", required(r, "reportReasonId"), "detail", r.p("detail"), "createTime", stamp()));
            return null;
        });
        on("POST adviceFeedback", r -> {
            JsonArray urls = new JsonArray();
            if (r.json != null && r.json.has("adviceFeedbackDetailList")) {
                for (JsonElement e : r.json.getAsJsonArray("adviceFeedbackDetailList")) {
                    urls.add(attachment(s(e.getAsJsonObject(), "attachmentId")).url);
                }
            }
            feedbacks.add(o("userId", r.me.id, "advice", required(r, "advice"), "attachmentUrlList", urls,
                    "createTime", stamp()));
            return null;
        });
        on("POST questionnaireSurvey", r -> {
            surveys.add(o("userId", r.me.id, "preferAge", r.p("preferAge"), "figure", r.p("figure"),
                    "isPreferNewAtNight", r.p("isPreferNewAtNight"), "createTime", stamp()));
            return null;
        });

        // ---- uploads and media
        on("POST attachmentInfo/uploadFile", r -> {
            for (Part part : r.parts) {
                if ("file".equals(part.name)) {
                    Attachment a = store(part.filename, part.bytes);
                    return o("attachmentInfoId", a.id, "attachmentUrl", a.url);
                }
            }
            throw fail("No file");
        });
        on("POST attachmentInfo/batchUploadFile", r -> {
            JsonArray list = new JsonArray();
            for (Part part : r.parts) {
                if ("files".equals(part.name)) {
                    Attachment a = store(part.filename, part.bytes);
                    list.add(o("attachmentInfoId", a.id, "attachmentUrl", a.url));
                }
            }
            if (list.size() == 0) {
                throw fail("No file");
            }
            return list;
        });
        open("GET attachment/*", r -> {
            Attachment a = files.get(r.arg.replaceAll("\\..*", ""));
            if (a == null || a.bytes == null) {
                return new Res(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            String type = URLConnection.guessContentTypeFromName(r.arg);
            return new Res(200, type == null ? "application/octet-stream" : type, a.bytes);
        });

        // ---- gifts
        on("GET systemGift/giftListForSelectOrderByCreateTimeDesc", r -> array(gifts));
        on("GET systemGift/*", r -> find(gifts, "giftId", r.arg));
        on("POST giftExpenseRecord/giveGiftToDynamic", r -> {
            JsonObject d = find(dynamics, "hostDynamicId", r.p("hostDynamicId"));
            return give(r, users.get(s(d, "hostId")), s(d, "hostDynamicId"), null);
        });
        on("POST giftExpenseRecord/giveGiftToHost", r -> give(r, host(r.p("hostId")), null, null));
        on("POST giftExpenseRecord/videoChatGifts", r -> {
            Bill b = bill(r);
            return give(r, users.get(b.hostId), null, b.channel);
        });
        on("GET giftExpenseRecord/countByHostId", r -> giftCounts(r.me.id));
        on("GET giftExpenseRecord/getHostGifts/*", r -> giftCounts(host(r.arg).id));

        // ---- calls
        on("POST callBill/getVideoToken", r -> {
            User callee = user(r.p("hostId"));
            User h = r.me.role == 1 ? callee : r.me;
            User payer = r.me.role == 1 ? r.me : callee;
            if (h.role == 1 || payer.role != 1) {
                throw fail("A call is between a user and an anchor");
            }
            if ("2".equals(h.onlineStatus)) {
                throw fail("The anchor is busy");
            }
            if (payer.balance < h.price) {
                throw new Fail(500, LOW_BALANCE);
            }
            Bill b = new Bill();
            b.id = next();
            b.channel = "call" + b.id;
            b.userId = payer.id;
            b.hostId = h.id;
            b.callerId = r.me.id;
            b.calleeId = callee.id;
            b.isRandomMatch = r.p("isRandomMatch");
            b.price = h.price;
            b.created = stamp();
            bills.put(b.channel, b);
            return o("videoToken", rtcToken(b.channel, r.me), "channelName", b.channel);
        });
        on("POST callBill/joinChannel", r -> {
            Bill b = bill(r);
            if (!b.answered && !b.finished) {
                User h = users.get(b.hostId);
                b.answered = true;
                b.hostStatus = h.onlineStatus;
                h.onlineStatus = "2";
            }
            return o("videoToken", rtcToken(b.channel, r.me), "channelName", b.channel);
        });
        on("GET callBill/getRtcToken", r -> o("videoToken", rtcToken("preview" + r.me.id, r.me),
                "channelName", "preview" + r.me.id));
        on("GET callBill/getHostInChannel/*", r -> {
            User h = users.get(bill(r.arg, r.me).hostId);
            return o("hostId", h.id, "nickname", h.nickname, "profileUrl", h.profileUrl,
                    "pricePerMinute", String.valueOf(h.price), "alreadyFollow", flag(follows, r.me, h),
                    "followerAmount", String.valueOf(followers(h)), "onlineStatus", h.onlineStatus);
        });
        on("GET callBill/*", r -> {
            User u = users.get(bill(r.arg, r.me).userId);
            return o("userId", u.id, "nickname", u.nickname, "profileUrl", u.profileUrl);
        });
        on("POST callBill/reportTime", r -> {
            Bill b = bill(r);
            User payer = users.get(b.userId);
            b.seconds = Math.max(b.seconds, r.i("totalDuration", 0));
            int before = b.minutes;
            if (!"1".equals(r.p("isBlack")) && !b.finished) {
                while (b.minutes < b.seconds / 60 + 1) {
                    if (payer.balance < b.price) {
                        throw new Fail(500, LOW_BALANCE);
                    }
                    chargeMinute(b);
                }
            }
            return o("isDeduction", b.minutes > before ? "1" : "0",
                    "balanceOfVirtualCurrency", String.valueOf(payer.balance),
                    "availableTalkTime", String.valueOf(b.price == 0 ? 999 : payer.balance / b.price));
        });
        on("POST callBill/finishVideoChat", r -> {
            Bill b = bill(r);
            User h = users.get(b.hostId);
            User u = users.get(b.userId);
            if (!b.finished) {
                b.finished = true;
                b.seconds = Math.max(b.seconds, r.i("totalDuration", 0));
                while (b.seconds > 0 && b.minutes < b.seconds / 60 + 1 && u.balance >= b.price) {
                    chargeMinute(b);
                }
                b.start = r.p("callStartTime");
                b.end = r.p("callEndTime");
                if (b.answered) {
                    h.onlineStatus = b.hostStatus;
                } else {
                    User caller = users.get(b.callerId);
                    messages.add(o("messageId", next(), "fromId", caller.id, "toId", b.calleeId, "messageType", 1,
                            "content", "Missed video call from " + caller.nickname, "createTime", stamp(),
                            "read", false));
                }
            }
            User other = r.me.id.equals(b.userId) ? h : u;
            int giftTotal = newest(giftRecords, x -> b.channel.equals(s(x, "channelName"))).stream()
                    .mapToInt(x -> n(x, "price")).sum();
            return o("callBillId", b.id, "callDuration", String.valueOf(b.minutes),
                    "pricePerMinute", String.valueOf(b.price), "callAmount", String.valueOf(b.minutes * b.price),
                    "callStartTime", b.start, "callEndTime", b.end,
                    "giftTotalPrice", giftTotal == 0 ? null : String.valueOf(giftTotal),
                    "userDetail", o("profileUrl", other.profileUrl, "nickname", other.nickname, "age", age(other),
                            "sex", other.sex, "constellation", constellation(other)));
        });
        on("POST callBill/callEvaluation", r -> {
            for (Bill b : bills.values()) {
                if (b.id.equals(r.p("callBillId")) && (r.me.id.equals(b.userId) || r.me.id.equals(b.hostId))) {
                    b.evaluation = required(r, "callEvaluation");
                    return null;
                }
            }
            throw fail("No such call");
        });

        // ---- coins
        on("GET signInRecord/dailySignIn", r -> {
            JsonObject last = signIns.get(r.me.id);
            return o("balanceOfVirtualCurrency", String.valueOf(r.me.balance), "continuousDay", streak(last),
                    "isSignInToday", last != null && LocalDate.now().toString().equals(s(last, "date")) ? "1" : "0");
        });
        on("POST signInRecord", r -> {
            JsonObject last = signIns.get(r.me.id);
            if (last != null && LocalDate.now().toString().equals(s(last, "date"))) {
                throw fail("You have already signed in today");
            }
            int day = streak(last) % 7 + 1;
            int reward = day == 3 || day == 6 || day == 7 ? 2 : 1;
            r.me.balance += reward;
            signIns.put(r.me.id, o("date", LocalDate.now().toString(), "day", day));
            incomes.add(o("userId", r.me.id, "incomeDes", "Daily sign-in, day " + day,
                    "incomeVirtualCurrency", String.valueOf(reward), "createTime", stamp()));
            return o("continuousDay", day, "reward", reward);
        });
        on("POST user/recharge", r -> {
            int coins = Integer.parseInt(required(r, "virtualCurrency"));
            String orderId = "order_" + next();
            orders.put(orderId, o("orderId", orderId, "userId", r.me.id, "money", required(r, "money"),
                    "virtualCurrency", coins, "paymentPlatform", required(r, "paymentPlatform"),
                    "payMethod", r.p("payMethod"), "status", 2, "createTime", stamp()));
            return o("orderId", orderId, "requestUrl", "http://api.example/app/pay/" + orderId);
        });
        open("GET pay/*", r -> {
            JsonObject order = orders.get(r.arg);
            String text = order == null ? "No such order" : "Order " + r.arg + ": " + s(order, "money") + " INR for "
                    + s(order, "virtualCurrency") + " coins, " + (n(order, "status") == 1 ? "paid"
                    : "pending (no payment gateway is connected to this server)");
            return new Res(order == null ? 404 : 200, "text/html;charset=UTF-8",
                    ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        on("GET rechargeRecord/isFirstRecharge", r -> o("isFirstRecharge",
                orders.values().stream().anyMatch(x -> r.me.id.equals(s(x, "userId")) && n(x, "status") == 1) ? 0 : 1));
        on("GET rechargeRecord/findByPaymentPlatformAndPaymentOrderId", r -> {
            JsonObject order = orders.get(r.p("paymentOrderId"));
            if (order == null || !r.me.id.equals(s(order, "userId"))
                    || !s(order, "paymentPlatform").equals(r.p("paymentPlatform"))) {
                throw fail("No such order");
            }
            return n(order, "status");
        });
        on("POST razorpay/callbackFromClient", r -> {
            JsonObject order = orders.get(r.p("orderId"));
            if (order == null || !r.me.id.equals(s(order, "userId"))) {
                throw fail("No such order");
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s(seed, "razorpayKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte x : mac.doFinal((s(order, "orderId") + "|" + r.p("paymentId")).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            if (!hex.toString().equals(r.p("paymentSignature"))) {
                throw fail("Payment verification failed");
            }
            if (n(order, "status") != 1) {
                order.addProperty("status", 1);
                User u = users.get(s(order, "userId"));
                u.balance += n(order, "virtualCurrency");
                incomes.add(o("userId", u.id, "incomeDes", "Recharge " + s(order, "money") + " INR",
                        "incomeVirtualCurrency", s(order, "virtualCurrency"), "createTime", stamp()));
                rechargeNotices.add(o("userId", u.id, "title", "Recharge successful", "content", "You recharged "
                        + s(order, "money") + " INR and received " + s(order, "virtualCurrency") + " coins.",
                        "createTime", stamp(), "read", false));
            }
            return null;
        });
        on("GET userExpenseRecord/findAllByUserIdForBill", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : giftRecords) {
                if (r.me.id.equals(s(g, "userId"))) {
                    User h = users.get(s(g, "hostId"));
                    list.add(o("titleName", "Gift " + s(g, "giftName") + " to " + h.nickname, "costType", "1",
                            "costTime", s(g, "createTime"), "costAmount", s(g, "price"), "hostProfileUrl", h.profileUrl,
                            "createTime", s(g, "createTime")));
                }
            }
            for (Bill b : bills.values()) {
                if (r.me.id.equals(b.userId) && b.minutes > 0) {
                    User h = users.get(b.hostId);
                    list.add(o("titleName", "Video chat with " + h.nickname, "costType", "2",
                            "callBeginTime", b.start, "callEndTime", b.end,
                            "costAmount", String.valueOf(b.minutes * b.price), "hostProfileUrl", h.profileUrl,
                            "createTime", b.created));
                }
            }
            list.sort((a, b) -> s(b, "createTime").compareTo(s(a, "createTime")));
            return page(list, r);
        });
        on("GET userIncomeRecord/myIncome", r -> page(newest(incomes, mine(r.me, "userId")), r));
        on("GET userExpenseRecord/findAllForHostIncome", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : giftsTo(r.me.id)) {
                if (s(g, "channelName") == null) {
                    User u = users.get(s(g, "userId"));
                    list.add(o("orderId", s(g, "giftRecordId"), "userName", u.nickname, "userProfile", bare(u.profileUrl),
                            "incomeType", "1", "incomeTime", s(g, "createTime"), "totalAmount", s(g, "price")));
                }
            }
            for (Bill b : bills.values()) {
                int total = b.minutes * b.price + callGifts(b).stream().mapToInt(x -> n(x, "price")).sum();
                if (r.me.id.equals(b.hostId) && total > 0) {
                    User u = users.get(b.userId);
                    list.add(o("orderId", b.id, "userName", u.nickname, "userProfile", bare(u.profileUrl),
                            "incomeType", "2", "incomeTime", b.created, "totalAmount", String.valueOf(total)));
                }
            }
            list.sort((a, b) -> s(b, "incomeTime").compareTo(s(a, "incomeTime")));
            return page(list, r);
        });
        on("GET userExpenseRecord/findHostIncomeDetail/*", r -> {
            for (Bill b : bills.values()) {
                if (b.id.equals(r.arg) && r.me.id.equals(b.hostId)) {
                    Map<String, JsonObject> byGift = new LinkedHashMap<>();
                    int total = b.minutes * b.price;
                    for (JsonObject g : callGifts(b)) {
                        JsonObject row = byGift.computeIfAbsent(s(g, "giftId"), k -> o("giftUrl", s(g, "giftUrl"),
                                "giftNum", "0", "giftTotalCost", 0));
                        row.addProperty("giftNum", String.valueOf(n(row, "giftNum") + 1));
                        row.addProperty("giftTotalCost", n(row, "giftTotalCost") + n(g, "price"));
                        total += n(g, "price");
                    }
                    return o("duration", String.valueOf(b.minutes), "callBeginTime", b.start, "callEndTime", b.end,
                            "hostPrice", String.valueOf(b.price), "totalIncome", String.valueOf(total),
                            "hostIncomeGifts", byGift.isEmpty() ? null : array(new ArrayList<>(byGift.values())));
                }
            }
            throw fail("No such order");
        });
        on("GET host/withdrawalCalculationFactor", r -> seed.getAsJsonObject("withdrawalCalculationFactor"));
        on("GET host/myMoney", r -> payout(anchor(r).balance).toPlainString());
        on("GET hostWithdrawAccount/findMyWithdrawAccount", r -> withdrawAccounts.getOrDefault(anchor(r).id, ""));
        on("PUT hostWithdrawAccount", r -> {
            withdrawAccounts.put(anchor(r).id, required(r, "account"));
            return null;
        });
        on("POST host/withdraw", r -> {
            User h = anchor(r);
            int coins = Integer.parseInt(required(r, "withdrawVirtualCurrency"));
            if (coins < 1000) {
                throw fail("At least 1000 coins can be withdrawn");
            }
            if (coins > h.balance) {
                throw fail("Lack of balance");
            }
            BigDecimal money = payout(coins);
            h.balance -= coins;
            h.withdrawing = h.withdrawing.add(money);
            withdrawals.add(o("withdrawRecordId", next(), "hostId", h.id, "createTime", stamp(),
                    "withdrawVirtualCurrency", String.valueOf(coins), "withdrawMoney", money.toPlainString(),
                    "withdrawStatus", "3"));
            return null;
        });
        on("GET hostInitiativeWithdrawRecord/findAllForHomePage", r -> page(newest(withdrawals, mine(r.me, "hostId")), r));
        on("POST dataDictionary/findByTypeCode", r -> {
            String type = required(r, "typeCode");
            return array(where(dictionary, x -> type.equals(s(x, "typeCode"))));
        });
        on("GET systemHomePageBanner/findAllBannerForClient", r -> array(banners));

        // ---- messages
        on("GET messageNotice/myUnreadMessageList", r -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject m : newest(messages, mine(r.me, "toId"))) {
                User from = users.get(s(m, "fromId"));
                rows.computeIfAbsent(from.id, k -> o("createUserId", from.id, "nickname", from.nickname,
                        "profileUrl", bare(from.profileUrl), "onlineStatus", from.onlineStatus,
                        "content", s(m, "content"), "createTime", s(m, "createTime"),
                        "unReadMessageAmount", unreadMessages(r.me, from.id)));
            }
            return page(new ArrayList<>(rows.values()), r);
        });
        on("GET messageNotice/detailList", r -> {
            String from = required(r, "createUserId");
            JsonObject page = page(newest(messages, mine(r.me, "toId").and(x -> from.equals(s(x, "fromId")))), r);
            JsonArray content = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("content")) {
                JsonObject m = e.getAsJsonObject();
                m.addProperty("read", true);
                content.add(o("content", s(m, "content"), "createTime", s(m, "createTime"),
                        "messageType", n(m, "messageType"), "giftUrl", s(m, "giftUrl"),
                        "giftAnimationUrl", s(m, "giftAnimationUrl")));
            }
            page.add("content", content);
            return page;
        });
        on("GET systemMessageAnnouncement/findLatestAndCountUnread", r -> latest(announcements.isEmpty() ? null
                : announcements.get(announcements.size() - 1), unreadAnnouncements(r.me)));
        on("GET rechargeMessageNotice/findLatestAndCountUnread", r -> {
            List<JsonObject> mine = newest(rechargeNotices, mine(r.me, "userId"));
            return latest(mine.isEmpty() ? null : mine.get(0), (int) mine.stream().filter(unread()).count());
        });
        on("GET systemMessageAnnouncement/findSystemMessageByUser", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : newest(announcements, x -> true)) {
                readMarks.add(s(a, "announcementId") + ":" + r.me.id);
                list.add(o("title", s(a, "title"), "content", s(a, "content"), "createTime", s(a, "createTime")));
            }
            return list;
        });
        on("GET rechargeMessageNotice/myUnreadMessageList", r -> {
            JsonObject page = page(newest(rechargeNotices, mine(r.me, "userId")), r);
            for (JsonElement e : page.getAsJsonArray("content")) {
                e.getAsJsonObject().addProperty("read", true);
            }
            return page;
        });
    }

    // ---- account helpers

    /** The user of the phone in the request, once its verification code checks out; a new user on first login. */
    private User byPhone(Req r) {
        String phone = required(r, "userPhone");
        String code = r.p("code");
        if (code == null || !code.equals(codes.get(phone))) {
            throw fail("Incorrect verification code");
        }
        codes.remove(phone);
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        User u = new User();
        u.id = next();
        u.phone = phone;
        u.balance = n(seed, "newUserCoins");
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        if (u.nickname == null || u.nickname.isEmpty()) {
            u.nickname = "User" + u.phone.substring(u.phone.length() - 4);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return o("token", token, "userId", u.id, "roleId", u.role);
    }

    // ---- lookups

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw fail("No such user");
        }
        return u;
    }

    private User host(String id) {
        User h = user(id);
        if (h.role == 1) {
            throw fail("No such anchor");
        }
        return h;
    }

    private User anchor(Req r) {
        if (r.me.role == 1) {
            throw fail("Only anchors can do this");
        }
        return r.me;
    }

    private Bill bill(Req r) {
        return bill(r.p("channelName"), r.me);
    }

    private Bill bill(String channel, User me) {
        Bill b = channel == null ? null : bills.get(channel);
        if (b == null || !(me.id.equals(b.userId) || me.id.equals(b.hostId))) {
            throw fail("No such call");
        }
        return b;
    }

    private Attachment attachment(String id) {
        Attachment a = id == null ? null : files.get(id);
        if (a == null) {
            throw fail("No such attachment");
        }
        return a;
    }

    private JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject x : list) {
            if (s(x, key).equals(value)) {
                return x;
            }
        }
        throw fail("Not found: " + key + " " + value);
    }

    private static String required(Req r, String key) {
        String v = r.p(key);
        if (v == null || v.trim().isEmpty()) {
            throw fail("Missing " + key);
        }
        return v;
    }

    /** A 1-based position in the hostFigure dictionary. */
    private int choice(Req r, String key) {
        int i = Integer.parseInt(required(r, key));
        if (i < 1 || i > where(dictionary, x -> "hostFigure".equals(s(x, "typeCode"))).size()) {
            throw fail("Invalid " + key);
        }
        return i;
    }

    // ---- derived values

    private List<User> anchors(User viewer) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.role != 1 && !u.id.equals(viewer.id)) {
                list.add(u);
            }
        }
        return list;
    }

    private List<JsonObject> slots(User h) {
        List<JsonObject> list = newest(waterfall, x -> h.id.equals(s(x, "hostId")));
        list.sort((a, b) -> s(a, "sortNumber").compareTo(s(b, "sortNumber")));
        return list;
    }

    private String cover(User h) {
        List<JsonObject> slots = slots(h);
        return slots.isEmpty() ? "" : s(slots.get(0), "attachmentUrl");
    }

    private JsonObject hostRow(User h) {
        return o("hostId", h.id, "nickname", h.nickname, "profileUrl", h.profileUrl, "age", age(h),
                "constellation", constellation(h), "onlineStatus", h.onlineStatus);
    }

    private int followers(User h) {
        return newest(follows, mine(h, "hostId")).size();
    }

    private static String flag(List<JsonObject> pairs, User me, User h) {
        for (JsonObject x : pairs) {
            if (me.id.equals(s(x, "userId")) && h.id.equals(s(x, "hostId"))) {
                return "1";
            }
        }
        return "0";
    }

    /** Adds the (user, anchor) record, or removes it when it is there. */
    private static void toggle(List<JsonObject> pairs, User me, User h, JsonObject record) {
        if (!pairs.removeIf(x -> me.id.equals(s(x, "userId")) && h.id.equals(s(x, "hostId")))) {
            pairs.add(record);
        }
    }

    private void toggle(String like) {
        if (!likes.remove(like)) {
            likes.add(like);
        }
    }

    private String likeCount(String prefix) {
        return String.valueOf(likes.stream().filter(k -> k.startsWith(prefix + ":")).count());
    }

    private List<JsonObject> giftsTo(String hostId) {
        return newest(giftRecords, x -> hostId.equals(s(x, "hostId")));
    }

    private List<JsonObject> callGifts(Bill b) {
        return newest(giftRecords, x -> b.channel.equals(s(x, "channelName")));
    }

    private JsonArray giftCounts(String hostId) {
        Map<String, JsonObject> byGift = new LinkedHashMap<>();
        for (JsonObject g : giftsTo(hostId)) {
            JsonObject row = byGift.computeIfAbsent(s(g, "giftId"), k -> o("giftId", k, "giftName", s(g, "giftName"),
                    "giftUrl", s(g, "giftUrl"), "giftAmount", 0));
            row.addProperty("giftAmount", n(row, "giftAmount") + 1);
        }
        return array(new ArrayList<>(byGift.values()));
    }

    private JsonObject give(Req r, User h, String dynamicId, String channel) {
        JsonObject gift = find(gifts, "giftId", r.p("giftId"));
        int price = n(gift, "giftPriceOfVirtualCurrency");
        if (r.me.balance < price) {
            throw new Fail(500, LOW_BALANCE);
        }
        r.me.balance -= price;
        h.balance += price;
        giftRecords.add(o("giftRecordId", next(), "userId", r.me.id, "hostId", h.id, "giftId", s(gift, "giftId"),
                "giftName", s(gift, "giftName"), "giftUrl", s(gift, "giftUrl"), "price", price,
                "hostDynamicId", dynamicId, "channelName", channel, "createTime", stamp()));
        messages.add(o("messageId", next(), "fromId", r.me.id, "toId", h.id, "messageType", 2,
                "content", r.me.nickname + " sent you a " + s(gift, "giftName"), "giftUrl", s(gift, "giftUrl"),
                "giftAnimationUrl", s(gift, "giftAnimationUrl"), "createTime", stamp(), "read", false));
        return o("balance", String.valueOf(r.me.balance));
    }

    /** The rupees paid out for withdrawn coins, after the share, the gateway's costs and the taxes. */
    private BigDecimal payout(int coins) {
        JsonObject f = seed.getAsJsonObject("withdrawalCalculationFactor");
        BigDecimal one = BigDecimal.ONE;
        BigDecimal tdsFinal = new BigDecimal(s(f, "tdsForFinalPayout"));
        return new BigDecimal(coins).multiply(new BigDecimal(s(f, "wcoinToInrRate")))
                .multiply(new BigDecimal(s(f, "shareRate")))
                .multiply(one.add(new BigDecimal(s(f, "paymentGatewayChannelRate")).multiply(tdsFinal.subtract(one)
                        .multiply(one.add(new BigDecimal(s(f, "tdsForPaymentGateway"))))
                        .subtract(new BigDecimal(s(f, "paymentGatewayChannelCostGST"))))).subtract(tdsFinal))
                .setScale(2, RoundingMode.DOWN);
    }

    private void chargeMinute(Bill b) {
        users.get(b.userId).balance -= b.price;
        users.get(b.hostId).balance += b.price;
        b.minutes++;
    }

    /** Days signed in a row up to today or yesterday; 0 once a day was missed. */
    private static int streak(JsonObject last) {
        if (last == null) {
            return 0;
        }
        LocalDate date = LocalDate.parse(s(last, "date"));
        return date.isBefore(LocalDate.now().minusDays(1)) ? 0 : n(last, "day");
    }

    private int unreadMessages(User me, String from) {
        return newest(messages, mine(me, "toId").and(unread()).and(x -> from == null || from.equals(s(x, "fromId"))))
                .size();
    }

    private int unreadAnnouncements(User me) {
        return (int) announcements.stream().filter(a -> !readMarks.contains(s(a, "announcementId") + ":" + me.id))
                .count();
    }

    private static JsonObject latest(JsonObject item, int unread) {
        return item == null ? o("unreadMessageAmount", unread) : o("title", s(item, "title"),
                "content", s(item, "content"), "createTime", s(item, "createTime"), "unreadMessageAmount", unread);
    }

    /** The value of the index-th (1-based) entry of a dictionary type, or null. */
    private String label(String typeCode, int index) {
        List<JsonObject> list = where(dictionary, x -> typeCode.equals(s(x, "typeCode")));
        return index < 1 || index > list.size() ? null : s(list.get(index - 1), "value");
    }

    private static String age(User u) {
        return u.birthTime == null ? null
                : String.valueOf(Period.between(LocalDate.parse(u.birthTime), LocalDate.now()).getYears());
    }

    private static String constellation(User u) {
        if (u.birthTime == null) {
            return null;
        }
        LocalDate d = LocalDate.parse(u.birthTime);
        int day = d.getMonthValue() * 100 + d.getDayOfMonth();
        int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        String[] names = {"Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
                "Scorpio", "Sagittarius", "Capricorn"};
        for (int i = starts.length - 1; i >= 0; i--) {
            if (day >= starts[i]) {
                return names[i];
            }
        }
        return "Capricorn";
    }

    private static String uid(String id) {
        return id.substring(id.length() - 9);
    }

    private static String rtcToken(String channel, User me) {
        return "rtc-" + channel + "-" + uid(me.id) + "-" + UUID.randomUUID();
    }

    private static String bare(String url) {
        return url.replaceFirst("^https?://", "");
    }

    // ---- media

    private Attachment store(String name, byte[] bytes) {
        Attachment a = new Attachment();
        a.id = next();
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        a.url = MEDIA + a.id + ext;
        a.bytes = bytes;
        files.put(a.id, a);
        return a;
    }

    /** A seeded picture, drawn here (a plain gradient); a seeded video has no bytes. */
    private Attachment media(String name) throws Exception {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        byte[] bytes = null;
        if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
            int w = name.startsWith("gift-") ? 96 : 360;
            int h = name.startsWith("gift-") ? 96 : name.startsWith("banner-") ? 180 : 480;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.95f);
            g.setPaint(new GradientPaint(0, 0, c, w, h, c.darker()));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, out);
            bytes = out.toByteArray();
        }
        return store(name, bytes);
    }

    // ---- JSON and lists

    private String next() {
        return String.valueOf(++seq);
    }

    /** Now, as the app shows times; later than every earlier stamp, so stamps also order the records. */
    private String stamp() {
        LocalDateTime t = LocalDateTime.now().withNano(0);
        lastStamp = t.isAfter(lastStamp) ? t : lastStamp.plusSeconds(1);
        return lastStamp.format(TIME);
    }

    private static Predicate<JsonObject> mine(User me, String key) {
        return x -> me.id.equals(s(x, key));
    }

    private static Predicate<JsonObject> unread() {
        return x -> !x.get("read").getAsBoolean();
    }

    private static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> which) {
        return list.stream().filter(which).collect(Collectors.toList());
    }

    /** The matching records, newest first (records are appended in time order). */
    private static List<JsonObject> newest(List<JsonObject> list, Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (which.test(list.get(i))) {
                out.add(list.get(i));
            }
        }
        return out;
    }

    private static JsonObject page(List<JsonObject> all, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int size = Math.max(1, r.i("size", 10));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            content.add(all.get(i));
        }
        return o("page", page, "total", all.size(), "content", content);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int n(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static Fail fail(String message) {
        return new Fail(400, message);
    }

    private JsonObject envelope(int code, String message, Object data) {
        JsonObject o = o("code", code, "message", message);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return o;
    }

    private Res json(int status, JsonObject body) {
        return new Res(status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
