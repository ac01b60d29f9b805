/*
 * Holds a room's online user count and live flag. Its Parcel layout matches HDRoomStatus: room id,
 * count, then the flag as 1 or 0.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDSubscribeRoom implements Serializable {

    private static final long serialVersionUID = 5225981595746735318L;

    public long roomId;

    public long online_user_number;

    public boolean isLive;


    public void writeToParcel(Parcel out) {
        out.writeLong(roomId);
        out.writeLong(online_user_number);
        out.writeInt(isLive ? 1 : 0);
    }

    public HDSubscribeRoom createFromParcel(Parcel in) {
        this.roomId = in.readLong();
        this.online_user_number = in.readLong();
        // Only 1 decodes as true. Any other value, including values this class never writes,
        // decodes as false.
        this.isLive = in.readInt() == 1;
        return this;
    }

    @Override
    public String toString() {
        return "HDSubscribeRoom [roomId=" + roomId + ", online_user_number="
                + online_user_number + ", isLive=" + isLive + "]";
    }

}
