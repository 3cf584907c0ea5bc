// Stand-in for the host platform: names the database route of a query. This stand-in has one
// database, so every route leads to it.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
