/*
 * Records a history action with a user, room, message id and timestamp. It copies these five
 * values through a Parcel in a fixed order: the action by ordinal, then the four longs.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.history.HDHistoryActionType.HistoryActionType;

import java.io.Serializable;

public class HDHistory implements Serializable {

	private static final long serialVersionUID = 7862730225856081740L;

	public HistoryActionType messageType = HistoryActionType.FETCH_LIST;

    public long userId;

    public long roomId;

    public long groupChatId;

    public long timestamp;
    
	public void writeToParcel(Parcel out) {
		out.writeInt(messageType.ordinal());
		out.writeLong(userId);
		out.writeLong(roomId);
		out.writeLong(groupChatId);
		out.writeLong(timestamp);
	}
    
    public HDHistory createFromParcel(Parcel in) {
    	// Reads in the same order that writeToParcel wrote. The action is the
    	// HistoryActionType.values() entry at the stored ordinal, and an int outside that range
    	// throws ArrayIndexOutOfBoundsException.
    	this.messageType = HistoryActionType.values()[in.readInt()];
    	this.userId = in.readLong();
    	this.roomId = in.readLong();
    	this.groupChatId = in.readLong();
    	this.timestamp = in.readLong();
    	return this;
    }

	@Override
	public String toString() {
		return "HDHistory [messageType=" + messageType + ", userId=" + userId
				+ ", roomId=" + roomId + ", groupChatId=" + groupChatId
				+ ", timestamp=" + timestamp + "]";
	}
    
    
}
