/*
 * Keeps the audio engine's room, capture and receive list in one synchronized place: playStart
 * opens a room and passes the remembered speakers, speakStart turns capture on only for that room,
 * mediaUsers updates whom to receive, and playStop ends speaking, clears the state and stops the
 * engine. A playRoomId of 0 means nothing plays; a speakUserId of 0 means nobody speaks.
 */
package fm.dian.hddata.media.control;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdaudio.HDAudioEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the audio engine for the live screen: which room it plays, whether the login user
 * speaks, and whose streams it takes. The user's own stream is never taken.
 */
public final class HDMediaControlHandler {

	private static final HDMediaControlHandler hdMediaControlHandler = new HDMediaControlHandler();

	public static final HDMediaControlHandler getInstance() {
		return hdMediaControlHandler;
	}

	private HDLog log = new HDLog(HDMediaControlHandler.class);
	private long playRoomId = 0;
	private long speakUserId = 0;
	/**
	 * Last list from mediaUsers, kept while no room plays so that playStart can hand it to the
	 * engine.
	 */
	private List<Long> speakerIds = new ArrayList<Long>();

	private HDMediaControlHandler() {

	}

	public synchronized boolean playStart(long roomId, HDDataChannelClient dataChannel) {
		if (roomId < 1) {
			log.e(" playStart [ERROR]: roomId < 1.");
			return false;
		}
		playRoomId = roomId;
		HDAudioEngine.play(roomId);
		HDAudioEngine.receive(speakerIds);
		return true;
	}

	public synchronized boolean playStop(HDDataChannelClient dataChannel) {
		speakStop(dataChannel);
		playRoomId = 0;
		// A new list replaces the old one instead of clearing it, since the old one may have been
		// passed to HDAudioEngine.receive.
		speakerIds = new ArrayList<Long>();
		HDAudioEngine.stop();
		return true;
	}

	/**
	 * Only in the room that plays.
	 */
	public synchronized boolean speakStart(long roomId, long userId, HDDataChannelClient dataChannel) {
		// For example speakStart(7, 3) while room 5 plays logs and returns false.
		if (roomId != playRoomId || userId < 1) {
			log.e(" speakStart [ERROR]: room " + roomId + " is not playing, or userId < 1.");
			return false;
		}
		speakUserId = userId;
		HDAudioEngine.capture(true);
		return true;
	}

	public synchronized boolean speakStop(HDDataChannelClient dataChannel) {
		// Nothing to stop: returns false without touching the engine, so playStop can call it in
		// any state.
		if (speakUserId == 0) {
			return false;
		}
		speakUserId = 0;
		HDAudioEngine.capture(false);
		return true;
	}

	public synchronized boolean mediaUsers(List<Long> userIds, HDDataChannelClient dataChannel) {
		List<Long> ids = new ArrayList<Long>(userIds);
		// Long.valueOf selects remove(Object), which removes by value; a bare long would be taken
		// as an index.
		ids.remove(Long.valueOf(speakUserId));
		speakerIds = ids;
		// While no room plays, the list is only stored for the next playStart.
		if (playRoomId > 0) {
			HDAudioEngine.receive(ids);
		}
		return true;
	}
}
