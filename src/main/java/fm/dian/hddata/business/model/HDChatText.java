/*
 * Adds a text body to a chat record. Its Parcel layout is HDChat's five fields followed by the
 * text.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessageType;

public class HDChatText extends HDChat {

	private static final long serialVersionUID = -2032043713542173150L;

    public String data = "";


    public HDChatText() {
        super();
        messageType = GroupChatMessageType.TEXT;
    }

    @Override
    public void writeToParcel(Parcel out) {
        // The base fields go first so that createFromParcel, which also calls super first, reads
        // them back at the same positions.
        super.writeToParcel(out);
        out.writeString(data);
    }
    
    @Override
    public HDChatText createFromParcel(Parcel in) {
        super.createFromParcel(in);
    	this.data = in.readString();
    	return this;
    }
    
    @Override
	public String toString() {
		return "HDChatText [" + super.toString() + ", data=" + data + "]";
	}
    

}
