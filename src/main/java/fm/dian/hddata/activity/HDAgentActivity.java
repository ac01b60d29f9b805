/*
 * A test screen that starts and stops the agent through the shared control handler, using this
 * activity's data channel. It logs each report of whether the logic and media services are in good
 * condition. The listener is registered before the channel is bound in onCreate. It is removed
 * before the channel is unbound in onDestroy.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.publish.agent.HDAgentListenerHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.hdagent.control.HDAgentControlHandler;
import fm.dian.hddata.util.HDLog;

public class HDAgentActivity extends Activity {

    private HDLog log = new HDLog(HDAgentActivity.class);

    private HDDataChannelClient dataChannel;
    private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;
    private HDAgentControlHandler agentRunner;
    private HDAgentListenerHandler agentListenerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);

        dataChannelListener = new SimpleHDDataChannelListener();
        dataChannel = new HDDataChannelClient(dataChannelListener);

        // A singleton, so start and stop act on the same controller shared with the rest of the
        // process. Only the channel passed in comes from this activity.
        agentRunner = HDAgentControlHandler.getInstance();
        agentListenerHandler = new HDAgentListenerHandler();

        // The callback only logs the two service flags; it changes nothing on the screen.
        agentListenerHandler.addOnAgentListener(dataChannel, new HDAgentListenerHandler.HDAgentListener() {

            @Override
            public void onAgent(boolean isGoodForLogicService, boolean isGoodForMediaService) {
                log.i("onAgent: Logic:" + isGoodForLogicService + " Media: " + isGoodForMediaService);
            }

        });

        // Called with a null view because bind ignores its argument.
        bind(null);
    }

    @Override
    protected void onDestroy() {
        agentListenerHandler.removeAllListener(dataChannel);
        unBind(null);
        super.onDestroy();
    }

    public void bind(View view) {
        boolean isBind = dataChannel.bind();
        log.i(" bind: " + isBind);
        Toast.makeText(getApplicationContext(), " bind: " + isBind, Toast.LENGTH_SHORT).show();
    }

    public void unBind(View view) {
        log.i(" unBind ...");
        dataChannel.unBind();
    }

    /**
     * Each press sends a start through the controller; nothing here tracks whether the agent is
     * already running.
     */
    public void agentStart(View view) {
        log.i("agentStart");
        agentRunner.agentStart(dataChannel);
    }

    public void agentStop(View view) {
        log.i("agentStop");
        agentRunner.agentStop(dataChannel);
    }

    private final class SimpleHDDataChannelListener implements HDDataChannelClient.HDDataChannelClientListener {

        @Override
        public void onUnBind(boolean isUnBind) {
            log.i(" onUnBind: " + isUnBind);
            Toast.makeText(getApplicationContext(), HDAuthActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT)
                    .show();
        }

    }

}
