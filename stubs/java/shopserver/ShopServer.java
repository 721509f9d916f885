/*
 * Stand-in for the app's shop server, written from the app's callers (BaseActivity.getServer, the screens'
 * processSuccessResult, PersonalDataActivity.uploadFile). A small HTTP server on the JDK's com.sun.net.httpserver
 * that runs in the app's JVM on a free port of 127.0.0.1, keeps its state in memory (seeded from the class-path
 * resource /shop-data.json, file stubs/data/shop-data.json) and answers the paths the app posts to at
 * /index.php/<path>. Like the real server it drives the chat service stand-in: group members and the
 * blacklist command.
 */
package shopserver;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城服务端替身：start() 在 127.0.0.1 的空闲端口上启动（先停掉旧的并重新装入种子数据），
 * 把系统属性 shoppingchat.server 指向它；stop() 停止。
 */
public class ShopServer {
	private static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static ExecutorService executor;
	private static String base = "";

	// 内存中的状态，全部在 LOCK 之下
	private static final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	private static JSONArray banners = new JSONArray();
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 验证码
	private static final Set<String> follows = new HashSet<String>(); // "a>b": a 关注 b
	private static final Set<String> blacks = new HashSet<String>(); // "a>b": a 把 b 加入黑名单
	private static final Map<String, Set<String>> collects = new HashMap<String, Set<String>>();
	private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private static int nextUserId, nextGroupId, uploadCount;

	/** 一件商品一个群 */
	private static class Group {
		String groupId, goupId, name, goodId;
		final Set<String> members = new LinkedHashSet<String>();
		final Set<String> former = new LinkedHashSet<String>();
		final Map<String, String> isbuy = new HashMap<String, String>();
	}

	public static synchronized String start() {
		stop();
		try {
			synchronized (LOCK) {
				seed();
			}
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.createContext("/", ShopServer::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			// 在守护线程里启动，服务器的调度线程随之成为守护线程，不会拖住 JVM 退出
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
			base = "http://127.0.0.1:" + s.getAddress().getPort();
			System.setProperty("shoppingchat.server", base);
			return base;
		} catch (Exception e) {
			throw new IllegalStateException("shop server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private static void seed() throws Exception {
		InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json");
		JSONObject data = new JSONObject(new String(readAll(in), UTF8));
		in.close();
		categories.clear();
		goods.clear();
		users.clear();
		codes.clear();
		follows.clear();
		blacks.clear();
		collects.clear();
		groups.clear();
		uploads.clear();
		feedbacks.clear();
		nextUserId = 1;
		nextGroupId = 1;
		uploadCount = 0;
		List<JSONObject> list = objects(data.getJSONArray("categories"));
		Collections.sort(list, (a, b) -> num(a.optString("sorts"), 0) - num(b.optString("sorts"), 0));
		for (JSONObject c : list)
			categories.put(c.getString("id"), c);
		for (JSONObject g : objects(data.getJSONArray("goods")))
			goods.put(g.getString("goodId"), g);
		banners = data.getJSONArray("banners");
		for (JSONObject u : objects(data.getJSONArray("users"))) {
			users.put(u.getString("userId"), u);
			nextUserId = Math.max(nextUserId, num(u.getString("userId"), 0) + 1);
		}
		JSONArray f = data.getJSONArray("follows");
		for (int i = 0; i < f.length(); i++)
			follows.add(f.getJSONArray(i).getString(0) + ">" + f.getJSONArray(i).getString(1));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				byte[] b;
				synchronized (LOCK) {
					b = uploads.get(path.substring(8));
				}
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
				send(ex, b == null ? 404 : 200, type, b == null ? new byte[0] : b);
				return;
			}
			JSONObject reply;
			List<Runnable> after = new ArrayList<Runnable>();
			if (path.toLowerCase().startsWith("/index.php/")) {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				readForm(ex.getRequestURI().getRawQuery(), p);
				byte[] body = readAll(ex.getRequestBody());
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.toLowerCase().startsWith("multipart/form-data"))
					readMultipart(body, type.replaceAll("^.*boundary=\"?([^\";]*).*$", "$1"), p, files);
				else
					readForm(new String(body, UTF8), p);
				String api = path.substring(11).toLowerCase();
				while (api.endsWith("/"))
					api = api.substring(0, api.length() - 1);
				synchronized (LOCK) {
					reply = answer(api, p, files, after);
				}
			} else {
				reply = fail("接口不存在");
			}
			for (Runnable r : after)
				r.run();
			send(ex, 200, "application/json; charset=utf-8", ascii(reply.toString()).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", ascii("{\"status\":\"0\",\"info\":\"服务器错误\"}").getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private static JSONObject answer(String api, Map<String, String> p, Map<String, byte[]> files, List<Runnable> after)
			throws Exception {
		String token = p.get("token"), signature = p.get("signature");
		String uid = str(p.get("userId"));
		if (token == null || signature == null)
			return fail("签名错误");
		String expected = md5(sha1(token) + AUTH_KEY);
		boolean member = api.startsWith("member/");
		if (member)
			expected = md5(expected + uid);
		if (!expected.equals(signature))
			return fail("签名错误");
		JSONObject me = users.get(uid);
		if (member && me == null)
			return fail("用户不存在，请重新登录");
		String mobile = str(p.get("mobile")), youId = str(p.get("youId")), goodId = str(p.get("goodId"));
		JSONObject you = users.get(youId);
		Group group = groups.get(str(p.get("groupId")));
		switch (api) {
		case "home/index/category":
			return ok(new JSONArray(categories.values()));
		case "home/index/index": {
			List<JSONObject> hot = hotGoods();
			JSONArray cates = new JSONArray();
			for (JSONObject c : categories.values()) {
				if (!"1".equals(c.optString("status")) || cates.length() == 2)
					continue;
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject g : goods.values())
					if (g.getString("cateId").equals(c.getString("cateId")))
						list.add(goodsJson(g));
				cates.put(obj("cateId", c.getString("cateId"), "cateName", c.getString("cateName"), "data",
						new JSONArray(list.subList(0, Math.min(6, list.size())))));
			}
			return ok(obj("banner", banners, "hotGoods", new JSONArray(hot.subList(0, Math.min(6, hot.size()))),
					"goods", cates));
		}
		case "home/index/goods": {
			String keyword = str(p.get("keyword")).trim().toLowerCase();
			Set<String> cateIds = ids(p.get("cateIds"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : goods.values())
				if ((g.getString("name").toLowerCase().contains(keyword)
						|| categories.get(g.getString("cateId")).getString("cateName").toLowerCase().contains(keyword))
						&& (cateIds.isEmpty() || cateIds.contains(g.getString("cateId"))))
					list.add(goodsJson(g));
			return ok(page(list, p));
		}
		case "home/index/goodshot":
			return ok(page(hotGoods(), p));
		case "home/index/categoryhot":
			return ok(page(new ArrayList<JSONObject>(categories.values()), p));
		case "home/index/goodsinfo": {
			Set<String> ids = ids(p.get("goodIds"));
			JSONObject g = ids.isEmpty() ? null : goods.get(ids.iterator().next());
			if (g == null)
				return fail("商品不存在");
			return ok(goodsJson(g).put("iscollect", collected(uid, g.getString("goodId")))
					.put("item_url", g.optString("itemUrl")));
		}
		case "home/register/sendcode": {
			if (!mobile.matches("1\\d{10}"))
				return fail("请输入正确的手机号");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(mobile, code);
			return ok(obj("code", code));
		}
		case "home/register/index": {
			if (byMobile(mobile) != null)
				return fail("该手机号已注册");
			String error = checkCodeAndPassword(mobile, p);
			if (error != null)
				return fail(error);
			String id = String.valueOf(nextUserId++);
			users.put(id, obj("userId", id, "mobile", mobile, "password", p.get("password"), "realName", "", "age", "0",
					"sign", "", "email", "", "logo", ""));
			return ok(obj("userId", id));
		}
		case "home/login/index": {
			JSONObject u = byMobile(mobile);
			if (u == null)
				return fail("该手机号未注册");
			if (!u.getString("password").equals(p.get("password")))
				return fail("密码错误");
			return ok(obj("userId", u.getString("userId"), "realName", u.getString("realName"), "logo",
					u.getString("logo")));
		}
		case "home/login/findpwd": {
			JSONObject u = byMobile(mobile);
			if (u == null)
				return fail("该手机号未注册");
			String error = checkCodeAndPassword(mobile, p);
			if (error != null)
				return fail(error);
			u.put("password", p.get("password"));
			return ok(obj("userId", u.getString("userId")));
		}
		case "member/index/index":
			return ok(profile(me).put("relation", ""));
		case "member/index/memberinfo": {
			if (you == null)
				return fail("用户不存在");
			String relation = "2", firstId = "";
			if (blacks.contains(uid + ">" + youId) || blacks.contains(youId + ">" + uid)) {
				relation = "-2";
				firstId = blacks.contains(uid + ">" + youId) ? uid : youId;
			} else if (follows.contains(uid + ">" + youId)) {
				relation = follows.contains(youId + ">" + uid) ? "1" : "0";
			}
			return ok(profile(you).put("relation", relation).put("firstId", firstId));
		}
		case "member/index/editinfo":
			for (String key : new String[] { "realName", "age", "sign" })
				if (p.containsKey(key))
					me.put(key, key.equals("age") && p.get(key).trim().isEmpty() ? "0" : p.get(key).trim());
			return ok(new JSONObject());
		case "member/index/editlogo": {
			byte[] picture = files.get("Filedata");
			if (picture == null || picture.length == 0)
				return fail("请选择要上传的图片");
			String ext = str(p.get("Filedata")).toLowerCase().replaceAll("^.*\\.", "");
			String name = uid + "-" + (++uploadCount) + (ext.matches("png|jpg|jpeg|gif") ? "." + ext : ".png");
			uploads.put(name, picture);
			me.put("logo", base + "/upload/" + name);
			return ok(obj("logo", me.getString("logo")));
		}
		case "member/index/editpwd": {
			if (!me.getString("password").equals(p.get("oldpwd")))
				return fail("原密码错误");
			String error = checkPassword(p);
			if (error != null)
				return fail(error);
			me.put("password", p.get("password"));
			return ok(new JSONObject());
		}
		case "member/index/bindmobile": {
			JSONObject other = byMobile(mobile);
			if (other != null && other != me)
				return fail("该手机号已被绑定");
			String code = codes.get(mobile);
			if (code == null || !code.equals(p.get("code")))
				return fail("验证码错误");
			codes.remove(mobile);
			me.put("mobile", mobile);
			return ok(new JSONObject());
		}
		case "member/index/bindemail":
			if (str(p.get("email")).trim().isEmpty())
				return fail("邮箱不能为空");
			me.put("email", p.get("email").trim());
			return ok(new JSONObject());
		case "member/index/feedback":
			if (str(p.get("content")).trim().isEmpty())
				return fail("反馈内容不能为空");
			feedbacks.add(obj("userId", uid, "mobile", mobile, "content", p.get("content")));
			return ok(new JSONObject());
		case "member/friend/addcares":
			if (you == null)
				return fail("用户不存在");
			if (you == me)
				return fail("不能关注自己");
			if (blacks.contains(uid + ">" + youId) || blacks.contains(youId + ">" + uid))
				return fail("对方在黑名单中，无法关注");
			follows.add(uid + ">" + youId);
			return ok(new JSONObject());
		case "member/friend/delcares":
			follows.remove(uid + ">" + youId);
			return ok(new JSONObject());
		case "member/friend/addblacklist": {
			if (you == null)
				return fail("用户不存在");
			if (you == me)
				return fail("不能把自己加入黑名单");
			blacks.add(uid + ">" + youId);
			follows.remove(uid + ">" + youId);
			follows.remove(youId + ">" + uid);
			final String from = uid, to = youId;
			after.add(() -> {
				EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
				msg.addBody(new CmdMessageBody("balck"));
				msg.setReceipt(to);
				EMChatManager.getInstance().sendMessageFrom(from, msg);
			});
			return ok(new JSONObject());
		}
		case "member/friend/delblacklist":
			blacks.remove(uid + ">" + youId);
			return ok(new JSONObject());
		case "member/friend/addcollect":
			if (!goods.containsKey(goodId))
				return fail("商品不存在");
			collectsOf(uid).add(goodId);
			return ok(new JSONObject());
		case "member/friend/delcollect":
			collectsOf(uid).remove(goodId);
			return ok(new JSONObject());
		case "member/group/delcollects":
			collectsOf(uid).removeAll(ids(p.get("goodIds")));
			return ok(new JSONObject());
		case "member/group/mycollect": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String id : collectsOf(uid))
				list.add(0, goodsJson(goods.get(id)));
			return ok(new JSONArray(list));
		}
		case "member/group/index": {
			JSONArray friend = new JSONArray(), fans = new JSONArray(), cares = new JSONArray(), mine = new JSONArray();
			for (JSONObject u : users.values()) {
				String id = u.getString("userId");
				boolean care = follows.contains(uid + ">" + id), fan = follows.contains(id + ">" + uid);
				if (care && fan)
					friend.put(userJson(u));
				else if (fan)
					fans.put(userJson(u));
				else if (care)
					cares.put(userJson(u));
			}
			for (Group g : groups.values())
				if (g.members.contains(uid))
					mine.put(obj("groupId", g.groupId, "goupName", g.name, "goupId", g.goupId, "logo",
							goods.get(g.goodId).optString("imageUrl")));
			return ok(obj("friend", friend, "fans", fans, "cares", cares, "groups", mine));
		}
		case "member/group/joingroup": {
			JSONObject g = goods.get(goodId);
			if (g == null)
				return fail("商品不存在");
			Group joined = null;
			for (Group each : groups.values())
				if (each.goodId.equals(goodId))
					joined = each;
			if (joined == null) {
				joined = new Group();
				joined.groupId = String.valueOf(nextGroupId++);
				joined.goupId = "g" + goodId;
				joined.name = g.getString("name");
				joined.goodId = goodId;
				groups.put(joined.groupId, joined);
			}
			JSONObject data = obj("goupId", joined.goupId, "groupId", joined.groupId);
			if (joined.members.contains(uid))
				return obj("status", "2", "info", "您已在该群中", "data", data);
			joined.former.remove(uid);
			joined.members.add(uid);
			if (!joined.isbuy.containsKey(uid))
				joined.isbuy.put(uid, "0");
			final String chatGroup = joined.goupId, user = uid;
			after.add(() -> {
				try {
					EMGroupManager.getInstance().addUsersToGroup(chatGroup, new String[] { user });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			return ok(data);
		}
		case "member/group/quitgroup": {
			if (group == null)
				return fail("群组不存在");
			if (!group.members.remove(uid))
				return fail("您不在该群中");
			group.former.add(uid);
			final String chatGroup = group.goupId, user = uid;
			after.add(() -> {
				try {
					EMGroupManager.getInstance().removeUserFromGroup(chatGroup, user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			return ok(new JSONObject());
		}
		case "member/group/membergroup": {
			if (group == null)
				return fail("群组不存在");
			JSONArray list = new JSONArray();
			for (String id : "0".equals(p.get("status")) ? group.former : group.members)
				list.put(userJson(users.get(id)).put("isbuy", str(group.isbuy.get(id))));
			return ok(list);
		}
		case "member/group/groupinfohx":
			group = null;
			for (Group each : groups.values())
				if (each.goupId.equals(p.get("goupId")))
					group = each;
			// fall through: 同 groupInfo
		case "member/group/groupinfo":
			if (group == null)
				return fail("群组不存在");
			return ok(obj("goupName", group.name, "membership", String.valueOf(group.members.size()), "goodId",
					group.goodId, "isbuy", group.isbuy.containsKey(uid) ? group.isbuy.get(uid) : "0", "iscollect",
					collected(uid, group.goodId), "goupId", group.goupId, "groupId", group.groupId));
		case "member/group/isbuy":
			if (group == null)
				return fail("群组不存在");
			if (!group.members.contains(uid))
				return fail("您不在该群中");
			group.isbuy.put(uid, str(p.get("status")));
			return ok(new JSONObject());
		default:
			return fail("接口不存在");
		}
	}

	private static String checkCodeAndPassword(String mobile, Map<String, String> p) {
		String code = codes.get(mobile);
		if (code == null || !code.equals(p.get("code")))
			return "验证码错误";
		String error = checkPassword(p);
		if (error == null)
			codes.remove(mobile);
		return error;
	}

	private static String checkPassword(Map<String, String> p) {
		if (str(p.get("password")).isEmpty())
			return "密码不能为空";
		return p.get("password").equals(p.get("repwd")) ? null : "两次输入的密码不一致";
	}

	private static JSONObject byMobile(String mobile) {
		for (JSONObject u : users.values())
			if (u.optString("mobile").equals(mobile))
				return u;
		return null;
	}

	private static Set<String> collectsOf(String uid) {
		if (!collects.containsKey(uid))
			collects.put(uid, new LinkedHashSet<String>());
		return collects.get(uid);
	}

	private static String collected(String uid, String goodId) {
		return collects.containsKey(uid) && collects.get(uid).contains(goodId) ? "1" : "0";
	}

	private static List<JSONObject> hotGoods() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values())
			if (g.optBoolean("hot"))
				list.add(goodsJson(g));
		return list;
	}

	private static JSONObject goodsJson(JSONObject g) throws Exception {
		return obj("goodId", g.getString("goodId"), "name", g.getString("name"), "imageUrl", g.optString("imageUrl"));
	}

	private static JSONObject userJson(JSONObject u) throws Exception {
		return obj("userId", u.getString("userId"), "realName", u.optString("realName"), "mobile", u.optString("mobile"),
				"logo", u.optString("logo"));
	}

	private static JSONObject profile(JSONObject u) throws Exception {
		return obj("realName", u.optString("realName"), "age", u.optString("age", "0"), "sign", u.optString("sign"),
				"email", u.optString("email"), "mobile", u.optString("mobile"), "logo", u.optString("logo"));
	}

	/** pageNo / pageSize 分页，pageNo 缺省 1；没有 pageSize 时给出整个列表 */
	private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		long size = p.containsKey("pageSize") ? num(p.get("pageSize"), 10) : list.size(), from = (num(p.get("pageNo"), 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (long i = from; i < list.size() && i < from + size; i++)
			page.put(list.get((int) i));
		return page;
	}

	/** "1,2"、"[1,2]"、"[\"1\"]" 都拆成 id 集合 */
	private static Set<String> ids(String text) {
		Set<String> set = new LinkedHashSet<String>();
		for (String id : str(text).replaceAll("[\\[\\]\"\\s]", "").split(","))
			if (!id.isEmpty())
				set.add(id);
		return set;
	}

	private static JSONObject ok(Object data) throws Exception {
		return obj("status", "1", "info", "", "data", data);
	}

	private static JSONObject fail(String info) throws Exception {
		return obj("status", "0", "info", info);
	}

	private static JSONObject obj(Object... keysAndValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static List<JSONObject> objects(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s, int dflt) {
		try {
			int n = Integer.parseInt(str(s).trim());
			return n < 1 ? dflt : n;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static String md5(String s) {
		return hex("MD5", s);
	}

	static String sha1(String s) {
		return hex("SHA-1", s);
	}

	private static String hex(String algorithm, String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(UTF8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 非 ASCII 字符写成 \\uXXXX：应用用平台默认字符集解码应答 */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray())
			b.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static void readForm(String form, Map<String, String> p) throws IOException {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data：文本字段进 p，文件字段的字节进 files、文件名进 p */
	private static void readMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		for (String part : new String(body, LATIN1).split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split), value = part.substring(split + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (name == null)
				continue;
			if (filename != null) {
				files.put(name, value.getBytes(LATIN1));
				p.put(name, new String(filename.getBytes(LATIN1), UTF8));
			} else {
				p.put(name, new String(value.getBytes(LATIN1), UTF8));
			}
		}
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
