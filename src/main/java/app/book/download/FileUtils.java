/*
 * Static helpers for the download code: finding the book directory, reading and writing small text
 * files, measuring the screen and extracting zip archives. unzip writes every entry under the
 * target directory and refuses entries that would land outside it. Afterwards it extracts any .zip
 * entries it found into folders of their own.
 */
package app.book.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * get the screen width in pixels
     */
    public static float getScreenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Returns the width of the default display in pixels, as reported by getSize, widened to a
        // float.
        return size.x;
    }

    /**
     * get the book directory
     */
    static File getBookDir(Context context) {
        // Every cache path in the download code is built from this folder: books, covers, list
        // caches and target images.
        return new File(context.getExternalFilesDir(null) + File.separator
                + "Android" + File.separator
                + "data" + File.separator
                + context.getPackageName() + File.separator + "files");
    }

    /**
     * read a text file and return its text
     */
    static String readText(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder text = new StringBuilder();
        // Lines are joined with no separators, so line breaks are lost; JSON still parses, but
        // text whose lines matter does not survive.
        while ((line = reader.readLine()) != null) {
           text.append(line);
        }
        inputStream.close();
        return text.toString();
    }

    /**
     * save text to a file
     */
    static void writeText(String text, File file) {
        try {
            // Parent folders are created so the first write into a new directory works. Any
            // failure is only logged, which leaves the caller with no file.
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
            bufferWriter.write(text);
            bufferWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            Log.d("Utils", "saveTextFile: " + e);
        }
    }

    /**
     * unzip a file to the given dir
     * @return location of unzipped directory
     */
    static File unzip(String zipFile, String location) throws IOException {
        List<String> zipFiles = new ArrayList<String>();
        File f = new File(zipFile);
        File unzipDir = new File(location);
        // mkdir makes only the last folder, so the parent of location must already exist.
        unzipDir.mkdir();

        // The trailing separator makes the prefix test exact. With the target /x/7, an entry that
        // resolves to /x/70/a does not match /x/7/.
        String unzipPath = unzipDir.getCanonicalPath() + File.separator;

        ZipFile zip = new ZipFile(f, ZipFile.OPEN_READ);
        Enumeration zipFileEntries = zip.entries();

        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // grab a zip file entry
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(unzipDir, currentEntry);
            // An entry such as ../a.txt resolves outside the target and stops the whole extraction
            // with an IOException.
            if (!destFile.getCanonicalPath().startsWith(unzipPath)) {
                zip.close();
                throw new IOException("Zip entry outside of target directory: " + currentEntry);
            }
            // Nested archives are recorded here and extracted only after this archive is closed.
            if (currentEntry.endsWith(".zip")) zipFiles.add(destFile.getAbsolutePath());

            // Creates the folders for each entry even when its directory entry comes later or is
            // absent.
            destFile.getParentFile().mkdirs();
            try {
                if (!entry.isDirectory()) {
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];
                    // write the current file to disk; the streams close when this block ends
                    try (BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                         FileOutputStream fos = new FileOutputStream(destFile);
                         BufferedOutputStream dest = new BufferedOutputStream(fos, 2048)) {
                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    }
                }
            } catch (IOException e) {
                Log.d("Utils", "unzip: " + e);
                e.printStackTrace();
                zip.close();
                throw e;
            }
        }

        zip.close();
        for (String zipName: zipFiles) {
            // Extracts beside the nested archive: <dir>/media/pack.zip goes into <dir>/media/pack,
            // and the inner .zip file itself is kept.
            unzip(zipName, zipName.substring(0, zipName.lastIndexOf(".zip")));
        }
        return unzipDir;
    }
}
