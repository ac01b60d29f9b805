/*
 * Carries the reply to an online query through an Android Parcel. Depending on the action type, it
 * holds either a user count or three user id lists plus an anonymous web user count. writeToParcel
 * and CREATOR must keep one field order: the response status ordinal, a null flag, then the action
 * type ordinal and the payload for that type. A message without an action type is written as null
 * and read back with only its response status set.
 */
package fm.dian.hddata.business.online;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.online.HDOnlineActionType;

import java.util.ArrayList;
import java.util.List;

public class HDOnlineModelMessage extends HDDataSimpleMessage {
    /**
     * Selects which payload fields are meaningful; null marks the whole message as empty.
     */
    private HDOnlineActionType.OnlineActionType actionType;

    private long onlineUserNumber;

    private List<Long> ownerUserIds;
    private List<Long> adminUserIds;
    private List<Long> normalUserIds;
    /**
     * Only written and read for FETCH_ONLINE_USER_LIST, after the three id lists.
     */
    private long webAnonymousUserNumber;


    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        @Override
        public HDOnlineModelMessage createFromParcel(Parcel source) {
            HDOnlineModelMessage modelMessage = new HDOnlineModelMessage();
            // The response status is read first because writeToParcel writes it before the null
            // flag, so even a null message keeps its status.
            modelMessage.setResponseStatus(source.readInt());
            boolean isNull = source.readInt() == 1;
            if (isNull) {
                return modelMessage;
            }

            // The action type is rebuilt from its ordinal, so both ends need the same enum
            // constant order; an ordinal outside values() throws ArrayIndexOutOfBoundsException.
            modelMessage.actionType = HDOnlineActionType.OnlineActionType.values()[source.readInt()];
            switch (modelMessage.actionType) {
                case FETCH_ONLINE_USER_NUMBER:
                    modelMessage.onlineUserNumber = source.readLong();
                    break;

                case FETCH_ONLINE_USER_LIST:
                    // Lists are read in the order owner, admin, normal, matching the writes; none
                    // comes back null because the writer replaces null lists with empty ones.
                    modelMessage.ownerUserIds = source.readArrayList(Long.class.getClassLoader());
                    modelMessage.adminUserIds = source.readArrayList(Long.class.getClassLoader());
                    modelMessage.normalUserIds = source.readArrayList(Long.class.getClassLoader());
                    modelMessage.webAnonymousUserNumber = source.readLong();
                    break;

                default:
                    break;
            }

            return modelMessage;
        }

        @Override
        public HDOnlineModelMessage[] newArray(int size) {
            return new HDOnlineModelMessage[size];
        }
    };

    @Override
    public boolean isNull() {
        // Derives the flag from actionType and stores it in the inherited isNull field; this
        // method only ever sets it to true, never back to false.
        if (actionType == null) {
            isNull = true;
        }
        return isNull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getResponseStatus().ordinal());
        // isNull() runs before the field is checked on the next line, so a missing actionType has
        // already set the flag. Example: a count reply with 42 users is written as the status int,
        // 0, the action ordinal int, then the long 42.
        dest.writeInt(isNull() ? 1 : 0);
        if (isNull) {
            return;
        }

        dest.writeInt(actionType.ordinal());
        switch (actionType) {
            case FETCH_ONLINE_USER_NUMBER:
                dest.writeLong(onlineUserNumber);
                break;

            case FETCH_ONLINE_USER_LIST:
                // Null lists are replaced with empty ones, which also changes this object's own
                // fields, so the reader receives three lists in every case.
                if (ownerUserIds == null) {
                    ownerUserIds = new ArrayList<Long>();
                }
                if (adminUserIds == null) {
                    adminUserIds = new ArrayList<Long>();
                }
                if (normalUserIds == null) {
                    normalUserIds = new ArrayList<Long>();
                }
                dest.writeList(ownerUserIds);
                dest.writeList(adminUserIds);
                dest.writeList(normalUserIds);
                dest.writeLong(webAnonymousUserNumber);
                break;

            // Other action types write nothing after their ordinal, and createFromParcel reads
            // nothing for them, which keeps both sides aligned.
            default:
                break;
        }
    }


    public HDOnlineActionType.OnlineActionType getActionType() {
        return actionType;
    }

    public void setActionType(HDOnlineActionType.OnlineActionType actionType) {
        this.actionType = actionType;
    }

    public long getOnlineUserNumber() {
        return onlineUserNumber;
    }

    public void setOnlineUserNumber(long onlineUserNumber) {
        this.onlineUserNumber = onlineUserNumber;
    }

    public List<Long> getOwnerUserIds() {
        return ownerUserIds;
    }

    public void setOwnerUserIds(List<Long> ownerUserIds) {
        this.ownerUserIds = ownerUserIds;
    }

    public List<Long> getAdminUserIds() {
        return adminUserIds;
    }

    public void setAdminUserIds(List<Long> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public List<Long> getNormalUserIds() {
        return normalUserIds;
    }

    public void setNormalUserIds(List<Long> normalUserIds) {
        this.normalUserIds = normalUserIds;
    }

    public long getWebAnonymousUserNumber() {
        return webAnonymousUserNumber;
    }

    public void setWebAnonymousUserNumber(long webAnonymousUserNumber) {
        this.webAnonymousUserNumber = webAnonymousUserNumber;
    }

    @Override
    public String toString() {
        return "HDOnlineModelMessage [actionType=" + actionType + ", onlineUserNumber=" + onlineUserNumber + ", ownerUserIds=" + ownerUserIds + ", adminUserIds="
                + adminUserIds + ", normalUserIds=" + normalUserIds + ", webAnonymousUserNumber=" + webAnonymousUserNumber + "]";
    }

}
