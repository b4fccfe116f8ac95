/*
 * Test helper that builds the carrier mail app's files at the paths CmDatabase and AuthInfoPref
 * read, from the SQL script and preference file under stubs/. It also registers a package under
 * the carrier mail package name and reruns SpmmnApp.onCreate, so the app's state is built from
 * those files. insertMail adds a mail row as if one arrived. shownView and shown read back what
 * Main displays.
 */
package jp.valberen.spmmNotifier;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Lays the carrier mail stand-in from stubs/ at the carrier mail app's real paths and registers
 * its package, as on a phone that has it installed, then starts the app's state over so that it
 * reads them.
 */
class CarrierMailStandIn {
	static SpmmnApp lay() throws Exception {
		File db = new File(CmDatabase.PATH);
		db.getParentFile().mkdirs();
		// Deleting first gives each test a fresh database rather than one an earlier test changed.
		db.delete();
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		String script = new String(Files.readAllBytes(Paths.get("stubs/CarrierMail.sql")), StandardCharsets.UTF_8);
		// Comments are cut to line end before splitting on semicolons, so a semicolon in a comment
		// can't split a statement. Blank pieces, such as the one after the last semicolon, are
		// skipped.
		for (String statement : script.replaceAll("--.*", "").split(";")) {
			if (statement.trim().length() > 0) sql.execSQL(statement);
		}
		sql.close();
		File pref = new File(AuthInfoPref.PATH);
		pref.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/AuthInfo.xml"), pref.toPath(), StandardCopyOption.REPLACE_EXISTING);

		SpmmnApp app = (SpmmnApp) RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "jp.co.nttdocomo.carriermail";
		pi.versionName = "5.1.0";
		shadowOf(app.getPackageManager()).installPackage(pi);
		// onCreate runs again so the database, folder list and mail baseline are rebuilt from the
		// files just laid.
		app.onCreate();
		return app;
	}

	/** A new mail arrives in the folder. */
	static void insertMail(int f_id) {
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(CmDatabase.PATH, null, SQLiteDatabase.OPEN_READWRITE);
		// m_id is not given, so the database assigns it.
		sql.execSQL("insert into mail (m_folder_id, m_date) values (?, ?)", new Object[] { f_id, System.currentTimeMillis() });
		sql.close();
	}

	/** What Main shows: its list, or its message. */
	static View shownView(Main main) {
		// The content view's first child is Main's layout. That layout's first child is either the
		// folder ListView or the message TextView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		return layout.getChildAt(0);
	}

	/** The lines that Main shows: each row's two lines, or its message. */
	static List<String> shown(Main main) {
		List<String> lines = new ArrayList<String>();
		View shown = shownView(main);
		if (shown instanceof ListView) {
			ListView list = (ListView) shown;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Each row joins text1 and text2 with a newline and two spaces, the form the tests
				// compare against.
				lines.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "\n  "
						+ ((TextView) row.findViewById(android.R.id.text2)).getText());
			}
		} else {
			lines.add(((TextView) shown).getText().toString());
		}
		return lines;
	}
}
