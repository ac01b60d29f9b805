package fm.dian.hddata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import fm.dian.hddata.activity.HDRoomActivity;
import fm.dian.hddata.business.model.HDDataTypeEnum;
import fm.dian.hddata.business.model.HDLoginUser;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.channel.HDDataChannelServer;
import fm.dian.stub.HDStubBackend;

/**
 * Plays the Android host for the tests: it starts the stand-in backend, creates the channel
 * service that HDApplication starts and hands its binder to every bind, and lets screens run.
 */
public final class HDHost {

    public static HDStubBackend backend;
    private static ServiceController<HDDataChannelServer> service;

    private HDHost() {
    }

    /**
     * Starts the backend and the service, and waits until the agent has fetched the config and
     * connected to the logic and media servers.
     */
    public static void start() throws Exception {
        backend = HDStubBackend.start();
        // This count is taken before the service is created, so only connections made after this
        // point satisfy the wait below.
        int accepted = backend.accepted.get();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(HDDataChannelServer.class).create();
        // The service is created once per start(), and every bind to its component receives this
        // one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HDDataChannelServer.class),
                service.get().onBind(new Intent(app, HDDataChannelServer.class)));
        // Two new connections are needed: one to the logic server and one to the media server.
        waitFor("agent connected", () -> backend.accepted.get() >= accepted + 2);
    }

    /**
     * Logs in through Login with a new third-party account and waits for the cached user.
     */
    public static HDUser login(String nickname) {
        HDLoginUser user = new HDLoginUser();
        user.loginType = HDDataTypeEnum.HDUserLoginType.weixin;
        // The nanoTime suffix makes a new account on every call, even when the nickname repeats.
        user.account_id = nickname + System.nanoTime();
        user.nickname = nickname;
        // The callback is ignored; the cached login user below decides success.
        new HDData().login(user, (isSuccess, loginUser) -> { });
        // The nickname is checked too, so a user cached by an earlier login cannot end the wait.
        waitFor("login", () -> new HDData().getLoginUser() != null
                && nickname.equals(new HDData().getLoginUser().nickname));
        return new HDData().getLoginUser();
    }

    /**
     * Creates a room on the room screen, as the login user, and returns its id.
     */
    public static String createRoom() {
        HDRoomActivity rooms = open(HDRoomActivity.class);
        clickAndRead(rooms, "create", R.id.showTxt);
        return text(rooms, R.id.RID);
    }

    public static void stop() {
        // A second call does nothing.
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /**
     * Runs the main looper, its clock keeping pace with the wall clock, until the condition holds,
     * for at most 15 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is on the wall clock, because the looper's clock moves only inside this loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The sleep lets the backend's threads work. idleFor then moves the paused
                // looper's clock by the same 10 ms, so delayed messages run at about real pace.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // One more idle runs whatever the last step posted, so callers see its effects once this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a screen and waits until its channel client has bound.
     */
    public static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume, and a single idle runs what
        // they posted. Nothing loops here.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button that carries the given word, as a user does.
     */
    public static void click(Activity activity, String word) {
        // The button text must match exactly. The search is depth-first over the whole window, and
        // the first match wins.
        Button button = find(activity.getWindow().getDecorView(), word);
        assertTrue("no button " + word, button != null);
        button.performClick();
    }

    /**
     * Empties the view, clicks, then runs the main looper until the view shows a text.
     */
    public static String clickAndRead(Activity activity, String word, int id) {
        ((TextView) activity.findViewById(id)).setText("");
        click(activity, word);
        // The view was emptied first, so an old text cannot end this wait. A reply of "" waits
        // until the 15 s timeout.
        waitFor(word, () -> !text(activity, id).isEmpty());
        return text(activity, id);
    }

    /**
     * Returns null when no button in the tree carries the word.
     */
    private static Button find(View view, String word) {
        if (view instanceof Button && word.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
