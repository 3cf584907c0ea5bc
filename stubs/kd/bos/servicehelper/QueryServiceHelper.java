// Stand-in for the host platform's entity queries: turns an entity name, a selector, filters and an
// order into parameterized SQL over the entity's view (src/main/resources/schema.sql), whose
// columns are named by the property paths. A property whose path starts with "entry" lies on an
// entry line: a selector with such a property gives a row per entry line, any other a row per bill.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        try (DataSet dataSet = queryDataSet("QueryServiceHelper", entityName, selectFields, filters, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject object = new DynamicObject(entityName);
                for (String field : row.getFieldNames()) {
                    Object value = row.get(field);
                    if (value instanceof List) {
                        // A multi-basedata field reads as its list of base data ids.
                        DynamicObjectCollection references = new DynamicObjectCollection();
                        for (Object id : (List<?>) value) {
                            DynamicObject reference = new DynamicObject();
                            reference.set("fbasedataid_id", id);
                            references.add(reference);
                        }
                        value = references;
                    }
                    object.set(field, value);
                }
                objects.add(object);
            }
        }
        return objects;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection objects = query(entityName, selectFields, filters);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        try (DataSet dataSet = queryDataSet("QueryServiceHelper", entityName, "id", filters, null)) {
            return dataSet.hasNext();
        }
    }

    /**
     * The selector lists "path alias", "path" or "'text' alias" items; the order lists "path" or
     * "path asc|desc" items.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Object> params = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        boolean entryRows = false;
        for (String field : selectFields.split(",")) {
            field = field.trim();
            if (field.startsWith("'")) {
                int end = field.indexOf('\'', 1);
                params.add(field.substring(1, end));
                columns.add("CAST(? AS text) AS " + quote(field.substring(end + 1).trim()));
            } else if (!field.isEmpty()) {
                String[] parts = field.split("\\s+");
                columns.add(quote(parts[0]) + " AS " + quote(parts[parts.length - 1]));
                entryRows |= parts[0].startsWith("entry");
            }
        }
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters) {
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(filter.toSql(params));
        }
        String from = entryRows ? quote(entityName) + where
                : "(SELECT DISTINCT ON (id) * FROM " + quote(entityName) + where + " ORDER BY id) t";
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ").append(from);
        String separator = " ORDER BY ";
        for (String order : orderBys == null ? new String[0] : orderBys.split(",")) {
            String[] parts = order.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                sql.append(separator).append(quote(parts[0])).append(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " DESC" : " ASC");
                separator = ", ";
            }
        }
        return new DataSet(sql.toString(), params);
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
