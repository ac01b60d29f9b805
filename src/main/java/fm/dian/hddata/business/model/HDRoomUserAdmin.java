/*
 * Links a user to a room with an admin level and a creation time. The record is copied through a
 * Parcel, with the level sent as its ordinal.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.core.HDTableRoomUserAdmin.HDRoomUserAdmin.AdminLevelType;

import java.io.Serializable;

public class HDRoomUserAdmin implements Serializable {

	private static final long serialVersionUID = 2145454220032698709L;

	public long id;

	public long userId;
	
	public long roomId;
	
	/**
	 * No default is set, so writeToParcel throws NullPointerException while this field is still
	 * null.
	 */
	public AdminLevelType adminLevel;
	
	public int ctime;

	public void writeToParcel(Parcel out) {
		out.writeLong(id);
		out.writeLong(userId);
		out.writeLong(roomId);
		out.writeInt(adminLevel.ordinal());
		out.writeInt(ctime);
	}

	public HDRoomUserAdmin createFromParcel(Parcel in) {
		this.id = in.readLong();
		this.userId = in.readLong();
		this.roomId = in.readLong();
		// Maps the stored ordinal back to its constant. An int outside AdminLevelType.values()
		// throws ArrayIndexOutOfBoundsException.
		this.adminLevel = AdminLevelType.values()[in.readInt()];
		this.ctime = in.readInt();
		return this;
	}

	@Override
	public String toString() {
		return "HDRoomUserAdmin [id=" + id + ", userId=" + userId + ", roomId="
				+ roomId + ", adminLevel=" + adminLevel + ", ctime=" + ctime
				+ "]";
	}

}
