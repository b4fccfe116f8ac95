/*
 * Robolectric tests of the mail notification path. They cover the service posting per-folder
 * notifications for new database rows, cmNotify with no setting at all, and which broadcasts make
 * SpmmnReciever restart the service. The first test lets the service run its background work for
 * real. It therefore waits with sleeps and main-looper idling instead of calling it directly.
 */
package jp.valberen.spmmNotifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import jp.valberen.spmmNotifier.struct.MailAttr;
import jp.valberen.spmmNotifier.struct.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SpmmnServiceTest {
	private static void save(SpmmnApp app, int f_id, boolean notify, int vibrate, int ledARGB) {
		NotificationSetting ns = new NotificationSetting();
		ns.notify = notify;
		ns.vibrate = vibrate;
		// The LED is on only when a colour is given, so 0 means no LED.
		ns.led = (ledARGB != 0);
		ns.ledARGB = ledARGB;
		app.notificationSettings.save(f_id, ns);
	}

	@Test
	public void newMailsAreNotifiedWithTheirFoldersSetting() throws Exception {
		SpmmnApp app = CarrierMailStandIn.lay();
		// The default notifies with vibration 3 and no LED, folder 1 has its own blue LED and no
		// vibration, and folder 3 turns notify off. Folder 2 has no row and uses the default.
		save(app, 0, true, 3, 0);
		save(app, 1, true, 0, Color.BLUE);
		save(app, 3, false, 0, 0);
		ServiceController<SpmmnService> service = Robolectric.buildService(SpmmnService.class).create().startCommand(0, 1);
		// The polling thread takes its baseline first.
		Thread.sleep(500);
		// Two mails in folder 1 still leave one notification, since its id is the folder id.
		CarrierMailStandIn.insertMail(1);
		CarrierMailStandIn.insertMail(1);
		CarrierMailStandIn.insertMail(2);
		CarrierMailStandIn.insertMail(3);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(nm);
		// Polls up to 150 times at 100 ms, about 15 s, idling the main looper each time so posted
		// work runs.
		for (int i = 0; i < 150 && notifications.size() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.destroy();

		// One a folder: its own setting, else the default's; none where notify is off.
		assertEquals(2, notifications.size());
		Notification inbox = notifications.getNotification(1);
		assertEquals("受信BOX に新着メールがあります", shadowOf(inbox).getContentText());
		assertEquals(Color.BLUE, inbox.ledARGB);
		// Vibrate 0 finds no lineup entry, so no pattern is set.
		assertNull(inbox.vibrate);
		// Folder 2 takes the default's id 3, whose {0, 1, 1, 1} at tempo 200 becomes this pattern.
		assertArrayEquals(new long[] { 0, 200, 200, 200 }, notifications.getNotification(2).vibrate);
		assertNull(notifications.getNotification(3));
		// Mails already seen are not notified again.
		nm.cancelAll();
		// The same CmDatabase's baseline has already moved past the four new rows, so this call
		// finds nothing.
		app.dbModNotify(System.currentTimeMillis());
		assertEquals(0, notifications.size());
	}

	@Test
	public void noNotificationWithoutAnySetting() throws Exception {
		SpmmnApp app = CarrierMailStandIn.lay();
		// After lay there is no row for folder 1 nor for 0, so both readNs calls give null and
		// nothing is posted.
		MailAttr mailAttr = new MailAttr();
		mailAttr.m_folder_id = 1;
		app.cmNotify(mailAttr, System.currentTimeMillis());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theNewMessageBroadcastOrOneWithNoActionRestartsTheService() throws Exception {
		SpmmnApp app = CarrierMailStandIn.lay();
		String service = SpmmnService.class.getName();
		// The carrier mail new-message action makes the receiver stop and then start the service.
		app.sendBroadcast(new Intent("jp.co.nttdocomo.carriermail.APP_LINK_NEW_MESSAGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());

		// An explicit intent with no action only starts it.
		app.sendBroadcast(new Intent(app, SpmmnReciever.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Any other action starts nothing.
		app.sendBroadcast(new Intent("other").setClass(app, SpmmnReciever.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
