// Stand-in for the outside common library's org helper: the orgs whose data of an entity the user
// of the request may view, as table t_perm_userorg grants them.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OrgUtil {

    public static List<Long> getAllPurViewPermissionOrgs(String entityName) {
        List<Long> orgIds = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("OrgUtil", new DBRoute("scm"),
                "SELECT forgid FROM t_perm_userorg WHERE fuserid = ? AND fentity = ? ORDER BY forgid",
                new Object[]{RequestContext.get().getCurrUserId(), entityName})) {
            while (dataSet.hasNext()) {
                orgIds.add(dataSet.next().getLong("forgid"));
            }
        }
        return orgIds;
    }
}
