/*
 * Each test logs in a fresh user first. Subscriptions are checked by creating a room, following it
 * and fetching the subscribed list. The subscribed list, homepage rooms and banners are each
 * fetched and then read again from cache, and the cached text must match the fetched text apart
 * from its prefix. Recordings are checked through toasts. The blackboard screen joins its room on
 * opening, and each of its actions is checked against the texts it shows.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;

/**
 * The screens that list rooms, banners and recordings, and the blackboard of room 5393.
 */
@RunWith(RobolectricTestRunner.class)
public class HDListsActivitiesTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        HDHost.login("Lister");
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void subscribedRoomsAreTheFollowedOnes() {
        // createRoom returns the new id as the text of RID, so it can be typed straight into the
        // follow screen.
        String room = HDHost.createRoom();
        HDFollowActivity follow = HDHost.open(HDFollowActivity.class);
        HDHost.fill(follow, R.id.RID, room);
        HDHost.clickAndRead(follow, "create", R.id.showTxt);

        HDSubscribeActivity screen = HDHost.open(HDSubscribeActivity.class);
        String shown = HDHost.clickAndRead(screen, "fetch", R.id.showTxt);
        assertTrue(shown, shown.startsWith("onSuccess: [") && shown.contains("roomId=" + room));
        // The cache button prints the same list under a different prefix, so swapping the prefix
        // must give an identical string.
        assertEquals(shown.replace("onSuccess: ", "cache: "), HDHost.clickAndRead(screen, "cache", R.id.showTxt));
    }

    @Test
    public void homepageRoomsAndBannersAreCached() {
        HDHomepageActivity screen = HDHost.open(HDHomepageActivity.class);
        String rooms = HDHost.clickAndRead(screen, "roomList", R.id.showTxt);
        assertTrue(rooms, rooms.contains("roomId=5393"));
        assertEquals(rooms.replace("onSuccess: ", "roomListCache: "), HDHost.clickAndRead(screen, "roomListCache", R.id.showTxt));
        String banners = HDHost.clickAndRead(screen, "banner", R.id.showTxt);
        assertTrue(banners, banners.contains("banner-2.png"));
        assertEquals(banners.replace("onSuccess: ", "bannerCache: "), HDHost.clickAndRead(screen, "bannerCache", R.id.showTxt));
    }

    @Test
    public void recordingsAreListedAndCounted() {
        HDHistoryActivity screen = HDHost.open(HDHistoryActivity.class);
        HDHost.fill(screen, R.id.RID, "5393");
        HDHost.click(screen, "loadHistory");
        HDHost.waitFor("list", () -> "onSuccess: 1".equals(ShadowToast.getTextOfLatestToast()));
        HDHost.click(screen, "loadHistoryCount");
        // The count answer is the second toast, and its text matches the first; waiting on the
        // toast count keeps the old onSuccess: 1 from passing the wait.
        HDHost.waitFor("count", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("onSuccess: 1", ShadowToast.getTextOfLatestToast());

        // A room id beyond the int range, with no recordings.
        HDHost.fill(screen, R.id.RID, "3000000000");
        HDHost.click(screen, "loadHistory");
        HDHost.waitFor("empty list", () -> "onSuccess: 0".equals(ShadowToast.getTextOfLatestToast()));
        HDHost.fill(screen, R.id.RID, "");
        HDHost.click(screen, "loadHistoryCount");
        // An empty id is refused at once with a toast, so no wait is needed before the check.
        assertEquals("请输入正确的频道ID！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blackboardJoinsItsRoomAndAnswersEachAction() {
        HDBlackboardActivity screen = HDHost.open(HDBlackboardActivity.class);
        // The screen joins on its own when opened; the actions below start only after that join
        // reply has arrived.
        HDHost.waitFor("join", () -> HDHost.text(screen, R.id.showTxt).startsWith("joinRoom onSuccess"));
        // Replies and the pushes that changes send both show in showTxt, so every text is kept.
        List<String> shown = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.showTxt)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each change hands over the full new text, so every state of showTxt is kept,
            // including one replaced before a check runs.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        for (String word : new String[] { "send", "fetch", "change", "delete", "close" }) {
            HDHost.click(screen, word);
            // A word passes once some kept text starts with its reply and names the matching
            // action type in upper case; for send that means actionType=SEND.
            HDHost.waitFor(word, () -> shown.stream().anyMatch(t -> t.startsWith(word + " onSuccess")
                    && t.contains("actionType=" + word.toUpperCase())));
        }
        // Besides the replies, some kept text must show an empty card list with current card 0.
        assertTrue(shown.toString(), shown.contains("cardIds: []  currentCardId: 0"));
    }
}
