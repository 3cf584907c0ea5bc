/*
 * Builds an evaluation-plan score report with one row per supplier and material of the plan's
 * score bills and one column per scored index. The header nests the index columns under
 * index-class and index-type groups. query reads the plan id from the evplan.id filter, collects
 * the distinct index ids of the plan's srm_score rows, and runs a pivoted SQL select on the scm
 * route. getColumns reads the same filter and builds the nested header groups from one supplier's
 * score rows. The two halves meet through the index id: the SQL column alias and the header column
 * field key are both that id written as a string.
 */
package kd.scm.srm.report.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmEvaplanReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * In three cases the report still receives a DataSet from an srm_score query for id 0: no plan
     * filter, no score rows, or a plan that cannot be found. Otherwise the plan's evamethod
     * decides whether supplier or material is the plain column of the select.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterItemInfo evplanFilterItem = reportQueryParam.getFilter().getFilterItem("evplan.id");
        if (Objects.isNull(evplanFilterItem)) {
            return QueryServiceHelper.queryDataSet("SrmEvaplanReportListPlugin","srm_score"," ",new QFilter[]{new QFilter("id","=", 0)}," ");
        }
        Object id = evplanFilterItem.getValue();
        QFilter[] qFilters = new QFilter[] { new QFilter("taskbillid", "=", id) };
        DynamicObjectCollection schemeDys = QueryServiceHelper.query("srm_score","entry.index",qFilters);
        DynamicObject evaplan = QueryServiceHelper.queryOne("srm_evaplan","id,evamethod",new QFilter[]{new QFilter("id", "=", id)});
        if (CollectionUtils.isEmpty(schemeDys) || Objects.isNull(evaplan) ){
            return QueryServiceHelper.queryDataSet("SrmEvaplanReportListPlugin","srm_score"," ",new QFilter[]{new QFilter("id","=", 0)}," ");
        }
        String evamethod = evaplan.getString("evamethod");
        // A set keeps each index once even when many score bills share it, so each pivot column is
        // emitted once in the SELECT.
        Set<Long> indexIds = schemeDys.stream().map(x -> x.getLong("entry.index")).distinct().collect(Collectors.toSet());
        // 拼接 查询字段
        String selectFieldSql = bulidSelectFieldSql(indexIds,evamethod);
        // 拼接 查询sql
        String sql = bulidQuerySql(Long.valueOf(id.toString()), selectFieldSql, evamethod);
        return DB.queryDataSet("SrmEvaplanReportListPlugin", new DBRoute("scm"),sql);
    }

    /**
     * The index header is added only when a plan is selected. The plan's entryentity.supplier
     * value picks whose srm_score rows for this task supply the index list, so an index scored
     * only for other suppliers gets no header column.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {

        ReportQueryParam queryParam = getQueryParam();
        FilterItemInfo evplan = queryParam.getFilter().getFilterItem("evplan.id");
        if (Objects.isNull(evplan)) {
            return columns;
        }
        // 列分组
        DynamicObject evaplanDy = QueryServiceHelper.queryOne("srm_evaplan","entryentity.supplier",new QFilter[] {
            new QFilter("id", "=", evplan.getValue())});
        if (Objects.nonNull(evaplanDy)) {
            Object supId = evaplanDy.get("entryentity.supplier");
            QFilter[] qFilters = new QFilter[] { new QFilter("supplier", "=", supId).and("taskbillid","=",evplan.getValue()) };
            DynamicObjectCollection schemeDys = QueryServiceHelper.query("srm_score", selectScoreIndexField(), qFilters);
            // 去掉重复指标的评分行
            Iterator<DynamicObject> iterator = schemeDys.iterator();
            // A row whose entry.index was already seen is removed through the iterator, so only
            // the first row of each index survives. For index ids 7, 9, 7 the third row is
            // dropped, which lets addIndexColum add one column per index.
            List<Long> indexIds = new ArrayList<>(12);
            while (iterator.hasNext()) {
                DynamicObject score = iterator.next();
                long indexId = score.getLong("entry.index");
                if ( indexIds.contains(indexId)) {
                    iterator.remove();
                } else {
                    indexIds.add(indexId);
                }
            }
            // The order matters: class groups are hung under type groups, and index columns under
            // class groups, and each later step finds its parent by field key.
            List<ReportColumnGroup> typeGroups = new ArrayList<>();
            addIdexTypeGroup(schemeDys, typeGroups);
            addIndexClassGroup(schemeDys, typeGroups);
            addIndexColum(schemeDys, typeGroups);
            // The groups go in after the first two existing columns. List.addAll throws
            // IndexOutOfBoundsException if the list holds fewer than two.
            columns.addAll(2, typeGroups);
        }

        return columns;
    }

    protected String selectScoreIndexField (){
        return  "entry.index,entry.index.number,entry.index.name,entry.index.indextype,entry.index.indextype.name,entry.index.indextype.number,entry.index.indexclass,entry.index.indexclass.number,entry.index.indexclass.name";
    }

    /**
     * Scores (A) are joined by FId to their entries (C) and to T_PUR_SCORE_a (D), limited to one
     * task bill, and grouped by supplier and material. Each aggregate therefore collapses the
     * entry rows of one supplier-material pair. sunscore is an alias defined in
     * bulidSelectFieldSql.
     */
    protected String bulidQuerySql(Long taskId, String selectStr, String evaMethod) {
        StringBuilder sqlStr = new StringBuilder(16);
        sqlStr.append("SELECT ");
        sqlStr.append(selectStr);
        sqlStr.append(" FROM T_PUR_SCORE A LEFT JOIN t_pur_scoreentry C ON C.FId=A.FId LEFT JOIN T_PUR_SCORE_a D ON D.FId=A.FId");
        sqlStr.append(" WHERE A.ftaskbillid = ");
        sqlStr.append(taskId);
        sqlStr.append(" group by A.FSupplierID,A.FmaterialId ");
        sqlStr.append(" ORDER BY sunscore DESC");
        return sqlStr.toString();
    }

    /**
     * For evamethod "B", material is the plain column and supplier is wrapped in max; otherwise it
     * is the reverse. Both are in GROUP BY, so max returns the group's own value either way.
     */
    protected String bulidSelectFieldSql(Set<Long> indexIds, String evaMethod) {
        StringBuilder selectSqlStr = new StringBuilder(16);
        if ("B".equals(evaMethod)) {
            selectSqlStr.append("A.FmaterialId AS \"material\",");
            selectSqlStr.append("max(A.FSupplierID) AS \"supplier\",");
        } else {
            selectSqlStr.append("A.FSupplierID AS \"supplier\",");
            selectSqlStr.append("max(A.FmaterialId) AS \"material\",");
        }
        // This loop pivots index scores into columns. For index ids 101 and 205 it appends
        // max(case when C.FIndexID=101 then C.ffinalscore end ) AS "101", and the same for 205.
        // Each row thus carries each index's final score under a column named by the id.
        for (Long indexId : indexIds) {
            selectSqlStr.append(" max(case when C.FIndexID=");
            selectSqlStr.append(indexId);
            selectSqlStr.append(" then C.ffinalscore end ) AS \"");
            selectSqlStr.append(indexId);
            selectSqlStr.append("\",");
        }
        selectSqlStr.append("max(A.FSumScore) AS \"sunscore\",");
        selectSqlStr.append("max(A.fcalgradeid) AS \"grade\",");
        selectSqlStr.append("max(A.FSupGradeID) AS \"supgrade\",");
        selectSqlStr.append("max(D.FSuggestion) AS \"suggestion\",");
        selectSqlStr.append("max(A.fauditgradeid) AS \"auditgrade\",");
        selectSqlStr.append("max(D.fauditopinion) AS \"auditopinion\"");
        return selectSqlStr.toString();
    }

    /**
     * One top-level group is created per distinct entry.index.indextype, in the order first met.
     * Each is captioned with the type name and keyed by the type id string, which is the key the
     * two later builders match on.
     */
    protected void addIdexTypeGroup(DynamicObjectCollection schemeDys, List<ReportColumnGroup> typeGroups) {
        if (!CollectionUtils.isEmpty(schemeDys)) {
            List<Long> indexTypeIds = new ArrayList<>(24);
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId = schemeDy.getLong("entry.index.indextype"); 
                String indextypeName = schemeDy.getString("entry.index.indextype.name");
                if (!indexTypeIds.contains(indexTypeId)) {
                    ReportColumnGroup typeGroup = new ReportColumnGroup();
                    typeGroup.setCaption(new LocaleString(indextypeName));
                    typeGroup.setFieldKey(indexTypeId.toString());
                    indexTypeIds.add(indexTypeId);
                    typeGroups.add(typeGroup);
                }
            }
        }
    }

    /**
     * Each index class is hung under the type group whose key matches the row's type id; type id 0
     * is skipped. existIndexClassIds spans all types, so a class already added under one type is
     * not added again under another type.
     */
    protected void addIndexClassGroup(DynamicObjectCollection schemeDys, List<ReportColumnGroup> columns) {
        if (!CollectionUtils.isEmpty(schemeDys)) {
            List<Long> existIndexClassIds = new ArrayList<>(24);
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId = schemeDy.getLong("entry.index.indextype");
                Long indexClassId = schemeDy.getLong("entry.index.indexclass");
                String indexclassName = schemeDy.getString("entry.index.indexclass.name");
                for (ReportColumnGroup column : columns) {
                    String fieldKey = column.getFieldKey();
                    if (indexTypeId.toString().equals(fieldKey) && indexTypeId != 0) {
                        if (!existIndexClassIds.contains(indexClassId)) {
                            ReportColumnGroup indexClassGroup = new ReportColumnGroup();
                            indexClassGroup.setCaption(new LocaleString(indexclassName));
                            indexClassGroup.setFieldKey(indexClassId.toString());
                            column.getChildren().add(indexClassGroup);
                            existIndexClassIds.add(indexClassId);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each row this finds the type group by key, then the class group by key, skipping id 0
     * for either, and adds a text column keyed by the index id. Rows whose type or class has no
     * matching group get no column.
     */
    protected void addIndexColum(DynamicObjectCollection schemeDys, List<ReportColumnGroup> columns) {
        if (!CollectionUtils.isEmpty(schemeDys)) {
            for (DynamicObject schemeDy : schemeDys) {
                Long indexTypeId = schemeDy.getLong("entry.index.indextype");
                Long indexClassId = schemeDy.getLong("entry.index.indexclass");
                Long indexId = schemeDy.getLong("entry.index");
                String indexName = schemeDy.getString("entry.index.name");
                for (ReportColumnGroup column : columns) {
                    String fieldKey = column.getFieldKey();
                    if (indexTypeId.toString().equals(fieldKey) && indexTypeId != 0) {
                        List<AbstractReportColumn> indexClassGroups = column.getChildren();
                        for (AbstractReportColumn indexClassGroup : indexClassGroups) {
                            if (indexClassGroup instanceof ReportColumnGroup) {
                                ReportColumnGroup indexReportColumnGroup = (ReportColumnGroup)indexClassGroup;
                                String indexGroupFieldKey = indexReportColumnGroup.getFieldKey();
                                if (indexClassId.toString().equals(indexGroupFieldKey) && indexClassId != 0) {
                                    ReportColumn indexColum = new ReportColumn();
                                    indexColum.setCaption(new LocaleString(indexName));
                                    indexColum.setFieldKey(indexId.toString());
                                    indexColum.setFieldType("text");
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
