/*
 * Media publish message carrying a room id, the list of user ids and the source version, made
 * Parcelable for the channel. A null id list marks it empty, and an empty message writes only its
 * flag to a parcel.
 */
package fm.dian.hddata.business.publish.media;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.List;

public class HDMediaPublishModelMessage extends HDDataPublishMessage {

    private HDVersion version;
    private long roomId;
    /**
     * Null means empty, while an empty list is still a real message.
     */
    private List<Long> userIds;

    @Override
    public boolean isNull() {
        // Only sets the inherited flag and never clears it, so setting ids afterwards does not
        // make the message non-empty.
        if (userIds == null) {
            isNull = true;
        }
        return isNull;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: int null flag, long roomId, the id list via writeList, then the version's
        // fields. createFromParcel reads them in this same order.
        dest.writeInt(this.isNull() ? 1 : 0);
        if (this.isNull) {
            return;
        }
        dest.writeLong(roomId);
        // The list must hold only values that Parcel.writeList can write, which the Long ids are.
        dest.writeList(userIds);
        version.writeToParcel(dest);
    }

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        @Override
        public HDMediaPublishModelMessage createFromParcel(Parcel source) {
            HDMediaPublishModelMessage message = new HDMediaPublishModelMessage();

            // An empty message comes back with a null userIds, so it stays empty when checked on
            // this side.
            boolean isNull = source.readInt() == 1;
            if (isNull) {
                return message;
            }

            message.roomId = source.readLong();
            // Rebuilds the ids as an ArrayList, using the Long class loader to resolve the
            // elements.
            message.userIds = source.readArrayList(Long.class.getClassLoader());
            HDVersion version = new HDVersion();
            version.createFromParcel(source);
            message.version = version;

            return message;
        }

        @Override
        public HDMediaPublishModelMessage[] newArray(int size) {
            return new HDMediaPublishModelMessage[size];
        }
    };

    public long getRoomId() {
        return roomId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    /**
     * Sets room id and ids together. Passing null ids makes the message empty.
     */
    public void setUserIds(long roomId, List<Long> userIds) {
        this.roomId = roomId;
        this.userIds = userIds;
    }

    public HDVersion getVersion() {
        return version;
    }

    public void setVersion(HDVersion version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "HDMediaPublishModelMessage [version=" + version + ", roomId=" + roomId + ", userIds=" + userIds + "]";
    }
}
