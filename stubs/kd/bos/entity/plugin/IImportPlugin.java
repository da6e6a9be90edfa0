// Stand-in for the host platform, written for running the plug-ins here: an import plug-in.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger.ImportLog;

public interface IImportPlugin {

    /**
     * Called for each row before it is saved; false drops the row.
     */
    default boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        return true;
    }

    /**
     * Called with the ids of the saved records.
     */
    default void afterImportData(List<Object> pkIds, List<ImportLog> importlogs) {
    }
}
