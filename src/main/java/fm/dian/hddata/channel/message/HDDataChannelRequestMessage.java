/*
 * Carries one business request from a client into the service: the payload, the class of the
 * handler that runs it, the class of the handler that shapes its reply, and the Messenger and key
 * that route the reply back. The constructor takes only the payload and the two classes; the
 * server's IncomingHandler sets the route from msg.replyTo and the bundle's key before handing the
 * message to the request looper. Handlers cross as class names and are loaded again on read.
 */
package fm.dian.hddata.channel.message;

import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;

/**
 * One business request, with the classes of the service-side handlers that run it and take its
 * reply, and the reply route back to the client.
 */
public final class HDDataChannelRequestMessage implements HDDataMessage {

	private HDDataMessage requestMessage;
	private Class<? extends HDDataChannelRequestHandler> requestHandler;
	private Class<? extends HDDataChannelResponeHandler> responeHandler;
	private Messenger callbackMessenger;
	private HDDataCallbackKey callbackKey;

	public HDDataChannelRequestMessage(HDDataMessage requestMessage,
			Class<? extends HDDataChannelRequestHandler> requestHandler,
			Class<? extends HDDataChannelResponeHandler> responeHandler) {
		this.requestMessage = requestMessage;
		this.requestHandler = requestHandler;
		this.responeHandler = responeHandler;
	}

	public HDDataMessage getRequestMessage() {
		return requestMessage;
	}

	public Class<? extends HDDataChannelRequestHandler> getRequestHandler() {
		return requestHandler;
	}

	public Class<? extends HDDataChannelResponeHandler> getResponeHandler() {
		return responeHandler;
	}

	/**
	 * The server calls this after unparceling, so whatever route was written into the parcel is
	 * replaced by the one taken from the incoming Message.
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
		// Field order here is the wire format: payload, request handler name, respone handler
		// name, key, Messenger; createFromParcel reads them back in exactly this order, so a
		// change on one side must be made on the other.
		dest.writeParcelable(requestMessage, flags);
		dest.writeString(requestHandler.getName());
		dest.writeString(responeHandler.getName());
		dest.writeParcelable(callbackKey, flags);
		// Writes a null marker while no route has been set, so the message can be parceled before
		// setCallbackMessengerAndKey is called.
		Messenger.writeMessengerOrNullToParcel(callbackMessenger, dest);
	}

	public static final Parcelable.Creator<HDDataChannelRequestMessage> CREATOR = new Parcelable.Creator<HDDataChannelRequestMessage>() {
		@Override
		public HDDataChannelRequestMessage createFromParcel(Parcel source) {
			try {
				// Payload and key are read with this package's class loader, since the reading
				// side's default loader may not find the business classes.
				ClassLoader loader = HDDataMessage.class.getClassLoader();
				HDDataMessage requestMessage = source.readParcelable(loader);
				HDDataChannelRequestMessage message = new HDDataChannelRequestMessage(requestMessage,
						Class.forName(source.readString()).asSubclass(HDDataChannelRequestHandler.class),
						Class.forName(source.readString()).asSubclass(HDDataChannelResponeHandler.class));
				HDDataCallbackKey callbackKey = source.readParcelable(loader);
				message.setCallbackMessengerAndKey(Messenger.readMessengerOrNullFromParcel(source), callbackKey);
				return message;
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public HDDataChannelRequestMessage[] newArray(int size) {
			return new HDDataChannelRequestMessage[size];
		}
	};

	@Override
	public String toString() {
		return "HDDataChannelRequestMessage [" + requestMessage + ", " + requestHandler.getSimpleName() + "]";
	}
}
