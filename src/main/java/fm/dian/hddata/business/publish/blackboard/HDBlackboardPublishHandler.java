/*
 * Passes every message unchanged to the callback handler and logs it only when it is a blackboard
 * model message.
 */
package fm.dian.hddata.business.publish.blackboard;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDBlackboardPublishHandler implements HDDataChannelPublishHandler {
	private HDLog log = new HDLog(HDBlackboardPublishHandler.class);

	@Override
	public void publish(HDDataMessage callbackDataMessage,
			HDDataChannelCallbackHandler callbackHandler) {

		// isInstance is false for null, so a null message is forwarded without a log line.
		if (HDBlackboardPublishModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " 小黑板 publish: "
					+ callbackDataMessage);
		}

		callbackHandler.callback(callbackDataMessage);
	}

}
