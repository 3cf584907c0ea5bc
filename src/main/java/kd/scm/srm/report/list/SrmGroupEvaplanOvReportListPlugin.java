/*
 * Builds a group-level overview of evaluation progress: each plan row of a group plan carries its
 * organisation, evaluator, plan bill number, status and counts of score tasks by status. query
 * picks the plan entity from the type filter and passes the group plan id to getData. getData
 * loads the group plan's organisations, the linked plans and the srm_score rows of those plans. It
 * then derives seven count DataSets from copies of the score rows, left-joins them onto the plans
 * by organisation and adds a completion flag. The intermediate DataSets stay open until the join
 * chain finishes and are closed in the finally block.
 */
package kd.scm.srm.report.list;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
* 集团总体报告
**/
public class SrmGroupEvaplanOvReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * When type prints as "3" or "4", the plans are read from srm_evaplan_batch instead of
     * srm_evaplan. With no groupevplanid filter, an srm_score query for id 0 is returned as the
     * result. The id must print as a whole number or Long.valueOf throws NumberFormatException.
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
        String billName="srm_evaplan";
        if (type != null && ("3".equals(type.toString()) || "4".equals(type.toString()))) {
            billTableName = "t_srm_evaplan";
            billName="srm_evaplan_batch";
        }
        return getData(billName, billTableName,Long.valueOf(id.toString()));
    }

    /**
     * Only resultDataset is left open for the caller. Every other DataSet listed in the finally
     * block is closed there, including on failure.
     */
    private DataSet getData(String billName, String billTableName, Long groupEvaplanId) {
        // These are declared outside the try so the finally block can close whichever were created
        // before a failure; any still null are skipped.
        DataSet groupevaplanSet = null;
        DataSet resultDataset = null;
        DataSet planSet = null;
        DataSet statusSet = null;
        DataSet evatasknums = null;
        DataSet scoredtasknums = null;
        DataSet terminatetasknums = null;
        DataSet pendingfirstexamtasknums = null;
        DataSet firstexamtasknums = null;
        DataSet pendingapptasknums = null;
        DataSet approvedtasknums = null;
        DataSet finishDataset = null;
        try {
            // Each plan row later gets evaperson by joining its evaorg against these group
            // organisation rows.
            String selector = "entryentity1.evaorg.id evaorg,entryentity1.evaperson.id evaperson";
            QFilter filter = new QFilter("id", "=", groupEvaplanId);
            //获取集团评估组织数据
            groupevaplanSet = QueryServiceHelper.queryDataSet("SrmGroupEvaplanOvReport", "srm_groupevaplan", selector, new QFilter[] { filter }, null);

            //计算评估任务数量
              //获取评估任务数据
              selector = "id,org.id evaorg,billno evaplanbillno,bizstatus evaplanstatus ";
              // Plans are tied to the group plan through groupevaplanno. org.id is aliased evaorg
              // to match the join key used by groupevaplanSet and by every count DataSet.
              filter = new QFilter("groupevaplanno.id", "=", groupEvaplanId);
              planSet = QueryServiceHelper.queryDataSet("SrmGroupEvaplanOvReport", billName, selector, new QFilter[] { filter }, null);
              // The ids are read through a copy, so planSet itself stays unread for use as the
              // left side of the join chain.
              Set<Long> planidSet = new HashSet<Long>(32);
              try (DataSet newplanSet = planSet.copy())
              {
                  while (newplanSet.hasNext())
                      planidSet.add(newplanSet.next().getLong("id"));
              }
              //计算各个评估组织的各种评估任务数量

              QFilter scoreFilter=new QFilter("taskbillid", "in", planidSet);
              // Each count below starts from statusSet.copy(), keeps the rows with the listed
              // bizstatus values, groups them by evaorg and taskbillid, and counts them. The join
              // chain then attaches each count to plan rows by evaorg alone, adding one column per
              // join. A left join leaves a count null where an organisation has no matching rows.
              statusSet =  QueryServiceHelper.queryDataSet("SrmGroupEvaplanOvReportListPlugin", "srm_score",
                      "id,org.id evaorg ,bizstatus,taskbillid", new QFilter[] { scoreFilter }, null);
              //评估任务数量
              evatasknums = statusSet.copy().select("evaorg ,taskbillid").groupBy(new String[]{"evaorg","taskbillid"}).count("evatasknums").finish();
              //已评分任务数
              scoredtasknums = statusSet.copy().select(" evaorg ,bizstatus,taskbillid").filter("bizstatus in ('D','E','F','G','H')").groupBy(new String[]{"evaorg","taskbillid"}).count("scoredtasknums").finish();
              //已终止任务数
             terminatetasknums = statusSet.copy().select("id, evaorg ,bizstatus,taskbillid").filter("bizstatus ='Z'").groupBy(new String[]{"evaorg","taskbillid"}).count("terminatetasknums").finish();
              //待初审任务数
              pendingfirstexamtasknums = statusSet.copy().select("id, evaorg ,bizstatus,taskbillid").filter("bizstatus ='D'").groupBy(new String[]{"evaorg","taskbillid"}).count("pendingfirstexamtasknums").finish();
              //已初审任务数
              firstexamtasknums = statusSet.copy().select("id, evaorg ,bizstatus,taskbillid").filter("bizstatus in ('E','F')").groupBy(new String[]{"evaorg","taskbillid"}).count("firstexamtasknums").finish();
              //待审批任务数
              pendingapptasknums = statusSet.copy().select("id, evaorg ,bizstatus,taskbillid").filter("bizstatus = 'E'").groupBy(new String[]{"evaorg","taskbillid"}).count("pendingapptasknums").finish();
              //已审批任务数
              approvedtasknums = statusSet.copy().select("id,evaorg ,bizstatus,taskbillid").filter("bizstatus in ('G','H')").groupBy(new String[]{"evaorg","taskbillid"}).count("approvedtasknums").finish();
              //合并评估任务数据， join()
              finishDataset =planSet.leftJoin(groupevaplanSet).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaplanbillno","evaplanstatus"},new String[]{"evaperson"}).finish()
                      //评估任务数量
                      .leftJoin(evatasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus"},new String[]{"evatasknums"}).finish()
                      //已评分任务数
                      .leftJoin(scoredtasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums"},new String[]{"scoredtasknums"}).finish()
                      //已终止任务数
                      .leftJoin(terminatetasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums","scoredtasknums"},new String[]{"terminatetasknums"}).finish()
                      //待初审任务数
                      .leftJoin(pendingfirstexamtasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums","scoredtasknums","terminatetasknums "},new String[]{"pendingfirstexamtasknums"}).finish()
                      //已初审任务数
                      .leftJoin(firstexamtasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums","scoredtasknums","terminatetasknums ","pendingfirstexamtasknums "},new String[]{"firstexamtasknums"}).finish()
                      //待审批任务数
                      .leftJoin(pendingapptasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums","scoredtasknums","terminatetasknums ","pendingfirstexamtasknums ","firstexamtasknums "},new String[]{"pendingapptasknums"}).finish()
                      //已审批任务数
                      .leftJoin(approvedtasknums).on("evaorg","evaorg")
                      .select(new String[]{"evaorg","evaperson","evaplanbillno","evaplanstatus","evatasknums","scoredtasknums","terminatetasknums ","pendingfirstexamtasknums ","firstexamtasknums ","pendingapptasknums "},new String[]{"approvedtasknums"}).finish();


               // evacompleted is 1 when scored plus terminated tasks equal evatasknums and
               // evatasknums is above 0. With 5 tasks, 3 scored and 2 terminated give 1. With 3
               // scored and no terminate row, coalesce turns the missing count into 0, so 5
               // against 3 gives 0. evatasknums>0 keeps organisations without tasks at 0.
               resultDataset =finishDataset.select(" case when   evatasknums=coalesce(scoredtasknums,0)+coalesce(terminatetasknums,0) and evatasknums>0 then 1 else 0 end evacompleted, evaorg,evaperson, evaplanbillno, evaplanstatus,evatasknums,scoredtasknums,terminatetasknums ,pendingfirstexamtasknums,firstexamtasknums ,pendingapptasknums,approvedtasknums ");
         } finally {
             if (planSet != null) {
                 planSet.close();
             }
             if (statusSet != null) {
                 statusSet.close();
             }
             if (evatasknums != null) {
                 evatasknums.close();
             }
             if (scoredtasknums != null) {
                 scoredtasknums.close();
             }
             if (terminatetasknums != null) {
                 terminatetasknums.close();
             }
             if (pendingfirstexamtasknums != null) {
                 pendingfirstexamtasknums.close();
             }
             if (firstexamtasknums != null) {
                 firstexamtasknums.close();
             }
             if (pendingapptasknums != null) {
                 pendingapptasknums.close();
             }
             if (approvedtasknums != null) {
                 approvedtasknums.close();
             }
             if (finishDataset != null) {
                 finishDataset.close();
             }
        }

        return resultDataset;
    }

    protected String bulidSelectFieldSql(String billName, String billTableName,Long groupEvaplanId) {
        StringBuilder selectSqlStr = new StringBuilder(16);
        return selectSqlStr.toString();
    }

    protected String bulidQuerySql(String billName, String billTableName,Long groupEvaplanId, String selectStr) {
        StringBuilder sqlStr = new StringBuilder(16);
        return sqlStr.toString();
    }


}
