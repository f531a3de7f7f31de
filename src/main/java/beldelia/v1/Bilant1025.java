/*
 * Holds the attributes of the Bilant1025 root element for one document and checks them against the
 * validator's rules. checkTag reads every attribute in a fixed order through the shared
 * ValidatorImpl, copying its text, its integer value and its OK flag out of the validator right
 * after each call. aggregation then applies cross-field rules R14 and R20, the latter against a
 * value held by the validator's F01 object. ValidatorImpl calls initialization and then
 * checkTag(0) at the start tag, and aggregation(0) at the end tag.
 */
package beldelia.v1;

import dec.DECConst;

public class Bilant1025  extends DataObjectRoot  {
	/**
	 * Passed to the base constructor to size the saved attribute list array, so only tagInstance 0
	 * has a slot.
	 */
	public static final int TAG_COUNT = 1;
	
	public static final int ID_INT_BILANT1025 = 0;
	
			
	/**
	 * Each attribute keeps its raw string, a _f integer taken from the validator's _integerValue
	 * where the value is numeric, and an _ok copy of _attributeOK.
	 */
	String _luna;
	long   _luna_f;
	boolean _luna_ok;
			
	String _an;
	long   _an_f;
	boolean _an_ok;
			
	String _cui;
	boolean _cui_ok;
			
	String _den;
	boolean _den_ok;
			
	String _adresa;
	boolean _adresa_ok;
			
	String _telefon;
	boolean _telefon_ok;
			
	String _regCom;
	boolean _regCom_ok;
			
	String _caen;
	boolean _caen_ok;
			
	String _bifaMC;
	long   _bifaMC_f;
	boolean _bifaMC_ok;
			
	String _bifaDD;
	long   _bifaDD_f;
	boolean _bifaDD_ok;
			
	String _tipBIL;
	boolean _tipBIL_ok;
			
	String _codTT;
	long   _codTT_f;
	boolean _codTT_ok;
			
	String _codJJ;
	long   _codJJ_f;
	boolean _codJJ_ok;
			
	String _codPP;
	long   _codPP_f;
	boolean _codPP_ok;
			
	String _nume_guv;
	boolean _nume_guv_ok;
			
	String _nume_dir;
	boolean _nume_dir_ok;
			
	String _calit_intocmit;
	long   _calit_intocmit_f;
	boolean _calit_intocmit_ok;
			
	String _nri_intocmit;
	boolean _nri_intocmit_ok;
			
	String _totalPlata_A;
	long   _totalPlata_A_f;
	boolean _totalPlata_A_ok;
			

	public
	Bilant1025(ValidatorImpl validator, DataObjectRoot parent)  {
		super(validator, parent, TAG_COUNT);
		
	}

	public
	void
	checkTag(int tagInstance) {
		// Must come first: it hands this instance's saved attribute list to the validator before
		// any nextAttribute call.
		startValidation(tagInstance);
		
		// The interval 12 to 12 accepts only 12; _integerValue and _attributeOK are validator
		// fields that the next call overwrites, so they are copied at once.
		_luna = _validator.nextAttributeInInterval(12L,12L, "luna", 0, 1, 1);
		_luna_f = _validator._integerValue;
		_luna_ok = _validator._attributeOK;
		
		// Accepted range is 2012 to 2100 inclusive.
		_an = _validator.nextAttributeInInterval(2012L,2100L, "an", 0, 1, 1);
		_an_f = _validator._integerValue;
		_an_ok = _validator._attributeOK;
		
		// In extract mode (flag 1) only luna and an are read and endValidation is skipped;
		// ValidatorImpl then moves the flag to 2.
		if (_validator._extractValuesFlag == 1)
			return;
		
		_cui = _validator.nextAttributeAsCui("cui", 1);
		_cui_ok = _validator._attributeOK;
		
		_den = _validator.nextAttribute("den", 50, 4, 0);
		_den_ok = _validator._attributeOK;
		
		_adresa = _validator.nextAttribute("adresa", 200, 4, 0);
		_adresa_ok = _validator._attributeOK;
		
		_telefon = _validator.nextAttribute("telefon", 15, 4, 0);
		_telefon_ok = _validator._attributeOK;
		
		_regCom = _validator.nextAttribute("regCom", 18, 4, 1);
		_regCom_ok = _validator._attributeOK;
		
		// caen must be one of _params._coduriCaen.
		_caen = _validator.nextAttributeInList(_params._coduriCaen, "caen", 4, 4, 1);
		_caen_ok = _validator._attributeOK;
		
		// Only 0 or 1; the integer value selects which branch of rule R14 applies in aggregation.
		_bifaMC = _validator.nextAttributeInInterval(0L,1L, "bifaMC", 0, 1, 1);
		_bifaMC_f = _validator._integerValue;
		_bifaMC_ok = _validator._attributeOK;
		
		_bifaDD = _validator.nextAttributeInInterval(0L,1L, "bifaDD", 0, 1, 1);
		_bifaDD_f = _validator._integerValue;
		_bifaDD_ok = _validator._attributeOK;
		
		_tipBIL = _validator.nextAttributeInList(_params._tipBil, "tipBIL", 2, 4, 1);
		_tipBIL_ok = _validator._attributeOK;
		
		// The integer value of codTT is compared with codJJ under rule R14.
		_codTT = _validator.nextAttributeInList(_params._listaCodJud, "codTT", 0, 1, 1);
		_codTT_f = _validator._integerValue;
		_codTT_ok = _validator._attributeOK;
		
		_codJJ = _validator.nextAttributeInInterval(DECConst.LONG_0,DECConst.LONG_2, "codJJ", 0, 1, 1);
		_codJJ_f = _validator._integerValue;
		_codJJ_ok = _validator._attributeOK;
		
		_codPP = _validator.nextAttributeInList(_params._nomenProp, "codPP", 0, 1, 1);
		_codPP_f = _validator._integerValue;
		_codPP_ok = _validator._attributeOK;
		
		_nume_guv = _validator.nextAttribute("nume_guv", 75, 4, 1);
		_nume_guv_ok = _validator._attributeOK;
		
		_nume_dir = _validator.nextAttribute("nume_dir", 75, 4, 1);
		_nume_dir_ok = _validator._attributeOK;
		
		// ValidatorImpl.finalizareDocument later looks this integer up in _params._nomenCalits to
		// build the declarant's function text.
		_calit_intocmit = _validator.nextAttributeInList(_params._nomenCalit, "calit_intocmit", 0, 1, 0);
		_calit_intocmit_f = _validator._integerValue;
		_calit_intocmit_ok = _validator._attributeOK;
		
		_nri_intocmit = _validator.nextAttribute("nri_intocmit", 15, 4, 0);
		_nri_intocmit_ok = _validator._attributeOK;
		
		// Rule R20 in aggregation requires this integer to equal the F01 field _F01_0712_f.
		_totalPlata_A = _validator.nextAttributeInInterval(DECConst.M_LONG_15,DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
		_totalPlata_A_f = _validator._integerValue;
		_totalPlata_A_ok = _validator._attributeOK;
		
		// Stores the attribute list the validator built back into slot tagInstance.
		endValidation(tagInstance);
	}
	

	public
	void
	aggregation(int tagInstance) {
		// Reads the F01 object from the validator, so F01 values must already be set when the root
		// end tag is processed.
		F01 tagF01 = _validator._F01;
		// Rule R14: with bifaMC 0, codJJ must equal codTT (codTT 12 and codJJ 12 pass); with
		// bifaMC 1, codJJ must be 61. Failures are added as level-1 errors with the values filled
		// into the message.
		if ( _bifaMC_f == 0L) {
			if ( _codJJ_f != _codTT_f)
				_validator.addError(1,"R14.1","",_validator.fillParams("Daca bifa_MC (@0@) = 0 (@1@) atunci codJJ (@2@) = codTT (@3@)", new Object[]{Long.toString(_bifaMC_f),Long.toString(0),Long.toString(_codJJ_f),Long.toString(_codTT_f)}));
		} else {
			if ( _codJJ_f != 61L)
				_validator.addError(1,"R14.2","",_validator.fillParams("Daca bifa_MC (@0@) <> 0 (@1@) atunci codJJ (@2@) = 61 (@3@)", new Object[]{Long.toString(_bifaMC_f),Long.toString(0),Long.toString(_codJJ_f),Long.toString(61)}));
		}
		
		if ( _totalPlata_A_f != tagF01._F01_0712_f)
			_validator.addError(1,"R20","",_validator.fillParams("totalPlata_A (@0@) = F01_0712 (@1@)", new Object[]{Long.toString(_totalPlata_A_f),Long.toString(tagF01._F01_0712_f)}));
	}


	public
	void
	initialization()  {
		// Resets every field to null, 0 and false so values from a previous document are not
		// reused; ValidatorImpl calls this before each checkTag(0).
		_luna = null;
		_luna_f = 0L;
		_luna_ok = false;
		
		_an = null;
		_an_f = 0L;
		_an_ok = false;
		
		_cui = null;
		_cui_ok = false;
		
		_den = null;
		_den_ok = false;
		
		_adresa = null;
		_adresa_ok = false;
		
		_telefon = null;
		_telefon_ok = false;
		
		_regCom = null;
		_regCom_ok = false;
		
		_caen = null;
		_caen_ok = false;
		
		_bifaMC = null;
		_bifaMC_f = 0L;
		_bifaMC_ok = false;
		
		_bifaDD = null;
		_bifaDD_f = 0L;
		_bifaDD_ok = false;
		
		_tipBIL = null;
		_tipBIL_ok = false;
		
		_codTT = null;
		_codTT_f = 0L;
		_codTT_ok = false;
		
		_codJJ = null;
		_codJJ_f = 0L;
		_codJJ_ok = false;
		
		_codPP = null;
		_codPP_f = 0L;
		_codPP_ok = false;
		
		_nume_guv = null;
		_nume_guv_ok = false;
		
		_nume_dir = null;
		_nume_dir_ok = false;
		
		_calit_intocmit = null;
		_calit_intocmit_f = 0L;
		_calit_intocmit_ok = false;
		
		_nri_intocmit = null;
		_nri_intocmit_ok = false;
		
		_totalPlata_A = null;
		_totalPlata_A_f = 0L;
		_totalPlata_A_ok = false;
		
	}
}
