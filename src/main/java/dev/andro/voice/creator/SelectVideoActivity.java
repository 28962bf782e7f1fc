package dev.andro.voice.creator;

import android.app.Activity;

/**
 * Videos are picked with the system picker, so no screen sets this; the extract and preview
 * screens still finish it when it is set.
 */
public class SelectVideoActivity {
    public static Activity selectvideo_activity;
}
