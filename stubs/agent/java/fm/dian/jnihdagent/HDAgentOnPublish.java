package fm.dian.jnihdagent;

/**
 * STAND-IN API of the native network agent: a push from a server.
 */
public interface HDAgentOnPublish {

	void onPublish(int service, byte[] publish);
}
