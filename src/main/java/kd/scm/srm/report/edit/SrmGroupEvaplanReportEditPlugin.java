/*
 * Report plugin for per-member group evaluation scores: it refreshes the view after new data is
 * created and passes the "groupevplanid" and "type" custom parameters to the report query.
 */
package kd.scm.srm.report.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 小组评标分析报表分析小组每个成员评分
 */
public class SrmGroupEvaplanReportEditPlugin extends AbstractReportFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getView().refresh();
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        queryParam.getFilter().addFilterItem("groupevplanid",this.getView().getFormShowParameter().getCustomParams().get("groupevplanid"));
        queryParam.getFilter().addFilterItem("type",this.getView().getFormShowParameter().getCustomParams().get("type"));
    }

    /**
     * Empty and without a super call, so the base class's row processing does not run and rows are
     * shown as loaded.
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }
}
