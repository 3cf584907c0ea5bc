// Stand-in for the host platform: listens to hyperlink clicks on a report list's cells.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
