package app;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * String helpers used across the app.
 */
public class StringUtils {

    /**
     * Turns an item into the text a list shows for it.
     */
    public interface TextConverter {
        String toString(Object item);
    }

    private static final TextConverter DEFAULT_TEXT_CONVERTER = new TextConverter() {
        @Override
        public String toString(Object item) {
            return item == null ? "" : item.toString();
        }
    };

    public static TextConverter getDefaultTextConverter() {
        return DEFAULT_TEXT_CONVERTER;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Joins the parts with the separator; collections and arrays among the parts are joined item
     * by item, nulls are skipped.
     */
    public static String join(String separator, Object... parts) {
        StringBuilder sb = new StringBuilder();
        append(sb, separator, parts);
        return sb.toString();
    }

    public static String join(Object... parts) {
        return join(",", parts);
    }

    public static String join(Collection<?> parts) {
        return join(",", parts);
    }

    private static void append(StringBuilder sb, String separator, Object part) {
        if (part == null) {
            return;
        }
        if (part instanceof Collection) {
            for (Object o : (Collection<?>) part) {
                append(sb, separator, o);
            }
        } else if (part.getClass().isArray()) {
            int n = Array.getLength(part);
            for (int i = 0; i < n; i++) {
                append(sb, separator, Array.get(part, i));
            }
        } else {
            if (sb.length() > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(part);
        }
    }

    /**
     * Replaces each {{name}} in the template with the map's value for name.
     */
    public static String applyTemplate(String template, Map<String, ?> values) {
        if (template == null || values == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, ?> e : values.entrySet()) {
            Object v = e.getValue();
            result = result.replace("{{" + e.getKey() + "}}", v == null ? "" : v.toString());
        }
        return result;
    }

    public static String streamToString(InputStream in) throws IOException {
        return FileUtils.convertStreamToString(in);
    }
}
