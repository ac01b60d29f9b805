package fm.dian.jnihdaudio;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the audio engine, a device that plays a room's streams and captures the
 * microphone. It only keeps what it was told, so that the media control's calls can be seen.
 */
public final class HDAudioEngine {

	private static long room;
	private static boolean capturing;
	private static List<Long> streams = new ArrayList<Long>();

	private HDAudioEngine() {

	}

	public static synchronized void play(long roomId) {
		room = roomId;
	}

	public static synchronized void stop() {
		room = 0;
		capturing = false;
		streams = new ArrayList<Long>();
	}

	public static synchronized void capture(boolean on) {
		capturing = on;
	}

	public static synchronized void receive(List<Long> userIds) {
		streams = new ArrayList<Long>(userIds);
	}

	public static synchronized String state() {
		return "room=" + room + " capturing=" + capturing + " streams=" + streams;
	}
}
