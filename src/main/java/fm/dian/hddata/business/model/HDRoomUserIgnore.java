/*
 * Records an ignore entry for a user in a room, with a duration, description and creation time.
 * All six fields are copied through a Parcel in declaration order.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDRoomUserIgnore implements Serializable {

	private static final long serialVersionUID = -5849289322833098661L;

	public long id;

	public long userId;

	public long roomId;

	public long duration;

	public String description = "";

	public int ctime;

	public void writeToParcel(Parcel out) {
		out.writeLong(id);
		out.writeLong(userId);
		out.writeLong(roomId);
		out.writeLong(duration);
		out.writeString(description);
		out.writeInt(ctime);
	}

	public HDRoomUserIgnore createFromParcel(Parcel in) {
		this.id = in.readLong();
		this.userId = in.readLong();
		this.roomId = in.readLong();
		// duration is a long and ctime is an int. Each read must match its write in type and
		// position, or every later field shifts.
		this.duration = in.readLong();
		this.description = in.readString();
		this.ctime = in.readInt();
		return this;
	}

	@Override
	public String toString() {
		return "HDRoomUserIgnore [id=" + id + ", userId=" + userId
				+ ", roomId=" + roomId + ", duration=" + duration
				+ ", description=" + description + ", ctime=" + ctime + "]";
	}

}
