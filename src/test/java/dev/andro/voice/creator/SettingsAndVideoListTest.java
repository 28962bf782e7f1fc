/*
 * Checks PrefManager's high-quality flag with a get and set round trip on the application context,
 * and VideoListAdapter on a plain Activity with a RecyclerView. The size check shows that the
 * adapter's filter narrows the very list it was given, in place and ignoring case. Filtering by
 * the empty string then brings all three videos back in their first order, so the adapter must
 * keep the full set apart from that list. Durations are given in milliseconds and shown as
 * HH:MM:SS.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.adapter.VideoListAdapter;
import dev.andro.voice.creator.classes.PrefManager;
import dev.andro.voice.creator.classes.VideoListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The high-quality setting, and the video list: filtering by name, times as HH:MM:SS and square
 * thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndVideoListTest {

    @Test
    public void highQualityIsOnUntilSet() {
        Context context = RuntimeEnvironment.getApplication();
        // True before anything has been stored, so the default is high quality.
        assertTrue(PrefManager.getPrefHighQuality(context));
        PrefManager.setPrefHighQuality(context, false);
        assertFalse(PrefManager.getPrefHighQuality(context));
        PrefManager.setPrefHighQuality(context, true);
        assertTrue(PrefManager.getPrefHighQuality(context));
    }

    @Test
    public void videoListFiltersByNameAndShowsSquareThumbnails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VideoListData> videos = new ArrayList<>();
        // 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s and is expected as "01:02:05".
        videos.add(video("Summer Beat", 3_725_000));
        // 5,000 ms is expected as "00:00:05" once it is shown again after the empty filter.
        videos.add(video("Interview", 5_000));
        videos.add(video("beat box", 61_000));
        // The click listener does nothing; only the binding is under test.
        VideoListAdapter adapter = new VideoListAdapter(activity, videos, position -> { });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // "BEAT" matches "Summer Beat" and "beat box" but not "Interview", so matching ignores
        // case.
        adapter.filter("BEAT");
        assertEquals(2, videos.size());
        // Without a layout pass the RecyclerView has no child views to count.
        TestSupport.layOut(list);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Summer Beat", ((TextView) first.findViewById(R.id.video_title)).getText().toString());
        assertEquals("01:02:05", ((TextView) first.findViewById(R.id.video_duration)).getText().toString());
        assertEquals("beat box", ((TextView) list.getChildAt(1).findViewById(R.id.video_title)).getText().toString());
        // The thumbnail's parent must have a non-zero width and a height equal to it.
        View square = (View) first.findViewById(R.id.thumb).getParent();
        assertTrue(square.getWidth() > 0);
        assertEquals(square.getWidth(), square.getHeight());

        // The empty filter restores all three, with Interview back at index 1.
        adapter.filter("");
        TestSupport.layOut(list);
        assertEquals(3, list.getChildCount());
        assertEquals("00:00:05", ((TextView) list.getChildAt(1).findViewById(R.id.video_duration)).getText().toString());
        // Zero milliseconds formats with every field at zero.
        assertEquals("00:00:00", VideoListAdapter.formatTimeUnit(0));
    }

    private static VideoListData video(String name, long durationMs) {
        VideoListData data = new VideoListData();
        data.video_name = name;
        // The path is stored only so the item is complete; nothing in this test plays it.
        data.video_Url = "/videos/" + name + ".mp4";
        data.video_duration = durationMs;
        return data;
    }

}
