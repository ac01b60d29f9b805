/*
 * Logging-only HDAgentHandler: it decodes each response as UTF-8 and logs it with its service
 * number and timeout flag.
 */
package fm.dian.hddata.hdagent;

import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgentHandler;

import java.io.UnsupportedEncodingException;

public class HDAgentSimpleHandler implements HDAgentHandler
{

	@Override
	public void onResponse(int service, byte[] response, boolean timeout,
			double rtt)
	{
		String str = null;
		try
		{
			// If decoding fails, str stays null and the log line prints it as "null".
			str = new String(response, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{}
		
		new HDLog(HDAgentSimpleHandler.class).i(" onResponse: "
				+ service
				+ " timeout: "
				+ timeout
				+ " - "
				+ str);
	}

}
