// Stand-in for the host platform: one row of a DataSet, its values by field name in select order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public List<String> getFieldNames() {
        return new ArrayList<>(values.keySet());
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
