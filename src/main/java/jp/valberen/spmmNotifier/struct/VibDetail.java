/*
 * Holds a named vibration pattern stored in tempo units. getPattern expands it into a long array
 * by multiplying each step by tempo. For example, steps {0, 2, 1} with tempo 100 give {0, 200,
 * 100}.
 */
package jp.valberen.spmmNotifier.struct;

public class VibDetail {

	public String name;
	public short[] t_pattern;
	public short tempo;
	public long[] getPattern() {
		int iMax = t_pattern.length;
		
		long[] pattern = new long[iMax];
		
		for(int i = 0; i < iMax; i++)
			pattern[i] = t_pattern[i] * tempo;
		
		return pattern;
	}
}
