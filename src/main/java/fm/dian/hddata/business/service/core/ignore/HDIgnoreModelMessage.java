/*
 * Carries the result of a room-ignore request across an Android Parcel, with a payload that
 * depends on the action type. writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order: response status, a null flag, then action ordinal, room id, the
 * action-specific ignore data, rooms and users. isNull decides whether anything past the flag is
 * written.
 */
package fm.dian.hddata.business.service.core.ignore;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class HDIgnoreModelMessage extends HDDataSimpleMessage {

	private HDIgnoreRequestMessage.HDIgnoreRequestActionType actionType;// 操作类型
	private HDRoomUserIgnore ignore;// 单个屏蔽记录
	private List<HDRoomUserIgnore> ignores;// 屏蔽列表
	private List<HDRoom> rooms;// 关联房间
	private List<HDUser> users;// 关联用户
	private long roomId;

	public final static Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		@Override
		public HDIgnoreModelMessage createFromParcel(Parcel source) {
			HDIgnoreModelMessage result = new HDIgnoreModelMessage();
			result.setResponseStatus(source.readInt());
			// A flag of 1 means the sender stopped here, so the result keeps a null action type, a
			// zero room id and null lists.
			boolean isNull = source.readInt() == 1;
			if (isNull)
				return result;
			// The action travels as its enum ordinal, so both sides need the same constant order.
			result.actionType = HDIgnoreRequestMessage.HDIgnoreRequestActionType.values()[source.readInt()];
			result.roomId = source.readLong();
			switch (result.actionType) {
			case GetIgnoreByRoomId: {
				result.ignores = source.readArrayList(HDRoomUserIgnore.class.getClassLoader());
				break;
			}
			case AddIgnore:
			case CancelIgnore: {
				HDRoomUserIgnore roomUserIgnore = new HDRoomUserIgnore();
				// Reads in place, so it relies on HDRoomUserIgnore consuming exactly what its
				// writeToParcel wrote.
				roomUserIgnore.createFromParcel(source);
				result.ignore = roomUserIgnore;
				break;
			}
			default:
				break;
			}

			// Rooms and users follow the payload for every action, including the default case.
			result.rooms = source.readArrayList(HDRoom.class.getClassLoader());
			result.users = source.readArrayList(HDUser.class.getClassLoader());
			return result;
		}

		@Override
		public HDIgnoreModelMessage[] newArray(int size) {
			return new HDIgnoreModelMessage[size];
		}

	};

	/**
	 * A null action type counts as null. GetIgnoreByRoomId is never made null here, since a
	 * missing list becomes an empty one, while Add and Cancel count as null without a single
	 * record. The assignments set the inherited field, so once true it stays true.
	 */
	@Override
	public boolean isNull() {
		if (actionType == null) {
			return isNull = true;
		}
		switch (actionType) {
		case GetIgnoreByRoomId: {
			if (null == ignores)
				ignores = new ArrayList<HDRoomUserIgnore>();
			break;
		}
		case AddIgnore:
		case CancelIgnore: {
			if (null == ignore)
				isNull = true;
			break;
		}
		default:
			break;
		}
		return isNull;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(this.getResponseStatus().ordinal());
		// This local shadows the field that isNull may have just set.
		boolean isNull = isNull();
		dest.writeInt(isNull ? 1 : 0);
		if (isNull)
			return;
		dest.writeInt(actionType.ordinal());
		dest.writeLong(roomId);
		switch (actionType) {
		case GetIgnoreByRoomId: {
			dest.writeList(ignores);
			break;
		}
		case AddIgnore:
		case CancelIgnore: {
			ignore.writeToParcel(dest);
			break;
		}
		default:
			break;
		}
		// An empty list is substituted and kept on the message, so the reader always finds both
		// lists.
		if (null == rooms)
			rooms = new ArrayList<HDRoom>();
		dest.writeList(rooms);
		if (null == users)
			users = new ArrayList<HDUser>();
		dest.writeList(users);
	}

	public HDIgnoreRequestMessage.HDIgnoreRequestActionType getActionType() {
		return actionType;
	}

	public void setActionType(HDIgnoreRequestMessage.HDIgnoreRequestActionType actionType) {
		this.actionType = actionType;
	}

	public HDRoomUserIgnore getIgnore() {
		return ignore;
	}

	public void setIgnore(HDRoomUserIgnore ignore) {
		this.ignore = ignore;
	}

	public List<HDRoomUserIgnore> getIgnores() {
		return ignores;
	}

	public void setIgnores(List<HDRoomUserIgnore> ignores) {
		this.ignores = ignores;
	}

	public List<HDRoom> getRooms() {
		return rooms;
	}

	public void setRooms(List<HDRoom> rooms) {
		this.rooms = rooms;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public List<HDUser> getUsers() {
		return users;
	}

	public void setUsers(List<HDUser> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "HDIgnoreModelMessage [actionType=" + actionType + ", ignore=" + ignore + ", ignores=" + ignores + ", rooms=" + rooms
				+ ", users=" + users + ", roomId=" + roomId + ", responseStatus=" + responseStatus + "]";
	}

}
