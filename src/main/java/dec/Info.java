package dec;

import java.util.LinkedHashMap;

/**
 * What finalizareDocument keeps of a declaration: its summary fields and further name=value pairs,
 * in the order they were first set.
 */
public class Info {
   public String _tipPerioada;
   public String _luna;
   public String _perioada;
   public String _an;
   public String _cif;
   public String _denumire;
   public String _adresa;
   public String _telefon;
   public String _numeDeclar;
   public String _prenumeDeclar;
   public String _functieDeclar;
   public String _sumaControl;
   public long _decId;
   public int _indexOfPair;
   /**
    * Must stay a LinkedHashMap: a HashMap would lose the first-set order, and put on a known name
    * keeps that name's place.
    */
   public LinkedHashMap<String, String> _values = new LinkedHashMap<String, String>();

   /**
    * A later value of the same name replaces the earlier one in its place.
    */
   public void setValue(String name, String value) {
      _values.put(name, value);
   }
}
