/*
 * Holds a user's profile and copies it through a Parcel, writing the nine fields in declaration
 * order. Unlike the enums in the other models, gender is stored by its GenderType number rather
 * than its ordinal. genderStr returns that same number as a string.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.service.core.HDTableUser.HDUser.GenderType;

import java.io.Serializable;

public class HDUser  implements Serializable {

    private static final long serialVersionUID = 210165155048186683L;

    public long userId;

    public String avatar = "";

    public String nickname = "";

    public String phoneNumber = "";

    public String signature = "";

    public int utime;

    public int ctime; 

    public String location = "";

    /**
     * Starts as UNKNOWN, so a new user writes UNKNOWN_VALUE.
     */
    public GenderType gender = GenderType.UNKNOWN;


    public void writeToParcel(Parcel out) {
            out.writeLong(userId);
            out.writeString(avatar);
            out.writeString(nickname);
            out.writeString(phoneNumber);
            out.writeString(signature);
            out.writeInt(utime);
            out.writeInt(ctime);
            out.writeString(location);
            // Gender is sent as its GenderType number, not an ordinal, and anything other than MALE
            // or FEMALE goes as UNKNOWN. createFromParcel maps it back with GenderType.valueOf(int).
            switch (gender){
                case MALE:
                    out.writeInt(GenderType.MALE_VALUE);
                    break;
                case FEMALE:
                    out.writeInt(GenderType.FEMALE_VALUE);
                    break;
                default:
                    out.writeInt(GenderType.UNKNOWN_VALUE);
                    break;
            }
    }

    public HDUser createFromParcel(Parcel in){
        this.userId = in.readLong();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.phoneNumber = in.readString();
        this.signature = in.readString();
        this.utime = in.readInt();
        this.ctime = in.readInt();
        this.location = in.readString();
        // Reads the gender number written by writeToParcel and turns it back into a constant with
        // GenderType.valueOf(int). This is the last read, matching the order writeToParcel uses.
        this.gender = GenderType.valueOf(in.readInt());
        return this;
    }

    @Override
    public String toString() {
        return "HDUser [userId=" + userId + ", avatar=" + avatar + ", nickname="
                + nickname + ", phoneNumber=" + phoneNumber + ", signature="
                + signature + ", utime=" + utime + ", ctime=" + ctime
                + ", location=" + location + ", gender=" + gender + "]";
    }
    
    /**
     * Returns the gender's GenderType number as a decimal string. Any constant other than MALE or
     * FEMALE falls back to UNKNOWN_VALUE, the same as in writeToParcel.
     */
    public String genderStr() {
    	switch (gender) {
    	case MALE:
    		return String.valueOf(GenderType.MALE_VALUE);
    	case FEMALE:
    		return String.valueOf(GenderType.FEMALE_VALUE);
    	default:
    		return String.valueOf(GenderType.UNKNOWN_VALUE);
    	}
    }
}
