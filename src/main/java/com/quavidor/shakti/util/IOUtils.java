/*
 * Reads and writes whole text files in the app's internal storage, addressed by file name through
 * the given Context. Writes replace any existing file, reads return the text with line breaks
 * removed, and failures are logged instead of thrown.
 */
package com.quavidor.shakti.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();

    /**
     * Deletes any existing file, then writes data with MODE_PRIVATE so only this app can open it;
     * on IOException the error is logged and the method returns normally.
     */
    public static void writeToFile(Context context, String data, String fileName) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            File f = context.getFileStreamPath(fileName);
            if (f.exists()) {
                f.delete();
            }
            outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            Log.d(TAG, "file write success : data from " + context.getClass().getSimpleName());
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Joins lines without their separators, so a file holding a, a newline, then b comes back as
     * "ab"; a missing or unreadable file yields "".
     */
    public static String readFromFile(Context context, String fileName) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
            Log.d(TAG, "file read success : data from " + context.getClass().getSimpleName());
        } catch (FileNotFoundException e) {
            Log.e("Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }

        return ret;
    }


    /**
     * Returns the path under the app's files directory whether or not the file exists.
     */
    public static File getFile(Context context, String fileName) {
        return context.getFileStreamPath(fileName);
    }

    public static void deleteFile(Context context, String fileName) throws IOException {
        context.deleteFile(fileName);
    }
}
