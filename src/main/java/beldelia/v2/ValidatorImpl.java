/*
 * Drives validation of the declaration. The constructor registers the tag table and precedence
 * list, then the start and end tag callbacks dispatch to one Bilant1025 and one F01 object; the
 * F02 element is handled by F01 at slot 1. When the root element ends, the code runs the
 * cross-checks and, if _writeDB is set, inserts the data. It then copies the source PDF and ZIP
 * into per-year folders keyed by the last two CUI characters. finalizareDocument fills the summary
 * Info from the same objects.
 */
package beldelia.v2;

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

/**
* Clasa se ocupa cu validarea unei decalaratii, incarcarea in baza de date 
* si civalidarile post-incarcare
*/

public class ValidatorImpl extends DECValidatorRoot {
   static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1025:declaratie:v3";

   static final int ID_BILANT1025 = 0;
   static final int ID_F01 = 1;
   static final int ID_F02 = 2;

   /**
    * The IDs in this table must match the case labels in validareStartTag and validareEndTag.
    */
   private static DECTag[] _taguri = {
      new DECTag("Bilant1025",ID_BILANT1025,1,1,true),
      new DECTag("F01",ID_F01,1,1,false),
      new DECTag("F02",ID_F02,1,1,false)
      };

   private static long[] _tabelPrecedenta = {
      start(ID_BILANT1025),startStart(ID_F01,ID_BILANT1025),startEnd(ID_F02,ID_F01),endEnd(ID_BILANT1025,ID_F02),endStart(ID_F01,ID_F01),endStart(ID_F02,ID_F02)
      
      };
   /**
    * Set only by getDbAccess; finalizareDocument does nothing once it is set, and endDeclaratie
    * uses it without a null check.
    */
   private DbAccessImpl _dbObj = null;

   /**
    * Created once and reused across documents; each start tag resets them through initialization.
    */
   Bilant1025 _Bilant1025 = null;
   F01 _F01 = null;


   
   public ValidatorImpl() {
      init(_taguri,_tabelPrecedenta,DEC_NAMESPACE);
   }
   
   /**
    * Instantiaza obiectele de tip declaratie
    */
   public void initializareDocument() {
      // On the first call both objects are built, with Bilant1025 as F01's parent; on later calls
      // only their parameters are refreshed.
      if (_Bilant1025 == null) {
         _Bilant1025 = new Bilant1025(this,null);
         _F01 = new F01(this,_Bilant1025);
      }
      else {
         _Bilant1025.setParams();
         _F01.setParams();
      }
   }

   /**
    * Valori care vor aparea in tabela de sumar si la criteriile de selectie
    * @param info
    */
   public void finalizareDocument(Info info) {
      Parameters.Nomen nomen = new Parameters.Nomen();
      String valoare;
      int poz;
      // When a DB access object exists, the summary Info is left unfilled.
      if (_dbObj != null) {
         return;
      }

      // The month is written to both _luna and _perioada.
      info._tipPerioada = "L";
      info._luna = adjustString(_Bilant1025._luna);
      info._perioada = adjustString(_Bilant1025._luna);
      info._an = adjustString(_Bilant1025._an);
      // In extraction mode only the period fields are filled.
      if (_extractValuesFlag != 0) {
         return;
      }
      info._cif = adjustString(_Bilant1025._cui);
      info._denumire = adjustString(_Bilant1025._den);
      info._adresa = adjustString(_Bilant1025._adresa);
      info._telefon = adjustString(_Bilant1025._telefon);
      info._numeDeclar = adjustString(_Bilant1025._nume_guv);
      info._prenumeDeclar = adjustString(_Bilant1025._nume_dir);
      // Arrays.binarySearch needs _nomenCalits sorted by the ordering Nomen defines. A miss
      // returns a negative index and only the code is shown; a hit for code 3 gives "3 - "
      // followed by that entry's name.
      nomen._code = (int)(_Bilant1025._calit_intocmit_f);
      poz = Arrays.binarySearch(_Bilant1025._params._nomenCalits,nomen);
      if (poz < 0) {
         valoare = Long.toString(_Bilant1025._calit_intocmit_f);
      }
      else {
         valoare = Long.toString(_Bilant1025._calit_intocmit_f) + " - " + _Bilant1025._params._nomenCalits[poz]._name;
      }
      info._functieDeclar = adjustString(valoare);

      info._sumaControl = adjustString(_Bilant1025._totalPlata_A);

      // date suplimentare
      info.setValue("regCom",adjustString(_Bilant1025._regCom));
      info.setValue("caen",adjustString(_Bilant1025._caen));
      info.setValue("bifaMC",adjustString(_Bilant1025._bifaMC));
      info.setValue("tipBIL",adjustString(_Bilant1025._tipBIL));
      info.setValue("nri_intocmit",adjustString(_Bilant1025._nri_intocmit));
      info.setValue("nume_auditor",adjustString(_Bilant1025._nume_auditor));
      info.setValue("inreg_auditor",adjustString(_Bilant1025._inreg_auditor));
      info.setValue("cui_auditor",adjustString(_Bilant1025._cui_auditor));
      // Same lookup as for the role above, this time against _nomenProps for codPP.
      nomen._code = (int)(_Bilant1025._codPP_f);
      poz = Arrays.binarySearch(_Bilant1025._params._nomenProps,nomen);
      if (poz < 0) {
         valoare = Long.toString(_Bilant1025._codPP_f);
      }
      else {
         valoare = Long.toString(_Bilant1025._codPP_f) + " - " + _Bilant1025._params._nomenProps[poz]._name;
      }
      info.setValue("codPP",adjustString(valoare));
      // These values come from F01, so that object must already be filled by the earlier tag
      // callbacks.
      info.setValue("total_pasiv",adjustString(Long.toString(_F01._total_pasiv)));
      info.setValue("profit_pierdere",adjustString(Long.toString(_F01._profit_pierdere)));
   }

   protected DECDbAccessRoot getDbAccess() {
      _dbObj = new DbAccessImpl();
      return _dbObj;
   }
   
   /**
    * Always returns 0; any problem is reported through the error list rather than through the
    * result.
    */
   public int validareStartTag(int idTag) {
      switch (idTag) {
      case ID_BILANT1025:
         _Bilant1025.initialization();
         _Bilant1025.checkTag(0);
         // Moving the flag from 1 to 2 marks that the header has been read in extraction mode.
         if (_extractValuesFlag == 1) {
            _extractValuesFlag = 2;
         }
         break;
      case ID_F01:
         _F01.initialization();
         _F01.checkTag(0);
         break;
      case ID_F02:
         // F02 skips initialization and writes into F01's slot 1, so the values read at the F01
         // element are kept.
         _F01.checkTag(1);
         break;
      }
      return 0;
   }
   
   public int validareEndTag(int idTag) {
      String path;
      String bilantId = null;
      String newPath;
      String sursaZipPath;
      String destZipPath;
      String destPdfPath;
      String resp;
      long decId;
      String pathCui;
      String bilantPath;
      String bilantpdfPath;
      switch (idTag) {
      case ID_BILANT1025:
         // Order matters: F01's final checks run before Bilant1025 aggregation, which reads F01
         // totals. validariFinale then returns the id used as the file name of the copied PDF and
         // ZIP.
         _F01.finalChecks();
         _Bilant1025.aggregation(0);
         if (_writeDB) {
            _dbObj.insertBilant1025(_Bilant1025);
         }
         if (_writeDB) {
            _dbObj.insertF01(_F01);
         }
         if (_writeDB) {
            bilantId = _dbObj.validariFinale();
         }
         if (_writeDB) {
         
            // copiere PDF
            decId = _info._decId;
            // Uses the last two characters of the CUI as a subfolder, so the CUI needs at least
            // two characters.
            pathCui = _Bilant1025._cui.substring(_Bilant1025._cui.length() - 2); 
            path = Params.establishPath(Params.getProperty("sursaaixPath"),decId,".pdf");
            // Picks the property key for the destination root: 2012 maps to the _2013 key, 2013 to
            // _2014, 2014 and 2015 to _2015, and any other year to the plain key.
            switch ((int)_Bilant1025._an_f) {
            case 2012:
               bilantpdfPath = "bilantpdfPath_2013";
               break;
            case 2013:
               bilantpdfPath = "bilantpdfPath_2014";
               break;
            case 2014:
            case 2015:
               bilantpdfPath = "bilantpdfPath_2015";
               break;
            default:
               bilantpdfPath = "bilantpdfPath";
               break;
            }
            destPdfPath = Params.getProperty(bilantpdfPath);
            // With base "/d" and CUI "123456", this builds "/d/S1025/56/". Repeated padPath calls
            // add no second separator because the path already ends in one.
            destPdfPath = padPath(destPdfPath) + "s1025".toUpperCase();
            pathCui = padPath(padPath(padPath(destPdfPath) + pathCui));
            newPath = Params.establishPath(pathCui,0,null) + bilantId + ".pdf";
            // The source must exist on disk; otherwise a level 3 error is added and nothing is
            // copied.
            if (path == null || !new File(path).exists() || newPath == null) {
               addError(3,
                        "",
                        "",
                        fillParams("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte",new Object[] {path,newPath}),
                        3);
            }
            else {
               // Any existing destination file is removed before copying.
               if (new File(newPath).exists()) {
                  new File(newPath).delete();
               }
               // copyFile returns null on success, or the exception text on failure.
               resp = copyFile(path,newPath);
               if (resp != null) {
                  addError(3,
                           "",
                           "",
                           fillParams("eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@",new Object[] {path,newPath,resp}),
                           3);
               }
               else {
                  // copiere ZIP
                  path = newPath;
                  decId = _info._decId;
                  pathCui = _Bilant1025._cui.substring(_Bilant1025._cui.length() - 2); 
                  sursaZipPath = Params.getProperty("sursaZipPath");
                  // The folder is decId % 100 padded to two digits. For example, _decId 1234507
                  // gives folder "07".
                  sursaZipPath = padPath(padPath(sursaZipPath) + (decId % 100 < 10 ? "0" : "") + Long.toString(decId % 100));
                  // The source ZIP is looked up by declaration id inside that two-digit folder.
                  sursaZipPath = Params.establishPath(sursaZipPath,decId,".zip");
                  switch ((int)_Bilant1025._an_f) {
                  case 2012:
                     bilantPath = "bilantPath_2013";
                     break;
                  case 2013:
                     bilantPath = "bilantPath_2014";
                     break;
                  case 2014:
                  case 2015:
                     bilantPath = "bilantPath_2015";
                     break;
                  default:
                     bilantPath = "bilantPath";
                     break;
                  }
                  destZipPath = Params.getProperty(bilantPath);
                  destZipPath = padPath(destZipPath) + "s1025".toUpperCase();
                  pathCui = padPath(padPath(padPath(destZipPath) + pathCui));
                  newPath = Params.establishPath(pathCui,0,null) + bilantId + ".zip";
                  // A ZIP failure removes the PDF that was just copied, so the two files land
                  // together or not at all.
                  if (sursaZipPath == null || !new File(sursaZipPath).exists() || newPath == null) {
                     addError(3,
                              "",
                              "",
                              fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte",new Object[] {sursaZipPath,newPath}),
                              3);
                     // daca s-a copiat PDF-ul se va sterge
                     new File(path).delete();
                  }
                  else {
                     if (new File(newPath).exists()) {
                        new File(newPath).delete();
                     }
                     resp = copyFile(sursaZipPath,newPath);
                     if (resp != null) {
                        addError(3,
                                 "",
                                 "",
                                 fillParams("eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@",new Object[] {sursaZipPath,newPath,resp}),
                                 3);
                        // daca s-a copiat PDF-ul se va sterge
                        new File(path).delete();
                     }
                     else {
                        // Only the source ZIP is deleted after a successful copy; the source PDF
                        // stays where it was.
                        new File(sursaZipPath).delete();
                     }                     
                  }
               }
            }           
         }
         break;
      case ID_F01:
         // Each closing element aggregates its own slot: 0 for F01 and 1 for F02.
         _F01.aggregation(0);
         break;
      case ID_F02:
         _F01.aggregation(1);
         break;
      }
      return 0;
   }

   /**
    * Returns null unchanged, along with paths already ending in / or \; otherwise it appends the
    * platform separator, so "a" becomes "a/" on Unix.
    */
   private static String padPath(String path) {
      if (path == null || path.endsWith("/") || path.endsWith("\\")) {
         return path;
      }
      return path + File.separator;
   }
   
   /**
    * Copies in 1024-byte chunks; try-with-resources closes both streams. Any Throwable is turned
    * into its text, so callers test the result against null instead of catching exceptions.
    */
   private String copyFile(String path1,String path2) {
      try (FileInputStream fileInputStream = new FileInputStream(path1);
           FileOutputStream fileOutputStream = new FileOutputStream(path2)) {
         byte[] b = new byte[1024];
         int noOfBytes = 0;
         while ((noOfBytes = fileInputStream.read(b)) != -1) {
            fileOutputStream.write(b, 0, noOfBytes);
         }
         return null;
      }
      catch(Throwable ex) {
         return ex.toString();
      }
   }
   
   /**
    * Passes the error count to the DB access object.
    */
   protected void endDeclaratie(int errors) {
      _dbObj.endDeclaratie(errors);
   }
}
