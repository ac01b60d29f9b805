package fm.dian.hddata.channel.message;

import android.os.Parcelable;

/**
 * Root of every payload that crosses the channel.
 */
public interface HDDataMessage extends Parcelable {

}
