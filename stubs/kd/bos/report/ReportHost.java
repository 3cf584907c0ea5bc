// Stand-in for the host platform's report runtime, and the start of this project: opens a report
// form declared in forms.properties, calls its form plug-in and data plug-in in the host's order and
// prints the filters, the columns and the rows.
//
// Usage: ReportHost FORM_ID [name=value ...] [--f7 FIELD] [--click ROW FIELD]
// A filter field's name sets that field ("" clears it); any other name becomes an open parameter.
// --f7 fires the field's picker and prints the list filter it ends with; --click fires the hyperlink
// on that cell (rows count from 1) and prints each form shown.
package kd.bos.report;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportHost implements IFormView, IDataModel {
    private final String formId;
    private final PrintStream out;
    private final AbstractReportFormPlugin formPlugin;
    private final AbstractReportListDataPlugin dataPlugin;
    /** Filter field name to type: basedata, mulbasedata, text, combo, integer or date. */
    private final Map<String, String> filterTypes = new LinkedHashMap<>();
    /** The form's fixed list columns, each "name" or "name:basedata". */
    private final String[] columnSpecs;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final DynamicObject dataEntity = new DynamicObject();
    private final Map<String, Object> controls = new HashMap<>();
    private final Set<String> hiddenFields = new LinkedHashSet<>();
    private final String pageId = UUID.randomUUID().toString();
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public ReportHost(String formId, PrintStream out) throws Exception {
        Properties forms = new Properties();
        try (InputStream in = ReportHost.class.getResourceAsStream("/forms.properties")) {
            forms.load(in);
        }
        if (forms.getProperty(formId + ".formplugin") == null) {
            throw new IllegalArgumentException("no report form " + formId);
        }
        this.formId = formId;
        this.out = out;
        formPlugin = (AbstractReportFormPlugin) Class.forName(forms.getProperty(formId + ".formplugin")).getConstructor().newInstance();
        dataPlugin = (AbstractReportListDataPlugin) Class.forName(forms.getProperty(formId + ".dataplugin")).getConstructor().newInstance();
        for (String filter : forms.getProperty(formId + ".filters", "").split(",")) {
            if (!filter.isBlank()) {
                String[] parts = filter.trim().split(":");
                filterTypes.put(parts[0], parts[1]);
                if (parts[1].endsWith("basedata")) {
                    controls.put(parts[0], new BasedataEdit());
                }
            }
        }
        columnSpecs = forms.getProperty(formId + ".columns").split(",");
        controls.put("reportlistap", new ReportList());
        showParameter.setFormId(formId);
        formPlugin.initialize(this, this);
    }

    public static void main(String[] args) throws Exception {
        run(args, new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    public static void run(String[] args, PrintStream out) throws Exception {
        ReportHost host = new ReportHost(args[0], out);
        Map<String, String> values = new LinkedHashMap<>();
        List<String[]> actions = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if ("--f7".equals(args[i])) {
                actions.add(new String[]{args[++i]});
            } else if ("--click".equals(args[i])) {
                actions.add(new String[]{args[++i], args[++i]});
            } else {
                String name = args[i].substring(0, args[i].indexOf('='));
                String value = args[i].substring(args[i].indexOf('=') + 1);
                if (host.filterTypes.containsKey(name)) {
                    values.put(name, value);
                } else {
                    host.showParameter.getCustomParams().put(name, value);
                }
            }
        }
        host.formPlugin.registerListener(new EventObject(host));
        host.formPlugin.afterCreateNewData(new EventObject(host));
        values.forEach(host::setValue);
        host.refresh();
        host.print();
        for (String[] action : actions) {
            if (action.length == 1) {
                host.f7(action[0]);
            } else {
                host.click(Integer.parseInt(action[0]), action[1]);
            }
        }
    }

    /**
     * Runs the query: beforeQuery with an item for each filter field that has a value, then query,
     * getColumns, afterCreateColumn, the rows and processRowData.
     */
    @Override
    public void refresh() {
        ReportQueryParam queryParam = new ReportQueryParam();
        for (String field : filterTypes.keySet()) {
            Object value = dataEntity.get(field);
            if (value != null && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
                queryParam.getFilter().addFilterItem(field, value);
            }
        }
        formPlugin.beforeQuery(queryParam);
        dataPlugin.setQueryParam(queryParam);
        try (DataSet dataSet = dataPlugin.query(queryParam, null)) {
            List<AbstractReportColumn> formColumns = new ArrayList<>();
            Set<String> basedataColumns = new LinkedHashSet<>();
            for (String spec : columnSpecs) {
                String[] parts = spec.trim().split(":");
                ReportColumn column = new ReportColumn();
                column.setFieldKey(parts[0]);
                formColumns.add(column);
                if (parts.length > 1) {
                    basedataColumns.add(parts[0]);
                }
            }
            List<AbstractReportColumn> reportColumns = dataPlugin.getColumns(formColumns);
            formPlugin.afterCreateColumn(new CreateColumnEvent(this, reportColumns));
            DynamicObjectCollection reportRows = new DynamicObjectCollection();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject rowData = new DynamicObject();
                for (String field : row.getFieldNames()) {
                    Object value = row.get(field);
                    rowData.set(field, value != null && basedataColumns.contains(field) ? reference(value) : value);
                }
                reportRows.add(rowData);
            }
            formPlugin.processRowData("reportlistap", reportRows, queryParam);
            columns = reportColumns;
            rows = reportRows;
        } catch (Throwable e) {
            // As the platform shows a failed query's error, the form stays open for its pickers.
            out.println("query failed: " + e);
        }
    }

    private void print() {
        out.println("form " + formId);
        for (String field : filterTypes.keySet()) {
            Object value = dataEntity.get(field);
            out.println("filter " + field + (value == null ? "" : " = " + text(value)) + (hiddenFields.contains(field) ? " (hidden)" : ""));
        }
        List<ReportColumn> leaves = new ArrayList<>();
        printColumns(columns, "", leaves);
        out.println("rows: " + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            out.println((i + 1) + ": " + leaves.stream().map(c -> c.getFieldKey() + "=" + text(row.get(c.getFieldKey()))).collect(Collectors.joining(" | ")));
        }
    }

    private void printColumns(List<AbstractReportColumn> list, String indent, List<ReportColumn> leaves) {
        for (AbstractReportColumn column : list) {
            String caption = column.getCaption() == null ? "" : " " + column.getCaption();
            if (column instanceof ReportColumnGroup) {
                out.println(indent + "group " + column.getFieldKey() + caption + (column.isHide() ? " (hidden)" : ""));
                printColumns(((ReportColumnGroup) column).getChildren(), indent + "  ", leaves);
            } else {
                out.println(indent + "column " + column.getFieldKey() + caption + (column.isHide() ? " (hidden)" : ""));
                if (!column.isHide()) {
                    leaves.add((ReportColumn) column);
                }
            }
        }
    }

    private void f7(String field) {
        BasedataEdit edit = getControl(field);
        ListShowParameter listShowParameter = new ListShowParameter();
        if (edit != null) {
            edit.fireBeforeF7Select(new BeforeF7SelectEvent(edit, () -> field, listShowParameter));
        }
        Object filter = listShowParameter.getListFilterParameter().getFilter();
        out.println("f7 " + field + ": " + (filter == null ? "all" : filter));
    }

    private void click(int row, String field) {
        out.println("click " + row + " " + field);
        ReportList reportList = getControl("reportlistap");
        reportList.fireHyperLinkClick(new HyperLinkClickEvent(reportList, field, rows.get(row - 1)));
    }

    private static DynamicObject reference(Object id) {
        long value = Long.parseLong(id.toString());
        if (value == 0) {
            return null;
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", value);
        return reference;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(ReportHost::text).collect(Collectors.joining(","));
        }
        if (value instanceof Timestamp) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        if (value instanceof Date && !(value instanceof java.sql.Date)) {
            return new SimpleDateFormat("yyyy-MM-dd").format(value);
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? "" : value.toString();
    }

    /**
     * Sets a filter field, turning the value into the field's type: a base data field holds a
     * DynamicObject with its id (an id of 0 clears it), a multi-basedata field a collection of them
     * from a comma list of ids, an integer field an Integer and a date field a yyyy-MM-dd Date.
     */
    @Override
    public void setValue(String key, Object value) {
        String type = filterTypes.getOrDefault(key, "text");
        if (value == null || "".equals(value) || value instanceof DynamicObject || value instanceof Collection) {
            dataEntity.set(key, "".equals(value) ? null : value);
        } else if ("basedata".equals(type)) {
            dataEntity.set(key, reference(value));
        } else if ("mulbasedata".equals(type)) {
            DynamicObjectCollection references = new DynamicObjectCollection();
            for (String id : value.toString().split(",")) {
                if (!id.isBlank()) {
                    references.add(reference(id.trim()));
                }
            }
            dataEntity.set(key, references);
        } else if ("integer".equals(type)) {
            dataEntity.set(key, Integer.valueOf(value.toString()));
        } else if ("date".equals(type) && !(value instanceof Date)) {
            try {
                dataEntity.set(key, new SimpleDateFormat("yyyy-MM-dd").parse(value.toString()));
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a yyyy-MM-dd date: " + value, e);
            }
        } else {
            dataEntity.set(key, value);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hiddenFields.remove(key);
            } else {
                hiddenFields.add(key);
            }
        }
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Nothing is opened here: the form id, show type and custom parameters (sorted by name
        // through the TreeMap) are printed, whereas the platform's view shows the form.
        out.println("show " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType() + " " + new TreeMap<>(parameter.getCustomParams()));
    }
}
