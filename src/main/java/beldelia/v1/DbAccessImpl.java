/*
 * Stores one declaration with the base class's execute. The header insert comes first and its
 * returned id is kept in _id. The f01 row then points at that id and takes F01 and F02 values from
 * the same F01 object. Integer columns take the parsed _f fields, text columns the raw strings.
 */
package beldelia.v1;

import dec.DECDbAccessRoot;

/**
 * Stores a declaration: the root in table bilant1025, F01 and F02 in table f01.
 */
public class DbAccessImpl extends DECDbAccessRoot {
	public
	void
	insertBilant1025(Bilant1025 bilant) {
		// The twenty placeholders follow the column list. A failed insert leaves _id at 0 after
		// execute records a type 3 error, and an absent calit_intocmit is written as null rather
		// than 0.
		_id = execute("inserare bilant1025", "insert into bilant1025 (dec_id, luna, an, cui, den, adresa, telefon, regcom, caen, bifamc, bifadd, tipbil, codtt, codjj, codpp, nume_guv, nume_dir, calit_intocmit, nri_intocmit, totalplata_a) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) returning id",
			_validator._info._decId, bilant._luna_f, bilant._an_f, bilant._cui, bilant._den, bilant._adresa, bilant._telefon, bilant._regCom, bilant._caen, bilant._bifaMC_f, bilant._bifaDD_f, bilant._tipBIL, bilant._codTT_f, bilant._codJJ_f, bilant._codPP_f,
			bilant._nume_guv, bilant._nume_dir, bilant._calit_intocmit == null ? null : bilant._calit_intocmit_f, bilant._nri_intocmit, bilant._totalPlata_A_f);
	}

	public
	void
	insertF01(F01 f01) {
		// Depends on _id set by insertBilant1025, so the header must be inserted first.
		execute("inserare f01", "insert into f01 (bilant1025_id, f01_0012, f01_0602, f01_0712, f02_0012, f02_0022) values (?, ?, ?, ?, ?, ?)",
			_id, f01._F01_0012_f, f01._F01_0602_f, f01._F01_0712_f, f01._F02_0012_f, f01._F02_0022_f);
	}
}
