/*
 * Robolectric tests that follow a push's data map to the posted Notification, to the activity a
 * tap opens and to the requests the server receives. setUp stores a MockWebServer's root url and a
 * set of push options through EMMADataController, where the manager reads them. Requests go out on
 * the queue's thread, so tests wait with takeRequest and a timeout, and each enqueued MockResponse
 * answers the next request in order.
 */
package io.emma.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import io.emma.android.activities.EMMAInternalPushActivity;
import io.emma.android.controllers.EMMADataController;
import io.emma.android.model.EMMAPushOptions;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EMMAPushNotificationsManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        EMMADataController dataController = new EMMADataController(context);
        // url("/") ends in a slash, so the appended "token" and "event" give the paths /token and
        // /event.
        dataController.setServerUrl(server.url("/").toString());
        // Activity.class is what a tap opens and the info drawable is the icon; the colour and
        // channel are checked by the first test.
        storeOptions(new EMMAPushOptions.Builder(Activity.class, android.R.drawable.ic_dialog_info)
                .setNotificationColor(Color.RED)
                .setNotificationChannelId("news")
                .setNotificationChannelName("News"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void storeOptions(EMMAPushOptions.Builder builder) {
        // Options go through the same store that setUp wrote, so a call here replaces the options
        // from setUp.
        new EMMADataController(context).setPushOptions(builder.build());
    }

    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value, so push("id", "42") maps id to 42. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void showsPushWithStoredOptions() {
        // The "eMMa" key marks the push, and "id" becomes the notification id, so the notification
        // is looked up as 42.
        EMMAPushNotificationsManager.handleNotification(context, push("eMMa", "1", "id", "42", "message", "Hello"));

        Notification notification = shadowOf(notificationManager).getNotification(42);
        assertNotNull(notification);
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Color.RED, notification.color);
        assertEquals("news", notification.getChannelId());
        // The channel is created with the stored id and the stored name.
        assertEquals("News", notificationManager.getNotificationChannel("news").getName().toString());
        // Android 12 and later refuse a pending intent that states no mutability.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void withoutStoredChannelPostsToChannelNamedAfterApp() {
        storeOptions(new EMMAPushOptions.Builder(Activity.class, android.R.drawable.ic_dialog_info));

        EMMAPushNotificationsManager.handleNotification(context, push("eMMa", "1", "id", "5", "message", "Hi"));

        Notification notification = shadowOf(notificationManager).getNotification(5);
        // With no stored channel, the push goes to "emma_ch", named after the app label "Sample".
        assertEquals("emma_ch", notification.getChannelId());
        assertEquals("Sample", notificationManager.getNotificationChannel("emma_ch").getName().toString());
    }

    @Test
    public void showsRichPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes of an 8 by 8 bitmap are served as the rich picture.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));

        EMMAPushNotificationsManager.handleNotification(context,
                push("eMMa", "1", "id", "7", "message", "Look", "richPicture", server.url("/picture.png").toString()));

        // The picture is fetched in the background, so the test first waits for that request.
        assertEquals("/picture.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        Notification notification = null;
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
        // work posted after the download can post the notification.
        for (int i = 0; i < 100 && notification == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(notificationManager).getNotification(7);
        }
        assertNotNull(notification);
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void postsNothingWithoutEmmaTagOrId() {
        // The first map lacks "eMMa" and the second lacks "id"; neither posts anything.
        EMMAPushNotificationsManager.handleNotification(context, push("id", "1", "message", "Not ours"));
        EMMAPushNotificationsManager.handleNotification(context, push("eMMa", "1", "message", "No id"));

        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void tapOpensActivityWithUrl() {
        EMMAPushNotificationsManager.handleNotification(context,
                push("eMMa", "1", "id", "3", "message", "Open me", "url", "https://example.com/offer"));
        // The saved intent is what the pending intent delivers on a tap, so building the activity
        // with it replays the tap.
        Intent tap = shadowOf(shadowOf(notificationManager).getNotification(3).contentIntent).getSavedIntent();

        EMMAInternalPushActivity activity = Robolectric.buildActivity(EMMAInternalPushActivity.class, tap).create().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/offer", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshTokenReachesServer() throws Exception {
        server.enqueue(new MockResponse());

        EMMAPushNotificationsManager.refreshToken(context, "token-1");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/token", request.getPath());
        // JSONObject writes the single key with no spaces.
        assertEquals("{\"token\":\"token-1\"}", request.getBody().readUtf8());
    }

    @Test
    public void keepAliveReportsEventAndPostsNothing() throws Exception {
        server.enqueue(new MockResponse());

        // A keep-alive push sends an event and shows nothing, even though an id is present.
        EMMAPushNotificationsManager.handleNotification(context, push("eMMa", "1", "keep-alive", "1", "id", "9"));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/event", request.getPath());
        assertEquals("{\"token\":\"emma_im_alive\"}", request.getBody().readUtf8());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void refusedTokenIsSentAgainOnKeepAlive() throws Exception {
        // The 503 refuses the first token send; the two successes answer the keep-alive event and
        // the resent token.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());

        EMMAPushNotificationsManager.refreshToken(context, "token-2");
        assertEquals("/token", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The refused token comes back after the event, as reset() sends kept operations behind
        // those already queued.
        EMMAPushNotificationsManager.handleNotification(context, push("eMMa", "1", "keep-alive", "1"));

        assertEquals("/event", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        RecordedRequest resent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/token", resent.getPath());
        assertEquals("{\"token\":\"token-2\"}", resent.getBody().readUtf8());
        // No fourth request arrives within a second, so the resent token succeeded and was not
        // kept again.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }
}
