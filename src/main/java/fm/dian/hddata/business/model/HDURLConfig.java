/*
 * Holds server addresses and grouped client settings for login, player, statistics, updates and
 * utilities. The media and transfer server arrays hold "host:port" strings. The four getters split
 * the first entry of an array into a host string or an int port. Each getter catches any
 * Throwable, logs it and returns "" or 0, so a missing or malformed entry never reaches the caller
 * as an exception. The nested groups are plain field holders that add only toString.
 */
package fm.dian.hddata.business.model;

import fm.dian.hddata.util.HDLog;

import java.io.Serializable;
import java.util.Arrays;

public final class HDURLConfig implements Serializable {

	/**
	 * The logger is static and shared by all instances, and static fields are not part of Java
	 * serialization.
	 */
	private static HDLog log = new HDLog(HDURLConfig.class);
	
	private static final long serialVersionUID = -2322260362034651341L;

	/**
	 * Only index 0 is read, by getMediaUdpHosts and getMediaUdpPorts.
	 */
	public String[] MediaServer;

	public String[] TransferServer;

	/**
	 * Login is an inner class, not static, so each Login instance refers to an enclosing
	 * HDURLConfig. Serializing a Login also serializes that enclosing object.
	 */
	public class Login implements Serializable {

		private static final long serialVersionUID = -6712870637206630859L;

		public String Login = "";

		public String NewLogin = "";

		public String ResetPassword = "";

		public String Signup = "";

		@Override
		public String toString() {
			return "Login [Login=" + Login + ", NewLogin=" + NewLogin
					+ ", ResetPassword=" + ResetPassword + ", Signup=" + Signup
					+ "]";
		}

	}

	public class Player implements Serializable {

		private static final long serialVersionUID = 5366623860227504967L;

		public String ModuleMaxLatency = "";

		public String ModulePlayLatency = "";

		@Override
		public String toString() {
			return "Player [ModuleMaxLatency=" + ModuleMaxLatency
					+ ", ModulePlayLatency=" + ModulePlayLatency + "]";
		}

	}

	public class Statistics implements Serializable {

		private static final long serialVersionUID = -5348811901758391497L;

		public String BufferTimePostAddress = "";

		public String BufferTimePostInterval = "";

		public String BufferTimeRecordInterval = "";

		@Override
		public String toString() {
			return "Statistics [BufferTimePostAddress="
					+ BufferTimePostAddress + ", BufferTimePostInterval="
					+ BufferTimePostInterval + ", BufferTimeRecordInterval="
					+ BufferTimeRecordInterval + "]";
		}

	}

	public class Update implements Serializable {

		private static final long serialVersionUID = 2996213500506946096L;

		public boolean NeedUpdate;

		public boolean ForceUpdate;

		public String UpdateTitle = "";

		public String UpdateDescription = "";

		public String UpdateURL = "";

		@Override
		public String toString() {
			return "Update [NeedUpdate=" + NeedUpdate + ", ForceUpdate="
					+ ForceUpdate + ", UpdateTitle=" + UpdateTitle
					+ ", UpdateDescription=" + UpdateDescription
					+ ", UpdateURL=" + UpdateURL + "]";
		}

	}

	public class Utils implements Serializable {

		private static final long serialVersionUID = -4336220506566375272L;

		public String BugTracker = "";

		public String FeedBack = "";

		public String roomNamePrefix = "";

		@Override
		public String toString() {
			return "Utils [BugTracker=" + BugTracker + ", FeedBack="
					+ FeedBack + ", roomNamePrefix=" + roomNamePrefix + "]";
		}

	}

	/**
	 * These group fields start out null, and toString prints null for any group that was never
	 * set.
	 */
	public Login login;

	public Player player;

	public Statistics statistics;

	public Update update;

	public Utils utils;

	public String FetchUserInfo = "";
	
	/**
	 * Returns the text before the first colon of MediaServer[0], so "h:9000" gives "h". An entry
	 * with no colon is returned whole, and a null or empty array is caught and gives "".
	 */
	public String getMediaUdpHosts(){
		String str = "";
		try {
			str = MediaServer[0].split(":")[0];
		} catch (Throwable e) {
			log.e("getMediaUdpHosts [ERROR]: " + e.getMessage());
		}
		return str;
	}
	
	/**
	 * Parses the text after the first colon of MediaServer[0], so "h:9000" gives 9000. A missing
	 * colon, a non-numeric port, or a null or empty array is caught, logged, and gives 0.
	 */
	public int getMediaUdpPorts(){
		int result = 0;
		try {
			result = Integer.parseInt(MediaServer[0].split(":")[1]);
		} catch (Throwable e) {
			log.e("getMediaUdpPorts [ERROR]: " + e.getMessage());
		}
		return result;
	}
    

	/**
	 * Works the same way as getMediaUdpHosts, but on TransferServer[0].
	 */
	public String getTransferServiceHosts(){
		String str = "";
		try {
			str = TransferServer[0].split(":")[0];
		} catch (Throwable e) {
			log.e("getTransferServiceHosts [ERROR]: " + e.getMessage());
		}
		return str;
	}
	
	/**
	 * Works the same way as getMediaUdpPorts, but on TransferServer[0], and any failure gives 0.
	 */
	public int getTransferServicePorts(){
		int result = 0;
		try {
			result = Integer.parseInt(TransferServer[0].split(":")[1]);
		} catch (Throwable e) {
			log.e("getTransferServicePorts [ERROR]: " + e.getMessage());
		}
		return result;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each server list element by element, and prints null for an array
		// that was never set.
		return "HDURLConfig [MediaServer=" + Arrays.toString(MediaServer)
				+ ", TransferServer=" + Arrays.toString(TransferServer)
				+ ", login=" + login + ", player=" + player + ", statistics="
				+ statistics + ", update=" + update + ", utils=" + utils
				+ ", FetchUserInfo=" + FetchUserInfo + "]";
	}
	
	
}
