/*
 * Base record for a group chat message: its type, sender, room, message id and timestamp, written
 * to and read from a Parcel in one fixed order. Subclasses such as HDChatText call these methods
 * first and then append their own fields, so this layout is the prefix of theirs.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessageType;

import java.io.Serializable;

public class HDChat implements Serializable{

	private static final long serialVersionUID = -5075192870224237000L;

    public GroupChatMessageType messageType = GroupChatMessageType.TEXT;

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
    
    /**
     * Fills this instance in place and returns it, reading exactly the five values that
     * writeToParcel wrote. The type comes back as the GroupChatMessageType at the stored ordinal.
     */
    public HDChat createFromParcel(Parcel in) {
    	this.messageType = GroupChatMessageType.values()[in.readInt()];
    	this.userId = in.readLong();
    	this.roomId = in.readLong();
    	this.groupChatId = in.readLong();
    	this.timestamp = in.readLong();
    	return this;
    }


	@Override
	public String toString() {
		return "HDChat [messageType=" + messageType + ", userId=" + userId
				+ ", roomId=" + roomId + ", groupChatId=" + groupChatId
				+ ", timestamp=" + timestamp + "]";
	}
    
    
}
