/*
 * Asks the system media scanner to index one or many file paths and passes itself as the callback
 * client; both callbacks are empty, so scan results are ignored.
 */
package mendel.vasilii.notestemplate3;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerHelper(){}

    public void addFile(String file, Context context){
        MediaScannerConnection.scanFile(context, new String[]{file}, null, this);
    }

    public void addFiles(String[] files, Context context){
        MediaScannerConnection.scanFile(context, files, null, this);
    }

    @Override
    public void onMediaScannerConnected() {

    }

    @Override
    public void onScanCompleted(String s, Uri uri) {

    }
}
