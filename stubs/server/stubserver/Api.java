// Part of the replacement server (stubs/server): the JSON endpoints the app calls, answering from
// the state in memory. Every answer is a JSON object; "messages" carries the text the app shows.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Api {
    private static final int PAGE = 10;
    private final ZenrorioServer server;
    private final State state;

    Api(ZenrorioServer server) {
        this.server = server;
        this.state = server.state;
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> messages(String level, String text) {
        List<Object> l = new ArrayList<>();
        l.add(o("level", level, "text", text));
        return l;
    }

    static Map<String, Object> upgrade(String text, String hint) {
        return o("upgrade_required", true, "text", text, "hint_text", hint);
    }

    Object call(ZenrorioServer.Request req) throws Exception {
        String path = req.path;
        if (path.equals("save_regid/")) {
            return saveRegId(req);
        }
        if (path.equals("keyword_prediction/")) {
            return keywordPrediction(req.get("q"));
        }
        User user = req.user;
        if (user == null) {
            return o("data", o("status", "unauthenticated"), "messages", messages("error", "Please log in again"));
        }
        switch (path) {
            case "": return dashboard(user);
            case "migrate-to-zenrorio-v2": return o("migrated", true);
            case "content-stream-posts": return streamPosts(req, user);
            case "load_more_posts": return loadMore(req, user);
            case "companyposts": return companyPosts(user);
            case "enable_content_stream": return enableStream(req, user);
            case "schedule_post": return schedulePost(req, user);
            case "save_accounts_quick_schedule": return saveQuickSchedule(req, user);
            case "get_accounts_and_post_info/": return postInfo(req, user);
            case "createpost/": return createPost(req, user);
            case "editpost/": return editPost(req, user);
            case "deletepost/": return deletePost(req, user);
            case "queued_posts": return queuedPosts(req, user);
            case "change_account_status/": return changeAccountStatus(req, user);
            case "get_settings": return getSettings(req, user);
            case "save_settings": return saveSettings(req, user);
            case "remove_stream": return removeStream(req, user);
            case "add_user_feed": return addFeed(req, user);
            case "create-keywod-content-stream": return createKeywordStream(req, user);
            case "save_email_country_timezone": return saveEmail(req, user);
            case "get-ea-settings": return getEaSettings(user);
            case "save-ea-settings": return saveEaSettings(req, user);
            case "ea_suggest_post": return suggestPost(req, user);
            case "ajaximage/upload/autosocial/apps/socialposter/static/ajaximages/0/0/0": return uploadFile(req);
            case "upload_image/": return publishUpload(req);
            case "upload_video": return uploadVideo(req);
            case "leaderboard": return leaderboard(user);
            case "past-instagram-posts": return pastInstagramPosts(req, user);
            case "get-instagram-post": return instagramPost(req, user);
            case "gifsearch": return gifSearch(req.get("q"));
            default: return o("messages", messages("error", "Unknown request: " + path));
        }
    }

    // ---- session ----

    private Object saveRegId(ZenrorioServer.Request req) {
        if (req.user != null) {
            req.user.regId = req.get("reg_id");
            req.user.timezoneOffset = req.get("timezone_offset");
        } else if (!state.anonymousRegIds.contains(req.get("reg_id"))) {
            state.anonymousRegIds.add(req.get("reg_id"));
        }
        return o("saved", true);
    }

    private Object dashboard(User user) {
        List<Object> accounts = new ArrayList<>();
        for (Account a : user.accounts) {
            if (!a.status.equals("removed")) {
                accounts.add(o("id", a.id, "status", a.status, "name", a.name, "img_url", a.imgUrl,
                        "provider", a.provider, "account_type", a.accountType));
            }
        }
        List<Object> keywordStreams = new ArrayList<>();
        for (KeywordStream s : user.keywordStreams) {
            keywordStreams.add(keywordStreamJson(s));
        }
        List<Object> feedStreams = new ArrayList<>();
        for (FeedStream s : user.feedStreams) {
            feedStreams.add(feedStreamJson(s));
        }
        List<Object> libraries = new ArrayList<>();
        for (Map.Entry<Integer, String> l : user.libraries.entrySet()) {
            libraries.add(o("id", l.getKey(), "name", l.getValue()));
        }
        Company c = user.company;
        Map<String, Object> eauser = o("is_eauser", c != null, "company_name", c == null ? "" : c.name,
                "ea_admin", user.eaAdmin, "status", c == null ? "disabled" : c.status,
                "hide_leaderboard", c != null && c.hideLeaderboard);
        return o("messages", new ArrayList<>(), "data", o("status", "ok", "zenrorio_version", server.protocolVersion,
                "android_critical_update", server.criticalUpdate, "user_id", user.id,
                "video_upload_feature_access", c != null, "eauser", eauser, "accounts", accounts,
                "last_account_id", user.accounts.isEmpty() ? 0 : user.accounts.get(0).id,
                "keyword_streams", keywordStreams, "feed_streams", feedStreams, "library_categories", libraries));
    }

    // ---- stories ----

    private List<Story> storiesOf(User user, String type, int streamId) throws Exception {
        if (type.equals("company")) {
            return user.company == null ? new ArrayList<>() : user.company.posts;
        }
        if (type.equals("rss_feed")) {
            FeedStream f = state.feedStream(user, streamId);
            return f == null ? new ArrayList<>() : state.fetchFeed(f.url, null);
        }
        KeywordStream k = state.keywordStream(user, streamId);
        return k == null ? new ArrayList<>() : state.match(k);
    }

    private boolean quickScheduleOf(User user, String type, int streamId) {
        if (type.equals("company")) {
            return !user.eaQuickAccounts.isEmpty();
        }
        if (type.equals("rss_feed")) {
            FeedStream f = state.feedStream(user, streamId);
            return f != null && !f.quickAccounts.isEmpty();
        }
        KeywordStream k = state.keywordStream(user, streamId);
        return k != null && !k.quickAccounts.isEmpty();
    }

    private Map<String, Object> storyJson(User user, Story s, boolean quick) {
        List<Object> scheduledAccounts = new ArrayList<>();
        boolean scheduled = false;
        int publishedOn = 0, enabled = 0;
        String provider = "", sharedTime = "";
        for (Account a : user.accounts) {
            enabled += a.status.equals("enabled") ? 1 : 0;
            for (QueuedPost p : a.queue) {
                if (p.storyId == s.id) {
                    scheduled = true;
                    scheduledAccounts.add(o("id", a.id, "image_url", a.imgUrl, "name", a.name, "provider", a.provider));
                    break;
                }
            }
            for (QueuedPost p : a.published) {
                if (p.storyId == s.id) {
                    publishedOn++;
                    provider = a.provider;
                    sharedTime = p.when;
                    break;
                }
            }
        }
        return o("tweet_id", s.id, "is_custom", 0, "text", s.text, "url", s.url, "image_url", s.image,
                "hashtags", s.hashtags, "published", sharedTime, "published_all", publishedOn > 0 && publishedOn >= enabled,
                "scheduled", scheduled, "quick_schedule", quick, "provider", provider, "shared_time", sharedTime,
                "image_width", 0, "image_height", 0, "posted_on_fb_account", provider.equals("facebook"),
                "scheduled_accounts", scheduledAccounts);
    }

    private List<Object> page(User user, List<Story> stories, int from, boolean quick) {
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, from); i < stories.size() && out.size() < PAGE; i++) {
            out.add(storyJson(user, stories.get(i), quick));
        }
        return out;
    }

    private Object streamPosts(ZenrorioServer.Request req, User user) throws Exception {
        String type = req.get("stream_type");
        int id = req.getInt("stream_id", 0);
        String status = "enabled";
        if (type.equals("rss_feed")) {
            FeedStream f = state.feedStream(user, id);
            status = f == null ? "removed" : f.status;
        } else {
            KeywordStream k = state.keywordStream(user, id);
            status = k == null ? "removed" : k.status;
        }
        List<Object> objects = status.equals("enabled") ? page(user, storiesOf(user, type, id), 0, quickScheduleOf(user, type, id)) : new ArrayList<>();
        Map<String, Object> r = o("data", o("objects", objects), "stream_status", status, "accounts_list", badges(user));
        Account a = state.account(user, req.getInt("account", 0));
        if (a != null) {
            r.put("account", accountJson(a));
            r.put("scheduled_count", a.queue.size());
        }
        return r;
    }

    private Object loadMore(ZenrorioServer.Request req, User user) throws Exception {
        String type = req.get("stream_type");
        int id = req.getInt("stream_id", 0);
        return o("data", o("objects", page(user, storiesOf(user, type, id), req.getInt("start_after_number", 0), quickScheduleOf(user, type, id))));
    }

    private Object companyPosts(User user) throws Exception {
        if (user.company == null) {
            return o("data", o("objects", new ArrayList<>()), "status", "disabled", "accounts_list", badges(user));
        }
        return o("data", o("objects", page(user, user.company.posts, 0, !user.eaQuickAccounts.isEmpty())),
                "status", user.company.status, "hide_one_click_schedule", user.eaAdmin, "accounts_list", badges(user));
    }

    private Object enableStream(ZenrorioServer.Request req, User user) {
        int id = req.getInt("stream_id", 0);
        if (state.enabledStreams(user) >= State.FREE_STREAMS) {
            return upgrade("Your Free plan allows " + State.FREE_STREAMS + " active content streams.", "Upgrade to enable more streams.");
        }
        KeywordStream k = state.keywordStream(user, id);
        FeedStream f = state.feedStream(user, id);
        if (k != null) {
            k.status = "enabled";
        } else if (f != null) {
            f.status = "enabled";
        }
        return o("messages", messages("success", "Content stream enabled"));
    }

    // ---- scheduling ----

    private Set<Integer> ids(String list) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String s : list.split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // blank entries
            }
        }
        return out;
    }

    /** When a post goes out: the date asked for, else the account's next free slot from its posts per day. */
    private String slot(Account a, String dateTime, boolean now) {
        SimpleDateFormat out = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        TimeZone zone = TimeZone.getTimeZone(a.timeZone);
        out.setTimeZone(zone);
        if (now) {
            return out.format(new Date()).toLowerCase(Locale.US);
        }
        if (!dateTime.isEmpty()) {
            return dateTime;
        }
        Calendar c = Calendar.getInstance(zone, Locale.US);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        int gapMinutes = 12 * 60 / Math.max(1, a.postsPerDay);
        c.add(Calendar.MINUTE, gapMinutes * (a.queue.size() % Math.max(1, a.postsPerDay)));
        c.add(Calendar.DAY_OF_MONTH, a.queue.size() / Math.max(1, a.postsPerDay));
        return out.format(c.getTime()).toLowerCase(Locale.US);
    }

    private QueuedPost post(Account a, String text, String url, String image, String hashtags, int storyId,
                            ZenrorioServer.Request req) {
        QueuedPost p = new QueuedPost();
        p.id = state.newPostId();
        p.text = text;
        p.url = url;
        p.imageUrl = image;
        p.hashtags = hashtags;
        p.storyId = storyId;
        p.timesRepeat = req.get("repeat_post").equals("1") ? req.getInt("times_repeat", 0) : 0;
        p.daysRepeat = req.getInt("days_repeat", 7);
        p.category = req.params.containsKey("category") ? req.get("category") : req.get("library_categories");
        p.companyPost = req.get("company_post").equals("1");
        return p;
    }

    /** Puts the post in the account's queue, or publishes it at once; Instagram posts always wait in the queue. */
    private void place(Account a, QueuedPost p, ZenrorioServer.Request req) {
        boolean now = req.get("now_selected").equals("1");
        p.when = slot(a, req.get("date_time"), now);
        if (now && !a.provider.equals("instagram")) {
            a.published.add(p);
        } else {
            a.queue.add(p);
        }
    }

    private Map<String, Object> queueFull(User user, Set<Integer> accountIds) {
        for (int id : accountIds) {
            Account a = state.account(user, id);
            if (a != null && a.queue.size() >= State.FREE_QUEUE) {
                return upgrade("The queue of " + a.name + " is full: your Free plan allows " + State.FREE_QUEUE + " queued posts an account.",
                        "Upgrade to queue more posts.");
            }
        }
        return null;
    }

    private Object schedulePost(ZenrorioServer.Request req, User user) {
        Story s = state.storiesById.get(req.getInt("tweet_id", 0));
        if (s == null) {
            return o("data", o("objects", new ArrayList<>()), "messages", messages("error", "That story is no longer available"));
        }
        if (req.get("fb_schedule").equals("1")) {
            user.facebookShares++;
            return o("data", o("objects", Arrays.asList(storyJson(user, s, false))));
        }
        Set<Integer> targets;
        String type = req.get("stream_type");
        boolean quick = req.get("quick_schedule").equals("1");
        if (quick) {
            int streamId = req.getInt("stream_id", 0);
            if (type.equals("company") || req.get("company_post").equals("1")) {
                targets = user.eaQuickAccounts;
            } else if (type.equals("rss_feed")) {
                FeedStream f = state.feedStream(user, streamId);
                targets = f == null ? new LinkedHashSet<>() : f.quickAccounts;
            } else {
                KeywordStream k = state.keywordStream(user, streamId);
                targets = k == null ? new LinkedHashSet<>() : k.quickAccounts;
            }
        } else {
            targets = ids(req.get("accounts"));
        }
        Map<String, Object> full = queueFull(user, targets);
        if (full != null) {
            return full;
        }
        String text = quick ? s.text : req.get("title");
        String image = req.get("img_url").isEmpty() ? (quick ? s.image : req.get("post_image_url")) : req.get("img_url");
        int n = 0;
        for (int id : targets) {
            Account a = state.account(user, id);
            if (a != null && a.status.equals("enabled")) {
                place(a, post(a, text, s.url, image, s.hashtags, s.id, req), req);
                n++;
            }
        }
        return o("data", o("objects", Arrays.asList(storyJson(user, s, quickScheduleOf(user, type, req.getInt("stream_id", 0))))),
                "accounts_list", badges(user), "messages", messages("success", n == 0 ? "No account was chosen" : "Post scheduled on " + n + " account(s)"));
    }

    private Object saveQuickSchedule(ZenrorioServer.Request req, User user) {
        Set<Integer> chosen = ids(req.get("accounts"));
        String type = req.get("stream_type");
        int streamId = req.getInt("stream_id", 0);
        if (type.equals("company") || req.get("company_post").equals("1")) {
            user.eaQuickAccounts = chosen;
        } else if (type.equals("rss_feed") && state.feedStream(user, streamId) != null) {
            state.feedStream(user, streamId).quickAccounts = chosen;
        } else if (state.keywordStream(user, streamId) != null) {
            state.keywordStream(user, streamId).quickAccounts = chosen;
        }
        return schedulePost(req, user);
    }

    private Object postInfo(ZenrorioServer.Request req, User user) {
        int tweetId = req.getInt("tweet_id", 0);
        boolean queued = req.get("stream_type").equals("accounts");
        List<Object> accounts = new ArrayList<>();
        for (Account a : user.accounts) {
            if (a.status.equals("removed")) {
                continue;
            }
            boolean has = false, published = false;
            for (QueuedPost p : a.queue) {
                has |= queued ? p.id == tweetId : p.storyId == tweetId;
            }
            for (QueuedPost p : a.published) {
                published |= !queued && p.storyId == tweetId;
            }
            accounts.add(o("id", a.id, "image_url", a.imgUrl, "name", a.name, "provider", a.provider,
                    "checked", queued && has, "post_published", !queued && (has || published)));
        }
        return o("accounts", accounts);
    }

    private Object createPost(ZenrorioServer.Request req, User user) {
        Set<Integer> targets = ids(req.get("accounts"));
        Map<String, Object> full = queueFull(user, targets);
        if (full != null) {
            return full;
        }
        for (int id : targets) {
            Account a = state.account(user, id);
            if (a != null && a.status.equals("enabled")) {
                QueuedPost p = post(a, req.get("text"), "", req.get("img_url"), "", 0, req);
                p.isCustom = 1;
                place(a, p, req);
            }
        }
        return o("accounts_list", badges(user), "messages", messages("success", "Post created"));
    }

    private QueuedPost findQueued(User user, int id, Account[] owner) {
        for (Account a : user.accounts) {
            for (QueuedPost p : a.queue) {
                if (p.id == id) {
                    owner[0] = a;
                    return p;
                }
            }
        }
        return null;
    }

    private Object editPost(ZenrorioServer.Request req, User user) {
        Account[] owner = new Account[1];
        QueuedPost p = findQueued(user, req.getInt("tweet_id", 0), owner);
        if (p == null) {
            return o("data", o("objects", new ArrayList<>()), "messages", messages("error", "That post is no longer in the queue"));
        }
        p.text = req.get("title");
        if (!req.get("img_url").isEmpty()) {
            p.imageUrl = req.get("img_url");
        }
        p.timesRepeat = req.get("repeat_post").equals("1") ? req.getInt("times_repeat", 0) : 0;
        p.daysRepeat = req.getInt("days_repeat", 7);
        if (req.params.containsKey("library_categories")) {
            p.category = req.get("library_categories");
        }
        if (req.get("now_selected").equals("1") && !owner[0].provider.equals("instagram")) {
            owner[0].queue.remove(p);
            p.when = slot(owner[0], "", true);
            owner[0].published.add(p);
        } else if (!req.get("date_time").isEmpty()) {
            p.when = req.get("date_time");
        }
        return o("data", o("objects", Arrays.asList(queuedJson(p))), "accounts_list", badges(user),
                "messages", messages("success", "Post updated"));
    }

    private Object deletePost(ZenrorioServer.Request req, User user) {
        Account[] owner = new Account[1];
        QueuedPost p = findQueued(user, req.getInt("tweet_id", 0), owner);
        if (p != null) {
            owner[0].queue.remove(p);
        }
        return o("accounts_list", badges(user), "messages", messages("success", "Post deleted"));
    }

    // ---- queues and accounts ----

    private Map<String, Object> queuedJson(QueuedPost p) {
        return o("tweet_id", p.id, "text", p.text, "url", p.url, "image_url", p.imageUrl, "is_custom", p.isCustom,
                "published", "Posting " + p.when, "approved", true, "hashtags", p.hashtags,
                "times_repeat", p.timesRepeat, "days_repeat", p.daysRepeat, "category", p.category);
    }

    private Object queuedPosts(ZenrorioServer.Request req, User user) {
        Account a = state.account(user, req.getInt("account", 0));
        if (a == null) {
            return o("account_status", "removed");
        }
        List<Object> objects = new ArrayList<>();
        for (QueuedPost p : a.queue) {
            objects.add(queuedJson(p));
        }
        return o("account_status", a.status, "data", o("objects", objects), "accounts_list", badges(user),
                "account", accountJson(a), "scheduled_count", a.queue.size());
    }

    private Map<String, Object> accountJson(Account a) {
        return o("id", a.id, "status", a.status, "name", a.name, "provider", a.provider, "img_url", a.imgUrl,
                "account_type", a.accountType, "page_id", a.pageId, "email", a.user.email, "time_zone", a.timeZone,
                "posts_per_day", a.postsPerDay, "max_ppd", State.FREE_MAX_PPD, "level", 1, "user_id", a.user.id,
                "shorten", a.shorten, "auto_approve", false, "ea_auto_post", a.eaAutoPost,
                "outside_country_stories", false, "scheduled_count", a.queue.size(), "total_scheduled_posts", a.queue.size());
    }

    private List<Object> badges(User user) {
        List<Object> out = new ArrayList<>();
        for (Account a : user.accounts) {
            if (!a.status.equals("removed")) {
                out.add(o("id", a.id, "queued_posts_count", a.queue.size(), "img_url", a.imgUrl, "name", a.name,
                        "page_id", a.pageId, "post_themes", "", "provider", a.provider, "status", a.status));
            }
        }
        return out;
    }

    private Object changeAccountStatus(ZenrorioServer.Request req, User user) {
        Account a = state.account(user, req.getInt("account", 0));
        String status = req.get("new_status");
        if (a == null || !Arrays.asList("enabled", "disabled", "removed").contains(status)) {
            return o("messages", messages("error", "That change can't be made"));
        }
        if (status.equals("enabled") && !a.status.equals("enabled") && state.enabledAccounts(user) >= State.FREE_ACCOUNTS) {
            Map<String, Object> up = upgrade("Your Free plan allows " + State.FREE_ACCOUNTS + " active social accounts.", "Upgrade to enable more accounts.");
            up.put("account_status", a.status);
            return up;
        }
        if (a.status.equals("expired") && status.equals("enabled")) {
            return o("account", accountJson(a), "messages", messages("error", "Re-authenticate this account to enable it"));
        }
        a.status = status;
        if (status.equals("removed")) {
            a.queue.clear();
        }
        return o("account", accountJson(a), "messages", messages("success", "Account " + status));
    }

    private List<Object> accountChoices(User user, Set<Integer> ticked) {
        List<Object> out = new ArrayList<>();
        for (Account a : user.accounts) {
            if (a.status.equals("enabled")) {
                out.add(o("id", a.id, "auto_post", ticked.contains(a.id), "img_url", a.imgUrl, "name", a.name,
                        "page_id", a.pageId, "post_themes", "", "provider", a.provider, "queued_posts_count", a.queue.size(),
                        "status", a.status, "account_type", a.accountType));
            }
        }
        return out;
    }

    private Map<String, Object> keywordStreamJson(KeywordStream s) {
        return o("id", s.id, "name", s.name, "keywords", s.keywords, "negative_keywords", s.negativeKeywords,
                "country", s.country, "remove_global_stories", s.removeGlobalStories, "status", s.status);
    }

    private Map<String, Object> feedStreamJson(FeedStream s) {
        boolean auto = !s.postAccounts.isEmpty();
        return o("id", s.id, "name", s.name, "url", s.url, "status", s.status, "auto_post", auto,
                "company_post", s.companyPost, "stream_auto_post", auto);
    }

    private Object getSettings(ZenrorioServer.Request req, User user) {
        String type = req.get("stream_type");
        int id = req.getInt("stream_id", 0);
        if (type.equals("accounts")) {
            Account a = state.account(user, req.getInt("account", 0));
            return a == null ? o("messages", messages("error", "No such account")) : o("account", accountJson(a));
        }
        if (type.equals("keywords") && state.keywordStream(user, id) != null) {
            KeywordStream s = state.keywordStream(user, id);
            Map<String, Object> stream = keywordStreamJson(s);
            stream.put("quick_schedule_accounts", accountChoices(user, s.quickAccounts));
            return o("stream", stream);
        }
        if (type.equals("rss_feed") && state.feedStream(user, id) != null) {
            FeedStream s = state.feedStream(user, id);
            Map<String, Object> stream = feedStreamJson(s);
            stream.put("quick_schedule_accounts", accountChoices(user, s.quickAccounts));
            return o("stream", stream, "auto_posting_accounts", accountChoices(user, s.postAccounts));
        }
        return o("messages", messages("error", "No such content stream"));
    }

    private Object saveSettings(ZenrorioServer.Request req, User user) {
        String type = req.get("stream_type");
        int id = req.getInt("stream_id", 0);
        if (type.equals("accounts")) {
            Account a = state.account(user, req.getInt("account", 0));
            if (a == null) {
                return o("messages", messages("error", "No such account"));
            }
            a.postsPerDay = Math.max(1, Math.min(State.FREE_MAX_PPD, req.getInt("posts_per_day", a.postsPerDay)));
            if (TimeZone.getTimeZone(req.get("time_zone")).getID().equals(req.get("time_zone"))) {
                a.timeZone = req.get("time_zone");
            }
            a.shorten = req.get("shorten_url").equals("1");
            a.eaAutoPost = req.get("ea_auto_post").equals("1");
            return o("account", accountJson(a), "messages", messages("success", "Settings saved"));
        }
        if (type.equals("keywords") && state.keywordStream(user, id) != null) {
            KeywordStream s = state.keywordStream(user, id);
            if (!req.get("stream_name").trim().isEmpty()) {
                s.name = req.get("stream_name").trim();
            }
            s.keywords = req.get("keywords");
            s.negativeKeywords = req.get("negative_keywords");
            s.country = req.get("country");
            s.removeGlobalStories = req.get("remove_global_stories").equals("1");
            s.quickAccounts = ids(req.get("quick_schedule_accounts"));
            return o("stream", keywordStreamJson(s), "messages", messages("success", "Settings saved"));
        }
        if (type.equals("rss_feed") && state.feedStream(user, id) != null) {
            FeedStream s = state.feedStream(user, id);
            if (!req.get("stream_name").trim().isEmpty()) {
                s.name = req.get("stream_name").trim();
            }
            s.postAccounts = ids(req.get("post_accounts"));
            s.quickAccounts = ids(req.get("quick_schedule_accounts"));
            return o("stream", feedStreamJson(s), "auto_posting_accounts", accountChoices(user, s.postAccounts),
                    "messages", messages("success", "Settings saved"));
        }
        return o("messages", messages("error", "No such content stream"));
    }

    private Object removeStream(ZenrorioServer.Request req, User user) {
        int id = req.getInt("stream_id", 0);
        user.keywordStreams.remove(state.keywordStream(user, id));
        user.feedStreams.remove(state.feedStream(user, id));
        return o("messages", messages("success", "Content stream removed"));
    }

    private Map<String, Object> newStreamReply(User user, String flag, Map<String, Object> stream) {
        return o(flag, true, "first_stream", user.keywordStreams.size() + user.feedStreams.size() == 1,
                "ask_email", user.email.isEmpty(), "country", user.country, "email", user.email,
                "time_zone", user.timeZone, "stream", stream);
    }

    private Object addFeed(ZenrorioServer.Request req, User user) {
        if (state.enabledStreams(user) >= State.FREE_STREAMS) {
            return upgrade("Your Free plan allows " + State.FREE_STREAMS + " content streams.", "Upgrade to add more streams.");
        }
        String url = req.get("feed_url").trim();
        String[] title = new String[1];
        try {
            state.fetchFeed(url, title);
        } catch (Exception e) {
            return o("feed_added", false, "messages", messages("error", "No RSS feed could be read at " + url));
        }
        FeedStream s = new FeedStream();
        s.id = state.newId();
        s.url = url;
        s.name = title[0];
        user.feedStreams.add(s);
        return newStreamReply(user, "feed_added", feedStreamJson(s));
    }

    private Object createKeywordStream(ZenrorioServer.Request req, User user) {
        if (state.enabledStreams(user) >= State.FREE_STREAMS) {
            return upgrade("Your Free plan allows " + State.FREE_STREAMS + " content streams.", "Upgrade to add more streams.");
        }
        String keywords = req.get("keywords").trim();
        if (keywords.isEmpty()) {
            return o("stream_created", false, "messages", messages("error", "Add at least one keyword"));
        }
        KeywordStream s = new KeywordStream();
        s.id = state.newId();
        s.keywords = keywords;
        s.name = keywords.split(",")[0].trim();
        s.country = user.country;
        user.keywordStreams.add(s);
        return newStreamReply(user, "stream_created", keywordStreamJson(s));
    }

    private Object saveEmail(ZenrorioServer.Request req, User user) {
        String email = req.get("email").trim();
        for (User other : state.users) {
            if (other != user && other.email.equalsIgnoreCase(email)) {
                return o("settings_saved", false, "duplicate_email", true);
            }
        }
        user.email = email;
        if (!req.get("country").isEmpty()) {
            user.country = req.get("country");
        }
        if (!req.get("timezone").isEmpty()) {
            user.timeZone = req.get("timezone");
        }
        return o("settings_saved", true, "duplicate_email", false);
    }

    // ---- company stream ----

    private Object getEaSettings(User user) {
        return o("stream", o("quick_schedule_accounts", accountChoices(user, user.eaQuickAccounts)));
    }

    private Object saveEaSettings(ZenrorioServer.Request req, User user) {
        user.eaQuickAccounts = ids(req.get("quick_schedule_accounts"));
        return o("messages", messages("success", "Settings saved"));
    }

    private Object suggestPost(ZenrorioServer.Request req, User user) {
        if (user.company == null) {
            return o("messages", messages("error", "You are not a member of a company"));
        }
        user.company.suggestions.add(new String[]{req.get("ea_suggest_post_text"), req.get("ea_suggest_post_url"), req.get("ea_suggest_post_image")});
        return o("messages", messages("success", "Thanks, your suggestion was sent to " + user.company.name));
    }

    private Object leaderboard(User user) {
        List<Object> rows = new ArrayList<>();
        if (user.company != null) {
            List<User> members = state.members(user.company);
            members.sort((a, b) -> companyShares(b, null) - companyShares(a, null));
            for (User m : members) {
                int tw = companyShares(m, "twitter"), fb = companyShares(m, "facebook") + m.facebookShares, li = companyShares(m, "linkedin");
                int total = tw + fb + li;
                rows.add(o("email", m.email, "shares", total * 10, "twitter_shares", tw, "facebook_shares", fb,
                        "linkedin_shares", li, "total_shares", total, "twitter_likes", 0, "facebook_likes", 0,
                        "linkedin_likes", 0, "total_likes", 0, "total_reach", total * 100));
            }
        }
        return o("status", "ok", "user_type", user.eaAdmin ? "admin" : "member", "hide_points", false, "hide_reach", false,
                "eauser", user.company != null, "current_user_email", user.email, "leaderboard", rows);
    }

    /** Company stories a member scheduled or published, on accounts of one provider (or all). */
    private int companyShares(User u, String provider) {
        int n = provider == null ? u.facebookShares : 0;
        for (Account a : u.accounts) {
            if (provider == null || a.provider.equals(provider)) {
                for (QueuedPost p : a.queue) {
                    n += p.companyPost ? 1 : 0;
                }
                for (QueuedPost p : a.published) {
                    n += p.companyPost ? 1 : 0;
                }
            }
        }
        return n;
    }

    // ---- uploads, GIFs, keywords ----

    private Object uploadFile(ZenrorioServer.Request req) {
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            return o("url", "", "messages", messages("error", "No file was received"));
        }
        String name = "uploads/" + state.newPostId() + ".jpg";
        state.uploads.put(name, file);
        return o("url", name);
    }

    private Object publishUpload(ZenrorioServer.Request req) {
        String path = req.get("path");
        if (!state.uploads.containsKey(path)) {
            return o("img_url", "", "messages", messages("error", "That upload was not found"));
        }
        return o("img_url", server.baseUrl + "media/" + path);
    }

    private Object uploadVideo(ZenrorioServer.Request req) {
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            return o("messages", messages("error", "No video was received"));
        }
        String name = "uploads/" + state.newPostId() + ".mp4";
        state.uploads.put(name, file);
        // The app takes a plain-text answer as the video's URL.
        return new PlainText(server.baseUrl + "media/" + name);
    }

    /** An answer that goes out as plain text rather than JSON. */
    static class PlainText {
        final String text;

        PlainText(String text) {
            this.text = text;
        }
    }

    private Object gifSearch(String q) {
        List<Object> temp = new ArrayList<>();
        for (String[] gif : state.gifs) {
            if (q.equals("trending") ? gif[0].contains("trending") : gif[0].contains(q.toLowerCase().trim())) {
                temp.add(o("url", gif[1], "preview", gif[1]));
            }
        }
        return o("query", q, "temp", temp);
    }

    private Object keywordPrediction(String q) {
        List<Object> words = new ArrayList<>();
        String needle = q.toLowerCase().trim();
        for (String w : state.keywords) {
            if (!needle.isEmpty() && w.contains(needle)) {
                words.add(o("word", w));
            }
        }
        return words;
    }

    // ---- Instagram ----

    private Object pastInstagramPosts(ZenrorioServer.Request req, User user) {
        Account a = state.account(user, req.getInt("account", 0));
        List<Object> objects = new ArrayList<>();
        if (a != null) {
            for (QueuedPost p : a.published) {
                objects.add(o("text", p.text, "image_url", p.imageUrl));
            }
        }
        return o("objects", objects);
    }

    /** The waiting Instagram post a push named; handing it out counts as sharing it. */
    private Object instagramPost(ZenrorioServer.Request req, User user) {
        Account[] owner = new Account[1];
        QueuedPost p = findQueued(user, req.getInt("post_id", 0), owner);
        if (p == null) {
            return o("messages", messages("error", "That Instagram post is no longer waiting"));
        }
        owner[0].queue.remove(p);
        owner[0].published.add(p);
        return o("text", p.text, "image_url", p.imageUrl);
    }
}
