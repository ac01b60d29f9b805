/*
 * Holds a room's profile, access settings, update and creation times and cancel flag. All ten
 * fields are copied through a Parcel in declaration order, and isNeedPasswd reads the access mode
 * from authType.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDRoom implements Serializable {

	private static final long serialVersionUID = -433749837556189428L;
	/**
	 * The authType value that marks a room as requiring a password.
	 */
	public static final String PASSWD = "passwd";

	public long roomId;

	public String avatar = "";

	public String name = "";

	public String webaddr = "";

	public String description = "";

	public String authType = "";

	public String passwd = "";

	public int utime;
	
	public int ctime;
	
	public boolean isCanceled;

	/**
	 * Returns true only when authType is exactly "passwd". An empty or null authType gives false,
	 * because equals is called on the constant.
	 */
	public boolean isNeedPasswd() {
		return PASSWD.equals(authType);
	}

	public void writeToParcel(Parcel out) {
		out.writeLong(roomId);
		out.writeString(avatar);
		out.writeString(name);
		out.writeString(webaddr);
		out.writeString(description);
		out.writeString(authType);
		out.writeString(passwd);
		out.writeInt(utime);
		out.writeInt(ctime);
		// The boolean is written as 1 or 0, and createFromParcel treats only 1 as true.
		out.writeInt(isCanceled ? 1 : 0);
	}

	public HDRoom createFromParcel(Parcel in) {
		this.roomId = in.readLong();
		this.avatar = in.readString();
		this.name = in.readString();
		this.webaddr = in.readString();
		this.description = in.readString();
		this.authType = in.readString();
		this.passwd = in.readString();
		this.utime = in.readInt();
		this.ctime = in.readInt();
		this.isCanceled = in.readInt() == 1;
		return this;
	}

	@Override
	public String toString() {
		return "HDRoom [roomId=" + roomId + ", avatar=" + avatar + ", name="
				+ name + ", webaddr=" + webaddr + ", description="
				+ description + ", authType=" + authType + ", passwd="
				+ passwd + ", utime=" + utime + ", ctime=" + ctime
				+ ", isCanceled=" + isCanceled + "]";
	}

}
