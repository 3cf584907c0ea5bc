// Stand-in for the host platform: a header group over the columns and groups it holds.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {
    private final List<AbstractReportColumn> children = new ArrayList<>();
    private boolean merge;

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }
}
