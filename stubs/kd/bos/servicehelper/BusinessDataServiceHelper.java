// Stand-in for the host platform: loads a bill with its entry collections. Each entry's properties
// are its paths less the entry's name, so "entry_aptitude.aptitudetype" reads as "aptitudetype" on
// the lines of the bill's "entry_aptitude" collection.
package kd.bos.servicehelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * Queries flat rows for the select list plus the bill id and each entry's id, keeps only rows
 * whose bill id matches the first row's, turns each row with an entry id into a line of that
 * entry, and copies the other columns onto the bill.
 */
public class BusinessDataServiceHelper {

    /**
     * The first bill that the filters find, or null.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        Set<String> entries = new LinkedHashSet<>();
        StringBuilder fields = new StringBuilder(selectProperties).append(",id");
        for (String field : selectProperties.split(",")) {
            field = field.trim();
            if (field.startsWith("entry") && field.contains(".") && entries.add(field.substring(0, field.indexOf('.')))) {
                fields.append(',').append(field, 0, field.indexOf('.')).append(".id");
            }
        }
        DynamicObject bill = null;
        for (DynamicObject row : QueryServiceHelper.query(entityName, fields.toString(), filters)) {
            if (bill == null) {
                bill = new DynamicObject(entityName);
                for (String entry : entries) {
                    bill.set(entry, new DynamicObjectCollection());
                }
            } else if (!bill.getPkValue().equals(row.getPkValue())) {
                continue;
            }
            for (String entry : entries) {
                if (row.get(entry + ".id") != null) {
                    DynamicObject line = new DynamicObject(entry);
                    bill.getDynamicObjectCollection(entry).add(line);
                    for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                        if (property.getName().startsWith(entry + ".")) {
                            line.set(property.getName().substring(entry.length() + 1), row.get(property.getName()));
                        }
                    }
                }
            }
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                if (!entries.contains(property.getName().split("\\.")[0])) {
                    bill.set(property.getName(), row.get(property.getName()));
                }
            }
        }
        return bill;
    }
}
