package beldelia.v2;

import dec.DECConst;

/**
 * One object for two tags: F01, the balance sheet (slot 0), and F02, the profit and loss account
 * (slot 1). Each attribute keeps its raw text, its integer value (_f) and whether it passed (_ok).
 */
public class F01 extends DataObjectRoot {
   public static final int TAG_COUNT = 2;
   String _F01_0012;
   long _F01_0012_f;
   boolean _F01_0012_ok;
   String _F01_0602;
   long _F01_0602_f;
   boolean _F01_0602_ok;
   String _F01_0712;
   long _F01_0712_f;
   boolean _F01_0712_ok;
   String _F02_0012;
   long _F02_0012_f;
   boolean _F02_0012_ok;
   String _F02_0022;
   long _F02_0022_f;
   boolean _F02_0022_ok;
   long _total_pasiv;
   long _profit_pierdere;

   public F01(ValidatorImpl validator, DataObjectRoot parent) {
      super(validator, parent, TAG_COUNT);
   }


   public void checkTag(int count) {
      startValidation(count);
      if (count == 0) {
         // Each _f and _ok must be copied right after its call, because the next call overwrites
         // _integerValue and _attributeOK. A failed attribute leaves _f at 0.
         _F01_0012 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F01_0012", 0, 1, 1);
         _F01_0012_f = _validator._integerValue;
         _F01_0012_ok = _validator._attributeOK;
         _F01_0602 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F01_0602", 0, 1, 1);
         _F01_0602_f = _validator._integerValue;
         _F01_0602_ok = _validator._attributeOK;
         _F01_0712 = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "F01_0712", 0, 1, 1);
         _F01_0712_f = _validator._integerValue;
         _F01_0712_ok = _validator._attributeOK;
      }
      else {
         // F02 amounts lie between 0 and LONG_15, while F01 amounts may be negative.
         _F02_0012 = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "F02_0012", 0, 1, 1);
         _F02_0012_f = _validator._integerValue;
         _F02_0012_ok = _validator._attributeOK;
         _F02_0022 = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "F02_0022", 0, 1, 1);
         _F02_0022_f = _validator._integerValue;
         _F02_0022_ok = _validator._attributeOK;
      }
      endValidation(count);
   }

   /**
    * At F01's end tag R1: total activ equals total pasiv. At F02's, R2: profit and pierdere are not
    * both above 0.
    */
   public void aggregation(int count) {
      if (count == 0) {
         _total_pasiv = _F01_0712_f;
         if (_F01_0012_f != _F01_0712_f)
            _validator.addError(1, "R1", "", _validator.fillParams("F01_0012 (@0@) = F01_0712 (@1@)", new Object[] { Long.toString(_F01_0012_f), Long.toString(_F01_0712_f) }));
      }
      else {
         // Cannot overflow a long within the ranges. Profit 500 and pierdere 0 give 500; 0 and 120
         // give -120.
         _profit_pierdere = _F02_0012_f - _F02_0022_f;
         if (_F02_0012_f > 0 && _F02_0022_f > 0)
            _validator.addError(1, "R2", "", _validator.fillParams("Daca F02_0012 (@0@) > 0 (@1@) atunci F02_0022 (@2@) = 0 (@3@)", new Object[] { Long.toString(_F02_0012_f), Long.toString(0L), Long.toString(_F02_0022_f), Long.toString(0L) }));
      }
   }

   /**
    * R3, run at the root's end tag: the result in the balance sheet equals profit minus pierdere.
    */
   public void finalChecks() {
      // Both values exist by the root's end tag: F01_0602 from F01's start, _profit_pierdere from
      // F02's end.
      if (_F01_0602_f != _profit_pierdere)
         _validator.addError(1, "R3", "", _validator.fillParams("F01_0602 (@0@) = F02_0012 - F02_0022 (@1@)", new Object[] { Long.toString(_F01_0602_f), Long.toString(_profit_pierdere) }));
   }

   /**
    * Every field returns to its value before any tag is read, so nothing carries over from an
    * earlier reading.
    */
   public void initialization() {
      _F01_0012 = null;
      _F01_0012_f = 0L;
      _F01_0012_ok = false;
      _F01_0602 = null;
      _F01_0602_f = 0L;
      _F01_0602_ok = false;
      _F01_0712 = null;
      _F01_0712_f = 0L;
      _F01_0712_ok = false;
      _F02_0012 = null;
      _F02_0012_f = 0L;
      _F02_0012_ok = false;
      _F02_0022 = null;
      _F02_0022_f = 0L;
      _F02_0022_ok = false;
      _total_pasiv = 0L;
      _profit_pierdere = 0L;
   }
}
