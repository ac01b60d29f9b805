/*
 * Carries a history list response across a Parcel: an action type plus two record lists, published
 * and unpublished, each preceded by its own total. isNull() requires the action type and both
 * lists. writeToParcel emits the status, the null flag and then the fields. CREATOR reads them
 * back in that exact order.
 */
package fm.dian.hddata.business.history;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.history.model.HDHistoryRecordModel;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.history.HDHistoryActionType.HistoryActionType;

import java.util.ArrayList;
import java.util.List;

public class HDHistoryResponseMessage extends HDDataSimpleMessage {

	private HistoryActionType actionType;
	private int publishedTotal;
	private List<HDHistoryRecordModel> publishedRecord;
	private int unpublishedTotal;
	private List<HDHistoryRecordModel> unpublishedRecord;
	

	public HistoryActionType getActionType() {
		return actionType;
	}

	public void setActionType(HistoryActionType actionType) {
		this.actionType = actionType;
	}

	public int getPublishedTotal() {
		return publishedTotal;
	}

	public void setPublishedTotal(int publishedTotal) {
		this.publishedTotal = publishedTotal;
	}

	public List<HDHistoryRecordModel> getPublishedRecord() {
		return publishedRecord;
	}

	public void setPublishedRecord(List<HDHistoryRecordModel> publishedRecord) {
		this.publishedRecord = publishedRecord;
	}

	public int getUnpublishedTotal() {
		return unpublishedTotal;
	}

	public void setUnpublishedTotal(int unpublishedTotal) {
		this.unpublishedTotal = unpublishedTotal;
	}

	public List<HDHistoryRecordModel> getUnpublishedRecord() {
		return unpublishedRecord;
	}

	public void setUnpublishedRecord(List<HDHistoryRecordModel> unpublishedRecord) {
		this.unpublishedRecord = unpublishedRecord;
	}

	@Override
	public boolean isNull() {
		// Each check sets the inherited flag and returns at once. Nothing in this class clears the
		// flag again, so a message once found empty stays empty.
		if (actionType == null) {
			return isNull = true;
		}
		if (publishedRecord == null) {
			return isNull = true;
		}
		if (unpublishedRecord == null) {
			return isNull = true;
		}
		return isNull;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		// isNull() is called before the flag is read so the decision reflects the current fields.
		dest.writeInt(isNull() ? 1: 0);
		if (isNull) {
			return;
		}
		dest.writeInt(actionType.ordinal());
		// Each total is written as its own int beside its list, so it need not equal the list's
		// size.
		dest.writeInt(publishedTotal);
		// writeList stores each element by its runtime type, so the records must be values a
		// Parcel can write.
		dest.writeList(publishedRecord);
		dest.writeInt(unpublishedTotal);
		dest.writeList(unpublishedRecord);
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		public HDHistoryResponseMessage createFromParcel(Parcel source) {
			HDHistoryResponseMessage message = new HDHistoryResponseMessage();
			
			message.setResponseStatus(source.readInt());
			boolean isNull = source.readInt() == 1; 
			if (isNull) {
				return message;
			}
			
			// An action ordinal outside the enum's range throws here.
			message.setActionType(HistoryActionType.values()[source.readInt()]);
			message.setPublishedTotal(source.readInt());
			
			@SuppressWarnings("unchecked")
			ArrayList<HDHistoryRecordModel> publishedRecords = source.readArrayList(HDHistoryRecordModel.class.getClassLoader());
			message.setPublishedRecord(publishedRecords);
			
			// Reads must follow the writer's order: total, list, total, list.
			message.setUnpublishedTotal(source.readInt());
			
			@SuppressWarnings("unchecked")
			ArrayList<HDHistoryRecordModel> unpublishedRecords = source.readArrayList(HDHistoryRecordModel.class.getClassLoader());
			message.setUnpublishedRecord(unpublishedRecords);
			
			return message;
		}

		public HDHistoryResponseMessage[] newArray(int size) {
			return new HDHistoryResponseMessage[size];
		}
	};
		
}
