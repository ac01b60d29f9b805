/*
 * Carries one online-service request across a Parcel: an action type plus the room id and index
 * range that the action uses. Each setActionTypeTo method sets the action and its parameters
 * together. writeToParcel writes the action's ordinal and then only the fields that action uses.
 * createFromParcel reads them back in the same order.
 */
package fm.dian.hddata.business.online;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDOnlineRequestMessage extends HDDataSimpleMessage {

	public enum HDOnlineRequestActionType {
		OnlineUserNumber,
		OnlineUserList,
		OnlineRoomList,
	}

	/**
	 * Null until one of the setters is called; writeToParcel calls ordinal() on it, so a setter
	 * must run before the message is parcelled.
	 */
	private HDOnlineRequestActionType actionType;
	
	private long roomId;
	private long startIndex;
	private long endIndex;
	
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		@Override
		public HDOnlineRequestMessage createFromParcel(Parcel source) {
			
			HDOnlineRequestMessage message = new HDOnlineRequestMessage();
			// The action is stored by ordinal, so reordering the enum changes the meaning of
			// parcels already written. An out-of-range int throws here.
			message.actionType = HDOnlineRequestActionType.values()[source.readInt()];
			
			switch (message.actionType) {
			case OnlineUserNumber: 
				message.roomId = source.readLong();
				break;
			case OnlineUserList:
				message.roomId = source.readLong();
				message.startIndex = source.readLong();
				message.endIndex = source.readLong();
				break;
			case OnlineRoomList: 
				message.startIndex = source.readLong();
				message.endIndex = source.readLong();
				break;
			default:
				break;
			}
			
			return message;
		}

		@Override
		public HDOnlineRequestMessage[] newArray(int size) {
			return new HDOnlineRequestMessage[size];
		}
		
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// For example, OnlineUserList is written as one int followed by three longs: roomId,
		// startIndex and endIndex.
		dest.writeInt(actionType.ordinal());
		
		switch (actionType) {
		case OnlineUserNumber: 
			dest.writeLong(roomId);
			break;
		case OnlineUserList:
			dest.writeLong(roomId);
			dest.writeLong(startIndex);
			dest.writeLong(endIndex);
			break;
		case OnlineRoomList: 
			dest.writeLong(startIndex);
			dest.writeLong(endIndex);
			break;
		default:
			break;
		}
	}

	public HDOnlineRequestActionType getActionType() {
		return actionType;
	}
	
	/**
	 * The setters do not clear fields from an earlier call, but only the fields of the current
	 * action are parcelled or sent.
	 */
	public void setActionTypeToOnlineUserNumber(long roomId) {
		this.roomId = roomId;
		this.actionType = HDOnlineRequestActionType.OnlineUserNumber;
	}
	
	public void setActionTypeToOnlineUserList(long roomId, long startIndex, long endIndex) {
		this.roomId = roomId;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.actionType = HDOnlineRequestActionType.OnlineUserList;
	}
	
	public void setActionTypeToOnlineRoomList(long startIndex, long endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.actionType = HDOnlineRequestActionType.OnlineRoomList;
	}

	public long getRoomId() {
		return roomId;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public long getEndIndex() {
		return endIndex;
	}

	@Override
	public String toString() {
		return "HDOnlineRequestMessage [actionType=" + actionType + ", roomId="
				+ roomId + ", startIndex=" + startIndex + ", endIndex="
				+ endIndex + "]";
	}

}
