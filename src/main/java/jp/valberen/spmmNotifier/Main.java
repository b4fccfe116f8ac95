/*
 * Shows the list of notification groups and routes the user from it to the per-folder settings
 * screen, the about dialog, the data-size screen or quitting. The rows come from
 * app.notificationSettings.createListViewData and are bound through a SimpleAdapter. Tapping a row
 * looks up the folder id in app.idList at the same position and opens NotificationSettingActivity
 * with it. When that screen returns, the same list is rebuilt and the adapter is told to redraw.
 * When app.dbcm.msg is set, only that message is shown and the service is not started.
 */
package jp.valberen.spmmNotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Main extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Row maps keyed "group" and "comment"; the adapter holds this very instance, so refreshes
	 * must refill it in place rather than assign a new list.
	 */
	private List<Map<String,String>> listViewData = null;
    private SimpleAdapter adapter;
    private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MyLog.d("spmmNotifier","Main#onCreate");
		super.onCreate(savedInstanceState);

		// タイトル表示をoffにする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ルートインスタンス
		SpmmnApp app = (SpmmnApp)this.getApplicationContext();

		// ListView初期化
		listViewData = new ArrayList<Map<String,String>>();
		app.notificationSettings.createListViewData(listViewData);
		
		// ContentView作成
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// This comes after requestWindowFeature above, which the platform requires to be called
		// before the content view is set.
		setContentView(layout);

		// DB利用不可時はメッセージのみ表示
		if (app.dbcm.msg != null) {
			// A non-null dbcm.msg means the database can't be used; the early return skips both
			// the list and starting the service, so listView and adapter stay null.
			TextView txt = new TextView(this);
			txt.setText(app.dbcm.msg);
			layout.addView(txt);
			return;
		}
		
		// ListView作成
		listView = new ListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(listView);
		// Key "group" goes to the first text line and "comment" to the second line of the built-in
		// two-line row layout.
		adapter = new SimpleAdapter(this, listViewData,
				android.R.layout.simple_list_item_2,
				new String[] { "group" ,"comment" },
				new int[] { android.R.id.text1,android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// サービス開始
		app.startSpmmnService();
	}
    
	@Override
	public void onStart() {
		MyLog.d("spmmNotifier","Main#onStart");
		super.onStart();
	}
	@Override
	public void onRestart() {
		MyLog.d("spmmNotifier","Main#onRestart");
		super.onRestart();
	}
	@Override
	public void onResume() {
		MyLog.d("spmmNotifier","Main#onResume");
		super.onResume();
	}
	@Override
	public void onPause() {
		MyLog.d("spmmNotifier","Main#onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		MyLog.d("spmmNotifier","Main#onStop");
		super.onStop();
	}
	@Override
	public void onDestroy() {
		MyLog.d("spmmNotifier","Main#onDestroy");
		super.onDestroy();
	}
	
	/**
	 * オプションメニューを作成する。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not handled here return false so the item falls through to default handling.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.about:
			about();
			break;
		case R.id.dataSize:
			dispDataSize();
			break;
		case R.id.quit:
			SpmmnApp app = (SpmmnApp)this.getApplicationContext();
			// Quitting stops the background service before closing the screen; a plain back press
			// does not.
			app.stopSpmmnService();
		    finish();
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * Collects four values for the dialog, each starting from a fallback text that stays if its
	 * lookup fails, and shows them as label/value rows.
	 */
	private void about() {
		SpmmnApp app = (SpmmnApp)this.getApplicationContext();
		String strVersion = "";
		String strVerSPapp = "見つかりません";
		String strVerSPdb = "-";
		String strMyAddrDateTitle = "マイアドレス日付";
		String strMyAddrDate = "-";

		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(
					app.getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			MyLog.d("spmmNotifier",e.getMessage());
		}
		try {
			PackageInfo pi = pm.getPackageInfo(
					"jp.co.nttdocomo.carriermail", 0);
			strVerSPapp = pi.versionName;
		} catch (NameNotFoundException e) {
			MyLog.d("spmmNotifier",e.getMessage());
		}
		int nDBVer = app.dbcm.getVersion();
		// A version of 0 is taken as unknown and keeps "-".
		if (nDBVer != 0) {
			strVerSPdb = nDBVer +"";
		}
		try {
			AuthInfoPref pref = new AuthInfoPref();
			pref.init();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// -1 marks an unset time. The fetch date is checked second, so when both are set it
			// overwrites the expiry along with its title.
			if ( pref.sExpire != -1) {
				strMyAddrDate = sdf.format(new Date(pref.sExpire));
				strMyAddrDateTitle = "マイアドレス期限";
			}
			if ( pref.sFetchDate != -1) {
				strMyAddrDate = sdf.format(new Date(pref.sFetchDate));
				strMyAddrDateTitle = "マイアドレス取得日";
			}
		} catch (Exception e) {
			MyLog.d("spmmNotifier",e.getMessage());
		}
		
		// TableLayoutを作成
		TableLayout tLayout = new TableLayout(this);
		addTableRow(tLayout,"spモードメール通知", strVersion, false);
		addTableRow(tLayout,"spモードメール", strVerSPapp, false);
		addTableRow(tLayout,"内部DBバージョン", strVerSPdb, false);
		addTableRow(tLayout,strMyAddrDateTitle, strMyAddrDate, false);
		
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle("spモードメール通知")
		.setMessage("バージョン情報")
		.setView(tLayout)
		.setPositiveButton("OK",null)
		.create()
		.show();
	}
	
	/**
	 * Builds one row of four cells: a blank spacer, the label, another spacer and the value.
	 * alignright pushes only the value to the right edge. The views are created from the table's
	 * own context, so any activity can call it.
	 */
	static void addTableRow(TableLayout tLayout, String str0, String str1, boolean alignright) {
		Context context = tLayout.getContext();
		TableRow tRow = new TableRow(context);
	    
	    TextView textView0 = new TextView(context);
	    textView0.setText(" ");
	    tRow.addView(textView0);
	    
	    TextView textView1 = new TextView(context);
	    textView1.setText(str0);
	    tRow.addView(textView1);

	    TextView textView2 = new TextView(context);
	    textView2.setText(" ");
	    tRow.addView(textView2);
	    
	    TextView textView3 = new TextView(context);
	    textView3.setText(str1);
	    if (alignright) textView3.setGravity(Gravity.RIGHT);
	    tRow.addView(textView3);

	    // 各行をテーブルに挿入する
	    tLayout.addView(tRow);
	}

	private void dispDataSize() {
	    Intent intent = new Intent(this, CmVolumeActivity.class);
	    startActivity(intent);
	}

	/**
	 * リスト選択。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		SpmmnApp app = (SpmmnApp)this.getApplicationContext();
		// position indexes app.idList directly, so that list must hold the folder ids in the same
		// order as the rows in listViewData.
		int f_id = app.idList.get(position);
	    Intent intent = new Intent(this, NotificationSettingActivity.class);
	    intent.putExtra("f_id", f_id);
	    intent.setAction(Intent.ACTION_VIEW);
	    startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		SpmmnApp app = (SpmmnApp)this.getApplicationContext();
		// Runs for any result, including a cancelled one, because the settings screen saves each
		// change as it is made rather than returning it.
		app.notificationSettings.createListViewData(listViewData);
        adapter.notifyDataSetChanged();
	}
	
}
