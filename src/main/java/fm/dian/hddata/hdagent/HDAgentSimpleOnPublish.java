/*
 * Logging-only HDAgentOnPublish that writes two info lines per push: first the service number,
 * then the service with the payload decoded as UTF-8.
 */
package fm.dian.hddata.hdagent;

import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgentOnPublish;

import java.io.UnsupportedEncodingException;

public class HDAgentSimpleOnPublish implements HDAgentOnPublish
{

	@Override
	public void onPublish(int service, byte[] publish)
	{
		new HDLog().i(getClass().getSimpleName() + " onPublish  service: " + service);
		String str = null;
		try
		{
			str = new String(publish, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{}
		new HDLog().i(getClass().getSimpleName() + " onPublish  service: " + service + " - " + str);
	}

}
