/*
 * Sends failure reports to Firebase: four static methods log Analytics events with string
 * parameters, and recordException records an exception in Crashlytics. No state is kept between
 * calls; each call looks up the Firebase instance itself. Stack traces become text by printing the
 * exception into a StringWriter.
 */
package app.reporting;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class CrashReporter {

    public static void logCertificationException(Context context, Exception exception) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the whole trace, including any chained causes, into sw through
        // pw, and nothing goes to standard error.
        exception.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        bundle.putString("certification_exception", "Certification exception!!!");
        bundle.putString("Crash_stack", sStackTrace);
        // This event name is also used by logCertificationFailure; the two can be told apart by
        // their parameter keys, certification_exception here and School_certification there.
        mFirebaseAnalytics.logEvent("Certification_failed", bundle);
    }

    public static void logCertificationFailure(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("School_certification", "Certification failed!!!");
        bundle.putString("Package", context.getPackageName());
        mFirebaseAnalytics.logEvent("Certification_failed", bundle);
    }

    public static void logCrash(Context context, Exception exception) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        bundle.putString("Crash_stack", sStackTrace);
        mFirebaseAnalytics.logEvent("Crash", bundle);
    }

    public static void recordException(String text) {
        FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
        try {
            // The stack trace is captured when the Exception is constructed, so the top frame
            // recorded is this method.
            throw new Exception(text);
        } catch (Exception e) {
            mFirebaseCrashlytics.recordException(e);
        }
    }

    public static void logTimeError(Context context, String startTime, String endTime) {
        Bundle bundle = new Bundle();
        // The two values are joined with a spaced bar: startTime "09:00" and endTime "08:30" give
        // "09:00 | 08:30". A null argument appears as the text null.
        bundle.putString("params", startTime + " | " + endTime);
        FirebaseAnalytics.getInstance(context).logEvent("time_error", bundle);
    }
}
