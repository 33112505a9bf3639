/*
 * Shows the active driver's profile and lets the driver change distance units, rule set, Canadian
 * jurisdiction and exemption, then saves them. onCreate snapshots the driver's current settings in
 * Init, binds views in LoadingUI and fills them in LoadingEvent. In LoadingEvent, each spinner's
 * selection listener shows or hides the save button by comparing against that snapshot. The save
 * click either stores the profile directly or, when the rule set or jurisdiction changed, opens a
 * confirmation dialog. That dialog's save writes the profile, records cycle, jurisdiction and
 * exemption events and starts an adjuster task, which reports back through onAdjustedTask to hide
 * the loading dialog and leave the screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExemptionBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.KeyValueSpinnerCustom;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements the adjuster task callback and the location selection callbacks used by the
 * confirmation dialog's location search.
 */
public class DriverProfileActivity extends MyActivity implements
		IDelegateAdjusterTaskControl, IUpdateLocationSelected {
	private static final String TAG = "DriverProfileActivity";
	/**
	 * Driver taken from MySingleton in onCreate; every save mutates this object and then persists
	 * it through DriverBL.
	 */
	private Driver activeDriver;
	private TextView tvName;
	private TextView tvHOSId;
	private TextView tvHomeBaseName;
	private TextView tvCarrierName;
	private TextView tvCarrierId;
	private TextView tvTimeZone;
	private TextView tvLabelLicenceState;
	private TextView tvLicenseState;
	private TextView tvLicenseNumber;
	private TextView tvOperatingMode;
	private TextView tvStarting_24h_time;
	private Button btnSave;
	private EditText etReasonExemption;
	/**
	 * The two Canadian jurisdiction choices built in Init; a non-Canadian rule set ignores the
	 * spinner and saves the USA code instead.
	 */
	private ArrayList<KeyValue> canadaJurisdictions;
	private ArrayList<KeyValue> starting24hTimeItems;
	private ArrayList<KeyValue> units;
	private List<RuleSet> ruleSets;
	private HosClient hosClient;
	private Spinner spinRules;
	private Spinner spinUnits;
	private Spinner spinJurisdiction;
	private LinearLayout llJurisdiction;
	/**
	 * This and the other old* fields hold values captured in Init before any edit; spinner
	 * listeners and the save click compare current selections against them to decide what changed.
	 */
	private int oldJurisdictionCode;
	private Spinner spinStarting24hTime;
	private int oldUnitRuleId;
	private int oldStarting24hTime;
	private int oldRuleSet;
	private CheckBox cbAllowDriverExemption;
	private Spinner spExemptionReason;
	/**
	 * Exemptions for the current rule set, replaced by updateExemptionsByRuleSet; the save click
	 * treats the last entry's position as the one that needs a typed reason.
	 */
	private List<Exemption> exemptions;
	private LinearLayout llReasonExemption;
	private LinearLayout llCustomReasonExemption;
	/**
	 * Location field of the most recent confirmation dialog, reassigned each time
	 * ConfirmChangeCycle runs and read by saveChanges and OnLocationSelected.
	 */
	private EditText etLocation;
	private TextView tvConfirmation;
	/**
	 * Adjuster task started by saveChanges. It reports back through onAdjustedTask and is
	 * cancelled in onDestroy.
	 */
	private AdjusterTaskController task = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApolloLogger.getInstance().d(TAG, "onCreate");
		activeDriver = MySingleton.getInstance().getActiveDriver();
		// Without an active driver there is nothing to show, so the app goes to login; CLEAR_TASK
		// with NEW_TASK drops the existing back stack, and the return skips all view setup.
		if (this.activeDriver == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		// Order matters: Init builds the snapshot and item lists, LoadingUI binds views, and
		// LoadingEvent needs both to fill spinners and attach listeners.
		setContentView(R.layout.activity_driver_profile);
		setTitle(getString(R.string.driver_profile));
		Init();
		LoadingUI();
		LoadingEvent();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is detached before cancelling so onAdjustedTask cannot reach a destroyed
		// activity.
		if (task != null) {
			task.setListener(null);
			task.cancel();
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A launch whose intent carries either notification action also starts PrincipalActivity;
		// other launches just finish. The save paths end by calling this method, so they follow
		// the same rule.
		Intent intent = getIntent();
		if(intent != null && intent.getAction() != null && (intent.getAction().equals("ACTION_JURISDICTION_NOTIFICATION")|| intent.getAction().equals("ACTION_RULE_SET_NOTIFICATION"))){
			startActivity(new Intent(this,PrincipalActivity.class));
		}
		finish();
	}

	private void Init() {
		try {
			// Snapshot of the settings this screen can change; later comparisons against these
			// decide whether save is shown, which save path runs and which events are recorded.
			oldUnitRuleId = activeDriver.getDistanceUnitCode();
			oldRuleSet = activeDriver.getRuleSet();
			oldStarting24hTime = activeDriver.getStarting24hTime();
			oldJurisdictionCode = activeDriver.getJurisdictionCode();

			hosClient = MySingleton.getInstance().getHosAppClient();

			// Rule sets offered to this driver; updateRuleSetSpinner turns them into spinner
			// items.
			ruleSets = RuleSetBL.getRuleSetsForDriver(activeDriver);

			updateExemptionsByRuleSet(activeDriver.getRuleSet());

			// Unit items use codes 1 and 2 in this order; updateUnitSpinner selects by position,
			// so code 2 maps to position 1, kilometers/liters.
			units = new ArrayList<KeyValue>();
			units.add(new KeyValue(1, getString(R.string.miles) + "/" + getString(R.string.gallons)));
			units.add(new KeyValue(2, getString(R.string.kilometers) + "/" + getString(R.string.liters)));

			// Codes 0 and 1 equal their list positions, which updateStarting24hTimeSpinner relies
			// on when it selects and labels by the saved value.
			starting24hTimeItems = new ArrayList<>();
			starting24hTimeItems.add(new KeyValue(0, getString(R.string.midnight)));
			starting24hTimeItems.add(new KeyValue(1, getString(R.string.now)));

			canadaJurisdictions = new ArrayList<KeyValue>();
			canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
			canadaJurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));
		} catch (Exception ex) {
			// Any exception is logged and swallowed; fields not yet assigned when it occurred stay
			// null.
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.Init: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
		}
	}

	/**
	 * Load events
	 */
	private void LoadingEvent() {
		// Header fields are read-only text; carrier name and id fall back to empty text when
		// MySingleton holds no client.
		tvName.setText(String.format("%s %s",
				activeDriver.getFirstName(),
				activeDriver.getLastName()));
		tvHOSId.setText(activeDriver.getHosUserName());
		tvCarrierName.setText(((hosClient == null) ? "" : hosClient.getCarrierName()));
		tvCarrierId.setText(((hosClient == null) ? "" : hosClient.getCarrierId()));
		tvHomeBaseName.setText(activeDriver.getHomeBase().getHomeBaseName());
		tvTimeZone.setText(activeDriver.TimeZoneName());
		// The license label wording depends on whether the driver's current rule set is Canadian.
		tvLabelLicenceState.setText(Utils.isCanada(activeDriver.getRuleSet()) ? getString(R.string.license_state_canada) : getString(R.string.license_state));
		tvLicenseState.setText(activeDriver.getLicenseState());
		tvLicenseNumber.setText(activeDriver.getLicenseNumber());

		// An operating mode other than 0 or 1 leaves the text empty.
		String operatingMode = "";

		// 0 = ELD, 1 = AOBRD
		switch (activeDriver.getEldOperatingMode()) {
			case 0:
				operatingMode = getString(R.string.eld);
				break;
			case 1:
				operatingMode = getString(R.string.aobrds);
				break;
		}

		tvOperatingMode.setText(operatingMode);

		updateRuleSetSpinner(activeDriver.getRuleSet());

		setupJurisdictionSpinner(activeDriver.getJurisdictionCode());

		updateJurisdictionStatus(activeDriver.getRuleSet());

		// Distance unit codes start at 1 while spinner positions start at 0, hence the minus one.
		updateUnitSpinner(activeDriver.getDistanceUnitCode() - 1);

		updateStarting24hTimeSpinner(activeDriver.getStarting24hTime());

		updateExemptionStatus(activeDriver.getExemption());

		// Checking the box reveals the reason area; unchecking hides it with INVISIBLE, so its
		// space is kept. Either way save appears, even if the box returns to its original state.
		cbAllowDriverExemption.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				llReasonExemption.setVisibility(View.VISIBLE);
			} else {
				llReasonExemption.setVisibility(View.INVISIBLE);
			}
			btnSave.setVisibility(View.VISIBLE);
		});

		setupSpinnerReason(activeDriver.getRuleSet());

		btnSave.setOnClickListener(v -> {
			try {
				ApolloLogger.getInstance().d(TAG, "btnSave::onClick");
				String reason = "";
				// The reason is the typed text for the custom exemption and the exemption's short
				// name otherwise.
				Exemption exemption = (Exemption) spExemptionReason.getSelectedItem();
				if (exemption.getExemptionId() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId()) {
					reason = etReasonExemption.getText().toString().trim();
				} else {
					reason = exemption.getShortName();
				}

				// A typed reason is required only when the driver may select exemptions, the box
				// is checked and the last list entry is selected; the error shows on the field and
				// nothing is saved.
				if (cbAllowDriverExemption.isChecked() &&
						activeDriver.getAllowExemptionSelection() == 1 &&
						(spExemptionReason.getSelectedItemPosition() == exemptions.size() - 1) &&
						reason.isEmpty()) {
					etReasonExemption.setError(getString(R.string.field_required));
					return;
				}

				// Jurisdiction defaults to the USA code and only a Canadian rule set takes it from
				// the spinner, so moving from Canadian to US rules also counts as a jurisdiction
				// change.
				KeyValue ruleSet = (KeyValue) spinRules.getSelectedItem();
				int jurisdictionCode = (int) Core.JurisdictionCoordinates.USA.getCode();
				int ruleSetId = (int) ruleSet.getId();
				KeyValue jurisdiction = (KeyValue) spinJurisdiction.getSelectedItem();

				if (Utils.isCanada(ruleSetId)) {
					jurisdictionCode = (int) jurisdiction.getId();
				}

				int currentExemption = activeDriver.getExemption();
				String exemptionReason = activeDriver.getReasonExemption();
				// An unchecked box always means exemption 0, whatever the reason spinner shows.
				int newExemption = 0;

				if (cbAllowDriverExemption.isChecked()) {
					Exemption selectedExemption = (Exemption) spExemptionReason.getSelectedItem();
					if (selectedExemption != null) {
						newExemption = selectedExemption.getExemptionId();
					}
				}

				boolean updateRuleSet = ruleSetId != oldRuleSet;
				boolean changeJurisdiction = jurisdictionCode != oldJurisdictionCode;

				// ExemptionBL compares old and new exemption id and reason; any result other than
				// NONE means an exemption event is handled after saving.
				ExemptionBL.ExemptionTransition exemptionTransition = ExemptionBL.getExemptionTransition(currentExemption,
						exemptionReason, newExemption, reason);

				boolean updateExemption = exemptionTransition != ExemptionBL.ExemptionTransition.EXEMPTION_TRANSITION_NONE;

				// With neither rule set nor jurisdiction changed, the profile is saved directly:
				// no confirmation, no cycle or jurisdiction events, no log adjustment. A change to
				// the exemption alone also takes this path and records its transition here.
				if ((!updateRuleSet && !changeJurisdiction)) {
					saveDriverProfile(updateRuleSet, ruleSet, jurisdictionCode, newExemption, reason);
					if (updateExemption) {
						EventBL.handleExemptionTransition(exemptionTransition, newExemption);
					}
					this.onBackPressed();
					return;
				}

				// A rule set change is refused when EventBL reports the minimum off-duty time for
				// leaving the old rule set is not met; nothing is saved and only an alert appears.
				if (updateRuleSet) {
					if (!EventBL.hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(oldRuleSet, ruleSetId, activeDriver.getHosDriverId())) {
						ShowChangeCycleTimeOff();
						return;
					}
				}

				// For a US rule set a USA KeyValue is built, so the dialog's hour limits and
				// message use the USA code. Example: old rule set with Canada South, new Canadian
				// rule set with Canada North passes both changes to the dialog.
				ConfirmChangeCycle(updateRuleSet, oldRuleSet, ruleSet, oldJurisdictionCode, Utils.isCanada(ruleSetId) ? jurisdiction : new KeyValue(jurisdictionCode, Core.JurisdictionCoordinates.USA.getValue()), newExemption, updateExemption, exemptionTransition, reason);
			} catch (Exception ex) {
				// Any exception leaves the profile unsaved and reports it in red on the screen.
				tvConfirmation.setText(R.string.driver_profile_not_saved);
				tvConfirmation.setTextColor(Color.RED);
				Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.btnSave.setOnClickListener: ", ex.getMessage());
				ApolloLogger.getInstance().e(TAG, "Exception", ex);
			}
		});
	}

	@SuppressLint({"InflateParams", "SetTextI18n"})
	private void ConfirmChangeCycle(boolean updateRuleSet, int oldRuleSet, KeyValue ruleSet, int oldJurisdictionCode, KeyValue jurisdiction,
	                                int newExemption, boolean updateExemption, ExemptionBL.ExemptionTransition exemptionTransition, String reason) {
		try {
			// Recomputed from the ids; both flags agree with the caller's, since the same old and
			// new values are compared.
			boolean changeRuleSet = oldRuleSet != ruleSet.getId();
			boolean changeJurisdiction = oldJurisdictionCode != jurisdiction.getId();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams") View dialogContent = inflater.inflate(R.layout.custom_cycle_change, null, false);

			LinearLayout llCycleChange = dialogContent.findViewById(R.id.llCycleChange);
			TextView tvCycleChange = dialogContent.findViewById(R.id.tvCycleChange);
			LinearLayout llJurisdictionChange = dialogContent.findViewById(R.id.llJurisdictionChange);
			LinearLayout llLocationTitle = dialogContent.findViewById(R.id.llLocationTitle);
			LinearLayout llLocation = dialogContent.findViewById(R.id.llLocation);
			LinearLayout llCycleDonat = dialogContent.findViewById(R.id.llCycleDonat);

			etLocation = dialogContent.findViewById(R.id.etLocation);
			ImageView ivSearchLocation = dialogContent.findViewById(R.id.ivSearchLocation);
			Button btnBack = dialogContent.findViewById(R.id.btnBack);
			// Local button from the dialog layout, shadowing the activity's btnSave field.
			Button btnSave = dialogContent.findViewById(R.id.btnSave);
			TextView tvJurisdictionChange = dialogContent.findViewById(R.id.tvJurisdictionChange);

			TextView tvDriving = dialogContent.findViewById(R.id.tvDriving);
			TextView tvOn = dialogContent.findViewById(R.id.tvOn);
			TextView tvCycle = dialogContent.findViewById(R.id.tvCycle);

			// The hour limits shown are for the new rule set and the selected jurisdiction.
			int drivingTime = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet.getId(), (int) jurisdiction.getId(), false);
			int onDutyTime = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet.getId(), (int) jurisdiction.getId(), false, activeDriver.getShortHaulEnabled() == 1);
			int cycleTime = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet.getId(), (int) jurisdiction.getId());

			// Each limit is shown as its number followed by H, e.g. 13 becomes "13H".
			tvDriving.setText(String.format("%sH", drivingTime));
			tvOn.setText(String.format("%sH", onDutyTime));
			tvCycle.setText(String.format("%sH", cycleTime));

			// The cycle section appears only for a rule set change; within it, llCycleDonat is
			// hidden for Oilfield Canada, Alberta and Mexico rule sets.
			if (changeRuleSet) {
				llCycleChange.setVisibility(View.VISIBLE);
				tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, ruleSet.getValue()));

				if (Utils.isOilfieldCanada(ruleSet.getId()) || Utils.isAlberta(ruleSet.getId()) || Utils.isMexico(ruleSet.getId())) {
					llCycleDonat.setVisibility(View.GONE);
				}
			} else {
				llCycleChange.setVisibility(View.GONE);
			}

			if (changeJurisdiction) {
				llJurisdictionChange.setVisibility(View.VISIBLE);
				tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, jurisdiction.getValue()));
			} else {
				llJurisdictionChange.setVisibility(View.GONE);
			}

			// Show location
			boolean showLocation = Utils.getGeoLocation().isEmpty();
			// The manual location field is shown only when Utils.getGeoLocation() returns an empty
			// string; saveChanges then requires 5 to 60 characters and passes the text to the new
			// events.
			if (showLocation) {
				etLocation.setVisibility(View.VISIBLE);
				llLocationTitle.setVisibility(View.VISIBLE);
				llLocation.setVisibility(View.VISIBLE);
			} else {
				etLocation.setVisibility(View.GONE);
				llLocationTitle.setVisibility(View.GONE);
				llLocation.setVisibility(View.GONE);
			}

			if (showLocation) {
				// The country code follows the driver's current rule set, not the new one, and
				// falls back to USA. When stored geolocations exist for it, the field is disabled,
				// so a value can only come from the search through OnLocationSelected.
				int countryCode = Core.CountryCode.USA.getValue();
				if (this.activeDriver != null) {
					countryCode = Core.CountryCode.getCountryCodeByRuleSetId(this.activeDriver.getRuleSet()).getValue();
				}

				boolean hasLocations = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode) != 0;
				etLocation.setEnabled(!hasLocations);
				ivSearchLocation.setVisibility(View.VISIBLE);
			}

			etLocation.clearFocus();

			// Opens a loading dialog and the location alert with this activity as listener;
			// OnLocationSelected or CancelLocationSelected later closes the loading dialog.
			ivSearchLocation.setOnClickListener(v -> {
				ApolloLogger.getInstance().d(TAG, "ivSearchLocation::onClick");
				etLocation.setError(null);
				etLocation.clearFocus();

				AlertDialogsUtils.ShowLoadingDialog(this,
						getString(R.string.text_loading_geolocations), true);

				Utils.ShowLocationAlert(
						getString(R.string.text_hin_search_location), "", 0,
						0, activeDriver, this, this);
			});

			// Not cancelable, so the dialog closes only through its buttons; back dismisses it
			// without saving anything.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setView(dialogContent)
					.setTitle(getString(R.string.confirm_changes))
					.setCancelable(false)
					.create();

			btnBack.setOnClickListener(v -> {
				ApolloLogger.getInstance().d(TAG, "btnBack::onClick");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			});

			// saveChanges dismisses the dialog only after saving; an invalid location keeps it
			// open with the error on the field.
			btnSave.setOnClickListener(v -> {
				ApolloLogger.getInstance().d(TAG, "btnSave::onClick");
				saveChanges(showLocation, changeRuleSet, updateRuleSet, changeJurisdiction, (int) jurisdiction.getId(), updateExemption, exemptionTransition, newExemption, ruleSet, reason, dialog);
			});

			dialog.show();
		} catch (Exception ex) {
			// A failure here is logged and no dialog appears, so nothing is saved.
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.ConfirmChangeCycle: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	private void ShowChangeCycleTimeOff() {
		try {
			// Dismissing the alert leaves the selections as they are, so the driver can pick
			// another rule set or leave.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert))
					.setMessage(getString(R.string.text_change_cycle_error))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.ok),
							(dialog, id) -> dialog.dismiss()).show();
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.ShowChangeCycleTimeOff: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
		}
	}

	private void saveChanges(boolean showLocation, boolean changeRuleSet, boolean updateRuleSet, boolean changeJurisdiction,
	                         int jurisdictionCode, boolean updateExemption, ExemptionBL.ExemptionTransition exemptionTransition,
	                         int newExemption, KeyValue ruleSet, String reason, AlertDialog dialog) {
		if (showLocation) {
			// Only the lower bound trims: "  ab  " trims to 2 characters and fails, while the
			// upper bound of 60 counts surrounding spaces.
			if (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60) {
				etLocation.setError(getString(R.string.field_between, 5, 60));
				return;
			}
		}

		// The profile is stored before any event is created, so activeDriver already carries the
		// new rule set and jurisdiction when EventBL is called.
		saveDriverProfile(changeRuleSet, ruleSet, jurisdictionCode, newExemption, etReasonExemption.getText().toString().trim());

		String location = showLocation ? etLocation.getText().toString().trim() : "";

		// A cycle change event is created only when both the old and new rule sets are Canadian.
		if (changeRuleSet && Utils.isCanada(oldRuleSet) && Utils.isCanada(ruleSet.getId())) {
			EventBL.createChangeCycleEvent(this, ruleSet.getId(), location);
		}

		// The jurisdiction event carries the chosen code, the new rule set and the location, which
		// is empty when the field was hidden.
		if (changeJurisdiction) {
			EventBL.createJurisdictionEvent(this, jurisdictionCode, ruleSet.getId(), location);
		}

		if (updateExemption) {
			EventBL.handleExemptionTransition(exemptionTransition, newExemption);
		}

		// show updating logs message
		AlertDialogsUtils.ShowLoadingDialog(this,
				getString(R.string.updating_logs), false);
		// adjust driver's logs
		saveDriverProfile(updateRuleSet,ruleSet,jurisdictionCode,newExemption,reason);
		// Kept in the field so onDestroy can detach and cancel it. The cycle timestamp is computed
		// from the driver's accumulated data and the rule set already updated above.
		task = new AdjusterTaskController();
		task.setListener(this);
		AdjusterTaskParams params = new AdjusterTaskParams(activeDriver,
				EventManagerUtil.GetDaysCycleTimestamp(
						DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),
						activeDriver.getRuleSet()));
		task.execute(params);

		// the updating logs message is hidden in onAdjustedTask
		
		if (dialog != null && dialog.isShowing()) {
			// The confirmation dialog closes right after the task starts; the loading dialog stays
			// until onAdjustedTask.
			dialog.dismiss();
		}
	}

	@Override
	public void onAdjustedTask() {
		// Runs when the adjuster task reports back; hiding the loading dialog and calling
		// onBackPressed leaves the screen with the notification redirect applied.
		AlertDialogsUtils.HideLoadingDialog(this);
		onBackPressed();
	}

	private void saveDriverProfile(boolean updateRuleSet, KeyValue ruleSet, int jurisdictionCode, int newExemption, String reason) {
		// Compared with the snapshot, not the stored driver; one code sets both distance and fuel
		// units, e.g. choosing item 2 writes 2 to both.
		int unit = (int) ((KeyValue) spinUnits.getSelectedItem()).getId();
		if (unit != oldUnitRuleId) {
			activeDriver.setDistanceUnitCode(unit);
			activeDriver.setFuelUnitCode(unit);
		}

		// Only a rule set change rewrites the rule set, its name and its timestamp in Unix
		// seconds; AdverseConditionFactory decides whether adverse conditions reset to 0 for this
		// old-to-new pair.
		if (updateRuleSet) {
			activeDriver.setRuleSet(ruleSet.getId());
			activeDriver.setRuleSetName(ruleSet.getValue());

			if (AdverseConditionFactory.shouldResetAdverseConditionsGoingToRuleSet(ruleSet.getId(), oldRuleSet)) {
				activeDriver.setAdverseConditions(0);
			}

			activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000L);
		}

		// The start time is written only when it differs from the snapshot.
		int starting24hTime = (int) ((KeyValue) spinStarting24hTime.getSelectedItem()).getId();
		if (starting24hTime != oldStarting24hTime) {
			activeDriver.setStarting24hTime(starting24hTime);
		}

		// Exemption and jurisdiction are always written; an exemption of zero or less clears the
		// stored reason.
		activeDriver.setExemption(newExemption);
		activeDriver.setReasonExemption(newExemption <= 0 ? "" : reason);
		activeDriver.setJurisdictionCode(jurisdictionCode);

		// A Canadian rule set turns on the driver's Canada flag; the client is updated, queued,
		// stored in MySingleton and managed only while its flag is still 0, so repeated saves do
		// not queue it again.
		if (Utils.isCanada(activeDriver.getRuleSet())) {
			activeDriver.setCanadaEnabled(1);
			HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
			if (hosAppClient != null && hosAppClient.getCanadaEnabled() == 0) {
				hosAppClient.setCanadaEnabled(1);
				HosClientBL.AddHosClientToTransfer(hosAppClient, activeDriver);
				MySingleton.getInstance().setHosAppClient(hosAppClient);
				HosClientBL.ManageHosClient(hosAppClient);
			}
		}

		// The driver is updated through DriverBL and then queued for transfer, in that order.
		DriverBL.UpdateDriver(activeDriver);

		DriverBL.AddDriverToTransfer(activeDriver);
	}

	private void setupJurisdictionSpinner(int savedCoordinate) {
		// The saved code is selected once the posted action runs, falling back to the first item
		// when it is not one of the two Canadian codes, e.g. a USA code.
		KeyValueSpinner jurisdictionAdapter = new KeyValueSpinner(this, canadaJurisdictions);
		spinJurisdiction.setAdapter(jurisdictionAdapter);
		spinJurisdiction.post(() -> {
			try {
				int position = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(savedCoordinate);
				if (position != -1) {
					spinJurisdiction.setSelection(position);
				} else {
					spinJurisdiction.setSelection(0);
				}
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.spinJurisdiction.post: ", ex.getMessage());
				ApolloLogger.getInstance().e(TAG, "Exception", ex);
			}
		});

		spinJurisdiction
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// A jurisdiction differing from the snapshot shows save; a matching one
						// hides it only when the unit and rule set also match their snapshots.
						if (id != oldJurisdictionCode) {
							btnSave.setVisibility(View.VISIBLE);
							return;
						}
						if (oldUnitRuleId == spinUnits.getSelectedItemId()
								&& oldRuleSet == spinRules
								.getSelectedItemId()
								&& oldJurisdictionCode == spinJurisdiction
								.getSelectedItemId()) {
							btnSave.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// Hidden for non-Canadian rule sets; updateJurisdictionStatus later shows or hides it as
		// the rule set selection changes.
		if (!Utils.isCanada(activeDriver.getRuleSet())) {
			llJurisdiction.setVisibility(View.GONE);
		}
	}

	/**
	 * This method prepare the list of exemption reasons and add action to change event
	 *
	 * @param savedRuleSet Driver's RuleSet
	 */
	private void setupSpinnerReason(int savedRuleSet) {
		try {
			// Replaces the exemptions field first, so the new adapter and the save click's
			// last-position check both use this rule set's list.
			updateExemptionsByRuleSet(savedRuleSet);

			KeyValueSpinnerCustom exemptionsAdapter = new KeyValueSpinnerCustom(this, exemptions);
			spExemptionReason.setAdapter(exemptionsAdapter);
			spExemptionReason.post(() -> {
				try {
					// getIndexById can give -1 when the saved exemption is not in this rule set's
					// list; updateExemptionReason then selects the first item.
					int position = ((KeyValueSpinnerCustom) spExemptionReason.getAdapter()).getIndexById(activeDriver.getExemption());
					boolean isCustomReason = activeDriver.getExemption() == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId();
					String reason = activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption();
					updateExemptionReason(position, reason, isCustomReason);
				} catch (Exception ex) {
					Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.spExemptionReason.post: ", ex.getMessage());
					ApolloLogger.getInstance().e(TAG, "Exception", ex);
				}
			});

			spExemptionReason.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
					// The custom entry keeps the driver's saved reason for editing and shows the
					// text field; any other entry writes its short name into the hidden field.
					if (id == ExemptionType.CUSTOM_REASON_EXEMPTION.getExemptionId()) {
						String reason = activeDriver.getReasonExemption().isEmpty() ? "" : activeDriver.getReasonExemption();
						updateExemptionReason(i, reason, true);
					} else {
						String reason = ((Exemption) spExemptionReason.getItemAtPosition(i)).getShortName();
						updateExemptionReason(i, reason, false);
					}
					// Every selection event shows save.
					btnSave.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.setupSpinnerReason: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
		}
	}

	/**
	 * This method updates the driver's reason exemption status depending on
	 * his current exemption status
	 *
	 * @param position The position of the element in the spinner
	 * @param reason   Exemption reason
	 * @param show_edit_text Show edit text flag
	 */
	private void updateExemptionReason(int position, String reason, boolean show_edit_text) {
		// A position of -1 maps to the first item, so a missing exemption selects item 0.
		spExemptionReason.setSelection(position == -1 ? 0 : position);
		etReasonExemption.setText(reason);
		llCustomReasonExemption.setVisibility(show_edit_text ? View.VISIBLE : View.GONE);
	}

	/**
	 * This method updates the exemption status of the current driver exemption option
	 * who can select the driver exemption status
	 * and update the state of the driver exemption reason edit text
	 *
	 * @param exemption Driver exemption status
	 */
	private void updateExemptionStatus(int exemption) {
		// Any exemption id of 1 or more counts as enabled; an empty saved reason is displayed as
		// the none remark text.
		if (exemption >= 1) {
			String reason = activeDriver.getReasonExemption().isEmpty() ? getString(R.string.text_remark_none) : activeDriver.getReasonExemption();

			cbAllowDriverExemption.setChecked(true);
			etReasonExemption.setText(reason);
			llReasonExemption.setVisibility(View.VISIBLE);
		} else {
			cbAllowDriverExemption.setChecked(false);
			etReasonExemption.setText("");
			llReasonExemption.setVisibility(View.INVISIBLE);
		}

		// Only drivers allowed to select exemptions can toggle the box or edit the reason; others
		// still see the loaded state.
		if (activeDriver.getAllowExemptionSelection() == 1) {
			cbAllowDriverExemption.setEnabled(true);
			etReasonExemption.setEnabled(true);
		} else {
			cbAllowDriverExemption.setEnabled(false);
			etReasonExemption.setEnabled(false);
		}
	}

	private void checkIsSelectTheCurrentRuleSet() {
		// Called when the rule set spinner returns to the snapshot rule set; restores the saved
		// exemption state and list and hides save, even if units or start time were changed.
		updateExemptionStatus(activeDriver.getExemption());
		setupSpinnerReason(activeDriver.getRuleSet());
		btnSave.setVisibility(View.GONE);
	}

	/**
	 * This method loads the exemption list for the ruleSet
	 *
	 * @param ruleSet Ruleset to load exemptions for
	 */
	private void updateExemptionsByRuleSet(int ruleSet) {
		// Only assigns the list; callers must rebuild the reason spinner's adapter for the change
		// to show.
		this.exemptions = ExemptionBL.getExemptionList(this, ruleSet);
	}

	private void showRemoveExemptionConfirmation(int newRuleSet, int oldRuleSet) {
		try {
			// The message quotes the driver's current exemption reason.
			String message = getString(R.string.text_remove_exemption_alert) + "\n" +  getString(R.string.text_remove_exemption) + " " + "\"" + activeDriver.getReasonExemption() + "\"" + ", " + getString(R.string.text_alert_exemption);
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert))
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
						dialog.dismiss();
						try {
							// Cancel puts the spinner back on the old rule set and restores
							// jurisdiction visibility; when the position changes, the listener
							// then runs with the snapshot id and takes the unchanged-rule-set
							// path.
							int position = ((KeyValueSpinner) spinRules.getAdapter()).getIndexById(oldRuleSet);
							if (position != -1) {
								spinRules.setSelection(position);
								updateJurisdictionStatus(oldRuleSet);
							}
						} catch (Exception ex) {
							Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.spRuleSet.post: ", ex.getMessage());
							ApolloLogger.getInstance().e(TAG, "Exception", ex);
						}
					})
					.setPositiveButton(
							getString(R.string.text_continue),
							(dialog, id) -> {
								// Continue unchecks the box, loads the new rule set's exemptions
								// and selects the first with an empty reason and the text field
								// hidden.
								dialog.dismiss();
								cbAllowDriverExemption.setChecked(false);
								setupSpinnerReason(newRuleSet);
								updateExemptionReason(0, "", false);
							}
					).show();
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.showRemoveExemptionConfirmation: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
		}
	}

	private void updateRuleSetSpinner(int saveRuleset) {
		// Each RuleSet becomes a KeyValue of id and name; spinRules is looked up here rather than
		// in LoadingUI.
		ArrayList<KeyValue> newRuleSets = new ArrayList<>();
		for (RuleSet ruleSet : ruleSets) {
			newRuleSets.add(new KeyValue(ruleSet.getRulesetId(), ruleSet.getRulesetName()));
		}

		KeyValueSpinner ruleSetAdapter = new KeyValueSpinner(this, newRuleSets);
		spinRules = findViewById(R.id.spinRuleSet);
		spinRules.setAdapter(ruleSetAdapter);
		spinRules.post(() -> {
			try {
				// When the saved rule set is not in the list, the spinner keeps its default
				// selection.
				int position = ((KeyValueSpinner) spinRules.getAdapter()).getIndexById(saveRuleset);
				if (position != -1) {
					spinRules.setSelection(position);
				}
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.spRuleSet.post: ", ex.getMessage());
				ApolloLogger.getInstance().e(TAG, "Exception", ex);
			}
		});

		spinRules.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With a connected device and Canada use allowed, picking a Canadian rule set on a
				// device type not allowed for Canada stops here with the device alert, before
				// jurisdiction or exemptions change.
				BluetoothConnectionManager.getInstance();
				BluetoothDevice d = BluetoothConnectionManager.getDevice();
				if(d != null) {
					Core.BTDeviceType deviceName = ConnectionManager
							.getInstance().getDeviceType(d.getName());

					if (Utils.isAllowToUseCanada()) {
						if (Utils.isCanada((int) id) && !Utils.isDeviceAllowToUseCanada(deviceName)) {
							ShowDeviceValidation();
							return;
						}
					}
				}


				updateJurisdictionStatus((int) id);

				// Returning to the snapshot rule set restores the saved exemption state and hides
				// save.
				if (oldRuleSet == id) {
					checkIsSelectTheCurrentRuleSet();
					return;
				}

				// A saved exemption needs confirmation to be removed when leaving or entering an
				// Ontario rule set; otherwise the new rule set's exemptions load directly.
				if (activeDriver.getExemption() >= 1 &&
						(Utils.isOntarioCanada(oldRuleSet) || Utils.isOntarioCanada(((int) id)))) {
					showRemoveExemptionConfirmation((int) id, oldRuleSet);
				} else {
					setupSpinnerReason((int) id);
				}

				if (id != oldRuleSet) {
					btnSave.setVisibility(View.VISIBLE);
					return;
				}
				if (oldUnitRuleId == spinUnits.getSelectedItemId()
						&& oldStarting24hTime == spinStarting24hTime.getSelectedItemId()
						&& oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
					btnSave.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void ShowDeviceValidation(){
		try {
			// Message text is parsed as HTML. Cancel reverts the spinner to the snapshot rule set;
			// scan opens DeviceListActivity with origin "principal" and finishes this screen
			// without saving.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)

					.setTitle(getString(R.string.alert))
					.setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
						dialog.dismiss();
						try {

							int position = ((KeyValueSpinner) spinRules.getAdapter()).getIndexById(oldRuleSet);
							if (position != -1) {
								spinRules.setSelection(position);
							}
						} catch (Exception ex) {
							Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.ShowDeviceValidation.setNegativeButton.onClick: ", ex.getMessage());
						}
					})
					.setPositiveButton(getString(R.string.scan_devices), (dialog, which) -> {
						dialog.dismiss();
						Intent intent = new Intent(this, DeviceListActivity.class);
						intent.putExtra("origin", "principal");
						startActivity(intent);
						finish();
					});

			builder.show();
		}catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.ShowDeviceValidation: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	private void updateJurisdictionStatus(int ruleSetId) {
		// Non-Canadian rule sets hide the jurisdiction row; Canadian ones show it, locked for
		// Alberta and Ontario and selectable otherwise.
		if (!Utils.isCanada(ruleSetId)) {
			llJurisdiction.setVisibility(View.GONE);
		} else {
			if (Utils.isAlberta(ruleSetId) || Utils.isOntarioCanada(ruleSetId)) {
				spinJurisdiction.setEnabled(false);
			} else {
				spinJurisdiction.setEnabled(true);
			}

			llJurisdiction.setVisibility(View.VISIBLE);
		}
	}

	private void updateStarting24hTimeSpinner(int savedStarting24hTime) {
		KeyValueSpinner starting24hTimeAdapter = new KeyValueSpinner(this, starting24hTimeItems);
		spinStarting24hTime = findViewById(R.id.sp_starting_24h_time);
		spinStarting24hTime.setAdapter(starting24hTimeAdapter);
		// The spinner is built and tracked but hidden; the driver sees the saved value as text
		// below.
		spinStarting24hTime.setVisibility(View.GONE);

		spinStarting24hTime.post(() -> {
			try {
				// The saved value is used directly as a position, valid because codes 0 and 1
				// equal their positions.
				spinStarting24hTime.setSelection(savedStarting24hTime);
			} catch (Exception ex) {
				Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.spStarting24hTime.post: ", ex.getMessage());
				ApolloLogger.getInstance().e(TAG, "Exception", ex);
			}
		});

		spinStarting24hTime.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (id != oldStarting24hTime) {
					btnSave.setVisibility(View.VISIBLE);
					return;
				}

				if (oldUnitRuleId == spinUnits.getSelectedItemId()
						&& oldRuleSet == spinRules.getSelectedItemId()
						&& oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
					btnSave.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The saved value must be 0 or 1, since it indexes the two-item list.
		tvStarting_24h_time.setText(starting24hTimeItems.get(savedStarting24hTime).getValue());
	}

	private void updateUnitSpinner(int savedUnitIndex) {
		KeyValueSpinner unitsAdapter = new KeyValueSpinner(this, units);
		spinUnits = findViewById(R.id.spinUnitsSet);
		spinUnits.setAdapter(unitsAdapter);
		// Selection is by position; the caller passes the unit code minus one.
		spinUnits.post(() -> spinUnits.setSelection(savedUnitIndex));

		spinUnits.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// A differing unit shows save; a matching one hides it only when rule set, start
				// time and jurisdiction also match.
				if (id != oldUnitRuleId) {
					btnSave.setVisibility(View.VISIBLE);
					return;
				}
				if (oldRuleSet == spinRules.getSelectedItemId()
						&& oldStarting24hTime == spinStarting24hTime.getSelectedItemId()
						&& oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
					btnSave.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	private void LoadingUI() {
		// Binds most views; spinRules, spinUnits and spinStarting24hTime are looked up in their
		// setup methods, so LoadingEvent must run after this.
		tvName = findViewById(R.id.tvName);
		tvHOSId = findViewById(R.id.tvHOSId);
		tvCarrierName = findViewById(R.id.tvCarrierName);
		tvCarrierId = findViewById(R.id.tvCarrierId);
		tvHomeBaseName = findViewById(R.id.tvHomeBaseName);
		tvTimeZone = findViewById(R.id.tvTimeZone);
		tvLabelLicenceState = findViewById(R.id.tvLabelLicenceState);
		tvLicenseState = findViewById(R.id.tvLicenseState);
		tvLicenseNumber = findViewById(R.id.tvLicenseNumber);
		tvOperatingMode = findViewById(R.id.tvOperatingMode);
		spinJurisdiction = findViewById(R.id.spinJurisdiction);
		llJurisdiction = findViewById(R.id.llJurisdiction);
		tvStarting_24h_time = findViewById(R.id.tvStarting_24h_time);

		spExemptionReason = findViewById(R.id.spExemptionReason);
		etReasonExemption = findViewById(R.id.etReasonExemption);
		llReasonExemption = findViewById(R.id.llReasonExemption);
		llCustomReasonExemption = findViewById(R.id.llCustomReasonExemption);
		cbAllowDriverExemption = findViewById(R.id.cbAllowDriverExemption);

		tvConfirmation = findViewById(R.id.tvConfirmation);
		btnSave = findViewById(R.id.btnSave);
	}

	@Override
	public void OnLocationSelected(GeoLocation currentLocation) {
		// The loading dialog opened by the search closes first; a null location or no dialog field
		// leaves the text unchanged.
		CloseGeolocationDialog();

		if (currentLocation != null && etLocation != null) {
			etLocation.setText(currentLocation.GetDescription());
		}
	}

	@Override
	public void CancelLocationSelected() {
		CloseGeolocationDialog();
	}

	public void CloseGeolocationDialog() {
		try {
			// Shared by both location callbacks; an error while hiding is only logged.
			AlertDialogsUtils.HideLoadingDialog(this);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("DriverProfileActivity.CloseGeolocationDialog: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}
}
