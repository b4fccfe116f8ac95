/*
 * Robolectric tests of Main: the folder list and service start, the about dialog, and the fallback
 * when the carrier mail database is missing or not a database. They also cover the data size
 * screen opened from the menu, and quitting. Each test lays the files through CarrierMailStandIn
 * or writes its own, then builds Main with setup, which takes it through creation to the resumed
 * state.
 */
package jp.valberen.spmmNotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.valberen.spmmNotifier.struct.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Reads a table whose rows are TableRows with the label at child 1 and the value at child 3.
	 * It relies on Main.addTableRow keeping that layout.
	 */
	private static List<String> rows(TableLayout table) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.add(((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(3)).getText());
		}
		return rows;
	}

	private static List<String> about(Main main) {
		// Opening the about item shows an AlertDialog, and the latest one is taken as the about
		// dialog.
		shadowOf(main).clickMenuItem(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return rows((TableLayout) shadowOf(dialog).getView());
	}

	@Test
	public void listsTheDefaultThenEachFolderAndStartsTheService() throws Exception {
		SpmmnApp app = CarrierMailStandIn.lay();
		NotificationSetting ns = new NotificationSetting();
		ns.notify = true;
		ns.vibrate = 1;
		ns.led = true;
		ns.ledARGB = Color.RED;
		// Folder 2 gets its own setting, so its row shows the detail. The other folders and the
		// default have no row, so they show the use-default text.
		app.notificationSettings.save(2, ns);

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// The detail joins notify, ringtone, vibration and LED, and the ringtone part is the
		// no-ringtone text because none was set.
		assertEquals(Arrays.asList("デフォルト\n  デフォルト設定を使用", "受信BOX\n  デフォルト設定を使用",
				"送信BOX\n  通知有 / サイレント / 短く1回 / 赤", "家族\n  デフォルト設定を使用"),
				CarrierMailStandIn.shown(main));
		// With a readable database, opening Main starts SpmmnService.
		assertEquals(SpmmnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionsAndTheMyAddressFetchDate() throws Exception {
		CarrierMailStandIn.lay();
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// The expected text uses the same pattern in the machine's default time zone, so the
		// comparison doesn't depend on where the test runs.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1780000000000L));
		assertEquals(Arrays.asList("spモードメール通知 1.0", "spモードメール 5.1.0", "内部DBバージョン 12",
				"マイアドレス取得日 " + date), about(main));
	}

	@Test
	public void withoutTheDatabaseOnlyItsMessageShowsAndAboutFallsBack() throws Exception {
		// No lay here. The database is removed, and the preference file holds only expire, so
		// fetch_date stays -1 and the about dialog shows the expiry row instead.
		SpmmnApp app = (SpmmnApp) org.robolectric.RuntimeEnvironment.getApplication();
		File db = new File(CmDatabase.PATH);
		db.getParentFile().mkdirs();
		db.delete();
		new File(AuthInfoPref.PATH).getParentFile().mkdirs();
		FileWriter pref = new FileWriter(AuthInfoPref.PATH);
		pref.write("<map><long name=\"expire\" value=\"1790000000000\" /></map>");
		pref.close();
		// onCreate again, so CmDatabase sees the missing file and sets its not-found message.
		app.onCreate();

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(Arrays.asList("spモードメールのデータベースが見つかりません。"), CarrierMailStandIn.shown(main));
		// With the database missing, the service is not started.
		assertNull(shadowOf(app).getNextStartedService());
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1790000000000L));
		assertEquals(Arrays.asList("spモードメール通知 1.0", "spモードメール 見つかりません", "内部DBバージョン -",
				"マイアドレス期限 " + date), about(main));

		// A file that exists but isn't an SQLite database makes the constructor's query fail,
		// which gives the second, cannot-open message.
		FileWriter garbage = new FileWriter(db);
		garbage.write("not a database");
		garbage.close();
		app.onCreate();
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(Arrays.asList("spモードメールのデータベースを開けません。"), CarrierMailStandIn.shown(main));
	}

	@Test
	public void dataSizeShowsEachFoldersMailsAndTheFileSize() throws Exception {
		CarrierMailStandIn.lay();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.dataSize);

		CmVolumeActivity volume = Robolectric.buildActivity(CmVolumeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TableLayout table = (TableLayout) ((android.view.ViewGroup) volume.findViewById(android.R.id.content)).getChildAt(0);
		// Only folders are listed, not the default 0. The counts come from the mail rows in the
		// SQL script.
		assertEquals(Arrays.asList("受信BOX 2 件", "送信BOX 1 件", "家族 1 件",
				"DBファイルサイズ " + new File(CmDatabase.PATH).length() + " バイト"), rows(table));
	}

	@Test
	public void quitStopsTheServiceAndFinishes() throws Exception {
		SpmmnApp app = CarrierMailStandIn.lay();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.quit);

		// Quitting stops the service as well as finishing Main.
		assertEquals(SpmmnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
