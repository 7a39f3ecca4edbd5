/*
 * Robolectric tests of UE3JavaHttpRequest against a local HttpServer. The server records the
 * method, the X-Game header and the body of each call, and answers 201 with the text in body. Each
 * request gets an index, and StartActivity.awaitRequestComplete(index, timeout) returns the
 * completion results seen for it. The tests check the response getters and URL parameters. They
 * check that a JSON reply whose hash field matches comes back decoded and rehashed, while other
 * replies come back unchanged. They also check that each request completes exactly once, true on
 * success and false on a refused connection.
 */
package jp.co.ixrorio.sjpirate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaHttpRequestTest {
	/**
	 * The server is created before each test and stopped after it.
	 */
	private HttpServer server;
	/**
	 * Set by each test before ProcessRequest, since the handler reads it when the call arrives.
	 */
	private String body;
	/**
	 * Written by the handler on the server's thread and read once the request has completed.
	 */
	private String receivedMethod;
	private String receivedHeader;
	private String receivedBody;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			receivedMethod = exchange.getRequestMethod();
			receivedHeader = exchange.getRequestHeaders().getFirst("X-Game");
			receivedBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.getResponseHeaders().add("X-Server", "stub");
			// The exact byte length is sent so the client sees a Content-Length; the 201 status
			// checks that non-200 success codes come through.
			exchange.sendResponseHeaders(201, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private String url(String query) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api?" + query;
	}

	/**
	 * SHA-256 of the text followed by a fixed suffix, written as lower-case hex. Masking with 0xff
	 * makes each byte 0 to 255, so a byte of -1 prints as "ff" and not as a negative number.
	 */
	private static String hash(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + "HASH_KEY_PLACEHOLDER").getBytes());
		StringBuilder buf = new StringBuilder();
		for (byte b : digest) {
			buf.append(String.format("%02x", b & 0xff));
		}
		return buf.toString();
	}

	private UE3JavaHttpRequest request(int index, String url, String verb) {
		// The index is the key that awaitRequestComplete uses to find this request's completions.
		UE3JavaHttpRequest request = new UE3JavaHttpRequest(index, null, null);
		request.SetURL(url);
		request.SetVerb(verb);
		request.SetHeader("X-Game", "pirate");
		return request;
	}

	@Test
	public void getReturnsResponseAndCompletesOnce() throws Exception {
		body = "plain text";
		// The sig value ends in '=' signs, which checks that only the first '=' splits a
		// parameter.
		UE3JavaHttpRequest request = request(1, url("user=abc&id=7&sig=YWJj=="), "GET");
		assertEquals(true, request.ProcessRequest());
		// Exactly one true means one successful completion.
		assertEquals(Arrays.asList(true), StartActivity.awaitRequestComplete(1, 5000));

		assertEquals("GET", receivedMethod);
		assertEquals("pirate", receivedHeader);
		assertEquals(201, request.GetResponseCode());
		assertEquals("stub", request.GetHeader("X-Server"));
		assertEquals("application/json", request.GetContentType());
		// "plain text" is 10 bytes.
		assertEquals(10, request.GetContentLength());
		assertEquals("7", request.GetURLParameter("id"));
		assertEquals(null, request.GetURLParameter("none"));
		assertEquals("YWJj==", request.GetURLParameter("sig"));
		assertArrayEquals("plain text".getBytes(), request.GetContent());
		assertEquals("plain text", request.GetContentAsString());
	}

	@Test
	public void postSendsBodyAndEndsOnce() throws Exception {
		String payload = "{\"name\":\"\\u3042\"}";
		// The payload keeps the JSON escape as literal text, and the appended hash is taken over
		// that escaped form.
		body = payload.substring(0, payload.length() - 1) + ",\"hash\":\"" + hash(payload) + "\"}";
		UE3JavaHttpRequest request = request(2, url("a=b"), "POST");
		request.SetContentAsString("score=10");
		request.ProcessRequest();
		assertEquals(Arrays.asList(true), StartActivity.awaitRequestComplete(2, 5000));
		// After a pause, a zero-timeout wait still sees a single true, so no second completion was
		// reported.
		Thread.sleep(300);
		assertEquals(Arrays.asList(true), StartActivity.awaitRequestComplete(2, 0));

		assertEquals("POST", receivedMethod);
		assertEquals("score=10", receivedBody);
		String decoded = "{\"name\":\"\u3042\"}";
		// The returned content has the escape decoded to the character and the hash recomputed
		// over the decoded text.
		assertEquals("{\"name\":\"\u3042\",\"hash\":\"" + hash(decoded) + "\"}", request.GetContentAsString());
	}

	@Test
	public void mismatchedHashOrNonJsonComesBackUnchanged() throws Exception {
		// A hash that does not match, and a body that is not JSON, both leave the content exactly
		// as sent.
		body = "{\"name\":\"\\u3042\",\"hash\":\"0000\"}";
		UE3JavaHttpRequest request = request(3, url("x=1"), "GET");
		request.ProcessRequest();
		StartActivity.awaitRequestComplete(3, 5000);
		assertEquals(body, request.GetContentAsString());

		body = "not json";
		request = request(4, url("x=1"), "GET");
		request.ProcessRequest();
		StartActivity.awaitRequestComplete(4, 5000);
		assertEquals("not json", request.GetContentAsString());
	}

	@Test
	public void refusedConnectionEndsWithFalse() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		UE3JavaHttpRequest request = request(5, "http://127.0.0.1:" + port + "/", "GET");
		request.ProcessRequest();
		// A refused connection completes once, with false.
		assertEquals(Arrays.asList(false), StartActivity.awaitRequestComplete(5, 5000));
	}
}
