/*
 * Validates a document whose root Bilant1025 holds F01 and F02 elements, registering a tag table
 * and a precedence table with the base validator. The base calls validareStartTag and
 * validareEndTag for each tag: start tags reset and check attributes, end tags run aggregation
 * rules. At the root end tag, when _writeDB is set, it inserts the data, then copies a PDF and a
 * ZIP into directories picked by the CUI's last two characters. finalizareDocument copies values
 * into Info.
 */
package beldelia.v1;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import beldelia.Parameters;

public class ValidatorImpl extends DECValidatorRoot {
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1025:declaratie:v2";
	static final int ID_BILANT1025 = 0;
	static final int ID_F01 = 1;
	static final int ID_F02 = 2;
	
	/**
	 * The second constructor argument matches the ID constants used in the switch statements.
	 */
	private static
	DECTag
	_taguri[] = {	new DECTag("Bilant1025", ID_BILANT1025, 1, 1, true),
					new DECTag("F01", ID_F01, 1, 1, false),
					new DECTag("F02", ID_F02, 1, 1, false)
					};

	/**
	 * Ordering rules between tags, built with base-class helpers from the same IDs as _taguri.
	 */
	private static
	long
	_tabelPrecedenta[] = { 
						start(ID_BILANT1025),
						startStart(ID_F01,ID_BILANT1025),
						startEnd(ID_F02,ID_F01),
						endEnd(ID_BILANT1025,ID_F02),
						endStart(ID_F01,ID_F01),
						endStart(ID_F02,ID_F02)
	};		

	private  DbAccessImpl
	_dbObj = null;

	
	/**
	 * Created on first use in initializareDocument and reused for later documents.
	 */
	Bilant1025 _Bilant1025 = null;
	F01 _F01 = null;
	
	public ValidatorImpl() {
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);

	}	
	
	public
	void
	initializareDocument() {
		// The first call creates both objects, with F01 parented to Bilant1025; later calls only
		// reload their params.
		if (_Bilant1025 == null) {
			_Bilant1025 = new Bilant1025(this, null);
			_F01 = new F01(this, _Bilant1025);
		}
		else {
			_Bilant1025.setParams();
			_F01.setParams();
		}
	}
		
	public void finalizareDocument(Info info) {
		Parameters.Nomen nomen = new Parameters.Nomen();
		String valoare;

		int poz;
		
	
			// Once getDbAccess has created the DB object, Info is not filled here.
			if (_dbObj != null)
				return;

			// Period fields are set even in extract mode; the rest need full attribute checking.
			info._tipPerioada = "L";
			info._luna = adjustString(_Bilant1025._luna);
			info._perioada = adjustString(_Bilant1025._luna);
			info._an = adjustString(_Bilant1025._an);
			
			if (_extractValuesFlag != 0)
				return;
			
			info._cif = adjustString(_Bilant1025._cui);
			info._denumire = adjustString(_Bilant1025._den);
			info._adresa = adjustString(_Bilant1025._adresa);
			info._telefon = adjustString(_Bilant1025._telefon);
			info._numeDeclar = adjustString(_Bilant1025._nume_guv);
			info._prenumeDeclar = adjustString(_Bilant1025._nume_dir);
			
			
			// Arrays.binarySearch needs _nomenCalits sorted in the order Nomen compares; code 3
			// found gives "3 - name", not found gives "3".
			nomen._code = (int)_Bilant1025._calit_intocmit_f;
			poz = Arrays.binarySearch(_Bilant1025._params._nomenCalits,nomen);
			if (poz < 0)
				valoare = Long.toString(_Bilant1025._calit_intocmit_f);
			else
				valoare = Long.toString(_Bilant1025._calit_intocmit_f) + " - " + _Bilant1025._params._nomenCalits[poz]._name;
			
			info._functieDeclar = adjustString(valoare);
			info._sumaControl = adjustString(_Bilant1025._totalPlata_A);
			
			info.setValue("regCom",adjustString(_Bilant1025._regCom));
			info.setValue("caen",adjustString(_Bilant1025._caen));
			info.setValue("bifaMC",adjustString(_Bilant1025._bifaMC));
			
			info.setValue("tipBIL",adjustString(_Bilant1025._tipBIL));
			// The raw codPP set here is overwritten below with the code plus its looked-up name.
			info.setValue("codPP",adjustString(_Bilant1025._codPP));
			info.setValue("nri_intocmit",adjustString(_Bilant1025._nri_intocmit));
			
			nomen._code = (int)_Bilant1025._codPP_f;
			poz = Arrays.binarySearch(_Bilant1025._params._nomenProps,nomen);
			if (poz < 0)
				valoare = Long.toString(_Bilant1025._codPP_f);
			else
				valoare = Long.toString(_Bilant1025._codPP_f) + " - " + _Bilant1025._params._nomenProps[poz]._name;
		
			info.setValue("codPP",adjustString(valoare));
			
			info.setValue("total_pasiv", adjustString(Long.toString(_F01._total_pasiv)));
			info.setValue("profit_pierdere", adjustString(Long.toString(_F01._profit_pierdere)));
		
	}
	
	protected
	DECDbAccessRoot
	getDbAccess() {
		// Setting _dbObj here also makes finalizareDocument return early.
		_dbObj = new DbAccessImpl();
		return _dbObj;
	}
	

	public
	int
	validareStartTag(int tag) {
		switch (tag) {		
		case ID_BILANT1025:
			// Extract flag 1 becomes 2 after the root, matching the early return in
			// Bilant1025.checkTag.
			_Bilant1025.initialization();
			_Bilant1025.checkTag(0);
			if ( _extractValuesFlag == 1)
				_extractValuesFlag = 2;
			break;
			
		case ID_F01:
			_F01.initialization();
			_F01.checkTag(0);
			break;
			
		case ID_F02:
			// F02 has no object of its own; its attributes are checked through _F01 as tag
			// instance 1 and aggregated as instance 1 at its end tag.
			_F01.checkTag(1);
			break;
			
		}
		return 0;
	}
	
	public
	int
	validareEndTag(int tag) {
		String newName = null;
		long declId = 0;
		
		switch (tag) {
		
		case ID_BILANT1025:
			// F01 final checks run before Bilant1025.aggregation, which compares totalPlata_A with
			// an F01 value.
			_F01.finalChecks();
			_Bilant1025.aggregation(0);
			// Inserts go root first, then F01; validariFinale returns the base name used for both
			// copied files.
			if (_writeDB)
				_dbObj.insertBilant1025(_Bilant1025);
			if (_writeDB)
				_dbObj.insertF01(_F01);
			if (_writeDB)
				newName = _dbObj.validariFinale();

			if (_writeDB) {
			    declId = _info._decId;

			    // ultimele 2 caractere din CUI
			    String cuiSuffix = _Bilant1025._cui.substring(_Bilant1025._cui.length() - 2);

			    // --- PDF ---
			    String pdfSource = Params.establishPath(Params.getProperty("sursaaixPath"), declId, ".pdf");
			    // Destination is the configured base path, then "S1025", then the CUI suffix (cui
			    // "123456" gives "56"), each joined with a separator by padPath.
			    String pdfDestDir = padPath(padPath(padPath(Params.getProperty("bilantpdfPath_2012")) + "s1025".toUpperCase()) + cuiSuffix);
			    String pdfDest = Params.establishPath(pdfDestDir, 0L, null) + newName + ".pdf";

			    // An existing destination file is deleted before copying.
			    if (pdfSource != null && (new File(pdfSource)).exists() && pdfDest != null) {
			        if ((new File(pdfDest)).exists()) {
			            (new File(pdfDest)).delete();
			        }
			        String copyErr = copyFile(pdfSource, pdfDest);
			        if (copyErr != null) {
			            addError(3, "", "", fillParams("eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", new Object[]{pdfSource, pdfDest, copyErr}), 3);
			        } else {
			        	//copiere cu succes a PDF
			        	// --- ZIP ---
			        	String zipSource = Params.establishPath(padPath(padPath(Params.getProperty("sursaZipPath")) + ((declId % 100 < 10) ? "0" : "") + Long.toString(declId % 100)), declId, ".zip");
					    String zipDestDir = padPath(padPath(padPath(Params.getProperty("bilantPath_2012")) + "s1025".toUpperCase()) + cuiSuffix);
					    String zipDest = Params.establishPath(zipDestDir, 0L, null) + newName + ".zip";

					    if (zipSource != null && (new File(zipSource)).exists() && zipDest != null) {
					        if ((new File(zipDest)).exists()) {
					            (new File(zipDest)).delete();
					        }
					        String copyZipErr = copyFile(zipSource, zipDest);
					        if (copyZipErr != null) {
					            // If the ZIP cannot be copied, the PDF already copied is deleted
					            // so the pair stays together; on success only the ZIP source is
					            // deleted.
					            addError(3, "", "", fillParams("eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[]{zipSource, zipDest, copyZipErr}), 3);
					            (new File(pdfDest)).delete();
					        } else {
					            // copiere cu succes a ZIP; stergere original
					            (new File(zipSource)).delete();
					        }
					    } else {
					        addError(3, "", "", fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[]{zipSource, zipDest}), 3);
					        (new File(pdfDest)).delete();
					    }
			        }
			    } else {
			        addError(3, "", "", fillParams("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", new Object[]{pdfSource, pdfDest}), 3);
			    }
			}
		break;
			
		case ID_F01:
			_F01.aggregation(0);
			break;

		case ID_F02:
			_F01.aggregation(1);
		break;
			
		}
		return 0;
	}


	/**
	 * Appends the platform separator unless the path already ends in a slash or backslash; null is
	 * returned unchanged.
	 */
	private static String padPath(String path) {
	    if (path != null && !path.endsWith("/") && !path.endsWith("\\")) {
	        return path + File.separator;
	    }
	    return path;
	}
	/**
	 * Returns null on success or the caught Throwable's text, copying in 1 KB blocks and
	 * overwriting any existing destination.
	 */
	private String copyFile(String srcPath, String destPath) {
	    try (FileInputStream in = new FileInputStream(srcPath);
	         FileOutputStream out = new FileOutputStream(destPath)) {
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
	        return null; // success
	    } catch (Throwable t) {
	        return t.toString();
	    }
	}
	
	protected
	void
	endDeclaratie(int errors) {
		// Delegates to the DB object created in getDbAccess.
		_dbObj.endDeclaratie(errors);
	}
}
