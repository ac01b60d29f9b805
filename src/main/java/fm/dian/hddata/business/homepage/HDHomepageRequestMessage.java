/*
 * Carries a homepage request across a Parcel: an action type plus an offset and limit paging
 * window. writeToParcel writes the three fields and CREATOR rebuilds them in the same order. The
 * defaults ask for a room list with offset 0 and limit 10. The setters switch between a paged
 * room-list request and a banner request.
 */
package fm.dian.hddata.business.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.homepage.HDHomepageActionType.HomepageActionType;

public class HDHomepageRequestMessage extends HDDataSimpleMessage {
    private HomepageActionType actionType = HomepageActionType.ROOM_LIST;
    private int offset = 0;
    private int limit = 10;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum travels as its ordinal, so sender and receiver must share the same
        // HomepageActionType declaration order for createFromParcel to index values() correctly.
        dest.writeInt(actionType.ordinal());
        dest.writeInt(offset);
        dest.writeInt(limit);
    }

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>()
    {
        @Override
        public HDHomepageRequestMessage createFromParcel(Parcel source)
        {
            HDHomepageRequestMessage message = new HDHomepageRequestMessage();
            // Reads must follow the write order of ordinal, offset, limit; an ordinal outside
            // values() throws ArrayIndexOutOfBoundsException.
            message.actionType = HomepageActionType.values()[source.readInt()];
            message.offset = source.readInt();
            message.limit = source.readInt();

            return message;
        }

        @Override
        public HDHomepageRequestMessage[] newArray(int size)
        {
            return new HDHomepageRequestMessage[size];
        }
    };

    public HomepageActionType getActionType() {
        return actionType;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setActionType(HomepageActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * For example, setActionTypeToRoomList(20, 10) makes writeToParcel emit ROOM_LIST's ordinal,
     * then 20, then 10.
     */
    public void setActionTypeToRoomList(int offset, int limit) {
        this.actionType = HomepageActionType.ROOM_LIST;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * Offset and limit keep their previous values and are still written to the parcel.
     */
    public void setActionTypeToBanner() {
        this.actionType = HomepageActionType.BANNER;
    }

    @Override
    public String toString() {
        return "HDHomepageRequestMessage [actionType=" + actionType + ", offset=" + offset
                + ", limit=" + limit + "]";
    }
}
