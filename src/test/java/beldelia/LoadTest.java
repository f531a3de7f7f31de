/*
 * Runs the load command end to end against the database and checks both the stored rows and the
 * files it moves. Before each test, settings copies dec.properties into a temporary folder, with
 * every setting whose name contains "Path" placed under that folder. It then points dec.config at
 * the copy and empties both tables. Params.getProperty rereads the file on each call, so the copy
 * takes effect at once and clear restores the default afterwards. Each test places the source PDF
 * and ZIP, runs load, and compares query results and archived files.
 */
package beldelia;

import static beldelia.Declaratii.declaratie;
import static beldelia.Declaratii.run;
import static beldelia.Declaratii.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dec.Params;

/**
 * Needs the database of the README, emptied before each test; the folders lie in a temporary one.
 */
class LoadTest {
   @TempDir
   Path _dir;

   @BeforeEach
   void settings() throws Exception {
      Properties settings = new Properties();
      // The relative name reads dec.properties from the current folder, before dec.config is set.
      try (Reader in = new FileReader("dec.properties")) {
         settings.load(in);
      }
      for (String name : settings.stringPropertyNames()) {
         if (name.contains("Path")) {
            // Path.resolve keeps an absolute value unchanged, so only relative folders are moved
            // under the temporary one.
            settings.setProperty(name, _dir.resolve(settings.getProperty(name)).toString());
         }
      }
      try (Writer out = new FileWriter(_dir.resolve("dec.properties").toFile())) {
         settings.store(out, null);
      }
      System.setProperty("dec.config", _dir.resolve("dec.properties").toString());
      // This runs after dec.config is set, so the connection uses the database settings from the
      // copy.
      emptyTables();
   }

   private static void emptyTables() throws Exception {
      // f01 rows point at bilant1025 through bilant1025_id, so they are deleted first.
      sql("delete from f01");
      sql("delete from bilant1025");
   }

   @AfterEach
   void clear() {
      // Without this, tests that run later would keep reading a copy inside a deleted temporary
      // folder.
      System.clearProperty("dec.config");
   }

   /**
    * Statements that return no rows yield null. For queries, columns are joined by "|" and every
    * row ends in "\n", and an SQL NULL prints as "null". For example, the auditor columns of
    * versions 0 and 1 give "null|null".
    */
   private static String sql(String query) throws Exception {
      try (Connection connection = DriverManager.getConnection(Params.getProperty("db.url"), Params.getProperty("db.user"), Params.getProperty("db.password"))) {
         Statement statement = connection.createStatement();
         if (!statement.execute(query)) {
            return null;
         }
         ResultSet rs = statement.getResultSet();
         StringBuilder rows = new StringBuilder();
         while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
               rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : "\n");
            }
         }
         return rows.toString();
      }
   }

   private Path file(String setting, String name) {
      // The copied settings are already absolute, so this only appends name; an empty name returns
      // the folder itself.
      return _dir.resolve(Params.getProperty(setting)).resolve(name);
   }

   /**
    * Puts DECID.pdf and NN/DECID.zip in the source folders.
    */
   private void sources(long decId, boolean pdf, boolean zip) throws Exception {
      // The ZIP sits in a subfolder named by the last two digits of decId, zero padded: 1234507
      // gives 07 and 9 gives 09. The contents name the decId, so a test can tell which file was
      // archived.
      if (pdf) {
         Files.createDirectories(file("sursaaixPath", ""));
         Files.writeString(file("sursaaixPath", decId + ".pdf"), "pdf " + decId);
      }
      if (zip) {
         Files.createDirectories(file("sursaZipPath", String.format("%02d", decId % 100)));
         Files.writeString(file("sursaZipPath", String.format("%02d/%d.zip", decId % 100, decId)), "zip " + decId);
      }
   }

   private String load(String xml, long decId) throws Exception {
      return run("load", write(_dir, xml).toString(), Long.toString(decId));
   }

   @Test
   void loadStoresTheDeclarationAndArchivesItsFiles() throws Exception {
      // Suffix of the archive settings used by versions 0, 1 and 2 for year 2014.
      String[] archives = { "", "_2012", "_2015" };
      for (int version = 0; version < 3; version++) {
         // Sources are placed again each round because a successful load moves the ZIP away while
         // the PDF stays.
         sources(1234507, true, true);
         assertEquals("ok\nexit=0", load(declaratie(version), 1234507));
         String id = sql("select id from bilant1025").trim();
         assertEquals("1234507|12|2014|12345674|Firma SRL|6201|22|22|21|22|" + (version == 2 ? "Audit SRL|12345682" : "null|null") + "|5000\n",
               sql("select dec_id, luna, an, cui, den, caen, codtt, codjj, codpp, calit_intocmit, nume_auditor, cui_auditor, totalplata_a from bilant1025"));
         assertEquals(id + "|5000|300|5000|300|0\n", sql("select bilant1025_id, f01_0012, f01_0602, f01_0712, f02_0012, f02_0022 from f01"));
         assertEquals("pdf 1234507", Files.readString(file("bilantpdfPath" + archives[version], "S1025/74/" + id + ".pdf")));
         assertEquals("zip 1234507", Files.readString(file("bilantPath" + archives[version], "S1025/74/" + id + ".zip")));
         assertTrue(Files.exists(file("sursaaixPath", "1234507.pdf")));
         assertFalse(Files.exists(file("sursaZipPath", "07/1234507.zip")));
         // Emptying is needed here, or the next version, with the same cui and year, would be
         // refused.
         emptyTables();
      }
   }

   @Test
   void archiveFolderFollowsTheYearInVersion2() throws Exception {
      // Each entry pairs the year written in the declaration with the suffix of the archive
      // settings expected for it.
      String[][] years = { { "2012", "_2013" }, { "2013", "_2014" }, { "2015", "_2015" }, { "2016", "" } };
      for (String[] year : years) {
         sources(42, true, true);
         assertEquals("ok\nexit=0", load(declaratie(2, "an=\"2014\"", "an=\"" + year[0] + "\""), 42));
         // Tables are not emptied between rounds; the distinct years keep loads from being refused
         // and let the row be found by year.
         String id = sql("select id from bilant1025 where an = " + year[0]).trim();
         assertTrue(Files.exists(file("bilantpdfPath" + year[1], "S1025/74/" + id + ".pdf")), year[0]);
         assertTrue(Files.exists(file("bilantPath" + year[1], "S1025/74/" + id + ".zip")), year[0]);
      }
   }

   @Test
   void sameCuiAndYearIsRefused() throws Exception {
      sources(7, true, true);
      assertEquals("ok\nexit=0", load(declaratie(0), 7));
      String id = sql("select id from bilant1025").trim();
      sources(8, true, true);
      // Version 1 keeps the same cui and year as the first load.
      String output = load(declaratie(1), 8);
      assertTrue(output.startsWith("3\t\tcui\tdeclaratia pentru acelasi cui si an exista deja (id " + id + ")\n"), output);
      assertTrue(output.endsWith("exit=1"), output);
      // The first row is still the only one, and the refused load added no f01 row.
      assertEquals(id + "\n", sql("select id from bilant1025"));
      assertEquals("1\n", sql("select count(*) from f01"));
   }

   @Test
   void nothingIsStoredWithErrorsOrMissingFiles() throws Exception {
      sources(9, true, true);
      String output = load(declaratie(2, "totalPlata_A=\"5000\"", "totalPlata_A=\"1\""), 9);
      // A rule error stops the load before the source ZIP is moved.
      assertTrue(output.startsWith("1\tR20\t") && output.endsWith("exit=1"), output);
      assertTrue(Files.exists(file("sursaZipPath", "09/9.zip")));

      sources(10, false, true);
      output = load(declaratie(0), 10);
      assertTrue(output.startsWith("3\t\t\tcale sursa PDF (") && output.endsWith("exit=1"), output);

      sources(11, true, false);
      output = load(declaratie(1), 11);
      assertTrue(output.startsWith("3\t\t\tcale sursa ZIP (") && output.endsWith("exit=1"), output);
      assertEquals("0\n", sql("select count(*) from bilant1025"));
      assertEquals("0\n", sql("select count(*) from f01"));
      // The version 1 load failed on its ZIP although its PDF existed, and this checks that no PDF
      // reached its archive folder.
      try (var pdfs = Files.walk(_dir.resolve(Params.getProperty("bilantpdfPath_2012")))) {
         assertEquals(0, pdfs.filter(Files::isRegularFile).count());
      }
   }
}
