/*
 * Heartbeat reply passed back through the data channel, carrying a response status and the room
 * id. writeToParcel writes the status ordinal, then a null flag, then the room id only when the
 * message is not null. CREATOR reads back in that same order.
 */
package fm.dian.hddata.business.heartbeat;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDHeartbeatModelMessage extends HDDataSimpleMessage {
	private long roomId = 0;
	
	public HDHeartbeatModelMessage() {
	}
	
	/**
	 * A room id of 0 sets the inherited flag to true; nothing here sets it back to false, so the
	 * flag keeps whatever value it last had.
	 */
	@Override
	public boolean isNull() {
		if( this.roomId == 0 )
			isNull = true;
		return isNull;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match createFromParcel: status ordinal, null flag, then the room id.
		dest.writeInt(getResponseStatus().ordinal());
		dest.writeInt(isNull() ? 1 : 0);
		
		if( isNull )
			return;
		
		// 有数据传输
		dest.writeLong(roomId);
	}
	
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDHeartbeatModelMessage createFromParcel(Parcel source) {
			HDHeartbeatModelMessage message = new HDHeartbeatModelMessage();
			// The status is rebuilt from the ordinal int written by writeToParcel.
			message.setResponseStatus(source.readInt());
			boolean isNull = source.readInt() == 1;
			if (isNull)
				return message;
			
			message.roomId = source.readLong();

			return message;
		}

		public HDHeartbeatModelMessage[] newArray(int size) {
			return new HDHeartbeatModelMessage[size];
		}
	};

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HDHeartbeatModelMessage [");
		sb.append("responseStatus=");
		sb.append(responseStatus);
		sb.append(" roomId=");
		sb.append(roomId);
		sb.append("]");
		return sb.toString();
	}
}
