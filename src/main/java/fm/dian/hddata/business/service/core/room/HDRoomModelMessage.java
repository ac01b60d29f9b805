/*
 * Carries a single room in a data-channel message and writes it to an Android Parcel and back.
 * writeToParcel writes the response status ordinal and a null flag. Only when a room is present
 * does it add the action type ordinal and then the room's own fields. CREATOR reads the same
 * values in the same order, so the two must be changed together. A message without a room stops
 * after the flag, which leaves the action type at its default on the receiving side.
 */
package fm.dian.hddata.business.service.core.room;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.service.core.room.HDRoomRequestMessage.HDRoomRequestActionType;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * Room business.
 */
public class HDRoomModelMessage extends HDDataSimpleMessage {

    private HDRoomRequestActionType actionType = HDRoomRequestActionType.GetRoomByRoomId;
    
    private HDRoom room;
    
    /*
     * (non-Javadoc)
     * 
     * @see fm.dian.hddata.channel.message.HDDataSimpleMessage#isNull()
     */
    @Override
    public boolean isNull() {
        // Sets the inherited flag when there is no room but does not reset it when there is one,
        // so a flag already true stays true.
        if (room == null) {
            isNull = true;
        }

        return isNull;
    }
    
    public HDRoom getRoom() {
		return room;
	}

	public void setRoom(HDRoom room) {
		this.room = room;
	}

    /**
     * @return the actionType
     */
    public HDRoomRequestActionType getActionType() {
        return actionType;
    }
    
    /**
     * @param actionType the actionType to set
     */
    public void setActionType(HDRoomRequestActionType actionType) {
        this.actionType = actionType;
    }
	
    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(getResponseStatus().ordinal());
        dest.writeInt(isNull() ? 1 : 0);
        // Reads the field just set by isNull() above, so nothing after the flag is written for an
        // empty message.
        if(isNull) return;
        
        dest.writeInt(actionType.ordinal());
        
        this.room.writeToParcel(dest);
    }
    
    // Parcelable Part
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
    	public HDRoomModelMessage createFromParcel(Parcel source) {
    		HDRoomModelMessage message = new HDRoomModelMessage();
    		message.setResponseStatus(source.readInt());
    		boolean isNull = source.readInt() == 1;
    		if(isNull) return message;
    		
    		// The action type is decoded by ordinal, so the order of the enum constants must match
    		// on both sides.
    		message.setActionType(HDRoomRequestActionType.values()[source.readInt()]);
    	    
    		HDRoom room = new HDRoom();
    		room.createFromParcel(source);
    		message.setRoom(room);
    		
    		return message;
    	}

    	public HDRoomModelMessage[] newArray(int size) {
    		return new HDRoomModelMessage[size];
    	}
    };

    @Override
    public String toString() {
        return new StringBuilder("HDRoomModelMessage [responseStatus=")
                .append(responseStatus)
                .append(" room=")
                .append(room)
                .append("]").toString();
    }
    
}
