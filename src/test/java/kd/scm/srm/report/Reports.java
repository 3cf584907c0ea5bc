package kd.scm.srm.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import kd.bos.db.DB;
import kd.bos.report.ReportHost;

/**
 * Test helper: loads the schema afresh with the given rows, and runs the report host as its start
 * command does, returning what it prints.
 */
final class Reports {

    static void load(String rows) throws Exception {
        try (Connection connection = DB.getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(Files.readString(Path.of("src/main/resources/schema.sql")) + rows);
        }
    }

    static String run(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportHost.run(args, new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }
}
