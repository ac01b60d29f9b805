/*
 * Carries a blackboard response back as a parcelable message: an action type, plus card ids for
 * SEND or cards for FETCH. writeToParcel writes the response status ordinal, then a 1/0 null flag,
 * then the action ordinal and that action's list. CREATOR reads the same fields in the same order
 * and stops right after the flag when it is 1. A message with no action type counts as null and
 * travels as the status and flag alone.
 */
package fm.dian.hddata.business.blackboard;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.blackboard.HDBlackboardActionType;

import java.util.ArrayList;
import java.util.List;

public class HDBlackboardModelMessage extends HDDataSimpleMessage {
    
    private HDBlackboardActionType.BlackboardActionType actionType;
    private List<Long> cardIds;
    private List<HDCard> cards;
    
    @Override
    public boolean isNull() {
        // This sets the inherited flag as well as returning it, so later reads of the isNull field
        // see true once actionType is missing. A flag that is already true stays true even after
        // an action type is set.
        if(actionType==null) return isNull = true;
        return isNull;
    }

    public HDBlackboardActionType.BlackboardActionType getActionType() {
        return actionType;
    }

    public void setActionType(HDBlackboardActionType.BlackboardActionType actionType) {
        this.actionType = actionType;
    }

    public List<Long> getCardIds() {
        return cardIds;
    }

    public void setCardIds(List<Long> cardIds) {
        this.cardIds = cardIds;
    }

    public List<HDCard> getCards() {
        return cards;
    }

    public void setCards(List<HDCard> cards) {
        this.cards = cards;
    }

    public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        
        @Override
        public HDBlackboardModelMessage[] newArray(int size) {
            return new HDBlackboardModelMessage[size];
        }
        
        @SuppressWarnings("incomplete-switch")
        @Override
        public HDBlackboardModelMessage createFromParcel(Parcel source) {
            HDBlackboardModelMessage message = new HDBlackboardModelMessage();
            message.setResponseStatus(source.readInt());
            if(source.readInt()==1){
                return message;
            }
            // The action is decoded by ordinal, so the enum's constant order must match on the
            // writing and reading sides.
            message.actionType = HDBlackboardActionType.BlackboardActionType.values()[source.readInt()];
            switch (message.actionType) {
            // Actions other than SEND and FETCH carry no list, so both list fields remain null
            // after reading.
            case SEND:
                message.cardIds = source.readArrayList(Long.class.getClassLoader());
                break;
            case FETCH:
                message.cards = source.readArrayList(HDCard.class.getClassLoader());
                break;
            }
            return message;
        }
    };

    @SuppressWarnings("incomplete-switch")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getResponseStatus().ordinal());
        // isNull() must run before the field check below, because it is what sets the field when
        // actionType is null.
        dest.writeInt((isNull()?1:0));
        if(isNull){
            return;
        }
        dest.writeInt(actionType.ordinal());
        switch (actionType) {
        case SEND:
            dest.writeList(cardIds);
            break;
        case FETCH:
            dest.writeList(cards);
            break;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("HDBlackboardModelMessage [actionType=").append(actionType)
                .append(", cardIds=").append(cardIds)
                .append(", cards=").append(cards)
                .append("]").toString();
    }
}
