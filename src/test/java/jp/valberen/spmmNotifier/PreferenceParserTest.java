/*
 * Checks PreferenceParser against the preference file under stubs/. String, int and long entries
 * must come back with their types, the file must yield four entries, and a missing file must give
 * an empty map rather than an exception.
 */
package jp.valberen.spmmNotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import jp.valberen.util.PreferenceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceParserTest {
	@Test
	public void readsStringIntAndLongEntries() {
		Map<String, Object> map = PreferenceParser.parse("stubs/AuthInfo.xml");
		assertEquals("taro@example.jp", map.get("mail_address"));
		// The literal 1 boxes to Integer, so this passes only if the int entry comes back as
		// Integer, not Long.
		assertEquals(1, map.get("auth_status"));
		assertEquals(1790000000000L, map.get("expire"));
		assertEquals(4, map.size());
	}

	@Test
	public void aMissingFileGivesNoEntries() {
		assertTrue(PreferenceParser.parse("stubs/none.xml").isEmpty());
	}
}
