/*
 * Carries one admin request through an Android Parcel. A caller picks the action with one of the
 * setActionTypeTo methods, which also fills the ids that action needs. writeToParcel then writes
 * the action's ordinal followed by only those ids. CREATOR reads the same layout back and uses the
 * ordinal to decide how many longs follow, so the write switch and the read switch must stay in
 * step.
 */
package fm.dian.hddata.business.service.core.admin;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDAdminRequestMessage extends HDDataSimpleMessage {

    /**
     * Reads in exactly the order writeToParcel writes. For example, AddAdmin for room 5 and user 9
     * arrives as int 1, long 5, long 9.
     */
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDAdminRequestMessage createFromParcel(Parcel source) {
            HDAdminRequestMessage message = new HDAdminRequestMessage();
            // An int outside the enum's range makes values()[...] throw
            // ArrayIndexOutOfBoundsException before any id is read.
            message.actionType = HDAdminRequestActionType.values()[source.readInt()];
            switch (message.actionType) {
                case GetAdminByRoomId:
                    message.roomId = source.readLong();
                    break;
                case AddAdmin:
                case CancelAdmin:
                    message.roomId = source.readLong();
                    message.userId = source.readLong();
                    break;
                default:
                    break;

            }

            return message;
        }

        @Override
        public HDAdminRequestMessage[] newArray(int size) {
            return new HDAdminRequestMessage[size];
        }
    };
    /**
     * Starts null. One of the setActionTypeTo methods must run before writeToParcel, because
     * ordinal() is called on this field.
     */
    private HDAdminRequestActionType actionType;

    private long roomId;

    private long userId;

    public HDAdminRequestMessage() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The ordinal goes first so the reader knows which ids follow.
        dest.writeInt(actionType.ordinal());
        switch (actionType) {
            // Only roomId is sent for this action, so a reader of the parcel gets 0 for userId.
            case GetAdminByRoomId:
                dest.writeLong(roomId);
                break;
            case AddAdmin:
            case CancelAdmin:
                dest.writeLong(roomId);
                dest.writeLong(userId);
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

    /**
     * Leaves userId untouched. It is not written for this action anyway.
     */
    public void setActionTypeToGetAdminByRoomId(long roomId) {
        this.roomId = roomId;
        this.actionType = HDAdminRequestActionType.GetAdminByRoomId;
    }

    public void setActionTypeToAddAdmin(long roomId, long userId) {
        this.roomId = roomId;
        this.userId = userId;
        this.actionType = HDAdminRequestActionType.AddAdmin;
    }

    public void setActionTypeToCancelAdmin(long roomId, long userId) {
        this.roomId = roomId;
        this.userId = userId;
        this.actionType = HDAdminRequestActionType.CancelAdmin;
    }

    public HDAdminRequestActionType getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "HDAdminRequestMessage [actionType=" + actionType + ", roomId=" + roomId + ", userId=" + userId + "]";
    }

    /**
     * Constant order is part of the parcel format because ordinals are written. Reordering or
     * inserting constants changes how existing parcels decode.
     */
    public enum HDAdminRequestActionType {

        GetAdminByRoomId,
        AddAdmin,
        CancelAdmin
    }
}
