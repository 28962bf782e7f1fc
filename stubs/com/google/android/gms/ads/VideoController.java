// Stand-in for Google Mobile Ads' VideoController: the video of a native ad; none ever plays.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
