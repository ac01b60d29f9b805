/*
 * History publish message carrying a room id, a recording flag and the version it came from, made
 * Parcelable for the channel. It treats a room id of 0 as empty. Once a message is empty, it
 * writes only its flag to a parcel and is read back with default fields.
 */
package fm.dian.hddata.business.publish.history;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDHistoryPublishModelMessage extends HDDataPublishMessage {

    private HDVersion version;
    /**
     * Zero is the empty marker checked by isNull().
     */
    private long roomId = 0;
    private boolean recording;

    @Override
    public boolean isNull() {
        // Only ever sets the inherited flag to true. Setting a room id later does not clear it.
        if (roomId == 0) {
            isNull = true;
        }
        return isNull;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: int null flag, then long roomId, int recording (1 or 0), then the
        // version's own fields. createFromParcel must read them in this order.
        dest.writeInt(this.isNull() ? 1 : 0);
        // Reads the field directly, because the isNull() call just above has already updated it.
        if (this.isNull) {
            return;
        }
        dest.writeLong(roomId);
        dest.writeInt(recording ? 1 : 0);
        // Needs version to be set whenever roomId is non-zero.
        version.writeToParcel(dest);
    }

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        @Override
        public HDHistoryPublishModelMessage createFromParcel(Parcel source) {
            HDHistoryPublishModelMessage message = new HDHistoryPublishModelMessage();

            // For an empty message only the flag was written. The returned message keeps roomId 0,
            // so it is empty again on this side.
            boolean isNull = source.readInt() == 1;
            if (isNull) {
                return message;
            }

            message.roomId = source.readLong();
            message.recording = source.readInt() == 1;
            HDVersion version = new HDVersion();
            // Fills the fresh HDVersion from the parcel's remaining fields, mirroring
            // version.writeToParcel.
            version.createFromParcel(source);
            message.version = version;

            return message;
        }

        @Override
        public HDHistoryPublishModelMessage[] newArray(int size) {
            return new HDHistoryPublishModelMessage[size];
        }
    };

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public HDVersion getVersion() {
        return version;
    }

    public void setVersion(HDVersion version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "HDHistoryPublishModelMessage [version=" + version + ", roomId=" + roomId + ", recording=" + recording + "]";
    }
}
