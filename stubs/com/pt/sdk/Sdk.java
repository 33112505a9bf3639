// Stand-in for the PT tracker SDK entry point (com.pt.sdk.Sdk), which is not served here.
// It connects to nothing: requests handed to it are only logged.
package com.pt.sdk;

import android.content.Context;
import android.util.Log;

public class Sdk {
    private static Sdk instance;

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public void initialize(Context context) {
    }

    public void setApiKey(String apiKey) {
    }

    public void sendRequest(Object request) {
        Log.d("Sdk", "request not sent (no PT SDK): " + request.getClass().getSimpleName());
    }
}
