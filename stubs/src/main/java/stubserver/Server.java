// Stand-in for the map/portal client's (002_unnamed) real servers, which can't be had: a small
// HTTP/1.1 server as the client reads it (keep-alive, a reason phrase, "Content-Length"), one
// thread per connection. The main port answers the pages (Pages), the map port the tiles (200x200
// PNGs inside the data file's bounds, 404 outside). It is also the cmwap gateway: a request with a
// non-empty X-Online-Host is answered as for that host:port, the map port's or else the main one's.
// Start: java -cp stubs/target/stubs.jar stubserver.Server [mainPort [mapPort [dataFile]]]
// (defaults 8080, 8081, stubs/city.txt); in a test: Server.start(0, 0, null) ... stop().
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class Server {

	/** A request as read: method, path without query, headers by lower-case name, query and form params. */
	static final class Request {
		String method;
		String path;
		Hashtable headers = new Hashtable();
		Hashtable params = new Hashtable();

		String param(String name) {
			String v = (String) params.get(name);
			return v == null ? "" : v;
		}
	}

	/** A response: status, content type, body. */
	static final class Response {
		int status;
		String type;
		byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Coordinate units a 200-px tile spans at each zoom (as the client's GeoUtil). */
	private static final int[] SCALES = {500, 1000, 1250, 2500, 5000, 10000, 25000, 50000, 100000,
			250000, 500000, 1000000, 1250000, 2500000, 5000000};

	/** Print one line per request (main() sets it). */
	public static boolean verbose = false;
	/** Every request answered, as "METHOD path {params} gw=<X-Online-Host>", for tests. */
	public static final Vector log = new Vector();
	/** Milliseconds to wait before answering a page request (tests of slow networks). */
	public static volatile int delay = 0;

	private final ServerSocket mainSocket;
	private final ServerSocket mapSocket;
	private final Pages pages;
	private final CityData data;
	private final Vector open = new Vector();
	private volatile boolean running = true;

	private Server(int mainPort, int mapPort, CityData data) throws IOException {
		mainSocket = new ServerSocket(mainPort);
		mapSocket = new ServerSocket(mapPort);
		this.data = data;
		this.pages = new Pages(data);
		listen(mainSocket, false);
		listen(mapSocket, true);
	}

	/**
	 * Starts both servers; a port 0 takes a free one (see mainPort()/mapPort()), a null data file the
	 * default one (stubs/city.txt from the project or module directory).
	 */
	public static Server start(int mainPort, int mapPort, String dataFile) throws IOException {
		return new Server(mainPort, mapPort, new CityData(dataFile(dataFile)));
	}

	public int mainPort() {
		return mainSocket.getLocalPort();
	}

	public int mapPort() {
		return mapSocket.getLocalPort();
	}

	/** Closes the listening sockets and every open connection. */
	public void stop() {
		running = false;
		close(mainSocket);
		close(mapSocket);
		synchronized (open) {
			for (int i = 0; i < open.size(); i++) {
				close(open.elementAt(i));
			}
			open.removeAllElements();
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		System.setProperty("java.awt.headless", "true");
		verbose = true;
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081,
				args.length > 2 ? args[2] : null);
		System.out.println("stubserver: pages on port " + s.mainPort() + ", map tiles on port " + s.mapPort());
		// the serving threads are daemons (so that a test's JVM can end): keep this one alive
		synchronized (s) {
			s.wait();
		}
	}

	private static File dataFile(String name) throws IOException {
		if (name != null) {
			return new File(name);
		}
		String[] tries = {"stubs/city.txt", "../stubs/city.txt", "city.txt"};
		for (int i = 0; i < tries.length; i++) {
			File f = new File(tries[i]);
			if (f.isFile()) {
				return f;
			}
		}
		throw new IOException("no data file: give its path");
	}

	private static void close(Object o) {
		try {
			if (o instanceof Socket) {
				((Socket) o).close();
			} else {
				((ServerSocket) o).close();
			}
		} catch (IOException e) {
		}
	}

	private void listen(final ServerSocket server, final boolean map) {
		Thread t = new Thread("stubserver " + server.getLocalPort()) {
			public void run() {
				while (running) {
					try {
						final Socket s = server.accept();
						synchronized (open) {
							open.addElement(s);
						}
						Thread c = new Thread("stubserver connection") {
							public void run() {
								serve(s, map);
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Answers the requests of one kept-alive connection until the client closes it. */
	private void serve(Socket s, boolean map) {
		try {
			s.setSoTimeout(120000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			Request r;
			while ((r = read(in)) != null) {
				String gateway = (String) r.headers.get("x-online-host");
				boolean asMap = map;
				if (gateway != null && gateway.trim().length() > 0) {
					asMap = gateway.trim().endsWith(":" + mapSocket.getLocalPort());
				}
				Response resp;
				try {
					resp = asMap ? tile(r) : pages.answer(r);
				} catch (Exception e) {
					e.printStackTrace();
					resp = new Response(500, "text/plain", e.toString().getBytes("UTF-8"));
				}
				if (!asMap && delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
					}
				}
				log.addElement(r.method + " " + r.path + " " + r.params + " gw=" + r.headers.get("x-online-host"));
				if (verbose) {
					System.out.println((asMap ? "map  " : "main ") + r.method + " " + r.path + " " + r.params + " -> " + resp.status);
				}
				write(out, resp);
				if ("close".equalsIgnoreCase((String) r.headers.get("connection"))) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close(s);
			synchronized (open) {
				open.removeElement(s);
			}
		}
	}

	private Response tile(Request r) throws IOException {
		// /tile/<zoom>/<column>/<row>.png as GeoUtil.normalize builds it
		String[] f = CityData.split(r.path, '/');
		if (f.length == 5 && "tile".equals(f[1]) && f[4].endsWith(".png")) {
			try {
				int z = Integer.parseInt(f[2]);
				int column = Integer.parseInt(f[3]);
				int row = Integer.parseInt(f[4].substring(0, f[4].length() - 4));
				long size = z >= 0 && z < SCALES.length ? SCALES[z] : 0;
				int[] b = data.bounds;
				if (size > 0 && column >= 0 && row >= 0 && column * size < b[2] && (column + 1) * size > b[0]
						&& row * size < b[3] && (row + 1) * size > b[1]) {
					String key = String.valueOf(z * 1000000000000L + column * 1000000L + row);
					return new Response(200, "image/png", Images.tile(z, column, row, key));
				}
			} catch (NumberFormatException e) {
			}
		}
		return new Response(404, "text/plain", "no tile".getBytes("UTF-8"));
	}

	/** Reads one request; null at the end of the connection. */
	private static Request read(InputStream in) throws IOException {
		String line;
		do {
			line = readLine(in);
			if (line == null) {
				return null;
			}
		} while (line.length() == 0);
		Request r = new Request();
		// "METHOD target HTTP/1.1"; an empty method (as a request built with method "" sends) reads as GET
		int sp1 = line.indexOf(' ');
		int sp2 = line.lastIndexOf(' ');
		r.method = sp1 <= 0 ? "GET" : line.substring(0, sp1);
		String target = line.substring(sp1 + 1, sp2);
		if (target.startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			target = slash == -1 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		r.path = new String((q == -1 ? target : target.substring(0, q)).getBytes("ISO-8859-1"), "UTF-8");
		if (q != -1) {
			parseForm(target.substring(q + 1), r.params);
		}
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		// Only a Content-Length body is read. A chunked request body, which an HTTP/1.1 server
		// must accept, stays in the stream and is read as the next request.
		String length = (String) r.headers.get("content-length");
		if (length != null && length.length() > 0) {
			byte[] body = new byte[Integer.parseInt(length)];
			int n = 0;
			while (n < body.length) {
				int k = in.read(body, n, body.length - n);
				if (k < 0) {
					throw new IOException("short body");
				}
				n += k;
			}
			parseForm(new String(body, "ISO-8859-1"), r.params);
		}
		return r;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), "ISO-8859-1");
	}

	/** name=value&... with UTF-8 percent-encoding ('+' is a space); a trailing '&' is allowed. */
	static void parseForm(String form, Hashtable params) throws IOException {
		String[] pairs = CityData.split(form, '&');
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				b.write(' ');
			} else {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), "UTF-8");
	}

	private static void write(OutputStream out, Response r) throws IOException {
		String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : "Internal Server Error";
		// Every response says Keep-Alive, even one to a request with "Connection: close". serve()
		// then closes that socket after this write.
		String head = "HTTP/1.1 " + r.status + " " + reason + "\r\n"
				+ "Content-Type: " + r.type + "\r\n"
				+ "Content-Length: " + r.body.length + "\r\n"
				+ "Connection: Keep-Alive\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(r.body);
		out.flush();
	}
}
