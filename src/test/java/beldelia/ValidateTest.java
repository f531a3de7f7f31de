/*
 * Checks the text that the validate and extract commands print, without any database. Each test
 * edits the valid declaration, writes it to a temporary folder and compares Main's output. Error
 * lines are tab separated: a leading 1, 2 or 3, a rule code, an attribute name and a message.
 * assertErrors checks that each expected error appears and that there are no others. A valid
 * declaration prints "ok" and its name=value summary.
 */
package beldelia;

import static beldelia.Declaratii.declaratie;
import static beldelia.Declaratii.run;
import static beldelia.Declaratii.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateTest {
   @TempDir
   Path _dir;

   private String validate(int version, String... changes) throws Exception {
      return run("validate", write(_dir, declaratie(version, changes)).toString());
   }

   /**
    * Error lines are counted by their leading digit and tab, so summary lines never count. One
    * unexpected extra error fails the test even when every expected one is present.
    */
   private static void assertErrors(String output, String... errors) {
      for (String error : errors) {
         // The supplier builds the failure message only when the check fails.
         assertTrue(output.contains(error), () -> "lipseste " + error + " din\n" + output);
      }
      assertEquals(errors.length, output.lines().filter(l -> l.matches("[123]\t.*")).count(), output);
      assertTrue(output.endsWith("exit=1"), output);
   }

   @Test
   void validDeclarationPrintsOkAndSummary() throws Exception {
      for (int version = 0; version < 3; version++) {
         String output = validate(version);
         assertTrue(output.startsWith("ok\ntipPerioada=L\nluna=12\nperioada=12\nan=2014\ncif=12345674\ndenumire=Firma SRL\n"), output);
         // calit_intocmit 22 appears with its label, and sumaControl repeats totalPlata_A.
         assertTrue(output.contains("\nfunctieDeclar=22 - Contabil autorizat\nsumaControl=5000\nregCom=J22/100/2010\ncaen=6201\n"), output);
         assertTrue(output.contains("\ncodPP=21 - Societate comerciala cu capital privat romanesc\n"), output);
         assertTrue(output.endsWith("total_pasiv=5000\nprofit_pierdere=300\nexit=0"), output);
         // Auditor lines appear only for version 2, the only one whose text has them.
         assertEquals(version == 2, output.contains("\nnume_auditor=Audit SRL\ninreg_auditor=A100\ncui_auditor=12345682\n"), output);
      }
   }

   @Test
   void extractPrintsThePeriodWithItsErrors() throws Exception {
      assertEquals("ok\ntipPerioada=L\nluna=12\nperioada=12\nan=2014\nexit=0", run("extract", write(_dir, declaratie(2)).toString()));
      // Of the three broken attributes only luna is reported, because extract checks just the
      // period; perioada follows the changed luna as 11.
      String output = run("extract", write(_dir, declaratie(0, "luna=\"12\"", "luna=\"11\"", "cui=\"12345674\"", "cui=\"1\"", "codJJ=\"22\"", "codJJ=\"1\"")).toString());
      assertEquals("1\t\tluna\tatributul luna (11) nu este in intervalul 12 - 12\ntipPerioada=L\nluna=11\nperioada=11\nan=2014\nexit=1", output);
   }

   @Test
   void attributeErrors() throws Exception {
      // Replacing " nume_dir=..." with an empty text removes the attribute, and codPP="" leaves it
      // present but empty.
      String output = validate(1, "an=\"2014\"", "an=\"2011\"", "den=\"Firma SRL\"", "den=\"Firma SRL\" zona=\"x\"", " nume_dir=\"Ionescu Ana\"", "",
            "regCom=\"J22/100/2010\"", "regCom=\" \"", "telefon=\"0232111222\"", "telefon=\"0232111222333444\"", "caen=\"6201\"", "caen=\"6200\"",
            "codTT=\"22\"", "codTT=\"45\"", "F01_0602=\"300\"", "F01_0602=\"3x\"", "codPP=\"21\"", "codPP=\"\"");
      // The rules show an unreadable number such as 3x as 0 and an unknown codTT as 0, so R3 and
      // R14.1 fail as well.
      assertErrors(output,
            "1\t\tan\tatributul an (2011) nu este in intervalul 2012 - 2100",
            "1\t\tzona\tatributul zona este necunoscut",
            "1\t\tnume_dir\tatributul nume_dir lipseste",
            "1\t\tcodPP\tatributul codPP nu este completat",
            "1\t\ttelefon\tatributul telefon are mai mult de 15 caractere",
            "1\t\tcaen\tatributul caen (6200) nu este in nomenclator",
            "1\t\tcodTT\tatributul codTT (45) nu este in nomenclator",
            "1\t\tF01_0602\tatributul F01_0602 (3x) nu este numar intreg",
            "1\tR3\t\tF01_0602 (0) = F02_0012 - F02_0022 (300)",
            "1\tR14.1\t\tDaca bifa_MC (0) = 0 (0) atunci codJJ (22) = codTT (0)");
   }

   @Test
   void cuiControlDigit() throws Exception {
      for (String cui : new String[] { "12345675", "02345674", "1", "12345678901", "1234567A" })
         assertErrors(validate(0, "cui=\"12345674\"", "cui=\"" + cui + "\""), "1\t\tcui\tatributul cui (" + cui + ") nu este un CUI valid");
      // A short cui of two digits is accepted.
      assertTrue(validate(0, "cui=\"12345674\"", "cui=\"19\"").startsWith("ok\n"));
   }

   @Test
   void structureErrors() throws Exception {
      String f01 = "<F01 F01_0012=\"5000\" F01_0602=\"300\" F01_0712=\"5000\"/>";
      assertErrors(validate(0, f01, "<F01 F01_0012=\"5000\" F01_0602=\"300\" F01_0712=\"5000\"><Nota/></F01>"),
            "2\t\t\ttagul Nota este necunoscut");
      // With F01 removed, F02 comes first and is reported out of place. Rules then read F01 values
      // as 0, which breaks R3 and R20.
      assertErrors(validate(1, f01, ""),
            "2\t\t\ttagul <F02> nu este permis in aceasta pozitie", "2\t\t\ttagul F01 lipseste",
            "1\tR3\t\tF01_0602 (0) = F02_0012 - F02_0022 (300)", "1\tR20\t\ttotalPlata_A (5000) = F01_0712 (0)");
      assertErrors(validate(2, f01, f01 + f01),
            "2\t\t\ttagul F01 apare de mai mult de 1 ori", "2\t\t\ttagul <F01> nu este permis in aceasta pozitie");
      // Dropping the closing tag makes the XML unreadable, and the message carries the parser's
      // line number.
      assertErrors(validate(0, "</Bilant1025>", ""), "2\t\t\tfisier XML incorect, linia 6: ");
      assertErrors(validate(0, "declaratie:v1", "declaratie:v4"), "2\t\t\tnamespace necunoscut: mfp:anaf:dgti:s1025:declaratie:v4");
      assertTrue(run("validate").startsWith("utilizare:"));
      // A decId that is not a number, or a file that is not there, ends with exit 1.
      assertTrue(run("load", "x.xml", "12a").endsWith("exit=1"));
   }

   @Test
   void rulesOfTheDeclaration() throws Exception {
      String[] mc = { "bifaMC=\"0\"", "bifaMC=\"1\"" };
      // With bifaMC 0, codJJ must equal codTT; 21 against 22 fails R14.1.
      assertErrors(validate(0, "codJJ=\"22\"", "codJJ=\"21\""), "1\tR14.1\t\tDaca bifa_MC (0) = 0 (0) atunci codJJ (21) = codTT (22)");
      // With bifaMC 1, codJJ must be 61 in version 1, and also in version 0 and in version 2 for
      // 2014. Version 2 for 2015 requires 41.
      assertErrors(validate(1, mc[0], mc[1]), "1\tR14.2\t\tDaca bifa_MC (1) <> 0 (0) atunci codJJ (22) = 61 (61)");
      assertTrue(validate(0, mc[0], mc[1], "codJJ=\"22\"", "codJJ=\"61\"").startsWith("ok\n"));
      assertErrors(validate(2, mc[0], mc[1], "codJJ=\"22\"", "codJJ=\"41\""), "1\tR14.2\t\tDaca bifa_MC (1) <> 0 (0) atunci codJJ (41) = 61 (61)");
      assertErrors(validate(2, mc[0], mc[1], "codJJ=\"22\"", "codJJ=\"61\"", "an=\"2014\"", "an=\"2015\""),
            "1\tR14.2\t\tDaca bifa_MC (1) <> 0 (0) atunci codJJ (61) = 41 (41)");
      assertTrue(validate(2, mc[0], mc[1], "codJJ=\"22\"", "codJJ=\"41\"", "an=\"2014\"", "an=\"2015\"").startsWith("ok\n"));
      assertErrors(validate(1, "totalPlata_A=\"5000\"", "totalPlata_A=\"5001\""), "1\tR20\t\ttotalPlata_A (5001) = F01_0712 (5000)");
      assertErrors(validate(2, "F01_0012=\"5000\"", "F01_0012=\"4999\""), "1\tR1\t\tF01_0012 (4999) = F01_0712 (5000)");
      // F01_0602 is lowered to 200 so that R3 holds (300 - 100 = 200), leaving R2 as the only
      // error.
      assertErrors(validate(0, "F02_0022=\"0\"", "F02_0022=\"100\"", "F01_0602=\"300\"", "F01_0602=\"200\""),
            "1\tR2\t\tDaca F02_0012 (300) > 0 (0) atunci F02_0022 (100) = 0 (0)");
      // R3 also covers a loss: 0 - 300 gives -300, which differs from the 300 in F01_0602.
      assertErrors(validate(1, "F02_0012=\"300\"", "F02_0012=\"0\"", "F02_0022=\"0\"", "F02_0022=\"300\""),
            "1\tR3\t\tF01_0602 (300) = F02_0012 - F02_0022 (-300)");
   }
}
