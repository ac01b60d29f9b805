/*
 * Carries one chat action (a text to send, or a fetch query) across processes as a Parcelable. The
 * parcel layout is the action ordinal followed by the payload of that action only, and
 * createFromParcel reads it back in the same order.
 */
package fm.dian.hddata.business.chat;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDChatFetch;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * Request model for group chat: a text to send, or which chats to fetch.
 */
public class HDChatRequestMessage extends HDDataSimpleMessage {

	/**
	 * Parcels store the ordinal, so reordering these constants changes how parcels are read.
	 */
	public static enum HDChatRequestActionType {
		SendText, Fetch
	}

	private HDChatRequestActionType actionType; // 操作类型
	private HDChatText chatText;
	private HDChatFetch fetch;

	@Override
	public String toString() {
		return "HDChatRequestMessage [actionType=" + actionType + ", chatText=" + chatText + ", fetch=" + fetch + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// actionType must be set first through one of the setters; the switch then writes only the
		// matching payload.
		dest.writeInt(actionType.ordinal());
		switch (actionType) {
		case SendText:
			chatText.writeToParcel(dest);
			break;
		case Fetch:
			fetch.writeToParcel(dest);
			break;
		}
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDChatRequestMessage createFromParcel(Parcel source) {
			HDChatRequestMessage message = new HDChatRequestMessage();
			// Maps the stored ordinal back to its constant; for example, 1 reads as Fetch, and the
			// fetch payload is read next.
			message.actionType = HDChatRequestActionType.values()[source.readInt()];
			switch (message.actionType) {
			case SendText:
				message.chatText = new HDChatText().createFromParcel(source);
				break;
			case Fetch:
				message.fetch = new HDChatFetch().createFromParcel(source);
				break;
			}
			return message;
		}

		public HDChatRequestMessage[] newArray(int size) {
			return new HDChatRequestMessage[size];
		}
	};

	public HDChatRequestActionType getActionType() {
		return actionType;
	}

	public HDChatText getChatText() {
		return chatText;
	}

	public HDChatFetch getFetch() {
		return fetch;
	}

	/**
	 * Neither setter clears the other payload; only the one matching actionType is parceled or
	 * read by the request handler.
	 */
	public void setActionTypeToSendText(HDChatText chatText) {
		this.actionType = HDChatRequestActionType.SendText;
		this.chatText = chatText;
	}

	public void setActionTypeToFetch(HDChatFetch fetch) {
		this.actionType = HDChatRequestActionType.Fetch;
		this.fetch = fetch;
	}
}
