// Stand-in for the host platform, written for running the plug-ins here: import log entries.
package kd.bos.entity.plugin;

public class ImportLogger {

    public static class ImportLog {

        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
