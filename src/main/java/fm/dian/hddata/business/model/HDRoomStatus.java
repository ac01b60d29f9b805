/*
 * Snapshot of a room's online user count and live flag. It is copied through a Parcel as two longs
 * and an int, in that order.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDRoomStatus implements Serializable {

    private static final long serialVersionUID = 5225981595746735318L;
    
    public long roomId;
    
    public long	online_user_number;
    
    public boolean isLive;
    
    
	public void writeToParcel(Parcel out) {
		out.writeLong(roomId);
		out.writeLong(online_user_number);
		// Written as 1 or 0. createFromParcel reads any value other than 1 back as false.
		out.writeInt(isLive ? 1 : 0);
	}
    
    public HDRoomStatus createFromParcel(Parcel in) {
    	this.roomId = in.readLong();
    	this.online_user_number = in.readLong();
    	this.isLive = in.readInt() == 1;
    	return this;
    }


	@Override
	public String toString() {
		return "HDRoomStatus [roomId=" + roomId + ", online_user_number="
				+ online_user_number + ", isLive=" + isLive + "]";
	}

}
