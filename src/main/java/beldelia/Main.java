/*
 * Command-line entry point. It checks the arguments, then picks a validator by the namespace of
 * the file's root element, which it reads with a StAX reader before the validator's SAX reading.
 * It runs that validator on the file and prints the errors of its last reading. A load reads the
 * file once without the database and stores nothing unless that first reading has zero errors. For
 * validate and extract, when the declaration's period type was read, the summary follows the error
 * lines.
 */
package beldelia;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import dec.DECValidatorRoot;
import dec.Info;

/**
 * Runs the validator that the namespace of the declaration's root element names. Prints one line
 * per error (type, rule, attribute, message) or ok; exits 0 without errors, 1 with errors.
 */
public class Main {
   public static void main(String[] args) {
      System.exit(run(args, System.out));
   }

   static int run(String[] args, PrintStream out) {
      // A load needs exactly three arguments, the third 1 to 18 digits. At most 999999999999999999
      // is below Long.MAX_VALUE (about 9.22e18), so the parseLong below cannot overflow.
      boolean load = args.length == 3 && args[0].equals("load") && args[2].matches("[0-9]{1,18}");
      if (!load && !(args.length == 2 && (args[0].equals("validate") || args[0].equals("extract")))) {
         out.println("utilizare: java -jar target/s1025.jar validate FISIER.xml | extract FISIER.xml | load FISIER.xml DECID");
         return 1;
      }
      DECValidatorRoot validator;
      try {
         validator = validatorFor(args[1]);
      }
      catch (Exception e) {
         // An unreadable file or an unknown namespace is reported like a structure error: type 2
         // with empty rule and attribute. String.valueOf covers a null message, and newlines are
         // flattened so the error stays on one output line.
         out.println("2\t\t\t" + String.valueOf(e.getMessage()).replace('\n', ' '));
         return 1;
      }
      validator.setParams(new Parameters());
      if (args[0].equals("extract")) {
         // Flag 1 asks for extraction. The base validator stops reading when it finds the flag at
         // 2 after a start tag.
         validator._extractValuesFlag = 1;
      }
      // A load reads the file a second time, writing to the database, only when it is valid.
      if (validator.validate(args[1]) == 0 && load) {
         validator._writeDB = true;
         validator._info._decId = Long.parseLong(args[2]);
         // validate clears the error list each time, so the errors printed below are those of this
         // second reading, database errors included.
         validator.validate(args[1]);
      }
      for (String error : validator.getErrors()) {
         out.println(error);
      }
      if (validator.getErrors().isEmpty()) {
         out.println("ok");
      }
      // A load prints no summary, and neither does a reading that never filled _tipPerioada.
      if (!load && validator._info._tipPerioada != null) {
         printInfo(validator._info, args[0].equals("extract"), out);
      }
      return validator.getErrors().isEmpty() ? 0 : 1;
   }

   private static DECValidatorRoot validatorFor(String fileName) throws Exception {
      String namespace;
      try (InputStream in = new FileInputStream(fileName)) {
         XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
         // nextTag skips the prolog, comments and whitespace up to the root's start tag. Any other
         // content makes it throw, which ends up in the type 2 line of run.
         reader.nextTag();
         namespace = reader.getNamespaceURI();
      }
      // A root without a namespace gives null. String.valueOf turns it into "null", so the switch
      // does not throw and the default case reports it.
      switch (String.valueOf(namespace)) {
      case "mfp:anaf:dgti:s1025:declaratie:v1":
         return new beldelia.v0.ValidatorImpl();
      case "mfp:anaf:dgti:s1025:declaratie:v2":
         return new beldelia.v1.ValidatorImpl();
      case "mfp:anaf:dgti:s1025:declaratie:v3":
         return new beldelia.v2.ValidatorImpl();
      default:
         throw new Exception("namespace necunoscut: " + namespace);
      }
   }

   /**
    * The period alone for extract, the whole summary for validate.
    */
   private static void printInfo(Info info, boolean period, PrintStream out) {
      String[][] fields = {{"tipPerioada", info._tipPerioada}, {"luna", info._luna}, {"perioada", info._perioada}, {"an", info._an},
                           {"cif", info._cif}, {"denumire", info._denumire}, {"adresa", info._adresa}, {"telefon", info._telefon},
                           {"numeDeclar", info._numeDeclar}, {"prenumeDeclar", info._prenumeDeclar}, {"functieDeclar", info._functieDeclar},
                           {"sumaControl", info._sumaControl}};
      // The first four entries are the period fields: tipPerioada, luna, perioada, an.
      for (int i = 0; i < (period ? 4 : fields.length); i++) {
         out.println(fields[i][0] + "=" + fields[i][1]);
      }
      if (!period) {
         // The extracted values come after the fixed fields, in the iteration order of Info's map.
         for (Map.Entry<String, String> value : info._values.entrySet()) {
            out.println(value.getKey() + "=" + value.getValue());
         }
      }
   }
}
