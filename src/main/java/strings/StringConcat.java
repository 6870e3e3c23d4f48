package strings;

/**
 * Joins any number of parts into one string, each written as String.valueOf writes it (so null
 * becomes "null"), e.g. join("(UTC +", "05", ":", "30", ")") gives "(UTC +05:30)".
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
