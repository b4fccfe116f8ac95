/*
 * Reads an Android shared-preferences XML file into a map from key to value. string entries become
 * String, int entries Integer and long entries Long; every other tag is skipped. If the file
 * exists but cannot be read, it first tries to chmod it 664 through Su. A missing file yields an
 * empty map, and any read or parse error is rethrown as a RuntimeException.
 */
package jp.valberen.util;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.valberen.spmmNotifier.Su;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceParser {
	public static Map<String, Object> parse(String filename) {
		Map<String, Object> map = new HashMap<String, Object>();
		File file = new File(filename);
		if (file.exists()) {
			// The chmod result is not checked; if the file is still unreadable, opening the stream
			// throws and the parse fails.
			if (!file.canRead()) {
				// Quote the path so it is passed to the shell as a single literal argument
				Su.runRootCommand("chmod 664 '" + filename.replace("'", "'\\''") + "'");
			}
			XmlPullParser parser = Xml.newPullParser();

			InputStream in = null;
			try {
				in = new FileInputStream(filename);
				parser.setInput(in, null);
				int eventType = parser.getEventType();
				boolean done = false;

				while (eventType != XmlPullParser.END_DOCUMENT && !done) {

					String name = null;

					switch (eventType) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("string")) {
							String key = parser.getAttributeValue(null, "name");
							// nextText consumes the element's text and its end tag, so parser.next
							// continues after the element.
							String value = parser.nextText();
							// Keys are not checked for repeats; a later entry with the same name
							// overwrites the earlier value.
							map.put(key, value);
						} else if (name.equalsIgnoreCase("int")) {
							String key = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							// For example, <int name="count" value="3"/> stores "count" mapped to
							// 3; a missing or malformed value makes parseInt throw and aborts the
							// whole parse.
							int iValue = Integer.parseInt(value);
							map.put(key, iValue);
						} else if (name.equalsIgnoreCase("long")) {
							String key = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							long lValue = Long.parseLong(value);
							map.put(key, lValue);
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				// Wrapping keeps the method free of checked exceptions; the caller gets no partial
				// map.
				throw new RuntimeException(e);
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
					// A failed close of a file only read loses nothing.
				}
			}
		}
		return map;
	}
}
