/*
 * Checks the supplier qualification report srm_qualificationreport. It has one row per
 * qualification entry of a supplier, and the tests cover its filters, form defaults, switch to the
 * new qualification mode, pickers and hyperlinks. Each test loads ROWS itself, some with extra
 * rows. The request's org and user come from the system properties srm.orgid and srm.userid, which
 * some tests set and clearRequest removes. One check calls SrmQualificationReportListPlugin.query
 * directly so that it can pass a null todate.
 */
package kd.scm.srm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.scm.srm.report.list.SrmQualificationReportListPlugin;

/**
 * In ROWS, expiry dates are relative to current_date (+10, +100, +10 and -5 days), so the
 * days-until-expiry results hold on any run day. Entry 1 has attachments 7001 and 7002, entry 2
 * has 7004, entry 3 has 7003, and entry 4 has none. User 9's org 300 is granted for pur_order, not
 * srm_supplier.
 */
class QualificationReportTest {
    // Suppliers 501 and 502 of org 100, 503 of org 200; user 9 may view orgs 100 and 200.
    private static final String ROWS = "INSERT INTO t_srm_supplier VALUES (501, 'Acme', 100, 'C', 9501, '1'), (502, 'Bolt', 100, 'C', 9502, '1'),"
            + " (503, 'Cogs', 200, 'A', 9503, '0');"
            + "INSERT INTO t_pur_regsupaptitude VALUES (1, 501, 'A', 'ISO', 'CNAS', 71, 'N-1', 'I', '2025-01-01', current_date + 10, NULL, 'n1'),"
            + " (2, 501, 'B', 'Safety', 'MEM', 72, 'N-2', 'II', '2025-01-01', current_date + 100, NULL, 'n2'),"
            + " (3, 502, 'A', 'ISO', 'CNAS', 71, 'N-3', 'I', '2025-01-01', current_date + 10, NULL, 'n3'),"
            + " (4, 503, 'C', 'Env', 'EPA', 73, 'N-4', 'I', '2025-01-01', current_date - 5, NULL, 'n4');"
            + "INSERT INTO t_pur_regsupaptitude_fj VALUES (1, 1, 7001), (2, 1, 7002), (3, 3, 7003), (4, 2, 7004);"
            + "INSERT INTO t_perm_userorg VALUES (9, 'srm_supplier', 100), (9, 'srm_supplier', 200), (9, 'pur_order', 300);";

    /**
     * RequestContext reads these properties on each call, so clearing them keeps one test's org or
     * user out of the next.
     */
    @AfterEach
    void clearRequest() {
        System.clearProperty("srm.orgid");
        System.clearProperty("srm.userid");
    }

    /**
     * Drops the filter and column lines that come before the row count. Output without "rows: "
     * makes substring throw.
     */
    private static String rowsOf(String out) {
        return out.substring(out.indexOf("rows: "));
    }

    @Test
    void listsEveryQualificationEntrySoonestExpiryFirstWithTheDownloadText() throws Exception {
        Reports.load(ROWS);
        // The expired entry 4 (-5 days) comes first, then the two +10 entries, then entry 2 at
        // +100 days.
        String out = rowsOf(Reports.run("srm_qualificationreport"));
        assertTrue(out.startsWith("rows: 4\n1: supplier=503 | createorg=200 | name=Cogs | auditstatus=A | bdsupplier=9503 | enable=0 | aptitudetype=C |"
                + " aptitudename=Env | issueorg=EPA | aptitudenumber=N-4 | aptitudegrade=I | issuedate=2025-01-01 | dateto="), out);
        // Entry 4 has no attachments, yet its attachment cell still reads 下载.
        assertTrue(out.contains(" | aptitudenote=n4 | attachment=下载\n2: supplier=501 | createorg=100 | name=Acme |"), out);
        assertTrue(out.contains("\n3: supplier=502 |") && out.contains("\n4: supplier=501 | createorg=100 | name=Acme | auditstatus=C | bdsupplier=9501 |"
                + " enable=1 | aptitudetype=B |"), out);
    }

    @Test
    void eachFilterNarrowsTheEntries() throws Throwable {
        Reports.load(ROWS);
        // Org 200 holds only supplier 503.
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "org=200")).startsWith("rows: 1\n1: supplier=503 |"));
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "supplier=502,503")).matches("rows: 2\n1: supplier=503 .*\n2: supplier=502 .*\n"));
        // Empty items in the list are skipped, and types B and C match entries 2 and 4.
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "aptitudetypefilter=,B,,C")).matches("rows: 2\n1: supplier=503 .*\n2: supplier=501 .*aptitudetype=B .*\n"));
        // The new-mode type filter matches entry 2, the one entry holding 72.
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "newaptitudetypefilter=72")).matches("rows: 1\n1: supplier=501 .*aptitudetype=B .*\n"));
        // todate counts days to expiry and includes its bound. With 10, the two +10 entries and
        // the expired one stay and the +100 entry goes; with 9, only the expired entry remains.
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "todate=10")).matches("rows: 3\n1: supplier=503 .*\n2: supplier=501 .*\n3: supplier=502 .*\n"));
        assertTrue(rowsOf(Reports.run("srm_qualificationreport", "todate=9")).startsWith("rows: 1\n1: supplier=503 |"));
        // a days-until-expiry filter left blank is ignored
        ReportQueryParam blankTodate = new ReportQueryParam();
        // A null todate reaches the plugin as a blank filter item, which the report ignores, so
        // all four entries count.
        blankTodate.getFilter().addFilterItem("todate", null);
        int rows = 0;
        // try-with-resources closes the plugin's DataSet once the rows are counted.
        try (DataSet dataSet = new SrmQualificationReportListPlugin().query(blankTodate, null)) {
            for (; dataSet.hasNext(); dataSet.next()) {
                rows++;
            }
        }
        assertEquals(4, rows);
    }

    @Test
    void formDefaultsTheOrgOfTheRequestAndShowsTheFieldsOfTheQualificationMode() throws Exception {
        System.setProperty("srm.orgid", "100");
        Reports.load(ROWS);
        String old = Reports.run("srm_qualificationreport");
        // With srm.orgid set to 100, the org filter defaults to 100, leaving the three entries of
        // suppliers 501 and 502.
        assertTrue(old.contains("filter org = 100\n") && old.contains("rows: 3\n"), old);
        // Without an enableNewQualification row, the old-mode filter and column show and the
        // new-mode ones are hidden.
        assertTrue(old.contains("\nfilter aptitudetypefilter\nfilter newaptitudetypefilter (hidden)\n"), old);
        assertTrue(old.contains("\ncolumn aptitudetype\n") && old.contains("\ncolumn aptitudetype1 (hidden)\ncolumn quaclass (hidden)\n"), old);
        // Reloading with enableNewQualification set to Y swaps which filters and columns are
        // hidden.
        Reports.load(ROWS + "INSERT INTO t_pur_updateparamconfig VALUES (1, 'enableNewQualification', 'Y');");
        String updated = Reports.run("srm_qualificationreport");
        assertTrue(updated.contains("\nfilter aptitudetypefilter (hidden)\nfilter newaptitudetypefilter\n"), updated);
        assertTrue(updated.contains("\ncolumn aptitudetype (hidden)\n") && updated.contains("\ncolumn aptitudetype1\ncolumn quaclass\n"), updated);
        // In new mode, entry 1's 71 shows under aptitudetype1.
        assertTrue(updated.contains(" enable=1 | aptitudename=ISO | issueorg=CNAS | aptitudetype1=71 | quaclass= |"), updated);
    }

    @Test
    void pickersOfferTheViewableOrgsAndTheSuppliersOfTheChosenOrg() throws Exception {
        System.setProperty("srm.userid", "9");
        Reports.load(ROWS);
        String out = Reports.run("srm_qualificationreport", "org=200", "--f7", "org", "--f7", "supplier");
        // User 9 may view orgs 100 and 200 for srm_supplier. With org 200 chosen, the supplier
        // picker offers its one supplier, 503.
        assertTrue(out.endsWith("f7 org: id in (100, 200)\nf7 supplier: id in (503)\n"), out);
    }

    @Test
    void hyperlinksOpenTheSupplierAndTheAttachmentsOfTheEntry() throws Exception {
        // Entry 5, for supplier 502 with no aptitude type, expires in 200 days and so sorts last
        // of org 100's four entries.
        Reports.load(ROWS + "INSERT INTO t_pur_regsupaptitude VALUES (5, 502, NULL, 'Misc', 'MEM', NULL, 'N-5', 'I', '2025-01-01', current_date + 200, NULL, 'n5');");
        // Each --click gives a row number and a column. Rows 1, 3 and 4 are entries 1, 2 and 5.
        String out = Reports.run("srm_qualificationreport", "org=100", "--click", "1", "supplier", "--click", "1", "attachment",
                "--click", "3", "attachment", "--click", "4", "attachment");
        // The supplier link opens supplier 501 in view status in a new main tab.
        assertTrue(out.contains("click 1 supplier\nshow srm_supplier MainNewTabPage {pkId=501, status=VIEW}\n"), out);
        // The attachment link opens a modal download form for the entry's supplier, listing that
        // entry's attachment ids in v. (?s) lets .* span line breaks.
        assertTrue(out.matches("(?s).*\nclick 1 attachment\nshow srm_attachment_download Modal \\{attKey=attachmentfield, billPkId=501,"
                + " entityNum=srm_supplier, .*tableName=t_pur_regsupaptitude_fj, .*v=\\[7001, 7002\\]}\n"
                + "click 3 attachment\nshow srm_attachment_download Modal \\{.* billPkId=501, .*v=\\[7004\\]}\n"
                // an entry with no aptitude type opens the form with no attachments
                + "click 4 attachment\nshow srm_attachment_download Modal \\{.* billPkId=502, .*v=\\[\\]}\n"), out);
    }
}
