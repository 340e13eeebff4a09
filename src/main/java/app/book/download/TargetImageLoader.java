/*
 * Keeps one target's image in a local file named after the path of the image URL, and shows or
 * shares that file. loadInto displays the cached file or downloads it first. share offers the
 * cached file to other apps through a chooser and does nothing if the file isn't there yet.
 * Errors, including a malformed image URL, are printed and otherwise ignored.
 */
package app.book.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.ImageView;

import app.model.TargetInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TargetImageLoader {
    private Context context;
    private TargetInfo target;

    public TargetImageLoader(Context context, TargetInfo target) {
        this.context = context;
        this.target = target;
    }

    /**
     * get target image file in home directory
     * @throws MalformedURLException target image url is broken
     */
    private File getImageFile() throws MalformedURLException {
        URL url = new URL(target.getImage());
        return new File(FileUtils.getBookDir(context), url.getFile());
    }

    /**
     * share image using intent
     */
    public void share() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            File file = getImageFile();
            // Only an image that has already been downloaded can be shared.
            if (!file.exists()) return;

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // The type matches what ImageDownloadTask writes, which is always JPEG.
            share.setType("image/jpeg");
            context.startActivity(Intent.createChooser(share, "Share Target Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load image into image view
     */
    public void loadInto(final ImageView imageView) {
        try {
            final File file = getImageFile();
            if (file.exists()) { // image already downloaded
                imageView.setImageURI(Uri.fromFile(file));
            } else {
                // download the target image file
                ImageDownloadTask task = new ImageDownloadTask(target.getImage(), file, new ImageDownloadTask.ImageCallback() {
                    // A failed download leaves the view as it was.
                    @Override
                    public void onError(String error) { }

                    @Override
                    public void onComplete(File file) {
                        imageView.setImageURI(Uri.fromFile(file));
                    }
                });
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
