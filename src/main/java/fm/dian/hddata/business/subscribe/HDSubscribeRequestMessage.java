/*
 * Holds the start and end index of a subscribe-list page request and moves them across a Parcel.
 */
package fm.dian.hddata.business.subscribe;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDSubscribeRequestMessage extends HDDataSimpleMessage {

    private int startIndex;
	private int endIndex;

	/**
	 * Stores both indexes without checks; the only range checks are in fetchSubscribeList, which
	 * runs them before calling this.
	 */
	public void setActionTypeToSubscribeList(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public String toString() {
		return "HDSubscribeRequestMessage [startIndex=" + startIndex + ", endIndex=" + endIndex + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the two indexes are written, start first, and createFromParcel reads them back in
		// that order; no response status is written.
		dest.writeInt(startIndex);
		dest.writeInt(endIndex);
	}

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDSubscribeRequestMessage createFromParcel(Parcel source) {
        	HDSubscribeRequestMessage message = new HDSubscribeRequestMessage();
			message.startIndex = source.readInt();
			message.endIndex = source.readInt();
            return message;
        }

        @Override
        public HDSubscribeRequestMessage[] newArray(int size) {
            return new HDSubscribeRequestMessage[size];
        }
    };
}
