/*
 * Client-side entry for starting and stopping the agent: each call wraps a Start or Stop message
 * in a channel request whose service side runs HDAgentControlRequestHandler, with the reply passed
 * on unchanged. The boolean returned is just what the client's send returns.
 */
package fm.dian.hddata.hdagent.control;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;

/**
 * Starts and stops the agent, which runs in the channel service, through the channel.
 */
public final class HDAgentControlHandler {

	private static final HDAgentControlHandler hdAgentControlHandler = new HDAgentControlHandler();

	public static final HDAgentControlHandler getInstance() {
		return hdAgentControlHandler;
	}

	private HDLog log = new HDLog(HDAgentControlHandler.class);

	private HDAgentControlHandler() {

	}

	public boolean agentStart(HDDataChannelClient dataChannel) {
		return send(dataChannel, HDAgentControlRequestMessage.HDAgentControlActionType.Start);
	}

	public boolean agentStop(HDDataChannelClient dataChannel) {
		return send(dataChannel, HDAgentControlRequestMessage.HDAgentControlActionType.Stop);
	}

	private boolean send(HDDataChannelClient dataChannel, HDAgentControlRequestMessage.HDAgentControlActionType actionType) {
		log.i(" " + actionType);
		HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
				new HDAgentControlRequestMessage(actionType), HDAgentControlRequestHandler.class,
				HDDataChannelSimpleResponeHandler.class);
		// Both handlers travel as class names and are created in the service, so these classes
		// must exist there too.
		return dataChannel.send(requestMessage, null);
	}
}
