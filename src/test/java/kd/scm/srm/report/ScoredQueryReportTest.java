/*
 * Checks srm_scoredqueryreport, which lists the score detail lines a user has scored, with each
 * line's bill and supplier, and takes an optional bill-date range.
 */
package kd.scm.srm.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScoredQueryReportTest {

    @BeforeAll
    static void rows() throws Exception {
        // User 7 scored details 111, 211 and 311. Detail 212 belongs to scorer 8 and 312 is marked
        // '0' in fscored, so neither is listed.
        Reports.load("INSERT INTO t_pur_score (fid, fbillno, fsupplierid, fbilldate) VALUES"
                + " (1, 'SC-1', 501, '2026-03-10 23:30'), (2, 'SC-2', 502, '2026-03-12 09:00'), (3, 'SC-3', 503, '2026-03-09 09:00');"
                + "INSERT INTO t_pur_scoreentry (fentryid, fid, findexid) VALUES (11, 1, 1001), (21, 2, 1001), (31, 3, 1002);"
                + "INSERT INTO t_pur_scoredetail (fdetailid, fentryid, fscore, fscorerid, fscored) VALUES"
                + " (111, 11, 80.5, 7, '1'), (211, 21, 70, 7, '1'), (212, 21, 75, 8, '1'), (311, 31, 60, 7, '1'), (312, 31, 65, 7, '0');");
    }

    @Test
    void listsTheScoredDetailLinesOfTheUserNewestBillFirst() throws Exception {
        String out = Reports.run("srm_scoredqueryreport", "userid=7");
        assertTrue(out.contains("rows: 3\n"), out);
        // Rows run newest bill date first (SC-2, SC-1, SC-3), and bill dates print with seconds.
        assertTrue(out.matches("(?s).*\n1: billno=SC-2 \\|.*\\| evaindex=1001 \\|.*\\| score=70 \\|.*\\| scorer=7 .*"
                + "\n2: billno=SC-1 \\|.*\\| supplier=501 \\|.*billdate=2026-03-10 23:30:00 .*\\| score=80.5 .*"
                + "\n3: billno=SC-3 \\|.*\\| score=60 .*"), out);
    }

    @Test
    void keepsTheBillsFromTheFirstDateThroughTheWholeSecondOnlyWhenBothAreSet() throws Exception {
        // SC-1, dated 23:30 on the 10th, is kept when both dates are the 10th, so the to-date
        // covers its whole day.
        String both = Reports.run("srm_scoredqueryreport", "userid=7", "evadatefrom=2026-03-10", "evadateto=2026-03-10");
        assertTrue(both.contains("rows: 1\n1: billno=SC-1 "), both);
        assertTrue(Reports.run("srm_scoredqueryreport", "userid=7", "evadatefrom=2026-03-11", "evadateto=2026-03-12").contains("rows: 1\n1: billno=SC-2 "));
        // With only one date set, no date filter applies and all three rows remain.
        assertTrue(Reports.run("srm_scoredqueryreport", "userid=7", "evadatefrom=2026-03-11").contains("rows: 3\n"));
        assertTrue(Reports.run("srm_scoredqueryreport", "userid=7", "evadateto=2026-03-09").contains("rows: 3\n"));
    }
}
