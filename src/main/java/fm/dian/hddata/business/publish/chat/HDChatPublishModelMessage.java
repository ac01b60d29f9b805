/*
 * Parcelable carrier for one chat and its version. writeToParcel and CREATOR must agree on the
 * order: a null flag int, then the chat, then the version.
 */
package fm.dian.hddata.business.publish.chat;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDChatPublishModelMessage extends HDDataPublishMessage {
	
	private HDChat chat;
	private HDVersion version;
	
	@Override
	public boolean isNull() {
		// The inherited flag latches: a null chat sets it to true, and nothing here resets it if a
		// chat is set later.
		if (chat==null) {
			isNull = true;
		}
		return isNull;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null message writes 1 and nothing else; the reader sees 1 and returns an empty model.
		dest.writeInt(isNull()?1:0);
		if (isNull) {
			return;
		}
		chat.writeToParcel(dest);
		// Only chat is checked by isNull, so version must also be set before writing, because it
		// is read back after the chat.
		version.writeToParcel(dest);
	}
	
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {  
        @Override  
        public HDChatPublishModelMessage createFromParcel(Parcel source) {  
        	HDChatPublishModelMessage model = new HDChatPublishModelMessage();
        	// The empty model returned here has a null chat, so its own isNull reports true.
        	boolean isModelNull = source.readInt()==1;
        	if (isModelNull) {
        		return model;
        	}
        	HDChat chat = new HDChat();
        	chat.createFromParcel(source);
        	model.setChat(chat);
        	HDVersion version = new HDVersion();
        	version.createFromParcel(source);
        	model.setVersion(version);
            return model;  
        }  
  
        @Override  
        public HDChatPublishModelMessage[] newArray(int size) {  
            return new HDChatPublishModelMessage[size];  
        }  
    };

	public HDChat getChat() {
		return chat;
	}

	public void setChat(HDChat chat) {
		this.chat = chat;
	}

	public HDVersion getVersion() {
		return version;
	}

	public void setVersion(HDVersion version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "HDChatPublishModelMessage [version=" + version + ", chat="
				+ chat + "]";
	}
	
}
