// Stand-in for the gateway's WiFi module (the device side of adding a gateway), state in memory:
// - UDP discovery and AT channel on 127.0.0.1:udpPort (the app's URLUtil.MODULE_PORT, system
//   property zksmart.module.port; the phone binds 48899 itself): "HF-A11ASSISTHREAD" gets
//   "<ip>,<mac>,<name>"; "+ok" gets nothing; "AT+..." gets "+ok", "+ok=<value>" for a query or
//   "+ERR=-1"; AT+WMODE= / AT+WSSSID= / AT+WSKEY= are kept; AT+Z (restart) gets no reply.
//   A WEP key (AT+WSKEY=SHARED,...) must be WEP-A with 5 or 13 characters or WEP-H with 10 or 26
//   hex digits, else it gets "+ERR=-4".
// - TCP 127.0.0.1:tcpPort (the app dials 25000): one TcpPacket frame (GateWayTools' "+is2c"
//   envelope) per connection, length and checksum checked, one reply by function code:
//   101 password -> "000PWOK" or "000PWERR", 102 server address -> "000OK", 103 phone -> "000DD",
//   104 exit -> "000OK"; a bad frame or another gateway's MAC -> "000ERR".
// - RAK415 LTSP on UDP 127.0.0.1:rakPort (55555): "@LT_WIFI_DEVICE@" gets the 43-byte scan record;
//   frames 0x0F certificate (user "admin", password = the gateway password), 0x06 version,
//   0x03 get config, 0x05 set config (merges k=v&k=v), 0x01 reset, 0x02 factory reset.
// Start by hand (after the app is compiled):
//   java -cp target/classes standin.GatewayStandIn [mac] [password] [udpPort] [tcpPort] [rakPort]
//   defaults: ACCF23000001 123456 48898 25000 55555
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatewayStandIn {

	public static final String NAME = "ZKSMART-GW";
	public static final String VERSION = "RAK415-STANDIN-1.0";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final String WEP_KEYS = "SHARED,WEP-A,(.{5}|.{13})|SHARED,WEP-H,([0-9A-Fa-f]{10}|[0-9A-Fa-f]{26})";

	private final String mac;
	private final InetAddress host = InetAddress.getLoopbackAddress();
	private DatagramSocket udp, rak;
	private ServerSocket tcp;
	private final List<Thread> threads = new ArrayList<Thread>();

	private String password;
	private String ssid = "", key = "OPEN,NONE", mode = "AP";
	private String serverAddress, phone;
	private final Map<String, String> config = new LinkedHashMap<String, String>();

	private GatewayStandIn(String mac, String password) {
		this.mac = mac.replace(":", "").replace("-", "").toUpperCase();
		this.password = password;
		factoryConfig();
	}

	public static GatewayStandIn start(String mac, String password, int udpPort, int tcpPort, int rakPort) throws IOException {
		final GatewayStandIn gw = new GatewayStandIn(mac, password);
		try {
			gw.udp = new DatagramSocket(new InetSocketAddress(gw.host, udpPort));
			gw.tcp = new ServerSocket();
			gw.tcp.setReuseAddress(true);
			gw.tcp.bind(new InetSocketAddress(gw.host, tcpPort));
			gw.rak = new DatagramSocket(new InetSocketAddress(gw.host, rakPort));
		} catch (IOException e) {
			gw.stop();
			throw e;
		}
		gw.threads.add(gw.thread("udp", new Runnable() {
			public void run() {
				gw.serveUdp();
			}
		}));
		gw.threads.add(gw.thread("tcp", new Runnable() {
			public void run() {
				gw.serveTcp();
			}
		}));
		gw.threads.add(gw.thread("rak", new Runnable() {
			public void run() {
				gw.serveRak();
			}
		}));
		return gw;
	}

	public void stop() {
		if (udp != null)
			udp.close();
		if (rak != null)
			rak.close();
		try {
			if (tcp != null)
				tcp.close();
			// a socket closed while a thread waits on it is let go when that thread leaves
			for (Thread t : threads)
				t.join();
		} catch (IOException | InterruptedException e) {
		}
	}

	public synchronized String ssid() { return ssid; }
	public synchronized String key() { return key; }
	public synchronized String serverAddress() { return serverAddress; }
	public synchronized String phone() { return phone; }
	public synchronized String password() { return password; }

	private Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, "gateway-standin-" + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---- UDP discovery and AT commands ----

	private void serveUdp() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				String reply = at(new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1).trim());
				if (reply != null) {
					byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
					udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (udp.isClosed())
					return;
			}
		}
	}

	synchronized String at(String cmd) {
		if (cmd.equals("HF-A11ASSISTHREAD"))
			return host.getHostAddress() + "," + mac + "," + NAME;
		if (!cmd.toUpperCase().startsWith("AT+"))
			return null; // "+ok" and anything else: no answer
		String name = cmd.substring(3), value = null;
		int eq = name.indexOf('=');
		if (eq >= 0) {
			value = name.substring(eq + 1);
			name = name.substring(0, eq);
		}
		name = name.toUpperCase();
		String current;
		if (name.equals(""))
			return "+ok\r\n\r\n";
		else if (name.equals("Z"))
			return null; // restart, no reply
		else if (name.equals("WMODE"))
			current = value == null ? mode : (mode = value);
		else if (name.equals("WSSSID"))
			current = value == null ? ssid : (ssid = value);
		else if (name.equals("WSKEY") && value != null && value.startsWith("SHARED,") && !value.matches(WEP_KEYS))
			return "+ERR=-4\r\n\r\n";
		else if (name.equals("WSKEY"))
			current = value == null ? key : (key = value);
		else if (name.equals("WSMAC") && value == null)
			current = mac;
		else if (name.equals("VER") && value == null)
			current = VERSION;
		else
			return "+ERR=-1\r\n\r\n";
		return value == null ? "+ok=" + current + "\r\n\r\n" : "+ok\r\n\r\n";
	}

	// ---- TCP 25000: one TcpPacket frame per connection ----

	private void serveTcp() {
		while (!tcp.isClosed()) {
			final Socket s;
			try {
				s = tcp.accept();
			} catch (IOException e) {
				if (tcp.isClosed())
					return;
				continue;
			}
			thread("tcp-conn", new Runnable() {
				public void run() {
					try {
						s.setSoTimeout(5000);
						String reply = packet(readFrame(s.getInputStream()));
						OutputStream os = s.getOutputStream();
						os.write(reply.getBytes(StandardCharsets.ISO_8859_1));
						os.flush();
					} catch (IOException e) {
					} finally {
						try {
							s.close();
						} catch (IOException e) {
						}
					}
				}
			});
		}
	}

	// reads "+is2c" + %04d total length, then the rest; null when the head is not a frame
	private static byte[] readFrame(InputStream in) throws IOException {
		byte[] head = readN(in, 9);
		String h = new String(head, StandardCharsets.ISO_8859_1);
		if (!h.startsWith("+is2c") || !h.substring(5).matches("\\d{4}"))
			return null;
		int total = Integer.parseInt(h.substring(5));
		if (total < 64)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		out.write(readN(in, total - 9));
		return out.toByteArray();
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0; off < n;) {
			int r = in.read(b, off, n - off);
			if (r < 0)
				throw new IOException("short frame");
			off += r;
		}
		return b;
	}

	// frame: +is2c, %04d, gwMac^T, phoneMac^T, "000000000000"^T, T, code, payload, [0x00], 0x0A, %03d sum
	synchronized String packet(byte[] f) {
		if (f == null)
			return "000ERR";
		int n = f.length, sum = 0;
		for (int i = 0; i < n - 3; i++)
			sum = (sum + f[i]) & 0xFF;
		String check = new String(f, n - 3, 3, StandardCharsets.ISO_8859_1);
		if (!check.equals(String.format("%03d", sum)) || f[n - 4] != 0x0A)
			return "000ERR";
		StringBuilder gw = new StringBuilder();
		for (int i = 0; i < 12; i++)
			gw.append((char) (f[9 + i] ^ f[45 + i]));
		if (!gw.toString().equalsIgnoreCase(mac))
			return "000ERR";
		String code = new String(f, 57, 3, StandardCharsets.ISO_8859_1);
		int end = n - 4;
		if (end > 60 && f[end - 1] == 0)
			end--;
		String content = new String(f, 60, end - 60, StandardCharsets.UTF_8);
		if (code.equals("101"))
			return content.equals(password) ? "000PWOK" : "000PWERR";
		if (code.equals("102")) {
			serverAddress = content;
			return "000OK";
		}
		if (code.equals("103")) {
			phone = content;
			return "000DD";
		}
		if (code.equals("104"))
			return "000OK";
		return "000ERR";
	}

	// ---- RAK415 LTSP on UDP 55555 ----

	private void serveRak() {
		byte[] buf = new byte[2048];
		while (!rak.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				rak.receive(p);
				byte[] reply = rak(Arrays.copyOf(p.getData(), p.getLength()));
				if (reply != null)
					rak.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (rak.isClosed())
					return;
			}
		}
	}

	synchronized byte[] rak(byte[] req) {
		if (new String(req, StandardCharsets.ISO_8859_1).equals("@LT_WIFI_DEVICE@")) {
			// bytes 0..31 module name, 32..35 IPv4, 36..41 MAC, 42 XOR
			byte[] rec = new byte[43];
			byte[] name = NAME.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(name, 0, rec, 0, Math.min(32, name.length));
			System.arraycopy(host.getAddress(), 0, rec, 32, 4);
			for (int i = 0; i < 6; i++)
				rec[36 + i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
			rec[42] = xor(rec, 42);
			return rec;
		}
		int n = req.length;
		if (n < 7 || xor(req, n - 1) != req[n - 1] || (req[2] & 0xFF) + ((req[3] & 0xFF) << 8) != n - 7)
			return null;
		String data = new String(req, 6, n - 7, GB2312);
		switch (req[0]) {
		case 0x0F: {
			Map<String, String> m = parse(data);
			boolean ok = config.get("user_name").equals(m.get("user_name"))
					&& config.get("user_password").equals(m.get("user_password"));
			return frame(0x0F, ok ? 0 : 1, new byte[0]);
		}
		case 0x06: {
			byte[] v = VERSION.getBytes(StandardCharsets.ISO_8859_1);
			byte[] payload = new byte[15 + v.length]; // 15 bytes the app skips, then the version
			System.arraycopy(v, 0, payload, 15, v.length);
			return frame(0x06, 0, payload);
		}
		case 0x03:
			return frame(0x03, 0, configText().getBytes(GB2312));
		case 0x05:
			config.putAll(parse(data));
			return frame(0x05, 0, new byte[0]);
		case 0x01:
			return frame(0x01, 0, new byte[0]);
		case 0x02:
			factoryConfig();
			return frame(0x02, 0, new byte[0]);
		default:
			return null;
		}
	}

	// [0]=cmd [1]=0 [2..3]=payload length (little endian) [4]=status [5]=0 payload XOR
	private static byte[] frame(int cmd, int status, byte[] payload) {
		byte[] f = new byte[payload.length + 7];
		f[0] = (byte) cmd;
		f[2] = (byte) payload.length;
		f[3] = (byte) (payload.length >> 8);
		f[4] = (byte) status;
		System.arraycopy(payload, 0, f, 6, payload.length);
		f[f.length - 1] = xor(f, f.length - 1);
		return f;
	}

	private static byte xor(byte[] b, int len) {
		byte x = 0;
		for (int i = 0; i < len; i++)
			x ^= b[i];
		return x;
	}

	private void factoryConfig() {
		config.clear();
		config.putAll(parse("user_name=admin&user_password=" + password + "&module_name=" + NAME
				+ "&wifi_mode=STA&sta_ssid=&sta_psk=&dhcp=1&socket_port=25000"));
	}

	private String configText() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : config.entrySet())
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
		}
		return m;
	}

	public static void main(String[] args) {
		String mac = args.length > 0 ? args[0] : "ACCF23000001";
		String pw = args.length > 1 ? args[1] : "123456";
		int udpPort = args.length > 2 ? Integer.parseInt(args[2]) : 48898;
		int tcpPort = args.length > 3 ? Integer.parseInt(args[3]) : 25000;
		int rakPort = args.length > 4 ? Integer.parseInt(args[4]) : 55555;
		try {
			start(mac, pw, udpPort, tcpPort, rakPort);
			System.out.println("gateway stand-in " + mac + " on 127.0.0.1: UDP " + udpPort + ", TCP " + tcpPort
					+ ", RAK415 UDP " + rakPort);
			Thread.currentThread().join();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
