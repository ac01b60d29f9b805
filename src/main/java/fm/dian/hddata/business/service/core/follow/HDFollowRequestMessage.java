/*
 * Carries one follow request across a Parcel. One of the four setters picks the action type and
 * stores only the ids that action needs, and the other id keeps its default of zero. writeToParcel
 * writes the action's ordinal and then those ids, and CREATOR reads them back in the same order. A
 * setter must run before writeToParcel, because writeToParcel reads actionType.ordinal().
 */
package fm.dian.hddata.business.service.core.follow;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDFollowRequestMessage extends HDDataSimpleMessage {

	private HDFollowRequestActionType actionType;
	private long roomId;
	private long userId;

	/**
	 * Rebuilds a message by turning the leading int back into an enum through values(), so writer
	 * and reader must share the same constant order; for example, ordinal 2 becomes AddFollow and
	 * is followed by roomId and then userId.
	 */
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDFollowRequestMessage createFromParcel(Parcel in) {
			HDFollowRequestMessage requestMessage = new HDFollowRequestMessage();
			requestMessage.actionType = HDFollowRequestActionType.values()[in.readInt()];
			switch (requestMessage.actionType) {
			case GetFollowByRoomId:
				requestMessage.roomId = in.readLong();
				break;
			case GetFollowByUserId:
				requestMessage.userId = in.readLong();
				break;
			case AddFollow:
			case CancelFollow:
				requestMessage.roomId = in.readLong();
				requestMessage.userId = in.readLong();
				break;
			default:
				break;
			}
			return requestMessage;
		}

		public HDFollowRequestMessage[] newArray(int size) {
			return new HDFollowRequestMessage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ordinal goes first because CREATOR switches on it to know how many longs follow.
		dest.writeInt(actionType.ordinal());
		switch (actionType) {
		case GetFollowByRoomId:
			dest.writeLong(roomId);
			break;
		case GetFollowByUserId:
			dest.writeLong(userId);
			break;
		// Add and cancel write roomId before userId, the same order that CREATOR reads them in.
		case AddFollow:
		case CancelFollow:
			dest.writeLong(roomId);
			dest.writeLong(userId);
			break;
		default:
			break;
		}
	}

	public long getRoomId() {
		return roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setActionTypeToGetFollowByRoomId(long roomId) {
		this.roomId = roomId;
		this.actionType = HDFollowRequestActionType.GetFollowByRoomId;
	}

	public void setActionTypeToGetFollowByUserId(long userId) {
		this.userId = userId;
		this.actionType = HDFollowRequestActionType.GetFollowByUserId;
	}

	public void setActionTypeToAddFollow(long roomId, long userId) {
		this.roomId = roomId;
		this.userId = userId;
		this.actionType = HDFollowRequestActionType.AddFollow;
	}

	public void setActionTypeToCancelFollow(long roomId, long userId) {
		this.roomId = roomId;
		this.userId = userId;
		this.actionType = HDFollowRequestActionType.CancelFollow;
	}

	public HDFollowRequestActionType getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return new StringBuilder("HDFollowRequestMessage [actionType=")
				.append(actionType).append(", roomId=").append(roomId)
				.append(", userId=").append(userId).append("]").toString();
	}

	/**
	 * The position of each constant is its value on the wire, so new constants belong at the end
	 * and existing ones must not be reordered.
	 */
	public static enum HDFollowRequestActionType {
		GetFollowByRoomId, GetFollowByUserId, AddFollow, CancelFollow
	}

}
