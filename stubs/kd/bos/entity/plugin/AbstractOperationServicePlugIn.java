// Stand-in for the host platform, written for running the plug-ins here: an operation plug-in.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {

    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
