package fm.dian.jnihdagent;

/**
 * STAND-IN for the native network agent's config: the hosts and ports of each service, indexed by
 * the ordinal of HDAgent.HDService.
 */
public class HDAgentConfig {

	final String[][] hosts = new String[HDAgent.HDService.values().length][];
	final int[][] ports = new int[HDAgent.HDService.values().length][];

	public void setHostArray(int service, String[] hostArray) {
		hosts[service] = hostArray;
	}

	public void setPortArray(int service, int[] portArray) {
		ports[service] = portArray;
	}
}
