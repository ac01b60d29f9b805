/*
 * Carries one blackboard request through an Android parcel: an action type plus only the fields
 * that action uses. A setActionTypeTo… method fills those fields and sets the action.
 * writeToParcel writes the action's ordinal and then that action's payload, and CREATOR reads them
 * back in the same order, so the two switches must change together. Fields an action does not use
 * are not written, and on the receiving side they keep their defaults.
 */
package fm.dian.hddata.business.blackboard;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.blackboard.HDBlackboardActionType;

import java.util.ArrayList;
import java.util.List;

public class HDBlackboardRequestMessage extends HDDataSimpleMessage {
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
        @Override
        public HDBlackboardRequestMessage createFromParcel(Parcel in) {
		    HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
			// Only the ordinal crosses the parcel, so writer and reader must share the same order
			// of enum constants.
			blackboardRequestMessage.actionType = HDBlackboardActionType.BlackboardActionType.values()[in.readInt()];
			
			switch (blackboardRequestMessage.actionType) {
                case SEND:
                    blackboardRequestMessage.cardId = in.readLong();
                    // Parcel.writeList stores Serializable elements with Java serialization, so
                    // cards of a subclass such as HDCardText keep their data field; HDCard's own
                    // parcel methods are not called on this path.
                    blackboardRequestMessage.cards = in.readArrayList(HDCard.class.getClassLoader());
                    break;
                case FETCH:
                    blackboardRequestMessage.cardIds = in.readArrayList(Long.class.getClassLoader());
                    break;
                case CHANGE:
                    blackboardRequestMessage.cardId = in.readLong();
                    break;
                case DELETE:
                    blackboardRequestMessage.cardIds = in.readArrayList(Long.class.getClassLoader());
                    break;
                case CLOSE:
                    // DO nothing.
                    break;
            }
			
            return blackboardRequestMessage;
        }

        @Override
        public HDBlackboardRequestMessage[] newArray(int size) {
            return new HDBlackboardRequestMessage[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The action is written first because CREATOR uses it to pick the payload layout. A setter
        // must have set actionType beforehand, or ordinal() throws on null.
        dest.writeInt(actionType.ordinal());
        
        switch (actionType) {
        // SEND writes cardId before the list, the same order in which CREATOR reads them.
        case SEND:
            dest.writeLong(cardId);
            dest.writeList(cards);
            break;
        case FETCH:
            dest.writeList(cardIds);
            break;
        case CHANGE:
            dest.writeLong(cardId);
            break;
        case DELETE:
            dest.writeList(cardIds);
            break;
        case CLOSE:
            // DO nothing
            break;
        }
    }
    
    private HDBlackboardActionType.BlackboardActionType actionType;
	
	private long cardId;
    private List<HDCard> cards;
	
	private List<Long> cardIds;
	
	public HDBlackboardActionType.BlackboardActionType getActionType() {
        return actionType;
    }

    /**
     * A null list is replaced with an empty one, so a SEND built here gives getCards() a non-null
     * list on both sides of the parcel.
     */
    public void setActionTypeToSend(long cardId, List<HDCard> cards) {
		this.cardId = cardId;
        this.cards = cards;
        if (this.cards == null) {
            this.cards = new ArrayList<HDCard>();
        }
        this.actionType = HDBlackboardActionType.BlackboardActionType.SEND;
    }


	/**
	 * Unlike SEND, the caller's list is stored as given, null included.
	 */
	public void setActionTypeToFetch(List<Long> cardIds) {
	    this.cardIds = cardIds;
        this.actionType = HDBlackboardActionType.BlackboardActionType.FETCH;
	}

	public void setActionTypeToDelete(List<Long> cardIds) {
	    this.cardIds = cardIds;
        this.actionType = HDBlackboardActionType.BlackboardActionType.DELETE;
	}

    /**
     * CLOSE carries no payload; only the action ordinal goes into the parcel.
     */
    public void setActionTypeToClose() {
        this.actionType = HDBlackboardActionType.BlackboardActionType.CLOSE;
    }
    
    /**
     * CHANGE sends only the single cardId; cards and cardIds are not parceled for it.
     */
    public void setActionTypeToChange(long cardId) {
        this.cardId = cardId;
        this.actionType = HDBlackboardActionType.BlackboardActionType.CHANGE;
	}
    
    public long getCardId() {
        return cardId;
    }
	
	public List<HDCard> getCards() {
        return cards;
    }

    public List<Long> getCardIds() {
        return cardIds;
    }

    @Override
	public String toString() {
		return "HDBlackboardRequestMessage [actionType=" + this.actionType +
				", cardId=" + cardId +
		        ", cards=" + this.cards +
				", cardIds=" + this.cardIds +
		"]";
	}
}
