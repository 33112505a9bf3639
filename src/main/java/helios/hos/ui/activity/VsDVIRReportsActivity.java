package helios.hos.ui.activity;

import apollo.hos.DashboardDVIRActivity;

/** The DVIR main screen in the "Vs" screen family. */
public class VsDVIRReportsActivity extends DashboardDVIRActivity {
}
