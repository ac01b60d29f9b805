/*
 * Carries the result of a join or leave request: room id and auth outcome, plus the response
 * status held by the superclass. It crosses process boundaries as a Parcel. writeToParcel and
 * CREATOR must use the same order: status ordinal, null flag, then the auth type ordinal and room
 * id only when the message is not null.
 */
package fm.dian.hddata.business.auth;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDAuthModelMessage extends HDDataSimpleMessage {

    public static enum HDAuthResponeType {

        OK,
        NEED_PASSWORD,
        PASSWORD_INVALIDATE,
    }

    private long roomId;
    private HDAuthResponeType authResponeType;

    public HDAuthModelMessage() {

        // Room 0 is what isNull treats as empty, so a freshly built message counts as null until a
        // room id is set.
        this.roomId = 0;
        this.authResponeType = HDAuthResponeType.OK;
    }

    @Override
    public boolean isNull() {

        // A non-zero room id leaves the inherited flag unchanged, so once the flag is true this
        // method keeps returning true.
        if (this.roomId == 0) {

            this.isNull = true;
        }

        return this.isNull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.getResponseStatus().ordinal());
        // Calling isNull() here also updates the isNull field that the next check reads.
        dest.writeInt(this.isNull() ? 1 : 0);

        if (this.isNull) {

            return;
        }

        // The enum is stored by ordinal and read back with values()[ordinal], so reordering the
        // HDAuthResponeType constants changes the meaning of parcels; for example NEED_PASSWORD is
        // written as 1.
        dest.writeInt(authResponeType.ordinal());

        dest.writeLong(this.roomId);
    }

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDAuthModelMessage createFromParcel(Parcel source) {

            HDAuthModelMessage message = new HDAuthModelMessage();

            message.setResponseStatus(source.readInt());

            // A null flag of 1 returns the message with the defaults roomId 0 and OK, because
            // nothing more was written.
            if (source.readInt() == 1) {

                return message;
            }

            message.authResponeType = HDAuthResponeType.values()[source.readInt()];

            message.roomId = source.readLong();

            return message;
        }

        @Override
        public HDAuthModelMessage[] newArray(int size) {

            return new HDAuthModelMessage[size];
        }
    };

    public long getRoomId() {

        return this.roomId;
    }

    public void setRoomId(long roomId) {

        this.roomId = roomId;
    }

    public HDAuthResponeType getAuthResponeType() {

        return this.authResponeType;
    }

    public void setAuthResponeType(HDAuthResponeType authResponeType) {

        this.authResponeType = authResponeType;
    }

    @Override
    public String toString() {

        return "HDAuthModelMessage [roomId=" + roomId + ", authResponeType=" + authResponeType + "]";
    }
}
