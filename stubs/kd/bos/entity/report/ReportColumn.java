// Stand-in for the host platform: a report list column, which shows the row value of its field key.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldType;
    private int scale;
    private ColumnStyle style;

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }
}
