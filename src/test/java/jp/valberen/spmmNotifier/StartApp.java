/*
 * Runs as a JUnit test that lays the carrier mail files, builds Main and prints each line Main
 * shows to standard output.
 */
package jp.valberen.spmmNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: lays the carrier mail stand-in, launches Main as Android would and
 * prints what it shows. Left out of the plain test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		CarrierMailStandIn.lay();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (String line : CarrierMailStandIn.shown(main)) System.out.println(line);
	}
}
