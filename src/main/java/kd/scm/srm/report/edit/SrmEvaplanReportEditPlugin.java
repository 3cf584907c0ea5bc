/*
 * Report plugin for a scoring report: it refreshes the view once new data is created, limits the
 * query to the plan id passed in the form's custom parameter "evplan.id", and after each load cuts
 * every score cell to two decimals.
 */
package kd.scm.srm.report.edit;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 打分报表的编辑插件
 */
public class SrmEvaplanReportEditPlugin extends AbstractReportFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getView().refresh();
    }

    /**
     * 查询之前，要将表头的父级Id进行过滤
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        queryParam.getFilter().addFilterItem("evplan.id", this.getView().getFormShowParameter().getCustomParams().get("evplan.id"));
    }

    /**
     * 对分数列保留两位小数（直接截断）
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        for (DynamicObject rowDatum : rowData) {
            DataEntityPropertyCollection properties = rowDatum.getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                String name = property.getName();
                // Columns named only with digits, plus "sunscore", are score columns. An empty
                // cell, such as an index not scored yet, stays empty.
                if (StringUtils.isNumeric(name) || "sunscore".equals(name)) {
                    String value = rowDatum.getString(name);
                    if (StringUtils.isBlank(value)) {
                        continue;
                    }
                    // Going through a double means the text must be a plain number; a non-numeric
                    // value makes Double.parseDouble throw NumberFormatException.
                    BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(value));
                    // ROUND_DOWN drops extra digits toward zero without rounding: 87.456 becomes
                    // 87.45, -1.239 becomes -1.23, and 90 becomes 90.00.
                    BigDecimal newbigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
                    // The cell now holds a BigDecimal in place of its loaded value.
                    rowDatum.set(name, newbigDecimal);
                }
            }
        }
    }
}
