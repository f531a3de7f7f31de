/*
 * Drives validation of an s1025 declaration. The tag and precedence tables are registered with the
 * base validator, and the start- and end-tag callbacks route each tag id to the Bilant1025 and F01
 * objects, which hold the parsed values. At the Bilant1025 end tag it runs final checks and, when
 * _writeDB is set, writes to the database and copies the source PDF and ZIP into archive folders.
 * finalizareDocument copies header values into the Info summary.
 */
package beldelia.v0;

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
    static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1025:declaratie:v1";

    static final int ID_BILANT1025 = 0;
    static final int ID_F01 = 1;
    static final int ID_F02 = 2;

    /**
     * The ids here must match the ID_ constants used by the switch statements below.
     */
    private static DECTag[] _taguri = {
            new DECTag("Bilant1025", ID_BILANT1025, 1, 1, true),
            new DECTag("F01", ID_F01, 1, 1, false),
            new DECTag("F02", ID_F02, 1, 1, false)
    };

    /**
     * Entries are built by DECValidatorRoot helpers from the tag ids and passed with the tag list
     * to init in the constructor.
     */
    private static long[] _tabelPrecedenta = {
            start(ID_BILANT1025),
            startStart(ID_F01, ID_BILANT1025),
            startEnd(ID_F02, ID_F01),
            endEnd(ID_BILANT1025, ID_F02),
            endStart(ID_F01, ID_F01),
            endStart(ID_F02, ID_F02)
    };

    private DbAccessImpl _dbObj = null;
    Bilant1025 _Bilant1025 = null;
    F01 _F01 = null;

    public ValidatorImpl() {
        init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
    }

    /**
     * The first call builds both objects, with Bilant1025 as F01's parent; later calls reuse them
     * and only refresh Parameters and the pair index.
     */
    public void initializareDocument() {
        if (_Bilant1025 == null) {
            _Bilant1025 = new Bilant1025(this, null);
            _F01 = new F01(this, _Bilant1025);
        } else {
            _Bilant1025.setParams();
            _F01.setParams();
        }
    }

    public void finalizareDocument(Info info) {
        String valoare;
        Parameters.Nomen searchKey = new Parameters.Nomen();

        // Once getDbAccess has created _dbObj, no summary is filled.
        if (_dbObj != null)
            return;

        info._tipPerioada = "L";
        info._luna = adjustString(_Bilant1025._luna);
        info._perioada = adjustString(_Bilant1025._luna);
        info._an = adjustString(_Bilant1025._an);
        // In extraction mode only the period is reported, matching the early return in
        // Bilant1025.checkTag.
        if (_extractValuesFlag != 0)
            return;

        info._cif = adjustString(_Bilant1025._cui);
        info._denumire = adjustString(_Bilant1025._den);
        info._adresa = adjustString(_Bilant1025._adresa);
        info._telefon = adjustString(_Bilant1025._telefon);
        info._numeDeclar = adjustString(_Bilant1025._nume_guv);
        info._prenumeDeclar = adjustString(_Bilant1025._nume_dir);
        searchKey._code = (int)_Bilant1025._calit_intocmit_f;
        // binarySearch needs _nomenCalits sorted in Nomen's natural order; code 3 with a match
        // gives "3 - " plus its name, and an unmatched code gives just "3".
        valoare = Arrays.binarySearch(_Bilant1025._params._nomenCalits, searchKey) < 0 ? Long.toString(_Bilant1025._calit_intocmit_f) : Long.toString(_Bilant1025._calit_intocmit_f) + " - " + _Bilant1025._params._nomenCalits[Arrays.binarySearch(_Bilant1025._params._nomenCalits, searchKey)]._name;
        info._functieDeclar = adjustString(valoare);
        info._sumaControl = adjustString(_Bilant1025._totalPlata_A);

        info.setValue("regCom", adjustString(_Bilant1025._regCom));
        info.setValue("caen", adjustString(_Bilant1025._caen));
        info.setValue("bifaMC", adjustString(_Bilant1025._bifaMC));
        info.setValue("tipBIL", adjustString(_Bilant1025._tipBIL));
        info.setValue("codPP", adjustString(_Bilant1025._codPP));
        info.setValue("nri_intocmit", adjustString(_Bilant1025._nri_intocmit));
        // Same lookup for the ownership code against _nomenProps.
        searchKey._code = (int)_Bilant1025._codPP_f;
        valoare = Arrays.binarySearch(_Bilant1025._params._nomenProps, searchKey) < 0 ? Long.toString(_Bilant1025._codPP_f) : Long.toString(_Bilant1025._codPP_f) + " - " + _Bilant1025._params._nomenProps[Arrays.binarySearch(_Bilant1025._params._nomenProps, searchKey)]._name;
        info.setValue("codPP", adjustString(valoare));
        info.setValue("total_pasiv", adjustString(Long.toString(_F01._total_pasiv)));
        info.setValue("profit_pierdere", adjustString(Long.toString(_F01._profit_pierdere)));
    }

    protected DECDbAccessRoot getDbAccess() {
        _dbObj = new DbAccessImpl();
        return _dbObj;
    }

    public int validareStartTag(int idx) {
        switch (idx) {
            case ID_BILANT1025:
                // initialization runs before checkTag so earlier values are cleared; after the
                // header the flag moves from 1 to 2.
                _Bilant1025.initialization();
                _Bilant1025.checkTag(0);
                if (_extractValuesFlag == 1)
                    _extractValuesFlag = 2;
                break;
            case ID_F01:
                _F01.initialization();
                _F01.checkTag(0);
                break;
            case ID_F02:
                // F02 has no object of its own: F01 checks it in attribute slot 1 without calling
                // initialization, so values from the F01 tag are kept.
                _F01.checkTag(1);
                break;
        }

        return 0;
    }


    public int validareEndTag(int idx) {
        String bilantId = null;

        switch (idx) {
            case ID_BILANT1025:
                // finalChecks must precede Bilant1025.aggregation, whose R20 rule reads F01_0712;
                // validariFinale then returns the id that names the archived files.
                _F01.finalChecks();
                _Bilant1025.aggregation(0);
                if (_writeDB)
                    _dbObj.insertBilant1025(_Bilant1025);
                if (_writeDB)
                    _dbObj.insertF01(_F01);
                if (_writeDB)
                    bilantId = _dbObj.validariFinale();
                // copy the source PDF and ZIP into the archive folders, named after the saved id
                if (_writeDB) {
                    long decId = _info._decId;
                    // The last two CUI characters pick the archive subfolder, e.g. 12345678 gives
                    // 78; a CUI shorter than two characters makes substring throw.
                    String lastTwoCharacters = _Bilant1025._cui.substring(_Bilant1025._cui.length() - 2);
                    String sourceFileName = Params.establishPath(Params.getProperty("sursaaixPath"), decId, ".pdf");
                    // Gives bilantpdfPath/S1025/<last two>/<id>.pdf, with padPath adding missing
                    // separators.
                    String destFileName = Params.establishPath(
                        padPath(padPath(padPath(Params.getProperty("bilantpdfPath")) + "s1025".toUpperCase()) + lastTwoCharacters),
                        0, null
                    ) + bilantId + ".pdf";

                    if (sourceFileName != null && new File(sourceFileName).exists() && destFileName != null) {
                        // An existing destination is deleted first so the copy replaces it.
                        if (new File(destFileName).exists())
                            new File(destFileName).delete();
                        String errMsg = copyFile(sourceFileName, destFileName);
                        if (errMsg != null) {
                            addError(3, "", "", fillParams(
                                "eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@",
                                new Object[] { sourceFileName, destFileName, errMsg }
                            ), 3);
                        } else {
                            String destFileNamePDF = destFileName;
                            // The ZIP subfolder is decId mod 100, zero-padded: 1207 gives 07, 1299
                            // gives 99.
                            long modulus = decId % 100;
                            String modulusStr = ((modulus < 10) ? "0" : "") + Long.toString(modulus);
                            sourceFileName = Params.establishPath(
                                padPath(padPath(Params.getProperty("sursaZipPath")) + modulusStr),
                                decId, ".zip"
                            );
                            destFileName = Params.establishPath(
                                padPath(padPath(padPath(Params.getProperty("bilantPath")) + "s1025".toUpperCase()) + lastTwoCharacters),
                                0, null
                            ) + bilantId + ".zip";
                            if (sourceFileName != null && new File(sourceFileName).exists() && destFileName != null) {
                                if (new File(destFileName).exists())
                                    new File(destFileName).delete();
                                errMsg = copyFile(sourceFileName, destFileName);
                                if (errMsg != null) {
                                    addError(3, "", "", fillParams(
                                        "eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@",
                                        new Object[] { sourceFileName, destFileName, errMsg }
                                    ), 3);
                                    // The PDF copy already made is removed so no PDF stays
                                    // archived without its ZIP.
                                    new File(destFileNamePDF).delete();
                                } else {
                                    // The source ZIP is removed only after a successful copy; the
                                    // source PDF stays.
                                    new File(sourceFileName).delete();
                                }
                            } else {
                                addError(3, "", "", fillParams(
                                    "cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte",
                                    new Object[] { sourceFileName, destFileName }
                                ), 3);
                                new File(destFileNamePDF).delete();
                            }
                        }
                    } else {
                        addError(3, "", "", fillParams(
                            "cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte",
                            new Object[] { sourceFileName, destFileName }
                        ), 3);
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
     * Appends the platform separator unless the path ends with a slash or backslash; null comes
     * back unchanged, and "arch" becomes "arch/" on Unix.
     */
    private static String padPath(String path) {
        if (path != null && (!path.endsWith("/") && !path.endsWith("\\")))
            path += File.separator;
        return path;
    }

    /**
     * Copies in 1024-byte chunks and returns null on success or the text of any Throwable, which
     * callers put in an error message; both streams are closed either way.
     */
    private String copyFile(String sourceFileName, String destFileName) {
        try (FileInputStream fis = new FileInputStream(sourceFileName);
             FileOutputStream fos = new FileOutputStream(destFileName)) {
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
        } catch (Throwable e) {
            return e.toString();
        }

        return null;
    }

    /**
     * Relies on getDbAccess having created _dbObj.
     */
    protected void endDeclaratie(int errors) {
        _dbObj.endDeclaratie(errors);
    }
}
