/*
 * Carries a history request across a Parcel: an action type, a room id and, for FETCH_LIST, a
 * fetch type with an offset and a limit. isNull() checks the fields and sets the inherited flag.
 * writeToParcel writes a status and that flag ahead of the payload. CREATOR reads the same fields
 * back in the same order, so the writer and reader must change together.
 */
package fm.dian.hddata.business.history;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.history.HDHistoryActionType.HistoryActionType;
import fm.dian.service.history.HDHistoryRequestFetchList.RequestFetchList.FetchType;

public class HDHistoryRequestMessage extends HDDataSimpleMessage {

	private HistoryActionType actionType;
	private long roomId;
	private FetchType fetchType;
	private int offset;
	private int limit;
	

	public HistoryActionType getActionType() {
		return actionType;
	}

	public void setActionType(HistoryActionType actionType) {
		this.actionType = actionType;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	
	public FetchType getFetchType() {
		return fetchType;
	}

	public void setFetchType(FetchType fetchType) {
		this.fetchType = fetchType;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public boolean isNull() {
		if (actionType == null) {
			return isNull = true;
		}
		
		// -1 is the only room id treated as absent.
		if (roomId == -1) {
			return isNull = true;
		}
		
		// Only FETCH_LIST has extra required fields, and limit is not checked.
		switch (actionType) {
		case FETCH_LIST:
			if (fetchType == null) {
				return isNull = true;
			}
			if (offset < 0) {
				return isNull = true;
			}
			break;

		default:
			break;
		}
		return isNull;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		// isNull() must run here so the inherited flag tested on the next line reflects the
		// current fields.
		dest.writeInt(isNull() ? 1: 0);
		if (isNull) {
			return;
		}
		
		// Enums travel as ordinals, so sender and receiver need the same constant order.
		dest.writeInt(actionType.ordinal());
		dest.writeLong(roomId);
		
		switch (actionType) {
		case FETCH_LIST:
			dest.writeInt(fetchType.ordinal());
			dest.writeInt(offset);
			dest.writeInt(limit);
			break;
		default:
			break;
		}
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		public HDHistoryRequestMessage createFromParcel(Parcel source) {
			HDHistoryRequestMessage message = new HDHistoryRequestMessage();
			message.setResponseStatus(source.readInt());
			// A flag of 1 means the writer stopped after it, so only the status is restored.
			boolean isNull = source.readInt() == 1; 
			if (isNull) {
				return message;
			}
			
			HistoryActionType type = HistoryActionType.values()[source.readInt()];
			message.setActionType(type);
			message.setRoomId(source.readLong());
			
			// The reads mirror the writer: the three extra ints exist only for FETCH_LIST.
			switch (type) {
			case FETCH_LIST:
				message.setFetchType(FetchType.values()[source.readInt()]);
				message.setOffset(source.readInt());
				message.setLimit(source.readInt());
				break;
			default:
				break;
			}
			
			return message;
		}

		public HDHistoryRequestMessage[] newArray(int size) {
			return new HDHistoryRequestMessage[size];
		}
	};
}
