/*
 * Relays activity resumed and stopped events through broadcasts. Senders call the static
 * activityResumed or activityStopped, which broadcast an intent with one fixed action and put the
 * event name in a string extra. Each registered instance reads that extra in onReceive and calls
 * the matching method of the listener it was built with. register and unregister maintain the
 * isRegister flag so that repeated register calls add the receiver only once.
 */
package fm.dian.hddata.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HDAppStatusChangedBroadCastReceiver extends BroadcastReceiver {

    /**
     * Serves both as the broadcast action and as the key of the extra that holds the event name.
     */
    private static final String INTENT_FILTER_ACTION = "fm.dian.action.onactivity";
    private static final String INTENT_FILTER_ACTION_ONACTIVITY_STOPPED = "intent_filter_action_onactivity_stopped";
    private static final String INTENT_FILTER_ACTION_ONACTIVITY_RESUMED = "intent_filter_action_onactivity_resumed";

    public static interface HDAppStatusChangedListener {

        void onActivityResumed();

        void onActivityStopped();
    }

    /**
     * True between register and unregister; it stops a second register call from registering this
     * instance again.
     */
    private boolean isRegister;
    private HDAppStatusChangedListener changedListener;

    public HDAppStatusChangedBroadCastReceiver(HDAppStatusChangedListener changedListener) {
        super();
        this.changedListener = changedListener;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(INTENT_FILTER_ACTION)) {

            if (changedListener != null) {

                String extras = intent.getStringExtra(INTENT_FILTER_ACTION);
                // Any other extra value, including a missing extra, is ignored without calling the
                // listener.
                if (INTENT_FILTER_ACTION_ONACTIVITY_STOPPED.equals(extras)) {

                    changedListener.onActivityStopped();

                } else if (INTENT_FILTER_ACTION_ONACTIVITY_RESUMED.equals(extras)) {

                    changedListener.onActivityResumed();
                }
            }
        }
    }

    /**
     * A null context, or a call made while already registered, does nothing.
     */
    public void register(Context context) {

        if (context != null) {

            if (!isRegister) {

                isRegister = true;

                IntentFilter filter = new IntentFilter(INTENT_FILTER_ACTION);

                context.registerReceiver(this, filter);
            }
        }
    }

    /**
     * Checks only for a null context, not isRegister; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so call this only after
     * register.
     */
    public void unregister(Context context) {

        if (context != null) {

            context.unregisterReceiver(this);

            isRegister = false;
        }
    }

    /**
     * Does nothing for a null context; otherwise every receiver registered for the action gets the
     * resumed event.
     */
    public static void activityResumed(Context context) {

        if (context == null) {

            return;
        }

        Intent intent = new Intent(INTENT_FILTER_ACTION);
        intent.putExtra(INTENT_FILTER_ACTION, INTENT_FILTER_ACTION_ONACTIVITY_RESUMED);

        context.sendBroadcast(intent);
    }

    public static void activityStopped(Context context) {

        if (context == null) {

            return;
        }

        Intent intent = new Intent(INTENT_FILTER_ACTION);
        intent.putExtra(INTENT_FILTER_ACTION, INTENT_FILTER_ACTION_ONACTIVITY_STOPPED);

        context.sendBroadcast(intent);
    }
}
