// Part of the replacement server (stubs/server): the state it keeps in memory, and its seed.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class User {
    int id;
    String email = "", country = "us", timeZone = "US/Pacific", plan = "free";
    String regId = "", timezoneOffset = "";
    Company company;
    boolean eaAdmin;
    Set<Integer> eaQuickAccounts = new LinkedHashSet<>();
    List<Account> accounts = new ArrayList<>();
    List<KeywordStream> keywordStreams = new ArrayList<>();
    List<FeedStream> feedStreams = new ArrayList<>();
    Map<Integer, String> libraries = new java.util.LinkedHashMap<>();
    int facebookShares;
}

class Account {
    int id;
    User user;
    String provider, uid, name, imgUrl, pageId = "", accountType = "page", status = "enabled";
    String timeZone = "US/Pacific";
    int postsPerDay = 3;
    boolean shorten, eaAutoPost;
    List<QueuedPost> queue = new ArrayList<>();
    /** Posts already published on this account, newest last. */
    List<QueuedPost> published = new ArrayList<>();
}

class QueuedPost {
    int id, isCustom, storyId, timesRepeat, daysRepeat;
    String text = "", url = "", imageUrl = "", hashtags = "", when = "", category = "";
    boolean companyPost;
}

class Story {
    int id;
    String text, url, image, hashtags, country = "";
}

class KeywordStream {
    int id;
    String name, keywords, negativeKeywords = "", country, status = "enabled";
    boolean removeGlobalStories;
    Set<Integer> quickAccounts = new LinkedHashSet<>();
}

class FeedStream {
    int id;
    String name, url, status = "enabled";
    boolean companyPost;
    Set<Integer> postAccounts = new LinkedHashSet<>(), quickAccounts = new LinkedHashSet<>();
}

class Company {
    String name, status;
    boolean hideLeaderboard;
    List<String[]> members = new ArrayList<>(); // provider, uid, admin ("true"/"false"), email
    List<Story> posts = new ArrayList<>();
    List<String[]> suggestions = new ArrayList<>(); // text, url, image
}

public class State {
    /** What the free plan allows; past it the server answers the app's upgrade triad. */
    static final int FREE_ACCOUNTS = 3, FREE_STREAMS = 3, FREE_QUEUE = 10, FREE_MAX_PPD = 5;

    private final ZenrorioServer server;
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, Account> identities = new HashMap<>(); // provider:uid
    final List<User> users = new ArrayList<>();
    final List<Story> stories = new ArrayList<>();
    final Map<Integer, Story> storiesById = new HashMap<>();
    final List<String[]> gifs = new ArrayList<>(); // tags, url
    final List<String> keywords = new ArrayList<>();
    final List<String> libraryNames = new ArrayList<>();
    final List<Company> companies = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String> anonymousRegIds = new ArrayList<>();
    private int nextId = 100, nextStoryId = 1000, nextPostId = 5000;

    State(ZenrorioServer server, File seedFile) throws IOException {
        this.server = server;
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("stories")) {
            stories.add(story(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("gifs")) {
            JsonObject g = e.getAsJsonObject();
            gifs.add(new String[]{g.get("tags").getAsString(), server.baseUrl + g.get("url").getAsString()});
        }
        for (JsonElement e : seed.getAsJsonArray("keywords")) {
            keywords.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("library_categories")) {
            libraryNames.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            Company company = new Company();
            company.name = c.get("name").getAsString();
            company.status = c.get("status").getAsString();
            company.hideLeaderboard = c.get("hide_leaderboard").getAsBoolean();
            for (JsonElement m : c.getAsJsonArray("members")) {
                JsonObject o = m.getAsJsonObject();
                company.members.add(new String[]{o.get("provider").getAsString(), o.get("uid").getAsString(),
                        o.get("admin").getAsString(), o.get("email").getAsString()});
            }
            for (JsonElement p : c.getAsJsonArray("posts")) {
                company.posts.add(story(p.getAsJsonObject()));
            }
            companies.add(company);
        }
        // Users who already had state before this server started, e.g. a stream that was disabled.
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = null;
            for (JsonElement a : u.getAsJsonArray("accounts")) {
                JsonObject o = a.getAsJsonObject();
                String provider = o.get("provider").getAsString(), uid = o.get("uid").getAsString();
                Account account = user == null ? signIn(provider, uid).accounts.get(0) : connect(user, provider, uid);
                account.status = o.get("status").getAsString();
                user = account.user;
            }
            for (JsonElement k : u.getAsJsonArray("keyword_streams")) {
                KeywordStream stream = new KeywordStream();
                stream.id = newId();
                stream.keywords = k.getAsJsonObject().get("keywords").getAsString();
                stream.name = stream.keywords.split(",")[0];
                stream.country = user.country;
                stream.status = k.getAsJsonObject().get("status").getAsString();
                user.keywordStreams.add(stream);
            }
        }
    }

    private Story story(JsonObject o) {
        Story s = new Story();
        s.id = nextStoryId++;
        s.text = o.get("title").getAsString();
        s.url = absolute(o.get("url").getAsString());
        s.image = absolute(o.get("image").getAsString());
        s.hashtags = o.get("hashtags").getAsString();
        s.country = o.has("country") ? o.get("country").getAsString() : "";
        storiesById.put(s.id, s);
        return s;
    }

    private String absolute(String url) {
        return url.isEmpty() || url.contains("://") ? url : server.baseUrl + url;
    }

    int newId() {
        return nextId++;
    }

    int newPostId() {
        return nextPostId++;
    }

    Story storyByUrl(String url) {
        for (Story s : storiesById.values()) {
            if (s.url.equals(url)) {
                return s;
            }
        }
        return null;
    }

    /** Signs a social identity in: its user, made with the account on first use; an expired account is enabled again. */
    User signIn(String provider, String uid) {
        Account account = identities.get(provider + ":" + uid);
        if (account != null) {
            if (account.status.equals("expired")) {
                account.status = "enabled";
            }
            return account.user;
        }
        User user = new User();
        user.id = newId();
        for (String name : libraryNames) {
            user.libraries.put(newId(), name);
        }
        // Facebook and LinkedIn hand over an email address, Twitter and Instagram do not.
        if (provider.equals("facebook") || provider.equals("linkedin")) {
            user.email = uid + "@" + provider + ".example";
        }
        for (Company company : companies) {
            for (String[] member : company.members) {
                if (member[0].equals(provider) && member[1].equals(uid)) {
                    user.company = company;
                    user.eaAdmin = Boolean.parseBoolean(member[2]);
                    user.email = member[3];
                }
            }
        }
        users.add(user);
        connect(user, provider, uid);
        return user;
    }

    /** Adds a social account of that provider to the user, or gives back the one the identity already has. */
    Account connect(User user, String provider, String uid) {
        Account account = identities.get(provider + ":" + uid);
        if (account != null && account.user == user) {
            if (!account.status.equals("enabled")) {
                account.status = enabledAccounts(user) < FREE_ACCOUNTS ? "enabled" : "disabled";
            }
            return account;
        }
        account = new Account();
        account.id = newId();
        account.user = user;
        account.provider = provider;
        account.uid = uid;
        account.name = uid;
        account.imgUrl = server.baseUrl + "media/story-blue.png";
        account.accountType = provider.equals("facebook") || provider.equals("twitter") ? "page" : "individual";
        // Past the free plan's limit a new account joins disabled.
        account.status = enabledAccounts(user) < FREE_ACCOUNTS ? "enabled" : "disabled";
        user.accounts.add(account);
        identities.put(provider + ":" + uid, account);
        return account;
    }

    int enabledAccounts(User user) {
        int n = 0;
        for (Account a : user.accounts) {
            if (a.status.equals("enabled")) {
                n++;
            }
        }
        return n;
    }

    int enabledStreams(User user) {
        int n = 0;
        for (KeywordStream s : user.keywordStreams) {
            n += s.status.equals("enabled") ? 1 : 0;
        }
        for (FeedStream s : user.feedStreams) {
            n += s.status.equals("enabled") ? 1 : 0;
        }
        return n;
    }

    /** The seed stories a keyword stream matches: any keyword, no negative keyword, and its country when asked. */
    List<Story> match(KeywordStream stream) {
        List<Story> out = new ArrayList<>();
        for (Story s : stories) {
            String text = (s.text + " " + s.hashtags).toLowerCase();
            if (containsAny(text, stream.keywords) && !containsAny(text, stream.negativeKeywords)
                    && (!stream.removeGlobalStories || s.country.equals(stream.country))) {
                out.add(s);
            }
        }
        return out;
    }

    private static boolean containsAny(String text, String words) {
        for (String w : words.split(",")) {
            if (!w.trim().isEmpty() && text.contains(w.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Fetches a feed from its URL and turns its items into stories (the same story for the same link). */
    List<Story> fetchFeed(String feedUrl, String[] titleOut) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(feedUrl).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        Document doc;
        try (InputStream in = c.getInputStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        if (titleOut != null) {
            NodeList channelTitle = doc.getElementsByTagName("title");
            titleOut[0] = channelTitle.getLength() > 0 ? channelTitle.item(0).getTextContent().trim() : feedUrl;
        }
        NodeList items = doc.getElementsByTagName("item");
        List<Story> out = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String link = text(item, "link");
            Story s = storyByUrl(link);
            if (s == null) {
                s = new Story();
                s.id = nextStoryId++;
                s.url = link;
                s.text = text(item, "title");
                NodeList enclosure = item.getElementsByTagName("enclosure");
                s.image = enclosure.getLength() > 0 ? ((Element) enclosure.item(0)).getAttribute("url") : "";
                String category = text(item, "category");
                s.hashtags = category.isEmpty() ? "" : "#" + category;
                storiesById.put(s.id, s);
            }
            out.add(s);
        }
        return out;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    Account account(User user, int id) {
        for (Account a : user.accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    KeywordStream keywordStream(User user, int id) {
        for (KeywordStream s : user.keywordStreams) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    FeedStream feedStream(User user, int id) {
        for (FeedStream s : user.feedStreams) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    List<User> members(Company company) {
        List<User> out = new ArrayList<>();
        for (User u : users) {
            if (u.company == company) {
                out.add(u);
            }
        }
        return out;
    }
}
