/*
 * Narrows the filter pickers of a report over evaluation-plan batches to the values that occur in
 * the chosen batches. The batch ids arrive as a comma-separated custom parameter "evplanIdStr" of
 * the form. beforeQuery hands that string to the report query. registerListener hooks the five
 * filter fields so that beforeF7Select runs before each picker opens. beforeF7Select re-reads the
 * same parameter, loads the batches' entry rows, gathers the supplier, category, material, scheme
 * and grade ids, and limits the opened list to the set that belongs to the field.
 */
package kd.scm.srm.report.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmEvaplanBatchReportEditPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // The raw comma-separated id string is passed on unchanged under the same key; no
        // splitting or parsing happens here.
        queryParam.getFilter().addFilterItem("evplanIdStr",getView().getFormShowParameter().getCustomParams().get("evplanIdStr"));
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control key here must match a case label in beforeF7Select; a field registered
        // without a matching case opens with no added filter.
        BasedataEdit supplierfilter = this.getView().getControl("supplierfilter");
        supplierfilter.addBeforeF7SelectListener(this);
        BasedataEdit categoryfilter = this.getView().getControl("categoryfilter");
        categoryfilter.addBeforeF7SelectListener(this);
        BasedataEdit materialfilter = this.getView().getControl("materialfilter");
        materialfilter.addBeforeF7SelectListener(this);
        BasedataEdit schemefilter = this.getView().getControl("schemefilter");
        schemefilter.addBeforeF7SelectListener(this);
        BasedataEdit gradefilter = this.getView().getControl("gradefilter");
        gradefilter.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        final String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // Read again on every picker open rather than kept in a field, so it reflects the form's
        // custom parameters at the moment the picker opens.
        String evplanId = this.getView().getFormShowParameter().getCustomParams().get("evplanIdStr").toString();
        String[] idStrs = evplanId.split(",");
        Set<Long> idSet = new HashSet<>(16);
        // Example: "101,,102" splits into "101", "", "102"; the blank piece is skipped, giving
        // {101, 102}. A non-numeric piece makes Long.parseLong throw NumberFormatException.
        for(String idStr : idStrs){
            if(StringUtils.isNotBlank(idStr)){
                idSet.add(Long.parseLong(idStr));
            }
        }
        // Selecting the entry fields by dotted path yields rows that carry entry values, and each
        // row adds one id to every set below; the sets drop repeats, so a supplier used in several
        // entries appears once.
        DynamicObjectCollection evaplanbatchs = QueryServiceHelper.query("srm_evaplan_batch", "id,entryentity.supplier,entryentity.category,entryentity.material,entryentity.scheme,entryentity.grade", new QFilter[]{
                new QFilter("id","in",idSet)
        });
        Set<Long> supplierIdSet = new HashSet<>(16);
        Set<Long> categoryIdSet = new HashSet<>(16);
        Set<Long> materialIdSet = new HashSet<>(16);
        Set<Long> schemeIdSet = new HashSet<>(16);
        Set<Long> gradeIdSet = new HashSet<>(16);

        for(DynamicObject evaplanbatch : evaplanbatchs){
            long supplierId = evaplanbatch.getLong("entryentity.supplier");
            long categoryId =  evaplanbatch.getLong("entryentity.category");
            long materialId =  evaplanbatch.getLong("entryentity.material");
            long schemeId =  evaplanbatch.getLong("entryentity.scheme");
            long gradeId =  evaplanbatch.getLong("entryentity.grade");
            supplierIdSet.add(supplierId);
            categoryIdSet.add(categoryId);
            materialIdSet.add(materialId);
            schemeIdSet.add(schemeId);
            gradeIdSet.add(gradeId);
        }
        // The property name of the field being opened picks the set, and the list's filter is
        // replaced by an id-in test on those ids.
        switch (fieldKey) {
            case "supplierfilter":
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", supplierIdSet));
                break;
            case "categoryfilter":
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", categoryIdSet));
                break;
            case "materialfilter":
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", materialIdSet));
                break;
            case "schemefilter":
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", schemeIdSet));
                break;
            case "gradefilter":
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", gradeIdSet));
                break;
            default:break;
        }
    }
}
