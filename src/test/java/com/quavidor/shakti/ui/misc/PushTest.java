/*
 * Tests push messaging under Robolectric: registration, message delivery and the notification's
 * tap. Robolectric only records service starts, so runStartedService drains the recorded starts
 * and builds the wanted service itself. deliver builds GCMListenerService with a message's fields
 * as intent extras. Posted notifications are read back from the shadow NotificationManager, and
 * tapOf finds one by its text and returns the intent its PendingIntent holds.
 */
package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.gcm.DevoteGcmConstants;
import com.quavidor.shakti.gcm.GCMListenerService;
import com.quavidor.shakti.gcm.GCMRegistrationIntentService;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.notification.NotificationsFragment;
import com.quavidor.shakti.ui.splashscreen.SplashScreenActivity;
import com.quavidor.shakti.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.List;

/** Push registration, a message's notification and its tap. */
public class PushTest extends AppTest {

    /**
     * The application whose recorded service starts and preferences the tests inspect.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Runs the services the app started, as the system would, until one of this class has run. */
    private <S extends Service> void runStartedService(Class<S> type) {
        // Polls until a start of the given class turns up; each poll consumes every recorded start
        // it reads, so starts of other services are dropped and not seen by later calls.
        waitUntil("a start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                // Starts without an explicit component are skipped, since only a class name can be
                // matched.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    // Creates the service and delivers the recorded intent with no flags and start
                    // id 1.
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                    return true;
                }
            }
            return false;
        });
    }

    /** GCM delivers a message: the stand-in's listener service started with the payload as extras. */
    private static void deliver(Intent payload) {
        // Idling afterwards lets work the service posted, such as the notification, finish before
        // the asserts run.
        Robolectric.buildService(GCMListenerService.class, payload).create().startCommand(0, 1);
        AppRunner.idle();
    }

    private static List<Notification> posted() {
        // The shadow lists every notification posted so far in this test.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void registersItsTokenWithTheServer() throws IOException {
        AppRunner.startToHome();
        // Startup records a start of the registration service, which is run here by hand.
        runStartedService(GCMRegistrationIntentService.class);
        waitUntil("the push registration", () -> Utils.isSubscribedToNotification(mApp));
        // The token is fetched again with the same sender id and scope; equality shows the app
        // stored the token that InstanceID issues.
        String token = InstanceID.getInstance(mApp).getToken(DevoteGcmConstants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, Utils.getDeviceGCMToken(mApp));
    }

    @Test
    public void aMessageIsShownAndItsTapOpensTheLinkedScreen() {
        AppRunner.startToHome();
        // contentType "notifications" and bucketId "n-1" decide where the tap leads and which
        // bucket is marked read.
        deliver(new Intent(mApp, GCMListenerService.class).putExtra("from", "sender")
                .putExtra("title", "Shakti").putExtra("message", "New aarti added: Ganesh Aarti")
                .putExtra("contentType", "notifications").putExtra("bucketId", "n-1"));
        // Exactly one notification is posted for the one message.
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New aarti added: Ganesh Aarti", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap: the system starts the notification's intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap opens the splash screen, which is then followed on to HomeActivity.
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        HomeActivity opened = AppRunner.follow(splash, HomeActivity.class);
        // The notifications screen must be shown, and the server's unread count then drops from 17
        // to 16.
        AppRunner.shown(opened, NotificationsFragment.class);
        // The message's bucket counts as read.
        waitUntil("the read on the server", () -> Steps.serverUnread(opened) == 16);
    }

    /** The tap intent of the notification posted with this text. */
    private static Intent tapOf(String text) {
        // Returns the first notification whose text equals the given text; if none matches, an
        // AssertionError is thrown.
        for (Notification notification : posted()) {
            if (text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void eachMessageCarriesOnlyItsOwnLink() {
        AppRunner.startToHome();
        // GCM hands both messages to the one running listener service.
        ServiceController<GCMListenerService> listener = Robolectric.buildService(GCMListenerService.class).create();
        // Both messages go to the same service instance with start ids 1 and 2, so any state the
        // first one left behind would show up in the second one's tap intent.
        listener.withIntent(new Intent(mApp, GCMListenerService.class).putExtra("from", "sender")
                .putExtra("title", "Shakti").putExtra("message", "Aarti of the day")
                .putExtra("contentType", "aartis").putExtra("isInternalLink", "true")
                .putExtra("contentLink", "shakti://aartis")).startCommand(0, 1);
        // This message has neither isInternalLink nor contentType, so its link is external.
        listener.withIntent(new Intent(mApp, GCMListenerService.class).putExtra("from", "sender")
                .putExtra("title", "Shakti").putExtra("message", "Festival offer")
                .putExtra("contentLink", "https://offers.example/diwali")).startCommand(0, 2);
        AppRunner.idle();
        // An internal link is opened in the app, not as a web page.
        assertFalse(tapOf("Aarti of the day").hasExtra("deeplink_url"));
        // The external URL is passed as deeplink_url, and no content type carries over from the
        // first message.
        Intent offer = tapOf("Festival offer");
        assertEquals("https://offers.example/diwali", offer.getStringExtra("deeplink_url"));
        assertNull(offer.getStringExtra("deeplink_content_type"));
    }

    @Test
    public void aMessageWithoutTextPostsNothing() {
        AppRunner.startToHome();
        // There is no "message" extra, so there is no text to show.
        deliver(new Intent(mApp, GCMListenerService.class).putExtra("from", "sender")
                .putExtra("title", "Shakti").putExtra("contentType", "settings"));
        // Nothing is posted for a message without text.
        assertEquals(0, posted().size());
    }
}
