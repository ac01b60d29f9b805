/*
 * Records that a user follows a room, with a row id and a creation time. The four values are
 * copied through a Parcel in the order id, user, room, time.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDRoomUserFollow implements Serializable {

	private static final long serialVersionUID = 6942295645567865795L;

	public long id;

	public long userId;

	public long roomId;

	public int ctime;

	public void writeToParcel(Parcel out) {
		out.writeLong(id);
		out.writeLong(userId);
		out.writeLong(roomId);
		out.writeInt(ctime);
	}

	public HDRoomUserFollow createFromParcel(Parcel in) {
		this.id = in.readLong();
		this.userId = in.readLong();
		this.roomId = in.readLong();
		// ctime is an int while the ids are longs, so the reader must use readInt here to stay
		// aligned with the writer.
		this.ctime = in.readInt();
		return this;
	}

	@Override
	public String toString() {
		return "HDRoomUserFollow [id=" + id + ", userId=" + userId
				+ ", roomId=" + roomId + ", ctime=" + ctime + "]";
	}

}
