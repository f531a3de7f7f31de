package dec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read, at each call, from dec.properties in the current folder or from the file named by
 * -Ddec.config=.
 */
public class Params {
   /**
    * Read again at every call, so a dec.config set later still counts; a missing or unreadable
    * file gives null for every name.
    */
   public static String getProperty(String name) {
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(System.getProperty("dec.config", "dec.properties"))) {
         properties.load(in);
      }
      catch (IOException e) {
         return null;
      }
      return properties.getProperty(name);
   }

   /**
    * Makes the folder dir when it is missing and returns it with a trailing separator, followed by
    * id + ext when ext is not null; null when dir is null or can't be made.
    */
   public static String establishPath(String dir, long id, String ext) {
      if (dir == null) {
         return null;
      }
      File folder = new File(dir);
      if (!folder.isDirectory() && !folder.mkdirs()) {
         return null;
      }
      // ("out/", 7, ".pdf") and ("out", 7, ".pdf") both give "out/7.pdf" on Unix.
      String path = dir.endsWith("/") || dir.endsWith("\\") ? dir : dir + File.separator;
      return ext == null ? path : path + id + ext;
   }
}
