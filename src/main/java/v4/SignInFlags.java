package v4;

/**
 * Set to 1 by every path that opens the sign-in screen.
 */
public final class SignInFlags {
    public static int mode;

    private SignInFlags() {
    }
}
