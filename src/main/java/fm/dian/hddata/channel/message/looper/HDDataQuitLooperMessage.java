/*
 * Field-less Parcelable signal for quitting a looper; its CREATOR just builds a new instance.
 */
package fm.dian.hddata.channel.message.looper;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * <ul>
 * <li>Title: 退出Looper消息</li>
 * </ul>
 */
public final class HDDataQuitLooperMessage extends HDDataSimpleMessage
{

	public static final Parcelable.Creator<HDDataQuitLooperMessage> CREATOR = new Parcelable.Creator<HDDataQuitLooperMessage>()
	{
		@Override
		public HDDataQuitLooperMessage createFromParcel(Parcel source)
		{
			// No state is read, so whatever the parcel holds is ignored.
			return new HDDataQuitLooperMessage();
		}

		@Override
		public HDDataQuitLooperMessage[] newArray(int size)
		{
			return new HDDataQuitLooperMessage[size];
		}

	};
}
