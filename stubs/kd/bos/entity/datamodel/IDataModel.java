// Stand-in for the host platform: the data model of a form, here the values of its filter fields.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    void setValue(String key, Object value);

    DynamicObject getDataEntity();
}
