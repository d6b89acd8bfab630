package app;

/**
 * Enum look-ups by ordinal.
 */
public class EnumUtils {

    /**
     * Returns the constant with the given ordinal, or null when the ordinal is out of range.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Class<?> type, int ordinal) {
        Object[] values = type.getEnumConstants();
        if (values == null || ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        return (T) values[ordinal];
    }
}
