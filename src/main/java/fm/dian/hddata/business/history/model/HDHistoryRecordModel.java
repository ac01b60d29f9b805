/*
 * Holds one recording of a room as a Serializable record with public fields, all set at once by
 * the constructor.
 */
package fm.dian.hddata.business.history.model;

import java.io.Serializable;

/**
 * One recording of a room, as the history service lists it.
 */
public class HDHistoryRecordModel implements Serializable {

	/**
	 * A fixed id keeps stored or sent forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 5137846153498516021L;

	public long historyId;
	public long roomId;
	public String name;
	public long start;
	public long end;
	public boolean publish;
	public long pubTime;
	public String appUrl;
	public String shareUrl;
	public long ctime;
	public long duration;
	public boolean complete;
	public long playCount;

	public HDHistoryRecordModel(long historyId, long roomId, String name, long start, long end, boolean publish,
			long pubTime, String appUrl, String shareUrl, long ctime, long duration, boolean complete, long playCount) {
		this.historyId = historyId;
		this.roomId = roomId;
		this.name = name;
		this.start = start;
		this.end = end;
		this.publish = publish;
		this.pubTime = pubTime;
		this.appUrl = appUrl;
		this.shareUrl = shareUrl;
		this.ctime = ctime;
		this.duration = duration;
		this.complete = complete;
		this.playCount = playCount;
	}

	/**
	 * Leaves out the URLs, the start and end times, and the time fields, so logs stay short.
	 */
	@Override
	public String toString() {
		return "HDHistoryRecordModel [historyId=" + historyId + ", roomId=" + roomId + ", name=" + name
				+ ", publish=" + publish + ", duration=" + duration + ", playCount=" + playCount + "]";
	}
}
