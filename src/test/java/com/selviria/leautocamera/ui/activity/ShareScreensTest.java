/*
 * Drives the share screen and the owner's shared-video list through Robolectric. It relies on
 * AppScreenTestBase for signIn, await and awaitToast. The first test hands a ShareContentText to
 * ShareActivity and follows the share button's chooser intent down to the SEND text inside it. The
 * other two tests sign in with a good token and with a stale one, open ShareAndUpActivity_ with
 * type 2, and check what its list adapter holds.
 */
package com.selviria.leautocamera.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.leautocamera.AppScreenTestBase;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.utils.ShareContentText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareScreensTest extends AppScreenTestBase {

    @Test
    public void shareHandsTheAddressToTheShareSheet() {
        ShareContentText content = new ShareContentText();
        content.setTitle("Night ride");
        content.setUserName("Night Driver");
        content.setURL("http://h5.app.example/share/501");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // The extra key must be spelled exactly as ShareActivity reads it, "ShareImformation" as
        // it stands; under another key the screen gets no content and the URL check fails.
        intent.putExtra("ShareImformation", content);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("http://h5.app.example/share/501", ((TextView) share.findViewById(R.id.tv_share_url)).getText().toString());

        share.findViewById(R.id.bt_share).performClick();
        // The click starts a chooser rather than the send intent itself; getNextStartedActivity
        // takes that chooser off the shadow's queue, and the real SEND intent is nested in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Night ride http://h5.app.example/share/501", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theOwnersSharedVideosAreListed() throws Exception {
        signIn("10002", "token-10002", "Night Driver");
        ShareAndUpActivity_ list = Robolectric.buildActivity(ShareAndUpActivity_.class,
                ShareAndUpActivity_.intent(RuntimeEnvironment.getApplication()).type(2).get()).setup().get();
        final ListView videos = (ListView) list.findViewById(R.id.lv_share_list);
        // The adapter is set only once the list request has answered, so reading items before this
        // wait would dereference null; each item is then turned into its title through
        // String.valueOf.
        await("the list", () -> videos.getAdapter() != null);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(videos.getAdapter().getItem(i)));
        }
        assertTrue(titles.toString(), titles.contains("Night ride") && titles.contains("Evening commute"));
        // A title from another user must not appear, so the list is filtered to the signed-in
        // owner and not merely fetched in full.
        assertFalse(titles.toString(), titles.contains("Rain on the bridge"));
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_video).getVisibility());
    }

    @Test
    public void aWrongTokenListsNothing() throws Exception {
        signIn("10002", "stale-token", "Night Driver");
        ShareAndUpActivity_ list = Robolectric.buildActivity(ShareAndUpActivity_.class,
                ShareAndUpActivity_.intent(RuntimeEnvironment.getApplication()).type(2).get()).setup().get();
        awaitToast("token invalid");
        // With the stale token the list request is refused, which shows the toast, and the adapter
        // is never set, so it stays null.
        assertEquals(null, ((ListView) list.findViewById(R.id.lv_share_list)).getAdapter());
    }
}
