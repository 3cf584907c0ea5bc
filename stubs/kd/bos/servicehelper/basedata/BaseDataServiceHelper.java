// Stand-in for the host platform's base data control: an org may use the base data that it created.
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /**
     * A filter on the ids of the entity's base data that the org may use.
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        List<Long> ids = QueryServiceHelper.query(entityName, "id", new QFilter[]{new QFilter("createorg", "=", orgId)})
                .stream().map(x -> x.getLong("id")).collect(Collectors.toList());
        return new QFilter("id", "in", ids);
    }
}
