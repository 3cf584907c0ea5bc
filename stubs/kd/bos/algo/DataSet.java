// Stand-in for the host platform's DataSet: a query that PostgreSQL evaluates. select, filter,
// groupBy and leftJoin compose SQL over the query they start from; the rows are read when they are
// first asked for, and close ends only this DataSet's own rows.
package kd.bos.algo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.db.DB;

public class DataSet implements AutoCloseable {
    final String sql;
    final List<Object> params;
    private Iterator<Row> rows;

    public DataSet(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public boolean hasNext() {
        return rows().hasNext();
    }

    public Row next() {
        return rows().next();
    }

    private Iterator<Row> rows() {
        if (rows == null) {
            rows = DB.execute(sql, params).iterator();
        }
        return rows;
    }

    public DataSet copy() {
        return new DataSet(sql, params);
    }

    public DataSet select(String fields) {
        return over("SELECT " + fields, "");
    }

    public DataSet filter(String expression) {
        return over("SELECT *", " WHERE " + expression);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    DataSet over(String select, String rest) {
        return new DataSet(select + " FROM (" + sql + ") t" + rest, params);
    }

    @Override
    public void close() {
        rows = Collections.emptyIterator();
    }
}
