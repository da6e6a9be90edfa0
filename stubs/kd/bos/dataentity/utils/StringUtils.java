// Stand-in for the host platform, written for running the plug-ins here: text checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
