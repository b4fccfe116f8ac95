/*
 * Builds a table screen from the shared SpmmnApp state. It shows one row per carrier mail folder
 * in idList order with that folder's mail count, then the database file's size in bytes.
 */
package jp.valberen.spmmNotifier;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TableLayout;

import java.io.File;
import java.util.Map;

/**
 * Data size screen: the number of mails in each carrier mail folder and the size of the carrier
 * mail database file.
 */
public class CmVolumeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpmmnApp app = (SpmmnApp)this.getApplicationContext();
		setTitle("データサイズ");

		Map<Integer, Integer> counts = app.dbcm.getMailCounts();
		TableLayout tLayout = new TableLayout(this);
		for (int f_id : app.idList) {
			// 0 is the default setting, not a folder.
			if (f_id == 0) continue;
			// A folder with no mails has no entry in the count map, so the null is shown as 0.
			Integer count = counts.get(f_id);
			Main.addTableRow(tLayout, app.groupNameMap.get(f_id), ((count == null) ? 0 : count) + " 件", true);
		}
		// File.length gives 0 when the file does not exist, so the row still appears.
		Main.addTableRow(tLayout, "DBファイルサイズ", new File(CmDatabase.PATH).length() + " バイト", true);
		setContentView(tLayout);
	}
}
