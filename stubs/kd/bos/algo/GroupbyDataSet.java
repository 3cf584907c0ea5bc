// Stand-in for the host platform: groups a DataSet by its fields and adds the counts asked for.
package kd.bos.algo;

public class GroupbyDataSet {
    private final DataSet source;
    private final String fields;
    private final StringBuilder aggregates = new StringBuilder();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = String.join(", ", fields);
    }

    public GroupbyDataSet count(String alias) {
        aggregates.append(", count(*) AS ").append(alias);
        return this;
    }

    public DataSet finish() {
        return source.over("SELECT " + fields + aggregates, " GROUP BY " + fields);
    }
}
