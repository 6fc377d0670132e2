/*
 * Checks an ID number together with a name.
 */
package rentebex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码与姓名校验
 */
public class IdCardUtil {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 18位号码校验出生日期与校验码，15位号码校验出生日期（19xx年）
	 *
	 * @throws ParseException 出生日期不合法
	 */
	public static boolean isValid(String id, String name) throws ParseException {
		// After trimming, the name must be at least two CJK ideographs or middle dots.
		if (name == null || !name.trim().matches("[\\u4e00-\\u9fa5·]{2,}") || id == null) {
			return false;
		}
		id = id.trim().toUpperCase();
		String birth;
		if (id.matches("\\d{17}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum of the first 17 digits, mod 11, indexes CHECK_CODES. For example, a
			// remainder of 0 requires a final 1, and a remainder of 2 requires X.
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return false;
			}
			birth = id.substring(6, 14);
		} else if (id.matches("\\d{15}")) {
			birth = "19" + id.substring(6, 12);
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		// Non-lenient parsing throws ParseException for a date such as 19990230 instead of rolling
		// it over, and the birth date must also be earlier than now.
		Date date = format.parse(birth);
		return date.before(new Date());
	}
}
