/*
 * Checks two reports for group evaluation plans: the overview srm_groupevaplanovreport, one row
 * per plan that a group plan sends, and the supplier report srm_groupevaplanreport, one row per
 * score. Group plan 5001 sends plans from t_pur_evaplan and group plan 5002 sends batch plans from
 * t_srm_evaplan. The tests pass type=1 for the first kind and type=3 for the second. Org entries
 * supply evaorg and evaperson (persons 11 to 14), and the counts depend on each score's
 * fbizstatus.
 */
package kd.scm.srm.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GroupEvaplanReportsTest {

    /**
     * Plan 2101 has seven scores with statuses A, D, E, F, G, H and Z, and plan 2102 has two.
     * t_srm_groupscorerptentry ties report 6001 to score 2 only.
     */
    @BeforeAll
    static void rows() throws Exception {
        // Group 5001 sends plans 2101 (org 100) and 2102 (org 200); group 5002 sends batch plans 3101 and 3102.
        Reports.load("INSERT INTO t_srm_groupevaplan VALUES (5001, 'GP-1'), (5002, 'GP-2');"
                + "INSERT INTO t_srm_evaorgentry VALUES (1, 5001, 100, 11), (2, 5001, 200, 12), (3, 5002, 100, 13), (4, 5002, 200, 14);"
                + "INSERT INTO t_pur_evaplan VALUES (2101, 'EP-100', 'C', 100, 'A', 5001), (2102, 'EP-200', 'B', 200, 'A', 5001);"
                + "INSERT INTO t_srm_evaplan VALUES (3101, 'EB-100', 'C', 100, 'A', 5002), (3102, 'EB-200', 'C', 200, 'A', 5002);"
                + "INSERT INTO t_pur_score (fid, fbillno, forgid, ftaskbillid, fbizstatus, fsupplierid, fsumscore, fcalgradeid, ftrialresult) VALUES"
                + " (1, 'S01', 100, 2101, 'A', 501, 10, 61, 'pass'), (2, 'S02', 100, 2101, 'D', 502, 20, 62, 'pass'), (3, 'S03', 100, 2101, 'E', 503, 30, 61, ''),"
                + " (4, 'S04', 100, 2101, 'F', 504, 40, 61, ''), (5, 'S05', 100, 2101, 'G', 505, 50, 61, ''), (6, 'S06', 100, 2101, 'H', 506, 60, 61, ''),"
                + " (7, 'S07', 100, 2101, 'Z', 507, 70, 61, ''), (8, 'S08', 200, 2102, 'D', 501, 80, 61, ''), (9, 'S09', 200, 2102, 'G', 502, 90, 61, ''),"
                + " (10, 'S10', 100, 3101, 'Z', 501, 15, 61, ''), (11, 'S11', 100, 3101, 'H', 502, 25, 61, ''), (12, 'S12', 200, 3102, 'B', 503, 35, 61, '');"
                + "INSERT INTO t_pur_scoreentry (fentryid, fid, findexid) VALUES (1, 1, 1001), (2, 1, 1002), (3, 2, 1001), (4, 2, 1002);"
                + "INSERT INTO t_srm_groupscorerptentry VALUES (1, 6001, 2);");
    }

    @Test
    void overallReportCountsTheScoreTasksOfEachPlanByStatus() throws Exception {
        String out = Reports.run("srm_groupevaplanovreport", "groupevplanid=5001", "type=1");
        assertTrue(out.contains("rows: 2\n"), out);
        // Plan 2101's counts come from its seven tasks. evacompleted is 0 because scored plus
        // terminated, 5 + 1, falls short of 7.
        assertTrue(out.contains(": evaorg=100 | evaperson=11 | evaplanbillno=EP-100 | evaplanstatus=C | evatasknums=7 | scoredtasknums=5 |"
                + " terminatetasknums=1 | pendingfirstexamtasknums=1 | firstexamtasknums=2 | pendingapptasknums=1 | approvedtasknums=2 | evacompleted=0\n"), out);
        // A count of zero prints as an empty cell, not 0. Plan 2102's two tasks are both scored,
        // giving evacompleted=1.
        assertTrue(out.contains(": evaorg=200 | evaperson=12 | evaplanbillno=EP-200 | evaplanstatus=B | evatasknums=2 | scoredtasknums=2 |"
                + " terminatetasknums= | pendingfirstexamtasknums=1 | firstexamtasknums= | pendingapptasknums= | approvedtasknums=1 | evacompleted=1\n"), out);
    }

    @Test
    void overallReportOfBatchPlansCompletesWhenEveryTaskIsScoredOrTerminated() throws Exception {
        // type=3 selects the batch plans of group 5002.
        String out = Reports.run("srm_groupevaplanovreport", "groupevplanid=5002", "type=3");
        assertTrue(out.contains(": evaorg=100 | evaperson=13 | evaplanbillno=EB-100 | evaplanstatus=C | evatasknums=2 | scoredtasknums=1 |"
                + " terminatetasknums=1 |"), out);
        // Batch plan 3101 has 1 scored task plus 1 terminated task, which equals its 2 tasks, so
        // evacompleted is 1.
        assertTrue(out.contains("approvedtasknums=1 | evacompleted=1\n"), out);
        // Plan 3102's one task counts as neither scored nor terminated, so its flag stays 0.
        assertTrue(out.contains(": evaorg=200 | evaperson=14 | evaplanbillno=EB-200 | evaplanstatus=C | evatasknums=1 | scoredtasknums= |"), out);
        assertTrue(out.contains("approvedtasknums= | evacompleted=0\n"), out);
        // type=1 on a group that sends only batch plans gives no rows.
        assertTrue(Reports.run("srm_groupevaplanovreport", "groupevplanid=5002", "type=1").contains("rows: 0\n"));
    }

    @Test
    void supplierReportListsTheScoresOfEachOrgButTheTerminatedNewestBillFirst() throws Exception {
        String out = Reports.run("srm_groupevaplanreport", "groupevplanid=5001", "type=1");
        // Eight of the nine scores of plans 2101 and 2102 appear. The expected order runs from
        // bill S09 down to S01, so row 1 is S09 (org 200, sum 90).
        assertTrue(out.contains("rows: 8\n1: evaorg=200 | evaperson=12 | supplier=502 | category= | material= | sumscore=90 |"), out);
        // Row 7 is score 2 (S02), the one score linked to report 6001, and it carries trial result
        // pass and calgrade 62.
        assertTrue(out.contains("\n7: evaorg=100 | evaperson=11 | supplier=502 | category= | material= | sumscore=20 | calgrade=62 | supgrade= |"
                + " trialresult=pass | auditgrade= | auditresult= | groupevarptno=6001\n8: evaorg=100 | evaperson=11 | supplier=501 |"), out);
        // The score left out is S07, the only score in plan 2101 with status Z. In the batch run
        // S10, also Z, is left out the same way.
        assertTrue(!out.contains("supplier=507"), out);
        String batch = Reports.run("srm_groupevaplanreport", "groupevplanid=5002", "type=3");
        assertTrue(batch.contains("rows: 2\n1: evaorg=200 | evaperson=14 | supplier=503 |"), batch);
        assertTrue(batch.contains("\n2: evaorg=100 | evaperson=13 | supplier=502 |"), batch);
    }
}
