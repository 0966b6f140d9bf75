/*
 * Saves objects as JSON in app-private files and reads them back with Gson, using the file name as
 * the key. readObject and writeObject are counterparts; deleteObject removes the file.
 */
package com.velrobex.helpers;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileStorage {
    /**
     * Reads the whole file one character at a time and parses it into the requested type; returns
     * null when the file does not exist, or after printing the stack trace of any other exception.
     */
    public static <T> T readObject(Context context, String file, Class<T> type) {
        try {
            FileInputStream fis = context.openFileInput(file);

            Reader inputStreamReader = new InputStreamReader(fis, "UTF-8");
            StringBuilder sb = new StringBuilder(512);
            int c;

            while ((c = inputStreamReader.read()) != -1) {
                sb.append((char) c);
            }

            fis.close();

            String json = sb.toString();
            return new GsonBuilder().create().fromJson(json, type);
        } catch (FileNotFoundException e) {
            // just return null
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void deleteObject(Context context, String file) {
        context.deleteFile(file);
    }

    /**
     * Returns false when the object could not be written.
     */
    public static boolean writeObject(Context context, String file, Object object) {
        try {
            String json = new GsonBuilder().create()
                    .toJson(object);

            // MODE_PRIVATE replaces any existing content, and try-with-resources closes the stream
            // even when write throws, which then returns false.
            try (FileOutputStream fos = context.openFileOutput(file,
                    Context.MODE_PRIVATE)) {
                fos.write(json.getBytes());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
