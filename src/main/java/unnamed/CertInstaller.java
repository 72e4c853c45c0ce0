/*
 * Copies the certificate bundled in the app assets into the app's files directory and records the
 * bundled checksum, and separately decides whether that copy is needed by comparing the recorded
 * checksum with the bundled one. Both methods read the checksum asset the same way, trimming each
 * line and joining the lines, and share the value through EngineRegistry under the name
 * cert_checksum. Failures are logged rather than thrown: installCert still reaches its completion
 * message, and needsCertInstall answers true.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.zaldera.speedifyandroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class CertInstaller {
   public static final ClassLogger logger = new ClassLogger(CertInstaller.class);

   /**
    * Exceptions at each stage are logged at the nearest catch; Errors are not caught by the
    * Exception handlers, so they leave the method after closeSuppressed has closed each open
    * stream.
    */
   public static final void installCert(Context context) {
      try {
         String absolutePath = context.getFilesDir().getAbsolutePath();
         AssetManager assets = context.getAssets();

         try {
            InputStream input = assets.open(context.getString(R.string.cert_path));
            try {
               // The target file uses the same relative name as the asset, placed under the files
               // directory.
               File file = new File(absolutePath + "/" + context.getString(R.string.cert_path));

               try {
                  FileOutputStream output = new FileOutputStream(file);
                  try {
                     // Copies in 4096-byte chunks until read returns -1 at end of stream, writing
                     // only the bytes actually read.
                     byte[] buffer = new byte[4096];

                     while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                           break;
                        }

                        output.write(buffer, 0, read);
                     }

                     // Both streams are closed before the checksum is recorded, so the copied
                     // bytes are written out before the checksum for them is stored.
                     input.close();
                     output.close();

                     // stores the checksum of the bundled cert so later launches can detect changes
                     try {
                        InputStream checksumInput = assets.open(context.getString(R.string.cert_checksum_path));
                        // A null stream throws NullPointerException here, which the catch below
                        // logs without undoing the copied file.
                        checksumInput.getClass();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(checksumInput));
                        try {
                           StringBuilder builder = new StringBuilder();

                           while (true) {
                              String line = reader.readLine();
                              if (line == null) {
                                 break;
                              }

                              // Lines are trimmed and joined with no separator, so an asset of
                              // "ab12 " and " cd34" yields "ab12cd34".
                              builder.append(line.trim());
                           }

                           String checksum = builder.toString();
                           logger.debug("installed cert file with md5 of " + checksum);
                           // Passes the checksum together with the name cert_checksum, the same
                           // name needsCertInstall reads through getString.
                           EngineRegistry.putString(checksum, "cert_checksum");
                        } catch (Throwable error) {
                           // Closes the reader with the pending error attached, then rethrows so
                           // the outer handlers still see the failure.
                           ObjectsUtil.closeSuppressed(reader, error);
                           throw error;
                        }

                        reader.close();
                     } catch (Exception e) {
                        logger.debug("setting installed cert md5: " + e.getMessage());
                     }
                  } catch (Throwable error) {
                     ObjectsUtil.closeSuppressed(output, error);
                     throw error;
                  }

                  output.close();
               } catch (Exception e) {
                  // Failures opening or writing the output file are logged only at debug level,
                  // and the method goes on to report completion.
                  logger.debug("Failed opening output stream: " + e.getMessage());
               }
            } catch (Throwable error) {
               ObjectsUtil.closeSuppressed(input, error);
               throw error;
            }

            ObjectsUtil.closeSuppressed(input, null);
         } catch (Exception e) {
            logger.debug("Cert Exception: " + e.getMessage());
         }
      } catch (Exception e) {
         logger.errorWithException("error installing cert", e);
      }

      // Logged on every path that ends normally, whether or not the copy succeeded.
      logger.debug("Cert Install Complete...");
   }

   /**
    * Returns true when no checksum has been recorded, when the recorded one differs from the
    * bundled one, or when any exception occurs; it returns false only when both checksums match.
    */
   public static final boolean needsCertInstall(Context context) {
      try {
         String installed = EngineRegistry.getString("cert_checksum", "");
         // The empty-string default means no checksum was ever recorded, so an install is needed.
         if ("".equals(installed)) {
            logger.debug("no cert md5 setting");
            return true;
         }

         InputStream input = context.getAssets().open(context.getString(R.string.cert_checksum_path));
         input.getClass();
         BufferedReader reader = new BufferedReader(new InputStreamReader(input));
         StringBuilder builder = new StringBuilder();

         while (true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }

            builder.append(line.trim());
         }

         String bundled = builder.toString();
         logger.debug("comparing cert checksum installed(" + installed + ") to bundled(" + bundled + ")");
         // Example: a recorded "abc" against a bundled "abd" takes this branch and returns true.
         if (!ObjectsUtil.equal(installed, bundled)) {
            logger.debug("cert hashes are different");
            return true;
         }

         logger.debug("cert hashes are same");
         return false;
      } catch (Exception e) {
         logger.debug("needsCert: " + e.getMessage());
         return true;
      }
   }
}
