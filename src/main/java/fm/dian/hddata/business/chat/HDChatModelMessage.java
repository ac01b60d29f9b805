/*
 * Carries a group chat response through a parcel: a response status, a null flag and, when not
 * null, the room id, the action type and, for FETCH, the chat list. writeToParcel evaluates
 * isNull() and stops right after the flag when it is set. CREATOR mirrors this by returning
 * immediately when it reads a flag of 1, which leaves roomId at 0 and actionType and chats null.
 * The order status, flag, room id, action ordinal, list must match exactly on both sides.
 */
package fm.dian.hddata.business.chat;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.group_chat.HDGroupChatActionType;

import java.util.List;

public class HDChatModelMessage extends HDDataSimpleMessage {
    
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDChatModelMessage createFromParcel(Parcel in) {
            HDChatModelMessage message = new HDChatModelMessage();
            
            message.setResponseStatus(in.readInt());
            
            if (in.readInt() == 1) {
                return message;
            }
            
            // Reached only when the writer sent flag 0, so roomId and the action ordinal are
            // present in the parcel.
            message.roomId = in.readLong();
            
            message.actionType = HDGroupChatActionType.GroupChatActionType.values()[in.readInt()];
            
            switch (message.actionType) {
                case FETCH:
                    // Only FETCH carries a list; for every other action chats stays null on the
                    // receiving side.
                    message.chats = in.readArrayList(HDChat.class.getClassLoader());
                    break;
                default:
                    break;
            }
            
            return message;
        }

        @Override
        public HDChatModelMessage[] newArray(int size) {
            return new HDChatModelMessage[size];
        }

    };

    /**
     * Only ever sets the inherited flag to true, never back to false, so a message that once
     * tested null stays null even after its fields are filled. It becomes null when no action is
     * set, when a SEND has roomId 0, or when a FETCH has no chat list.
     */
    @Override
    public boolean isNull() {
        if (actionType == null) {
            isNull = true;
        }
        else {
            switch (actionType) {
                case SEND:
                    if (roomId == 0) {
                        isNull = true;
                    }
                    break;
                case FETCH:
                    if (chats == null) {
                        isNull = true;
                    }
                    break;
                default:
                    break;
            }
        }
        
        return isNull;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getResponseStatus() must be non-null here; its ordinal is the int that CREATOR passes to
        // setResponseStatus.
        dest.writeInt(getResponseStatus().ordinal());

        // isNull() runs once and the early return reads the field it just set, so the written flag
        // and the skipped payload always agree.
        dest.writeInt(isNull() ? 1 : 0);
        if (isNull) {
            return;
        }
        
        dest.writeLong(roomId);
        dest.writeInt(actionType.ordinal());

        switch (actionType) {
            case FETCH:
                dest.writeList(chats);
                break;
            default:
                break;
        }
    }
    
    private long roomId;
    private HDGroupChatActionType.GroupChatActionType actionType;
    private List<HDChat> chats;
    
    public HDChatModelMessage() {
        super();
        // A roomId of 0 is what makes isNull() treat a SEND as null, so a SEND without a room
        // sends no payload.
        roomId = 0;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public HDGroupChatActionType.GroupChatActionType getActionType() {
        return actionType;
    }

    public void setActionType(HDGroupChatActionType.GroupChatActionType actionType) {
        this.actionType = actionType;
    }

    public List<HDChat> getChats() {
        return chats;
    }

    public void setChats(List<HDChat> chats) {
        this.chats = chats;
    }
    
    @Override
    public String toString() {
        return "HDChatModelMessage [responseStatus=" + responseStatus
                + " actionType="
                + actionType +
                ", roomId=" + roomId +
                ", chats=" + chats +
                "]";
    }

}
