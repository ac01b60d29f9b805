/*
 * Parcelable request carrying two flags: whether debug logging should be on and whether network
 * debugging should be on. The debug request handler reads them through the two getters. Both
 * default to false, and writeToParcel and CREATOR must keep the same field order.
 */
package fm.dian.hddata.channel.message.debug;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * <ul>
 * <li>Title: DebugLog消息</li>
 * </ul>
 */
public final class HDDataDebugLogRequestMessage extends HDDataSimpleMessage
{

	private boolean isDebugLog;
	private boolean isDebugNetwork;

	public HDDataDebugLogRequestMessage()
	{
		super();
		this.isDebugLog = false;
		this.isDebugNetwork = false;
	}

	public HDDataDebugLogRequestMessage(boolean isDebugLog,
			boolean isDebugNetwork)
	{
		super();
		this.isDebugLog = isDebugLog;
		this.isDebugNetwork = isDebugNetwork;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Flags are encoded as 1 for true and -1 for false, not 0.
		dest.writeInt(this.isDebugLog ? 1 : -1);
		dest.writeInt(this.isDebugNetwork ? 1 : -1);
	}

	public static final Parcelable.Creator<HDDataDebugLogRequestMessage> CREATOR = new Parcelable.Creator<HDDataDebugLogRequestMessage>()
	{
		@Override
		public HDDataDebugLogRequestMessage createFromParcel(Parcel source)
		{
			HDDataDebugLogRequestMessage message = new HDDataDebugLogRequestMessage();
			// Reads in the order written; only the value 1 counts as true, so -1, 0 or any other
			// int gives false.
			message.isDebugLog = source.readInt() == 1;
			message.isDebugNetwork = source.readInt() == 1;
			return message;
		}

		@Override
		public HDDataDebugLogRequestMessage[] newArray(int size)
		{
			return new HDDataDebugLogRequestMessage[size];
		}

	};

	public boolean isDebugLog()
	{
		return isDebugLog;
	}

	public boolean isDebugNetwork()
	{
		return isDebugNetwork;
	}

	@Override
	public String toString()
	{
		return "HDDataDebugLogRequestMessage [isDebugLog=" + isDebugLog
				+ ", isDebugNetwork=" + isDebugNetwork + "]";
	}

}
