/*
 * Collects the app's data directory into a zip archive and offers it for sending by e-mail.
 * onHandleIntent runs on the IntentService worker thread, reads recipient, subject and body from
 * the start intent, and calls createZip. createZip writes either a single file or, through the
 * recursive addFolderToZip, a whole directory tree. If zipping succeeds, a share chooser is opened
 * with the archive attached. A loggen-complete intent is then handed to BroadcastUtil.send
 * whatever the outcome.
 */
package com.zaldera.speedifyandroid;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GeneratorService extends IntentService {

    /**
     * Serves both as the log tag and as the worker thread name passed to the IntentService
     * constructor.
     */
    private static String TAG = GeneratorService.class.getName();

    /**
     * Keys a caller puts on the start intent; their values become the recipient, subject and text
     * of the share, and a missing extra reads as null.
     */
    public static String EXTRA_EMAIL = "email";
    public static String EXTRA_SUBJECT = "subject";
    public static String EXTRA_BODY = "body";
    public GeneratorService() {
        super(TAG);
    }

    /**
     * Returns false only when opening or writing the archive throws; a failed delete of an old zip
     * or a failed setReadable is just logged, and the result stays true.
     */
    private boolean createZip(String sourcePath, String filename) {
        boolean ret = true;

        File folder = new File(sourcePath);

        try
        {
            File zipFile = new File(filename);
            if(zipFile.exists()){
                Log.d(TAG, "deleting already present log zip");
                zipFile.delete();
            }
        }catch(Exception ex){
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        }


        try (FileOutputStream dest = new FileOutputStream(filename);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            BufferedInputStream origin = null;
            // A path that is not a directory becomes one entry named after its last '/'-separated
            // segment, e.g. /a/b/log.txt is stored as log.txt.
            if(!folder.isDirectory()) // single file
            {
                byte data[] = new byte[2048];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, 2048);

                String sourcePathArray[] = sourcePath.split("/");
                String filePathName = sourcePathArray[sourcePathArray.length -1];
                ZipEntry entry = new ZipEntry(filePathName);
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            else // directory
            {
                // The prefix is the folder's absolute path plus one for the separator, so entries
                // are relative: for /data/logs (10 chars) it is 11, and /data/logs/sub/a.txt is
                // stored as sub/a.txt.
                addFolderToZip(out,folder, folder.getAbsolutePath().length()+1 );
            }
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
            return false;
        }

        try {
            File zipFile = new File(filename);
            // setReadable(true, false) grants read access to every user, not only the owner.
            zipFile.setReadable(true, false);
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Recurses with the same prefix_len, so nested files keep their path below the root folder;
     * directories get no entry of their own, and empty ones are absent from the archive.
     */
    private void addFolderToZip(ZipOutputStream out, File folder, int prefix_len) throws IOException{
        File[] files = folder.listFiles();

        for(File f: files){
            if(!f.isDirectory()){ // all files

                byte data[] = new byte[2048];
                // Data is copied in 2048-byte chunks; the last read may return fewer bytes, and
                // only count bytes are written.
                String pathName = f.getPath();
                String pathRel = pathName.substring(prefix_len);

                Log.i(TAG,"ZIP SUBFOLDER : Relative Path : " + pathRel);
                FileInputStream fi = new FileInputStream(pathName);

                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(pathRel);

                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }else{
                addFolderToZip(out, f, prefix_len);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        Log.d(TAG,"Zaldera Loggen");
        String email = workIntent.getStringExtra(EXTRA_EMAIL);
        String subject = workIntent.getStringExtra(EXTRA_SUBJECT);
        String body = workIntent.getStringExtra(EXTRA_BODY);


        try {
            // The source is a path from a string resource under internal storage; the archive
            // always goes to Zaldera/Zaldera.zip in app-specific external storage and is replaced
            // on each run.
            String sourcePath = getFilesDir().getAbsolutePath() + "/" + getString(R.string.zaldera_data_path);
            File zipLogFile = new File(getExternalFilesDir("Zaldera"), "Zaldera.zip");
            Log.d(TAG,"creating logs from "+sourcePath + " to " +  zipLogFile.getAbsolutePath());


            boolean created = createZip(sourcePath,zipLogFile.getAbsolutePath());
            // Sharing is tried only when createZip returned true; otherwise the method goes
            // straight on to the completion broadcast.
            if(created){

                final String filePath = zipLogFile.getAbsolutePath();

                // The message/rfc822 type steers the chooser toward mail apps, and the archive
                // reaches them as a URI from LogFileProvider.uriFor rather than as a raw file
                // path.
                try{

                    // share the zipped logs by e-mail
                    new androidx.core.app.ShareCompat.IntentBuilder(ZalderaUI.instance)
                            .setType("message/rfc822")
                            .addEmailTo(email)
                            .setSubject(subject)
                            .setText(body)
                            .setChooserTitle("Send Log Files...")
                            .setStream(com.zaldera.speedifysdk.LogFileProvider.uriFor(this, new File(filePath)))
                            .startChooser();

                }catch(Exception ex) {
                    Log.e(TAG, ex.getMessage());
                    ex.printStackTrace();
                }


            }
            Log.d(TAG,"done");
        }catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        // Signals that log generation is complete.
        Intent localIntent = new Intent("loggen-complete");
        // Every exception above is caught, so this completion intent is sent whether or not the
        // zip or the share succeeded.
        unnamed.BroadcastUtil.send(this, localIntent);


    }
}
