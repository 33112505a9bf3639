/*
 * Calls WebServiceControl.ChangePassword from the worker thread of AsyncTaskExecutorService. It
 * relays success or failure, posted to the main thread, to the listener given through setListener.
 * doInBackground returns null whatever the outcome, so onPostExecute has nothing to do and the
 * answer arrives only through the listener.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import services.ApolloLogger;

import utils.Utils;

import webServices.WebServiceControl;

/**
 * Sends a password change to the server. The answer arrives on the listener on the main thread.
 */
public class ChangePasswordTaskController extends AsyncTaskExecutorService<ChangePasswordRequest, Void, Void> {

    private static final String TAG = "ChangePasswordTaskController";
    private IDelegateChangePassword listener;

    @Override
    public Void doInBackground(ChangePasswordRequest request) {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            WebServiceControl.ChangePassword(request, new IDelegateChangePassword() {
                @Override
                public void onChangePasswordSuccess(ChangePasswordResponse response) {
                    handler.post(() -> {
                        // The listener is read when the post runs, so one set or cleared after
                        // execute still counts; when it is null the answer is dropped.
                        if (listener != null) listener.onChangePasswordSuccess(response);
                    });
                }

                @Override
                public void onChangePasswordFailure(Throwable throwable) {
                    handler.post(() -> {
                        if (listener != null) listener.onChangePasswordFailure(throwable);
                    });
                }
            });
        } catch (Exception e) {
            // If the call throws, the error is only logged and the listener hears nothing.
            Utils.SendErrorToFirebaseCrashlytics("ChangePasswordTaskController.doInBackground: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
    }

    public void setListener(IDelegateChangePassword listener) {
        this.listener = listener;
    }
}
