/*
 * Carries a room request across an Android Parcel: a setActionTypeTo method picks the action and
 * fills the one field it uses, and writeToParcel and CREATOR write and read that field after the
 * action's ordinal. Both switches must stay in step for every action, since the Parcel holds no
 * field tags.
 */
package fm.dian.hddata.business.service.core.room;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * 
 * 类说明： 房间请求数据模型
 */
public class HDRoomRequestMessage extends HDDataSimpleMessage {

	/**
	 * Rebuilds a request from the ordinal and that action's payload only; fields belonging to
	 * other actions stay at their defaults, 0 or null.
	 */
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		@Override
		public HDRoomRequestMessage createFromParcel(Parcel in) {
			final HDRoomRequestMessage model = new HDRoomRequestMessage();
			// Reordering or inserting enum constants changes what an already-written ordinal
			// decodes to.
			model.actionType = HDRoomRequestActionType.values()[in.readInt()];
			switch (model.actionType) {
			case GetRoomByRoomId:
			case CancelRoomByRoomId:
				model.roomId = in.readLong();
				break;
			case UpdateRoom:
			case CreateRoom:
			// UpdatePasswd reads the full HDRoom layout, matching what writeToParcel writes for
			// it.
			case UpdatePasswd:
				final HDRoom room = new HDRoom();
				room.createFromParcel(in);
				model.room = room;
				break;
			case SearchRoom:
				model.webaddr = in.readString();
			default:
				break;
			}
			return model;
		}

		@Override
		public HDRoomRequestMessage[] newArray(int size) {
			return new HDRoomRequestMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(actionType.ordinal());
		switch (actionType) {
		case GetRoomByRoomId:
		case CancelRoomByRoomId:
			dest.writeLong(roomId);
			break;
		case UpdateRoom:
		case CreateRoom:
			this.room.writeToParcel(dest);
			break;
		case SearchRoom:
			dest.writeString(this.webaddr);
			break;
        case UpdatePasswd:
        	this.room.writeToParcel(dest);
		default:
			break;
		}
	}

	/**
	 * Null until a setActionTypeTo method runs; it selects which of roomId, room or webaddr is
	 * meaningful.
	 */
	private HDRoomRequestActionType actionType;

	private long roomId;
	private HDRoom room;
	private String webaddr;

	public long getRoomId() {
		return this.roomId;
	}

	public HDRoom getRoom() {
		return this.room;
	}

	public String getWebaddr() {
		return this.webaddr;
	}

	public void setActionTypeToGetRoomByRoomId(long roomId) {
		this.roomId = roomId;
		this.actionType = HDRoomRequestActionType.GetRoomByRoomId;
	}

	public void setActionTypeToCancelRoomByRoomId(long roomId) {
		this.roomId = roomId;
		this.actionType = HDRoomRequestActionType.CancelRoomByRoomId;
	}

	public void setActionTypeToUpdateRoom(HDRoom room) {
		this.room = room;
		this.actionType = HDRoomRequestActionType.UpdateRoom;
	}

	public void setActionTypeToCreateRoom(HDRoom room) {
		this.room = room;
		this.actionType = HDRoomRequestActionType.CreateRoom;
	}

	public void setActionTypeToSearchRoom(String webaddr) {
		this.webaddr = webaddr;
		this.actionType = HDRoomRequestActionType.SearchRoom;
	}
	
	/**
	 * Builds a fresh HDRoom holding only id, password and, for a 4-character password such as
	 * "1234", authType PASSWD; a null or "123" password leaves authType at HDRoom's default.
	 */
	public void setActionTypeToUpdatePasswd (long roomId, String passwd) {
		final HDRoom room = new HDRoom();
		room.roomId = roomId;
		room.passwd = passwd;
		if (passwd != null && passwd.length() == 4) {
			room.authType = HDRoom.PASSWD;
		}
		this.room = room;
		this.actionType = HDRoomRequestActionType.UpdatePasswd;
	}

	public HDRoomRequestActionType getActionType() {
		return this.actionType;
	}

	@Override
	public String toString() {
		return "HDRoomRequestMessage [actionType=" + this.actionType + ", roomId=" + this.roomId + ", room=" + this.room + ", webaddr=" + this.webaddr + "]";
	}

	/**
	 * 
	 * 类说明： 房间请求类型
	 */
	public enum HDRoomRequestActionType {
		GetRoomByRoomId, // 根据房间ID获取房间
		CancelRoomByRoomId,
		UpdateRoom, // 更新房间信息
		CreateRoom, // 创建房间
		SearchRoom, // 查询房间
		UpdatePasswd, //更改密码
	}
}
