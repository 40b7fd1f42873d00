/*
 * Logs any uncaught exception and then ends the process. Each crash appends one entry to a text
 * file in the app's files directory: a minute-precision timestamp, the version name given to the
 * constructor, and the full stack trace. If the write succeeds, the handler also stores a false
 * "crashHandled" preference. The process exits with status 1 in every case.
 */
package com.cyraRix.pixelFleetLWP;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String versionName;

    public ExceptionHandler(Context context, String versionName) {
        this.context = context;
        this.versionName = versionName;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // The timestamp is formatted to the minute, in the default time zone, for example
        // "2020-01-31 14:05".
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The stack trace, including its causes, is printed into a StringWriter so it can be
        // written to the file as one string.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        try{
            File myFile = new File(context.getFilesDir(), "PixelFleetCrashLog.txt");
            myFile.createNewFile();
            // The true argument opens the file in append mode, so each crash adds an entry after
            // the earlier ones instead of replacing them.
            FileWriter fstream = new FileWriter(myFile, true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("TimeStamp: "+timestamp+"\n"+"Version: "+versionName+"\n\n"+stacktrace+"\n\n");
            out.flush();
            out.close();
        }catch(FileNotFoundException e1){
            // On a write failure the preference below is not written, but the process still ends.
            System.exit(1);
        }catch(IOException e1){
            System.exit(1);
        }

            // commit writes the preference synchronously, so the flag is stored before System.exit
            // stops the process.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("crashHandled",false).commit();
        System.exit(1);

    }
}
