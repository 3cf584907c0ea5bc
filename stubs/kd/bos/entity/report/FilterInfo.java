// Stand-in for the host platform: the filter values of a report query, by field name.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public FilterItemInfo getFilterItem(String propName) {
        return items.get(propName);
    }

    public void addFilterItem(String propName, Object value) {
        items.put(propName, new FilterItemInfo(value));
    }
}
