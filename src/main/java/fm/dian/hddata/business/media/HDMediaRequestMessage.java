/*
 * Parcelable request message naming which media action to perform; HDMediaHandler builds it and
 * HDMediaRequestHandler reads it. Only the action type is parcelled, as its ordinal, unlike
 * HDMediaModelMessage, which also writes a status and a null flag.
 */
package fm.dian.hddata.business.media;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDMediaRequestMessage extends HDDataSimpleMessage {

	public static enum HDMediaRequestActionType {
		SpeakStart, SpeakStop
	}

	private HDMediaRequestActionType actionType; // 操作类型

	@Override
	public String toString() {
		return "HDMediaRequestMessage [" + "actionType=" + actionType + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(actionType.ordinal());
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDMediaRequestMessage createFromParcel(Parcel source) {
			HDMediaRequestMessage message = new HDMediaRequestMessage();

			// Reads the ordinal written by writeToParcel, so the enum order of
			// HDMediaRequestActionType must stay fixed.
			message.actionType = HDMediaRequestActionType.values()[source.readInt()];

			return message;
		}

		public HDMediaRequestMessage[] newArray(int size) {
			return new HDMediaRequestMessage[size];
		}
	};

	public HDMediaRequestActionType getActionType() {
		return actionType;
	}

	public void setActionTypeToSpeakStart() {
		this.actionType = HDMediaRequestActionType.SpeakStart;
	}
	
	public void setActionTypeToSpeakStop() {
		this.actionType = HDMediaRequestActionType.SpeakStop;
	}
}
