package fm.dian.jnihdagent;

/**
 * STAND-IN API of the native network agent: a request that a server sends to the app.
 */
public interface HDAgentOnRequest {

	void onRequest(int service, byte[] request, long requestId);
}
