/*
 * Stand-in for the ring service's server (androidserver!ringACT.action and !sendMsg.action), which
 * can't be had. A JDK HttpServer on 127.0.0.1 that keeps users, rings, owned rings, scene settings,
 * push messages and feedback in memory, loaded from ringserver.txt beside this file, and answers
 * as ImusicGetApiImpl parses. It also serves the covers its ring lists name; ring audio is not
 * served. Tests and the start example point ImusicGetApiImpl.CLIENT_URL and SEND_SMS at url().
 */
package ringserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RingServer {

	static class Ring {
		String type, code, name, singer, price, life;
	}

	static class Account {
		String password;
		String key = "";
		Map<String, String> own = new LinkedHashMap<>(); // 铃音代码 -> 默认铃音标记
		String sceneCode;
		long sceneUntil;
	}

	private final HttpServer server;
	private final Map<String, Account> users = new HashMap<>();
	private final Map<String, Ring> rings = new LinkedHashMap<>();
	private final List<String[]> pushes = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	private String lastSms;

	/** Loads ringserver.txt and listens on 127.0.0.1:port (0 for any free port). */
	public RingServer(int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				RingServer.class.getResourceAsStream("ringserver.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\\|");
			if (f[0].equals("user")) {
				account(f[1]).password = f[2];
			} else if (f[0].equals("ring")) {
				Ring r = new Ring();
				r.type = f[1];
				r.code = f[2];
				r.name = f[3];
				r.singer = f[4];
				r.price = f[5];
				r.life = f[6];
				rings.put(r.code, r);
			} else if (f[0].equals("own")) {
				account(f[1]).own.put(f[2], f[3]);
			} else if (f[0].equals("push")) {
				pushes.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address of an action, such as url("ringACT") or url("sendMsg"). */
	public String url(String action) {
		return baseUrl() + "/cms/androidserver!" + action + ".action";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastSms() {
		return lastSms;
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The rings a user owns: ring code -> "1" for a default ring, else "0". */
	public synchronized Map<String, String> owned(String phone) {
		return new LinkedHashMap<>(account(phone).own);
	}

	/** The ring code of the user's active scene setting, or null. */
	public synchronized String scene(String phone) {
		Account a = account(phone);
		return a.sceneUntil > System.currentTimeMillis() ? a.sceneCode : null;
	}

	private Account account(String phone) {
		return users.computeIfAbsent(phone, p -> new Account());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=UTF-8";
		if (path.startsWith("/img/") && rings.containsKey(path.substring(5).replace(".png", ""))) {
			body = cover(path.substring(5).replace(".png", ""));
			type = "image/png";
		} else if (path.endsWith("!sendMsg.action") || path.endsWith("!ringACT.action")) {
			String query = ex.getRequestURI().getRawQuery();
			if (ex.getRequestMethod().equals("POST")) {
				query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			Map<String, String> p = new HashMap<>();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String answer = path.endsWith("!sendMsg.action") ? sendMsg(p.get("phone")) : act(p);
			body = answer.getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Gives the phone a new 6-digit service password and "sends" it: printed, and kept as lastSms. */
	private synchronized String sendMsg(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return "1";
		}
		String password = String.format("%06d", random.nextInt(1000000));
		account(phone).password = password;
		lastSms = "【情景彩铃】您的服务密码是" + password + "，请妥善保管。";
		System.out.println("SMS to " + phone + ": " + lastSms);
		return "0";
	}

	private synchronized String act(Map<String, String> p) {
		String acname = String.valueOf(p.get("acname"));
		String phone = p.get("phone");
		String code = p.get("tonecode");
		Account a = phone == null ? null : users.get(phone);
		switch (acname) {
		case "smslogin": {
			String v1 = p.get("v1");
			if (a == null || v1 == null || v1.isEmpty()
					|| !(v1.equals(a.password) || v1.equals(a.key))) {
				return "loginfail";
			}
			a.key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			return "loginok|" + a.key;
		}
		case "getrings": {
			StringBuilder sb = new StringBuilder("<rings>");
			for (Ring r : rings.values()) {
				if (r.type.equals(p.get("type"))) {
					sb.append("<ring>").append(tag("ToneCode", r.code)).append(tag("ToneName", r.name))
							.append(tag("Singer", r.singer)).append(tag("Price", r.price))
							.append(tag("UsefulLife", r.life)).append(tag("ImgUrl", coverUrl(r)))
							.append(tag("RingUrl", ringUrl(r))).append(tag("RingId", r.code)).append("</ring>");
				}
			}
			return sb.append("</rings>").toString();
		}
		case "getpush": {
			long maxid = 0;
			try {
				maxid = Long.parseLong(p.get("tonecode"));
			} catch (NumberFormatException e) {
				// 没有已读到的消息
			}
			StringBuilder sb = new StringBuilder();
			for (String[] push : pushes) {
				if (Long.parseLong(push[0]) > maxid) {
					sb.append("<push>").append(tag("id", push[0])).append(tag("inputtime", push[1]))
							.append(tag("title", push[2])).append(tag("text", push[3]))
							.append(tag("imgurl", coverUrl(rings.get(push[4]))))
							.append("</push>");
				}
			}
			return sb.length() == 0 ? "0" : "<pushes>" + sb + "</pushes>";
		}
		case "svcmmt": {
			String comment = p.get("comment");
			if (comment == null || comment.trim().isEmpty()) {
				return "1";
			}
			feedback.add(phone + ":" + comment);
			return "0";
		}
		default:
			break;
		}
		// 以下操作需要登录时得到的 key
		String key = p.get("key");
		if (a == null || key == null || key.isEmpty() || !key.equals(a.key)) {
			return "keyerr";
		}
		Ring ring = code == null ? null : rings.get(code);
		boolean owned = code != null && a.own.containsKey(code);
		switch (acname) {
		case "userring": {
			StringBuilder sb = new StringBuilder("<rings>");
			for (Map.Entry<String, String> e : a.own.entrySet()) {
				Ring r = rings.get(e.getKey());
				sb.append("<ring>").append(tag("type", "1")).append(tag("tonecode", r.code))
						.append(tag("tonename", r.name)).append(tag("singer", r.singer))
						.append(tag("price", r.price)).append(tag("validday", r.life.replace("-", "")))
						.append(tag("imgurl", coverUrl(r))).append(tag("url", ringUrl(r)))
						.append(tag("index", r.code)).append(tag("mr", e.getValue())).append("</ring>");
			}
			return sb.append("</rings>").toString();
		}
		case "downring":
			if (ring == null) {
				return "1";
			}
			a.own.putIfAbsent(code, "0");
			return "0";
		case "setring":
			if (!owned) {
				return "1";
			}
			a.own.replaceAll((c, mr) -> c.equals(code) ? "1" : "0");
			return "0";
		case "setringadd":
			if (!owned) {
				return "1";
			}
			a.own.put(code, "1");
			return "0";
		case "delring":
			if (!owned) {
				return "1";
			}
			a.own.remove(code);
			if (code.equals(a.sceneCode)) {
				a.sceneCode = null;
			}
			return "0";
		case "sceneset": {
			int hour;
			try {
				hour = Integer.parseInt(p.get("hour"));
			} catch (NumberFormatException e) {
				return "1";
			}
			if (!owned || hour < 1 || hour > 24) {
				return "1";
			}
			a.sceneCode = code;
			a.sceneUntil = System.currentTimeMillis() + hour * 3600000L;
			return "0";
		}
		case "delset":
			a.sceneCode = null;
			return "0";
		case "userset": {
			long left = a.sceneUntil - System.currentTimeMillis();
			if (a.sceneCode == null || left <= 0) {
				return "0";
			}
			return "<userset>" + tag("tonecode", a.sceneCode) + tag("overtime", String.valueOf(left))
					+ tag("type", rings.get(a.sceneCode).type) + "</userset>";
		}
		default:
			return "1";
		}
	}

	private String coverUrl(Ring r) {
		return baseUrl() + "/img/" + r.code + ".png";
	}

	private String ringUrl(Ring r) {
		return baseUrl() + "/ring/" + r.code + ".mp3";
	}

	private static String tag(String name, String value) {
		String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + v + "</" + name + ">";
	}

	/** A solid 96x96 cover whose colour follows the ring code. */
	private static byte[] cover(String code) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = code.hashCode() * 2654435 & 0xFFFFFF;
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
