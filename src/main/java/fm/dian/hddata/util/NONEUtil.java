package fm.dian.hddata.util;

/**
 * The server keeps "NONE" where a text column has no value; the app keeps "".
 */
public class NONEUtil {

	public static final String NONE = "NONE";

	/**
	 * Both null and "" are written as "NONE" and read back as "". A stored text "NONE" also reads
	 * back as "".
	 */
	public String toNone(String value) {
		if (value == null || value.length() == 0) {
			return NONE;
		}
		return value;
	}

	public String fromNone(String value) {
		if (value == null || NONE.equals(value)) {
			return "";
		}
		return value;
	}
}
