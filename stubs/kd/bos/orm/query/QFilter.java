// Stand-in for the host platform's query filter: a comparison of an entity property with a value,
// and the filters joined to it by and(). The query helpers turn it into parameterized SQL over the
// entity's view.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class QFilter {
    private static final Set<String> COMPARES = Set.of("=", "<>", "<", "<=", ">", ">=", "in");
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        if (!COMPARES.contains(cp.toLowerCase())) {
            throw new IllegalArgumentException("unsupported compare: " + cp);
        }
        this.property = property;
        this.cp = cp.toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /**
     * The SQL condition, with each value added to params in placeholder order.
     */
    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder();
        String column = '"' + property.replace("\"", "\"\"") + '"';
        if ("in".equals(cp)) {
            Collection<?> values = (Collection<?>) value;
            params.addAll(values);
            sql.append(values.isEmpty() ? "FALSE" : column + " IN (" + values.stream().map(v -> "?").collect(Collectors.joining(", ")) + ")");
        } else {
            params.add(value);
            sql.append(column).append(' ').append(cp).append(" ?");
        }
        for (QFilter filter : ands) {
            sql.append(" AND ").append(filter.toSql(params));
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp).append(' ');
        text.append(value instanceof Collection ? "(" + ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(", ")) + ")" : value);
        for (QFilter filter : ands) {
            text.append(" and ").append(filter);
        }
        return text.toString();
    }
}
