/*
 * Base of the validators, driving one reading of a file with the JDK's namespace-aware SAX parser.
 * Each known element is counted against its occurrence limits and its start and end events are
 * checked against a set of allowed (event, previous event) steps. The element is then passed to
 * the subclass's start and end handlers. Those handlers read the element's attributes through the
 * nextAttribute family, which leaves its outcome in _attributeOK and _integerValue for the caller.
 * With _writeDB a database object is opened before the reading and ended after it with the
 * reading's error count.
 */
package dec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the validators. It reads a document with the JDK's SAX parser, checks its structure
 * against the tags and the precedence table given to init, and hands each known element to
 * validareStartTag and validareEndTag. Errors: type 1 attribute, type 2 structure, type 3 database.
 */
public abstract class DECValidatorRoot extends DefaultHandler {
   /**
    * START and END are nonzero, so an event of 0 can stand for "nothing read yet".
    */
   static final int START = 1;
   static final int END = 2;

   public Info _info = new Info();
   /**
    * _attributeOK and _integerValue hold the outcome of the last nextAttribute call and must be
    * read before the next one.
    */
   public boolean _attributeOK;
   public long _integerValue;
   /**
    * 0 validates and 1 extracts. Found at 2 after a start tag, it stops the reading.
    */
   public int _extractValuesFlag;
   public boolean _writeDB;

   private DECTag[] _tags;
   /**
    * Holds the allowed steps, each encoded as one long by step.
    */
   private HashSet<Long> _precedence = new HashSet<Long>();
   private String _namespace;
   private Object _params;
   private List<String> _errors = new ArrayList<String>();
   private Attributes _attributes;
   private List<String> _attribList;
   private boolean _newAttribList;
   /**
    * Counts per tag id, so tag ids must be indexes from 0 to _tags.length - 1.
    */
   private int[] _occurs;
   /**
    * The previous event and tag are both 0 before the first element.
    */
   private int _lastEvent;
   private int _lastTag;
   private boolean _stopped;

   /**
    * One step of the precedence table: the event of tag a, right after the event of tag b.
    */
   private static long step(int eventA, int a, int eventB, int b) {
      // Packs four 16-bit fields. For example, startEnd(3, 2) is (1<<48)|(3<<32)|(2<<16)|2, the
      // start of tag 3 right after the end of tag 2.
      return ((long)eventA << 48) | ((long)a << 32) | ((long)eventB << 16) | b;
   }

   public static long start(int a) {
      // Matches the root's start, since the previous event and tag are both 0 then.
      return step(START, a, 0, 0);
   }

   public static long startStart(int a, int b) {
      return step(START, a, START, b);
   }

   public static long startEnd(int a, int b) {
      return step(START, a, END, b);
   }

   public static long endStart(int a, int b) {
      return step(END, a, START, b);
   }

   public static long endEnd(int a, int b) {
      return step(END, a, END, b);
   }

   protected void init(DECTag[] tags, long[] precedence, String namespace) {
      _tags = tags;
      for (long s : precedence) {
         _precedence.add(s);
      }
      _namespace = namespace;
   }

   public abstract void initializareDocument();

   public abstract void finalizareDocument(Info info);

   public abstract int validareStartTag(int id);

   public abstract int validareEndTag(int id);

   protected abstract DECDbAccessRoot getDbAccess();

   protected abstract void endDeclaratie(int errors);

   public Object getParams() {
      return _params;
   }

   public void setParams(Object params) {
      _params = params;
   }

   public List<String> getErrors() {
      return _errors;
   }

   /**
    * Reads the file once and returns the number of errors of this reading. With _writeDB the
    * database object is opened first and told the number of errors at the end.
    */
   public int validate(String fileName) {
      // Each reading resets all its state, so a second reading reports only its own errors.
      _errors.clear();
      _occurs = new int[_tags.length];
      _lastEvent = 0;
      _lastTag = 0;
      _stopped = false;
      DECDbAccessRoot db = null;
      if (_writeDB) {
         db = getDbAccess();
         // A failed open has already added a type 3 error, so the file is not parsed.
         if (!db.open(this)) {
            return _errors.size();
         }
      }
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // Namespace awareness fills the uri and localName arguments that the handlers compare.
         factory.setNamespaceAware(true);
         factory.newSAXParser().parse(new File(fileName), this);
      }
      catch (SAXParseException e) {
         addError(2, "", "", fillParams("fisier XML incorect, linia @0@: @1@", e.getLineNumber(), e.getMessage()));
      }
      catch (Exception e) {
         // The stop for extraction comes as a SAXException from startElement. Because endDocument
         // never runs then, finalizareDocument is called here instead.
         if (_stopped) {
            finalizareDocument(_info);
         }
         else {
            addError(2, "", "", fillParams("fisierul @0@ nu poate fi citit: @1@", fileName, e.getMessage()));
         }
      }
      if (db != null) {
         // The database object commits or rolls back on the total errors of this reading.
         endDeclaratie(_errors.size());
      }
      return _errors.size();
   }

   public void startDocument() {
      initializareDocument();
   }

   public void endDocument() {
      for (DECTag tag : _tags) {
         // Missing tags can only be known once the whole document has been read.
         if (_occurs[tag._id] < tag._minOccurs) {
            addError(2, "", "", fillParams("tagul @0@ lipseste", tag._name));
         }
      }
      finalizareDocument(_info);
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      DECTag tag = findTag(localName);
      if (tag == null) {
         addError(2, "", "", fillParams("tagul @0@ este necunoscut", qName));
         // An unknown element is not counted and does not change the previous step, and its end
         // tag is ignored too.
         return;
      }
      if (tag._root && !_namespace.equals(uri)) {
         addError(2, "", "", fillParams("tagul @0@ are namespace-ul @1@ in loc de @2@", qName, uri, _namespace));
      }
      // The count rises before the test. With maxOccurs 1, a second occurrence gives 2 > 1 and an
      // error, but the element is still validated.
      if (++_occurs[tag._id] > tag._maxOccurs) {
         addError(2, "", "", fillParams("tagul @0@ apare de mai mult de @1@ ori", qName, tag._maxOccurs));
      }
      checkStep(START, tag, qName);
      // SAX attributes are valid only during this callback, so the handler must read them now.
      _attributes = attributes;
      validareStartTag(tag._id);
      if (_extractValuesFlag == 2) {
         _stopped = true;
         throw new SAXException("extragere terminata");
      }
   }

   public void endElement(String uri, String localName, String qName) {
      DECTag tag = findTag(localName);
      if (tag != null) {
         checkStep(END, tag, qName);
         validareEndTag(tag._id);
      }
   }

   private DECTag findTag(String name) {
      for (DECTag tag : _tags) {
         if (tag._name.equals(name)) {
            return tag;
         }
      }
      return null;
   }

   private void checkStep(int event, DECTag tag, String qName) {
      // Looks up (this event, this tag, previous event, previous tag). For example, <B> with id 1
      // right after <A> with id 0 needs startStart(1, 0).
      if (!_precedence.contains(step(event, tag._id, _lastEvent, _lastTag))) {
         addError(2, "", "", fillParams("tagul @0@ nu este permis in aceasta pozitie", (event == START ? "<" : "</") + qName + ">"));
      }
      _lastEvent = event;
      _lastTag = tag._id;
   }

   /**
    * With stored null the names read until finalizeAttribCheck make up the tag's attribute list.
    */
   @SuppressWarnings("unchecked")
   public void initializeAtribList(Object stored) {
      // A null stored list means this tag has none yet. The names requested by nextAttribute then
      // build it, and the caller keeps the result for later occurrences.
      _newAttribList = stored == null;
      _attribList = _newAttribList ? new ArrayList<String>() : (List<String>)stored;
   }

   /**
    * Reports each attribute that is not on the list; returns the list when this call built it.
    */
   public Object finalizeAttribCheck() {
      for (int i = 0; i < _attributes.getLength(); i++) {
         // Only attributes without a namespace URI are checked, so namespaced ones are never
         // reported as unknown.
         if (_attributes.getURI(i).isEmpty() && !_attribList.contains(_attributes.getLocalName(i))) {
            addError(1, "", _attributes.getLocalName(i), fillParams("atributul @0@ este necunoscut", _attributes.getLocalName(i)));
         }
      }
      // A list built by this call is returned for the caller to store. A reused list gives null.
      return _newAttribList ? _attribList : null;
   }

   /**
    * Type 1 is an integer, type 4 text; maxLength 0 sets no limit; mandatory 1 asks for a value.
    */
   public String nextAttribute(String name, int maxLength, int type, int mandatory) {
      if (_newAttribList) {
         _attribList.add(name);
      }
      // Looks the name up among attributes with no namespace.
      String value = _attributes.getValue("", name);
      _attributeOK = true;
      _integerValue = 0;
      // A missing attribute and an empty one get different messages. An optional empty value stays
      // OK with integer 0.
      if (value == null || value.isEmpty()) {
         if (mandatory == 1) {
            attributeError(name, value == null ? "atributul @0@ lipseste" : "atributul @0@ nu este completat");
         }
      }
      else if (maxLength > 0 && value.length() > maxLength) {
         attributeError(name, "atributul @0@ are mai mult de @1@ caractere", maxLength);
      }
      else if (type == 1) {
         try {
            _integerValue = Long.parseLong(value);
         }
         catch (NumberFormatException e) {
            attributeError(name, "atributul @0@ (@1@) nu este numar intreg", value);
         }
      }
      return value;
   }

   public String nextAttributeInInterval(long min, long max, String name, int maxLength, int type, int mandatory) {
      String value = nextAttribute(name, maxLength, type, mandatory);
      // The range is checked only for a non-empty value that parsed. For example, "-5" against
      // LONG_0 to LONG_15 fails.
      if (_attributeOK && value != null && !value.isEmpty() && (_integerValue < min || _integerValue > max)) {
         attributeError(name, "atributul @0@ (@1@) nu este in intervalul @2@ - @3@", value, min, max);
      }
      return value;
   }

   public String nextAttributeInList(String[] list, String name, int maxLength, int type, int mandatory) {
      String value = nextAttribute(name, maxLength, type, mandatory);
      // For integers the canonical decimal form is compared, so "007" matches the list entry "7".
      if (_attributeOK && value != null && !value.isEmpty() && !Arrays.asList(list).contains(type == 1 ? Long.toString(_integerValue) : value)) {
         attributeError(name, "atributul @0@ (@1@) nu este in nomenclator", value);
      }
      return value;
   }

   /**
    * A CUI is 2 to 10 digits, not starting with 0. Its last digit is the control digit of the
    * others, padded left to 9 digits and weighted 7,5,3,2,1,7,5,3,2: sum * 10 mod 11, 10 read as 0.
    */
   public String nextAttributeAsCui(String name, int mandatory) {
      String value = nextAttribute(name, 0, 4, mandatory);
      if (_attributeOK && value != null && !value.isEmpty()) {
         // Between 2 and 10 digits, with no leading zero.
         boolean valid = value.matches("[1-9][0-9]{1,9}");
         if (valid) {
            // Left-pads every digit but the last to 9. For example, "19" gives "000000001".
            String digits = "000000000".substring(value.length() - 1) + value.substring(0, value.length() - 1);
            int sum = 0;
            for (int i = 0; i < 9; i++) {
               sum += (digits.charAt(i) - '0') * ("753217532".charAt(i) - '0');
            }
            // For "19" the sum is 1*2 = 2, and 2*10 % 11 % 10 = 9, which matches the last digit.
            // "18" would fail.
            valid = sum * 10 % 11 % 10 == value.charAt(value.length() - 1) - '0';
         }
         if (!valid) {
            attributeError(name, "atributul @0@ (@1@) nu este un CUI valid", value);
         }
      }
      return value;
   }

   private void attributeError(String name, String message, Object... params) {
      _attributeOK = false;
      // Resetting to 0 gives callers that store _integerValue 0 for a bad value.
      _integerValue = 0;
      Object[] all = new Object[params.length + 1];
      all[0] = name;
      System.arraycopy(params, 0, all, 1, params.length);
      addError(1, "", name, fillParams(message, all));
   }

   public void addError(int type, String rule, String attribute, String message) {
      // The line format is type, rule, attribute and message separated by tabs, printed as is by
      // Main.
      _errors.add(type + "\t" + rule + "\t" + attribute + "\t" + message);
   }

   public void addError(int type, String rule, String attribute, String message, int category) {
      addError(type, rule, attribute, message);
   }

   /**
    * Puts params[i] in place of @i@.
    */
   public String fillParams(String text, Object... params) {
      for (int i = 0; i < params.length; i++) {
         // Placeholders are replaced in index order, each at every place it occurs.
         text = text.replace("@" + i + "@", String.valueOf(params[i]));
      }
      return text;
   }

   public String adjustString(String s) {
      // A null string reads as empty, and text is trimmed.
      return s == null ? "" : s.trim();
   }
}
