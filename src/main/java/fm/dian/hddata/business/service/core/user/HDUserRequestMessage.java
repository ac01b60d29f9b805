/*
 * Carries one user request across a Parcel: either a user id to fetch or an HDUser to write,
 * chosen by a core action type. Each setter stores its payload and sets the type, and
 * writeToParcel and CREATOR both use that type to decide the layout. The parcel holds the action
 * type's int value first, then a long user id for FETCH_MYSQL or the user's own parcel form for
 * WRITE_MYSQL, and reading must follow that same order.
 */
package fm.dian.hddata.business.service.core.user;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.core.HDCoreActionType;

public class HDUserRequestMessage extends HDDataSimpleMessage {

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		@Override
		public HDUserRequestMessage createFromParcel(Parcel source) {
			HDUserRequestMessage message = new HDUserRequestMessage();
			// valueOf turns the int back into its enum constant, so FETCH_MYSQL_VALUE and
			// WRITE_MYSQL_VALUE written by writeToParcel come back as FETCH_MYSQL and WRITE_MYSQL.
			message.actionType = HDCoreActionType.CoreActionType.valueOf(source.readInt());
			switch (message.actionType) {
			case FETCH_MYSQL:
				message.userId = source.readLong();
				break;
			case WRITE_MYSQL:
				HDUser user = new HDUser();
				user.createFromParcel(source);
				message.user = user;
				break;
			default:
				break;
			}
			return message;
		}

		@Override
		public HDUserRequestMessage[] newArray(int size) {
			return new HDUserRequestMessage[size];
		}
	};

	private HDCoreActionType.CoreActionType actionType;

	private long userId;

	private HDUser user;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		switch (actionType) {
		case FETCH_MYSQL:
			dest.writeInt(HDCoreActionType.CoreActionType.FETCH_MYSQL_VALUE);
			dest.writeLong(userId);
			break;
		case WRITE_MYSQL:
			dest.writeInt(HDCoreActionType.CoreActionType.WRITE_MYSQL_VALUE);
			user.writeToParcel(dest);
			break;
		default:
			break;
		}
	}

	public long getUserId() {
		return userId;
	}

	public HDUser getUser() {
		return user;
	}

	public void setActionTypeToGetUserByUserId(long userId) {
		this.userId = userId;
		actionType = HDCoreActionType.CoreActionType.FETCH_MYSQL;
	}

	/**
	 * Each setter leaves the other payload field as it was; after a type change, the earlier id or
	 * user stays in the object but is not written to the parcel.
	 */
	public void setActionTypeToUpdateUser(HDUser user) {
		this.user = user;
		actionType = HDCoreActionType.CoreActionType.WRITE_MYSQL;
	}

	public HDCoreActionType.CoreActionType getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return new StringBuilder("HDUserRequestMessage [actionType=")
				.append(actionType).append(", userId=").append(userId)
				.append(", user=").append(user).append("]").toString();
	}

}
