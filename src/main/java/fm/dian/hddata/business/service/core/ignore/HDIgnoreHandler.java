/*
 * Entry point for room ignore operations. The three network methods check their ids, then build an
 * HDIgnoreRequestMessage for one action. Each wraps that message with the ignore request and
 * response handler classes in an HDDataChannelRequestMessage, and returns the result of sending it
 * on the caller's channel. The remaining methods work only on the local HDIgnoreCache, reading a
 * room's list, checking membership, or adding or removing a single entry.
 * initIgnoreFromHDTableRoomUserIgnore converts a service-side ignore record into the model type
 * that the cache stores.
 */
package fm.dian.hddata.business.service.core.ignore;

import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableRoomUserIgnore;

import java.util.List;

public class HDIgnoreHandler {

	private HDLog log = new HDLog(HDIgnoreHandler.class);
	
	/**
	 * Returns false without sending when roomId is below 1 or building or sending throws;
	 * otherwise it returns the channel's send result, and the reply reaches callbackListener.
	 */
	public boolean getIgnoreByRoomId(long roomId, HDDataChannelClient dataChannel, 
			HDDataChannelClient.HDDataCallbackListener callbackListener) {

		if (roomId < 1) {
			log.e(" getIgnoreByRoomId [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		try {
			HDIgnoreRequestMessage ignoreRequestMessage = new HDIgnoreRequestMessage();
			ignoreRequestMessage.setActionTypeToGetIgnoreByRoomId(roomId);
			
			// The handlers are passed as classes, not instances, together with the request inside
			// one channel message.
			Class<? extends HDDataChannelRequestHandler> requestHandler = HDIgnoreRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDIgnoreResponeHandler.class;

			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					ignoreRequestMessage, requestHandler, responeHandler);

			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(" getIgnoreByRoomId [ERROR]: " + roomId, e);
			return false;
		}
	}
	
	/**
	 * Both ids must be at least 1; each failed check logs the offending id and sends nothing.
	 */
	public boolean addIgnore(long roomId, long userId,
			HDDataChannelClient dataChannel,
			HDDataChannelClient.HDDataCallbackListener callbackListener) {

		if (roomId < 1) {
			log.e(" addIgnore [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		if (userId < 1) {
			log.e(" addIgnore [ERROR]: userId[%d] < 1.", userId);
			return false;
		}

		try {
			HDIgnoreRequestMessage ignoreRequestMessage = new HDIgnoreRequestMessage();
			ignoreRequestMessage.setActionTypeToAddIgnore(roomId, userId);

			Class<? extends HDDataChannelRequestHandler> requestHandler = HDIgnoreRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDIgnoreResponeHandler.class;

			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					ignoreRequestMessage, requestHandler, responeHandler);

			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(" addIgnore [ERROR]: " + roomId + " "
					+ userId, e);
			return false;
		}
	}

	/**
	 * Same checks and the same send path as addIgnore, differing only in the cancel action set on
	 * the request.
	 */
	public boolean cancelIgnore(long roomId, long userId,
			HDDataChannelClient dataChannel,
			HDDataChannelClient.HDDataCallbackListener callbackListener) {

		if (roomId < 1) {
			log.e(" cancelIgnore [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}

		if (userId < 1) {
			log.e(" cancelIgnore [ERROR]: userId[%d] < 1.", userId);
			return false;
		}

		try {

			HDIgnoreRequestMessage ignoreRequestMessage = new HDIgnoreRequestMessage();
			ignoreRequestMessage.setActionTypeToCancelIgnore(roomId, userId);

			Class<? extends HDDataChannelRequestHandler> requestHandler = HDIgnoreRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDIgnoreResponeHandler.class;

			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					ignoreRequestMessage, requestHandler, responeHandler);

			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(" cancelIgnore [ERROR]: " + roomId + " "
					+ userId, e);
			return false;
		}
	}

	/**
	 * Gives null for a room id below 1 and an empty list when nothing is cached.
	 */
	public List<HDRoomUserIgnore> getCacheIgnoreByRoomId(long roomId) {
		return new HDIgnoreCache().getCacheIgnoreByRoomId(roomId);
	}
	
	/**
	 * Copies id, roomId, userId, duration and description one field at a time; any other model
	 * fields keep their defaults.
	 */
	public HDRoomUserIgnore initIgnoreFromHDTableRoomUserIgnore(HDTableRoomUserIgnore.HDRoomUserIgnore ignore) {

		HDRoomUserIgnore ignoreModel = new HDRoomUserIgnore();

		ignoreModel.id = ignore.getId();
		ignoreModel.roomId = ignore.getRoomId();
		ignoreModel.userId = ignore.getUserId();
		ignoreModel.duration = ignore.getDuration();
		ignoreModel.description = ignore.getDescription();

		return ignoreModel;
	}
	
	/**
	 * Skips duplicates by userId. For example, if room 3 caches [userId 5], adding userId 5 writes
	 * nothing, while adding userId 7 rewrites the list as [5, 7]. ignore.roomId must be at least
	 * 1, because the cache returns null instead of a list otherwise.
	 */
	public void addIgnoreCache(HDRoomUserIgnore ignore) {
		
		HDIgnoreCache ignoreCache = new HDIgnoreCache();

		List<HDRoomUserIgnore> ignores = ignoreCache.getCacheIgnoreByRoomId(ignore.roomId);

		boolean isIgnore = false;

		for (HDRoomUserIgnore i : ignores) {
			if (i.userId == ignore.userId) {
				isIgnore = true;
				break;
			}
		}

		if (!isIgnore) {
			ignores.add(ignore);
			boolean isOK = ignoreCache.cacheIgnoreByRoomId(ignore.roomId, ignores);
			log.i(" cacheIgnoreByRoomId: " + isOK);
		}
	}
	
	/**
	 * Removes the first entry for this room and user; the flag is logged as false when no such
	 * entry is cached.
	 */
	public void cancelIgnoreCache(HDRoomUserIgnore ignore) {
		HDIgnoreCache ignoreCache = new HDIgnoreCache();
		boolean isOK = ignoreCache.removeIgnoreByRoomIdAndUserId(ignore.roomId, ignore.userId);
		log.i(" removeIgnoreByRoomIdAndUserId: " + isOK);
	}
	
	/**
	 * Answers from the local cache alone and sends no request.
	 */
	public boolean isIgnoreByRoomIdAndUserId(long roomId, long userId) {
		return new HDIgnoreCache().isIgnore(roomId, userId);
	}
	
}
