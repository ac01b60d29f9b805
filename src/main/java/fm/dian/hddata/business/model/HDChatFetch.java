/*
 * Describes a request for a batch of group chat messages in a room. The batch is anchored at
 * lastGroupChatId, with a direction flag and a count, and the request is copied through a Parcel.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import java.io.Serializable;

public class HDChatFetch implements Serializable {

	private static final long serialVersionUID = -683017974978323612L;

	public long roomId;
	
	public long lastGroupChatId;

	public boolean isOlder;

	public int count;
    
	public void writeToParcel(Parcel out) {
		out.writeLong(roomId);
		out.writeLong(lastGroupChatId);
		out.writeInt(isOlder ? 1 : 0);
		out.writeInt(count);
	}
    
    public HDChatFetch createFromParcel(Parcel in) {
    	this.roomId = in.readLong();
    	this.lastGroupChatId = in.readLong();
    	// The flag is stored as an int, 1 for true and 0 for false. Any value other than 1 reads
    	// back as false.
    	this.isOlder = in.readInt() == 1;
    	this.count = in.readInt();
    	return this;
    }

	@Override
	public String toString() {
		return "HDChatFetch [roomId=" + roomId + ", lastGroupChatId="
				+ lastGroupChatId + ", isOlder=" + isOlder + ", count="
				+ count + "]";
	}
    
    
}
