/*
 * Robolectric tests of NotificationSettingActivity as reached from Main's list. They cover which
 * folder a row opens and how the default row differs. They also check that each choice is saved at
 * once and shown in the list after returning, the OFF choices, going back to the default, and the
 * test button's notification. setUp lays the carrier mail files, registers a playable sound and
 * builds Main. open taps a row and builds the activity from the intent Main started for a result.
 */
package jp.valberen.spmmNotifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.valberen.spmmNotifier.struct.NotificationSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {
	private static final Uri SOUND = Uri.parse("content://media/internal/audio/media/12");

	private SpmmnApp app;
	private Main main;
	/** The intent that Main started the screen with. */
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		app = CarrierMailStandIn.lay();
		// The phone has this notification sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Taps the row, as the user does, and opens the screen that it starts. */
	private NotificationSettingActivity open(int row) {
		shadowOf((ListView) CarrierMailStandIn.shownView(main)).performItemClick(row);
		// The intent is kept so a test can later hand the result back to Main.
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(NotificationSettingActivity.class, opened).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the dialog's item and presses OK. */
	private static void choose(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is OFF and item n picks lineup id n; for example, item 3 in the LED dialog is
		// blue.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted to the main looper, so the dialog's handlers finish before
		// the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRowOpensItsFolderWithTheDefaultSetting() {
		// Row 2 is folder 2 because row 0 is the default.
		NotificationSettingActivity activity = open(2);

		assertEquals("送信BOX", activity.getTitle());
		assertEquals("内部フォルダID : 2", text(activity, R.id.txtFid));
		// With no row saved, the folder follows the default, so its use-default box is checked and
		// the choice buttons are disabled.
		assertTrue(((CheckBox) activity.findViewById(R.id.chkDefault)).isChecked());
		assertEquals("しない", text(activity, R.id.txtNotify));
		assertFalse(activity.findViewById(R.id.btnVibrate).isEnabled());
	}

	@Test
	public void theDefaultRowEditsTheDefaultBeforeAnyIsStored() {
		NotificationSettingActivity activity = open(0);

		// The default row never starts with the use-default box checked. A choice then stores a
		// row for 0 even though none existed.
		assertFalse(((CheckBox) activity.findViewById(R.id.chkDefault)).isChecked());
		choose(activity, R.id.btnLed, 3);
		assertEquals(Color.BLUE, app.notificationSettings.readNs(0).ledARGB);
	}

	@Test
	public void eachChangeIsSavedAndShowsInTheListOnReturn() {
		NotificationSettingActivity activity = open(1);
		((CheckBox) activity.findViewById(R.id.chkDefault)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.chkNotify)).setChecked(true);
		activity.findViewById(R.id.btnRingtone).performClick();
		// Hands the activity the ringtone picker's result, as if the user had picked SOUND.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, SOUND));
		choose(activity, R.id.btnVibrate, 2);
		// Choosing a vibration plays it at once. Id 2's steps {0, 5} at tempo 200 give {0, 1000}.
		assertArrayEquals(new long[] { 0, 1000 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		choose(activity, R.id.btnLed, 3);
		// A cancelled result is enough for Main to show the new detail, so the list refresh does
		// not depend on the result code.
		shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);

		assertEquals("受信BOX\n  通知有 / 12 / 長く1回 / 青", CarrierMailStandIn.shown(main).get(1));
		// A new process reads what was saved.
		app.onCreate();
		NotificationSetting ns = app.notificationSettings.readNs(1);
		assertEquals(SOUND, ns.getRingtoneUri());
		assertEquals(Color.BLUE, ns.ledARGB);
	}

	@Test
	public void offChoicesAndUsingTheDefaultAgain() {
		NotificationSettingActivity activity = open(3);
		CheckBox chkDefault = (CheckBox) activity.findViewById(R.id.chkDefault);
		chkDefault.setChecked(false);
		// Red first, then OFF: the later check shows that turning the LED off keeps the last
		// colour in ledARGB.
		choose(activity, R.id.btnLed, 1);
		choose(activity, R.id.btnVibrate, 3);
		choose(activity, R.id.btnVibrate, 0);
		// Choosing OFF after a pattern cancels the vibrator.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
		choose(activity, R.id.btnLed, 0);
		assertEquals("OFF", text(activity, R.id.txtVibrate));
		assertEquals("OFF", text(activity, R.id.txtLed));
		NotificationSetting ns = app.notificationSettings.readNs(3);
		assertEquals(0, ns.vibrate);
		assertFalse(ns.led);
		assertEquals(Color.RED, ns.ledARGB);

		// Checking the use-default box again deletes the folder's row.
		chkDefault.setChecked(true);
		assertNull(app.notificationSettings.readNs(3));
	}

	@Test
	public void theTestButtonPostsTheFoldersNotification() {
		NotificationSetting ns = new NotificationSetting();
		ns.notify = true;
		ns.setRingtone(SOUND, app);
		ns.vibrate = 4;
		ns.led = true;
		ns.ledARGB = Color.GREEN;
		// Only the default is saved, so folder 3 notifies with it. Lineup 4's {0, 1, 1, 1, 1, 1}
		// at tempo 200 gives the six-step pattern checked below.
		app.notificationSettings.save(0, ns);
		NotificationSettingActivity activity = open(3);
		activity.findViewById(R.id.btnTest).performClick();

		// The notification id is the folder id, 3.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("家族 に新着メールがあります", shadowOf(n).getContentText());
		assertEquals(SOUND, n.sound);
		assertArrayEquals(new long[] { 0, 200, 200, 200, 200, 200 }, n.vibrate);
		assertEquals(Color.GREEN, n.ledARGB);
	}
}
