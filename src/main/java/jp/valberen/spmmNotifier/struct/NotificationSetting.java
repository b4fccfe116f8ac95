/*
 * Holds one notification configuration: notify flag, ringtone, vibration index, and LED on/off
 * with its colour. It can also build a one-line summary of itself. The ringtone URI and the
 * Ringtone it resolves to are set together, so an unresolvable URI leaves both null. The getters
 * then report a null ringtone as the silent label or an empty string.
 */
package jp.valberen.spmmNotifier.struct;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import jp.valberen.spmmNotifier.SpmmnApp;

public class NotificationSetting implements Cloneable{
	public boolean notify;

	private Uri ringtoneUri;
	private Ringtone ringtone;
	
	public int vibrate;

	public boolean led;
	public int ledARGB;

	@Override
	public NotificationSetting clone(){
		NotificationSetting copied=null;
		try {
			copied = (NotificationSetting)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		return copied;
	}
	
	public void setRingtone(String uriString, Context context) {
		setRingtone(Uri.parse(uriString), context);
	}
	
	public void setRingtone(Uri uri, Context context) {
		this.ringtoneUri = uri;

		if (this.ringtoneUri == null) 
			ringtone = null;
		else
			ringtone = RingtoneManager.getRingtone(context, this.ringtoneUri);
		
		// If RingtoneManager cannot resolve the URI, the URI is dropped too, so
		// getRingtoneUriString returns "" and the title reads as silent.
		if (ringtone == null)
			this.ringtoneUri = null;
	}
	
	public String getRingtoneTitle(Context context) {
		return (ringtone == null) ? "サイレント" : ringtone.getTitle(context);
	}
	
	public String getRingtoneUriString() {
		return (ringtoneUri == null) ? "" : ringtoneUri.toString();
	}

	public Uri getRingtoneUri() {
		return ringtoneUri;
	}
	
	public String getDetail(Context context) {
		SpmmnApp app = (SpmmnApp) context.getApplicationContext();
		
		// vibrate is the key into the application's vibLineup map; with no entry the summary shows
		// vibration off.
		VibDetail vib = app.vibLineup.get(vibrate);
		
		String strNtf = (notify) ? "通知有" : "通知無";
		String strVib = (vib == null) ? "バイブOFF" : vib.name;
		String strRt = getRingtoneTitle(context);
		String strLed = (led ) ? app.getLedString(ledARGB) : "LED OFF";
		
		// Joined in fixed order, for example "通知有 / <ringtone title> / <vibration name> / <LED
		// text>".
		return strNtf + " / " + strRt + " / " + strVib + " / " + strLed;
	}

}
