/*
 * Describes a join-room or leave-room request as a parcelable message. Callers fill it through one
 * of the two setters, and writeToParcel and CREATOR carry it across a Parcel. The parcel holds the
 * action's enum ordinal first. JoinRoom then adds the password and the room id, and LeaveRoom adds
 * only the room id. Both sides use switch fall-through so that the room id always comes after the
 * password.
 */
package fm.dian.hddata.business.auth;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDAuthRequestMessage extends HDDataSimpleMessage {
    public enum HDAuthRequestActionType{
        JoinRoom, LeaveRoom
    }
    
    private HDAuthRequestActionType actionType;
    private long roomId;
    private String passwd;
    
    public HDAuthRequestActionType getActionType() {
        return actionType;
    }
    
    public long getRoomId() {
        return roomId;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setActionTypeToJoinRoom(long roomId, String passwd){
        this.roomId = roomId;
        this.passwd = passwd;
        this.actionType = HDAuthRequestActionType.JoinRoom;
    }

    /**
     * passwd is left as it was. writeToParcel skips the password for LeaveRoom, so any earlier
     * value stays in the object but is never written.
     */
    public void setActionTypeToLeaveRoom(long roomId){
        this.roomId = roomId;
        this.actionType = HDAuthRequestActionType.LeaveRoom;
    }
    
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        
        @Override
        public HDAuthRequestMessage[] newArray(int size) {
            return new HDAuthRequestMessage[size];
        }
        
        @SuppressWarnings("incomplete-switch")
        @Override
        public HDAuthRequestMessage createFromParcel(Parcel source) {
            HDAuthRequestMessage message = new HDAuthRequestMessage();
            // The action is decoded by ordinal, so reordering the HDAuthRequestActionType
            // constants would misread messages written with the old order.
            message.actionType = HDAuthRequestActionType.values()[source.readInt()];
            // JoinRoom carries the password followed by the room id
            switch (message.actionType) {
            case JoinRoom:
                message.passwd = source.readString();
            case LeaveRoom:
                message.roomId = source.readLong();
                break;
            }
            return message;
        }
    };

    @SuppressWarnings("incomplete-switch")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType.ordinal());
        switch (actionType) {
        // There is no break here on purpose: JoinRoom falls through to also write roomId, matching
        // the read order in createFromParcel.
        case JoinRoom:
            dest.writeString(passwd);
        case LeaveRoom:
            dest.writeLong(roomId);
            break;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("HDAuthRequestMessage [actionType=").append(actionType)
                .append(", roomId=").append(roomId).append(", passwd=")
                .append(passwd).append("]").toString();
    }
}
