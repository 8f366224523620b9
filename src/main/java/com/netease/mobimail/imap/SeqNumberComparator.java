/*
 * Orders Long message numbers ascending. It compares with < and > rather than subtracting, so no
 * overflow occurs, and non-Long elements throw ClassCastException.
 */
package com.netease.mobimail.imap;

import java.util.Comparator;

final class SeqNumberComparator implements Comparator {
	public int compare(Object number1, Object number2) {
		return compareNumbers((Long)number1, (Long)number2);
	}
	
	public int compareNumbers(Long number1, Long number2) {
		return number1.longValue() < number2.longValue() ? -1 : (number1.longValue() > number2.longValue() ? 1 : 0);
	}
}
