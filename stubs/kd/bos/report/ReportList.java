// Stand-in for the host platform: the report list control, whose cell clicks fire its hyperlink
// listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void fireHyperLinkClick(HyperLinkClickEvent event) {
        listeners.forEach(listener -> listener.hyperLinkClick(event));
    }
}
