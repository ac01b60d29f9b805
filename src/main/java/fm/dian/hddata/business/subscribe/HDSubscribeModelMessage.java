/*
 * Carries a subscribe-list reply across a Parcel: the room list, plus a flag saying the list came
 * from a first-page request and should be cached.
 */
package fm.dian.hddata.business.subscribe;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDSubscribeRoom;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.List;

public class HDSubscribeModelMessage extends HDDataSimpleMessage {
	private boolean cache = false;
	private List<HDSubscribeRoom> rooms;

	public List<HDSubscribeRoom> getRooms() {
		return rooms;
	}

	public void setRooms(List<HDSubscribeRoom> rooms) {
		this.rooms = rooms;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	@Override
	public boolean isNull() {
		// This sets the inherited flag but never clears it, so once true it stays true even if
		// rooms is set later.
		if (null == this.rooms) {
			isNull = true;
		}
		return isNull;
	}

	@Override
	public String toString() {
		return "HDSubscribeModelMessage [cache=" + cache + ", rooms=" + rooms
				+ "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: status ordinal, null marker, then the cache flag and the list only when
		// not null; createFromParcel reads the same fields in the same order.
		dest.writeInt(this.getResponseStatus().ordinal());
		dest.writeInt(isNull() ? 1 : 0);
		if (isNull) {
			return;
		}
		dest.writeInt(cache ? 1 : 0);
		dest.writeList(rooms);
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		@SuppressWarnings("unchecked")
		@Override
		public HDSubscribeModelMessage createFromParcel(Parcel source) {
			HDSubscribeModelMessage message = new HDSubscribeModelMessage();
			message.setResponseStatus(source.readInt());
			// A marker of 1 means the sender's message was null, so rooms stays null and cache
			// stays false.
			if (source.readInt() == 1) {
				return message;
			}
			message.cache = source.readInt() == 1;
			message.rooms = source.readArrayList(HDSubscribeRoom.class.getClassLoader());
			return message;
		}

		@Override
		public HDSubscribeModelMessage[] newArray(int size) {
			return new HDSubscribeModelMessage[size];
		}
	};
}
