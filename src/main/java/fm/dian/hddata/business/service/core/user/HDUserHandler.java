/*
 * Issues user requests over an HDDataChannelClient and converts server user records into HDUser
 * models. Each request method validates its input, wraps an HDUserRequestMessage in an
 * HDDataChannelRequestMessage naming HDUserRequestHandler and HDUserResponeHandler as the classes
 * that process it, and returns the channel's send result; the reply goes to callbackListener.
 * getCacheUserByUserId reads HDUserCache without sending anything.
 */
package fm.dian.hddata.business.service.core.user;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.NONEUtil;
import fm.dian.service.core.HDTableUser;

public class HDUserHandler {

    private HDLog log = new HDLog(HDUserHandler.class);
    
	public boolean getUserByUserId(long userId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
		// Ids below 1, such as 0 or -5, return false before any message is built or sent.
		if (userId < 1) {
			log.e(" getUserByUserId [ERROR]: userId[%d] < 1.", userId);
			return false;
		}
		try {
			final HDUserRequestMessage userRequestMessage = new HDUserRequestMessage();
			userRequestMessage.setActionTypeToGetUserByUserId(userId);

			final Class<? extends HDDataChannelRequestHandler> requestHandler = HDUserRequestHandler.class;
			final Class<? extends HDDataChannelResponeHandler> responeHandler = HDUserResponeHandler.class;
			final HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(userRequestMessage, requestHandler, responeHandler);

			// True only means the channel accepted the message; any Throwable from building or
			// sending is logged and turned into false.
			return dataChannel.send(requestMessage, callbackListener);
		} catch (final Throwable e) {
			log.e(" getUserByUserId [ERROR]: " + userId, e);
			return false;
		}
	}
	
	public boolean updateLoginUser(HDUser user, HDDataChannelClient dataChannel,
			HDDataChannelClient.HDDataCallbackListener callbackListener) {
		if (user == null) {
			log.e(" updateLoginUser [ERROR]: user is null.");
			return false;
		}
		// Both checks run before any message is built, so a null user or an id of 0 returns false
		// without touching the channel.
		if (user.userId < 1) {
			log.e(" updateLoginUser [ERROR]: userId[%d] < 1.", user.userId);
			return false;
		}
		try {
			final HDUserRequestMessage userRequestMessage = new HDUserRequestMessage();
			userRequestMessage.setActionTypeToUpdateUser(user);

			final Class<? extends HDDataChannelRequestHandler> requestHandler = HDUserRequestHandler.class;
			final Class<? extends HDDataChannelResponeHandler> responeHandler = HDUserResponeHandler.class;
			final HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(userRequestMessage,
					requestHandler, responeHandler);

			return dataChannel.send(requestMessage, callbackListener);
		} catch (final Throwable e) {
			log.e(" updateLoginUser [ERROR]: " + user, e);
			return false;
		}
	}

	public HDUser getCacheUserByUserId(long userId) {
		return new HDUserCache().getUser(userId);
	}

	/**
	 * Copies fields one-to-one; only avatar and signature pass through NONEUtil.fromNone, while
	 * the other strings are taken as returned. user must be non-null, since its getters are called
	 * directly.
	 */
	public HDUser initUserFromHDTableUser(HDTableUser.HDUser user) {
		final NONEUtil noneUtil = new NONEUtil();
		final HDUser userModel = new HDUser();
		userModel.userId = user.getId();
		userModel.avatar = noneUtil.fromNone(user.getAvatar());
		userModel.nickname = user.getNickname();
		userModel.phoneNumber = user.getPhoneNumber();
		userModel.gender = user.getGender();
		userModel.signature = noneUtil.fromNone(user.getSignature());
		userModel.ctime = user.getCtime();
		userModel.utime = user.getUtime();
		userModel.location = user.getLocation();
		return userModel;
	}
}
