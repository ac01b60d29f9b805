/*
 * Builds once per process the protobuf ExtensionRegistry that the data layer passes to parseFrom,
 * so extensions declared in the service's proto files come back as typed fields instead of unknown
 * ones. initProtocol fills a local registry with the extensions of every listed generated file and
 * stores it in the field only when all are in. getRegistry builds it on first use if initProtocol
 * was not called, and every later call returns the same instance.
 */
package fm.dian.hddata.hdagent;

import com.google.protobuf.ExtensionRegistry;

/**
 * Process-wide holder of the protobuf extension registry that every parseFrom of the data layer
 * passes, so that extension payloads come back typed.
 */
public final class HDDataProtocol {

	/**
	 * Eager singleton made when the class loads; the registry inside is built lazily.
	 */
	private static final HDDataProtocol hdDataProtocol = new HDDataProtocol();

	public static final HDDataProtocol getInstance() {
		return hdDataProtocol;
	}

	/**
	 * Stays null until initProtocol finishes; a non-null value means every registration below has
	 * run.
	 */
	private ExtensionRegistry registry;

	private HDDataProtocol() {

	}

	public synchronized void initProtocol() {
		// Later calls return at once, and the method is synchronized, so the registry is built a
		// single time even when several callers init together.
		if (registry != null) {
			return;
		}

		// Filled in a local and assigned at the end, so the field never holds a half-filled
		// registry.
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		// Each generated proto file adds its own extensions; a file left out of this list still
		// parses, but its extensions stay unknown fields.
		fm.dian.service.auth.HDAuthRequestJoinRoom.registerAllExtensions(registry);
		fm.dian.service.auth.HDAuthRequestLeaveRoom.registerAllExtensions(registry);
		fm.dian.service.auth.HDAuthResponseJoinRoom.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardCard.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardRequestChange.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardRequestClose.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardRequestDelete.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardRequestFetch.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardRequestSend.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardResponseFetch.registerAllExtensions(registry);
		fm.dian.service.blackboard.HDBlackboardResponseSend.registerAllExtensions(registry);
		fm.dian.service.core.HDCoreRequestFetchMysql.registerAllExtensions(registry);
		fm.dian.service.core.HDCoreRequestSearchRoom.registerAllExtensions(registry);
		fm.dian.service.core.HDCoreRequestWriteMysql.registerAllExtensions(registry);
		fm.dian.service.core.HDCoreResponseSearchRoom.registerAllExtensions(registry);
		fm.dian.service.core.HDTableRoom.registerAllExtensions(registry);
		fm.dian.service.core.HDTableRoomUserAdmin.registerAllExtensions(registry);
		fm.dian.service.core.HDTableRoomUserFollow.registerAllExtensions(registry);
		fm.dian.service.core.HDTableRoomUserIgnore.registerAllExtensions(registry);
		fm.dian.service.core.HDTableUser.registerAllExtensions(registry);
		fm.dian.service.group_chat.HDGroupChatMessage.registerAllExtensions(registry);
		fm.dian.service.group_chat.HDGroupChatRequestFetch.registerAllExtensions(registry);
		fm.dian.service.group_chat.HDGroupChatRequestSend.registerAllExtensions(registry);
		fm.dian.service.group_chat.HDGroupChatResponseFetch.registerAllExtensions(registry);
		fm.dian.service.history.HDHistoryRequestFetchCount.registerAllExtensions(registry);
		fm.dian.service.history.HDHistoryRequestFetchList.registerAllExtensions(registry);
		fm.dian.service.history.HDHistoryResponseFetchCount.registerAllExtensions(registry);
		fm.dian.service.history.HDHistoryResponseFetchList.registerAllExtensions(registry);
		fm.dian.service.homepage.HDHomepageRequestBanner.registerAllExtensions(registry);
		fm.dian.service.homepage.HDHomepageRequestRoomList.registerAllExtensions(registry);
		fm.dian.service.homepage.HDHomepageResponseBanner.registerAllExtensions(registry);
		fm.dian.service.homepage.HDHomepageResponseRoomList.registerAllExtensions(registry);
		fm.dian.service.media.HDMediaRequestSpeakStart.registerAllExtensions(registry);
		fm.dian.service.media.HDMediaRequestSpeakStop.registerAllExtensions(registry);
		fm.dian.service.online.HDOnlineRequestOnlineRoomList.registerAllExtensions(registry);
		fm.dian.service.online.HDOnlineRequestOnlineUserList.registerAllExtensions(registry);
		fm.dian.service.online.HDOnlineRequestOnlineUserNumber.registerAllExtensions(registry);
		fm.dian.service.online.HDOnlineResponseOnlineUserList.registerAllExtensions(registry);
		fm.dian.service.online.HDOnlineResponseOnlineUserNumber.registerAllExtensions(registry);
		fm.dian.service.subscribelist.HDSubscribelistRequestRoomList.registerAllExtensions(registry);
		fm.dian.service.subscribelist.HDSubscribelistResponseRoomList.registerAllExtensions(registry);
		// Assigning last is what marks the build as done for the check above and for getRegistry.
		this.registry = registry;
	}

	public ExtensionRegistry getRegistry() {
		// Parsing may start before initProtocol, for example in a process that skipped it.
		if (registry == null) {
			// initProtocol checks again under its lock, so if another thread built the registry in
			// between, this call changes nothing.
			initProtocol();
		}

		return registry;
	}
}
