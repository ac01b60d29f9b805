/*
 * Carries a count response across a Parcel: an action type and two int counters. isNull() treats
 * only a missing action type as empty. writeToParcel writes the status, the null flag, then the
 * action ordinal and both counts, and CREATOR reads them back in the same order.
 */
package fm.dian.hddata.business.history;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.service.history.HDHistoryActionType.HistoryActionType;

/**
 * 
 * 获取已发布数量和未发布数量消息实体类
 *
 */
public class HDHistoryResponseMessageCount extends HDDataSimpleMessage {

	private HistoryActionType actionType;
	private int published;
	private int unpublished;


	public HistoryActionType getActionType() {
		return actionType;
	}

	public void setActionType(HistoryActionType actionType) {
		this.actionType = actionType;
	}

	public int getPublished() {
		return published;
	}

	public void setPublished(int published) {
		this.published = published;
	}

	public int getUnpublished() {
		return unpublished;
	}

	public void setUnpublished(int unpublished) {
		this.unpublished = unpublished;
	}

	@Override
	public boolean isNull() {
		// Zero counts are valid; only the action type is required.
		if (actionType == null) {
			return isNull = true;
		}
		return isNull;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		dest.writeInt(isNull() ? 1: 0);
		// When empty, only the status and flag are written, matching the early return in CREATOR.
		if (isNull) {
			return;
		}
		dest.writeInt(actionType.ordinal());
		dest.writeInt(published);
		dest.writeInt(unpublished);
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {

		public HDHistoryResponseMessageCount createFromParcel(Parcel source) {
			HDHistoryResponseMessageCount message = new HDHistoryResponseMessageCount();
			
			message.setResponseStatus(source.readInt());
			boolean isNull = source.readInt() == 1; 
			if (isNull) {
				return message;
			}
			
			// The ordinal is an index into the enum's constants, so both sides need the same
			// constant order.
			message.setActionType(HistoryActionType.values()[source.readInt()]);
			message.setPublished(source.readInt());
			message.setUnpublished(source.readInt());
			return message;
		}

		public HDHistoryResponseMessageCount[] newArray(int size) {
			return new HDHistoryResponseMessageCount[size];
		}
	};

}
