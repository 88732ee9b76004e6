package checks;

/**
 * Null checks used by the screens; each throws at once instead of failing later on a bare null.
 */
public final class NullChecks {
    /**
     * Only static helpers; no instances.
     */
    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * The message names the parameter, so the failing argument shows in the trace.
     */
    public static void checkParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkExpression(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
