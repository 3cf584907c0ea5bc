/*
 * Checks the per-plan evaluation report srm_evaplanreport and the batch report
 * srm_evaplanbatchreport against one set of rows loaded before any test. Each test calls
 * Reports.run with the report name and key=value arguments, then asserts on the printed text: the
 * tree of group and column lines, the "rows: n" count, and numbered rows of field=value cells
 * separated by " | ". Both reports share the index types, classes and indexes. The per-plan report
 * reads plans in t_pur_evaplan, the batch report reads plans in t_srm_evaplan, and both read
 * scores from t_pur_score and t_pur_scoreentry.
 */
package kd.scm.srm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EvaplanReportsTest {

    /**
     * Runs once for the class, and every test reads these rows. Indexes 1001 and 1002 sit under
     * type 7, in classes 70 and 71, and 1003 sits under type 8 in class 80; this is the column
     * tree the tests expect.
     */
    @BeforeAll
    static void rows() throws Exception {
        // Plan 2001 owns scores 1 to 3: suppliers 501 and 502 on material 401, and 501 on material
        // 402. Plan 2002 owns scores 4 and 5, and only score 1 has a t_pur_score_a row. Batch
        // plans 3001 and 3002 own scores 11 to 13, and score 13 has no entry line for index 1002.
        Reports.load("INSERT INTO t_srm_indextype VALUES (7, 'T7', 'Quality'), (8, 'T8', 'Delivery');"
                + "INSERT INTO t_srm_indexclass VALUES (70, 'C70', 'Inspection'), (71, 'C71', 'Complaints'), (80, 'C80', 'On time');"
                + "INSERT INTO t_srm_index VALUES (1001, 'I1', 'Pass rate', 7, 70), (1002, 'I2', 'Complaints', 7, 71), (1003, 'I3', 'On time', 8, 80);"
                // evaluation plans 2001 (method A) and 2002 (method B)
                + "INSERT INTO t_pur_evaplan (fid, fevamethod) VALUES (2001, 'A'), (2002, 'B');"
                + "INSERT INTO t_pur_evaplanentry VALUES (1, 2001, 501), (2, 2001, 502), (3, 2002, 501);"
                + "INSERT INTO t_pur_score (fid, fsupplierid, fmaterialid, ftaskbillid, fsumscore, fcalgradeid) VALUES"
                + " (1, 501, 401, 2001, 87.456, 61), (2, 502, 401, 2001, 90.119, 62), (3, 501, 402, 2001, 70.5, 63), (4, 501, 401, 2002, 50, 61), (5, 502, 401, 2002, 60, 61);"
                + "INSERT INTO t_pur_score_a VALUES (1, 'keep', 'fine');"
                + "INSERT INTO t_pur_scoreentry (fentryid, fid, findexid, ffinalscore) VALUES (11, 1, 1001, 30.456), (12, 1, 1002, 27.001),"
                + " (13, 1, 1003, 29.999), (21, 2, 1001, 31.119), (22, 2, 1002, 29), (23, 2, 1003, 30), (31, 3, 1001, 20.5), (32, 3, 1002, 20),"
                + " (33, 3, 1003, 30), (41, 4, 1001, 50), (42, 4, 1002, 40.129), (51, 5, 1001, 60);"
                // batch evaluation plans 3001 and 3002
                + "INSERT INTO t_srm_evaplan (fid, fevamethod) VALUES (3001, 'A'), (3002, 'A');"
                + "INSERT INTO t_srm_evaplanentry VALUES (1, 3001, 501, 301, 401, 801, 901), (2, 3001, 502, 302, 402, 801, 902), (3, 3002, 503, 301, 403, 802, 903);"
                + "INSERT INTO t_pur_score (fid, fbillno, fsupplierid, fcategoryid, fmaterialid, fschemeid, fgradeid, ftaskbillid, ftaskbillno, fsumscore) VALUES"
                + " (11, 'ST-11', 501, 301, 401, 801, 901, 3001, 'EB-1', 88.888), (12, 'ST-12', 502, 302, 402, 801, 902, 3001, 'EB-1', 92.5),"
                + " (13, 'ST-13', 503, 301, 403, 802, 903, 3002, 'EB-2', 75);"
                + "INSERT INTO t_pur_scoreentry (fentryid, fid, findexid, ffinalscore) VALUES (111, 11, 1001, 30.456), (112, 11, 1002, 28.432),"
                + " (113, 11, 1003, 30), (121, 12, 1001, 32), (122, 12, 1002, 30.5), (123, 12, 1003, 30), (131, 13, 1001, 25), (132, 13, 1003, 50);");
    }

    @Test
    void planReportHasARowPerSupplierAndMaterialAndAColumnPerIndexUnderTypeAndClass() throws Exception {
        String out = Reports.run("srm_evaplanreport", "evplan.id=2001");
        // Index columns nest under their class group, which nests under its type group. The total
        // column sunscore follows the last index.
        assertTrue(out.contains("column supplier\ncolumn material\ngroup 7 Quality\n  group 70 Inspection\n    column 1001 Pass rate\n"
                + "  group 71 Complaints\n    column 1002 Complaints\ngroup 8 Delivery\n  group 80 On time\n    column 1003 On time\ncolumn sunscore\n"), out);
        // Values are cut to two decimals, not rounded: final score 31.119 prints as 31.11, sum
        // 90.119 as 90.11, and 29 as 29.00. In this data the expected order (90.119, then 87.456,
        // then 70.5) is descending sum score.
        assertTrue(out.contains("rows: 3\n"
                + "1: supplier=502 | material=401 | 1001=31.11 | 1002=29.00 | 1003=30.00 | sunscore=90.11 | grade=62 |"), out);
        // Score 1's t_pur_score_a row supplies suggestion=keep and auditopinion=fine. Here 87.456
        // prints as 87.45 and 29.999 as 29.99, again cut rather than rounded.
        assertTrue(out.contains("\n2: supplier=501 | material=401 | 1001=30.45 | 1002=27.00 | 1003=29.99 | sunscore=87.45 | grade=61 | supgrade= | suggestion=keep | auditgrade= | auditopinion=fine\n"
                + "3: supplier=501 | material=402 | 1001=20.50 |"), out);
    }

    @Test
    void planReportGroupsMethodBPlansTooAndShowsNoRowsWithoutAPlan() throws Exception {
        // Plan 2002 uses method B, and its scores only have lines for indexes 1001 and 1002. The
        // expected row goes from 1002 straight to sunscore, so index 1003 gets no column here.
        String methodB = Reports.run("srm_evaplanreport", "evplan.id=2002");
        // supplier 502 has no score for index 1002: its cell stays empty
        assertTrue(methodB.contains("rows: 2\n1: supplier=502 | material=401 | 1001=60.00 | 1002= | sunscore=60.00 |"), methodB);
        // With no evplan.id argument the report prints no rows.
        assertTrue(Reports.run("srm_evaplanreport").contains("rows: 0\n"));
    }

    @Test
    void batchReportHasARowPerSupplierCategoryMaterialAndBillWithIndexColumnsAfterTheThird() throws Exception {
        // evplanIdStr names the batch plans as a comma-separated list.
        String out = Reports.run("srm_evaplanbatchreport", "evplanIdStr=3001,3002");
        // The index tree comes after supplier, category and material, and the bill-number columns
        // follow it.
        assertTrue(out.contains("column material\ngroup 7 Quality\n  group 70 Inspection\n    column 1001 Pass rate\n"
                + "  group 71 Complaints\n    column 1002 Complaints\ngroup 8 Delivery\n  group 80 On time\n    column 1003 On time\ncolumn evaplanbillno\n"), out);
        // Unlike the per-plan report, batch values print as stored: 30.5 stays 30.5 and 32 shows
        // no decimals. evaplanbillno carries the score's ftaskbillno (EB-1) and evataskbillno its
        // fbillno (ST-12); scheme and grade are fschemeid 801 and fgradeid 902.
        assertTrue(out.contains("rows: 3\n"
                + "1: supplier=502 | category=302 | material=402 | 1001=32 | 1002=30.5 | 1003=30 | evaplanbillno=EB-1 | evataskbillno=ST-12 | sumscore=92.5 |"
                + " evagrade= | supgrade= | scheme=801 | grade=902 |"), out);
        // Score 11's 30.456 keeps all three decimals.
        assertTrue(out.contains("\n2: supplier=501 | category=301 | material=401 | 1001=30.456 |"), out);
        // Score 13 has no line for index 1002, so that cell is empty.
        assertTrue(out.contains("\n3: supplier=503 | category=301 | material=403 | 1001=25 | 1002= | 1003=50 | evaplanbillno=EB-2 | evataskbillno=ST-13 |"), out);
    }

    @Test
    void batchReportByTypeSumsTheFinalScoresOfEachType() throws Exception {
        // showrule=A switches to one column per index type, while B keeps the type, class and
        // index tree.
        for (String rule : new String[]{"showrule=A", "showrule=B"}) {
            String out = Reports.run("srm_evaplanbatchreport", "evplanIdStr=3001,3002", rule);
            boolean byType = rule.endsWith("A");
            // By type, the expected column order is type 8 (Delivery) before type 7 (Quality),
            // with no group lines.
            assertEquals(byType, out.contains("column material\ncolumn 8 Delivery\ncolumn 7 Quality\ncolumn evaplanbillno\n"), out);
            // Type 7 sums score 12's lines for 1001 and 1002: 32 + 30.5 = 62.5. Type 8 holds only
            // index 1003, so its value is 30.
            assertEquals(byType, out.contains("1: supplier=502 | category=302 | material=402 | 8=30 | 7=62.5 | evaplanbillno=EB-1 |"), out);
            assertEquals(byType, !out.contains("group 7 Quality"), out);
        }
    }

    @Test
    void eachBatchFilterNarrowsTheRowsAndTheIndexColumns() throws Exception {
        // Category 301 covers score 11 (supplier 501) and score 13 (supplier 503), so two rows
        // remain.
        String category = Reports.run("srm_evaplanbatchreport", "evplanIdStr=3001,3002", "categoryfilter=301");
        assertTrue(category.contains("rows: 2\n1: supplier=501 | category=301 |"), category);
        String[] filters = {"supplierfilter=503", "categoryfilter=301", "materialfilter=403", "schemefilter=802", "gradefilter=903"};
        for (int i = 0; i < filters.length; i++) {
            // Category 301 alone still leaves two rows, so the loop pairs it with material 403 to
            // reach score 13 alone. Every other filter gets a blank showrule=, which has to behave
            // as the tree layout for the expected cells 1001 and 1003 to match.
            String out = Reports.run("srm_evaplanbatchreport", "evplanIdStr=3001,3002", filters[i], i == 1 ? "materialfilter=403" : "showrule=");
            assertTrue(out.contains("rows: 1\n1: supplier=503 | category=301 | material=403 | 1001=25 | 1003=50 |"), filters[i] + out);
            // Score 13 has no line for index 1002. With only its row left, the Complaints class
            // and column vanish, so the index columns follow the filtered rows.
            assertFalse(out.contains("Complaints"), filters[i] + out);
        }
    }

    @Test
    void batchPickersOfferOnlyTheValuesOfTheNamedBatches() throws Exception {
        // The plan list holds empty items and plan 4000, which has no rows. Each --f7 asks for the
        // id set that the named picker offers.
        String out = Reports.run("srm_evaplanbatchreport", "evplanIdStr=3002,,4000,", "--f7", "supplierfilter", "--f7", "categoryfilter",
                "--f7", "materialfilter", "--f7", "schemefilter", "--f7", "gradefilter");
        // Each picker offers only the values in batch 3002's entry row (503, 301, 403, 802, 903),
        // printed in the order the pickers were asked for.
        assertTrue(out.endsWith("f7 supplierfilter: id in (503)\nf7 categoryfilter: id in (301)\nf7 materialfilter: id in (403)\n"
                + "f7 schemefilter: id in (802)\nf7 gradefilter: id in (903)\n"), out);
    }
}
