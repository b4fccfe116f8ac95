/*
 * Runs one shell command as root by starting su, writing the command and then exit to its standard
 * input, and waiting for it to end. It returns false if starting, writing or waiting throws, and
 * true otherwise, whatever the command's exit status.
 */
package jp.valberen.spmmNotifier;

import java.io.DataOutputStream;

public class Su {
	static public boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// Blocks until su exits after reading the exit line; its exit value is ignored.
			process.waitFor();
		} catch (Exception e) {
			MyLog.e("spmmNotifier", "Su#Su() Exception -1- " + e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				MyLog.e("spmmNotifier", "Su#Su() Exception -2- " + e.getMessage());
			}
		}

		return true;
	}
}
