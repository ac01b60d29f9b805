/*
 * Image card: an HDCard of type IMAGE that carries one data string, empty by default. Its parcel
 * methods handle the base fields first and then the string, so writeToParcel and createFromParcel
 * must keep that order aligned.
 */
package fm.dian.hddata.business.blackboard;

import android.os.Parcel;

import fm.dian.service.blackboard.HDBlackboardCard;

public class HDCardImage extends HDCard {
    private static final long serialVersionUID = -2032043713542173150L;
    
    public String data;
    
    public HDCardImage() {
        super();
        data = "";
        this.cardType = HDBlackboardCard.CardType.IMAGE;
    }
    
    @Override
    public void writeToParcel(Parcel dest) {
        super.writeToParcel(dest);
        dest.writeString(data);
    }
    
    @Override
    public HDCardImage createFromParcel(Parcel in) {
        super.createFromParcel(in);
        data = in.readString();
        return this;
    }
    
    @Override
    public String toString() {
        return "HDCardImage [" + super.toString() +
            ", data=" + data +
        "]";
    }
}
