package helios.hos.ui.activity;

import apollo.hos.DiagnosticDashboardActivity;

/** The diagnostic dashboard in the "Vs" screen family. */
public class VsDiagnosticActivity extends DiagnosticDashboardActivity {
}
