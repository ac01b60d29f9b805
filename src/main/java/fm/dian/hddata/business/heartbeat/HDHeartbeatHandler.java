/*
 * Keeps, for each room, the latest version of each service type and sends heartbeat requests built
 * from them over a data channel. updateVersion checks a version and stores it under its room and
 * service type. getVersion returns a room's versions as a list, seeding default entries when the
 * room has none yet. heartbeat sends that list inside a request message paired with the heartbeat
 * request and response handler classes, while mediaHeartbeat sends only the room and a speaking
 * flag. The one shared instance owns the map, so every caller reads and updates the same table.
 */
package fm.dian.hddata.business.heartbeat;

import android.annotation.SuppressLint;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDDataServiceType;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint suggests SparseArray for maps with integer keys; the annotation keeps the HashMap-based
 * nested map below.
 */
@SuppressLint("UseSparseArrays")
public final class HDHeartbeatHandler {
	private HDLog log = new HDLog(HDHeartbeatHandler.class);
	
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance, reached through getInstance.
	 */
	private static final HDHeartbeatHandler HANDLER = new HDHeartbeatHandler();
	/**
	 * Outer key is the room id and inner key is the service type as an int; each inner value is
	 * the newest version seen for that room and type.
	 */
	private Map<Long, Map<Integer, HDVersion>> versions = new HashMap<Long, Map<Integer, HDVersion>>();
	/**
	 * Used only to reject versions whose service type the mapper reports as unknown.
	 */
	private HDDataServiceType dataServiceType = new HDDataServiceType();
	
	public static HDHeartbeatHandler getInstance() {
		return HANDLER;
	}
	
	private HDHeartbeatHandler() {}

	/**
	 * 更新最新版本
	 */
	public void updateVersion(HDVersion version) {
		// Rejects a null version, a room id below 1 or an unknown service type by logging and
		// returning, leaving the map unchanged.
		if (version == null) {
			log.e(" updateVersion [ERROR]: version is null.");
			return;
		}

		if (version.roomId < 1) {
			log.e(" updateVersion [ERROR]: version.roomId < 1.");
			return;
		}
		
		// UNKOWN_SERVICE_TYPE marks a service type the mapper does not recognise. Such versions are
		// dropped, so an unknown type never becomes a key in the map.
		if (dataServiceType.getServiceType(version.serviceType) == HDDataServiceType.UNKOWN_SERVICE_TYPE) {
			log.e(" updateVersion [ERROR]: version.serviceType is unkown.");
			return;
		}
		
		log.i(" updateVersion: " + version);
		
		// The inner map for a room is created on first use, so rooms appear only once a valid
		// version or a getVersion call names them.
		Map<Integer, HDVersion> verMap = versions.get(version.roomId);
		if (verMap == null) {
			verMap = new HashMap<Integer, HDVersion>();
			versions.put(version.roomId, verMap);
		}
		
		// Keying by service type makes a later version replace an earlier one: two CORE updates
		// for room 5 leave only the second in room 5's map.
		verMap.put(version.getServiceType(), version);
	}
	
	/**
	 * Builds a new ArrayList from the room's map values, so adding to or removing from the
	 * returned list leaves the map alone, though the HDVersion objects are shared. Order follows
	 * HashMap iteration. Any room id is accepted and gets an empty map if absent.
	 */
	public List<HDVersion> getVersion(final long roomId) {
		List<HDVersion> list = new ArrayList<HDVersion>();
		
		Map<Integer, HDVersion> verMap = versions.get(roomId);
		if (verMap == null) {
			verMap = new HashMap<Integer, HDVersion>();
			versions.put(roomId, verMap);
		}

		// An empty map is seeded, so a room with no updates still yields four versions, one each
		// for CORE, MEDIA, ONLINE and GROUP_CHAT.
		if (verMap.isEmpty()) {
			initHeartbeatVersion(roomId, verMap);
		}
		
		// This local shadows the versions field; it holds only this room's values.
		Collection<HDVersion> versions = verMap.values();
		list.addAll(versions);
		
		return list;
	}
	
	/**
	 * Writes four versions numbered 0 into the given map, keyed by service type like
	 * updateVersion, so later updates for these types replace the seeds.
	 */
	private void initHeartbeatVersion(final long roomId, final Map<Integer, HDVersion> verMap) {
		// CORE
		HDVersion core = new HDVersion();
			core.roomId = roomId;
			core.serializeNumber = 0;
			core.serviceType = HDServiceType.ServiceType.CORE;
		// MEDIA
		HDVersion media = new HDVersion();
			media.roomId = roomId;
			media.serializeNumber = 0;
			media.serviceType = HDServiceType.ServiceType.MEDIA;
		// ONLINE
		HDVersion online = new HDVersion();
			online.roomId = roomId;
			online.serializeNumber = 0;
			online.serviceType = HDServiceType.ServiceType.ONLINE;
		// GROUP_CHAT
		HDVersion chat = new HDVersion();
			chat.roomId = roomId;
			chat.serializeNumber = 0;
			chat.serviceType = HDServiceType.ServiceType.GROUP_CHAT;
		
		verMap.put(core.getServiceType(), core);
		verMap.put(media.getServiceType(), media);
		verMap.put(online.getServiceType(), online);
		verMap.put(chat.getServiceType(), chat);
	}
	
	/**
	 * Returns false without sending when roomId is below 1; otherwise returns the channel's send
	 * result. The first call for a room seeds its default versions through getVersion. Any
	 * Throwable is logged and turned into false.
	 */
	public boolean heartbeat(final long roomId,
			final HDDataChannelClient dataChannel,
			final HDDataChannelClient.HDDataCallbackListener callbackListener) {
		if (roomId < 1) {
			log.e(" heartbeat [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		try {
			HDHeartbeatRequestMessage hdHeartbeatRequestMessage = new HDHeartbeatRequestMessage();
			hdHeartbeatRequestMessage.setActionTypeToHeartbeat(roomId, this.getVersion(roomId));

			Class<? extends HDDataChannelRequestHandler> requestHandler = HDHeartbeatRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDHeartbeatResponeHandler.class;
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(hdHeartbeatRequestMessage,
					requestHandler, responeHandler);
			
			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(" heartbeat [ERROR]: " + e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Same checks and result as heartbeat, but the message carries only the room id and
	 * isAudioLiving; the version table is not read.
	 */
	public boolean mediaHeartbeat(final long roomId, final boolean isAudioLiving,
			final HDDataChannelClient dataChannel,
			final HDDataChannelClient.HDDataCallbackListener callbackListener) {
		if (roomId < 1) {
			log.e(" mediaHeartbeat [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		try {
			HDHeartbeatRequestMessage hdHeartbeatRequestMessage = new HDHeartbeatRequestMessage();
			hdHeartbeatRequestMessage.setActionTypeToMediaHeartbeat(roomId, isAudioLiving);

			Class<? extends HDDataChannelRequestHandler> requestHandler = HDHeartbeatRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDHeartbeatResponeHandler.class;
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(hdHeartbeatRequestMessage,
					requestHandler, responeHandler);
			
			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(" mediaHeartbeat [ERROR]: " + e.getMessage(), e);
			return false;
		}
	}
}
