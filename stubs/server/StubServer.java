// Stand-in for the publisher's servers (config, distribution, entitlement and direct entitlement
// services), so that the app runs and is tested on this machine. It is not the real service.
// Run: java stubs/server/StubServer.java [port]   (default 8765, or -Dstub.port; data from
// -Dstub.dir, default stubs/server). Tests call StubServer.start(port).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StubServer {

	public static final int DEFAULT_PORT = 8765;

	private static HttpServer _running = null;

	private final Properties _accounts = new Properties();
	private final Map<String, Folio> _folios = new LinkedHashMap<>();
	private final String _lastModified;
	private final String _started = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC).withNano(0));

	/** Product ids bought per reader ("account:<email>" or "device:<uuid>"); "*" = subscribed. */
	private final Map<String, Set<String>> _receipts = new HashMap<>();
	/** Download-complete nonces handed out, as "<folioId>/<nonce>". */
	private final Set<String> _nonces = new HashSet<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
		System.out.println((start(port) == null ? "A stand-in publisher server already serves" : "Stand-in publisher server on")
				+ " http://localhost:" + port + "/");
	}

	/**
	 * Starts the server on the loopback address, once per JVM; later calls return the running one.
	 * When another stand-in (e.g. one started by hand) already serves the port, it is left to serve
	 * and null is returned.
	 */
	public static synchronized HttpServer start(int port) throws IOException {
		if (_running == null) {
			StubServer stub = new StubServer(Paths.get(System.getProperty("stub.dir", "stubs/server")));
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
				if (isStandIn(port)) {
					return null;
				}
				throw e;
			}
			server.createContext("/", stub::handle);
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
			_running = server;
		}
		return _running;
	}

	private static boolean isStandIn(int port) {
		try (InputStream in = new URL("http://localhost:" + port + "/config/1").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<Distribution>");
		} catch (IOException e) {
			return false;
		}
	}

	StubServer(Path dir) throws IOException {
		try (Reader reader = Files.newBufferedReader(dir.resolve("accounts.properties"))) {
			_accounts.load(reader);
		}
		long newest = 0;
		try (Stream<Path> folioDirs = Files.list(dir.resolve("folios"))) {
			for (Path folioDir : folioDirs.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
				Folio folio = new Folio(folioDir);
				_folios.put(folio.id, folio);
				newest = Math.max(newest, folio.newest);
			}
		}
		_lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(newest / 1000 * 1000).atOffset(ZoneOffset.UTC));
	}

	// ---- the library, built from the folders at start ----

	/**
	 * A folio: its list values (the root attributes of its Folio.xml and its folio.properties), its
	 * sections and its parts (the article elements of Folio.xml, each a folder beside it).
	 */
	private static class Folio {
		final String id;
		final Path dir;
		final Map<String, String> values = new LinkedHashMap<>();
		final List<Map<String, String>> sections = new ArrayList<>();
		final List<Part> parts = new ArrayList<>();
		long newest;
		long downloadSize;

		Folio(Path dir) throws IOException {
			this.dir = dir;
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(dir.resolve("folio.properties"))) {
				properties.load(reader);
			}
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("Folio.xml").toFile()).getDocumentElement();
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException("Unreadable " + dir.resolve("Folio.xml"), e);
			}
			values.put("id", dir.getFileName().toString());
			values.putAll(attributes(root));
			properties.stringPropertyNames().stream().sorted().forEach(name -> values.put(name, properties.getProperty(name)));
			id = values.get("id");

			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element) {
					Element child = (Element) children.item(i);
					if (child.getTagName().equals("section")) {
						sections.add(attributes(child));
					} else if (child.getTagName().equals("article")) {
						Part part = new Part(attributes(child), dir);
						parts.add(part);
						downloadSize += part.zip.length;
					}
				}
			}
			try (Stream<Path> files = Files.walk(dir)) {
				for (Path file : files.collect(Collectors.toList())) {
					newest = Math.max(newest, Files.getLastModifiedTime(file).toMillis());
				}
			}
		}

		boolean isFree() {
			return !"false".equalsIgnoreCase(values.get("isFree"));
		}

		String productId() {
			return values.get("productId");
		}

		private static Map<String, String> attributes(Element element) {
			Map<String, String> attributes = new LinkedHashMap<>();
			NamedNodeMap nodes = element.getAttributes();
			for (int i = 0; i < nodes.getLength(); i++) {
				attributes.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
			}
			return attributes;
		}
	}

	/**
	 * A part: its article element's attributes and its folder zipped (files at the zip root,
	 * sorted, with their own times), with the zip's size and MD5.
	 */
	private static class Part {
		final String id;
		final Map<String, String> attributes;
		final byte[] zip;
		long uncompressedSize;

		Part(Map<String, String> attributes, Path folioDir) throws IOException {
			this.attributes = attributes;
			id = attributes.get("id");
			Path dir = folioDir.resolve(id);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
				for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
					ZipEntry entry = new ZipEntry(dir.relativize(file).toString().replace('\\', '/'));
					entry.setTime(Files.getLastModifiedTime(file).toMillis());
					out.putNextEntry(entry);
					uncompressedSize += Files.copy(file, out);
					out.closeEntry();
				}
			}
			zip = bytes.toByteArray();
			attributes.put("downloadSize", String.valueOf(zip.length));
			attributes.put("uncompressedSize", String.valueOf(uncompressedSize));
			attributes.put("md5", hex(digest("MD5", zip)));
		}
	}

	// ---- requests ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, List<String>> params = parameters(exchange);
			String[] path = exchange.getRequestURI().getPath().split("/");
			String service = path.length > 1 ? path[1] : "";
			if (service.equals("config")) {
				config(exchange);
			} else if (service.equals("de") && path.length == 3 && path[2].equals("SignInWithCredentials")) {
				directEntitlementSignIn(exchange, params);
			} else if (service.equals("entitlement") && path.length == 3) {
				entitlement(exchange, path[2], params);
			} else if (service.equals("distribution")) {
				distribution(exchange, path, params);
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
			System.out.println("[stub server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + exchange.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/**
	 * The viewer role endpoints: the sign-in API and the other services, all on this server.
	 */
	private void config(HttpExchange exchange) throws IOException {
		if (_started.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
			send(exchange, 304, null, (byte[]) null);
			return;
		}
		String root = "http://" + exchange.getRequestHeaders().getFirst("Host");
		exchange.getResponseHeaders().set("Last-Modified", _started);
		send(exchange, 200, "application/xml", "<result><apis><api version=\"2\"><serviceAuthURL>" + root + "/de</serviceAuthURL></api></apis>"
				+ "<endpoints><Distribution>" + root + "/distribution</Distribution><Entitlement>" + root + "/entitlement</Entitlement></endpoints></result>");
	}

	/**
	 * Direct Entitlement sign-in: credentials as emailAddress/password parameters (API version 1)
	 * or as a credentials XML body (version 2). Only the account in accounts.properties signs in.
	 */
	private void directEntitlementSignIn(HttpExchange exchange, Map<String, List<String>> params) throws IOException {
		String email = first(params, "emailAddress");
		String password = first(params, "password");
		String body = first(params, "");
		if (email == null && body != null) {
			email = xmlText(body, "emailAddress");
			password = xmlText(body, "password");
		}
		String token = tokenFor(email, password);
		if (token == null) {
			send(exchange, 200, "application/xml", "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
		} else {
			send(exchange, 200, "application/xml", "<result httpResponseCode=\"200\"><authToken>" + token + "</authToken></result>");
		}
	}

	private void entitlement(HttpExchange exchange, String call, Map<String, List<String>> params) throws IOException {
		if (call.equals("ticket")) {
			String email = accountOfToken(first(params, "authToken"));
			if (email == null) {
				entitlementError(exchange, 401, "UNAUTHORIZED", "Unknown auth token");
			} else {
				send(exchange, 200, "application/xml", "<response><ticket>" + ticketFor(email) + "</ticket><isLoggedIn>true</isLoggedIn></response>");
			}
			return;
		}
		String ticket = first(params, "ticket");
		String email = accountOfTicket(ticket);
		String uuid = first(params, "uuid");
		if (ticket != null && email == null) {
			entitlementError(exchange, 400, "INVALID_TICKET", "Unknown ticket");
		} else if (uuid == null || uuid.isEmpty()) {
			entitlementError(exchange, 400, "INVALID_ARGUMENTS", "No device id");
		} else if (call.equals("entitlements")) {
			entitlements(exchange, email, uuid, params.get("productId"));
		} else if (call.equals("receipts") && exchange.getRequestMethod().equals("POST")) {
			registerReceipt(exchange, email, uuid, params);
		} else {
			entitlementError(exchange, 404, "NOT_FOUND", "No such call");
		}
	}

	private void entitlements(HttpExchange exchange, String email, String uuid, List<String> productIds) throws IOException {
		StringBuilder xml = new StringBuilder("<entitlementsDetailsResponse>");
		if (email != null) {
			xml.append("<ticket>").append(ticketFor(email)).append("</ticket>");
		}
		xml.append("<isLoggedIn>").append(email != null).append("</isLoggedIn><entitlements>");
		for (Folio folio : _folios.values()) {
			String source = entitlementSource(folio, email, uuid);
			if (!folio.isFree() && source != null && (productIds == null || productIds.contains(folio.productId()))) {
				xml.append("<entitlement><productId>").append(escape(folio.productId())).append("</productId><source>").append(source).append("</source></entitlement>");
			}
		}
		send(exchange, 200, "application/xml", xml.append("</entitlements></entitlementsDetailsResponse>").toString());
	}

	/**
	 * Records a store receipt for the signed-in account, or for the device when nobody is signed
	 * in. A single purchase must name a paid folio (and its folio id, when given).
	 */
	private void registerReceipt(HttpExchange exchange, String email, String uuid, Map<String, List<String>> params) throws IOException {
		String productId = first(params, "productId");
		String folioId = first(params, "folioId");
		String receipt = first(params, "receipt");
		boolean subscription = "SUBSCRIPTION".equals(first(params, "type"));
		Folio folio = _folios.values().stream().filter(f -> !f.isFree() && f.productId() != null && f.productId().equals(productId)).findFirst().orElse(null);
		if (receipt == null || receipt.isEmpty() || productId == null || productId.isEmpty()) {
			entitlementError(exchange, 400, "INVALID_PURCHASE", "No receipt");
		} else if (!subscription && (folio == null || (folioId != null && !folioId.equals(folio.id)))) {
			entitlementError(exchange, 400, "INVALID_PURCHASE", "No paid folio " + productId);
		} else {
			synchronized (_receipts) {
				_receipts.computeIfAbsent(reader(email, uuid), key -> new HashSet<>()).add(subscription ? "*" : productId);
			}
			send(exchange, 200, "application/xml", "<response><isLoggedIn>" + (email != null) + "</isLoggedIn></response>");
		}
	}

	private void distribution(HttpExchange exchange, String[] path, Map<String, List<String>> params) throws IOException {
		String ticket = first(params, "ticket");
		String email = accountOfTicket(ticket);
		String uuid = first(params, "uuid");
		String call = path.length > 2 ? path[2] : "";
		if (call.equals("signIn")) {
			String token = tokenFor(first(params, "emailAddress"), first(params, "password"));
			if (token == null) {
				entitlementError(exchange, 401, "UNAUTHORIZED", "Wrong email address or password");
			} else {
				send(exchange, 200, "application/xml", "<response><ticket>" + ticketFor(first(params, "emailAddress")) + "</ticket><isLoggedIn>true</isLoggedIn></response>");
			}
		} else if (ticket != null && email == null) {
			send(exchange, 401, "text/plain", "Expired ticket");
		} else if (call.equals("downloadAllowed")) {
			send(exchange, 200, "application/xml", "<downloadAllowed/>");
		} else if (call.equals("folios") && path.length == 3) {
			folioList(exchange, first(params, "productId"));
		} else if (call.equals("folios") && path.length >= 5 && _folios.containsKey(path[3])) {
			Folio folio = _folios.get(path[3]);
			boolean entitled = folio.isFree() || entitlementSource(folio, email, uuid) != null;
			String what = path[4];
			if (what.equals("metadata")) {
				send(exchange, 200, "application/xml", folioElement(folio, true));
			} else if (what.equals("preview") && path.length == 6) {
				preview(exchange, folio, path[5]);
			} else if (what.equals("downloadComplete") && exchange.getRequestMethod().equals("POST")) {
				boolean known;
				synchronized (_nonces) {
					known = _nonces.remove(folio.id + "/" + first(params, "nonce"));
				}
				send(exchange, known ? 200 : 400, "text/plain", known ? "Accepted" : "Unknown nonce");
			} else if (!entitled) {
				send(exchange, 403, "text/plain", "Not entitled to " + folio.id);
			} else if (what.equals("entitlement")) {
				String nonce = UUID.randomUUID().toString();
				synchronized (_nonces) {
					_nonces.add(folio.id + "/" + nonce);
				}
				send(exchange, 200, "application/xml", "<entitlementVerification nonce=\"" + nonce + "\"><folio id=\"" + escape(folio.id)
						+ "\" downloadSize=\"" + folio.downloadSize + "\"" + attribute("serverVersion", folio.values.get("serverVersion")) + "/></entitlementVerification>");
			} else if (what.equals("manifest")) {
				StringBuilder xml = new StringBuilder(folioElement(folio, false));
				String serverVersion = attribute("serverVersion", folio.values.get("serverVersion"));
				for (Map<String, String> section : folio.sections) {
					xml.append("<section").append(attributes(section)).append(section.containsKey("serverVersion") ? "" : serverVersion).append("/>");
				}
				for (Part part : folio.parts) {
					xml.append("<article").append(attributes(part.attributes)).append(part.attributes.containsKey("serverVersion") ? "" : serverVersion).append("/>");
				}
				send(exchange, 200, "application/xml", xml.append("</folio>").toString());
			} else if (what.equals("parts") && path.length == 6) {
				Part part = folio.parts.stream().filter(p -> p.id.equals(path[5])).findFirst().orElse(null);
				if (part == null) {
					send(exchange, 404, "text/plain", "No part " + path[5]);
				} else {
					partFile(exchange, part);
				}
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/**
	 * The folio list, or 304 when the library has not changed since If-Modified-Since; with a
	 * productId, only the folio sold under it (none when there is no such folio).
	 */
	private void folioList(HttpExchange exchange, String productId) throws IOException {
		if (productId == null && _lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
			send(exchange, 304, null, (byte[]) null);
			return;
		}
		StringBuilder xml = new StringBuilder("<folios>");
		for (Folio folio : _folios.values()) {
			if (productId == null || productId.equals(folio.productId())) {
				xml.append(folioElement(folio, true));
			}
		}
		exchange.getResponseHeaders().set("Last-Modified", _lastModified);
		send(exchange, 200, "application/xml", xml.append("</folios>").toString());
	}

	/**
	 * The folio element with the list values and the download size, closed or left open for
	 * children.
	 */
	private static String folioElement(Folio folio, boolean closed) {
		return "<folio" + attributes(folio.values) + attribute("downloadSize", String.valueOf(folio.downloadSize)) + (closed ? "/>" : ">");
	}

	private void preview(HttpExchange exchange, Folio folio, String orientation) throws IOException {
		for (String extension : List.of(".png", ".jpg")) {
			Path image = folio.dir.resolve("cover_" + orientation + extension);
			if (Files.isRegularFile(image)) {
				send(exchange, 200, extension.equals(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image));
				return;
			}
		}
		send(exchange, 404, "text/plain", "No " + orientation + " preview");
	}

	/**
	 * The part's zip; a "Range: bytes=N-" request gets 206 with the bytes from N on.
	 */
	private void partFile(HttpExchange exchange, Part part) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null) {
			send(exchange, 200, "application/zip", part.zip);
			return;
		}
		Matcher matcher = Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
		long offset = matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
		if (offset < 0 || offset >= part.zip.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + part.zip.length);
			send(exchange, 416, "text/plain", "Bad range " + range);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (part.zip.length - 1) + "/" + part.zip.length);
		byte[] rest = new byte[part.zip.length - (int) offset];
		System.arraycopy(part.zip, (int) offset, rest, 0, rest.length);
		send(exchange, 206, "application/zip", rest);
	}

	// ---- readers, accounts and entitlement ----

	/** How the reader holds the folio: "receipt", "subscription", or null when not entitled. */
	private String entitlementSource(Folio folio, String email, String uuid) {
		synchronized (_receipts) {
			for (String reader : email == null ? List.of(reader(null, uuid)) : List.of(reader(null, uuid), reader(email, uuid))) {
				Set<String> bought = _receipts.getOrDefault(reader, Collections.emptySet());
				if (bought.contains(folio.productId())) {
					return "receipt";
				}
				if (bought.contains("*")) {
					return "subscription";
				}
			}
		}
		return null;
	}

	private static String reader(String email, String uuid) {
		return email != null ? "account:" + email : "device:" + uuid;
	}

	/** The auth token of the account, or null when the credentials are not an account's. */
	private String tokenFor(String email, String password) {
		String expected = email == null ? null : _accounts.getProperty(email);
		return expected != null && expected.equals(password) ? hex(digest("SHA-256", ("token:" + email + ":" + password).getBytes(StandardCharsets.UTF_8))) : null;
	}

	private String accountOfToken(String token) {
		for (String email : _accounts.stringPropertyNames()) {
			if (token != null && token.equals(tokenFor(email, _accounts.getProperty(email)))) {
				return email;
			}
		}
		return null;
	}

	private String ticketFor(String email) {
		return hex(digest("SHA-256", ("ticket:" + tokenFor(email, _accounts.getProperty(email))).getBytes(StandardCharsets.UTF_8)));
	}

	private String accountOfTicket(String ticket) {
		for (String email : _accounts.stringPropertyNames()) {
			if (ticket != null && ticket.equals(ticketFor(email))) {
				return email;
			}
		}
		return null;
	}

	// ---- helpers ----

	private static void entitlementError(HttpExchange exchange, int status, String code, String message) throws IOException {
		send(exchange, status, "application/xml", "<error><httpStatus>" + status + "</httpStatus><errorCode>" + code + "</errorCode><errorMessage>"
				+ escape(message) + "</errorMessage></error>");
	}

	/**
	 * Query and form parameters by name; a body that is not a form is kept whole under "".
	 */
	private static Map<String, List<String>> parameters(HttpExchange exchange) throws IOException {
		Map<String, List<String>> params = new HashMap<>();
		addParameters(params, exchange.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				addParameters(params, text);
			} else {
				params.put("", List.of(text));
			}
		}
		return params;
	}

	private static void addParameters(Map<String, List<String>> params, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
		}
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static String xmlText(String xml, String element) {
		Matcher matcher = Pattern.compile("<" + element + ">(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
		return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
	}

	private static String attributes(Map<String, String> attributes) {
		StringBuilder xml = new StringBuilder();
		attributes.forEach((name, value) -> xml.append(attribute(name, value)));
		return xml.toString();
	}

	private static String attribute(String name, String value) {
		return value == null ? "" : " " + name + "=\"" + escape(value) + "\"";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
