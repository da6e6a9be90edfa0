// Stand-in for the host platform, written for running the plug-ins here: messages as written.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... params) {
        return text;
    }
}
