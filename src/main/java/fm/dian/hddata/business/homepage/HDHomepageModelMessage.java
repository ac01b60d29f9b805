/*
 * Carries one homepage reply from the data layer to its listener. It holds the action type, the
 * list that matches that type (rooms or banners) and a flag that says whether the reply should be
 * cached. The class can be parcelled: writeToParcel and CREATOR must use the same field order.
 * That order is response status ordinal, null flag, cache flag, action type ordinal, and then only
 * the list for that action type. When isNull reports true, the payload is left out of the parcel,
 * and the rebuilt message has only its status.
 */
package fm.dian.hddata.business.homepage;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import fm.dian.hddata.business.model.HDBanner;
import fm.dian.hddata.business.model.HDRoomStatus;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.homepage.HDHomepageActionType.HomepageActionType;

import java.util.List;

public class HDHomepageModelMessage extends HDDataSimpleMessage {

    /**
     * HDHomepageRequestHandler sets this to true for banner replies and for first-page room lists,
     * and to false for room-list pages at any other offset.
     */
    private boolean cache = false;
    private HomepageActionType              actionType;
    private List<HDBanner>                  banners;
    private List<HDRoomStatus>              rooms;

    @Override
    public boolean isNull() {
        // isNull can only set the inherited flag to true. It does so when the action type is
        // missing or the list for that type is null; otherwise it returns the flag unchanged.
        if (actionType == null) {
            isNull = true;
            return isNull;
        }
        switch (actionType) {
            case ROOM_LIST:
                if (rooms == null) {
                    isNull = true;
                }
                break;
            case BANNER:
                if (banners == null) {
                    isNull = true;
                }
                break;
        }
        return isNull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The status is written as an enum ordinal and read back through setResponseStatus(int),
        // so the enum order must be the same on both sides.
        dest.writeInt(getResponseStatus().ordinal());
        // isNull() is called before the field is read on the next line, so that the flag has been
        // updated when it is checked.
        dest.writeInt(isNull() ? 1 : 0);
        if (isNull) {
            return;
        }
        dest.writeInt(cache ? 1 : 0);

        // The action type is written as an ordinal and read back with values()[n], so reordering
        // the HomepageActionType constants would change how parcelled data is read.
        dest.writeInt(actionType.ordinal());
        switch (actionType) {
            case ROOM_LIST:
                // Only the list that matches the action type is written. Reading uses
                // readArrayList with the element class's loader.
                dest.writeList(rooms);
                break;
            case BANNER:
                dest.writeList(banners);
                break;
        }
    }

    public static final Creator<HDDataSimpleMessage> CREATOR = new Creator<HDDataSimpleMessage>() {
        @Override
        public HDHomepageModelMessage createFromParcel(Parcel source) {

            HDHomepageModelMessage message = new HDHomepageModelMessage();

            message.setResponseStatus(source.readInt());

            // A null flag of 1 returns the message with only its status set; the cache flag,
            // action type and both lists keep their defaults of false, null and null.
            if (source.readInt() == 1) {
                return message;
            }

            message.cache = source.readInt() == 1;

            // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException here.
            message.actionType = HomepageActionType.values()[source.readInt()];
            switch (message.actionType) {
                case ROOM_LIST:
                    message.rooms = source.readArrayList(HDRoomStatus.class.getClassLoader());
                    break;
                case BANNER:
                    message.banners = source.readArrayList(HDBanner.class.getClassLoader());
                    break;
                // Any other action type leaves both lists null.
                default:
                    break;
            }

            return message;
        }

        @Override
        public HDHomepageModelMessage[] newArray(int size) {
            return new HDHomepageModelMessage[size];
        }
    };

//=====set和get======================================================================================

    public HomepageActionType getActionType() {
        return actionType;
    }
    public void setActionType(HomepageActionType actionType) {
        this.actionType = actionType;
    }

    public List<HDBanner> getBanners() {
        return banners;
    }
    public void setBanners(List<HDBanner> banners) {
        this.banners = banners;
    }

    public List<HDRoomStatus> getRooms() {
        return rooms;
    }
    public void setRooms(List<HDRoomStatus> rooms) {
        this.rooms = rooms;
    }

    public boolean isCache() {
        return cache;
    }
    public void setCache(boolean cache) {
        this.cache = cache;
    }

//=====debug==========================================================================================

    @Override
    public String toString() {
        // The cache flag is not included in this text.
        return "HDHomepageModelMessage [actionType=" + actionType + ", banners="
                + banners + ", rooms=" + rooms + "]";
    }
}
