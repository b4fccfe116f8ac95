/*
 * Creates the notices table the first time the named database is opened. Each row is keyed by f_id
 * and holds notify, ringtone, vibration and LED settings.
 */
package jp.valberen.spmmNotifier;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SpmmnSQLiteOpenHelper extends SQLiteOpenHelper {
	static final int DB_VERSION = 1;

	public SpmmnSQLiteOpenHelper(Context context, String databaseName) {
		// A null cursor factory selects the default cursor. DB_VERSION is compared with the stored
		// version to decide whether onCreate or onUpgrade runs.
		super(context, databaseName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String CREATE_TABLE_NOTICES = 
			"create table notices (f_id INTEGER primary key, notify INTEGER, ringtone TEXT, vibrate INTEGER, vib_detail TEXT, led INTEGER, ledARGB  INTEGER, ledOnMS  INTEGER, ledOffMS INTEGER)";
										
		db.execSQL(CREATE_TABLE_NOTICES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
