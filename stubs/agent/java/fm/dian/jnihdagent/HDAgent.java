package fm.dian.jnihdagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native network agent, in Java. It keeps one TCP connection to each service's
 * first host:port, sends requests, matches each reply to its handler by id, reports timeouts and
 * hands pushes to onPublish. Every callback runs inside threadLoopOutside, on the caller's thread.
 * A frame is: int length, byte kind (1 request, 2 response, 3 publish), long id, then the bytes.
 */
public class HDAgent {

	public enum HDService {
		HD_SERVICE_LOGIC, HD_SERVICE_MEDIA
	}

	public static final byte KIND_REQUEST = 1;
	public static final byte KIND_RESPONSE = 2;
	public static final byte KIND_PUBLISH = 3;

	private static final class Pending {
		final int service;
		final HDAgentHandler handler;
		final long start = System.nanoTime();
		final long deadline;

		Pending(int service, HDAgentHandler handler, int timeoutMillis) {
			this.service = service;
			this.handler = handler;
			this.deadline = start + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		}
	}

	private static final class Frame {
		final int service;
		final byte kind;
		final long id;
		final byte[] data;

		Frame(int service, byte kind, long id, byte[] data) {
			this.service = service;
			this.kind = kind;
			this.id = id;
			this.data = data;
		}
	}

	private static final int SERVICES = HDService.values().length;
	private static final AtomicLong ids = new AtomicLong();
	private static final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
	private static final LinkedBlockingQueue<Frame> outbox = new LinkedBlockingQueue<Frame>();
	private static final LinkedBlockingQueue<Frame> inbox = new LinkedBlockingQueue<Frame>();
	private static final HDAgentOnPublish[] onPublish = new HDAgentOnPublish[SERVICES];
	private static final Socket[] sockets = new Socket[SERVICES];
	private static final long[] nextConnect = new long[SERVICES];
	private static volatile HDAgentConfig config;

	public static synchronized void setConfig(HDAgentConfig agentConfig) {
		config = agentConfig;
		for (int i = 0; i < SERVICES; i++) {
			close(i);
		}
	}

	public static void setOnPublish(HDService service, HDAgentOnPublish publish) {
		onPublish[service.ordinal()] = publish;
	}

	public static void request(HDService service, byte[] request, HDAgentHandler handler, int timeoutMillis) {
		long id = ids.incrementAndGet();
		pending.put(id, new Pending(service.ordinal(), handler, timeoutMillis));
		outbox.add(new Frame(service.ordinal(), KIND_REQUEST, id, request));
	}

	public static void response(HDService service, long requestId, byte[] response) {
		outbox.add(new Frame(service.ordinal(), KIND_RESPONSE, requestId, response));
	}

	/**
	 * One turn of the event loop: connect, send what is queued, deliver what came in, expire what
	 * waited too long. Returns within about 20 ms.
	 */
	public static void threadLoopOutside() {
		for (int i = 0; i < SERVICES; i++) {
			connect(i);
		}
		Frame out;
		while ((out = outbox.poll()) != null) {
			write(out);
		}
		try {
			Frame in = inbox.poll(20, TimeUnit.MILLISECONDS);
			while (in != null) {
				deliver(in);
				in = inbox.poll();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long now = System.nanoTime();
		for (Iterator<Map.Entry<Long, Pending>> it = pending.entrySet().iterator(); it.hasNext();) {
			Pending p = it.next().getValue();
			if (now - p.deadline > 0) {
				it.remove();
				p.handler.onResponse(p.service, null, true, 0);
			}
		}
	}

	private static void deliver(Frame in) {
		if (in.kind == KIND_RESPONSE) {
			Pending p = pending.remove(in.id);
			if (p != null) {
				p.handler.onResponse(in.service, in.data, false, (System.nanoTime() - p.start) / 1e6);
			}
		} else if (in.kind == KIND_PUBLISH && onPublish[in.service] != null) {
			onPublish[in.service].onPublish(in.service, in.data);
		}
	}

	private static synchronized void connect(final int service) {
		HDAgentConfig c = config;
		if (sockets[service] != null || c == null || c.hosts[service] == null || c.ports[service] == null
				|| System.currentTimeMillis() < nextConnect[service]) {
			return;
		}
		try {
			final Socket socket = new Socket();
			socket.connect(new InetSocketAddress(c.hosts[service][0], c.ports[service][0]), 1000);
			sockets[service] = socket;
			Thread reader = new Thread("HDAgentReader-" + service) {
				@Override
				public void run() {
					try {
						DataInputStream in = new DataInputStream(socket.getInputStream());
						while (true) {
							byte[] data = new byte[in.readInt()];
							byte kind = in.readByte();
							long id = in.readLong();
							in.readFully(data);
							inbox.add(new Frame(service, kind, id, data));
						}
					} catch (IOException e) {
						closeSocket(service, socket);
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			nextConnect[service] = System.currentTimeMillis() + 500;
		}
	}

	private static void write(Frame frame) {
		Socket socket;
		synchronized (HDAgent.class) {
			socket = sockets[frame.service];
		}
		if (socket == null) {
			// Not connected: the request stays pending until it times out.
			return;
		}
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(frame.data.length);
			out.writeByte(frame.kind);
			out.writeLong(frame.id);
			out.write(frame.data);
			out.flush();
		} catch (IOException e) {
			closeSocket(frame.service, socket);
		}
	}

	private static synchronized void closeSocket(int service, Socket socket) {
		if (sockets[service] == socket) {
			close(service);
		}
	}

	private static void close(int service) {
		if (sockets[service] != null) {
			try {
				sockets[service].close();
			} catch (IOException e) {
				// Closed already.
			}
			sockets[service] = null;
		}
		nextConnect[service] = 0;
	}
}
