/*
 * Decodes a core version pushed through a heartbeat version. It parses the payload into a
 * CoreVersion with the protocol registry, then converts the room, each admin and each ignore into
 * model objects. These are packed with the version and serial number into an
 * HDCoreVersionModelMessage and sent to the callback with HDCoreVersionPublishHandler as its
 * handler. A parse or conversion failure anywhere logs the error and sends nothing, so no partial
 * message goes out.
 */
package fm.dian.hddata.business.publish.core;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.service.core.admin.HDAdminHandler;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreHandler;
import fm.dian.hddata.business.service.core.room.HDRoomHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDCoreVersion;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.rpc.HDTo;

import java.util.ArrayList;
import java.util.List;

public class HDCoreVersionPublish implements HDDataChannelOnPublishListener {

	private HDLog log = new HDLog();
	
	@Override
	public void onPublish(HDTo.To to, HDVersion.Version version,
		HDDataChannelPublishCallbackHandler callbackHandler)
	{
		try {
			// The payload bytes are parsed with the shared registry from HDDataProtocol.
			HDCoreVersion.CoreVersion coreVersion = HDCoreVersion.CoreVersion.parseFrom(
				version.getData(),
				HDDataProtocol.getInstance().getRegistry()
			);
			log.eNet(getClass().getSimpleName()+" onPublish CoreVersion: %s", coreVersion);
			HDCoreVersionModelMessage coreVersionModelMessage = new HDCoreVersionModelMessage();
			coreVersionModelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
			// The serial number is copied out separately, even though the wrapped version is also
			// kept.
			coreVersionModelMessage.setSerializeNumber(version.getSerializeNumber());
			HDRoom room = new HDRoomHandler().initRoomFromHDTableRoom(
				coreVersion.getRoom()
			);
			List<HDRoomUserAdmin> admins = new ArrayList<HDRoomUserAdmin>();
			int adminCount = coreVersion.getRoomUserAdminCount();
			HDAdminHandler adminHandler = new HDAdminHandler();
			// Index-based copy; a count of 0 leaves an empty list, so the message always carries
			// non-null lists.
			for (int i = 0; i < adminCount; i++) {
				HDRoomUserAdmin roomUserAdmin = adminHandler.initAdminFromHDTableRoomUserAdmin(
					coreVersion.getRoomUserAdmin(i)
				);
				admins.add(roomUserAdmin);
			}
			List<HDRoomUserIgnore> ignores = new ArrayList<HDRoomUserIgnore>();
			int ignoreCount = coreVersion.getRoomUserIgnoreCount();
			HDIgnoreHandler roomUserIgnoreHandler = new HDIgnoreHandler();
			for (int i = 0; i < ignoreCount; i++) {
				HDRoomUserIgnore roomUserIgnore = roomUserIgnoreHandler.initIgnoreFromHDTableRoomUserIgnore(
					coreVersion.getRoomUserIgnore(i)
				);
				ignores.add(roomUserIgnore);
			}
			// The setters run only after every conversion succeeds, so a throw above leaves the
			// message unsent.
			coreVersionModelMessage.setRoom(room);
			coreVersionModelMessage.setAdmins(admins);
			coreVersionModelMessage.setIgnores(ignores);
			// HDCoreVersionPublishHandler caches this data before the message is passed on toward
			// listeners.
			callbackHandler.callback(coreVersionModelMessage, HDCoreVersionPublishHandler.class);
		} catch (Throwable e) {
			log.e(getClass().getSimpleName()+" onPublish CoreVersion [ERROR]: "+e.getMessage(), e);
		}
	}

}
