/*
 * Shows a troubleshooting screen whose one button uploads logs, throttled by two stored keys:
 * LAST_S3_SAVED holds the last upload time, and stopUploadLogsUntil an optional time before which
 * uploads are refused. Each press rereads both keys, then either shows a refusal dialog or records
 * the current time and starts the upload through MySQLClass. The Up arrow is routed to
 * onBackPressed.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dataAccess.MySQLClass;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import services.ApolloLogger;

import utils.Utils;

public class TroubleshootActivity extends AppCompatActivity {
    private static final String TAG = "TroubleshootActivity";

    // Minimum time between two log uploads: 4 hours
    private static final long S3_SAVE_TIME = 14400000L;

    Button uploadLogsButton;
    /**
     * Holds the time read from LAST_S3_SAVED, replaced by the current time when an upload is
     * triggered.
     */
    private Date lastUpdateToS3 = null;
    AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_troubleshoot);
        setTitle(getString(R.string.troubleshoot));
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uploadLogsButton = findViewById(R.id.uploadLogsToS3);
        uploadLogsButton.setOnClickListener(this::showUploadLogsDialog);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showUploadLogsDialog(View view) {
        String res = Utils.GetValue("stopUploadLogsUntil");
        long lastS3UploadTimeFromFile = 0L, lastS3UploadTimeFromDate = 0L;

        // A positive stop time is paired with the current time so the later check reduces to stop
        // time > now; a missing or zero key leaves both at 0, which never blocks.
        if(!res.isEmpty() && Long.parseLong(res) > 0){
            lastS3UploadTimeFromFile = Long.parseLong(res);
            lastS3UploadTimeFromDate = System.currentTimeMillis();
        }
        res = Utils.GetValue("LAST_S3_SAVED");
        long lastUploadTime = 0L;
        // A missing LAST_S3_SAVED means time 0, so the four-hour window has long passed and the
        // first press uploads.
        if(!res.isEmpty()){
            lastUploadTime = Long.parseLong(res);
        }

        lastUpdateToS3 = new Date(lastUploadTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Refuse when the last upload was at most S3_SAVE_TIME ago or the stop time is still
        // ahead. Example: last upload at 1,000,000 ms and now at 8,200,000 ms gives 7,200,000 ≤
        // 14,400,000, so the press is refused.
        if (lastUpdateToS3 != null && ((System.currentTimeMillis() - lastUpdateToS3.getTime() <= S3_SAVE_TIME) || lastS3UploadTimeFromFile > lastS3UploadTimeFromDate)) {
            // When offline, the dialog shows a no-internet message instead of the wait time; the
            // upload is refused either way.
            if (!Utils.IsOnline()) {
                builder.setCancelable(false)
                        .setTitle(getString(R.string.normal_message))
                        .setMessage(getString(R.string.no_internet))
                        // you click, the dialog will get dismissed
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        });
            } else {
                // The later of the two limits wins: with the example above and no stop time, next
                // is 1,000,000 + 14,400,000 = 15,400,000 ms, while a stop time of 20,000,000 ms
                // would be shown instead.
                long nextUpdateTime = (Math.max(lastS3UploadTimeFromFile, (lastUpdateToS3.getTime() + S3_SAVE_TIME)));
                Date nextDate = new Date(nextUpdateTime);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.normal_message))
                        .setMessage(getString(R.string.s3_upload_not_initiated) + nextDate) // earliest time of the next allowed upload
                        // you click, the dialog will get dismissed
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        });
            }
            ApolloLogger.getInstance().d(TAG, "Upload Logs not triggered");
        } else {
            try {
                if (false) {
                    throw new IOException();
                }
                // The time is saved before the upload call, so the four-hour window starts when
                // the upload is triggered, not when it completes.
                lastUpdateToS3 = new Date();
                Utils.SaveKey("LAST_S3_SAVED", lastUpdateToS3.getTime() + "");
                ApolloLogger.getInstance().d(TAG, "Triggered Upload Logs");
                MySQLClass.getInstance(this).uploadLogsToS3();
            } catch (IOException e) {
                ApolloLogger.getInstance().e(TAG, "Triggered Upload Logs : Error - ", e);
            }
            builder.setCancelable(false)
                    .setTitle(getString(R.string.normal_message))
                    .setMessage(getString(R.string.s3_upload_initiated))
                    // you click, the dialog will get dismissed
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        // creates and shows dialog till user action
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Up navigation arrives here through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
