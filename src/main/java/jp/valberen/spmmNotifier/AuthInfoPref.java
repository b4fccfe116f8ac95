/*
 * Loads the carrier mail app's account preference file through PreferenceParser and keeps its
 * expire and fetch_date entries. init must run before the fields are read.
 */
package jp.valberen.spmmNotifier;

import java.util.Map;

import jp.valberen.util.PreferenceParser;

/**
 * The carrier mail app's account preferences: the my-address expiry and fetch dates (epoch ms),
 * -1 when absent.
 */
public class AuthInfoPref {
	static final String PATH = "/data/data/jp.co.nttdocomo.carriermail/shared_prefs/AuthInfo.xml";

	public long sExpire = -1;
	public long sFetchDate = -1;

	public void init() {
		Map<String, Object> map = PreferenceParser.parse(PATH);
		// The instanceof check skips a missing key and a value stored under another type, so the
		// field keeps -1.
		if (map.get("expire") instanceof Long) sExpire = (Long) map.get("expire");
		if (map.get("fetch_date") instanceof Long) sFetchDate = (Long) map.get("fetch_date");
	}
}
