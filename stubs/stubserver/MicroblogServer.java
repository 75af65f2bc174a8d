// Stands in for the microblog server the app was written for (and, for sign-in, for the sign-in
// service): a small working replacement on 127.0.0.1. See the class comment.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the microblog server the app was written for, and for sign-in it is the sign-in
 * service's plain stand-in. HTTP on 127.0.0.1; every call is a POST of form fields to /(the Controller
 * method's name) and answers JSON whose "status" is the app's code and whose other keys are the
 * fields of the app's datasource. Images are at /images/(name), the new version at /download/(name).
 * The state is loaded from data.txt (the test users are listed at its top) and changed by the writes.
 * Run alone: java -cp target/classes stubserver.MicroblogServer (port)
 */
public class MicroblogServer implements HttpHandler {
	private static final int PAGE_SIZE = 10;
	/** Longer texts are cut to this length in lists and carry longtextid. */
	private static final int LONG_TEXT = 140;
	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	private final HttpServer http;
	private Map<String, User> users;
	private List<Post> posts;
	private Set<String> follows, digs, myChannels;
	private Map<String, String[]> channels;
	private List<String[]> qunCategories, quns;
	private String[] version;
	private Map<String, byte[]> uploads;
	private int nextTid;

	static class User {
		String uid, name, password, nick, face, vip;
		/** When the Home, AtMy, Comment and Pm lists were last read. */
		long[] read = new long[4];
	}

	/** A post (p), a comment (c) or a private message (m). */
	static class Post {
		char kind;
		String tid, uid, from, root, parent, to, ch, qid, title, content;
		long time, rec;
		List<String> images = new ArrayList<String>();
	}

	private MicroblogServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		reset();
		http.start();
	}

	public static MicroblogServer start(int port) {
		try {
			return new MicroblogServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("Microblog server on http://127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Goes back to the state of data.txt. */
	public synchronized void reset() {
		users = new LinkedHashMap<String, User>();
		posts = new ArrayList<Post>();
		follows = new HashSet<String>();
		digs = new HashSet<String>();
		myChannels = new HashSet<String>();
		channels = new LinkedHashMap<String, String[]>();
		qunCategories = new ArrayList<String[]>();
		quns = new ArrayList<String[]>();
		uploads = new HashMap<String, byte[]>();
		long now = System.currentTimeMillis();
		for (String line : new String(resource("data.txt"), StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "u":
				User u = new User();
				u.uid = f[1];
				u.name = f[2];
				u.password = f[3];
				u.nick = f[4];
				u.face = f[5];
				u.vip = nullIfEmpty(f[6]);
				users.put(u.uid, u);
				break;
			case "f":
				follows.add(f[1] + "/" + f[2]);
				break;
			case "p":
			case "c":
			case "m":
				Post t = new Post();
				t.kind = f[0].charAt(0);
				t.tid = f[1];
				t.uid = f[2];
				t.time = now - Long.parseLong(f[3]) * 60000;
				t.content = f[f.length - 1];
				if (t.kind == 'm') {
					t.to = f[4];
				} else {
					t.from = f[4];
				}
				if (t.kind == 'c') {
					t.parent = f[5];
				}
				if (t.kind == 'p') {
					if (!f[5].isEmpty()) {
						t.images.addAll(Arrays.asList(f[5].split(",")));
					}
					t.root = nullIfEmpty(f[6]);
					t.ch = nullIfEmpty(f[7]);
					t.qid = nullIfEmpty(f[8]);
					t.rec = f[9].isEmpty() ? 0 : now - Long.parseLong(f[9]) * 60000;
					t.title = nullIfEmpty(f[10]);
				}
				posts.add(t);
				nextTid = Math.max(nextTid, Integer.parseInt(t.tid) + 1);
				break;
			case "d":
				digs.add(f[1] + "/" + f[2]);
				break;
			case "ch":
				channels.put(f[1], Arrays.copyOfRange(f, 1, 5));
				break;
			case "my":
				myChannels.add(f[1] + "/" + f[2]);
				break;
			case "qc":
				qunCategories.add(Arrays.copyOfRange(f, 1, 3));
				break;
			case "q":
				quns.add(Arrays.copyOfRange(f, 1, 7));
				break;
			case "v":
				version = Arrays.copyOfRange(f, 1, 6);
				break;
			}
		}
		posts.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		if (path.startsWith("/images/") || path.startsWith("/download/")) {
			body = uploads.containsKey(name) ? uploads.get(name) : resource(name);
		} else {
			Map<String, String> p = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			body = answer(name, p).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		if (body == null) {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
		} else {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private String answer(String call, Map<String, String> p) {
		if (call.equals("login")) {
			for (User u : users.values()) {
				if (u.name.equals(p.get("name")) && u.password.equals(p.get("password"))) {
					return obj("status", 200, "account", obj("uid", u.uid, "nick", u.nick, "face", img(u.face), "token", token(u))).s;
				}
			}
			return status(300);
		}
		if (call.equals("checkVersion")) {
			if (Integer.parseInt(version[0]) <= Integer.parseInt(p.get("versionCode"))) {
				return status(601);
			}
			return obj("status", 600, "v", obj("version", version[1], "upgradeTips", version[2],
					"downloadUrl", base() + "/download/" + version[3], "mustUpgrade", Integer.valueOf(version[4]))).s;
		}
		User me = null;
		for (User u : users.values()) {
			if (token(u).equals(p.get("token"))) {
				me = u;
			}
		}
		if (me == null) {
			return status(13);
		}
		String tid = p.get("tid");
		switch (call) {
		case "getMBlogList":
			return mblogList(me, p);
		case "getMBlogDetail":
			return post(tid) == null ? status(400) : obj("status", 200, "mblogDetail", mblog(me, post(tid), true)).s;
		case "publishMBlog":
			return publish(me, p);
		case "checkMblogDig":
			return status(digs.contains(tid + "/" + me.uid) ? 200 : 400);
		case "digMblog":
			if (post(tid) == null) {
				return status(400);
			}
			return status(!post(tid).uid.equals(me.uid) && digs.add(tid + "/" + me.uid) ? 200 : 300);
		case "getFriendList":
			return friendList(me, p);
		case "getHotTopicList":
			Map<String, Integer> counts = new HashMap<String, Integer>();
			for (Post t : posts) {
				Matcher m = TOPIC.matcher(t.content);
				while (t.kind == 'p' && m.find()) {
					counts.merge(m.group(1), 1, Integer::sum);
				}
			}
			List<Object> topics = new ArrayList<Object>();
			counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
					.forEach(e -> topics.add(obj("topicName", e.getKey())));
			return paged(p, "list", "topics", topics);
		case "getChannelCategory":
			List<Object> first = new ArrayList<Object>(), second = new ArrayList<Object>(), mine = new ArrayList<Object>();
			for (String[] c : channels.values()) {
				Json j = obj("ch_id", c[0], "ch_name", c[1], "purview", c[2]);
				(c[3].equals("1") ? first : second).add(j);
				if (myChannels.contains(me.uid + "/" + c[0])) {
					mine.add(j);
				}
			}
			return obj("status", 200, "channelCategory", obj("first", first, "second", second, "mychannel", mine)).s;
		case "addChannelFavorite":
			return status(!channels.containsKey(p.get("ch_id")) ? 400 : myChannels.add(me.uid + "/" + p.get("ch_id")) ? 200 : 300);
		case "deleteChannelFavorite":
			return status(myChannels.remove(me.uid + "/" + p.get("ch_id")) ? 200 : 400);
		case "getQunCategory":
			List<Object> cats = new ArrayList<Object>();
			for (String[] c : qunCategories) {
				cats.add(obj("cat_id", c[0], "cat_name", c[1], "qun_num", quns.stream().filter(q -> q[1].equals(c[0])).count()));
			}
			return obj("status", 200, "qunCategory", obj("frist", cats)).s;
		case "getQunList":
			List<Object> list = new ArrayList<Object>();
			for (String[] q : quns) {
				if (q[1].equals(p.get("cat_id"))) {
					list.add(obj("qid", q[0], "name", q[2], "icon", img(q[3]), "member_num", Integer.valueOf(q[4]), "closed", q[5],
							"thread_num", posts.stream().filter(t -> q[0].equals(t.qid)).count()));
				}
			}
			return paged(p, "qunList", "quns", list);
		case "getNotice":
			int[] n = new int[4];
			String[] types = { "MBlogListTypeHome", "MBlogListTypeAtMy", "MBlogListTypeComment" };
			for (Post t : posts) {
				if (t.uid.equals(me.uid)) {
					continue;
				}
				for (int i = 0; i < 3; i++) {
					n[i] += t.time > me.read[i] && inList(types[i], t, me, p) ? 1 : 0;
				}
				n[3] += t.kind == 'm' && t.to.equals(me.uid) && t.time > me.read[3] ? 1 : 0;
			}
			return obj("status", 200, "new_topic", n[0], "at_new", n[1], "comment_new", n[2], "newpm", n[3]).s;
		}
		return status(400);
	}

	private String mblogList(User me, Map<String, String> p) {
		String type = p.get("type");
		List<Post> found = new ArrayList<Post>();
		for (Post t : posts) {
			if (inList(type, t, me, p)) {
				found.add(t);
			}
		}
		if (type.equals("MBlogListTypeTop")) {
			found.sort(Comparator.comparingLong((Post t) -> t.rec).reversed());
		}
		int read = Arrays.asList("MBlogListTypeHome", "MBlogListTypeAtMy", "MBlogListTypeComment", "MBlogListTypePm").indexOf(type);
		if (read >= 0 && page(p) == 1) {
			me.read[read] = System.currentTimeMillis();
		}
		List<Object> list = new ArrayList<Object>();
		for (Post t : found) {
			list.add(mblog(me, t, false));
		}
		return paged(p, "mblogs", "listMBlog", list);
	}

	private boolean inList(String type, Post t, User me, Map<String, String> p) {
		switch (type) {
		case "MBlogListTypeHome":
			return t.kind == 'p' && (t.uid.equals(me.uid) || follows.contains(me.uid + "/" + t.uid));
		case "MBlogListTypeAtMy":
			return t.kind != 'm' && t.content.contains("@" + me.nick);
		case "MBlogListTypeComment":
			return t.kind == 'c' && !t.uid.equals(me.uid) && post(t.parent).uid.equals(me.uid);
		case "MBlogListTypeSearch":
			return t.kind == 'p' && t.content.contains(URLDecoder.decode(p.get("keyword"), StandardCharsets.UTF_8));
		case "MBlogListTypeTop":
			return t.rec > 0;
		case "MBlogListTypeUser":
			return t.kind == 'p' && t.uid.equals(p.containsKey("uid") ? p.get("uid") : uidOf(p.get("nick")));
		case "MBlogListTypeTopic":
			return t.kind == 'p' && t.content.contains("#" + p.get("topic") + "#");
		case "MBlogListTypeChannel":
			return t.kind == 'p' && p.get("ch_id").equals(t.ch);
		case "MBlogListTypeQun":
			return t.kind == 'p' && p.get("qid").equals(t.qid);
		case "MBlogListTypePm":
			return t.kind == 'm' && (t.uid.equals(me.uid) && t.to.equals(p.get("uid")) || t.uid.equals(p.get("uid")) && t.to.equals(me.uid));
		default: // MBlogListTypeMBlogComment
			return t.kind == 'c' && t.parent.equals(p.get("tid"));
		}
	}

	private String friendList(User me, Map<String, String> p) {
		String type = p.get("type");
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			boolean followed = follows.contains(me.uid + "/" + u.uid);
			if (type.equals("FriendListTypeFollow") ? follows.contains(p.get("uid") + "/" + u.uid)
					: type.equals("FriendListTypeSearch") ? u.nick.contains(URLDecoder.decode(p.get("keyword"), StandardCharsets.UTF_8))
					: type.equals("FriendListTypeHallOfFame") ? u.vip != null
					: type.equals("FriendListTypeUsuallyAtMy") ? atCount(u, me) > 0
					: type.equals("FriendListTypeInterested") ? u != me && !followed
					: true) { // FriendListTypeMostAttention
				found.add(u);
			}
		}
		if (type.equals("FriendListTypeMostAttention")) {
			found.sort(Comparator.comparingLong((User u) -> follows.stream().filter(f -> f.endsWith("/" + u.uid)).count()).reversed());
		} else if (type.equals("FriendListTypeUsuallyAtMy")) {
			found.sort(Comparator.comparingInt((User u) -> atCount(u, me)).reversed());
		}
		List<Object> list = new ArrayList<Object>();
		for (User u : found) {
			list.add(obj("uid", u.uid, "nick", u.nick, "face", img(u.face), "vip_pic", img(u.vip)));
		}
		return paged(p, "friendList", "listFriend", list);
	}

	/** How many posts and comments of u name @me. */
	private int atCount(User u, User me) {
		return (int) posts.stream().filter(t -> t.uid.equals(u.uid) && t.kind != 'm' && t.content.contains("@" + me.nick)).count();
	}

	/** A new post, a forward or a comment; bothCheck also comments on / forwards the target. */
	private String publish(User me, Map<String, String> p) {
		String action = p.get("action"), content = p.get("content");
		String target = p.get(action.equals("comment") ? "totid" : "roottid");
		if (content.trim().isEmpty() && !action.equals("forward")) {
			return status(420);
		}
		if (target != null && post(target) == null) {
			return status(400);
		}
		Post t = add(me, action.equals("comment") ? 'c' : 'p', content, p);
		if (action.equals("comment")) {
			t.parent = target;
		} else {
			t.root = target;
		}
		if (p.containsKey("image")) {
			String name = "up" + t.tid + ".jpg";
			uploads.put(name, Base64.getDecoder().decode(p.get("image")));
			t.images.add(name);
		}
		if ("true".equals(p.get("bothCheck"))) {
			Post both = add(me, action.equals("comment") ? 'p' : 'c', content, p);
			both.root = t.root == null ? target : null;
			both.parent = t.parent == null ? target : null;
		}
		return obj("status", 200, "mblogDetail", mblog(me, t, true)).s;
	}

	private Post add(User me, char kind, String content, Map<String, String> p) {
		Post t = new Post();
		t.kind = kind;
		t.tid = String.valueOf(nextTid++);
		t.uid = me.uid;
		t.time = System.currentTimeMillis();
		t.from = "安卓客户端";
		t.content = content;
		t.ch = "channel".equals(p.get("item")) ? p.get("item_id") : null;
		t.qid = "qun".equals(p.get("item")) ? p.get("item_id") : null;
		posts.add(0, t);
		return t;
	}

	/** A post as the app's MBlog; lists cut long texts. */
	private Json mblog(User me, Post t, boolean full) {
		User u = users.get(t.uid);
		boolean cut = !full && t.content.length() > LONG_TEXT;
		Post quoted = post(t.root != null ? t.root : t.parent);
		List<Object> images = new ArrayList<Object>();
		for (String name : t.images) {
			images.add(img(name));
		}
		int replys = 0, forwards = 0, dug = 0;
		for (Post o : posts) {
			replys += t.tid.equals(o.parent) ? 1 : 0;
			forwards += t.tid.equals(o.root) ? 1 : 0;
		}
		for (String d : digs) {
			dug += d.startsWith(t.tid + "/") ? 1 : 0;
		}
		String[] ch = t.ch == null ? new String[3] : channels.get(t.ch);
		return obj("tid", t.tid, "uid", t.uid, "nick", u.nick, "face", img(u.face), "vip_pic", img(u.vip),
				"raw_content", cut ? t.content.substring(0, LONG_TEXT) : t.content,
				"longtextid", t.content.length() > LONG_TEXT ? Integer.valueOf(t.tid) : 0,
				"addtime", String.valueOf(t.time), "from_string", t.from, "roottid", t.root, "parent_id", t.parent,
				"tousername", t.parent == null ? null : users.get(quoted.uid).nick,
				"replys", replys, "forwards", forwards, "digcounts", dug, "isDiged", digs.contains(t.tid + "/" + me.uid),
				"image_list", images, "root_topic", quoted == null ? null : mblog(me, quoted, false),
				"ch_id", t.ch, "ch_name", ch[1], "ch_purview", ch[2], "rec_time", t.rec, "title", t.title);
	}

	private Post post(String tid) {
		for (Post t : posts) {
			if (t.tid.equals(tid)) {
				return t;
			}
		}
		return null;
	}

	private String uidOf(String nick) {
		for (User u : users.values()) {
			if (u.nick.equals(nick)) {
				return u.uid;
			}
		}
		return null;
	}

	private static String token(User u) {
		return u.uid + "-" + Integer.toHexString((u.name + ":" + u.password).hashCode());
	}

	private static int page(Map<String, String> p) {
		return p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
	}

	/** One page of items as {status, field: {key: [...], page, page_next (0: last), iTotalNum}}; 400 when empty. */
	private static String paged(Map<String, String> p, String field, String key, List<Object> all) {
		int n = page(p), from = Math.min((n - 1) * PAGE_SIZE, all.size()), to = Math.min(from + PAGE_SIZE, all.size());
		return obj("status", from == to ? 400 : 200, field, obj(key, all.subList(from, to), "page", n,
				"page_next", to < all.size() ? n + 1 : 0, "iTotalNum", all.size())).s;
	}

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private String img(String name) {
		return name == null ? null : base() + "/images/" + name;
	}

	private static String nullIfEmpty(String s) {
		return s.isEmpty() ? null : s;
	}

	private static byte[] resource(String name) {
		try (InputStream in = MicroblogServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String status(int code) {
		return obj("status", code).s;
	}

	/** A JSON text. */
	static class Json {
		final String s;

		Json(String s) {
			this.s = s;
		}
	}

	/** A JSON object of keys and values (strings, numbers, booleans, lists, Json); null values are left out. */
	static Json obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				b.append(b.length() > 1 ? "," : "").append(value(kv[i])).append(':').append(value(kv[i + 1]));
			}
		}
		return new Json(b.append('}').toString());
	}

	private static String value(Object v) {
		if (v instanceof Json) {
			return ((Json) v).s;
		}
		if (v instanceof Collection) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (Collection<?>) v) {
				b.append(b.length() > 1 ? "," : "").append(value(o));
			}
			return b.append(']').toString();
		}
		if (!(v instanceof String)) {
			return String.valueOf(v);
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : ((String) v).toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
