package unnamed;

/**
 * Process-wide switches; fields are public static and writable from anywhere.
 */
public class AppConfig {

    /** When false, UnlockActivity hides the agreement switch hint. */
    public static boolean enabledBiometric = false;
}
