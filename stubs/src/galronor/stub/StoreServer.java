package galronor.stub;

// Store-server stand-in for the app's tests and runs: UDP 10001/10000 and HTTP on 127.0.0.1,
// replies to port 20001, pushes to port 20000, one log line per message, stdin commands.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StoreServer {

	public static final String HOST = "127.0.0.1";
	public static final int REQUEST_PORT = 10001;
	public static final int HEARTBEAT_PORT = 10000;
	public static final int REPLY_PORT = 20001;
	public static final int PUSH_PORT = 20000;
	/** Cached replies answer retransmissions for this long (the app's counters wrap). */
	public static final long CACHE_MS = 60000;

	private final File dataDir;
	private final File colorFile;
	private final Store store;
	private final DatagramSocket requestSocket;
	private final DatagramSocket heartbeatSocket;
	private final HttpServer http;
	private final LogReceiver ftp;
	private final List<Thread> threads = new ArrayList<Thread>();
	private final Map<String, Object[]> cache = new LinkedHashMap<String, Object[]>();
	private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	private final ThreadLocal<StringBuilder> capture = new ThreadLocal<StringBuilder>();
	private final PrintStream out = System.out;
	private volatile boolean stopped;

	/**
	 * Starts the stand-in on the store-data folder dataDir (what update.php lists and serves).
	 * master.xml is read from dataDir; the initial stock from ../stock.txt and the colour JSON
	 * from ../selfColorDefine.json beside it. HTTP port: system property stub.httpPort, else 80.
	 * FTP (log uploads): port stub.ftpPort, else 21, files stored in stub.uploadDir, else ./uploads.
	 */
	public static StoreServer start(File dataDir) throws Exception {
		int httpPort = Integer.parseInt(System.getProperty("stub.httpPort", "80"));
		return new StoreServer(dataDir, httpPort);
	}

	private StoreServer(File dataDir, int httpPort) throws Exception {
		this.dataDir = dataDir.getCanonicalFile();
		File home = this.dataDir.getParentFile();
		this.colorFile = new File(home, "selfColorDefine.json");
		this.store = new Store(new Master(new File(this.dataDir, "master.xml")), new File(home, "stock.txt"));
		InetAddress host = InetAddress.getByName(HOST);
		requestSocket = new DatagramSocket(new InetSocketAddress(host, REQUEST_PORT));
		try {
			heartbeatSocket = new DatagramSocket(new InetSocketAddress(host, HEARTBEAT_PORT));
		} catch (IOException e) {
			requestSocket.close();
			throw e;
		}
		try {
			http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		} catch (IOException e) {
			requestSocket.close();
			heartbeatSocket.close();
			throw e;
		}
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				onHttp(ex);
			}
		});
		http.start();
		try {
			ftp = new LogReceiver(HOST, Integer.parseInt(System.getProperty("stub.ftpPort", "21")),
					new File(System.getProperty("stub.uploadDir", "uploads")), this::log);
		} catch (Exception e) {
			requestSocket.close();
			heartbeatSocket.close();
			http.stop(0);
			throw e;
		}
		threads.add(receiver(requestSocket));
		threads.add(receiver(heartbeatSocket));
		log("store-server stand-in on " + HOST + ": UDP " + REQUEST_PORT + " requests, UDP " + HEARTBEAT_PORT
				+ " heartbeats, HTTP " + httpPort() + ", FTP " + System.getProperty("stub.ftpPort", "21") + "; data " + this.dataDir);
	}

	public void stop() {
		stopped = true;
		requestSocket.close();
		heartbeatSocket.close();
		http.stop(0);
		ftp.stop();
		for (Thread t : threads) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		log("stopped");
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** Every line printed so far. */
	public List<String> lines() {
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	/** Runs one stdin command (push, stock, game, card, state) and returns what it printed. */
	public String command(String line) {
		StringBuilder sb = new StringBuilder();
		capture.set(sb);
		try {
			List<String> w = new ArrayList<String>(Arrays.asList(line.trim().split("\\s+")));
			String cmd = w.remove(0);
			if (cmd.equals("push") && !w.isEmpty()) {
				sendPush(store.buildPush(w.remove(0), w));
			} else if (cmd.equals("stock") && w.size() == 2) {
				log(store.setStock(w.get(0), Integer.parseInt(w.get(1))));
			} else if (cmd.equals("game") && w.size() == 1) {
				log(store.setGame(w.get(0)));
			} else if (cmd.equals("card") && w.size() == 3) {
				log(store.addCard(w.get(0), w.get(1), w.get(2)));
			} else if (cmd.equals("state") && w.isEmpty()) {
				for (String s : store.state()) {
					log(s);
				}
			} else {
				log("commands: push <CODE> <args…> | stock <dish> <qty> | game <N:R,…> | card <card> <sex 0|1> <table> | state");
			}
		} catch (RuntimeException e) {
			log("error: " + e.getMessage());
		} finally {
			capture.remove();
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ UDP

	private Thread receiver(final DatagramSocket socket) {
		Thread t = new Thread("stub-udp-" + socket.getLocalPort()) {
			@Override
			public void run() {
				byte[] buf = new byte[65535];
				while (!stopped) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
					} catch (IOException e) {
						if (!stopped) {
							log("receive failed: " + e);
						}
						return;
					}
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					try {
						onDatagram(p.getAddress().getHostAddress(), text);
					} catch (Exception e) {
						log("error handling " + esc(text) + ": " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void onDatagram(String ip, String text) throws IOException {
		if (text.startsWith("150detail:")) {
			log("<- 150detail from " + ip + ": " + esc(text.substring(10)) + " (no reply)");
			return;
		}
		Store.Request r = new Store.Request(ip, text);
		if (r.code.equals("FF")) {
			log("<- FF seq " + r.seq + " cid " + r.cid + " from " + ip + ": " + store.heartbeat(r) + " (no reply)");
			return;
		}
		String key = ip + "\n" + text;
		String cached = null;
		synchronized (cache) {
			long now = System.currentTimeMillis();
			for (Iterator<Object[]> it = cache.values().iterator(); it.hasNext();) {
				if (now - (Long) it.next()[1] > CACHE_MS) {
					it.remove();
				}
			}
			if (cache.containsKey(key)) {
				cached = (String) cache.get(key)[0];
			}
		}
		if (cached != null) {
			log("<- " + r.code + " seq " + r.seq + " cid " + r.cid + " from " + ip + ": retransmission, cached reply resent");
			send(cached, ip, REPLY_PORT);
			log("-> " + r.code + " seq " + r.seq + " to " + ip + ":" + REPLY_PORT + " (cached): " + esc(cached));
			return;
		}
		Store.Reply rep = store.handle(r);
		StringBuilder body = new StringBuilder("," + rep.status + "," + r.seq);
		for (String l : rep.lines) {
			body.append("\r\n").append(l);
		}
		String reply = frame(body.toString());
		synchronized (cache) {
			cache.put(key, new Object[] { reply, System.currentTimeMillis() });
		}
		log("<- " + r.code + " seq " + r.seq + " cid " + r.cid + " from " + ip + ": " + r.note);
		send(reply, ip, REPLY_PORT);
		log("-> " + r.code + " " + rep.status + " seq " + r.seq + " to " + ip + ":" + REPLY_PORT + ": " + rep.summary + " | " + esc(reply));
		for (Store.Push p : rep.pushes) {
			sendPush(p);
		}
	}

	/** Sends a push to port 20000 of every known tablet (127.0.0.1 while none is known). */
	private void sendPush(Store.Push p) {
		StringBuilder body = new StringBuilder(",00," + p.inner());
		String text = frame(body.toString());
		List<String> targets = store.pushTargets();
		if (targets.isEmpty()) {
			targets.add(HOST);
		}
		for (String ip : targets) {
			try {
				send(text, ip, PUSH_PORT);
			} catch (IOException e) {
				log("push to " + ip + " failed: " + e);
			}
		}
		log("=> push " + p.code + " to " + targets + ":" + PUSH_PORT + ": " + p.summary + " | " + esc(text));
	}

	private void send(String text, String ip, int port) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		requestSocket.send(new DatagramPacket(b, b.length, InetAddress.getByName(ip), port));
	}

	/** LEN + body, LEN as the app computes it: hex width of "0001"+body (chars > 0xFF count 2), at least 4 digits. */
	static String frame(String body) {
		String s = "0001" + body;
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			n += s.charAt(i) <= 0xFF ? 1 : 2;
		}
		String len = Integer.toHexString(n);
		while (len.length() < 4) {
			len = "0" + len;
		}
		return len + body;
	}

	// ------------------------------------------------------------------ HTTP

	private void onHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String req = ex.getRequestMethod() + " " + ex.getRequestURI();
		try {
			if (!ex.getRequestMethod().equals("GET")) {
				respond(ex, req, 404, null, null, "not found");
			} else if (path.equals("/semoor/update.php")) {
				boolean apk = false;
				for (String item : (query == null ? "" : query).split("&")) {
					if (item.split("=")[0].equals("apk")) {
						apk = true;
					}
				}
				if (apk) {
					respond(ex, req, 200, "text/xml; charset=UTF-8",
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update tertype=\"aself\" pathfile=\"\" flownumber=\"0\"/>\n"
									.getBytes(StandardCharsets.UTF_8), "no newer build");
				} else {
					String host = ex.getRequestHeaders().getFirst("Host");
					if (host == null) {
						host = HOST + (httpPort() == 80 ? "" : ":" + httpPort());
					}
					List<String> files = files(dataDir, "");
					StringBuilder list = new StringBuilder();
					StringBuilder all = new StringBuilder();
					for (String f : files) {
						String sha1 = hex(sha1(new FileInputStream(new File(dataDir, f))));
						list.append("\t<file file=\"").append(xml(f)).append("\" sha1=\"").append(sha1).append("\"/>\n");
						all.append(f).append(' ').append(sha1).append('\n');
					}
					String version = hex(sha1(new java.io.ByteArrayInputStream(all.toString().getBytes(StandardCharsets.UTF_8)))).substring(0, 8);
					String xmlText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update version=\"" + version + "\" time=\"\" basePath=\"http://"
							+ xml(host) + "/semoor/data/\">\n" + list + "</update>\n";
					respond(ex, req, 200, "text/xml; charset=UTF-8", xmlText.getBytes(StandardCharsets.UTF_8),
							"resource list, " + files.size() + " files, version " + version);
				}
			} else if (path.startsWith("/semoor/data/")) {
				serveFile(ex, req, dataDir, path.substring("/semoor/data/".length()));
			} else if (path.startsWith("/output/1/10inch/artimg/")) {
				serveFile(ex, req, new File(dataDir, "artimg"), path.substring("/output/1/10inch/artimg/".length()));
			} else if (path.startsWith("/output/1/10inch/catimg/")) {
				serveFile(ex, req, new File(dataDir, "catimg"), path.substring("/output/1/10inch/catimg/".length()));
			} else if (path.equals("/semoor/1/10inch/selfColorDefine.json")) {
				serveFile(ex, req, colorFile.getParentFile(), colorFile.getName());
			} else {
				respond(ex, req, 404, null, null, "not found");
			}
		} catch (Exception e) {
			log("HTTP " + req + " failed: " + e);
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String req, File base, String rel) throws IOException {
		File f = new File(base, rel).getCanonicalFile();
		if (rel.equals("") || !f.isFile() || !f.getPath().startsWith(base.getCanonicalPath() + File.separator)) {
			respond(ex, req, 404, null, null, "not found");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String name = f.getName().toLowerCase();
		String type = name.endsWith(".xml") ? "text/xml; charset=UTF-8"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".png") ? "image/png"
				: name.endsWith(".json") ? "application/json" : "application/octet-stream";
		respond(ex, req, 200, type, bytes.toByteArray(), rel + ", " + bytes.size() + " bytes");
	}

	private void respond(HttpExchange ex, String req, int status, String type, byte[] body, String what) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null) {
			body = (status + " " + what + "\n").getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
		log("HTTP " + req + " -> " + status + " " + what);
	}

	/** Relative paths ("/"-separated) of every file under dir, sorted. */
	private static List<String> files(File dir, String prefix) {
		List<String> out = new ArrayList<String>();
		File[] list = dir.listFiles();
		if (list == null) {
			return out;
		}
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				out.addAll(files(f, prefix + f.getName() + "/"));
			} else if (f.isFile()) {
				out.add(prefix + f.getName());
			}
		}
		return out;
	}

	private static byte[] sha1(InputStream in) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return md.digest();
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ log and main

	private static String esc(String text) {
		return text.replace("\r\n", " / ");
	}

	private void log(String line) {
		lines.add(line);
		synchronized (out) {
			out.println(line);
			out.flush();
		}
		StringBuilder sb = capture.get();
		if (sb != null) {
			sb.append(line).append('\n');
		}
	}

	/** Serves args[0] (default stubs/data) and reads commands from stdin; "quit" stops. */
	public static void main(String[] args) throws Exception {
		StoreServer s = start(new File(args.length > 0 ? args[0] : "stubs/data"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equals("quit") || line.equals("exit")) {
				s.stop();
				return;
			}
			if (!line.equals("")) {
				s.command(line);
			}
		}
		// No stdin (run in the background): keep serving until killed.
		s.log("stdin closed; serving until killed");
		for (Thread t : s.threads) {
			t.join();
		}
	}
}
