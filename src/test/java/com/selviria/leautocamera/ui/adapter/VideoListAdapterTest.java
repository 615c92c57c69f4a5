/*
 * Checks VideoListAdapter's handling of the play view on a single row. One DiscoverInfos parsed
 * from JSON is added, the list is laid out, and the newest row's play view must be what getLast()
 * returns. That row is also expected to show its progress bar until the adapter binds the same row
 * again.
 */
package com.selviria.leautocamera.ui.adapter;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.respone.DiscoverInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    @Test
    public void theNewLastRowOfAVideoShowsItsProgressAndGivesItsPlayView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        VideoListAdapter adapter = new VideoListAdapter(activity, list);
        // A single item of type 1, parsed with Gson so the fields are filled just as a server
        // answer would fill them.
        adapter.add(Collections.singletonList(new Gson().fromJson("{\"type\":1,\"title\":\"Rain on the bridge\"}", DiscoverInfos.class)));
        activity.setContentView(list);
        list.setAdapter(adapter);
        // Idling the main looper lets the ListView lay out and create its first row.
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        RelativeLayout playView = adapter.getLast();
        // getLast hands back the play view of the row the adapter built most recently.
        assertSame(row.findViewById(R.id.rl_playview), playView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sb_progress).getVisibility());
        // Binding again with the row as convertView reuses that same view, and this rebind hides
        // the progress bar that the fresh row showed.
        assertSame(row, adapter.getView(0, row, list));
        assertEquals(View.GONE, row.findViewById(R.id.sb_progress).getVisibility());
    }
}
