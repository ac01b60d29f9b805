/*
 * Carries one online-count update (room id, online user count and its version) between the publish
 * stages, and can be written to and read from an Android Parcel. A message whose room id is 0
 * counts as null. It is written as a single flag, and it reads back with default fields.
 */
package fm.dian.hddata.business.publish.online;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDOnlinePublishModelMessage extends HDDataPublishMessage {

    /**
     * Zero means no room, which isNull() treats as an empty message.
     */
    private long roomId = 0L;
    private long onlineUserNumber;
    private HDVersion version;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getOnlineUserNumber() {
        return onlineUserNumber;
    }

    public void setOnlineUserNumber(long onlineUserNumber) {
        this.onlineUserNumber = onlineUserNumber;
    }

    public HDVersion getVersion() {
        return version;
    }

    public void setVersion(HDVersion version) {
        this.version = version;
    }

    @Override
    public boolean isNull() {
        // This only ever sets the inherited flag and never clears it. A message seen with roomId 0
        // stays null even after setRoomId(5).
        if (roomId == 0) isNull = true;
        return isNull;
    }

    @Override
    public String toString() {
        return "HDOnlinePublishModelMessage [version=" + version + ", roomId=" + roomId + ", onlineUserNumber=" + onlineUserNumber + "]";
    }

    // MARK: - Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isNull() is called here so that the flag checked on the next line is up to date. The
        // layout is flag, roomId, onlineUserNumber, then the version, and createFromParcel reads
        // them in that same order.
        dest.writeInt(isNull() ? 1 : 0);
        if (isNull) return;
        dest.writeLong(roomId);
        dest.writeLong(onlineUserNumber);
        // A non-null message needs a version set, or this throws NullPointerException.
        version.writeToParcel(dest);
    }

    /**
     * Declared over HDDataSimpleMessage, but both methods return the subclass.
     */
    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

        @Override
        public HDOnlinePublishModelMessage createFromParcel(Parcel source) {
            HDOnlinePublishModelMessage message = new HDOnlinePublishModelMessage();
            boolean isNull = source.readInt() == 1;
            // A null message reads back with roomId 0, so isNull() reports it as null again.
            if (isNull) return message;
            message.roomId = source.readLong();
            message.onlineUserNumber = source.readLong();
            HDVersion version = new HDVersion();
            version.createFromParcel(source);
            message.version = version;
            return message;
        }

        @Override
        public HDOnlinePublishModelMessage[] newArray(int size) {
            return new HDOnlinePublishModelMessage[size];
        }
        
    };

}
