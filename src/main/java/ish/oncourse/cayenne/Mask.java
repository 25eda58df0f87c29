package ish.oncourse.cayenne;

import java.util.EnumSet;
import java.util.Set;

/**
 * The bits of an access key mask: view 1, create 2, edit 4, delete 8, print 16.
 */
public enum Mask {
	VIEW(1), CREATE(2), EDIT(4), DELETE(8), PRINT(16);

	private final int value;

	private Mask(int value) {
		this.value = value;
	}


	/**
	 * @return the rights whose bits are set in the given mask; 5 gives VIEW and EDIT
	 */
	public static Set<Mask> maskForIntCode(Integer code) {
		Set<Mask> result = EnumSet.noneOf(Mask.class);
		if (code != null) {
			for (Mask m : values()) {
				if ((code.intValue() & m.value) == m.value) {
					result.add(m);
				}
			}
		}
		return result;
	}
}
