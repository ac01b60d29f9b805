/*
 * Entry points for room operations. Each request method checks its arguments and wraps them in an
 * HDRoomRequestMessage with the matching action type. It then sends that message over the given
 * HDDataChannelClient, paired with HDRoomRequestHandler and HDRoomResponeHandler. The boolean
 * result only reports what the channel's send returned; the server's answer arrives later through
 * the callback listener. Two helpers work without the channel: one reads a room from HDRoomCache,
 * and one converts a protocol HDTableRoom.HDRoom into the app's HDRoom model.
 */
package fm.dian.hddata.business.service.core.room;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.NONEUtil;
import fm.dian.service.core.HDTableRoom;

public class HDRoomHandler {

	private HDLog log = new HDLog();
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	获取指定roomId的room.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean getRoomByRoomId(long roomId, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		// Room ids start at 1, so zero and negative ids are refused before any message is built.
		if(roomId < 1) {
			log.e(getClass().getSimpleName() + " getRoomByRoomId [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToGetRoomByRoomId(roomId);
			// The handlers are passed as classes rather than instances, and every request in this
			// class uses the same pair.
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			// Returns what the channel reports for the send. Exceptions from building or sending
			// the message go to the catch and give false.
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " getRoomByRoomId [ERROR]: " + roomId, e);
		}
		
		return false;
	}
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	注销指定roomId的room.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean cancelRoomByRoomId(long roomId, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		// Same id rule as getRoomByRoomId, so an invalid id never reaches the channel.
		if(roomId < 1) {
			log.e(getClass().getSimpleName() + " cancelRoomByRoomId [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToCancelRoomByRoomId(roomId);
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " cancelRoomByRoomId [ERROR]: " + roomId, e);
		}
		
		return false;
	}
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	更新指定roomId的room.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean updateRoom(HDRoom room, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		// Both a null room and an id below 1 are rejected, because an update needs the id of the
		// room to change.
		if(room == null) {
			log.e(getClass().getSimpleName() + " updateRoom [ERROR]: room is null.");
			return false;
		}
		
		if(room.roomId < 1) {
			log.e(getClass().getSimpleName() + " updateRoom [ERROR]: roomId[%d] < 1.", room.roomId);
			return false;
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToUpdateRoom(room);
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " updateRoom [ERROR]: " + room, e);
		}
		
		return false;
	}
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	新建room.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean createRoom(HDRoom room, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		// Only the name is checked here, and it must be non-null with at least one character; the
		// room id is not checked, so a new room can be sent without one.
		if(room.name == null) {
			log.e(getClass().getSimpleName() + " createRoom [ERROR]: room.name is null.");
			return false;
		}
		
		if(room.name.length() < 1) {
			log.e(getClass().getSimpleName() + " createRoom [ERROR]: room.name.length < 1.");
			return false;
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToCreateRoom(room);
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " createRoom [ERROR]: " + room, e);
		}
		
		return false;
	}
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	查房间.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean searchRoom(String webaddr, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		// The web address is the search key, so null and empty strings are refused rather than
		// sent.
		if(webaddr == null) {
			log.e(getClass().getSimpleName() + " searchRoom [ERROR]: webaddr is null.");
			return false;
		}
		
		if(webaddr.length() < 1) {
			log.e(getClass().getSimpleName() + " searchRoom [ERROR]: webaddr.length < 1.");
			return false;
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToSearchRoom(webaddr);
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " searchRoom [ERROR]: " + webaddr, e);
		}
		
		return false;
	}
	
    /**
	 * <ul>
	 * 功能描述：
	 * 	更新房间密码.
	 * </ul><p>
	 * @return boolean true:发送请求成功; false:发送请求失败
	 */
	public boolean updatePasswd(long roomId, String passwd, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
		
		if(roomId < 1) {
			log.e(getClass().getSimpleName() + " updatePasswd [ERROR]: roomId[%d] < 1.", roomId);
			return false;
		}
		
		// A null password is treated as empty, which then passes the length check below.
		if(passwd == null) {
			passwd = "";
		}
		
		// Only an empty password or one of exactly four characters is accepted; e.g. "" passes,
		// "1234" passes, and "12345" fails and returns false.
		if(passwd.length() > 0){
			if (passwd.length() != 4) {
				log.e(getClass().getSimpleName() + " updatePasswd [ERROR]: passwd.length != 4.");
				return false;
			}
		}
		
		try {
			HDRoomRequestMessage roomRequestMessage = new HDRoomRequestMessage();
			roomRequestMessage.setActionTypeToUpdatePasswd(roomId, passwd);
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
					roomRequestMessage, HDRoomRequestHandler.class, HDRoomResponeHandler.class);
			return dataChannel.send(requestMessage, callbackListener);
		}
		catch(Throwable e) {
			log.e(getClass().getSimpleName() + " updatePasswd [ERROR]: " + roomId, e);
		}
		
		return false;
	}
    
    /**
     * <ul>
     * 功能描述：
     * 从缓存中获取指定Id房间的信息.
     * </ul>
     * @return HDRoom
     */
    public HDRoom getCacheRoomByRoomId(long roomId)
    {
    	// Reads only the local cache, so it returns null when the room was never cached or the id
    	// is below 1.
    	HDRoomCache roomCache = new HDRoomCache();
    	return roomCache.getRoom(roomId);
    }
    
    /**
     * 从HDTableRoom中初始化一个房间对象.
     * 
     * @param room HDTableRoom.HDRoom
     * @return HDRoom
     */
    public HDRoom initRoomFromHDTableRoom(HDTableRoom.HDRoom room) {
    	// The input room must be non-null, since its getters are called directly. Avatar,
    	// description and password go through NONEUtil.fromNone, while name and webaddr are copied
    	// as they are.
    	NONEUtil noneUtil = new NONEUtil();
    	
    	HDRoom roomModel = new HDRoom();
    	roomModel.roomId = room.getId();
    	roomModel.avatar = noneUtil.fromNone(room.getAvatar());
    	roomModel.name = room.getName();
    	roomModel.webaddr = room.getWebaddr();
    	roomModel.description = noneUtil.fromNone(room.getDescription());
    	roomModel.authType = room.getAuthType();
    	roomModel.ctime = room.getCtime();
    	roomModel.utime = room.getUtime();
    	roomModel.isCanceled = room.getIsCanceled();
    	roomModel.passwd = noneUtil.fromNone(room.getPasswd());
    	
    	// The returned model is a new object and is not cached here; callers who want it in
    	// HDRoomCache must store it themselves.
    	return roomModel;
    }

}
