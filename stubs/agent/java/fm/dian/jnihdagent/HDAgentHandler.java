package fm.dian.jnihdagent;

/**
 * STAND-IN API of the native network agent: the answer to one request, or its timeout.
 */
public interface HDAgentHandler {

	void onResponse(int service, byte[] response, boolean timeout, double rtt);
}
