/*
 * Builds the supplier qualification report by reading the report's filter panel, turning each
 * filled-in item into a QFilter, and querying srm_supplier together with its entry_aptitude rows.
 * query calls bulidQfilter, which runs one builder per filter item and keeps only the non-null
 * results, then passes them with the select list from bulidSelectField. Each result row is one
 * qualification entry joined with its supplier's header fields. Rows are sorted by qualification
 * expiry date ascending, then by supplier id.
 */
package kd.scm.srm.report.list;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class SrmQualificationReportListPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object extra) throws Throwable {
        // The filter info is read once and passed to all the builders, so any new filter item must
        // be read inside bulidQfilter to take effect.
        FilterInfo filter = reportQueryParam.getFilter();
        QFilter[] qFilters = bulidQfilter(filter);
        // Sorting by entry_aptitude.dateto first lists the qualifications closest to expiry at the
        // top, and id breaks ties between suppliers.
        return QueryServiceHelper.queryDataSet(
                "SrmQualificationReportListPlugin", "srm_supplier", bulidSelectField(), qFilters, "entry_aptitude.dateto asc,id");
    }


    /**
     * 构造查询字段
     */
    protected String bulidSelectField() {
        // The localized "download" label is put into the query as a string literal, so every row
        // gets the same text in the attachment column.
        String attachment = ResManager.loadKDString("下载", "ScmSrmReport_0", "scm-srm-report");
        // The supplier id is aliased as supplier and the supplier field as bdsupplier, so the
        // report columns read those aliases rather than the raw field names.
        return "id supplier,createorg,name,auditstatus,supplier bdsupplier,enable," +
                "entry_aptitude.aptitudetype aptitudetype," +
                "entry_aptitude.aptitudename aptitudename," +
                "entry_aptitude.issueorg issueorg," +
                "entry_aptitude.aptitudetype1 aptitudetype1," +
                "entry_aptitude.aptitudenumber aptitudenumber," +
                "entry_aptitude.aptitudegrade aptitudegrade," +
                "entry_aptitude.issuedate issuedate," +
                "entry_aptitude.dateto dateto," +
                "entry_aptitude.checkdate checkdate," +
                "entry_aptitude.aptitudenote aptitudenote," +
                "'"+attachment+"' attachment";
    }

    /**
     * 构造过滤条件
     */
    protected QFilter[] bulidQfilter(FilterInfo filter) {
        /**
         * 主过滤条件的类型，支持供应商利用组织维护的单据组内 数据隔离，按照组织查询该组织下的认证信息
         */
        List<QFilter> qFilters = new ArrayList<>(4);
        // Each builder returns null when its filter item is missing or empty, and the null checks
        // below drop those filters instead of passing them to the query.
        QFilter supByOrgQfilter = bulidSupplierIdByOrg(filter);
        QFilter supQfilter = bulidSupplerFilter(filter);
        QFilter aptitudetypeQfilter = bulidAptitudetypeFilter(filter);
        QFilter newaptitudetypeQfilter = bulidNewAptitudetypeFilter(filter);
        QFilter toDateqFilter = bulidTodateQfilter(filter);
        if (Objects.nonNull(supByOrgQfilter)) qFilters.add(supByOrgQfilter);
        if (Objects.nonNull(supQfilter)) qFilters.add(supQfilter);
        if (Objects.nonNull(aptitudetypeQfilter)) qFilters.add(aptitudetypeQfilter);
        if (Objects.nonNull(newaptitudetypeQfilter)) qFilters.add(newaptitudetypeQfilter);
        if (Objects.nonNull(toDateqFilter)) qFilters.add(toDateqFilter);

        // With no filters filled in this returns an empty array, and the query then covers every
        // srm_supplier qualification row.
        return qFilters.toArray(new QFilter[qFilters.size()]);
    }

    /**
     * Keeps entries whose expiry date is no later than today plus the chosen number of days; for
     * example 30 keeps everything that expires within the next 30 days, including entries already
     * expired.
     */
    private QFilter bulidTodateQfilter(FilterInfo filter) {
        FilterItemInfo todate = filter.getFilterItem("todate");
        QFilter qFilter = null;
        if (Objects.nonNull(todate) && Objects.nonNull(todate.getValue())) {
            Integer todateValue = (Integer)todate.getValue();
            Date today = TimeServiceHelper.today();
            Calendar instance = Calendar.getInstance();
            instance.setTime(today);
            // Calendar.add handles month and year rollover, and a negative value moves the cutoff
            // into the past.
            instance.add(Calendar.DATE, todateValue);
            Date addDate = instance.getTime();
            qFilter = new QFilter("entry_aptitude.dateto", "<=", addDate);
            return qFilter;
        }
        return qFilter;
    }


    /**
     * Limits suppliers to those visible to the selected organization under the base-data sharing
     * rules, so the report shows only that organization's supplier data.
     */
    private QFilter bulidSupplierIdByOrg(FilterInfo filter) {
        FilterItemInfo org = filter.getFilterItem("org");
        QFilter qFilter = null;
        if (Objects.nonNull(org)) {
            DynamicObject orgValue = (DynamicObject) org.getValue();
            if (Objects.nonNull(orgValue)) {
                qFilter = BaseDataServiceHelper.getBaseDataFilter("srm_supplier", orgValue.getLong("id"));
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Turns the multi-select supplier picker into an id IN filter on the supplier header; an empty
     * selection adds no restriction.
     */
    private QFilter bulidSupplerFilter(FilterInfo filter) {
        FilterItemInfo supplier = filter.getFilterItem("supplier");
        QFilter qFilter = null;
        if (Objects.nonNull(supplier)) {
            DynamicObjectCollection supplierValues = (DynamicObjectCollection) supplier.getValue();
            if (!CollectionUtils.isEmpty(supplierValues)) {
                // Only the primary keys are needed, so each selected DynamicObject is reduced to
                // its id.
                List<Long> ids = supplierValues.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                qFilter = new QFilter("id", "in", ids);
            }
        }
        return qFilter;
    }

    /**
     * Reads the qualification types as one comma-separated string and matches them against
     * entry_aptitude.aptitudetype.
     */
    private QFilter bulidAptitudetypeFilter(FilterInfo filter) {
        FilterItemInfo aptitudetypefilter = filter.getFilterItem("aptitudetypefilter");
        QFilter qFilter = null;
        if (Objects.nonNull(aptitudetypefilter)) {
            String aptitudetypeValue = (String) aptitudetypefilter.getValue();
            if (!StringUtils.isEmpty(aptitudetypeValue)) {
                String[] splits = aptitudetypeValue.split(",");
                List<String> list = CollectionUtils.arrayToList(splits);
                // Splitting "A,,B" gives "A", "", "B", and this step removes the blank token so
                // the IN list is "A", "B".
                List<String> collect = list.stream().filter(x -> !"".equals(x)).collect(Collectors.toList());
                qFilter = new QFilter("entry_aptitude.aptitudetype", "in", collect);
                return qFilter;
            }
        }
        return qFilter;
    }

    /**
     * Works like the supplier filter but on the basedata field aptitudetype1, matching entries
     * whose type id is among the selected ones.
     */
    private QFilter bulidNewAptitudetypeFilter(FilterInfo filter) {
        FilterItemInfo newaptitudetypeFilter = filter.getFilterItem("newaptitudetypefilter");
        QFilter qFilter = null;
        if (Objects.nonNull(newaptitudetypeFilter)) {
            DynamicObjectCollection newaptitudetypeFilters = (DynamicObjectCollection) newaptitudetypeFilter.getValue();
            if (!CollectionUtils.isEmpty(newaptitudetypeFilters)) {
                List<Long> ids = newaptitudetypeFilters.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                qFilter = new QFilter("entry_aptitude.aptitudetype1.id", "in", ids);
            }
        }
        return qFilter;
    }
}
