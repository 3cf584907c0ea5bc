/*
 * Lists, for one group evaluation plan, each evaluation organisation's score bills. Each row shows
 * supplier, category, material, total score, grades and results, plus any group score report entry
 * that refers to the bill. query builds the SQL through bulidSelectFieldSql and bulidQuerySql and
 * runs it on the scm route, while getColumns returns the column list unchanged.
 */
package kd.scm.srm.report.list;

import java.util.List;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
* 集团供方评分情况
**/
public class SrmGroupEvaplanReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * A type that prints as "3" or "4" switches the plan table to t_srm_evaplan. The group plan id
     * must print as a whole number for Long.valueOf.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterItemInfo evplanFilterItem = reportQueryParam.getFilter().getFilterItem("groupevplanid");
        FilterItemInfo evplanTypeItem = reportQueryParam.getFilter().getFilterItem("type");
        if (Objects.isNull(evplanFilterItem)) {
            return QueryServiceHelper.queryDataSet("SrmEvaplanReportListPlugin","srm_score"," ",new QFilter[]{new QFilter("id","=", 0)}," ");
        }
        Object id = evplanFilterItem.getValue();
        Object type = evplanTypeItem.getValue();
        String billTableName = "t_pur_evaplan";
        if (type != null && ("3".equals(type.toString()) || "4".equals(type.toString()))) {
            billTableName = "t_srm_evaplan";
        }
        String selectFieldSql = bulidSelectFieldSql();
        String sql = bulidQuerySql(billTableName,Long.valueOf(id.toString()), selectFieldSql);
        return DB.queryDataSet("SrmGroupEvaplanReportListPlugin", new DBRoute("scm"),sql);
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        return columns;
    }

    /**
     * Each organisation row of the group plan is joined to its plans, then to scores with the same
     * organisation and plan, then to report entries whose fscorerptnoid is the score id. The WHERE
     * clause tests C.fbizstatus, so organisations with no score row drop out, because a null
     * status fails the != test. Scores with status 'Z' drop out as well.
     */
    protected String bulidQuerySql(String billTableName,Long groupEvaplanId, String selectStr) {
        StringBuilder sqlStr = new StringBuilder(16);
        sqlStr.append("SELECT ");
        sqlStr.append(selectStr);
        sqlStr.append(" from t_srm_evaorgentry A left join ");
        sqlStr.append(billTableName);
        sqlStr.append(" B on A.fid = B.fgroupevaplannoid  LEFT join t_pur_score C on A.fevaorgid = C.forgid  and B.fid = C.ftaskbillid left join t_srm_groupscorerptentry D on C.fid = D.fscorerptnoid ");
        sqlStr.append(" WHERE A.fid = ");
        sqlStr.append(groupEvaplanId);
        sqlStr.append(" and C.fbizstatus != 'Z' ");
        sqlStr.append(" ORDER BY C.fbillno DESC");
        return sqlStr.toString();
    }

    protected String bulidSelectFieldSql() {
        StringBuilder selectSqlStr = new StringBuilder(16);
        selectSqlStr.append("A.fevaorgid AS \"evaorg\",");
        selectSqlStr.append("A.fevapersonid AS \"evaperson\",");
        selectSqlStr.append("C.fsupplierid AS \"supplier\",");
        selectSqlStr.append("C.fcategoryid AS \"category\",");
        selectSqlStr.append("C.fmaterialid AS \"material\",");
        selectSqlStr.append("C.FSumScore AS \"sumscore\",");
        selectSqlStr.append("C.fcalgradeid AS \"calgrade\",");
        selectSqlStr.append("C.FSupGradeID AS \"supgrade\",");
        selectSqlStr.append("C.ftrialresult AS \"trialresult\",");
        selectSqlStr.append("C.fauditgradeid AS \"auditgrade\",");
        selectSqlStr.append("C.fauditresult AS \"auditresult\",");
        selectSqlStr.append("D.fid AS \"groupevarptno\"");
        return selectSqlStr.toString();
    }


}
