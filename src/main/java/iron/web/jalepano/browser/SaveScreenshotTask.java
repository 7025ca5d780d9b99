/*
 * Saves a bitmap as a numbered PNG off the UI thread, copies it into the device's media store,
 * then reports the outcome in a toast. The number comes from the browser's captureSeq. That
 * counter is bumped and persisted to preferences only after every step succeeds, so a failed save
 * reuses the same number next time.
 */
package iron.web.jalepano.browser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SaveScreenshotTask extends AsyncTask<Bitmap, Void, Boolean> {
    final JalepinoBrowser browser;
    final String folder;


    SaveScreenshotTask(final JalepinoBrowser browser, final String path) {
        super();
        this.browser = browser;
        this.folder = path;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Only bitmaps[0] is written. Paths are built by plain concatenation, so folder must end with
     * a separator: folder "pics/" with captureSeq 3 gives "pics/3.png".
     */
    protected Boolean doInBackground(Bitmap... bitmaps) {
        File dir = new File(folder);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(folder + browser.captureSeq + ".png");
            if (fOut != null) {
                // A false return from compress is only logged; the method still goes on to close
                // and register the file.
                if (!bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    Log.e("Jalepino Browser", "Compress/Write failed");
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("Jalepino Browser", "Could not create file");
            return false;
        }

        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Jalepino Browser", "File output stream error: " + e.getLocalizedMessage());
            return false;
        }

        try {
            File f= new File(folder + browser.captureSeq + ".png");
            MediaStore.Images.Media.insertImage(browser.getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
        } catch (FileNotFoundException e) {
            Log.e("Jalepino Browser", "Could not write file to media storage "+e.getLocalizedMessage());
            return false;
        }


        browser.captureSeq++;
        // commit saves synchronously, and this method runs on the background thread.
        browser.prefsEditor = browser.prefs.edit();
        browser.prefsEditor.putInt("iron.web.jalepano.browser.prefs.capture_seq", browser.captureSeq);
        browser.prefsEditor.commit();
        return true;
    }

    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        if (result) {
            // captureSeq was already incremented, so subtracting one names the file just written:
            // after saving 3.png the counter is 4.
            Toast toast = Toast.makeText(browser.context, "Screenshot saved to: " + folder + (browser.captureSeq - 1) + ".png", Toast.LENGTH_LONG);
            toast.show();
        } else {
            Toast toast = Toast.makeText(browser.context, "Error saving screenshot, make sure you have external storage ", Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
