/*
 * Treats a null string and a zero-length string alike as empty.
 */
package sg.com.brabera.mcdonalds.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
