// Stand-in for the host platform: names the database route of a query. This stand-in has one
// database, so the route is only kept.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
