/*
 * A parcelable request for ignore data: one of three action types plus a room id and, for add and
 * cancel, a user id. Each setActionTypeTo... method sets the ids and the action type together, so
 * a message is built by calling exactly one of them. writeToParcel and CREATOR share one layout:
 * the action ordinal as an int, then roomId, then userId only for AddIgnore and CancelIgnore.
 */
package fm.dian.hddata.business.service.core.ignore;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDIgnoreRequestMessage extends HDDataSimpleMessage {

    /**
     * The constant order is part of the parcel format because ordinals are written, so reordering
     * or inserting constants changes how a written int decodes.
     */
    public static enum HDIgnoreRequestActionType {
        GetIgnoreByRoomId,
        AddIgnore,
        CancelIgnore,
    }

    private HDIgnoreRequestActionType actionType;
    private long roomId;
    /**
     * Left at 0 for GetIgnoreByRoomId, which neither sets nor parcels it.
     */
    private long userId;
    



    // **************************************************************************************************************//
    //                                    Parcelable Related Functions                                               //
    // **************************************************************************************************************//
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() { 
        public HDIgnoreRequestMessage createFromParcel(Parcel source) { 
            HDIgnoreRequestMessage message = new HDIgnoreRequestMessage();
            // An int outside the enum's range throws ArrayIndexOutOfBoundsException here. The
            // reads below must stay in step with writeToParcel.
            message.actionType = HDIgnoreRequestActionType.values()[source.readInt()];
            switch (message.actionType) {
                case GetIgnoreByRoomId:
                    message.roomId = source.readLong();
                    break;
                case AddIgnore:
                case CancelIgnore:
                    message.roomId = source.readLong();
                    message.userId = source.readLong();
                    break;
                default:
                    break;
            }
            return message;
        } 
  
        public HDIgnoreRequestMessage[] newArray(int size) { 
            return new HDIgnoreRequestMessage[size]; 
        } 
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Throws NullPointerException if no setter was called, because actionType is still null.
        dest.writeInt(this.actionType.ordinal());
        switch (this.actionType) {
            case GetIgnoreByRoomId:
                dest.writeLong(this.roomId);
                break;
            case AddIgnore:
            case CancelIgnore:
                dest.writeLong(this.roomId);
                dest.writeLong(this.userId);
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

    public void setActionTypeToGetIgnoreByRoomId(long roomId) {
        this.roomId = roomId;
        this.actionType = HDIgnoreRequestActionType.GetIgnoreByRoomId;
    }

    public void setActionTypeToAddIgnore(long roomId, long userId) {
        this.roomId = roomId;
        this.userId = userId;
        this.actionType = HDIgnoreRequestActionType.AddIgnore;
    }

    public void setActionTypeToCancelIgnore(long roomId, long userId) {
        this.roomId = roomId;
        this.userId = userId;
        this.actionType = HDIgnoreRequestActionType.CancelIgnore;
    }

    public HDIgnoreRequestActionType getActionType(){
        return this.actionType;
    }

    @Override
    public String toString() {
        return "HDIgnoreRequestMessage [actionType=" + this.actionType + ", roomId=" + this.roomId + ", userId=" + this.userId + "]";
    }


}
