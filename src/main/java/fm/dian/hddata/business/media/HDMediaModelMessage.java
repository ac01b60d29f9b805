/*
 * Carries the result of a media request back to the caller: the response status inherited from
 * HDDataSimpleMessage and the action type from the server's reply. It is parcelled as status, then
 * a null flag, then the action type, and CREATOR reads the same fields in the same order.
 */
package fm.dian.hddata.business.media;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.media.HDMediaActionType.MediaActionType;

public class HDMediaModelMessage extends
		HDDataSimpleMessage {

	private MediaActionType actionType; // 操作类型

	@Override
	public String toString() {
		return "HDMediaModelMessage [" + "responseStatus=" + responseStatus + " actionType=" + actionType + "]";
	}

	@Override
	public boolean isNull() {
		// Marks the message empty when no action type is set; otherwise the inherited flag is
		// returned as it stands.
		if (actionType == null) {
			isNull = true;
		}
		return isNull;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		// isNull() is called here, before the field is tested below, so the flag reflects a
		// missing action type.
		dest.writeInt(isNull() ? 1 : 0);
		if (isNull) {
			return;
		}

		dest.writeInt(actionType.ordinal());
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDMediaModelMessage createFromParcel(Parcel source) {
			HDMediaModelMessage message = new HDMediaModelMessage();
			message.setResponseStatus(source.readInt());

			boolean isNull = source.readInt() == 1;

			if (isNull) {
				return message;
			}

			message.actionType = MediaActionType.values()[source.readInt()];

			return message;
		}

		public HDMediaModelMessage[] newArray(int size) {
			return new HDMediaModelMessage[size];
		}
	};

	public MediaActionType getActionType() {
		return actionType;
	}

	public void setActionType(MediaActionType actionType) {
		this.actionType = actionType;
	}
}
