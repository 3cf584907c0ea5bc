// Stand-in for the host platform's database access: runs the given SQL with its parameters over
// JDBC on the PostgreSQL database that the settings name (srm.db.url, srm.db.user and
// srm.db.password, or SRM_DB_URL, SRM_DB_USER and SRM_DB_PASSWORD; by default database test on
// localhost:5432 as postgres/postgres).
package kd.bos.db;

import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;

public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(sql, Arrays.asList(params));
    }

    /**
     * Runs a query and reads all of its rows. A DataSet calls it when its rows are first read.
     */
    public static List<Row> execute(String sql, List<Object> params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object param = params.get(i);
                if (param instanceof Date && !(param instanceof Timestamp) && !(param instanceof java.sql.Date)) {
                    param = new Timestamp(((Date) param).getTime());
                }
                statement.setObject(i + 1, param);
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Object value = resultSet.getObject(i);
                        if (value instanceof Array) {
                            value = new ArrayList<>(Arrays.asList((Object[]) ((Array) value).getArray()));
                        }
                        values.put(meta.getColumnLabel(i), value);
                    }
                    rows.add(new Row(values));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    /**
     * A connection to the database that the settings name.
     */
    public static Connection getConnection() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", RequestContext.setting("srm.db.user", "postgres"));
        props.setProperty("password", RequestContext.setting("srm.db.password", "postgres"));
        // Values are sent untyped, so an id that comes as a String still matches a bigint column.
        props.setProperty("stringtype", "unspecified");
        return DriverManager.getConnection(RequestContext.setting("srm.db.url", "jdbc:postgresql://localhost:5432/test"), props);
    }
}
