/*
 * Drives MyFireBaseMessagingService with hand-built RemoteMessage objects and reads what it posts
 * through Robolectric's shadow notification manager. It then feeds each notification's tap intent
 * into StartActivity to see which screens start, and in what order. setUp binds the shadow and
 * starts a fresh service before each test. The first case also sets the REMOVE_ADS flag in
 * FastSave, after which a further message must leave the notification count unchanged.
 */
package dev.andro.voice.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.RemoteMessage;

import dev.andro.voice.creator.firebase.MyFireBaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/**
 * A push message becomes a notification that opens the app, unless ads are removed; its tap opens
 * Home with the screen that the message names on top.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The Robolectric application, the same context the service posts through; the expected title
     * is read from its app_name string.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private MyFireBaseMessagingService service;

    @Before
    public void setUp() {
        // The shadow records each notification posted to the application's NotificationManager, so
        // size() and getAllNotifications() show what the service produced.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // setupService creates the service and runs its onCreate, the state a real message
        // delivery would find it in.
        service = Robolectric.setupService(MyFireBaseMessagingService.class);
    }

    @Test
    public void messagePostsNotificationThatOpensStartUnlessAdsRemoved() {
        // The data map carries the notification text under "message" and the screen to open under
        // "AnotherActivity".
        RemoteMessage message = new RemoteMessage("sender",
                Map.of("message", "New beats are in", "AnotherActivity", "MergeAudioActivity"), null);

        service.onMessageReceived(message);
        // One message gives exactly one notification.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New beats are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent returns the Intent wrapped in the PendingIntent, so its target and extras
        // can be checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("MergeAudioActivity", tap.getStringExtra("AnotherActivity"));
        // Building StartActivity with the tap intent replays what a tap does; its shadow then
        // holds the activities it started.
        ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class, tap).setup().get());
        // The last one started comes first: the named screen, with Home started before it.
        assertEquals(MergeAudioActivity.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), start.getNextStartedActivity().getComponent().getClassName());

        // An unknown screen name must still open Home, and the null that follows shows that
        // nothing else was started.
        tap.putExtra("AnotherActivity", "NoSuchScreen");
        start = shadowOf(Robolectric.buildActivity(StartActivity.class, tap).setup().get());
        assertEquals(HomeActivity.class.getName(), start.getNextStartedActivity().getComponent().getClassName());
        assertNull(start.getNextStartedActivity());

        // Once REMOVE_ADS is true, a second message must post nothing, so the count stays at the 1
        // left by the first message.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        service.onMessageReceived(message);
        assertEquals(1, notifications.size());
    }

    @Test
    public void aLaterMessageOpensTheScreenItNames() {
        // Two messages naming different screens; the later notification's tap must carry the later
        // screen, not MergeAudioActivity from the first.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "a", "AnotherActivity", "MergeAudioActivity"), null));
        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "b", "AnotherActivity", "MyCreationActivity"), null));
        // The notification is found by its text "b" rather than by position, because the test does
        // not rely on the order of getAllNotifications.
        for (Notification later : notifications.getAllNotifications()) {
            if (later.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("b")) {
                Intent tap = shadowOf(later.contentIntent).getSavedIntent();
                assertEquals("MyCreationActivity", tap.getStringExtra("AnotherActivity"));
                return;
            }
        }
        // Reached only if no posted notification has the text "b".
        fail("the later message posted no notification");
    }
}
