package fm.dian.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the backend: the logic server, the media server's heartbeat, the config server,
 * feedback, FetchUserInfo and sign-in, all on loopback. The two TCP servers speak the frames of
 * the agent stand-in (fm.dian.jnihdagent.HDAgent); what they answer is computed in
 * HDStubLogic from the state it keeps. HTTP listens at the ports that the app's fixed URLs name.
 */
public final class HDStubBackend {

	private static HDStubBackend backend;

	public final HDStubLogic logic = new HDStubLogic();
	/**
	 * How many agent connections were taken, logic and media.
	 */
	public final AtomicInteger accepted = new AtomicInteger();
	private final ServerSocket logicServer;
	private final ServerSocket mediaServer;
	private final HttpServer[] httpServers = new HttpServer[2];

	/**
	 * Starts the backend once per JVM and returns it.
	 */
	public static synchronized HDStubBackend start() throws IOException {
		if (backend == null) {
			backend = new HDStubBackend();
		}
		return backend;
	}

	private HDStubBackend() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		logicServer = new ServerSocket(0, 50, loopback);
		mediaServer = new ServerSocket(0, 50, loopback);
		accept(logicServer, false);
		accept(mediaServer, true);
		int[] ports = { 80, 8888 };
		for (int i = 0; i < ports.length; i++) {
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, ports[i]), 50);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			httpServers[i] = http;
		}
	}

	public int logicPort() {
		return logicServer.getLocalPort();
	}

	public int mediaPort() {
		return mediaServer.getLocalPort();
	}

	private void accept(final ServerSocket server, final boolean isMedia) {
		Thread acceptor = new Thread("HDStubAccept-" + server.getLocalPort()) {
			@Override
			public void run() {
				while (true) {
					try {
						serveConnection(server.accept(), isMedia);
						accepted.incrementAndGet();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void serveConnection(final Socket socket, final boolean isMedia) {
		Thread reader = new Thread("HDStubConnection") {
			@Override
			public void run() {
				HDStubLogic.Session session = logic.open(new HDStubLogic.Pusher() {
					@Override
					public void push(byte[] publish) {
						send(socket, (byte) 3, 0, publish);
					}
				});
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						byte[] data = new byte[in.readInt()];
						byte kind = in.readByte();
						long id = in.readLong();
						in.readFully(data);
						if (kind == 1) {
							send(socket, (byte) 2, id, isMedia ? logic.media(data) : logic.request(session, data));
						}
					}
				} catch (IOException e) {
					logic.close(session);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private static void send(Socket socket, byte kind, long id, byte[] data) {
		synchronized (socket) {
			try {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(data.length);
				out.writeByte(kind);
				out.writeLong(id);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				// The client is gone; its reader ends the session.
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
		form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String reply;
		if (path.endsWith("config.htm")) {
			reply = config();
		} else if (path.equals("/old/feedback")) {
			reply = logic.feedback(form);
		} else if (path.equals("/user/info")) {
			reply = logic.userInfo(form);
		} else if (path.startsWith("/login/")) {
			reply = logic.login(path.substring("/login/".length()), form);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The config points the app at this backend's own ports.
	 */
	private String config() {
		String http = "http://127.0.0.1";
		return "{\"MediaServer\":[\"127.0.0.1:" + mediaPort() + "\"],"
				+ "\"TransferServer\":[\"127.0.0.1:" + logicPort() + "\"],"
				+ "\"login\":{\"Login\":\"" + http + "/login/Login\",\"NewLogin\":\"" + http + "/login/NewLogin\","
				+ "\"ResetPassword\":\"" + http + "/login/ResetPassword\",\"Signup\":\"" + http + "/login/Signup\"},"
				+ "\"player\":{\"ModuleMaxLatency\":\"3000\",\"ModulePlayLatency\":\"1000\"},"
				+ "\"statistics\":{\"BufferTimePostAddress\":\"\",\"BufferTimePostInterval\":\"60\",\"BufferTimeRecordInterval\":\"10\"},"
				+ "\"update\":{\"NeedUpdate\":false,\"ForceUpdate\":false,\"UpdateTitle\":\"\",\"UpdateDescription\":\"\",\"UpdateURL\":\"\"},"
				+ "\"utils\":{\"BugTracker\":\"\",\"FeedBack\":\"http://www.app.example/old/feedback\",\"roomNamePrefix\":\"\"},"
				+ "\"FetchUserInfo\":\"" + http + "/user/info\"}";
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return form;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
