/*
 * Loads the code lists a validator checks against from a UTF-8 properties resource next to this
 * class. Plain lists are split on whitespace. Code-name lists are parsed into Nomen arrays sorted
 * by code, each with a parallel array of the codes as decimal strings, the form that a string-list
 * check compares. An I/O failure while reading is rethrown as UncheckedIOException, so
 * construction either fills every list or throws.
 */
package beldelia;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The nomenclatures that Bilant1025 checks against, read from nomenclatoare.properties.
 */
public class Parameters {
   public String[] _coduriCaen;
   public String[] _tipBil;
   public String[] _listaCodJud;
   public String[] _nomenProp;
   public String[] _nomenCalit;
   public Nomen[] _nomenProps;
   public Nomen[] _nomenCalits;
   public int _indexOfPair;

   /**
    * A code and its name, ordered by code.
    */
   public static class Nomen implements Comparable<Nomen> {
      public int _code;
      public String _name;

      public int compareTo(Nomen other) {
         return Integer.compare(_code, other._code);
      }
   }

   public Parameters() {
      Properties properties = new Properties();
      // The resource name is resolved relative to the beldelia package. The UTF-8 reader is needed
      // because Properties.load on a raw stream would read ISO-8859-1.
      try (Reader in = new InputStreamReader(Parameters.class.getResourceAsStream("nomenclatoare.properties"), StandardCharsets.UTF_8)) {
         properties.load(in);
      }
      catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      // "\\s+" treats any run of spaces, tabs or newlines as one separator.
      _coduriCaen = properties.getProperty("coduriCaen").split("\\s+");
      _tipBil = properties.getProperty("tipBil").split("\\s+");
      _listaCodJud = properties.getProperty("listaCodJud").split("\\s+");
      _nomenProps = nomenclator(properties.getProperty("nomenProp"));
      // _nomenProp[i] is the code of _nomenProps[i], in the same sorted order.
      _nomenProp = codes(_nomenProps);
      _nomenCalits = nomenclator(properties.getProperty("nomenCalit"));
      _nomenCalit = codes(_nomenCalits);
   }

   /**
    * "code name|code name", sorted by code.
    */
   private static Nomen[] nomenclator(String text) {
      String[] entries = text.split("\\|");
      Nomen[] nomens = new Nomen[entries.length];
      for (int i = 0; i < entries.length; i++) {
         // A limit of 2 splits only at the first space, so a name may hold spaces. For example,
         // "12 Foo bar|3 Baz" gives {3, "Baz"} and {12, "Foo bar"} after sorting, and the codes
         // {"3", "12"}.
         String[] parts = entries[i].trim().split(" ", 2);
         nomens[i] = new Nomen();
         // A code that is not an integer throws NumberFormatException out of the constructor.
         nomens[i]._code = Integer.parseInt(parts[0]);
         nomens[i]._name = parts[1];
      }
      // Arrays.sort on objects is stable, so equal codes keep their order in the file.
      java.util.Arrays.sort(nomens);
      return nomens;
   }

   private static String[] codes(Nomen[] nomens) {
      String[] codes = new String[nomens.length];
      for (int i = 0; i < nomens.length; i++) {
         codes[i] = Integer.toString(nomens[i]._code);
      }
      return codes;
   }
}
