/*
 * Base blackboard card with a type, a user id and a card id; the type defaults to TEXT. It is
 * Serializable and also has hand-written parcel methods that write and read the three fields in
 * one fixed order. Subclasses append their own data after these fields, and equality and hashing
 * use all three fields together.
 */
package fm.dian.hddata.business.blackboard;

import android.os.Parcel;

import fm.dian.service.blackboard.HDBlackboardCard;

import java.io.Serializable;

public class HDCard implements Serializable {
    private static final long serialVersionUID = -5075192870224237000L;

    public HDBlackboardCard.CardType cardType;
    public long userId;
    public long cardId;

    public HDCard() {
        super();
        this.cardType = HDBlackboardCard.CardType.TEXT;
    }

    public void writeToParcel(Parcel dest) {
        dest.writeInt(cardType.ordinal());
        dest.writeLong(userId);
        dest.writeLong(cardId);
    }

    /**
     * Fills this existing instance rather than creating a new one, then returns it, so a caller
     * makes the card first and reads into it. The type is restored from its ordinal, so both sides
     * need the same enum order.
     */
    public HDCard createFromParcel(Parcel in) {
        cardType = HDBlackboardCard.CardType.values()[in.readInt()];
        userId = in.readLong();
        cardId = in.readLong();
        return this;
    }

    @SuppressWarnings("boxing")
    @Override
    public String toString() {
        return "HDCard [cardType=" + cardType +
				", userId=" + userId +
				", cardId=" + cardId +
                "]";
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves; for example, cardId
        // (1L<<32)|5 gives 1 ^ 5 = 4.
        result = prime * result + (int) (cardId ^ (cardId >>> 32));
        result = prime * result + ((cardType == null) ? 0 : cardType.hashCode());
        result = prime * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means an HDCardText never equals a plain HDCard or an HDCardImage,
        // even when all three fields match; subclass data fields are not compared.
        if (getClass() != obj.getClass())
            return false;
        HDCard other = (HDCard) obj;
        if (cardId != other.cardId)
            return false;
        if (cardType != other.cardType)
            return false;
        if (userId != other.userId)
            return false;
        return true;
    }
}
