/*
 * Echo-style HDAgentOnRequest that logs each incoming request and answers it through
 * HDAgent.response with "OK: " followed by the request text decoded as UTF-8.
 */
package fm.dian.hddata.hdagent;

import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentOnRequest;

import java.io.UnsupportedEncodingException;

public class HDAgentSimpleOnRequest implements HDAgentOnRequest
{

	@Override
	public void onRequest(int service, byte[] request, long requestId)
	{
		String response = getClass().getSimpleName() + " onRequest: " + service + " requestId: " + requestId + " - ";
		String str = "";
		try
		{
			str = new String(request, "UTF-8");
			response = response + str;
			str = "OK: " + str;
		} 
		catch (UnsupportedEncodingException e)
		{}
		new HDLog().i(response);
		// The service int is used as an HDService ordinal, so an out-of-range value throws; the
		// reply bytes use the platform default charset.
		HDAgent.response(HDAgent.HDService.values()[service], requestId, str.getBytes());
	}

}
