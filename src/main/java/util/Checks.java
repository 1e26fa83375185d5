package util;

/**
 * Argument checks and string joining for callers that take non-null parameters.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Refuses a null value, naming the parameter.
     */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
