// Stand-in for the host platform: a list of data objects, such as query rows or entry lines.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
