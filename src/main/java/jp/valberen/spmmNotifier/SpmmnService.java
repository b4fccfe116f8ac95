/*
 * Polls the modification time of the mail database file at CmDatabase.PATH on a background thread.
 * Each change is posted to the main thread, where the application's dbModNotify receives the new
 * timestamp. onStart launches the polling thread, and onDestroy clears the shared running flag so
 * the loop exits after its current sleep. The application object sits in a static field set in
 * onCreate, which Android calls before onStart.
 */
package jp.valberen.spmmNotifier;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;

public class SpmmnService extends Service {
	/**
	 * Static so the anonymous thread and Runnable can reach it; assigned in onCreate.
	 */
	private static SpmmnApp app;
	
	/**
	 * Volatile because onDestroy writes it on the main thread while the polling thread reads it.
	 */
	private volatile boolean running = false;
	/**
	 * Created while the service is being constructed on the main thread, so posted Runnables run
	 * there.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate() {
		MyLog.d("spmmNotifier", "SpmmnService#onCreate");
		super.onCreate();
		app = (SpmmnApp) getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.d("spmmNotifier", "SpmmnService#onStart");
		super.onStart(intent, startId);

		
		// Every onStart call starts another thread; all of them share running and stop together.
		Thread thread = new Thread() {
			@Override
			public void run() {
				running = true;

				File file = new File(CmDatabase.PATH);

				// The baseline is taken at start, so an unchanged file triggers nothing; a missing
				// file reads as 0.
				long dbLastModified = file.lastModified();
				
				// Poll the mail database file and notify when it changes
				while (running) {
					
					final long when = file.lastModified();

					if (dbLastModified != when) {
						try {
							// A change seen at one poll is reported about 2 seconds later, and the
							// next check follows 3 seconds after that.
							Thread.sleep(2000);
						} catch (Exception e) {
							MyLog.e("spmmNotifier", "Exception sleep -1-");
						}
						
						handler.post(new Runnable() {

							@Override
							public void run() {
								app.dbModNotify(when);
							}
						});
						
						// This stores the timestamp read before the 2-second wait, so a write
						// during the wait is caught on the next pass.
						dbLastModified = when;
					}
					
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						MyLog.e("spmmNotifier", "Exception sleep -2-");
					}
				}
				MyLog.e("spmmNotifier", "thread end.");
			}
		};
		thread.start();
	}

	@Override
	public void onDestroy() {
		MyLog.d("spmmNotifier", "SpmmnService#onDestroy");

		running = false;
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		MyLog.d("spmmNotifier", "SpmmnService#onBind");
		// Returning null means clients can start this service but not bind to it.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		MyLog.d("spmmNotifier", "SpmmnService#onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		MyLog.d("spmmNotifier", "SpmmnService#onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onLowMemory() {
		MyLog.d("spmmNotifier", "SpmmnService#onLowMemory");
		super.onLowMemory();
	}
}
