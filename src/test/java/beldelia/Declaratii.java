/*
 * Builds S1025 test declarations as XML text and runs Main in the same process, capturing what it
 * prints. declaratie starts from one valid declaration per version and edits it by plain text
 * replacement. write puts that text in a temporary file for Main to read, and run returns the
 * printed lines followed by the exit code.
 */
package beldelia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test declarations: a valid one of each version, changed by pairs of (old text, new text).
 */
class Declaratii {
   static String declaratie(int version, String... changes) {
      // Version 0, 1 and 2 give namespaces v1, v2 and v3; only version 2 carries the three auditor
      // attributes.
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Bilant1025 xmlns=\"mfp:anaf:dgti:s1025:declaratie:v" + (version + 1) + "\" luna=\"12\" an=\"2014\" cui=\"12345674\" den=\"Firma SRL\""
            + " adresa=\"Str. Mare 1, Iasi\" telefon=\"0232111222\" regCom=\"J22/100/2010\" caen=\"6201\" bifaMC=\"0\" bifaDD=\"0\" tipBIL=\"BL\""
            + " codTT=\"22\" codJJ=\"22\" codPP=\"21\" nume_guv=\"Popescu Ion\" nume_dir=\"Ionescu Ana\" calit_intocmit=\"22\" nri_intocmit=\"12345\""
            + (version == 2 ? " den_audi=\"Audit SRL\" nr_audi=\"A100\" cif_audi=\"12345682\"" : "") + " totalPlata_A=\"5000\">\n"
            + "  <F01 F01_0012=\"5000\" F01_0602=\"300\" F01_0712=\"5000\"/>\n"
            + "  <F02 F02_0012=\"300\" F02_0022=\"0\"/>\n"
            + "</Bilant1025>\n";
      // Each pair replaces every occurrence, in order, so a later pair sees the text left by
      // earlier ones; changes must come in complete pairs.
      for (int i = 0; i < changes.length; i += 2) {
         xml = xml.replace(changes[i], changes[i + 1]);
      }
      return xml;
   }

   static Path write(Path dir, String xml) throws IOException {
      return Files.writeString(Files.createTempFile(dir, "s1025", ".xml"), xml);
   }

   /**
    * What Main printed, followed by "exit=" and its exit code.
    */
   static String run(String... args) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int code = Main.run(args, new PrintStream(out, true));
      // Removing carriage returns lets expected texts use only \n on any platform.
      return out.toString().replace("\r", "") + "exit=" + code;
   }
}
