/*
 * Builds a batch scoring-result report for one or more evaluation plans. `query` reads the report
 * filters and loads the score-index entries of the chosen plans from `srm_score`. It then runs
 * native SQL on the `scm` route that pivots entry final scores into one column per index (or per
 * index type) and groups the rows by supplier, category, material and the two bill numbers.
 * `getColumns` reads the same filters and builds matching headers: flat index-type columns, or a
 * three-level type, class and index header. The two methods agree through their keys: every
 * dynamic SQL alias is an index or index-type id string, which is also the field key given to the
 * column. The `showrule` flag picks the same mode in both methods.
 */
package kd.scm.srm.report.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description: 批量评分结果报表
 */
public class SrmEvaplanBatchReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Returns a placeholder data set filtered on id = 0 when no plan filter is given, or when the
     * plans have no score entries or cannot be found. Otherwise it returns the pivoted native-SQL
     * result.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterItemInfo evplanFilterItem = reportQueryParam.getFilter().getFilterItem("evplanIdStr");
        FilterItemInfo supplierfilter = reportQueryParam.getFilter().getFilterItem("supplierfilter");
        FilterItemInfo categoryfilter = reportQueryParam.getFilter().getFilterItem("categoryfilter");
        FilterItemInfo materialfilter = reportQueryParam.getFilter().getFilterItem("materialfilter");
        FilterItemInfo schemefilter = reportQueryParam.getFilter().getFilterItem("schemefilter");
        FilterItemInfo gradefilter = reportQueryParam.getFilter().getFilterItem("gradefilter");
        FilterItemInfo showrulefilter = reportQueryParam.getFilter().getFilterItem("showrule");
        // `showrule` is true (one column per index) when the filter is absent or its value is "B"
        // or an empty string. Any other value switches to one summed column per index type.
        boolean showrule = (showrulefilter == null) || (showrulefilter.getValue().toString().equals("B")) || (showrulefilter.getValue().toString().equals(""));
        DynamicObjectCollection supplier= null;
        DynamicObjectCollection category=null;
        DynamicObjectCollection material=null;
        DynamicObjectCollection scheme=null;
        DynamicObjectCollection grade=null;
        // A filter that is absent leaves its collection null. `buildQueryParam` turns that null
        // into an empty string, so no SQL condition is added for it.
        if(supplierfilter!=null){
            supplier= (DynamicObjectCollection) supplierfilter.getValue();
        }
        if(categoryfilter!=null){
            category= (DynamicObjectCollection) categoryfilter.getValue();
        }
        if(materialfilter!=null){
            material= (DynamicObjectCollection) materialfilter.getValue();
        }
        if(schemefilter!=null){
            scheme= (DynamicObjectCollection) schemefilter.getValue();
        }
        if(gradefilter!=null){
            grade= (DynamicObjectCollection) gradefilter.getValue();
        }
        // Without plan ids there is nothing to report on, so a query restricted to id = 0 is
        // returned in place of the SQL result.
        if (Objects.isNull(evplanFilterItem)) {
            return QueryServiceHelper.queryDataSet("SrmEvaplanBatchReportListPlugin", "srm_score", " ",
                    new QFilter[]{new QFilter("id", "=", 0)}, " ");
        }
        Object id = evplanFilterItem.getValue();
        // The plan filter holds a comma-separated id string, e.g. "101,102" gives idSet {101,
        // 102}. `Long.parseLong` throws on any blank or non-numeric part.
        String[] idStrS = id.toString().split(",");
        Set<Long> idSet = new HashSet<>(16);
        for (String idStr : idStrS) {
            idSet.add(Long.parseLong(idStr));
        }
        QFilter[] qFilters = new QFilter[]{
                new QFilter("taskbillid", "in", idSet)
        };
        // Returns one row per score entry, carrying the index id and its index type. The same
        // index repeats across score bills and entries.
        DynamicObjectCollection schemeDys = QueryServiceHelper.query("srm_score", "entry.index,entry.index.indextype" , qFilters);
        DynamicObjectCollection evaplan = QueryServiceHelper.query("srm_evaplan_batch","id,evamethod", new QFilter[]{new QFilter("id", "in", idSet)});
        // `evaplan` is only checked for being non-empty; its `evamethod` value is not read here.
        if (!CollectionUtils.isEmpty(schemeDys) && !Objects.isNull(evaplan) && !evaplan.isEmpty()) {
            // The distinct index ids drive the per-index pivot columns used when `showrule` is
            // true.
            Set<Long> indexIds = schemeDys.stream().map(x -> x.getLong("entry.index")).distinct().collect(Collectors.toSet());
            // 处理成动态列标识
            Map<Long, String> indexMap = new HashMap<>(16);
            // 处理重复的指标
            Map<Long, Set<Long>> addedIndexMap = new HashMap<>(16);
            // Builds, for each index type, a comma list of its distinct index ids in first-seen
            // order. For example, rows (type 7, index 1), (7, 2), (7, 1), (8, 3) give indexMap {7:
            // "1,2", 8: "3"}. This map feeds the summed-by-type pivot.
            for (DynamicObject schemeDy : schemeDys) {
                long index =  schemeDy.getLong("entry.index");
                long indextype =  schemeDy.getLong("entry.index.indextype");
                String indexStr = indexMap.get(indextype);
                Set<Long> addedIndexSet = addedIndexMap.get(indextype);
                // A set is created on first sight of a type and stored in `addedIndexMap` by the
                // put calls below.
                if (addedIndexSet == null) {
                    addedIndexSet = new HashSet<>(16);
                }
                if (StringUtils.isBlank(indexStr)) {
                    indexMap.put(indextype, "" + index);
                    addedIndexSet.add(index);
                    addedIndexMap.put(indextype, addedIndexSet);
                    continue;
                }
                // `add` returns false for an index already recorded under this type, so duplicates
                // are not appended to the list.
                if (addedIndexSet.add(index)) {
                    indexMap.put(indextype, indexStr + "," + index);
                    addedIndexMap.put(indextype, addedIndexSet);
                }
            }

            // 指标类型ID
            Set<Long> indexTypeIds = schemeDys.stream().map(x -> x.getLong("entry.index.indextype")).distinct().collect(Collectors.toSet());
            // 构造SQL
            String selectFieldSql = bulidSelectFieldSql(indexIds, indexMap, showrule);
            // Each parameter becomes a comma list of the selected records' ids, or an empty string
            // when nothing is selected.
            String supplierParam = buildQueryParam(supplier);
            String categoryParam = buildQueryParam(category);
            String materialParam = buildQueryParam(material);
            String schemeParam = buildQueryParam(scheme);
            String gradeParam = buildQueryParam(grade);

            // The raw comma string from the filter goes into the SQL `IN` clause, not the parsed
            // `idSet`.
            String sql = bulidQuerySql(id.toString(), selectFieldSql, supplierParam, categoryParam, materialParam, schemeParam, gradeParam);
            // The column aliases in this result are index or index-type id strings, matching the
            // field keys that `getColumns` assigns.
            return DB.queryDataSet("SrmEvaplanReportListPlugin", new DBRoute("scm"), sql);
        }
        return QueryServiceHelper.queryDataSet("SrmEvaplanBatchReportListPlugin", "srm_score", " ",
                new QFilter[]{new QFilter("id", "=", 0)}, " ");
    }

    /**
     * 构造查询参数
     */
    private String buildQueryParam(DynamicObjectCollection collection) {
        StringBuilder res = new StringBuilder();
        if (collection != null) {
            for (DynamicObject item : collection) {
                long id = item.getLong("id");
                if (res.length() > 0) {
                    res.append(",");
                }
                res.append(id);
            }
        }
        return res.toString();
    }

    /**
     * 设置评分方案标题
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {

        // Takes the current query parameters, so the headers are built from the same filters that
        // `query` receives.
        ReportQueryParam queryParam = this.getQueryParam();
        FilterItemInfo evplan = queryParam.getFilter().getFilterItem("evplanIdStr");
        FilterItemInfo supplierfilter = queryParam.getFilter().getFilterItem("supplierfilter");
        FilterItemInfo categoryfilter = queryParam.getFilter().getFilterItem("categoryfilter");
        FilterItemInfo materialfilter = queryParam.getFilter().getFilterItem("materialfilter");
        FilterItemInfo schemefilter = queryParam.getFilter().getFilterItem("schemefilter");
        FilterItemInfo gradefilter = queryParam.getFilter().getFilterItem("gradefilter");
        FilterItemInfo showrulefilter = queryParam.getFilter().getFilterItem("showrule");
        boolean showrule = (showrulefilter == null) || (showrulefilter.getValue().toString().equals("B")) || (showrulefilter.getValue().toString().equals(""));
        DynamicObjectCollection supplier= null;
        DynamicObjectCollection category=null;
        DynamicObjectCollection material=null;
        DynamicObjectCollection scheme=null;
        DynamicObjectCollection grade=null;
        if(supplierfilter!=null){
            supplier= (DynamicObjectCollection) supplierfilter.getValue();
        }
        if(categoryfilter!=null){
            category= (DynamicObjectCollection) categoryfilter.getValue();
        }
        if(materialfilter!=null){
            material= (DynamicObjectCollection) materialfilter.getValue();
        }
        if(schemefilter!=null){
            scheme= (DynamicObjectCollection) schemefilter.getValue();
        }
        if(gradefilter!=null){
            grade= (DynamicObjectCollection) gradefilter.getValue();
        }
        // With no plan filter, the configured columns are returned unchanged and no dynamic
        // columns are added.
        if (Objects.isNull(evplan)) {
            return columns;
        }
        Object id = evplan.getValue();
        String[] idStrS = id.toString().split(",");
        Set<Long> idSet = new HashSet<>(16);
        for (String idStr : idStrS) {
            idSet.add(Long.parseLong(idStr));
        }
        // Loads the supplier of every entry row of the selected plans. This set restricts
        // suppliers when the user picked none.
        DynamicObjectCollection evaplanDys = QueryServiceHelper.query("srm_evaplan_batch","entryentity.supplier", new QFilter[]{new QFilter("id", "in", idSet)});
        //找到设置的供应商
        Set<Object> supplierSet = new HashSet<>(16);
        for(DynamicObject evaplanDy:evaplanDys){
            Object supId=evaplanDy.get("entryentity.supplier");
            supplierSet.add(supId);
        }
        //筛选数据
        Set<Long> supplierFilterSet = buildFilterParam(supplier);
        Set<Long> categoryFilterSet = buildFilterParam(category);
        Set<Long> materialFilterSet = buildFilterParam(material);
        Set<Long> schemeFilterSet = buildFilterParam(scheme);
        Set<Long> gradeFilterSet = buildFilterParam(grade);
        // Dynamic columns are built only when the plans list suppliers or at least one filter has
        // a selection.
        if (supplierSet.size() > 0 ||supplierFilterSet.size() > 0 || categoryFilterSet.size() > 0 || materialFilterSet.size() > 0 || schemeFilterSet.size() > 0 || gradeFilterSet.size() > 0) {
            QFilter qf = new QFilter("taskbillid", "in", idSet);
            // A user supplier selection replaces the plans' supplier list rather than intersecting
            // with it.
            if (supplierFilterSet.size() != 0) {
                qf.and("supplier", "in", supplierFilterSet);
          }else{
                qf.and("supplier", "in", supplierSet);
            }
            if (categoryFilterSet.size() != 0) {
                qf.and("category", "in", categoryFilterSet);
            }
            if (materialFilterSet.size() != 0) {
                qf.and("material", "in", materialFilterSet);
            }
            if (schemeFilterSet.size() != 0) {
                qf.and("scheme", "in", schemeFilterSet);
            }
            if (gradeFilterSet.size() != 0) {
                qf.and("grade", "in", gradeFilterSet);
            }
           // These filters limit which indexes get header columns. The selected fields supply the
           // ids and names for keys and captions.
           DynamicObjectCollection schemeDys = QueryServiceHelper.query("srm_score", selectScoreIndexField(), new QFilter[]{qf});
           // Drops every row whose index was already seen, keeping the first occurrence. Each
           // index then yields at most one column in the builders below.
           Iterator<DynamicObject> iterator = schemeDys.iterator();
           List<Long> indexIds = new ArrayList<>(12);
           while (iterator.hasNext()) {
               DynamicObject score = iterator.next();
               long indexId = score.getLong("entry.index");
               if(indexIds.contains(indexId)){
                   iterator.remove();
               }else{
                   indexIds.add(indexId);
               }
           }
           List<ReportColumnGroup> typeGroups = new ArrayList<>();
           // In type mode each distinct index type becomes one flat decimal column keyed by its
           // type id, matching the summed alias from `bulidSelectFieldSql`.
           if(!showrule){
               addIndexTypeColum(schemeDys,typeGroups,columns);
           }else{
               // 动态生成多表头
               addIdexTypeGroup(schemeDys, typeGroups,showrule);
               addIndexClassGroup(schemeDys, typeGroups,showrule);
               addIndexColum(schemeDys, typeGroups,showrule);
               // The type groups are inserted at position 3, after the first three configured
               // columns. `List.add` throws if fewer than three columns exist.
               columns.addAll(3, typeGroups);
           }
         }
        return columns;
    }

    /**
     * Inserts each new index type at position 3. A later type therefore lands before an earlier
     * one, so types appear in reverse first-seen order. Each column is a centered decimal with
     * scale 2, captioned with the type name.
     */
    private void addIndexTypeColum(DynamicObjectCollection schemeDys, List<ReportColumnGroup> typeGroups,List<AbstractReportColumn> columns) {
        if (!CollectionUtils.isEmpty(schemeDys)) {
            List<Long> indexTypeIds = new ArrayList<>(24);
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId =schemeDy.getLong("entry.index.indextype");
                String indextypeName = schemeDy.getString("entry.index.indextype.name");
                if (!indexTypeIds.contains(indexTypeId)) {
                    indexTypeIds.add(indexTypeId);
                    ReportColumn indexColum = new ReportColumn();
                    indexColum.setCaption(new LocaleString(indextypeName));
                    indexColum.setFieldKey(indexTypeId.toString());
                    indexColum.setFieldType("decimal");
                    indexColum.setScale(2);
                    ColumnStyle columnStyle=new ColumnStyle();
                    columnStyle.setTextAlign("center");
                    indexColum.setStyle(columnStyle);
                    indexColum.setHideSingleColumnRow(false);
                    columns.add(3,indexColum);

                }

            }
        }

    }
    /**
     * Works like `buildQueryParam` but collects ids into a set. Callers treat an empty set,
     * including one from a null collection, as "no filter".
     */
    private Set<Long> buildFilterParam(DynamicObjectCollection collection) {
        Set<Long> res = new HashSet<>(16);
        if (collection != null) {
            for (DynamicObject item : collection) {
                long id = item.getLong("id");
                res.add(id);
            }
        }
        return res;
    }

    /**
     * Field list for the `getColumns` score query: index id, number and name, plus the id, number
     * and name of its type and its class. The dedup step and header builders read these fields.
     */
    protected String selectScoreIndexField() {
        return "entry.index,entry.index.number,entry.index.name,entry.index.indextype,entry.index.indextype.name,entry.index.indextype.number,entry.index.indexclass,entry.index.indexclass.number,entry.index.indexclass.name";
    }

    /**
     * 拼接SQL
     */
    protected String bulidQuerySql(String taskIds, String selectStr, String supplierParam, String categoryParam,
                                   String materialParam, String schemeParam, String gradeParam) {
        // Produces: SELECT fields FROM the score header A, left-joined to entries C and table D on
        // FId, WHERE the task bill is in the plan ids, plus the optional IN filters, then GROUP BY
        // and ORDER BY.
        StringBuilder sqlStr = new StringBuilder(16);
        sqlStr.append("SELECT ");
        sqlStr.append(selectStr);
        // Left-joining the entries repeats each header row once per entry. The aggregates in the
        // select list collapse these rows back to one per group.
        sqlStr.append(" FROM T_PUR_SCORE A LEFT JOIN t_pur_scoreentry C ON C.FId=A.FId LEFT JOIN T_PUR_SCORE_a D ON D.FId=A.FId");
        sqlStr.append(" WHERE A.ftaskbillid in ( ");
        sqlStr.append(taskIds);
        sqlStr.append(" ) ");
        appendQueryParam(sqlStr, "A.FSUPPLIERID", supplierParam);
        appendQueryParam(sqlStr, "A.FCATEGORYID", categoryParam);
        appendQueryParam(sqlStr, "A.FMATERIALID", materialParam);
        appendQueryParam(sqlStr, "A.FSCHEMEID", schemeParam);
        appendQueryParam(sqlStr, "A.FGRADEID", gradeParam);
        // The group-by columns match the five non-aggregated columns the select list starts with.
        // Every other selected value must stay inside an aggregate.
        sqlStr.append(" group by A.FSupplierID,A.FCategoryId,A.FmaterialId,A.Ftaskbillno,A.Fbillno");
        // `sumscore` is the alias given to `max(A.FSumScore)`, so the rows come out with the
        // highest total score first.
        sqlStr.append(" ORDER BY sumscore DESC");
        return sqlStr.toString();
    }
    /**
     * Adds nothing for a blank parameter. For example, ("A.FSUPPLIERID", "5,9") appends " AND
     * A.FSUPPLIERID in (5,9) ".
     */
    private void appendQueryParam(StringBuilder sqlStr, String paramName, String param) {
        if (StringUtils.isNotBlank(param)) {
            sqlStr.append(" AND ");
            sqlStr.append(paramName);
            sqlStr.append(" in (");
            sqlStr.append(param);
            sqlStr.append(") ");
        }
    }


    /**
     * 拼接SQL片段
     */
    protected String bulidSelectFieldSql(Set<Long> indexIds,  Map<Long, String> indexMap, boolean showrule) {
        StringBuilder selectSqlStr = new StringBuilder(16);
        selectSqlStr.append("A.FSupplierID AS \"supplier\",");
        selectSqlStr.append("A.FCategoryId AS \"category\",");
        selectSqlStr.append("A.FmaterialId AS \"material\",");
        selectSqlStr.append("A.FtaskbillNo AS \"evaplanbillno\",");
        selectSqlStr.append("A.Fbillno AS \"evataskbillno\",");
        // Each dynamic fragment ends with a comma, because the fixed aggregate list that follows
        // completes the clause.
        if(showrule){
            for (Long indexId : indexIds) {
                selectSqlStr.append(" max(case when C.FIndexID=");
                selectSqlStr.append(indexId);
                selectSqlStr.append(" then C.ffinalscore end ) AS \"");
                selectSqlStr.append(indexId);
                selectSqlStr.append("\",");
            }
        }else{
            for (Map.Entry<Long, String> mapItem : indexMap.entrySet()) {
                Long indexTypeId = mapItem.getKey();
                String indexStr = mapItem.getValue();
                selectSqlStr.append(" sum(case when C.FIndexID in ( ");
                selectSqlStr.append(indexStr);
                selectSqlStr.append(" ) then C.ffinalscore else 0 end ) AS \"");
                selectSqlStr.append(indexTypeId);
                selectSqlStr.append("\",");
            }
        }
        // These header values are repeated on every joined entry row of one score bill, so `max`
        // returns that bill's value. The last item has no trailing comma, which closes the select
        // list.
        selectSqlStr.append("max(A.FSumScore) AS \"sumscore\",");
        selectSqlStr.append("max(A.fcalgradeid) AS \"evagrade\",");
        selectSqlStr.append("max(A.FSupGradeID) AS \"supgrade\",");
        selectSqlStr.append("max(A.FSchemeId) AS \"scheme\",");
        selectSqlStr.append("max(A.FGradeId) AS \"grade\",");
        selectSqlStr.append("max(D.FSuggestion) AS \"suggestion\",");
        selectSqlStr.append("max(A.fauditgradeid) AS \"auditgrade\",");
        selectSqlStr.append("max(D.fauditopinion) AS \"auditopinion\"");
        return selectSqlStr.toString();
    }


    /**
     * 构造指标大类组
     */
    protected void addIdexTypeGroup(DynamicObjectCollection schemeDys, List<ReportColumnGroup> typeGroups,boolean showrule) {
        if (!CollectionUtils.isEmpty(schemeDys)) {
            List<Long> indexTypeIds = new ArrayList<>(24);
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId =schemeDy.getLong("entry.index.indextype");
                String indextypeName = schemeDy.getString("entry.index.indextype.name");
                if (!indexTypeIds.contains(indexTypeId)) {
                    ReportColumnGroup typeGroup = new ReportColumnGroup();
                    typeGroup.setCaption(new LocaleString(indextypeName));
                    typeGroup.setFieldKey(indexTypeId.toString());
                    if(!showrule){
                        typeGroup.setMerge(true);
                    }
                    indexTypeIds.add(indexTypeId);
                    typeGroups.add(typeGroup);
                }

            }
        }
    }



    /**
     * 构造指标小类
     */
    protected void addIndexClassGroup(DynamicObjectCollection schemeDys, List<ReportColumnGroup> columns,boolean showrule) {
        // For each row, looks up the type group whose key equals the row's type id and adds a
        // class group under it. Rows with type id 0 are skipped. Class ids are tracked across all
        // types, so a class seen under two types appears only under the first one met.
        if (!CollectionUtils.isEmpty(schemeDys)) {
            List<Long> existIndexClassIds = new ArrayList<>(24);
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId = schemeDy.getLong("entry.index.indextype");
                Long indexClassId = schemeDy.getLong("entry.index.indexclass");
                String indexclassName = schemeDy.getString("entry.index.indexclass.name");
                for (ReportColumnGroup column : columns) {
                    String fieldKey = column.getFieldKey();
                    if (indexTypeId.toString().equals(fieldKey) && indexTypeId != 0 && !existIndexClassIds.contains(indexClassId)) {
                        ReportColumnGroup indexClassGroup = new ReportColumnGroup();
                        indexClassGroup.setCaption(new LocaleString(indexclassName));
                        indexClassGroup.setFieldKey(indexClassId.toString());
                        if(!showrule){
                            indexClassGroup.setMerge(true);
                        }
                        column.getChildren().add(indexClassGroup);
                        existIndexClassIds.add(indexClassId);
                    }
                }
            }
        }
    }

    /**
     * 构造指标列
     */
    protected void addIndexColum(DynamicObjectCollection schemeDys, List<ReportColumnGroup> columns,boolean showrule) {
        // For each index row, walks the matching type group and its class groups and appends a
        // decimal leaf keyed by the index id. This key matches the per-index `max(case ...)`
        // alias.
        if (!CollectionUtils.isEmpty(schemeDys)) {
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId = schemeDy.getLong("entry.index.indextype");
                Long indexClassId = schemeDy.getLong("entry.index.indexclass");
                Long indexId = schemeDy.getLong("entry.index");
                String indexName = schemeDy.getString("entry.index.name");
                for (ReportColumnGroup column : columns) {
                    String fieldKey = column.getFieldKey();
                    // A type id of 0 never matches a group here, so its indexes get no column.
                    if (indexTypeId.toString().equals(fieldKey) && indexTypeId != 0) {
                        List<AbstractReportColumn> indexClassGroups = column.getChildren();
                        for (AbstractReportColumn indexClassGroup : indexClassGroups) {
                            if (indexClassGroup instanceof ReportColumnGroup) {
                                ReportColumnGroup indexReportColumnGroup = (ReportColumnGroup) indexClassGroup;
                                // Every class group visited under a matching type gets
                                // `setHideSingleColumnRow(false)`, whether or not a leaf is added
                                // to it.
                                indexReportColumnGroup.setHideSingleColumnRow(false);
                                String indexGroupFieldKey = indexReportColumnGroup.getFieldKey();
                                // The leaf goes only under the class group whose key is the row's
                                // class id. A class id of 0 adds no leaf.
                                if (indexClassId.toString().equals(indexGroupFieldKey) && indexClassId != 0) {
                                    ReportColumn indexColum = new ReportColumn();
                                    indexColum.setCaption(new LocaleString(indexName));
                                    indexColum.setFieldKey(indexId.toString());
                                    indexColum.setFieldType("decimal");
                                    indexColum.setScale(2);
                                    ColumnStyle columnStyle=new ColumnStyle();
                                    columnStyle.setTextAlign("center");
                                    indexColum.setStyle(columnStyle);
                                    indexColum.setHideSingleColumnRow(false);
                                    indexReportColumnGroup.getChildren().add(indexColum);
                                }

                            }
                        }

                    }
                }
            }
        }
    }
}
