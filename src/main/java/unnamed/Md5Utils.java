/*
 * Computes an MD5 digest of a stream, read in 1024-byte chunks until end of stream and then
 * closed, and can render it as 32 lowercase hex characters.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
   public static byte[] computeMd5(InputStream stream) throws IOException, NoSuchAlgorithmException {
      byte[] buffer = new byte[1024];
      MessageDigest digest = MessageDigest.getInstance("MD5");

      int bytesRead;
      do {
         bytesRead = stream.read(buffer);
         if(bytesRead > 0) {
            digest.update(buffer, 0, bytesRead);
         }
      } while(bytesRead != -1);

      stream.close();
      return digest.digest();
   }

   public static String computeMd5Hex(InputStream stream) throws IOException, NoSuchAlgorithmException {
      byte[] hash = computeMd5(stream);
      String hex = "";

      for(int index = 0; index < hash.length; ++index) {
         // Adding 256 forces three hex digits and substring drops the leading 1, so 0x0A gives
         // 266, "10a", "0a", and -1 gives 511, "1ff", "ff".
         hex += Integer.toString((hash[index] & 255) + 256, 16).substring(1);
      }

      return hex;
   }
}
