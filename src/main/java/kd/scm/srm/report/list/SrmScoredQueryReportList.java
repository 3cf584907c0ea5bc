/*
 * Lists the scoring details that the selected user has already submitted as a scorer, with an
 * optional range on the score bill date. query reads the userid and date filter items,
 * bulidSelectFieldSql supplies the column list, and bulidQuerySql builds native SQL over the score
 * header, its index entries and the scorer detail rows. The statement runs directly on the scm
 * database route, with the dates bound as parameters in the same order that their placeholders are
 * added.
 */
package kd.scm.srm.report.list;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmScoredQueryReportList extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object extra) throws Throwable {
        FilterItemInfo userFilterItem = reportQueryParam.getFilter().getFilterItem("userid");
        FilterItemInfo evadatefromFilterItem = reportQueryParam.getFilter().getFilterItem("evadatefrom");
        FilterItemInfo evadatetoFilterItem = reportQueryParam.getFilter().getFilterItem("evadateto");
        // Without a userid filter item, a query on srm_score with the filter id = 0 is returned
        // instead of running the native SQL.
        if (Objects.isNull(userFilterItem)) {
            return QueryServiceHelper.queryDataSet("SrmScoredQueryReportList",
                    "srm_score", " ", new QFilter[]{new QFilter("id", "=", 0)}, " ");
        }
        Object id = userFilterItem.getValue();
        Date evadatefrom = null;
        Date evadateto = null;
        // The date range applies only when both the from and to items exist; if only one exists,
        // neither bound is used.
        if (evadatefromFilterItem != null && evadatetoFilterItem != null) {
            evadatefrom = evadatefromFilterItem.getDate();
            evadateto = evadatetoFilterItem.getDate();
        }
        List<Object> params = new ArrayList<>(10);
        // Parameters must be added in the same order that bulidQuerySql appends the ?
        // placeholders, from first and then to, or the dates bind to the wrong conditions.
        if (evadatefrom != null) {
            params.add(evadatefrom);
        }
        if (evadateto != null) {
            evadateto = dateAddOne(evadateto);// 结束日期加一天，查询区间前闭后开
            params.add(evadateto);
        }
        String selectFieldSql = bulidSelectFieldSql();
        // The user id is written into the SQL text as a number, while the dates are bound through
        // params.
        String sql = bulidQuerySql(Long.valueOf(id.toString()), selectFieldSql, evadatefrom, evadateto);
        // 直接查询DB
        return DB.queryDataSet("SrmScoredQueryReportList", new DBRoute("scm"), sql, params.toArray());
    }

    /**
     * 构造查询字段
     */
    protected String bulidSelectFieldSql() {
        // @formatter:off
        StringBuilder selectSqlStr = new StringBuilder(16);
        // Quoted aliases give the result set the exact column names that the report fields use; A
        // is the score header, B an index entry and C one scorer's detail line.
        selectSqlStr.append("A.fbillno as \"billno\",")
                .append("A.fname as \"name\",")
                .append("A.fbizbilltypeid as \"bizbilltype\",")
                .append("A.fperiod as \"period\",")
                .append("A.fsupplierid as \"supplier\",")
                .append("A.fbizbillno as \"bizbillno\",")
                .append("A.fbilldate as \"billdate\",")
                .append("A.fplandate as \"plandate\",")
                .append("A.ffinishdate as \"finishdate\",")
                .append("A.fbizstatus as \"bizstatus\",")
                .append("A.fevatypeid as \"evatype\",")
                .append("A.forgid as \"org\",")
                .append("A.fcategoryid as \"category\",")
                .append("A.fmaterialid as \"material\",")
                .append("A.fschemeid as \"scheme\",")
                .append("A.fgradeid as \"grade\",")
                .append("B.findexid as \"evaindex\",")
                .append("B.fveto as \"veto\",")
                .append("B.fweight as \"indexweight\",")
                .append("C.faccordance as \"accordance\",")
                .append("C.fabstain as \"abstain\",")
                .append("C.fvalue as \"value\",")
                .append("C.fscore as \"score\",")
                .append("C.fscorerscore as \"scorerscore\",")
                .append("C.fveto as \"scorerveto\",")
                .append("C.fnote as \"note\",")
                .append("C.fscorerid as \"scorer\",")
                .append("C.fweight as \"scorerweight\"");
        // @formatter:on
        return selectSqlStr.toString();
    }

    /**
     * 构造原生SQL
     */
    protected String bulidQuerySql(Long userId, String selectStr, Date evadatefrom, Date evadateto) {
        StringBuilder sqlStr = new StringBuilder(16);
        // B joins A on the bill id and C joins B on the entry id, so each row is one scorer's
        // result for one index of one score bill.
        sqlStr.append("SELECT ").append(selectStr)
                .append(" from T_PUR_SCORE A join t_pur_scoreentry B on A.fid = B.fid " +
                        " join t_pur_scoredetail C on B.fentryid = C.fentryid ")
                .append(" where C.fscorerid = ").append(userId).append(" and C.fscored = '1' ");
        // Each placeholder is added only when its date is present, which matches the conditional
        // params built in query.
        if (evadatefrom != null) {
            sqlStr.append(" and A.fbilldate >= ? ");
        }
        if (evadateto != null) {
            // A strict less-than works with the end date already moved forward one day, so bills
            // dated anywhere on the chosen end day are still included.
            sqlStr.append(" and A.fbilldate < ? ");
        }
        // The newest bills are listed first.
        sqlStr.append(" ORDER BY A.fbilldate DESC ");
        return sqlStr.toString();
    }

    /**
     * Adds one calendar day through GregorianCalendar, so a month-end or year-end date rolls over
     * correctly.
     */
    private Date dateAddOne(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        date = calendar.getTime();
        return date;
    }


}
