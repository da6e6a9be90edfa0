// Stand-in for the host platform, written for running the plug-ins here: filter comparisons.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
    public static final String in = "in";
}
