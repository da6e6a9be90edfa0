// Stand-in for the host platform, written for running the plug-ins here: text checks.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
