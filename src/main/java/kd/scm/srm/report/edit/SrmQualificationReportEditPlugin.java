/*
 * Drives a supplier qualification report: it fills and limits the org and supplier filter pickers,
 * switches between old and new qualification-type fields, and opens supplier bills or attachment
 * lists from hyperlink cells. A row in pur_updateparamconfig with paramkey
 * "enableNewQualification" and value "Y" decides the mode. afterCreateNewData and
 * afterCreateColumn each query it, so filters and columns follow the same setting. Clicking an
 * attachment cell chains openAttachment, buildSelectField and buildFilter. The row's supplier,
 * type and creating org pick the supplier record, and its matching qualification entry gives the
 * file ids for a modal download form.
 */
package kd.scm.srm.report.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.OrgUtil;

public class SrmQualificationReportEditPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control is looked up by key and wired only when present, so a report layout lacking
        // one of them still opens.
        BasedataEdit org = this.getControl("org");
        BasedataEdit supplier = this.getControl("supplier");
        if (Objects.nonNull(org)) {
            org.addBeforeF7SelectListener(this::beforeF7Select);
        }
        if (Objects.nonNull(supplier)) {
            supplier.addBeforeF7SelectListener(this::beforeF7Select);
        }
        ReportList reportlistap = this.getControl("reportlistap");
        if (Objects.nonNull(reportlistap)) {
            reportlistap.addHyperClickListener(this::hyperLinkClick);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The org filter starts at the org of the current request context, which the supplier
        // picker later reads through org_id.
        long orgId = RequestContext.get().getOrgId();
        this.getModel().setValue("org", orgId);
        // Only one of the two type filter fields stays visible: the old one is hidden in new mode,
        // the new one otherwise.
        if (this.isNewQualification()) {
            this.getView().setVisible(false, "aptitudetypefilter");
        } else {
            this.getView().setVisible(false, "newaptitudetypefilter");
        }
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        List<String> needHideList = new ArrayList<>();
        // 判断当前是否为新资质类别
        if (this.isNewQualification()) {
            // 新资质类别 隐藏 资质类别
            needHideList.add("aptitudetype");
            this.hideColumn(columns, needHideList);
        } else {
            // 资质类别 隐藏新资质类别和新资质
            needHideList.add("aptitudetype1");
            needHideList.add("quaclass");
            this.hideColumn(columns, needHideList);
        }
    }

    private boolean isNewQualification() {
        // True when at least one matching config row exists; with no such row the old
        // qualification mode applies. Each call runs a database query.
        return QueryServiceHelper.exists("pur_updateparamconfig", new QFilter[]{
                new QFilter("paramkey", "=", "enableNewQualification").and(new QFilter("paramvalue", "=", "Y"))
        });
    }

    /**
     * Hides each column whose field key is in the list; keys that match no column are ignored.
     */
    private void hideColumn(List<AbstractReportColumn> columns, List<String> needHideList) {
        for (AbstractReportColumn column : columns) {
            ReportColumn reportColumn = (ReportColumn) column;
            String fieldKey = reportColumn.getFieldKey();
            if (needHideList.contains(fieldKey)) {
                reportColumn.setHide(true);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if ("org".equals(fieldKey)) {
            // The org list is limited to the ids OrgUtil returns for srm_supplier.
            List<Long> orgids = OrgUtil.getAllPurViewPermissionOrgs("srm_supplier");
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgids));
        }
        if ("supplier".equals(fieldKey)) {
            // Suppliers are limited by the base-data filter for srm_supplier under the org now
            // chosen in the filter, so changing the org changes which suppliers can be picked.
            Long org = this.getModel().getDataEntity().getLong("org_id");
            if (Objects.nonNull(org)) {
                QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("srm_supplier", org);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        DynamicObject rowData = hyperLinkClickEvent.getRowData();
        // Rows without a supplier ignore clicks on any column, including the attachment column.
        DynamicObject supplier = rowData.getDynamicObject("supplier");
        if (Objects.isNull(supplier)) {
            return;
        }
        String fieldName = hyperLinkClickEvent.getFieldName();
        switch (fieldName) {
            case "supplier":
                // The supplier bill opens read-only in a new main tab, keyed by the supplier's
                // primary key.
                OpenFormUtil.openBillPage(this.getView(), "srm_supplier", supplier.getPkValue(), BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
                break;
            case "attachment":
                this.openAttachment(rowData);
                break;
            default:
                break;
        }
    }

    private void openAttachment(DynamicObject rowData) {
        // The filter from buildFilter picks one supplier record; only the id, qualification-entry
        // type and attachment fields are loaded.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("srm_supplier", this.buildSelectField(), this.buildFilter(rowData));
        DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("entry_aptitude");
        DynamicObject supplierEntity = null;
        // If several entries match, the last one wins. If none matches, no attachments are
        // listed.
        for (DynamicObject aptitudeEntry : entry) {
            // Entries are matched by comparing their type string with the clicked row's
            // aptitudetype; entries with a null type never match.
            String aptitudetype = (String) aptitudeEntry.get("aptitudetype");
            if (aptitudetype != null && aptitudetype.equals(rowData.getString("aptitudetype"))) {
                supplierEntity = aptitudeEntry;
            }
        }
        DynamicObjectCollection attcoll = supplierEntity == null ? new DynamicObjectCollection() : supplierEntity.getDynamicObjectCollection("attachmentfield");
        // 获取文件id集合
        List<Object> list = new ArrayList<>();
        for (DynamicObject attachment : attcoll) {
            // Each attachment contributes the id held in fbasedataid_id; the list goes to the
            // dialog under "v".
            list.add(attachment.get("fbasedataid_id"));
        }
        Map<String, Object> value = new HashMap<>();
        // 设置值
        value.put("v", list);
        // 设置Tag展示方式不可编辑
        value.put("l", true);
        // 设置TAG展示方式下载图标
        value.put("r", 3);
        // The dialog gets the current page id, the fixed values 20 and 10 for maxAtmCount and
        // maxAtmSize, and an ascending sort on uploadTime.
        value.put("tempAttPageId", this.getView().getPageId());
        value.put("maxAtmCount", 20);
        value.put("maxAtmSize", 10);
        value.put("sortField", "uploadTime");
        value.put("sortType", "ASC");
        // Entity name and bill key come from the loaded supplier record; a null primary key is
        // sent as an empty string.
        value.put("entityNum", dynamicObject.getDataEntityType().getName());
        value.put("logEntityNum", dynamicObject.getDataEntityType().getName());
        final Object pkValue = dynamicObject.getPkValue();
        value.put("billPkId", pkValue == null ? "" : pkValue.toString());
        value.put("attKey", "attachmentfield");
        value.put("k", "attachmentfield");
        value.put("tableName", "t_pur_regsupaptitude_fj");
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("srm_attachment_download");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(value);
        // The download form srm_attachment_download opens as a modal with the map as its custom
        // parameters.
        this.getView().showForm(formShowParameter);
    }

    public String buildSelectField() {
        // id gives the bill key, aptitudetype lets openAttachment match entries, and
        // attachmentfield supplies the file ids.
        return "id,entry_aptitude.attachmentfield,entry_aptitude.aptitudetype";
    }

    public QFilter[] buildFilter(DynamicObject rowData) {
        DynamicObject supplier = rowData.getDynamicObject("supplier");
        // The cast unboxes the supplier's primary key; hyperLinkClick returns early when the row
        // has no supplier, so a supplier is present when reached from there.
        long supplierId = (long) supplier.getPkValue();
        DynamicObject createorg = rowData.getDynamicObject("createorg");
        String aptitudetype = rowData.getString("aptitudetype");
        QFilter filter = new QFilter("id", "=", supplierId);
        // Example: a row with supplier 5001, type "ISO" and a creating org gives id = 5001 and
        // entry_aptitude.aptitudetype = "ISO" and createorg = that org's id; a null or empty type
        // and a null org each drop their condition.
        if (aptitudetype != null && !aptitudetype.equals("")) {
            filter.and(new QFilter("entry_aptitude.aptitudetype", "=", aptitudetype));
        }
        if (createorg != null) {
            filter.and(new QFilter("createorg", "=", createorg.getLong("id")));
        }
        return new QFilter[]{filter};
    }
}
