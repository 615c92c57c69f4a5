/*
 * Builds a RepertoireView in a bare activity and switches it to the server-share layout. It then
 * checks that the Weixin icon is hidden, the Weibo icon is shown, and a tap on Weibo shows the
 * weibo_ontshare toast.
 */
package com.ixdeto.sdk.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ixdeto.sdk.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepertoireViewTest {

    @Test
    public void theServerShareKeepsOnlyWeiboWhichSaysItCannotShare() {
        // setup() takes the activity through create, start and resume, so the view gets a live
        // context for inflating and for toasts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepertoireView view = new RepertoireView(activity, null);
        view.setServerShare();
        assertEquals(View.GONE, view.findViewById(R.id.share_id_weixin_ico).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.share_id_weibo_ico).getVisibility());
        view.findViewById(R.id.share_id_weibo_ico).performClick();
        // Idling the main looper runs any work the click posted before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.weibo_ontshare), ShadowToast.getTextOfLatestToast());
    }
}
