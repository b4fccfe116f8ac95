/*
 * Reads another app's SQLite mail database read-only. The constructor checks the file, sets msg on
 * failure and records the highest mail id as a baseline. getNewMails then returns only mails with
 * a larger id and moves the baseline forward. Every query goes through query, which opens and
 * closes the database on each call and turns any failure into null. Each public method therefore
 * gives an empty result or 0 when the database can't be read.
 */
package jp.valberen.spmmNotifier;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.valberen.spmmNotifier.struct.MailAttr;

/**
 * Reads the carrier mail app's database: its folders, each folder's mail count and the mails
 * added since the last look. msg is null when the database can be read, else the text that Main
 * shows in place of the list.
 */
public class CmDatabase {
	static final String PATH = "/data/data/jp.co.nttdocomo.carriermail/databases/CarrierMail";

	public String msg = null;
	/** The newest m_id seen so far; the newest at opening is the baseline. */
	private int lastMailId = 0;

	public CmDatabase() {
		File file = new File(PATH);
		if (!file.exists()) {
			msg = "spモードメールのデータベースが見つかりません。";
			return;
		}
		// An unreadable file is made readable through a root shell, as PreferenceParser does.
		if (!file.canRead()) {
			Su.runRootCommand("chmod 664 '" + PATH + "'");
		}
		// max over an empty mail table still gives one row, with a null value. lastMailId then
		// stays 0, so every later mail counts as new.
		List<String[]> rows = query("select max(m_id) from mail");
		if (rows == null) {
			msg = "spモードメールのデータベースを開けません。";
		} else if (rows.get(0)[0] != null) {
			// This baseline keeps mails that already exist when the object is built from ever
			// being returned by getNewMails.
			lastMailId = Integer.parseInt(rows.get(0)[0]);
		}
	}

	/**
	 * The rows of a query as strings, or null when the database can't be read.
	 */
	private List<String[]> query(String sql, String... args) {
		try {
			// The database is opened fresh for each query and closed afterwards, so each call sees
			// what the other app has written since.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(PATH, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(sql, args);
			List<String[]> rows = new ArrayList<String[]>();
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
				rows.add(row);
			}
			c.close();
			db.close();
			return rows;
		} catch (Exception e) {
			MyLog.e("spmmNotifier", "CmDatabase#query " + e.getMessage());
			return null;
		}
	}

	/**
	 * The database's version, 0 when it can't be read.
	 */
	public int getVersion() {
		List<String[]> rows = query("pragma user_version");
		return (rows == null) ? 0 : Integer.parseInt(rows.get(0)[0]);
	}

	/**
	 * Folder id to folder name, in the database's order.
	 */
	public Map<Integer, String> getFolders() {
		Map<Integer, String> folders = new LinkedHashMap<Integer, String>();
		List<String[]> rows = query("select f_id, f_name from folder order by f_id");
		if (rows != null) {
			// The LinkedHashMap keeps the ascending f_id order of the query, which becomes the row
			// order after the default in SpmmnApp.idList.
			for (String[] row : rows) folders.put(Integer.parseInt(row[0]), row[1]);
		}
		return folders;
	}

	/**
	 * Folder id to the number of mails it holds; a folder with none is absent.
	 */
	public Map<Integer, Integer> getMailCounts() {
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		List<String[]> rows = query("select m_folder_id, count(*) from mail group by m_folder_id");
		if (rows != null) {
			for (String[] row : rows) counts.put(Integer.parseInt(row[0]), Integer.parseInt(row[1]));
		}
		return counts;
	}

	/**
	 * The mails added since the last look, oldest first.
	 */
	public List<MailAttr> getNewMails() {
		List<MailAttr> mails = new ArrayList<MailAttr>();
		List<String[]> rows = query("select m_id, m_folder_id, m_date from mail where m_id > ? order by m_id",
				String.valueOf(lastMailId));
		if (rows != null) {
			for (String[] row : rows) {
				MailAttr mailAttr = new MailAttr();
				mailAttr.m_id = Integer.parseInt(row[0]);
				mailAttr.m_folder_id = Integer.parseInt(row[1]);
				mailAttr.m_date = Long.parseLong(row[2]);
				mails.add(mailAttr);
				// Rows come in ascending m_id, so after the loop this holds the largest id
				// returned. With a baseline of 4 and new rows 5 and 6, it ends at 6, and the next
				// call asks for m_id > 6.
				lastMailId = mailAttr.m_id;
			}
		}
		return mails;
	}
}
