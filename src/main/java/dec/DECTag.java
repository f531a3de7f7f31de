package dec;

/**
 * An element the validator knows: its name, its id, how often it may occur and whether it is the
 * root, which must be in the validator's namespace.
 */
public class DECTag {
   String _name;
   /**
    * Indexes the validator's occurrence counts, so ids run from 0 to the tag count minus 1 and
    * must fit in 16 bits.
    */
   int _id;
   int _minOccurs;
   int _maxOccurs;
   boolean _root;

   public DECTag(String name, int id, int minOccurs, int maxOccurs, boolean root) {
      _name = name;
      _id = id;
      _minOccurs = minOccurs;
      _maxOccurs = maxOccurs;
      _root = root;
   }
}
