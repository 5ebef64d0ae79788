/*
 * Catches uncaught exceptions, writes a plain-text crash report, then passes the throwable on to
 * the handler that was the default when this object was built. The report is the getAppInfo
 * header, then the throwable with its stack, then its direct cause with that stack. FileTools
 * writes it under "debug". The previous default is captured when the field initializes, so the
 * object must be created before it is installed, or it would capture whatever handler is in place
 * at that moment.
 */
package ru.draritix.netmonitorpro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import ru.draritix.netmonitorpro.model.FileTools;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext = null;
    /**
     * This holds the default handler at construction time; uncaughtException always forwards to it
     * last.
     */
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();


    public CrashHandler(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        OutputStream os = null;

        String report = getAppInfo(mContext);

        StackTraceElement[] trace = throwable.getStackTrace();
        report += throwable.toString() + "\n\n";
        report += "--------- Stack trace ---------\n\n";

        for (int i = 0; i < trace.length; i++)
            report += "    " + trace[i].toString() + "\n";

        report += "-------------------------------\n\n";

        report += "--------- Cause ---------\n\n";

        // Only the immediate cause is reported; causes nested deeper than one level are not
        // walked.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            report += cause.toString() + "\n\n";
            trace = cause.getStackTrace();

            for (int i = 0; i < trace.length; i++)
                report += "    " + trace[i].toString() + "\n";
        }

        report += "-------------------------------\n\n";

        try {
            // The file is named after the context's class, so a context of class Foo writes
            // Foo_stack.trace.
            os = FileTools.getOutputStream(mContext, mContext.getClass().getSimpleName() + "_stack.trace", "debug");
            if (os != null) {
                os.write(report.getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Forwarding happens after the write attempt, whether or not the write succeeded, so the
        // app still crashes through the earlier handler.
        defaultUEH.uncaughtException(thread, throwable);
    }


    /**
     * Builds the header line "label, package, version name, version code N" followed by the Device
     * and Android lines and a blank line. Each lookup that fails leaves its fields empty or 0, so
     * a report is still produced.
     */
    public static String getAppInfo(Context context) {

        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ApplicationInfo appinfo = null;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(
                    context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String result;

        String versionName = "";
        String packageName = "";
        int versionCode = 0;
        if (pi != null) {
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            packageName = pi.packageName;
        }
        // The application label is cast to String; with no ApplicationInfo the name stays empty.
        String appName = appinfo != null ? (String) context.getPackageManager().getApplicationLabel(appinfo) : "";

        String device = "";
        String androidVersion = "";

        try {
            device = Build.MANUFACTURER + " " + Build.MODEL + " "
                + Build.BRAND + " " + Build.DEVICE;
            androidVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = appName + ", " + packageName + ", version " + versionName +
                ", version code " + versionCode +
                "\nDevice: " + device + "\nAndroid: " + androidVersion +
                "\n\n";

        return result;
    }
}
