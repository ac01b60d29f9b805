/*
 * Owns the thread that drives the native HDAgent event loop. startup fetches the URL configuration
 * through HDData and retries every two seconds until a fetch succeeds. configAndStart then turns
 * the hosts and ports into an HDAgentConfig, installs it and the publish handler, and starts this
 * thread. run calls HDAgent.threadLoopOutside repeatedly until shutdown sets the volatile flag.
 * isSameUrlConfig compares a new configuration against the one last applied.
 */
package fm.dian.hddata.hdagent;

import fm.dian.hddata.HDData;
import fm.dian.hddata.business.http.URLConfig;
import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentConfig;
import fm.dian.jnihdagent.HDAgentOnPublish;

import java.util.Arrays;
import java.util.Locale;

/**
 * 维护HDAgent线程
 * 
 */
public class HDAgentRunner extends Thread
{

	/**
	 * Pause in milliseconds before retrying a failed or empty configuration fetch.
	 */
	private static final long INIT_CONFIG_RETRY_TIME = 2000;
	private volatile boolean isShutdown = false;
	private boolean isStop = false;
	private boolean isRun = false;
	private String[] hostArray;
	private int[] portArray;
	private String[] mediaHostArray;
	private int[] mediaPortArray;
	private HDAgentOnPublish onPublish;
	private HDLog log = new HDLog(HDAgentRunner.class);

	public HDAgentRunner(HDAgentOnPublish onPublish)
	{
		super();
		setName(getClass().getSimpleName());
		this.onPublish = onPublish;
	}

	public void run()
	{
		log.i("start ...");
		isRun = true;
		// Loops until shutdown() is called; isShutdown is volatile, so the loop thread sees it.
		while (!isShutdown)
		{
			// Each call runs the native loop once; the flag is checked only between calls, so
			// shutdown takes effect after the current call returns.
			HDAgent.threadLoopOutside();
		}
		isStop = true;
		log.i("stop ...");
	}

	public boolean isRun()
	{
		return isRun;
	}

	public boolean isStop()
	{
		return isStop;
	}

	public void shutdown()
	{
		isShutdown = true;
	}

	public void startup()
	{
		log.i("startup");
		// Skips fetching once the loop thread is running; isRun turns true only inside run.
		if (!isRun())
		{
			// 配置错误处理
			final HDData data = new HDData();
			URLConfig.URLConfigCallback callback = new URLConfig.URLConfigCallback()
			{
				@Override
				public void onFetch(boolean isSuccess, HDURLConfig config)
				{
					if (isSuccess && config != null)
					{
						configAndStart(config);
					} else
					{
						try
						{
							// Sleeps on the thread that delivered the callback, then asks again
							// with this same callback, so retries repeat every 2000 ms until a
							// usable config arrives; an interrupt only cuts one wait short.
							Thread.sleep(INIT_CONFIG_RETRY_TIME);
						} catch (Throwable e)
						{}
						log.e("startup: initURLConfig ... ");
						data.initURLConfig(this);
					}
				}
			};
			data.initURLConfig(callback);
		}
	}

	private void configAndStart(HDURLConfig urlConfig)
	{
		if (urlConfig == null)
		{
			log.e(" configAndStart: urlConfig is null.");
			return;
		}
		
		try
		{
			HDAgentConfig config = new HDAgentConfig();
			// LOGIC
			hostArray = new String[] { urlConfig.getTransferServiceHosts() };
			portArray = new int[] { urlConfig.getTransferServicePorts() };
			// MEDIA
			mediaHostArray = new String[] { urlConfig.getMediaUdpHosts() };
			mediaPortArray = new int[] { urlConfig.getMediaUdpPorts() };

			log.e(" HDAgent Config host: " + Arrays.toString(hostArray)
					+ " port: " + Arrays.toString(portArray));
			log.e(" HDAgent Config mediahost: "
					+ Arrays.toString(mediaHostArray) + " port: "
					+ Arrays.toString(mediaPortArray));

			// logic service
			config.setHostArray(HDAgent.HDService.HD_SERVICE_LOGIC.ordinal(),
					hostArray);
			config.setPortArray(HDAgent.HDService.HD_SERVICE_LOGIC.ordinal(),
					portArray);
			//media service
			config.setHostArray(HDAgent.HDService.HD_SERVICE_MEDIA.ordinal(),
					mediaHostArray);
			config.setPortArray(HDAgent.HDService.HD_SERVICE_MEDIA.ordinal(),
					mediaPortArray);

			// 注入配置
			HDAgent.setConfig(config);

			// 注入响应处理
			if (onPublish != null)
			{
				// Pushes are wired only for the logic service, and only when a publish handler was
				// given.
				HDAgent.setOnPublish(HDAgent.HDService.HD_SERVICE_LOGIC,
						onPublish);
			}
			// 启动EventLoop
			start();

			log.i(" configAndStart: done.");
		} catch (Throwable e)
		{
			// Errors here, including a second start() on an already started Thread, are logged
			// instead of thrown.
			log.e(" configAndStart [ERROR]: " + e.getMessage(), e);
		}
	}
	
	/**
	 * 判断HDURLConfig是否与当前配置相同
	 */
	public boolean isSameUrlConfig(HDURLConfig urlConfig)
	{
		try
		{
			// Mirrors configAndStart with single-element arrays. Each side's four arrays are
			// joined into one string for comparison; for example, host h, port 80, media host m
			// and port 9000 give "[h][80][m][9000]". A null urlConfig throws and ends in the
			// catch.
			String[] newHostArray = { urlConfig.getTransferServiceHosts() };
			int[] newPortArray = { urlConfig.getTransferServicePorts() };
			String[] newMediaHostArray = { urlConfig.getMediaUdpHosts() };
			int[] newMediaPortArray = { urlConfig.getMediaUdpPorts() };
			
			// The new arrays are never null, so this returns true while any current array is still
			// unset, as before the first configAndStart.
			if (hostArray == null || newHostArray == null|| portArray == null || newPortArray == null
					|| mediaHostArray == null || newMediaHostArray == null || mediaPortArray == null || newMediaPortArray == null)
			{
				return true;
			}
			
			// 生成当前配置串
			String currentKey = String.format(Locale.CHINA, "%s%s%s%s", 
						Arrays.toString(hostArray),
						Arrays.toString(portArray),
						Arrays.toString(mediaHostArray),
						Arrays.toString(mediaPortArray));
			
			// 生成新配置串
			String newKey = String.format(Locale.CHINA, "%s%s%s%s", 
					Arrays.toString(newHostArray),
					Arrays.toString(newPortArray),
					Arrays.toString(newMediaHostArray),
					Arrays.toString(newMediaPortArray));
			
			// 比较是否相同
			return currentKey.equals(newKey);
		} catch (Throwable e)
		{
			// Any failure counts as an unchanged config.
			log.e("isSameUrlConfig [ERROR]", e);
			// 异常处理相同
			return true;
		}
	}
}
