/*
 * Checks the app's wire formats against local sockets. A thread plays the relay or HTTP server,
 * captures what the app sends, and answers with a fixed reply. The app's runnables report back
 * through a main-looper Handler whose message codes the test collects. The two relay tests each
 * bind port 25001 and close it before they end so the other can bind it. The API test recomputes
 * the request's vcode by hashing the other parameters itself.
 */
package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.entity.GateWayData;
import com.elvavik.zksmart.http.ConnetionTools;
import com.elvavik.zksmart.http.HttpGetRequest;
import com.elvavik.zksmart.http.HttpRequest;
import com.elvavik.zksmart.utils.DefenseRunnable;
import com.elvavik.zksmart.utils.GateWayDataRunnable;
import com.elvavik.zksmart.utils.GateWayTools;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.utils.SendRunnable;
import com.elvavik.zksmart.utils.ServerJsonData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** What the app puts on the wire (the relay's gateway frame, the API's vcode) and how a failed HTTP reply reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void relayFrameHoldsLengthMacsPayloadAndChecksum() throws Exception {
		Zksmart.zksmart.editShare("gwMac", "accf23000001");
		Zksmart.zksmart.editShare("SID", "sid-1");
		AtomicReference<String> sent = new AtomicReference<>();
		// Backlog 1 on loopback: the relay takes one connection, reads one chunk and answers with
		// result "2".
		ServerSocket relay = new ServerSocket(25001, 1, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread(() -> {
			try (Socket s = relay.accept()) {
				byte[] buf = new byte[4096];
				int n = s.getInputStream().read(buf);
				sent.set(new String(buf, 0, n, StandardCharsets.UTF_8));
				s.getOutputStream().write("{\"result\":\"2\",\"text\":\"ok\"}".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		List<Integer> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what);
			}
		};
		CmdData cmd = new CmdData();
		cmd.setFuncationCode("004");
		cmd.setData("1");
		ConfigData config = new ConfigData();
		config.setCmddata(cmd);
		new Thread(new SendDataRunnable(Zksmart.zksmart, handler, config)).start();
		// Only code 2 is awaited; code 3 must already have been posted by then, since the
		// assertion below runs without waiting.
		Wait.until(() -> messages.contains(2));
		relay.close();

		assertTrue(messages.contains(3));
		JSONObject json = new JSONObject(sent.get());
		assertEquals("sid-1", json.getString("sid"));
		assertEquals("004", json.getString("commondno"));
		assertEquals(Zksmart.zksmart.getPhoneMac() + "cmd", json.getString("phoneMac"));
		// The relay JSON carries the gateway frame in Base64. Decoding it as ISO-8859-1 keeps one
		// char per byte, so string offsets equal byte offsets.
		byte[] frame = Base64.decode(json.getString("data"), Base64.DEFAULT);
		String text = new String(frame, StandardCharsets.ISO_8859_1);
		assertEquals("+is2c", text.substring(0, 5));
		// Bytes 5 to 9 hold the length of the whole frame as four decimal digits, header and
		// checksum included.
		assertEquals(frame.length, Integer.parseInt(text.substring(5, 9)));
		// Bytes 45 to 57 hold a 12-digit key. Each of the three 12-byte fields before it is XORed
		// with that key, which unmask undoes.
		assertTrue(text.substring(45, 57).matches("\\d{12}"));
		assertEquals("ACCF23000001", unmask(frame, 9));
		assertEquals(Zksmart.zksmart.getPhoneMac(), unmask(frame, 21));
		assertEquals("000000000000", unmask(frame, 33));
		// The payload runs from byte 57 to three bytes before the end: function code "004", data
		// "1" and a newline.
		assertEquals("0041\n", text.substring(57, frame.length - 3));
		// The checksum is the sum of every byte before the last three, kept mod 256 by the mask;
		// signed bytes still give the right value mod 256. For example, a sum of 1234 becomes 210
		// and must appear as "210".
		int sum = 0;
		for (int i = 0; i < frame.length - 3; i++) {
			sum = (sum + frame[i]) & 0xFF;
		}
		assertEquals(String.format("%03d", sum), text.substring(frame.length - 3));
	}

	/** The LAN and relay runnables hand on the reply as sent and close their socket; a refused connection is reported. */
	@Test
	public void relayRunnablesPassTheReplyCloseTheSocketAndReportFailure() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-1");
		String reply = "{\"result\":\"2\",\"text\":\"ok\"}";
		List<Boolean> closed = new CopyOnWriteArrayList<>();
		// Backlog 3 lets the three runnables below connect one after another, and each accepted
		// socket gets the same reply.
		ServerSocket relay = new ServerSocket(25001, 3, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			for (int i = 0; i < 3; i++) {
				try (Socket s = relay.accept()) {
					// After replying, the server reads once more. A result of -1 means the client
					// closed its socket; a client still holding it open trips the 2-second
					// timeout, and the catch records false.
					s.setSoTimeout(2000);
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(reply.getBytes());
					closed.add(s.getInputStream().read() == -1);
				} catch (Exception e) {
					closed.add(false);
				}
			}
		}).start();
		List<String> messages = new CopyOnWriteArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what + ":" + msg.obj);
			}
		};
		GateWayData data = new GateWayData();
		data.setGW_mac_address("accf23000001");
		data.setFuncationCode("004");
		data.setData("1");
		ServerJsonData json = new ServerJsonData("sid-1", new GateWayTools(Zksmart.zksmart, data));

		new Thread(new DefenseRunnable(Zksmart.zksmart, handler, data)).start();
		// Each runnable starts only after the previous one's messages arrived, so the server's
		// three accepts pair with them in order.
		Wait.until(() -> messages.size() == 1);
		new Thread(new SendRunnable(handler, json)).start();
		Wait.until(() -> messages.size() == 2);
		new Thread(new GateWayDataRunnable(Zksmart.zksmart, handler)).start();
		Wait.until(() -> messages.size() == 4 && closed.size() == 3);
		relay.close();
		// DefenseRunnable posts code 2 with the reply and SendRunnable code 1 with it.
		// GateWayDataRunnable posts code 1 and then code 3, both without an object.
		assertEquals(List.of("2:" + reply, "1:" + reply, "1:null", "3:null"), messages);
		assertEquals(List.of(true, true, true), closed);

		// The relay socket is closed by now, so this connection is refused and SendRunnable posts
		// code 0.
		new Thread(new SendRunnable(handler, json)).start();
		Wait.until(() -> messages.size() == 5);
		assertEquals("0:null", messages.get(4));
	}

	/**
	 * XORs 12 bytes at the given offset with the key at bytes 45 to 57 and returns them as text.
	 * For example, key byte '3' (0x33) XOR a masked byte 0x72 gives 'A' (0x41).
	 */
	private static String unmask(byte[] frame, int at) {
		byte[] out = new byte[12];
		for (int i = 0; i < 12; i++) {
			out[i] = (byte) (frame[at + i] ^ frame[45 + i]);
		}
		return new String(out, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void failedRepliesReachTheListenerAsFailures() throws Exception {
		// Port 0 takes any free port. The server answers the two requests in the order they
		// arrive, so the GET gets the 404 and the POST gets the broken body.
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// The chunk header promises five bytes and gets them. The socket then closes with no
			// terminating zero-size chunk, so the body never completes.
			String[] replies = { "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n",
					"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n{\"res" };
			for (String reply : replies) {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(reply.getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		String base = "http://127.0.0.1:" + server.getLocalPort() + "/";
		AtomicReference<Integer> missing = new AtomicReference<>();
		AtomicReference<Integer> cut = new AtomicReference<>();
		try {
			// an error status, then a reply whose body breaks off
			new HttpGetRequest((code, text, f) -> missing.set(code), base + "missing").connect();
			Wait.until(() -> missing.get() != null);
			new HttpRequest(base + "cut", (code, text, f) -> cut.set(code)).connect();
			Wait.until(() -> cut.get() != null);
		} finally {
			server.close();
		}
		// Only "not 200" is required of both listeners; the exact failure code is left to
		// HttpGetRequest and HttpRequest.
		assertNotEquals(200, (int) missing.get());
		assertNotEquals(200, (int) cut.get());
	}

	@Test
	public void apiRequestCarriesMd5OfItsOtherParameters() throws Exception {
		AtomicReference<String> body = new AtomicReference<>();
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		api.createContext("/api.php/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				body.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			byte[] reply = "{\"result\":0,\"error\":\"unknown\"}".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		api.start();
		AtomicReference<Integer> flag = new AtomicReference<>();
		try {
			// The test waits only until the listener's flag is set, and by then the handler has
			// already captured the posted form body.
			ConnetionTools.instean(Zksmart.zksmart).setListener((code, text, f) -> flag.set(f))
					.login("02a1b2c3d4e5", Zksmart.zksmart);
			Wait.until(() -> flag.get() != null);
		} finally {
			api.stop(0);
		}

		String vcode = null;
		StringBuilder rest = new StringBuilder();
		// Drops the vcode pair and rejoins the remaining pairs with & in their original order,
		// which gives the string the vcode must be the MD5 of.
		for (String pair : body.get().split("&")) {
			if (pair.startsWith("vcode=")) {
				vcode = pair.substring(6);
			} else {
				rest.append(rest.length() > 0 ? "&" : "").append(pair);
			}
		}
		assertTrue(body.get().contains("phonemac=02a1b2c3d4e5"));
		assertTrue(body.get().contains("pushtype=com.elvavik.zksmart"));
		// %032x pads the digest to 32 lowercase hex digits, because BigInteger drops leading
		// zeros. The vcode is URL-decoded before the comparison.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(rest.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), URLDecoder.decode(vcode, "UTF-8"));
	}
}
