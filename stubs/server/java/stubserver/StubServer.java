// Stands in for the maker's servers (dealers, skin list, key pages, key and background images,
// firmware check and firmware images) and for Google's reverse geocoder: one HTTP server on a free
// loopback port that answers plain paths and proxy-style absolute URIs (http.proxyHost), the same
// answers over HTTPS on a second port, and a SOCKS5 front (socksProxyHost) that relays the Apache
// client's sockets to one of them. Every answer is computed from the request and the files in
// stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTP server, an HTTPS server and a SOCKS5 relay on loopback, and start() points this
 * JVM's proxy and trust-store properties at them. Both servers share handle(), which routes on the
 * lower-cased path to builders that read comma rows from the data folder and produce text, JSON,
 * PNG or firmware bytes. A missing data file becomes a 404. The relay reads each SOCKS5 CONNECT
 * and pipes the socket to the HTTPS port when port 443 was asked for, and to the HTTP port
 * otherwise. Call stop() on the same instance to restore the properties and close all three.
 */
public class StubServer {
	static final Path DATA = Path.of("stubs/server/data");
	/** A self-signed certificate for the geocoder's name and its key, which start() has this JVM trust. */
	static final Path KEYSTORE = DATA.resolve("geocoder.p12");
	static final String KEYSTORE_PASSWORD = "stubserver";

	public final int port;
	public final int socksPort;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket socks;

	private StubServer() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		// Port 0 lets the OS pick a free port, which is read back into port once the server is
		// bound.
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::handle);
		http.start();
		port = http.getAddress().getPort();
		https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::handle);
		https.start();
		// The accept loop runs on a daemon thread, so it never keeps the JVM alive by itself.
		socks = new ServerSocket(0, 50, lo);
		socksPort = socks.getLocalPort();
		Thread t = new Thread(this::acceptSocks, "stub-socks");
		t.setDaemon(true);
		t.start();
	}

	private static final String[] SETTINGS = {"http.proxyHost", "http.proxyPort", "socksProxyHost", "socksProxyPort",
			"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
	/**
	 * Holds earlier values in the same index order as SETTINGS, with null where a property was
	 * unset, so stop() can clear it rather than set it.
	 */
	private final String[] before = new String[SETTINGS.length];

	/** Starts the server, points this JVM's HTTP and SOCKS proxy settings at it and has it trust its certificate. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		// Matches SETTINGS index for index, and the trust store is the same PKCS12 file the HTTPS
		// server presents.
		String[] values = {"127.0.0.1", String.valueOf(s.port), "127.0.0.1", String.valueOf(s.socksPort),
				KEYSTORE.toString(), KEYSTORE_PASSWORD};
		for (int i = 0; i < SETTINGS.length; i++) {
			// setProperty returns the previous value, which is kept here for stop().
			s.before[i] = System.setProperty(SETTINGS[i], values[i]);
		}
		return s;
	}

	/** Stops the server and gives the proxy and trust settings back the values they had before. */
	public void stop() throws IOException {
		for (int i = 0; i < SETTINGS.length; i++) {
			// A property that was unset before start() is cleared, and any other gets its saved
			// value back.
			if (before[i] == null) {
				System.clearProperty(SETTINGS[i]);
			} else {
				System.setProperty(SETTINGS[i], before[i]);
			}
		}
		socks.close();
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Uses one password for both the store and its key; the null trust managers and random source
	 * leave those to the provider's defaults.
	 */
	static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEYSTORE_PASSWORD.toCharArray());
			// Where Robolectric has put Conscrypt first, the JDK's own TLS can't start, so Conscrypt serves.
			SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
			tls.init(managers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start();
		// Prints the matching -D flags so that another JVM can be pointed at this server.
		System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port
				+ " -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=" + s.socksPort
				+ " -Djavax.net.ssl.trustStore=" + KEYSTORE + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
	}

	private void handle(HttpExchange ex) throws IOException {
		// Only the path is lower-cased for routing; image and firmware names are cut from the
		// original path, so their case is kept.
		String path = ex.getRequestURI().getPath().toLowerCase();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		// Keys are lower-cased and values URL-decoded. A pair without '=' maps to "" and a
		// repeated key keeps its last value, so "CityCode=0755&x" gives citycode=0755 and x="".
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			q.put(kv.substring(0, i < 0 ? kv.length() : i).toLowerCase(),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			if (path.equals("/dealercitypage.aspx")) {
				// A missing parameter passes null, which dealers() matches as the prefix "null,".
				body = text(dealers(q.get("citycode")));
			} else if (path.equals("/dealerpage.aspx")) {
				body = text(dealers(q.get("area")));
			} else if (path.equals("/keypage.aspx")) {
				StringBuilder sb = new StringBuilder();
				// Column 0 is the key-page id and column 1 the skin id, sent as "id,skin#" for
				// each row and ended by '|'.
				for (String[] s : rows("skins.txt")) {
					sb.append(s[0]).append(',').append(s[1]).append('#');
				}
				body = text(sb.append('|').toString());
			} else if (path.equals("/btnpage.aspx")) {
				// A missing keyid reads keypages/null.txt, and an absent file ends as a 404
				// through NoSuchFileException.
				body = text(String.join("#", lines("keypages/" + q.get("keyid") + ".txt")) + "#|");
			} else if (path.startsWith("/keyimg/")) {
				// substring(8) removes "/keyimg/" in any case, leaving "SKIN/NAME.png".
				body = image(ex.getRequestURI().getPath().substring(8));
				type = "image/png";
			} else if (path.equals("/andriod/checkfir.json")) {
				body = text(checkfir());
				type = "application/json";
			} else if (path.startsWith("/andriod/") && path.endsWith(".bin")) {
				body = firmware(ex.getRequestURI().getPath().substring(9));
				type = "application/octet-stream";
			} else if (path.equals("/maps/api/geocode/json")) {
				// Like Google's, the geocoder answers only over HTTPS.
				body = text(ex instanceof HttpsExchange ? geocode(q.get("latlng"))
						: "{\"error_message\":\"Requests to this API must be over SSL.\",\"results\":[],\"status\":\"REQUEST_DENIED\"}");
				type = "application/json; charset=utf-8";
			} else {
				body = null;
			}
		} catch (NoSuchFileException e) {
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 sends no body, so 404s go out empty.
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/**
	 * Dealers serving code (a city code in China, a country code elsewhere) as
	 * "name,address,phone,contact,lng,lat,remark" entries joined by "#", then "#/#|". An unknown
	 * code gives "#/#|", which the app reads as no dealers.
	 */
	static String dealers(String code) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : lines("dealers.txt")) {
			// The comma after the code keeps "0755" from matching a "07551," line; the code and
			// comma are cut from each kept line.
			if (line.startsWith(code + ",")) {
				out.add(line.substring(code.length() + 1));
			}
		}
		return String.join("#", out) + "#/#|";
	}

	/**
	 * keyimg/SKIN/KEYSTATE.png: an image of a key on that skin's key page (sized from its w and h on a
	 * 360x640 screen); keyImg/bgImg/SKIN.png: the skin's background.
	 */
	static byte[] image(String name) throws IOException {
		String[] p = name.split("/");
		// Any other shape returns null, which handle answers with a 404.
		if (p.length != 2 || !p[1].endsWith(".png")) {
			return null;
		}
		String id = p[1].substring(0, p[1].length() - 4);
		for (String[] s : rows("skins.txt")) {
			// Column 2 is hex RGB, parsed for every row scanned before the ids are compared.
			int rgb = Integer.parseInt(s[2], 16);
			// bgImg is matched ignoring case against the skin id, while a key image needs the
			// folder to equal that id exactly.
			if (p[0].equalsIgnoreCase("bgImg") && id.equals(s[1])) {
				return png(360, 640, rgb, false);
			}
			if (p[0].equals(s[1])) {
				for (String[] k : rows("keypages/" + s[0] + ".txt")) {
					// The key's name is its row's columns 0 and 1 joined, so "play,1,..." answers
					// play1.png. Widths 0.25 and 0.1 give a 90x64 image, and a fraction under
					// 1/360 gives width 0, which BufferedImage rejects.
					if (id.equals(k[0] + k[1])) {
						// Released keys are drawn in the skin colour, pressed ones darker.
						return png((int) (Float.parseFloat(k[4]) * 360), (int) (Float.parseFloat(k[5]) * 640),
								k[1].equals("0") ? rgb : new Color(rgb).darker().darker().getRGB(), true);
					}
				}
			}
		}
		return null;
	}

	static byte[] png(int w, int h, int rgb, boolean shape) throws IOException {
		// On the transparent ARGB canvas an oval leaves the corners clear, while the background
		// fills the whole rectangle.
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(rgb));
		if (shape) {
			g.fillOval(0, 0, w, h);
		} else {
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** One object per firmware.txt line, each naming its A and B images on this server. */
	String checkfir() throws IOException {
		List<String> out = new ArrayList<>();
		// Points back at this HTTP server's own port with the "/Andriod/" spelling, which handle's
		// ".bin" route matches after lower-casing.
		String base = "http://127.0.0.1:" + port + "/Andriod/";
		for (String[] f : rows("firmware.txt")) {
			out.add("{\"FirmwareVersion\":\"" + f[0] + "\",\"forcible\":\"" + f[1] + "\",\"URL_Image_A\":\""
					+ base + f[0] + "A.bin\",\"URL_Image_B\":\"" + base + f[0] + "B.bin\"}");
		}
		return "[" + String.join(",", out) + "]";
	}

	/**
	 * VERSION + A|B + ".bin": an OAD image of firmware.txt's size. Header, little-endian: bytes 0-3
	 * CRC fields (0xFF, unchecked), 4-5 ver = third version part << 8 | fourth << 1 | (B ? 1 : 0),
	 * 6-7 length in 4-byte words, 8-11 uid "EEEE", 12-15 reserved 0xFF. The body starts with the
	 * version text and a zero byte, then a counting pattern.
	 */
	static byte[] firmware(String name) throws IOException {
		for (String[] f : rows("firmware.txt")) {
			// A name matching neither image of any row falls through to null and a 404.
			int b = name.equals(f[0] + "B.bin") ? 1 : 0;
			if (b == 1 || name.equals(f[0] + "A.bin")) {
				String[] v = f[0].split("\\.");
				int size = Integer.parseInt(f[2]);
				int ver = Integer.parseInt(v[2]) << 8 | Integer.parseInt(v[3]) << 1 | b;
				// size must be at least 16 plus the version text and its zero byte, or the copies
				// below go past the end.
				byte[] img = new byte[size];
				for (int i = 16; i < size; i++) {
					// The pattern is the low byte of the index, so it repeats every 256 bytes.
					img[i] = (byte) i;
				}
				// Each 16-bit field goes low byte first, and size/4 drops any remainder, so 1000
				// bytes gives 250 as 0xFA, 0x00.
				byte[] head = {-1, -1, -1, -1, (byte) ver, (byte) (ver >> 8), (byte) (size / 4), (byte) (size / 4 >> 8),
						'E', 'E', 'E', 'E', -1, -1, -1, -1};
				System.arraycopy(head, 0, img, 0, 16);
				byte[] text = (f[0] + "\0").getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(text, 0, img, 16, text.length);
				return img;
			}
		}
		return null;
	}

	/** The first countries.txt box (south, west, north, east) holding "lat,lng", as a geocoder reply. */
	static String geocode(String latlng) throws IOException {
		// A missing parameter or a value without a comma throws, so the request fails instead of
		// getting a 404.
		String[] p = latlng.split(",");
		double lat = Double.parseDouble(p[0]);
		double lng = Double.parseDouble(p[1]);
		// Columns are the short code, the long name, then south, west, north and east. Bounds are
		// inclusive, and the first matching box in file order wins.
		for (String[] c : rows("countries.txt")) {
			if (lat >= Double.parseDouble(c[2]) && lng >= Double.parseDouble(c[3])
					&& lat <= Double.parseDouble(c[4]) && lng <= Double.parseDouble(c[5])) {
				return "{\"results\":[{\"address_components\":[{\"long_name\":\"" + c[1] + "\",\"short_name\":\""
						+ c[0] + "\",\"types\":[\"country\",\"political\"]}],\"formatted_address\":\"" + c[1]
						+ "\"}],\"status\":\"OK\"}";
			}
		}
		return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
	}

	static List<String> lines(String file) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(DATA.resolve(file))) {
			// The '#' test runs before trimming, so an indented comment line is kept.
			if (!l.isBlank() && !l.startsWith("#")) {
				out.add(l.trim());
			}
		}
		return out;
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : lines(file)) {
			// A plain split with no quoting; trailing empty fields are dropped, so "a,b," gives
			// two columns.
			out.add(l.split(","));
		}
		return out;
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private void acceptSocks() {
		try {
			while (true) {
				// Closing socks in stop() makes accept throw, which ends this loop.
				Socket c = socks.accept();
				new Thread(() -> relay(c), "stub-socks-relay").start();
			}
		} catch (IOException closed) {
		}
	}

	/** SOCKS5 without authentication: whatever address a CONNECT names, the HTTPS server answers port 443, the HTTP server the rest. */
	private void relay(Socket c) {
		// NO_PROXY keeps the outgoing socket from being sent through socksProxyHost, which points
		// back at this relay.
		try (c; Socket s = new Socket(Proxy.NO_PROXY)) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			// The greeting's version and methods are read without checks, and method 0 (no
			// authentication) is always chosen.
			in.readByte();
			in.skipNBytes(in.readUnsignedByte());
			out.write(new byte[] {5, 0});
			byte[] req = new byte[4];
			in.readFully(req);
			// req[3] is the address type: 1 is IPv4 (4 bytes), 4 is IPv6 (16), and anything else a
			// length-prefixed name. The address is skipped, and only the port picks the target.
			in.skipNBytes(req[3] == 1 ? 4 : req[3] == 4 ? 16 : in.readUnsignedByte());
			int target = in.readUnsignedShort() == 443 ? https.getAddress().getPort() : port;
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), target));
			out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			// Each direction half-closes its output at end of stream so the other can finish, and
			// join waits for both before the sockets close.
			Thread back = new Thread(() -> {
				try {
					s.getInputStream().transferTo(out);
					c.shutdownOutput();
				} catch (IOException e) {
				}
			});
			back.start();
			in.transferTo(s.getOutputStream());
			s.shutdownOutput();
			back.join();
		} catch (IOException | InterruptedException e) {
		}
	}
}
