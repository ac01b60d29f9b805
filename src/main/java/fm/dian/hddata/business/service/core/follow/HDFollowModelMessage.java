/*
 * Carries the result of a follow request as an Android Parcelable message. writeToParcel writes
 * the response status, a null flag, the action type, the room and user ids, a payload that depends
 * on the action, and then the room and user lists. CREATOR reads the same fields back in the same
 * order, so the two must change together. isNull decides the flag and may fill in a missing list
 * as a side effect.
 */
package fm.dian.hddata.business.service.core.follow;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class HDFollowModelMessage extends HDDataSimpleMessage {
	private HDFollowRequestMessage.HDFollowRequestActionType actionType;
	private HDRoomUserFollow follow;
	private List<HDRoomUserFollow> follows;

	private List<HDRoom> rooms;
	private List<HDUser> users;
	private long roomId;
	private long userId;

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDFollowModelMessage createFromParcel(Parcel source) {
			HDFollowModelMessage message = new HDFollowModelMessage();
			message.setResponseStatus(source.readInt());
			// A flag of 1 ends reading here, so the action, ids and lists keep their defaults on
			// the receiving side.
			if (source.readInt() == 1) {
				return message;
			}
			// The action is sent as its ordinal, so reordering the enum constants breaks parcels
			// already written; an out-of-range value throws ArrayIndexOutOfBoundsException.
			message.actionType = HDFollowRequestMessage.HDFollowRequestActionType.values()[source.readInt()];
			message.roomId = source.readLong();
			message.userId = source.readLong();
			switch (message.actionType) {
			case AddFollow:
			case CancelFollow:
				HDRoomUserFollow follow = new HDRoomUserFollow();
				follow.createFromParcel(source);
				message.follow = follow;
				break;
			case GetFollowByRoomId:
			case GetFollowByUserId:
				message.follows = source.readArrayList(HDRoomUserFollow.class.getClassLoader());
				break;
			// Other actions carry no payload, so the room and user lists come straight after the
			// ids.
			default:
				break;
			}
			// writeToParcel always writes both lists (empty rather than null) once the flag is 0,
			// so both are always read.
			message.rooms = source.readArrayList(HDRoom.class.getClassLoader());
			message.users = source.readArrayList(HDUser.class.getClassLoader());
			return message;
		}

		public HDFollowModelMessage[] newArray(int size) {
			return new HDFollowModelMessage[size];
		}
	};

	@Override
	public boolean isNull() {
		if (actionType == null) {
			return isNull = true;
		}
		switch (actionType) {
		case AddFollow:
		case CancelFollow:
			if (follow == null) {
				isNull = true;
			}
			break;
		case GetFollowByRoomId:
		case GetFollowByUserId:
			if (follows == null) {
				follows = new ArrayList<HDRoomUserFollow>();
			}
			break;
		default:
			break;
		}
		return isNull;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		// Calling isNull first also replaces a null follows list, so writeList(follows) below never
		// writes null for the query actions.
		boolean isNull = isNull();
		dest.writeInt(isNull ? 1 : 0);
		if (isNull) {
			return;
		}
		dest.writeInt(actionType.ordinal());
		dest.writeLong(roomId);
		dest.writeLong(userId);
		switch (actionType) {
		case AddFollow:
		case CancelFollow:
			follow.writeToParcel(dest);
			break;
		case GetFollowByRoomId:
		case GetFollowByUserId:
			dest.writeList(follows);
			break;
		default:
			break;
		}
		// Null lists are replaced on the message itself, so after writing, getRooms and getUsers
		// return empty lists instead of null.
		if (rooms == null) {
			rooms = new ArrayList<HDRoom>();
		}
		dest.writeList(rooms);
		if (users == null) {
			users = new ArrayList<HDUser>();
		}
		dest.writeList(users);
	}

	public HDFollowRequestMessage.HDFollowRequestActionType getActionType() {
		return actionType;
	}

	public void setActionType(HDFollowRequestMessage.HDFollowRequestActionType actionType) {
		this.actionType = actionType;
	}

	public HDRoomUserFollow getFollow() {
		return follow;
	}

	public void setFollow(HDRoomUserFollow follow) {
		this.follow = follow;
	}

	public List<HDRoomUserFollow> getFollows() {
		return follows;
	}

	public void setFollows(List<HDRoomUserFollow> follows) {
		this.follows = follows;
	}

	public List<HDRoom> getRooms() {
		return rooms;
	}

	public void setRooms(List<HDRoom> rooms) {
		this.rooms = rooms;
	}

	public List<HDUser> getUsers() {
		return users;
	}

	public void setUsers(List<HDUser> users) {
		this.users = users;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HDFollowModelMessage [actionType=");
		builder.append(actionType);
		builder.append(", follow=");
		builder.append(follow);
		builder.append(", follows=");
		builder.append(follows);
		builder.append(", rooms=");
		builder.append(rooms);
		builder.append(", users=");
		builder.append(users);
		builder.append(", roomId=");
		builder.append(roomId);
		builder.append(", userId=");
		builder.append(userId);
		builder.append(", responseStatus=");
		builder.append(responseStatus);
		builder.append("]");
		return builder.toString();
	}
}
