package fm.dian.hddata.channel.message;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.service.rpc.HDResponse;

/**
 * Base of the business messages. Subclasses parcel the status ordinal and the null flag
 * themselves; this class writes nothing. A message that no reply filled in reads BAD_REQUEST.
 */
public class HDDataSimpleMessage implements HDDataMessage {

	/**
	 * A subclass keeps these defaults unless its own Creator reads them back.
	 */
	protected boolean isNull = false;
	protected HDResponse.Response.ResponseStatus responseStatus = HDResponse.Response.ResponseStatus.BAD_REQUEST;

	public HDDataSimpleMessage() {

	}

	public boolean isNull() {
		return isNull;
	}

	public HDResponse.Response.ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(HDResponse.Response.ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	/**
	 * Takes the ordinal that writeToParcel wrote, not the proto number.
	 */
	public void setResponseStatus(int ordinal) {
		HDResponse.Response.ResponseStatus[] values = HDResponse.Response.ResponseStatus.values();
		// An ordinal outside the enum leaves the status as it was, for example BAD_REQUEST on a
		// new message.
		if (ordinal >= 0 && ordinal < values.length) {
			this.responseStatus = values[ordinal];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so a subclass that overrides this must write exactly what its own Creator
	 * reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		@Override
		public HDDataSimpleMessage createFromParcel(Parcel source) {
			// Reads nothing, to match writeToParcel, so the copy always has the default status.
			return new HDDataSimpleMessage();
		}

		@Override
		public HDDataSimpleMessage[] newArray(int size) {
			return new HDDataSimpleMessage[size];
		}
	};

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [responseStatus=" + responseStatus + ", isNull=" + isNull + "]";
	}
}
