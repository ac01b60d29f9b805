/*
 * Carries the result of an admin request (add admin, cancel admin, list admins by room) across
 * Android process boundaries as a Parcelable. writeToParcel and CREATOR.createFromParcel must read
 * and write the same fields in the same order: status, a null flag, action type ordinal, room id,
 * the payload for that action, then rooms and users. isNull() decides whether the payload is
 * written at all, and it may replace a missing admin list with an empty one as a side effect.
 */
package fm.dian.hddata.business.service.core.admin;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.admin.HDAdminRequestMessage.HDAdminRequestActionType;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class HDAdminModelMessage extends HDDataSimpleMessage {

    /**
     * Chooses which payload is written and read. Its ordinal is the form sent over the wire, so
     * the enum order must be the same on both ends.
     */
    private HDAdminRequestActionType actionType;

    private HDRoomUserAdmin admin;

    private List<HDRoomUserAdmin> admins;

    private List<HDRoom> rooms;

    private List<HDUser> users;

    private long roomId;

    /**
     * Mirrors writeToParcel step for step; any change to one side must be made to the other.
     */
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDAdminModelMessage createFromParcel(Parcel source) {
            HDAdminModelMessage message = new HDAdminModelMessage();
            message.setResponseStatus(source.readInt());

            // The writer puts 1 here when isNull() held, and that parcel carries only the status,
            // so the rebuilt message has no action type.
            boolean isNull = source.readInt() == 1;
            if (isNull) {
                return message;
            }

            //actionType
            HDAdminRequestActionType actionType = HDAdminRequestActionType.values()[source.readInt()];
            message.setActionType(actionType);

            message.setRoomId(source.readLong());

            // Other action types carry no payload, so the next read is already the rooms list.
            switch (actionType) {

                case AddAdmin:
                case CancelAdmin:
                    HDRoomUserAdmin admin = new HDRoomUserAdmin();
                    admin.createFromParcel(source);
                    message.setAdmin(admin);
                    break;
                case GetAdminByRoomId:
                    message.setAdmins(source.readArrayList(HDRoomUserAdmin.class.getClassLoader()));
                    break;
            }

            // Rooms and users are read for every action type because the writer always writes
            // both, using empty lists in place of null.
            message.setRooms(source.readArrayList(HDRoom.class.getClassLoader()));

            message.setUsers(source.readArrayList(HDUser.class.getClassLoader()));

            return message;

        }

        @Override
        public HDAdminModelMessage[] newArray(int size) {
            return new HDAdminModelMessage[size];
        }
    };

    /**
     * Reports whether the message has nothing worth sending. It sets the inherited isNull field
     * where a required part is missing and otherwise returns that field unchanged.
     */
    @Override
    public boolean isNull() {
        // A message with no action type, such as one read back after a null flag, is null.
        if (actionType == null) {
            return isNull = true;
        }
        switch (actionType) {

            case AddAdmin:
            case CancelAdmin:
                if (admin == null) {
                    isNull = true;
                }
                break;
            // A GetAdminByRoomId message is never made null here: a missing list becomes an empty
            // one, so an empty result is still sent as a list.
            case GetAdminByRoomId:
                if (admins == null) {
                    admins = new ArrayList<>();
                }
                break;
        }

        return isNull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //status
        dest.writeInt(getResponseStatus().ordinal());

        //isNull
        dest.writeInt(isNull() ? 1 : 0);
        // The first isNull() call has already replaced any null list, so this call gives the same
        // answer.
        if (isNull()) {
            return;
        }

        //actionType
        dest.writeInt(actionType.ordinal());

        dest.writeLong(roomId);

        switch (actionType) {

            case AddAdmin:
            case CancelAdmin:
                // admin is not null here, because isNull() would have returned true for AddAdmin
                // or CancelAdmin without it.
                admin.writeToParcel(dest);
                break;
            case GetAdminByRoomId:
                dest.writeList(admins);
                break;
        }

        // Null lists are replaced before writing so the reader always finds two lists to read.
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        dest.writeList(rooms);

        if (users == null) {
            users = new ArrayList<>();
        }
        dest.writeList(users);
    }

    public HDAdminRequestMessage.HDAdminRequestActionType getActionType() {
        return actionType;
    }

    public void setActionType(HDAdminRequestMessage.HDAdminRequestActionType actionType) {
        this.actionType = actionType;
    }

    public HDRoomUserAdmin getAdmin() {
        return admin;
    }

    public void setAdmin(HDRoomUserAdmin admin) {
        this.admin = admin;
    }

    public List<HDRoomUserAdmin> getAdmins() {
        return admins;
    }

    public void setAdmins(List<HDRoomUserAdmin> admins) {
        this.admins = admins;
    }

    public List<HDRoom> getRooms() {
        return rooms;
    }

    public void setRooms(List<HDRoom> rooms) {
        this.rooms = rooms;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<HDUser> getUsers() {
        return users;
    }

    public void setUsers(List<HDUser> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "HDAdminModelMessage [actionType=" + actionType
                + ", admin=" + admin
                + ", admins=" + admins
                + ", rooms=" + rooms
                + ", users=" + users
                + ", roomId=" + roomId
                + ", responseStatus=" + responseStatus
                + "]";
    }

}
