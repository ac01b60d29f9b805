/*
 * Builds the From header for a request from the current session. It includes the room id when
 * wanted and positive, the token if one exists, the logged-in user id (0 when none), the ANDROID
 * platform and the device UDID. A missing token or user is logged but does not stop the build.
 */
package fm.dian.hddata.util;

import com.google.protobuf.ByteString;

import fm.dian.hddata.HDData;
import fm.dian.hddata.business.auth.HDAuthHandler;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDPlatformType;

public class HDDataFrom {
	
	private HDLog log = new HDLog(HDDataFrom.class);
	/**
	 * Defaults to true, and the boolean constructor lets callers leave the room id out of the
	 * header.
	 */
	private boolean isNeedRoomId = true;

	public HDDataFrom() {
	
	}
	
	public HDDataFrom(boolean isNeedRoomId) {
		this.isNeedRoomId = isNeedRoomId;
	}
	
	public HDFrom.From getFrom() {
		HDFrom.From.Builder builder = HDFrom.From.newBuilder();
		
		
		if (isNeedRoomId) {
			long roomId = HDAuthHandler.getCurrentRoomId();
			if (roomId > 0) {
				builder.setRoomId(roomId);
			}
		}
		
		String token = null;
		HDToken.TokenValue tokenValue = HDToken.getInstance().getToken();
		if (tokenValue != null) {
			token = tokenValue.getToken();
		}else {
			log.e("[ERROR]: not token.");
		}
		if (token != null) {
			builder.setToken(ByteString.copyFromUtf8(token));
		}
		
		long userId = 0; 
		HDUser user = new HDData().getLoginUser();
		if (user != null) {
			userId = user.userId;
		}else {
			log.e("[ERROR]: not login user.");
		}
		
		// Reading the device id goes through HDContext.getContext, which exits the process if the
		// context was never set.
		HDFrom.From from = builder.setUserId(userId)
				.setPlatformType(HDPlatformType.PlatformType.ANDROID)
				.setUuid(ByteString.copyFromUtf8(new RootUtil().getDeviceUDID(HDContext.getInstance().getContext())))
				.build();
		
		log.eNet(" from: %s", from);
		
		return from;
	}
}
