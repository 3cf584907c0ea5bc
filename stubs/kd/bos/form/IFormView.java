// Stand-in for the host platform: the view of an open form, which the report host provides.
package kd.bos.form;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);

    /**
     * Asks the host to run the report query.
     */
    void refresh();

    void setVisible(Boolean visible, String... keys);

    String getPageId();

    void showForm(FormShowParameter parameter);
}
