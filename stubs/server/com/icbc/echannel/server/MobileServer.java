/*
 * 手机服务端替身：代替银行的移动服务端（此处无法获得），供测试与启动命令在 127.0.0.1 上使用。
 * 每个应答都由请求与数据目录中的文件计算得出，没有固定应答。应答为 XmlMapper 读取的 XML
 * （<Reply> 下的 Field / Map / List）。
 *
 * 数据目录（start(File) 传入，仓库中为 stubs/server/data），每次请求时重新读取，测试可随时改写：
 *   config.json          配置文件 {"config": {...}, "menu": {...}}（UTF-8 保存，以 GBK 下发）；
 *                        其中的 {serverUrl} 换成本次请求的 "http://" + Host。
 *   version.properties   可选；其中的键（serverVersionCode、serverVersionName、forceUpdate）覆盖
 *                        config.json 的 "config" 值：测试写入此文件即把服务端切到新版本。
 *   bindings.properties  绑定关系：机器号=绑定手机号。
 *   messages/<机器号>.json 该机器的银行消息 [{"ID","CONTENT","SAVEDATE"(yyyyMMddHHmmss)}]。
 *   images/<名>.png      手机生活图标与图片；apk/<文件>、pages/<文件>、json/<名>.json。
 *
 * 地址（url() = "http://127.0.0.1:<port>"，应用的服务地址为 url() + "/MobileServer"）：
 *   /MobileServer/config   checkOrLoadConfigFlag=check|load，allConfigSHA1
 *   /MobileServer/session  带 token：建立会话（tranFlag 4 查绑定，5 取消息）；不带 token：交易页面
 *   /MobileServer/request  dse_sessionId 须为已建立的会话；dse_operationName
 *   /MobileServer/image    type=androidimg&param=<图标>
 *   /apk/<文件>、/pages/<文件>、/json/<名>、/pic/<名>（前面也可带 /MobileServer）；没有的一律 404。
 */
package com.icbc.echannel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One handler registered at "/" routes every request by its path; it runs on the executor's pooled
 * threads, which is why the session table is concurrent and the counter atomic.
 */
public final class MobileServer implements HttpHandler {

	/** 会话超时的错误码与信息 */
	public static final String SESSION_TIMEOUT = "会话超时";
	/**
	 * Sent with SESSION_TIMEOUT by request() when dse_sessionId is missing or names no session
	 * that session() created.
	 */
	static final String SESSION_TIMEOUT_MSG = "会话已超时，请重新进入。";
	/** 未知交易的错误码 */
	public static final String UNKNOWN_OPERATION = "交易不存在";
	/** 本服务端处理的操作名（Android 客户端可加 "Android" 前缀） */
	static final String USER_INFO_OP = "client_HandleUserInfoOp";

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor;
	/** dse_sessionId -> {dse_applicationId, dse_pageId} */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	/**
	 * Gives new sessions the application ids "app1", "app2" and so on.
	 */
	private final AtomicInteger sessionCount = new AtomicInteger();

	private MobileServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		// Port 0 lets the system pick a free port, which url() reads back; the server starts here,
		// so url() works as soon as start() returns.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "MobileServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	/** 在 127.0.0.1 的空闲端口上启动 */
	public static MobileServer start(File dataDir) throws IOException {
		return new MobileServer(dataDir, 0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 参数：[端口 [数据目录]]，默认 0 与 stubs/server/data */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println(new MobileServer(dir, port).url());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// Query fields go into the map first and body fields second, so a body field replaces a
		// query field of the same name; any exception becomes an empty 500 reply.
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			// Only text of Base64 characters with trailing '=' padding is tried, so a form body
			// like "a=b" fails the pattern; "dG9rZW49MQ==" decodes to "token=1" and is used
			// instead.
			if (body.matches("[A-Za-z0-9+/\\s]+=*")) {
				try { // 交易页面的请求体可能整体编码为 Base64
					String decoded = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
					// Only decoded text with an '=' after its first character replaces the body,
					// so a plain body that fits the pattern, such as "abcd=", stays as sent.
					body = decoded.indexOf('=') > 0 ? decoded : body;
				} catch (IllegalArgumentException e) {
				}
			}
			parseForm(body, form);
			// With the prefix cut, /MobileServer/apk/x and /apk/x reach the same branch, while
			// config, session, request and image need the prefix.
			boolean service = path.startsWith("/MobileServer/");
			if (service)
				path = path.substring("/MobileServer".length());
			if (service && path.equals("/config"))
				config(ex, form);
			else if (service && path.equals("/session"))
				session(ex, form);
			else if (service && path.equals("/request"))
				request(ex, form);
			else if (service && path.equals("/image") && "androidimg".equals(form.get("type")))
				file(ex, "images", pngName(form.get("param")), "image/png");
			else if (path.startsWith("/apk/"))
				file(ex, "apk", path.substring(5), "application/vnd.android.package-archive");
			else if (path.startsWith("/pages/"))
				page(ex, path.substring(7), form);
			else if (path.startsWith("/json/"))
				file(ex, "json", path.substring(6) + ".json", "application/json; charset=UTF-8");
			else if (path.startsWith("/pic/"))
				file(ex, "images", pngName(path.substring(5)), "image/png");
			else
				send(ex, 404, null, null);
		} catch (Exception e) {
			System.err.println("MobileServer: " + e);
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	// ---- 配置 ----

	private void config(HttpExchange ex, Map<String, String> form) throws IOException {
		// The hash covers the same GBK bytes that "load" sends, so a client keeping the loaded
		// allConfigSHA1 gets matchFlag "1" until config.json, version.properties or the Host it
		// uses changes.
		byte[] all = allConfig(ex);
		String sha1 = sha1(all);
		Map<String, Object> opdata = new LinkedHashMap<String, Object>();
		String flag = form.get("checkOrLoadConfigFlag");
		if ("check".equals(flag)) {
			// A missing allConfigSHA1 compares unequal and gives "0".
			opdata.put("matchFlag", sha1.equals(form.get("allConfigSHA1")) ? "1" : "0");
		} else if ("load".equals(flag)) {
			opdata.put("allConfigSHA1", sha1);
			opdata.put("allConfig", Base64.getEncoder().encodeToString(all));
		} else {
			sendXml(ex, error("参数错误", "未知的 checkOrLoadConfigFlag：" + flag));
			return;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("opdata", opdata);
		sendXml(ex, reply);
	}

	/** 下发的配置：config.json 加 version.properties 的覆盖，{serverUrl} 换成请求的地址，GBK 字节 */
	private byte[] allConfig(HttpExchange ex) throws IOException {
		// OrderedField keeps the file's key order, so unchanged files give the same text and SHA-1
		// each time; a config.json without a "config" object ends in handle's 500 reply.
		JSONObject all = JSON.parseObject(readText("config.json"), Feature.OrderedField);
		JSONObject config = all.getJSONObject("config");
		Properties version = props("version.properties");
		// Each override is trimmed and stored as a string, replacing or adding that key inside
		// "config".
		for (String key : version.stringPropertyNames())
			config.put(key, version.getProperty(key).trim());
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host == null ? url() : "http://" + host;
		return all.toJSONString().replace("{serverUrl}", base).getBytes("GBK");
	}

	// ---- 会话与交易 ----

	private void session(HttpExchange ex, Map<String, String> form) throws IOException {
		if (!form.containsKey("token")) {
			page(ex, "trade.html", form);// 交易页面（ICBCWebViewForPortalTrade 的 POST）
			return;
		}
		Map<String, Object> reply = userInfo(form);
		String id = UUID.randomUUID().toString().replace("-", "");
		// The session array is [applicationId, pageId] and starts at page "1"; the id is a
		// dashless random UUID of 32 hex characters.
		String[] session = { "app" + sessionCount.incrementAndGet(), "1" };
		sessions.put(id, session);
		reply.put("parameter", parameter(id, session));
		sendXml(ex, reply);
	}

	private void request(HttpExchange ex, Map<String, String> form) throws IOException {
		String id = form.get("dse_sessionId");
		// Sessions are only added, never removed, so an id stays valid until the server stops.
		String[] session = id == null ? null : sessions.get(id);
		if (session == null) {
			sendXml(ex, error(SESSION_TIMEOUT, SESSION_TIMEOUT_MSG));
			return;
		}
		String op = form.get("dse_operationName");
		// The prefix is dropped only to find the operation: "Androidclient_HandleUserInfoOp"
		// matches USER_INFO_OP, and the name as sent is echoed in operationName.
		String name = op != null && op.startsWith("Android") ? op.substring(7) : op;
		Map<String, Object> reply;
		if (USER_INFO_OP.equals(name)) {
			reply = userInfo(form);
			opdata(reply).put("operationName", op);
		} else {
			reply = error(UNKNOWN_OPERATION, "未知的交易：" + op);
		}
		int pageId;
		// A numeric dse_pageId from the client wins; a missing one (parseInt throws
		// NumberFormatException on null too) or a non-number falls back to the stored page. Sent
		// "3" stores and returns "4"; a later request without it returns "5".
		try {
			pageId = Integer.parseInt(form.get("dse_pageId"));
		} catch (NumberFormatException e) {
			pageId = Integer.parseInt(session[1]);
		}
		session[1] = String.valueOf(pageId + 1);
		reply.put("parameter", parameter(id, session));
		sendXml(ex, reply);
	}

	/** 用户信息交易：tranFlag 4 查询绑定，5 取银行消息；不带 tranFlag 只建立会话 */
	private Map<String, Object> userInfo(Map<String, String> form) throws IOException {
		String tranFlag = form.get("tranFlag");
		String machineId = form.get("inMachineId");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, Object> opdata = opdata(reply);
		if ("4".equals(tranFlag)) {
			String mobile = machineId == null ? null : props("bindings.properties").getProperty(machineId);
			// "0" means no binding for the machine id, "1" that the stored number, trimmed, equals
			// inBindMobile, "2" another number. With abc=123 in the file, inBindMobile 123 gives
			// "1" and 456 gives "2".
			opdata.put("isBindFlag", mobile == null ? "0" : mobile.trim().equals(form.get("inBindMobile")) ? "1" : "2");
		} else if ("5".equals(tranFlag)) {
			List<Object> list = new ArrayList<Object>();
			// The name check keeps machine ids to one plain file name; no file gives an empty
			// list, not an error.
			File file = machineId != null && safe(machineId) ? data("messages", machineId + ".json") : null;
			// The stored objects pass unchanged; sendXml writes each as an unnamed Map inside the
			// List.
			if (file != null && file.isFile())
				list.addAll(JSON.parseArray(readText("messages/" + machineId + ".json")));
			opdata.put("iNotificationMsgList", list);
		} else if (tranFlag != null) {
			return error(UNKNOWN_OPERATION, "未知的 tranFlag：" + tranFlag);
		}
		return reply;
	}

	private Map<String, Object> parameter(String id, String[] session) throws IOException {
		Map<String, Object> parameter = new LinkedHashMap<String, Object>();
		parameter.put("dse_sessionId", id);
		parameter.put("dse_applicationId", session[0]);
		parameter.put("dse_pageId", session[1]);
		// wapVersion comes straight from config.json, so version.properties does not change it; a
		// missing one is sent as "".
		String wapVersion = JSON.parseObject(readText("config.json")).getJSONObject("config").getString("wapVersion");
		parameter.put("wapVersion", wapVersion == null ? "" : wapVersion);
		return parameter;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> opdata(Map<String, Object> reply) {
		if (!reply.containsKey("opdata"))
			reply.put("opdata", new LinkedHashMap<String, Object>());
		return (Map<String, Object>) reply.get("opdata");
	}

	private static Map<String, Object> error(String code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errorCode", code);
		reply.put("errorMessage", message);
		return reply;
	}

	// ---- 文件与页面 ----

	/** 页面文件；其中的 <!--form--> 换成本次请求的表单字段 */
	private void page(HttpExchange ex, String name, Map<String, String> form) throws IOException {
		// Names that are not a plain file name, or name no file under pages, get 404.
		if (!safe(name) || !data("pages", name).isFile()) {
			send(ex, 404, null, null);
			return;
		}
		StringBuilder rows = new StringBuilder();
		// Each form field becomes a table row whose cell id is the field name, so the page can
		// show or look up what was posted; names and values are escaped.
		for (Map.Entry<String, String> e : form.entrySet())
			rows.append("<tr><th>").append(escape(e.getKey())).append("</th><td id=\"").append(escape(e.getKey()))
					.append("\">").append(escape(e.getValue())).append("</td></tr>");
		String html = readText("pages/" + name).replace("<!--form-->", rows);
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, String folder, String name, String type) throws IOException {
		File file = name != null && safe(name) ? data(folder, name) : null;
		if (file == null || !file.isFile())
			send(ex, 404, null, null);
		else
			send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static String pngName(String name) {
		// "logo" becomes "logo.png", "logo.png" stays, and null stays null for file() to answer
		// with 404.
		return name == null || name.endsWith(".png") ? name : name + ".png";
	}

	/** 只接受单层文件名 */
	private static boolean safe(String name) {
		// The first character may not be '.' or '-' and '/' is never allowed, so "a.json" passes
		// while "../x", ".x" and "a/b" fail.
		return name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*");
	}

	private File data(String folder, String name) {
		return new File(new File(dataDir, folder), name);
	}

	private String readText(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private Properties props(String name) throws IOException {
		// A missing file gives empty properties; files are read as UTF-8 through a Reader rather
		// than as ISO-8859-1.
		Properties props = new Properties();
		File file = new File(dataDir, name);
		if (file.isFile()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				props.load(reader);
			}
		}
		return props;
	}

	// ---- HTTP 与 XML ----

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		// A pair without '=' gets an empty value, an empty name is dropped, a repeated name keeps
		// its last value, and URLDecoder turns '+' into a space.
		if (text == null || text.length() == 0)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (key.length() > 0)
				form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// With a non-empty buffer read never returns 0, so the loop ends only at end of stream
		// (-1).
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		// For HttpExchange a length of -1 means no body and 0 would mean chunked, so a null or
		// empty body is sent as -1.
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static void sendXml(HttpExchange ex, Map<String, Object> reply) throws IOException {
		// Replies always carry status 200; errors travel in the errorCode and errorMessage fields.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Reply>");
		for (Map.Entry<String, Object> e : reply.entrySet())
			appendXml(xml, e.getKey(), e.getValue());
		xml.append("</Reply>\n");
		send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void appendXml(StringBuilder xml, String id, Object value) {
		// Top-level and map entries carry their key as id, list items none: opdata {matchFlag:
		// "1"} becomes <Map id="opdata"><Field id="matchFlag">1</Field></Map>, and null is written
		// as "null".
		String attr = id == null ? "" : " id=\"" + escape(id) + "\"";
		if (value instanceof Map) {
			xml.append("<Map").append(attr).append('>');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				appendXml(xml, String.valueOf(e.getKey()), e.getValue());
			xml.append("</Map>");
		} else if (value instanceof List) {
			xml.append("<List").append(attr).append('>');
			for (Object item : (List<?>) value)
				appendXml(xml, null, item);
			xml.append("</List>");
		} else {
			xml.append("<Field").append(attr).append('>').append(escape(String.valueOf(value))).append("</Field>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String sha1(byte[] bytes) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte gives two lowercase hex digits, 40 in all, the form config() compares
			// against.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			// A missing SHA-1 provider surfaces as an IOException, which handle answers with 500.
			throw new IOException(e);
		}
	}
}
