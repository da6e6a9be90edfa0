// Stand-in for the host platform, written for running the plug-ins here: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
