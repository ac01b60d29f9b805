/*
 * Carries a reply inside the service from the request looper to the respone looper: the payload,
 * the class of the handler that runs on it there, and the Messenger and key the reply goes back to
 * the client with. The route is set after construction through setCallbackMessengerAndKey. It
 * parcels like the request message, without a request handler.
 */
package fm.dian.hddata.channel.message;

import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;

/**
 * A reply on its way from the request looper to the respone looper inside the service.
 */
public final class HDDataChannelResponeMessage implements HDDataMessage {

	private HDDataMessage responeMessage;
	private Class<? extends HDDataChannelResponeHandler> responeHandler;
	private Messenger callbackMessenger;
	private HDDataCallbackKey callbackKey;

	public HDDataChannelResponeMessage(HDDataMessage responeMessage,
			Class<? extends HDDataChannelResponeHandler> responeHandler) {
		this.responeMessage = responeMessage;
		this.responeHandler = responeHandler;
	}

	public HDDataMessage getResponeMessage() {
		return responeMessage;
	}

	public Class<? extends HDDataChannelResponeHandler> getResponeHandler() {
		return responeHandler;
	}

	/**
	 * Until this is called both route fields are null, and so are the getters below.
	 */
	public void setCallbackMessengerAndKey(Messenger callbackMessenger, HDDataCallbackKey callbackKey) {
		this.callbackMessenger = callbackMessenger;
		this.callbackKey = callbackKey;
	}

	public Messenger getCallbackMessenger() {
		return callbackMessenger;
	}

	public HDDataCallbackKey getCallbackKey() {
		return callbackKey;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Wire order is payload, respone handler name, key, Messenger; the creator reads in the
		// same order.
		dest.writeParcelable(responeMessage, flags);
		dest.writeString(responeHandler.getName());
		dest.writeParcelable(callbackKey, flags);
		Messenger.writeMessengerOrNullToParcel(callbackMessenger, dest);
	}

	public static final Parcelable.Creator<HDDataChannelResponeMessage> CREATOR = new Parcelable.Creator<HDDataChannelResponeMessage>() {
		@Override
		public HDDataChannelResponeMessage createFromParcel(Parcel source) {
			try {
				ClassLoader loader = HDDataMessage.class.getClassLoader();
				HDDataMessage responeMessage = source.readParcelable(loader);
				HDDataChannelResponeMessage message = new HDDataChannelResponeMessage(responeMessage,
						Class.forName(source.readString()).asSubclass(HDDataChannelResponeHandler.class));
				// The key is read with the same loader as the payload, since HDDataCallbackKey is
				// in this package.
				HDDataCallbackKey callbackKey = source.readParcelable(loader);
				message.setCallbackMessengerAndKey(Messenger.readMessengerOrNullFromParcel(source), callbackKey);
				return message;
			} catch (ClassNotFoundException e) {
				// An unknown handler name fails the read unchecked, as Creator methods declare no
				// checked exceptions.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public HDDataChannelResponeMessage[] newArray(int size) {
			return new HDDataChannelResponeMessage[size];
		}
	};
}
