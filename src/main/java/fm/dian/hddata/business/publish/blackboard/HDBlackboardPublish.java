/*
 * Turns a raw version record from the channel into a blackboard model message. The record is
 * wrapped as the model HDVersion, and its data bytes are parsed as a BlackboardVersion using the
 * protocol's extension registry. The card ids and the current card id are copied over, and the
 * message is handed to the callback handler together with HDBlackboardPublishHandler.class. Any
 * failure is logged and nothing is delivered.
 */
package fm.dian.hddata.business.publish.blackboard;

import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.blackboard.HDBlackboardVersion;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.rpc.HDTo;

import java.util.ArrayList;

public class HDBlackboardPublish implements HDDataChannelOnPublishListener{
	private HDLog log = new HDLog(HDBlackboardPublish.class);
	
	@Override
	public void onPublish(HDTo.To to, HDVersion.Version version, HDDataChannelPublishCallbackHandler callbackHandler) {
		try {
			HDBlackboardPublishModelMessage modelMessage = new HDBlackboardPublishModelMessage();
			modelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
			// Parsing happens after the version is set, so the message carries a version even
			// though parsing can still fail.
			HDBlackboardVersion.BlackboardVersion blackboardVersion = HDBlackboardVersion.BlackboardVersion.parseFrom(version.getData(), HDDataProtocol.getInstance().getRegistry());
			
			// Substitutes an empty list so callbacks never receive a null card id list.
			if(blackboardVersion.getCardIdList() != null){
				modelMessage.setCardIds(blackboardVersion.getCardIdList());
			}else{
				modelMessage.setCardIds(new ArrayList<Long>());
			}
			
			modelMessage.setCurrentCardId(blackboardVersion.getCurrentCardId());
			
			log.i("aaa小黑板  onPublish: "+modelMessage);
			callbackHandler.callback(modelMessage , HDBlackboardPublishHandler.class);
		} catch (Throwable e) {
			// A parse or callback failure ends here, so that publish is dropped.
			log.e(" onPublish [ERROR]: " + e.getMessage(), e);
		}
	}
	
}
