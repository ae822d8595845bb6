package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP rules the page requests rest on, against a raw server: answers the stand-in never gives. */
public class NetworkRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		ClientRun.start();
		assertTrue(ClientRun.waitMenu("帮助", 15000));
	}

	/** Answers one request with the given bytes, then closes. */
	static int answer(final String reply) throws Exception {
		// Port 0 lets the system pick a free port, which answer returns to the caller.
		final ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					InputStream in = s.getInputStream();
					// a, b and c hold the last three bytes read and d the newest, so the loop
					// stops at the first CR LF CR LF (end of headers) or at end of stream. The
					// request body is never read.
					int a = 0, b = 0, c = 0, d;
					while ((d = in.read()) >= 0 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) {
						a = b;
						b = c;
						c = d;
					}
					OutputStream out = s.getOutputStream();
					out.write(reply.getBytes("UTF-8"));
					out.flush();
					// The socket stays open for 300 ms after the reply before it is closed.
					Thread.sleep(300);
					s.close();
					ss.close();
				} catch (Exception e) {
					// the test sees the result
				}
			}
		};
		// Daemon, so a server that never gets a connection does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// The socket is already bound, so the client can connect before accept runs.
		return ss.getLocalPort();
	}

	/** The connection of the last fetch. */
	static HttpConnection last;

	/** A request through the given connection kind; returns the body, or "error" and the message. */
	static String fetch(final boolean socket, final int port) {
		return fetch(socket, port, new String[][] {{"Connection", "Keep-Alive"}});
	}

	static String fetch(final boolean socket, final int port, final String[][] heads) {
		// A one-element array, because the anonymous request can only capture final locals.
		final String[] result = new String[1];
		NetworkRequest r = new NetworkRequest("/x", "GET", null, null, 0) {
			protected void onComplete() {
				result[0] = new String(responseData);
			}

			protected void onError(String why) {
				result[0] = "error " + why;
				setState((byte) 2);
			}

			protected void onProgress(int a, int b) {
			}

			// Chooses the client kind by the socket flag and records it in last, for tests that
			// inspect it afterwards.
			protected void onPoll() {
				connection = socket ? (HttpConnection) new SocketHttpClient("127.0.0.1", String.valueOf(port))
						: new MidpHttpClient("127.0.0.1", String.valueOf(port), url);
				connection.setHttpMethod("GET");
				if (heads != null)
					connection.setHeaders(heads);
				connection.setState((byte) 1);
				last = connection;
			}
		};
		long t0 = System.currentTimeMillis();
		r.waitForResponse();
		// The answer, body or error, must come within 10 s, so a short body or a bad status must
		// end the request rather than leave it waiting.
		assertTrue(System.currentTimeMillis() - t0 < 10000);
		return result[0];
	}

	@Test
	public void statusLineWithoutReasonIsAccepted() throws Exception {
		assertEquals("ok", fetch(true, answer("HTTP/1.1 200\r\nContent-Length: 2\r\n\r\nok")));
	}

	@Test
	public void bodyShorterThanItsLengthIsAnError() throws Exception {
		// The body has 3 bytes against a Content-Length of 10; both client kinds must report it as
		// the weak-signal error.
		assertEquals("error GPRS信号弱，请稍后再试！", fetch(false, answer("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc")));
		assertEquals("error GPRS信号弱，请稍后再试！", fetch(true, answer("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc")));
	}

	@Test
	public void otherStatusIsAnError() throws Exception {
		assertEquals("error GPRS信号弱，请稍后再试！", fetch(true, answer("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\nno")));
	}

	@Test
	public void requestWithoutHeadersIsSent() throws Exception {
		// Passing null heads skips setHeaders.
		assertEquals("ok", fetch(false, answer("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok"), null));
		assertEquals("ok", fetch(true, answer("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok"), null));
	}

	@Test
	public void otherStatusWithShortBodyFreesTheConnection() throws Exception {
		// After the error, the connection's state must come back to 0 within 3 s, although 8 body
		// bytes never arrive.
		assertEquals("error GPRS信号弱，请稍后再试！", fetch(true, answer("HTTP/1.1 404 Not Found\r\nContent-Length: 10\r\n\r\nno")));
		final HttpConnection c = last;
		assertTrue(ClientRun.waitFor(3000, new ClientRun.Check() {
			public boolean ok() {
				return c.getState() == 0;
			}
		}));
	}

	@Test
	public void queryFieldWithoutValueIsSkipped() {
		// "a" has no "=", so it is skipped, and b still maps to "c".
		assertEquals("c", NetworkRequest.parseQuery("/x?a&b=c").get("b"));
	}

	@Test
	public void unsupportedCharsetEncodesEveryCharacter() {
		// With an unknown charset the space still comes out as %20.
		assertEquals("a%20b", UrlEncoder.encode("a b", "x-none"));
	}
}
