package app.settings2;

/**
 * Singleton marker stored in place of a null string value, so that a stored
 * null can be told apart from a missing key.
 */
public class NullValue {
	/**
	 * Tests for this value use instanceof, and no other instance is ever created here.
	 */
	public static final NullValue nullValue = new NullValue();
}
