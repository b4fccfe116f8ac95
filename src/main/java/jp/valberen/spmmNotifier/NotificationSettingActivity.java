/*
 * Edits the notification setting of one folder, whose id arrives in the intent, with folder 0
 * holding the default that other folders can follow. ns is the folder's own setting and is null
 * when the folder follows the default. ns_default is read for folder 0, and it is created and
 * stored if absent. setTexts renders whichever setting is in effect and allows edits only when the
 * folder uses its own. Each change made through the notify checkbox, the ringtone picker or the
 * vibration and LED dialogs updates ns, redraws, and is saved at once through
 * app.notificationSettings.save. Checking "default" saves null for the folder.
 */
package jp.valberen.spmmNotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

import jp.valberen.spmmNotifier.struct.LedDetail;
import jp.valberen.spmmNotifier.struct.MailAttr;
import jp.valberen.spmmNotifier.struct.NotificationSetting;
import jp.valberen.spmmNotifier.struct.VibDetail;

public class NotificationSettingActivity extends Activity
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView txtFid;
	private TextView txtNotify;
	private TextView txtRingtone;
	private TextView txtVibrate;
	private TextView txtLed;
	private CheckBox chkDefault;
	private CheckBox chkNotify;
	private Button btnRingtone;
	private Button btnVibrate;
	private Button btnLed;
	private Button btnTest;

	/**
	 * Folder being edited; 0 means the default setting itself.
	 */
	private int f_id;
	/**
	 * Null means this folder follows ns_default and has nothing stored of its own.
	 */
	private NotificationSetting ns;
	private NotificationSetting ns_default;
	private SpmmnApp app;
	
    @Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_setting);
		
		// オブジェクト取得
		chkDefault = (CheckBox) findViewById(R.id.chkDefault);
		txtNotify = (TextView) findViewById(R.id.txtNotify);
		txtRingtone = (TextView) findViewById(R.id.txtRingtone);
		txtVibrate = (TextView) findViewById(R.id.txtVibrate);
		txtLed = (TextView) findViewById(R.id.txtLed);
		txtFid = (TextView) findViewById(R.id.txtFid);
		chkNotify = (CheckBox) findViewById(R.id.chkNotify);
		btnRingtone = (Button) findViewById(R.id.btnRingtone);
		btnVibrate = (Button) findViewById(R.id.btnVibrate);
		btnLed = (Button) findViewById(R.id.btnLed);
		btnTest = (Button) findViewById(R.id.btnTest);
		
		// 呼び出し元からフォルダID取得
	    Intent intent = this.getIntent();
		// With no extra this falls back to 0, which opens the default setting.
		f_id = intent.getIntExtra("f_id", 0);
		
		// ルートインスタンス取得
		app = (SpmmnApp)this.getApplicationContext();

		// タイトル設定
		String groupName = app.groupNameMap.get(f_id);
		setTitle(groupName);
		txtFid.setText("内部フォルダID : " + f_id);

		// 設定情報読み込み
		ns = app.notificationSettings.readNs(f_id);
		ns_default = app.notificationSettings.readNs(0);
		// If the default has never been stored, a fresh one is saved for folder 0 so later reads
		// find it.
		if (ns_default == null) {
			ns_default = new NotificationSetting();
			app.notificationSettings.save(0,ns_default);		
		}
		// Folder 0 is the default itself, so it is edited even before it was first stored.
		chkDefault.setChecked((ns == null) && f_id != 0);
		// Runs before the listeners below are attached, so the setChecked calls inside it can't
		// trigger saves during setup.
		setTexts();

		// callback設定
		chkDefault.setOnCheckedChangeListener(this);
		chkNotify.setOnCheckedChangeListener(this);
		btnRingtone.setOnClickListener(this);
		btnVibrate.setOnClickListener(this);
		btnLed.setOnClickListener(this);
		btnTest.setOnClickListener(this);
	}

	/**
	 * 表示全体更新
	 */
	private void setTexts() {
		// Folder 0 can't follow itself, so its default checkbox is locked.
		if (f_id == 0) {
			chkDefault.setEnabled(false);
			TextView v = (TextView)findViewById(R.id.txtTitleDefault);
			v.setTextColor(Color.DKGRAY);
		}
		NotificationSetting ns_disp;
		if (chkDefault.isChecked()) {
			ns_disp = ns_default;
		}
		else {
			if (ns == null) {
				// Switching away from the default starts from a copy, so edits here don't change
				// the ns_default object.
				ns = ns_default.clone();
			}
			ns_disp = ns;
		}
		
		// 詳細設定
		chkNotify.setChecked(ns_disp.notify);
		txtNotify.setText((ns_disp.notify) ? "する" : "しない");
		txtRingtone.setText(ns_disp.getRingtoneTitle(this));
		VibDetail vib = app.vibLineup.get(ns_disp.vibrate);
		txtVibrate.setText((vib==null) ? "OFF" : vib.name);
		txtLed.setText((ns_disp.led) ? app.getLedString(ns_disp.ledARGB) : "OFF");
		// The detail controls are editable only while the folder uses its own setting; otherwise
		// they show the default greyed out.
		boolean bEnabled = (!chkDefault.isChecked());
		chkNotify.setEnabled(bEnabled);
		btnRingtone.setEnabled(bEnabled);
		btnVibrate.setEnabled(bEnabled);
		btnLed.setEnabled(bEnabled);
		int color = (chkDefault.isChecked()) ? Color.DKGRAY : Color.LTGRAY;
		((TextView)findViewById(R.id.txtTitleNotify)).setTextColor(color);
		((TextView)findViewById(R.id.txtTitleRingtone)).setTextColor(color);
		((TextView)findViewById(R.id.txtTitleVibrate)).setTextColor(color);
		((TextView)findViewById(R.id.txtTitleLed)).setTextColor(color);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnRingtone) {
			
			// 着信音選択
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				// The picker preselects the current tone only when this folder has one of its own.
				if ( ns != null && ns.getRingtoneUri() != null) {
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ns.getRingtoneUri());
				}
				
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
		} else if (v == btnVibrate) {
			choiceVib();
		} else if (v == btnLed) {
			choiceLed();
		} else if (v == btnTest) {
			// テスト
			MailAttr mailAttr = new MailAttr();
			// Only the folder id is set, so the call to app.cmNotify runs for this folder with the
			// current time.
			mailAttr.m_folder_id = f_id;
			app.cmNotify(mailAttr,System.currentTimeMillis());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == chkNotify) {
			if (ns == null) ns = new NotificationSetting();
			ns.notify = isChecked;
			setTexts();
			app.notificationSettings.save(f_id,ns);
		} else if (buttonView == chkDefault) {
			// setTexts runs before saving, so when the box is unchecked and ns is null it first
			// clones the default into ns, and that copy is what gets stored. When the box is
			// checked, null is stored but ns stays in memory, so unchecking again on this screen
			// brings back the earlier edits.
			setTexts();
			if (isChecked) {
				app.notificationSettings.save(f_id,null);
			}
			else {
				app.notificationSettings.save(f_id,ns);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other result leaves the setting unchanged.
		if (requestCode == 1 && resultCode==RESULT_OK) {
			// A ringtone picked while ns is null starts from a blank setting, not a copy of the
			// default.
			if (ns == null) ns = new NotificationSetting();
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			ns.setRingtone(uri,this);
			setTexts();
			app.notificationSettings.save(f_id,ns);
		}
	}
	
	/**
	 * Lineup key of the pending dialog choice, shared by both dialogs; 0 stands for OFF.
	 */
	private int selected_id = 0;
	/**
	 * True while a vibration or LED dialog is open, so repeated taps don't stack dialogs. OK,
	 * cancel and back-cancel each reset it.
	 */
	private boolean bDlg = false;
	
	// バイブ選択
	private void choiceVib() {
		if (bDlg) return;
		bDlg = true;
		int i = app.vibLineup.size();
		// Slot 0 is OFF with id 0, and the lineup entries follow in map order. For example, keys
		// {3,5} with ns.vibrate 5 give items [OFF, name3, name5], index_id [0,3,5] and preselect
		// row 2 with selected_id 5.
		final CharSequence[] items = new CharSequence[i+1];
		final int[] index_id = new int[i+1];
		i = 0;
		selected_id = 0;
		index_id[i] = 0;
		items[i] = "OFF";
		i++;
		// Stays on OFF (row 0) when no lineup key matches ns.vibrate.
		int selected_item = i-1;
		for (Map.Entry<Integer, VibDetail> e : app.vibLineup.entrySet()) {
			index_id[i] = e.getKey();
			items[i] = e.getValue().name;
			if (ns != null && index_id[i]==ns.vibrate) {
				selected_item = i;
				selected_id = index_id[i];
			}
			i++;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("バイブレーション");
		dlg.setSingleChoiceItems(items, selected_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				selected_id = index_id[item];
				
				// テスト
				VibDetail vib = app.vibLineup.get(selected_id);
				if (vib!=null) {
					Vibrator vibrator = (Vibrator)NotificationSettingActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					// Tapping a row plays its pattern once as a preview, since -1 means no repeat;
					// choosing OFF stops any running preview.
					vibrator.vibrate(vib.getPattern(), -1);
				} else {
					Vibrator vibrator = (Vibrator)NotificationSettingActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.cancel();
				}
			}
		});
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (ns == null) ns = new NotificationSetting();
				// Stores the lineup key; setTexts shows "OFF" when the key has no lineup entry, as
				// with 0.
				ns.vibrate = selected_id;
				setTexts();
				app.notificationSettings.save(f_id,ns);
				bDlg = false;
			}
		});
		dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Vibrator vibrator = (Vibrator)NotificationSettingActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.cancel();
				bDlg = false;
			}
		});
		// Back press or a touch outside closes the dialog without either button, so the flag is
		// cleared here too.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				bDlg = false;
			}
		});
		dlg.show();
	}

	// LED選択
	private void choiceLed() {
		if (bDlg) return;
		bDlg = true;
		int i = app.ledLineup.size();
		final CharSequence[] items = new CharSequence[i+1];
		final int[] index_id = new int[i+1];
		i = 0;
		selected_id = 0;
		index_id[i] = 0;
		items[i] = "OFF";
		i++;
		int selected_item = i-1;
		for ( Map.Entry<Integer, LedDetail> e : app.ledLineup.entrySet()) {
			index_id[i] = e.getKey();
			items[i] = e.getValue().name;
			// Matches by colour value rather than key, and only while LED is on; otherwise OFF
			// stays preselected.
			if (ns!=null && ns.led && e.getValue().ARGB == ns.ledARGB) {
				selected_item = i;
				selected_id = index_id[i];
			}
			i++;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("イルミネーション");
		dlg.setSingleChoiceItems(items, selected_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				selected_id = index_id[item];
			}
		});
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (ns == null) ns = new NotificationSetting();
				// OFF only clears the flag and keeps the previous ledARGB.
				if (selected_id == 0) ns.led = false;
				else {
					ns.led = true;
					// Copies the colour of the chosen lineup entry, so the saved setting holds the
					// ARGB value rather than its key.
					ns.ledARGB = app.ledLineup.get(selected_id).ARGB;
				}
				setTexts();
				app.notificationSettings.save(f_id,ns);
				bDlg = false;
			}
		});
		dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				bDlg = false;
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				bDlg = false;
			}
		});
		dlg.show();
	}
	
}
