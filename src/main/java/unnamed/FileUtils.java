/*
 * Static helpers that hash a string to MD5 hex, delete a file tree depth-first, and copy a URL's
 * bytes into a file. The copy reads app assets for local URLs and opens a network connection
 * otherwise.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class FileUtils {

	public static String md5(String s)  {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			// Signum 1 makes the digest a non-negative number, so the hex carries no minus sign.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			// If MD5 cannot be used, the decimal String hashCode is returned, so callers still get
			// a key, though in a different format.
			return String.valueOf(s.hashCode());
		}
	}

	/**
	 * Children are deleted first because File.delete removes a directory only when it is empty.
	 */
	public static void deleteRecursive(File fileOrDirectory)  {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		fileOrDirectory.delete();

	}

	static void download(URL url, File file, Context context) throws IOException {
		InputStream input;
		if(ArchitectUtils.isLocalFileUrl(url)){
			input = SoundManager.openUrlStream(context, url.toString());
		}else{
			input = url.openConnection().getInputStream();
		}
		BufferedInputStream in = new BufferedInputStream(input);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[50];
		int n = 0;
		while(-1!=(n=in.read(buf,0,50))) {
			out.write(buf, 0, n);
		}
		// The whole body is read into memory before the target is opened, so a failed read leaves
		// the file unwritten.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(out.toByteArray());
		fos.close();
		in.close();
		input.close();
	}
}
