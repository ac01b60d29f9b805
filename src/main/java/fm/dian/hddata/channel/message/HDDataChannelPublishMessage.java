/*
 * Wraps a push payload with the class of the handler that will pass it on, so both travel as one
 * parcel; the server builds one for each agent health change and gives it to the respone looper's
 * publish. The handler crosses as its class name and is loaded again when read.
 */
package fm.dian.hddata.channel.message;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;

/**
 * A push on its way to the respone looper, with the class of the handler that passes it on.
 */
public final class HDDataChannelPublishMessage implements HDDataMessage {

	private HDDataMessage publishMessage;
	private Class<? extends HDDataChannelPublishHandler> publishHandler;

	public HDDataChannelPublishMessage(HDDataMessage publishMessage,
			Class<? extends HDDataChannelPublishHandler> publishHandler) {
		this.publishMessage = publishMessage;
		this.publishHandler = publishHandler;
	}

	public HDDataMessage getPublishMessage() {
		return publishMessage;
	}

	public Class<? extends HDDataChannelPublishHandler> getPublishHandler() {
		return publishHandler;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(publishMessage, flags);
		// The class travels by name, and createFromParcel reads the payload first and the name
		// second, in this same order.
		dest.writeString(publishHandler.getName());
	}

	public static final Parcelable.Creator<HDDataChannelPublishMessage> CREATOR = new Parcelable.Creator<HDDataChannelPublishMessage>() {
		@Override
		public HDDataChannelPublishMessage createFromParcel(Parcel source) {
			try {
				HDDataMessage publishMessage = source.readParcelable(HDDataMessage.class.getClassLoader());
				return new HDDataChannelPublishMessage(publishMessage,
						Class.forName(source.readString()).asSubclass(HDDataChannelPublishHandler.class));
			} catch (ClassNotFoundException e) {
				// A name that does not resolve to a class here fails the read as an unchecked
				// exception, since Creator methods declare no checked ones.
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public HDDataChannelPublishMessage[] newArray(int size) {
			return new HDDataChannelPublishMessage[size];
		}
	};
}
