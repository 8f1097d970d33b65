package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.internal.Preconditions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Holds identifiers in static fields, so every caller in the process shares one copy.
 */
public class PreferenceHelper {
    public static int websiteId;
    public static String apiKey;
    public static String tokenId;

    public static void setTokenId(String id){tokenId = id;}
    public static void setWebsiteId(int id){websiteId = id;}

    /**
     * Builds a new map on each call. A token or key not yet set goes in as a null value, and an
     * unset websiteId is sent as "0".
     */
    public static HashMap<String, String> getIdentifiers(){
        HashMap<String, String> toReturn = new HashMap<>();
        toReturn.put("token_id", tokenId);
        toReturn.put("api_key", apiKey);
        toReturn.put("website_id", String.valueOf(websiteId));
        return toReturn;
    }

    /**
     * The in-memory value changes at once, while apply() writes to storage in the background.
     */
    public static void saveApiKey(Context context, String api_key){
        SharedPreferences settings = context.getSharedPreferences("name",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("api_key", api_key);
        editor.apply();
        apiKey = api_key;
    }
    /**
     * A null or empty cached key falls through to storage, and the result is cached even if it is
     * null.
     */
    public static String getApiKey(Context context){
        if(apiKey != null && !apiKey.isEmpty())
            return apiKey;
        SharedPreferences settings = context.getSharedPreferences("name",
                Context.MODE_PRIVATE);
        return apiKey = settings.getString("api_key",null);
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String getString(Context context, String key){
        return context.getSharedPreferences("name", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveString(Context context, String key, String value){
        context.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Throws on a null context or permission name instead of returning false.
     */
    public static boolean hasPermission(Context context, String permissionName) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(permissionName);
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes to the cache directory. readFile reads only the files directory, so it never sees
     * these files.
     */
    public static void writeFile(Context context, String fileName, String str){
        try (FileOutputStream fos = new FileOutputStream(getCacheFile(context, fileName))) {
            fos.write(str.getBytes());
            fos.flush();
        } catch (FileNotFoundException fnfe) {
            // Retries the write once, and only when the parent directories had to be created just
            // now. Otherwise the write is dropped without notice.
            try {
                File f = getCacheFile(context, fileName);
                if (f.getParentFile().mkdirs())
                    if (f.createNewFile())
                        writeFile(context, fileName, str);
            } catch (IOException ioe) {
            }
        } catch (IOException ioe) {
        }

    }

    //write to files directory of application instead of cache
    public static void writeFile2(Context context, String fileName, String str){
        // Pairs with readFile, which reads the same files directory.
        try (FileOutputStream fos = new FileOutputStream(getFilesFile(context, fileName))) {
            fos.write(str.getBytes());
            fos.flush();
        } catch (FileNotFoundException fnfe) {
            try {
                File f = getFilesFile(context, fileName);
                if (f.getParentFile().mkdirs())
                    if (f.createNewFile())
                        writeFile2(context, fileName, str);
            } catch (IOException ioe) {
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * getFilesFile creates an empty file when none exists, so a name never written usually comes
     * back as "" rather than null. Null means the file could not be opened or read.
     */
    public static String readFile(Context context, String fileName){
        try (FileInputStream in = new FileInputStream(getFilesFile(context, fileName))) {
            byte[] data = new byte[in.available()];
            new DataInputStream(in).readFully(data);
            return new String(data);
        }catch (IOException ioe){
            //file does not exists or does not accessible
        }
        return null;
    }

    /**
     * Creates the file, and its parents, as an empty file if it does not exist yet.
     */
    public static File getCacheFile(Context context, String fileName) {
        Uri fileUri = Uri.fromFile(context.getCacheDir()).buildUpon().appendPath(fileName).build();
        File path = new File(fileUri.getPath());

        try {
            if (!path.exists()) {
                path.getParentFile().mkdirs();
                path.createNewFile();
            }
        } catch (IOException e) {
            // opening it then fails with FileNotFoundException, which the callers handle
        }
        return path;
    }

    /**
     * Same as getCacheFile, but under the files directory, which survives cache clearing.
     */
    public static File getFilesFile(Context context, String fileName) {
        Uri fileUri = Uri.fromFile(context.getFilesDir()).buildUpon().appendPath(fileName).build();
        File path = new File(fileUri.getPath());

        try {
            if (!path.exists()) {
                path.getParentFile().mkdirs();
                path.createNewFile();
            }
        } catch (IOException e) {
            // opening it then fails with FileNotFoundException, which the callers handle
        }
        return path;
    }

    /**
     * Only network and timeout errors ask WorkManager to retry. A null error, any other error type
     * and every HTTP status end the work as failed.
     */
    public static ListenableWorker.Result toWorkerResult(VolleyError error){
        // network and timeout errors carry no response; they reach their retry branches below
        if(error == null || error.networkResponse == null && !(error instanceof NetworkError || error instanceof TimeoutError)){
            return ListenableWorker.Result.failure();
        }
        if (error instanceof NetworkError) {
            return ListenableWorker.Result.retry();
        }
        if (error instanceof ServerError) {
            return ListenableWorker.Result.failure();

        }
        if (error instanceof AuthFailureError) {
            return ListenableWorker.Result.failure();

        }
        if (error instanceof ParseError) {
            return ListenableWorker.Result.failure();

        }
        if (error instanceof TimeoutError) {
            return ListenableWorker.Result.retry();

        }
        // Every listed status and the default fail the same way, so adding a case changes nothing
        // unless it returns retry().
        switch (error.networkResponse.statusCode) {

            case 400:
                return ListenableWorker.Result.failure();
            case 401:
                return ListenableWorker.Result.failure();
            case 403:
                return ListenableWorker.Result.failure();
            case 404:
                return ListenableWorker.Result.failure();

            case 405:
                return ListenableWorker.Result.failure();
            case 415:
                return ListenableWorker.Result.failure();

            case 503:
                return ListenableWorker.Result.failure();
            case 500:
                return ListenableWorker.Result.failure();
            case 501:
                return ListenableWorker.Result.failure();

            default:
                return ListenableWorker.Result.failure();

        }

    }

    /**
     * Reads a public static int by name. Returns -1 when clazz is null, the field is missing or
     * the access is refused.
     */
    public static int getFieldValue(Class clazz, String fieldName){
        int idValue = -1;
        if(clazz == null)
            return idValue;
        try {


            Field field = clazz.getField(fieldName);
            Log.d("EventManager","field for id " + fieldName +": "+ field.toString() );
            idValue = field.getInt(null);

        } catch (NoSuchFieldException e) {
            Log.d("EventManager","itemId not found");
        } catch (IllegalAccessException e) {
            Log.d("EventManager","field is not static");
        }
        return idValue;
    }

    /**
     * Reads View's internal listener info through reflection. Returns null when the view has no
     * listener info or any lookup fails.
     */
    public static View.OnClickListener getOnClickListener(View v){
        try {
            Class viewClazz = Class.forName("android.view.View");
            Field f1 = viewClazz.getDeclaredField("mListenerInfo");
            f1.setAccessible(true);
            Object mLi = f1.get(v);
            Class listenerInfoClazz = Class.forName("android.view.View$ListenerInfo");
            Field f2 = listenerInfoClazz.getDeclaredField("mOnClickListener");
            if(mLi != null)
                return (View.OnClickListener) f2.get(mLi);
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return null;
    }


}
