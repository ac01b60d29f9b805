package fm.dian.hddata.channel;

/**
 * The what codes of the channel's Messages. Replies to requests carry 0.
 */
public enum HDDataChannelMessageType {

	/**
	 * These numbers travel between processes as Message.what, so they must stay fixed; 0 is kept
	 * for replies.
	 */
	CHANNEL_REQUEST_DATA(1),
	CHANNEL_PUBLICH_DATA(2),
	CHANNEL_REGISTER_PUBLISH(3),
	CHANNEL_UNREGISTER_PUBLISH(4),
	CHANNEL_REQUEST_REFUSED(5),
	CHANNEL_STATUS_LOGIN(6),
	CHANNEL_STATUS_JOIN_ROOM(7);

	private final int value;

	private HDDataChannelMessageType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
