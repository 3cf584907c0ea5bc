/*
 * Report plugin for group bid-evaluation totals that refreshes the view after new data is created
 * and forwards the form's "groupevplanid" and "type" custom parameters to the report query as
 * filter items.
 */
package kd.scm.srm.report.edit;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 小组评标分析总额
 */
public class SrmGroupEvaplanOvReportEditPlugin extends AbstractReportFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getView().refresh();
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        queryParam.getFilter().addFilterItem("groupevplanid",this.getView().getFormShowParameter().getCustomParams().get("groupevplanid"));
        queryParam.getFilter().addFilterItem("type",this.getView().getFormShowParameter().getCustomParams().get("type"));
    }


}
