/*
 * Checked exception whose message is always prefixed with "[HDData] ".
 */
package fm.dian.hddata.util;

public class HDException extends Throwable {

	private static final long serialVersionUID = -6008656697960448884L;

	public HDException(String error) {
		super("[HDData] " + error);
	}
}
