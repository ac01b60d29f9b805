/*
 * Carries one blackboard publish (version, card ids and current card id) and moves it through an
 * Android Parcel. A current card id of 0 marks the message as null; writeToParcel then writes only
 * the flag. Otherwise it writes the flag, the list, the current card id and then the version
 * through its own writeToParcel. CREATOR reads these back in the same order and returns an empty
 * message when the flag is 1.
 */
package fm.dian.hddata.business.publish.blackboard;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.List;

public class HDBlackboardPublishModelMessage extends HDDataPublishMessage {
	private HDVersion version;
	/**
	 * Stays null on a message read back from a parcel as null.
	 */
	private List<Long> cardIds;
	private long currentCardId;

	
	/**
	 * Only ever sets the inherited flag, never clears it, so a message once seen with card id 0
	 * stays null.
	 */
	@Override
	public boolean isNull() {
		if(currentCardId == 0){
			isNull = true;
		}
		return isNull;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Calling isNull() here makes sure the field read on the next line is up to date.
		dest.writeInt(isNull() ? 1 : 0);
		if(isNull){
			return;
		}
		
		// Write order must match createFromParcel; for example cards [3,5] with current 5 write 0,
		// the list, 5, then the version.
		dest.writeList(cardIds);
		dest.writeLong(currentCardId);
		// A non-null message needs a version here; HDBlackboardPublish sets one before it sets any
		// card id.
		version.writeToParcel(dest);
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDBlackboardPublishModelMessage createFromParcel(Parcel source) {
			HDBlackboardPublishModelMessage message = new HDBlackboardPublishModelMessage();
			
			boolean isNull = source.readInt() == 1;
			if(isNull){
				// Returned with all fields at their defaults: null list, card id 0 and null
				// version.
				return message;
			}
			
			// Uses the Long class loader to rebuild the list elements written by writeList.
			message.cardIds = source.readArrayList(Long.class.getClassLoader());
			message.currentCardId = source.readLong();
			
			HDVersion version = new HDVersion();
			version.createFromParcel(source);
			
			message.setVersion(version);
			
			return message;
		}

		public HDBlackboardPublishModelMessage[] newArray(int size) {
			return new HDBlackboardPublishModelMessage[size];
		}
	};

	public List<Long> getCardIds() {
		return cardIds;
	}

	public void setCardIds(List<Long> cardIds) {
		this.cardIds = cardIds;
	}

	public long getCurrentCardId() {
		return currentCardId;
	}

	public void setCurrentCardId(long currentCardId) {
		this.currentCardId = currentCardId;
	}

	public HDVersion getVersion() {
		return version;
	}

	public void setVersion(HDVersion version) {
		this.version = version;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HDBlackboardPublishModelMessage [version=");
		builder.append(version);
		builder.append(", cardIds=");
		builder.append(cardIds);
		builder.append(", currentCardId=");
		builder.append(currentCardId);
		builder.append("]");
		return builder.toString();
	}
	
}
