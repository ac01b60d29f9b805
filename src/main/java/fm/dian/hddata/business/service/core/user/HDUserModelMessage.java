/*
 * Wraps one HDUser with a response status for passing through a Parcel: writeToParcel writes the
 * status ordinal, a 1/0 null flag and then the user, and CREATOR reads them back in that order,
 * leaving user null when the flag is 1.
 */
package fm.dian.hddata.business.service.core.user;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * 
 * 类说明： 用户数据模型
 */
public class HDUserModelMessage extends HDDataSimpleMessage {

	private HDUser user;

	public HDUser getUser() {
		return this.user;
	}

	public void setUser(HDUser user) {
		this.user = user;
	}
	
	/**
	 * Sets the inherited isNull flag when user is null but never clears it, so a flag already true
	 * stays true after setUser.
	 */
	@Override
	public boolean isNull() {
		if (this.user == null) {
			isNull = true;
		}
		return isNull;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getResponseStatus().ordinal());
		// isNull() runs before the field is read on the next line, so the flag is already updated
		// for a null user.
		dest.writeInt(isNull() ? 1 : 0);
		if (isNull) {
			return;
		}
		this.user.writeToParcel(dest);
	}
	
	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		@Override
		public HDUserModelMessage createFromParcel(Parcel in) {
			final HDUserModelMessage model = new HDUserModelMessage();
			model.setResponseStatus(in.readInt());

			final boolean isNull = (in.readInt() == 1);
			if (isNull) {
				return model;
			}
			final HDUser user = new HDUser();
			user.createFromParcel(in);
			model.user = user;
			return model;
		}

		@Override
		public HDUserModelMessage[] newArray(int size) {
			return new HDUserModelMessage[size];
		}
	};
	
	@Override
	public String toString() {
		return "HDUserModelMessage [responseStatus=" + responseStatus + " user=" + this.user + "]";
	}
}
