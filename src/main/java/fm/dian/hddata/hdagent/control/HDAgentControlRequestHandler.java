/*
 * Runs in the service for each control request: it looks up the running server, starts or stops
 * its agent, and replies with the same message, marked OK only when that call changed the agent's
 * state.
 */
package fm.dian.hddata.hdagent.control;

import fm.dian.hddata.channel.HDDataChannelServer;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.service.rpc.HDResponse;

/**
 * Starts or stops the service's agent, and answers OK when that changed its state.
 */
public class HDAgentControlRequestHandler extends HDDataChannelSimpleRequestHandler {

	@Override
	public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
		HDAgentControlRequestMessage message = (HDAgentControlRequestMessage) requestMessage;
		HDDataChannelServer server = HDDataChannelServer.getServer();
		// Stays false when no server is running, so the reply keeps its default BAD_REQUEST.
		boolean isDone = false;
		if (server != null) {
			// Both calls return false when the agent is already in the asked state, so a second
			// Start in a row replies BAD_REQUEST.
			isDone = message.getActionType() == HDAgentControlRequestMessage.HDAgentControlActionType.Start
					? server.agentStart() : server.agentStop();
		}
		if (isDone) {
			message.setResponseStatus(HDResponse.Response.ResponseStatus.OK);
		}
		callbackHandler.callback(message);
	}
}
