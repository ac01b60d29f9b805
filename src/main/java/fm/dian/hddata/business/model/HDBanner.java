/*
 * Carries one banner's room id, image, link and BannerType, and copies them into an Android Parcel
 * and back. writeToParcel and createFromParcel must keep the same field order, because the Parcel
 * stores only values and no field names.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.homepage.HDHomepageBanner.HomepageBanner.BannerType;

import java.io.Serializable;

public class HDBanner implements Serializable {

    private static final long serialVersionUID = 5225981595746735318L;

    public long roomId;

    public String image;

    public String url;

    /**
     * Defaults to URL, so a banner whose type is never set still writes a valid ordinal.
     */
    public BannerType bannerType = BannerType.URL;

    public void writeToParcel(Parcel out) {
        out.writeLong(roomId);
        out.writeString(image);
        out.writeString(url);
        out.writeInt(bannerType.ordinal());
    }

    public HDBanner createFromParcel(Parcel in) {
        this.roomId = in.readLong();
        this.image = in.readString();
        this.url = in.readString();
        // The type travels as its ordinal, so reordering the BannerType constants changes what an
        // already written Parcel decodes to. An int outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        this.bannerType = BannerType.values()[in.readInt()];
        return this;
    }

    @Override
    public String toString() {
        return "HDBanner [roomId=" + roomId + ", image=" + image + ", url="
                + url + ", bannerType=" + bannerType + "]";
    }
}
