/*
 * Parcelable request describing either a plain heartbeat or a media heartbeat. One of the two
 * setters picks the kind and fills its fields, and the other kind's fields keep their defaults.
 * writeToParcel writes the action ordinal, then only that kind's fields. CREATOR switches on the
 * ordinal to read those fields back in the same order.
 */
package fm.dian.hddata.business.heartbeat;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class HDHeartbeatRequestMessage extends HDDataSimpleMessage {
	
	// 请求类型
	private HDHeartbeatRequestActionType actionType;
	// 房间id
	private long roomId;
	/**
	 * Meaningful only for MediaHeartbeat; it is written to the parcel as 1 or 0.
	 */
	private boolean isAudioLiving;
	// 服务版本数据
	private List<HDVersion> versions;
	
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDHeartbeatRequestMessage createFromParcel(Parcel source) {
			HDHeartbeatRequestMessage message = new HDHeartbeatRequestMessage();
			// The ordinal indexes values(), so the enum order must be the same on both sides of
			// the parcel.
			message.actionType = HDHeartbeatRequestActionType.values()[source.readInt()];
			
			switch (message.actionType) {
			case Heartbeat:
				message.roomId = source.readLong();
				// Only Heartbeat messages carry versions; a parceled MediaHeartbeat comes back
				// with versions null.
				message.versions = source.readArrayList(HDVersion.class.getClassLoader());
				break;
			case MediaHeartbeat:
				message.roomId = source.readLong();
				message.isAudioLiving = source.readInt() == 1;
				break;
			}
			
			return message;
		}

		public HDHeartbeatRequestMessage[] newArray(int size) {
			return new HDHeartbeatRequestMessage[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// actionType must be set by one of the setters first; a null actionType throws here.
		dest.writeInt(actionType.ordinal());
		
		switch (actionType) {
		case Heartbeat:
			dest.writeLong(roomId);
			// A null list is replaced by an empty one and stored in the field, so the reader
			// always receives a list.
			if (this.versions == null) {
				this.versions = new ArrayList<HDVersion>(); 
			}
			dest.writeList(this.versions);
			break;
		case MediaHeartbeat:
			dest.writeLong(roomId);
			dest.writeInt(isAudioLiving ? 1 : 0);
			break;
		}
	}

	public HDHeartbeatRequestActionType getActionType() {
		return actionType;
	}

	public long getRoomId() {
		return roomId;
	}

	public List<HDVersion> getVersions() {
		return versions;
	}
	
	public boolean isAudioLiving() {
		return isAudioLiving;
	}

	/**
	 * 设置心跳请求
	 */
	public void setActionTypeToHeartbeat(
			long roomId, List<HDVersion> versions) {
		// The list is stored as given, and a null list is later replaced by an empty one when the
		// message is written to a parcel.
		this.roomId = roomId;
		this.versions = versions;
		this.actionType = HDHeartbeatRequestActionType.Heartbeat;
	}
	
	/**
	 * 设置音频心跳请求
	 */
	public void setActionTypeToMediaHeartbeat(long roomId, boolean isAudioLiving) {
		this.roomId = roomId;
		this.isAudioLiving = isAudioLiving;
		this.actionType = HDHeartbeatRequestActionType.MediaHeartbeat;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HDHeartbeatRequestMessage [");
		sb.append("actionType=");
		sb.append(actionType);
		
		sb.append(", roomId=");
		sb.append(roomId);
		
		sb.append(", isAudioLiving=");
		sb.append(isAudioLiving);
		
		sb.append(", versions=");
		sb.append(versions);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Ordinals are the values written to the parcel, so reordering these constants changes what
	 * existing parcels decode to.
	 */
	public enum HDHeartbeatRequestActionType {
		Heartbeat, MediaHeartbeat
	}
}
