/*
 * Carries two service health flags for an agent publish and moves them through an Android Parcel.
 * writeToParcel writes each flag as an int, logic first, then media. CREATOR reads them back in
 * that same order. Both flags default to false.
 */
package fm.dian.hddata.business.publish.agent;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

public class HDAgentPublishModelMessage extends HDDataPublishMessage {
	

	private boolean isGoodForLogicService = false;
	private boolean isGoodForMediaService = false;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel; for example logic true and media false writes 1 then
		// 0.
		dest.writeInt(isGoodForLogicService ? 1 : 0);
		dest.writeInt(isGoodForMediaService ? 1 : 0);
	}

	/**
	 * Declared as a creator of HDDataSimpleMessage but builds instances of this class.
	 */
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDAgentPublishModelMessage createFromParcel(Parcel source) {
			HDAgentPublishModelMessage message = new HDAgentPublishModelMessage();

			// Only 1 reads as true; any other int gives false.
			message.setGoodForLogicService(source.readInt() == 1);
			message.setGoodForMediaService(source.readInt() == 1);

			return message;
		}

		public HDAgentPublishModelMessage[] newArray(int size) {
			return new HDAgentPublishModelMessage[size];
		}
	};

	public boolean isGoodForLogicService() {
		return isGoodForLogicService;
	}

	public void setGoodForLogicService(boolean isGoodForLogicService) {
		this.isGoodForLogicService = isGoodForLogicService;
	}

	public boolean isGoodForMediaService() {
		return isGoodForMediaService;
	}

	public void setGoodForMediaService(boolean isGoodForMediaService) {
		this.isGoodForMediaService = isGoodForMediaService;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HDAgentPublishModelMessage [isGoodForLogicService=");
		builder.append(isGoodForLogicService);
		builder.append(", isGoodForMediaService=");
		builder.append(isGoodForMediaService);
		builder.append("]");
		return builder.toString();
	}
	
}
