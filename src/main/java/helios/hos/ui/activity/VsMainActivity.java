/*
 * Adds a diagnostic entry to the options menu and opens VsDiagnosticActivity, marked with origin
 * "principal", when that entry is chosen. The entry stays reachable through a static field while
 * the activity lives.
 */
package helios.hos.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;

/** The main screen of the "Vs" screen family; its menu holds the diagnostic entry. */
public class VsMainActivity extends PrincipalActivity {
    public static MenuItem diagnosticMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The parent's onCreateOptionsMenu is not called, so none of its items are added.
        diagnosticMenuItem = menu.add(Menu.NONE, R.id.vsMainDiagnosticMenu, Menu.NONE, R.string.vs_main_diagnostic);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vsMainDiagnosticMenu) {
            startActivity(new Intent(this, VsDiagnosticActivity.class).putExtra("origin", "principal"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the static field stops holding the item once the
        // activity ends.
        diagnosticMenuItem = null;
        super.onDestroy();
    }
}
