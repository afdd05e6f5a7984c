// debug switches, all off in play; require logs a failed condition and go on
public final class Checker
{
	public static boolean debug = false;
	public static boolean debugEnabled = false;
	public static boolean boostEnabled = false;
	public static boolean disabled = false;

	/**
	 * Callers build the message string even when ok holds.
	 */
	public static void require(boolean ok, String message)
	{
		if(!ok)
			System.out.println(message);
	}
}
