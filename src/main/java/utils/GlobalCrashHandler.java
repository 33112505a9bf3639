/*
 * Handles an uncaught exception by building a text report from the mobile id, app info and stack
 * trace, logging it and sending it to Crashlytics, then ending the process after a short pause.
 */
package utils;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import services.ApolloLogger;

public class GlobalCrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private StringBuilder softwareInfo = new StringBuilder();
    private StringBuilder errorMessage = new StringBuilder();

    public GlobalCrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(@NonNull Thread paramThread, @NonNull Throwable paramThrowable) {
        errorMessage.append(MySingleton.getInstance().getEld().getMobileId() + " Info: " +new AppInfo());
        Writer localWriter = new StringWriter();
        PrintWriter localPrintWriter = new PrintWriter(localWriter);
        paramThrowable.printStackTrace(localPrintWriter);
        errorMessage.append(localWriter.toString());
        ApolloLogger.getInstance().e("Critical", "Exception", paramThrowable);
        Utils.SendErrorToFirebaseCrashlytics("Critical" ,errorMessage.toString());
        try {
            // The two-second sleep delays the kill after the report is handed off; an interrupt
            // only shortens the pause.
            Thread.sleep(2000);
        } catch (InterruptedException localInterruptedException) {
        }
        // The process is killed first, and System.exit(2) runs only if that call returns.
        Process.killProcess(Process.myPid());
        System.exit(2);
    }

}
