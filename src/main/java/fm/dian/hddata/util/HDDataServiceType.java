/*
 * Converts between integer service codes and the ServiceType enum in both directions using one
 * fixed table: 1 MEDIA through 9 BLACKBOARD, then 11 HISTORY. The two switches must be edited
 * together to stay inverse to each other.
 */
package fm.dian.hddata.util;

import fm.dian.service.rpc.HDServiceType;

public class HDDataServiceType {
	
	public static final int UNKOWN_SERVICE_TYPE = -1111;

	/**
	 * A code outside the table, 10 included, returns null.
	 */
	public HDServiceType.ServiceType getServiceType(int serviceType) {
		HDServiceType.ServiceType type = null;
		
		switch (serviceType) {
		case 1:
			type = HDServiceType.ServiceType.MEDIA;
			break;
		case 2:
			type = HDServiceType.ServiceType.CORE;
			break;
		case 3:
			type = HDServiceType.ServiceType.HEARTBEAT;
			break;
		case 4:
			type = HDServiceType.ServiceType.GROUP_CHAT;
			break;
		case 5:
			type = HDServiceType.ServiceType.ONLINE;
			break;
		case 6:
			type = HDServiceType.ServiceType.AUTH;
			break;
		case 7:
			type = HDServiceType.ServiceType.HOMEPAGE;
			break;
		case 8:
			type = HDServiceType.ServiceType.SUBSCRIBE_LIST;
			break;
		case 9:
			type = HDServiceType.ServiceType.BLACKBOARD;
			break;
		case 11:
			type = HDServiceType.ServiceType.HISTORY;
			break;
		}
		
		return type;
	}
	
	/**
	 * An enum value not listed returns UNKOWN_SERVICE_TYPE, and a null argument throws
	 * NullPointerException from the switch.
	 */
	public int getServiceType(HDServiceType.ServiceType serviceType) {
		int type = UNKOWN_SERVICE_TYPE;
		
		switch (serviceType) {
		case MEDIA:
			type = 1;
			break;
		case CORE:
			type = 2;
			break;
		case HEARTBEAT:
			type = 3;
			break;
		case GROUP_CHAT:
			type = 4;
			break;
		case ONLINE:
			type = 5;
			break;
		case AUTH:
			type = 6;
			break;
		case HOMEPAGE:
			type = 7;
			break;
		case SUBSCRIBE_LIST:
			type = 8;
			break;
		case BLACKBOARD:
			type = 9;
			break;
		case HISTORY:
			type = 11;
			break;
		}
		
		return type;
	}
}
