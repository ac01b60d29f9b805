package fm.dian.hddata.channel.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Ties one reply to the request that asked for it; equal by value, so a copy that came back
 * through a parcel finds its listener.
 */
public final class HDDataCallbackKey implements Parcelable {

	private final String key;

	public HDDataCallbackKey() {
		// A random UUID string keeps the keys of different requests apart.
		this(UUID.randomUUID().toString());
	}

	private HDDataCallbackKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the string only, so a copy read from a parcel equals the original.
		return o instanceof HDDataCallbackKey && key.equals(((HDDataCallbackKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the key string is parceled; equals and hashCode rest on it alone.
		dest.writeString(key);
	}

	public static final Parcelable.Creator<HDDataCallbackKey> CREATOR = new Parcelable.Creator<HDDataCallbackKey>() {
		@Override
		public HDDataCallbackKey createFromParcel(Parcel source) {
			return new HDDataCallbackKey(source.readString());
		}

		@Override
		public HDDataCallbackKey[] newArray(int size) {
			return new HDDataCallbackKey[size];
		}
	};
}
