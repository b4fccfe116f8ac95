/*
 * Calls the application object's stop and then start service methods when a broadcast arrives with
 * no action or with the carrier mail app's new-message action; any other action is ignored.
 */
package jp.valberen.spmmNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SpmmnReciever extends BroadcastReceiver {

	final static private String APP_LINK_NEW_MESSAGE = "jp.co.nttdocomo.carriermail.APP_LINK_NEW_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ( action == null ) {
			MyLog.v("spmmNotifier", "BroadcastReceiver - action null");

			// The application context is cast to SpmmnApp, so this receiver only works inside this
			// app's process.
			SpmmnApp app = (SpmmnApp) context.getApplicationContext();
			
			app.stopSpmmnService();
			app.startSpmmnService();
			
		}else if (APP_LINK_NEW_MESSAGE.equals(action)) {
			
			SpmmnApp app = (SpmmnApp) context.getApplicationContext();
			
			app.stopSpmmnService();
			app.startSpmmnService();
		}
	}
}
