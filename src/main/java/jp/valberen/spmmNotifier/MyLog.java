/*
 * Static wrappers that forward to android.util.Log at debug, verbose and error level, keeping the
 * caller's tag.
 */
package jp.valberen.spmmNotifier;

import android.util.Log;

/**
 * Writes to android.util.Log. Callers pass e.getMessage(), which can be null, so the message is
 * turned into a string first.
 */
public class MyLog {
	static public void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	static public void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	static public void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
