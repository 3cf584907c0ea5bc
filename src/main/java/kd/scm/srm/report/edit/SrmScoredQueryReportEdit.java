/*
 * Report plugin for completed bid-evaluation scoring queries that passes the form's "userid"
 * custom parameter to the report query as a filter item.
 */
package kd.scm.srm.report.edit;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 已打分完成的评标查询
 */
public class SrmScoredQueryReportEdit extends AbstractReportFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        queryParam.getFilter().addFilterItem("userid",this.getView().getFormShowParameter().getCustomParams().get("userid"));
    }

}
