// Stand-in for the host platform's request context: the org and user of the request come from the
// settings srm.orgid and srm.userid (or SRM_ORGID and SRM_USERID), 0 when unset.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getOrgId() {
        return Long.parseLong(setting("srm.orgid", "0"));
    }

    public long getCurrUserId() {
        return Long.parseLong(setting("srm.userid", "0"));
    }

    /**
     * A setting is read from the system property of that name, else from the environment variable
     * of that name in capitals with "_" for ".", else it takes the default.
     */
    public static String setting(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name.toUpperCase().replace('.', '_')));
        return value == null ? defaultValue : value;
    }
}
