/*
 * Stores per-folder notification settings in the app's own SQLite database through
 * SpmmnSQLiteOpenHelper. readNs turns a row into a NotificationSetting, save writes or deletes
 * one, and createListViewData turns every folder into the two-line rows of Main's list. A null
 * from readNs means the folder follows the default. SpmmnApp.cmNotify then reads folder 0 instead.
 */
package jp.valberen.spmmNotifier;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valberen.spmmNotifier.struct.NotificationSetting;

/**
 * Each folder's notification setting, one row of the notices table per folder id. A folder with
 * no row uses the default, the row of folder 0.
 */
public class NotificationSettings {
	private SpmmnApp app;
	private SpmmnSQLiteOpenHelper helper;

	public NotificationSettings(SpmmnApp app) {
		this.app = app;
		helper = new SpmmnSQLiteOpenHelper(app, "spmmNotifier.db");
	}

	/**
	 * The folder's own setting, or null when it has none.
	 */
	public NotificationSetting readNs(int f_id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("select notify, ringtone, vibrate, led, ledARGB from notices where f_id = ?",
				new String[] { String.valueOf(f_id) });
		NotificationSetting ns = null;
		if (c.moveToFirst()) {
			ns = new NotificationSetting();
			// Flags are stored as 0 or 1, the way save writes them.
			ns.notify = (c.getInt(0) != 0);
			// "" stands for no ringtone.
			if (c.getString(1).length() > 0) ns.setRingtone(c.getString(1), app);
			ns.vibrate = c.getInt(2);
			ns.led = (c.getInt(3) != 0);
			ns.ledARGB = c.getInt(4);
		}
		c.close();
		return ns;
	}

	/**
	 * A null setting deletes the folder's row, so that it uses the default.
	 */
	public void save(int f_id, NotificationSetting ns) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (ns == null) {
			// With the row gone, later readNs calls return null for this folder, which callers
			// take as use the default.
			db.delete("notices", "f_id = ?", new String[] { String.valueOf(f_id) });
			return;
		}
		ContentValues values = new ContentValues();
		values.put("f_id", f_id);
		values.put("notify", ns.notify ? 1 : 0);
		values.put("ringtone", ns.getRingtoneUriString());
		values.put("vibrate", ns.vibrate);
		values.put("led", ns.led ? 1 : 0);
		values.put("ledARGB", ns.ledARGB);
		// replace inserts the row or, on a key conflict, overwrites the existing one.
		db.replace("notices", null, values);
	}

	/**
	 * Refills the given list, one row per folder in idList order.
	 */
	public void createListViewData(List<Map<String, String>> list) {
		list.clear();
		for (int f_id : app.idList) {
			NotificationSetting ns = readNs(f_id);
			Map<String, String> row = new HashMap<String, String>();
			row.put("group", app.groupNameMap.get(f_id));
			// A missing row gives the use-default text even for folder 0 itself, as the default's
			// row shows before anything is saved for it.
			row.put("comment", (ns == null) ? "デフォルト設定を使用" : ns.getDetail(app));
			list.add(row);
		}
	}
}
