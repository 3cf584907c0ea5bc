// Stand-in for the host platform: a left join of two DataSets on pairs of equal fields, keeping the
// fields selected from each side.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> fields = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        conditions.add("l." + leftField.trim() + " = r." + rightField.trim());
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        for (String field : leftFields) {
            fields.add("l." + field.trim() + " AS " + field.trim());
        }
        for (String field : rightFields) {
            fields.add("r." + field.trim() + " AS " + field.trim());
        }
        return this;
    }

    public DataSet finish() {
        List<Object> params = new ArrayList<>(left.params);
        params.addAll(right.params);
        return new DataSet("SELECT " + String.join(", ", fields) + " FROM (" + left.sql + ") l LEFT JOIN ("
                + right.sql + ") r ON " + String.join(" AND ", conditions), params);
    }
}
