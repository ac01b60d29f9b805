/*
 * Callback contract for one service type's pushed version updates: it gets the target, the version
 * and a handler that routes the resulting message back.
 */
package fm.dian.hddata.channel.publish;

import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.rpc.HDTo;

/**
 * <ul>
 * <li>Title: Publish监听器</li>
 * <li>Description: 根据serviceType来</li>
 * </ul>
 */
public interface HDDataChannelOnPublishListener
{
	void onPublish(HDTo.To to, HDVersion.Version version, HDDataChannelPublishCallbackHandler callbackHandler);
}
