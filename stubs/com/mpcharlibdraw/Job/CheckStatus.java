// Stand-in for the status-report service's job (com.mpcharlibdraw, not served here): connects to nothing, only logs the report.
package com.mpcharlibdraw.Job;

import android.content.Context;
import android.util.Log;

import com.mpcharlibdraw.Service.DataRequest;

public class CheckStatus {
	public CheckStatus(Context context) {
	}

	public void CheckDriverStatus(DataRequest request) {
		Log.i("CheckStatus", "status report: " + request);
	}
}
