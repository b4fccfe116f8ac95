/*
 * Pairs an LED colour value in ARGB form with a display name.
 */
package jp.valberen.spmmNotifier.struct;

public class LedDetail {
	public int ARGB;
	public String name;
}
