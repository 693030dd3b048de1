/*
 * Drives MyGcmListenerService under Robolectric by starting it with message extras, then reads
 * back what it posts to the notification manager. Text messages are expected to post at once.
 * Image messages post later, so their checks poll through await against a local HTTP server that
 * serves the launcher icon as the picture. The tests pin the notification's content, the
 * percent-decoding of values, replacement by the next message, and silence for topic messages.
 */
package sg.com.brabera.mcdonalds.gcm;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import sg.com.brabera.mcdonalds.activity.home.StartupActivity;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

	/**
	 * Each helper reads from this one shadow of the application's NotificationManager.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

	/**
	 * Sends one message and returns the notification stored under id 0 right after the start
	 * command. It is null when nothing was posted synchronously.
	 */
	private Notification receive(String from, String message, String imageUrl) {
		Intent intent = new Intent().putExtra("from", from).putExtra("message", message).putExtra("imageUrl", imageUrl);
		Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
		return notifications.getNotification(0);
	}

	/**
	 * Polls every 20 ms for up to 10 seconds until the notification under id 0 shows the given
	 * text. At the deadline it returns whatever is there, so a timeout shows up in the caller's
	 * assertion.
	 */
	private Notification await(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Matching the text, not just checking that a notification exists, matters because an
		// earlier message's notification stays under id 0 until a later one replaces it.
		while ((notifications.size() == 0 || !text.equals(extra(notifications.getNotification(0), EXTRA_TEXT)))
				&& System.currentTimeMillis() < deadline) {
			// Runs the tasks queued on the main looper between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return notifications.getNotification(0);
	}

	private static String extra(Notification notification, String key) {
		// String.valueOf turns a missing extra into "null", so assertEquals reports a mismatch
		// instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	@Test
	public void textMessagePostsNotificationThatOpensStartupAndIsReplacedByTheNext() {
		receive("123", "Old", null);
		// The second message from the same sender leaves the count at 1, so it replaces the first,
		// and "%20" decodes to a space.
		Notification notification = receive("123", "Hello%20world", null);
		assertEquals(1, notifications.size());
		assertEquals("New message", extra(notification, EXTRA_TITLE));
		assertEquals("Hello world", extra(notification, EXTRA_TEXT));
		assertEquals("Hello world", extra(notification, EXTRA_BIG_TEXT));
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
		assertTrue((notification.flags & FLAG_AUTO_CANCEL) != 0);
		assertEquals(StartupActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void imageMessagePostsBigPictureOrItsTextWhenTheImageFails() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// Port 0 lets the system pick a free port, which is read back when building base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/offer.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String base = "http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort();
		try {
			// No handler serves /missing.png, so the fetch fails. Nothing is posted at once, and
			// the later notification falls back to the message text as its summary.
			assertNull(receive("123", "Sale", base + "%2Fmissing.png"));
			assertEquals("Sale", extra(await("Sale"), EXTRA_SUMMARY_TEXT));
			// Nothing in the test listens on port 1, so this fetch cannot succeed either.
			receive("123", "Offline", "http://127.0.0.1:1");
			assertEquals("Offline", extra(await("Offline"), EXTRA_SUMMARY_TEXT));

			receive("123", "Big%20sale", base + "%2Foffer.png");
			Notification notification = await("Big sale");
			assertEquals("Big sale", extra(notification, EXTRA_TEXT));
			assertEquals("Big sale", extra(notification, EXTRA_SUMMARY_TEXT));
			assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void topicMessagePostsNothing() {
		// A sender under /topics/ produces no notification.
		assertNull(receive("/topics/news", "Hello", null));
	}

	@Test
	public void valueThatIsNotEncodedIsShownAsReceived() {
		// "100%" is not a valid percent-escape, so the text is expected unchanged.
		assertEquals("100%", extra(receive("123", "100%", null), EXTRA_TEXT));
	}
}
