/*
 * Application subclass whose onCreate builds the state read by every screen, the service and the
 * receiver. That state is the CmDatabase with its new-mail baseline, the settings store, the
 * folder ids and names (0 first, as the default), and the fixed vibration and LED lineups.
 * dbModNotify is the path from a database change to a notification. It takes the mails past the
 * baseline and posts one per mail through cmNotify, which picks the folder's own setting or else
 * the default's.
 */
package jp.valberen.spmmNotifier;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.valberen.spmmNotifier.struct.LedDetail;
import jp.valberen.spmmNotifier.struct.MailAttr;
import jp.valberen.spmmNotifier.struct.NotificationSetting;
import jp.valberen.spmmNotifier.struct.VibDetail;

/**
 * Root instance shared by the screens, the service and the receiver: the carrier mail database,
 * the notification settings, the folder list, the vibration and LED lineups, and the
 * notification itself.
 */
public class SpmmnApp extends Application {
	public CmDatabase dbcm;
	public NotificationSettings notificationSettings;
	/** Folder ids in row order: 0 (the default) first, then the carrier mail folders. */
	public List<Integer> idList;
	public Map<Integer, String> groupNameMap;
	/** Ids start from 1; the choice dialogs use 0 for OFF. */
	public Map<Integer, VibDetail> vibLineup = new LinkedHashMap<Integer, VibDetail>();
	public Map<Integer, LedDetail> ledLineup = new LinkedHashMap<Integer, LedDetail>();

	@Override
	public void onCreate() {
		MyLog.d("spmmNotifier", "SpmmnApp#onCreate");
		super.onCreate();

		// Creating CmDatabase here sets the baseline to the newest mail, so mails present when
		// onCreate runs are never notified. Calling onCreate again, as the tests do, resets that
		// baseline.
		dbcm = new CmDatabase();
		notificationSettings = new NotificationSettings(this);

		idList = new ArrayList<Integer>();
		groupNameMap = new HashMap<Integer, String>();
		idList.add(0);
		groupNameMap.put(0, "デフォルト");
		// When the database can't be read, getFolders is empty and idList holds only 0.
		for (Map.Entry<Integer, String> e : dbcm.getFolders().entrySet()) {
			idList.add(e.getKey());
			groupNameMap.put(e.getKey(), e.getValue());
		}

		// Pattern steps are in units of tempo. The tests expect id 2's {0, 5} to vibrate as {0,
		// 1000}, that is each step times 200.
		addVib(1, "短く1回", (short) 200, new short[] { 0, 1 });
		addVib(2, "長く1回", (short) 200, new short[] { 0, 5 });
		addVib(3, "2回", (short) 200, new short[] { 0, 1, 1, 1 });
		addVib(4, "3回", (short) 200, new short[] { 0, 1, 1, 1, 1, 1 });

		addLed(1, "赤", Color.RED);
		addLed(2, "緑", Color.GREEN);
		addLed(3, "青", Color.BLUE);
		addLed(4, "白", Color.WHITE);
	}

	private void addVib(int id, String name, short tempo, short[] t_pattern) {
		VibDetail vib = new VibDetail();
		vib.name = name;
		vib.tempo = tempo;
		vib.t_pattern = t_pattern;
		vibLineup.put(id, vib);
	}

	private void addLed(int id, String name, int argb) {
		LedDetail led = new LedDetail();
		led.name = name;
		led.ARGB = argb;
		ledLineup.put(id, led);
	}

	public void startSpmmnService() {
		startService(new Intent(this, SpmmnService.class));
	}

	public void stopSpmmnService() {
		stopService(new Intent(this, SpmmnService.class));
	}

	/**
	 * The lineup name of the colour, or its hex value when it is not in the lineup.
	 */
	public String getLedString(int argb) {
		for (LedDetail led : ledLineup.values()) {
			if (led.ARGB == argb) return led.name;
		}
		// A colour outside the lineup, such as 0xFF808080, gives #FF808080. %X prints a negative
		// int as its unsigned hex value.
		return String.format("#%08X", argb);
	}

	/**
	 * Notifies each mail added to the carrier mail database since the last look.
	 */
	public void dbModNotify(long when) {
		for (MailAttr mailAttr : dbcm.getNewMails()) {
			cmNotify(mailAttr, when);
		}
	}

	/**
	 * Posts the notification of a mail in its folder, with the folder's own setting or else the
	 * default. The folder id is the notification id, so each folder shows one.
	 */
	public void cmNotify(MailAttr mailAttr, long when) {
		NotificationSetting ns = notificationSettings.readNs(mailAttr.m_folder_id);
		// Falls back to the default's row when the folder has none.
		if (ns == null) ns = notificationSettings.readNs(0);
		// Nothing is posted when neither row exists or when notify is off.
		if (ns == null || !ns.notify) return;

		String text = groupNameMap.get(mailAttr.m_folder_id) + " に新着メールがあります";
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(text)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setWhen(when)
				.setSound(ns.getRingtoneUri());
		// Vibrate 0 (OFF), or any id outside the lineup, finds no entry, so no vibration is set.
		VibDetail vib = vibLineup.get(ns.vibrate);
		if (vib != null) builder.setVibrate(vib.getPattern());
		// The LED is set to blink 500 ms on and 2000 ms off.
		if (ns.led) builder.setLights(ns.ledARGB, 500, 2000);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Using the folder id replaces any earlier notification of the same folder. Two new mails
		// in one folder therefore leave one notification.
		nm.notify(mailAttr.m_folder_id, builder.getNotification());
	}
}
