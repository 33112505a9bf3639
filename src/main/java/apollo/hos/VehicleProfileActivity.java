/*
 * Runs the vehicle profile screen, where the driver sets a tractor and three numbered trailer
 * slots. Tapping a row opens AssetEditDialog for that slot. Its OK handler normalises and
 * validates the input, looks for a stored asset with the same number, VIN or plate, and either
 * asks to link that match or saves directly. Saves go through CreateTractorSelected or the
 * CreateTrailerSelected variants, which write the asset via saveAsset, copy its values onto the
 * shared vehicle profile and finish in saved(). openEditor resets assetNew and editingAssetId
 * before each dialog, and saved() clears assetNew and dismisses the dialog held in
 * alertDialogOdometer.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import services.ApolloLogger;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The tractor and up to three trailers the driver drives with. Each is added or edited in the
 * AssetEditDialog (type 0 = tractor, path = trailer slot) and saved locally as an asset and on
 * the vehicle profile. Continue goes on to the device check after login, else back.
 */
public class VehicleProfileActivity extends MyActivity {
    private static final String TAG = "VehicleProfileActivity";
    /**
     * These two values are the type argument of openEditor and AssetEditDialog. isType treats
     * every stored asset type other than TYPE_TRACTOR as a trailer.
     */
    private static final int TYPE_TRACTOR = 0;
    private static final int TYPE_TRAILER = 1;

    /**
     * Each dialog's run() reassigns this field, and the dialog's OK handler reads the VIN from it
     * when the button is tapped.
     */
    EditText etTractorVIN;
    /** Letters, digits, dashes and spaces only; the dialog strips dashes and spaces on save. */
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // The loop keeps only allowed characters and upper-cases them. For example, typing "ab-1!"
        // keeps "AB-1".
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == ' ') kept.append(Character.toUpperCase(c));
        }
        // Returning null accepts the typed text unchanged. That happens only when nothing was
        // dropped and nothing changed case, as with "AB1". Otherwise the filtered text replaces
        // the input: "ab-1!" becomes "AB-1", and "abc" becomes "ABC".
        return kept.length() == end - start && kept.toString().equals(source.subSequence(start, end).toString()) ? null : kept;
    };
    /**
     * This is the edit dialog currently shown. saved() dismisses it after a successful save.
     */
    AlertDialog alertDialogOdometer;
    /**
     * The OK handler resets this flag on each tap, and any failed field check sets it. It decides
     * between saving and showing the red "not saved" message.
     */
    boolean error;
    /**
     * Shows the saved confirmation or the tractor-required notice on the screen. Each OK tap in
     * the dialog clears it.
     */
    TextView tvConfirmation;
    /** The stored asset that matches what was typed, set by the dialog before a save. */
    Asset assetNew;
    /**
     * When this is non-null, its size of 1 or 2 also routes a direct trailer save to slot 1 or 2.
     * When it is null, only path picks the slot.
     */
    List<Asset> trailerListSelected;
    /**
     * The id of the asset the open dialog edits, or 0 when adding. findMatch skips the asset with
     * this id so that editing an asset does not match itself.
     */
    private int editingAssetId;
    /**
     * Only the value "login" makes Continue move on to the next screen. Any other value, including
     * null, just closes this screen.
     */
    private String origin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_profile);
        origin = getIntent().getStringExtra("origin");
        tvConfirmation = findViewById(R.id.tvConfirmation);
        // The tractor row passes path 0, and each trailer row passes its slot number, 1 to 3, as
        // path.
        findViewById(R.id.tvVehicleTractor).setOnClickListener(v -> openEditor(TYPE_TRACTOR, 0));
        findViewById(R.id.tvVehicleTrailer1).setOnClickListener(v -> openEditor(TYPE_TRAILER, 1));
        findViewById(R.id.tvVehicleTrailer2).setOnClickListener(v -> openEditor(TYPE_TRAILER, 2));
        findViewById(R.id.tvVehicleTrailer3).setOnClickListener(v -> openEditor(TYPE_TRAILER, 3));
        findViewById(R.id.btnVehicleContinue).setOnClickListener(v -> goOn());
        // Fills the four rows from the current profile before any tap.
        refresh();
    }

    private VehicleProfile profile() {
        // The singleton's profile is used when present. Otherwise a new blank one is returned and
        // is not stored on the singleton here. Until saved() persists a profile, each call yields
        // a fresh blank object.
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        // Blank strings are set so that the number and VIN getters on a new profile give "" rather
        // than null.
        if (vp == null) {
            vp = new VehicleProfile();
            vp.setTractorNumber("");
            vp.setTractorVin("");
            vp.setTractorLicensePlate("");
            vp.setTractorRegistration("");
            vp.setTrailerNumber("");
            vp.setTrailerVin("");
            vp.setTrailerLicensePlate("");
            vp.setTrailerRegistration("");
        }
        return vp;
    }

    /**
     * Maps null to "" so that isEmpty checks and string concatenation never see null.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void refresh() {
        VehicleProfile vp = profile();
        // This text is shown for any slot whose number is null or empty.
        String none = getString(R.string.vehicle_profile_none);
        ((TextView) findViewById(R.id.tvVehicleTractor)).setText(getString(R.string.tractor_number) + ": "
                + (text(vp.getTractorNumber()).isEmpty() ? none : vp.getTractorNumber() + "  " + text(vp.getTractorVin())));
        // The entries line up by index with views, so trailers[0] fills the row for trailer 1. For
        // example, an empty second trailer number shows "<trailer label> 2: " followed by the none
        // text.
        String[] trailers = {vp.getTrailerNumber(), vp.getTrailerNumber2(), vp.getTrailerNumber3()};
        int[] views = {R.id.tvVehicleTrailer1, R.id.tvVehicleTrailer2, R.id.tvVehicleTrailer3};
        for (int i = 0; i < views.length; i++) {
            ((TextView) findViewById(views[i])).setText(getString(R.string.trailer_number) + " " + (i + 1) + ": "
                    + (text(trailers[i]).isEmpty() ? none : trailers[i]));
        }
    }

    /** The stored asset shown in a slot (0 = tractor), or one built from the profile, or null. */
    private Asset assetOf(int slot) {
        VehicleProfile vp = profile();
        // Only the tractor is looked up by the profile's stored asset id first. That id is 0 or
        // null when the tractor was queued as new and has no id yet.
        if (slot == 0 && vp.getHosAssetId() != null && vp.getHosAssetId() > 0) {
            Asset stored = AssetBL.GetAssetsById(vp.getHosAssetId());
            if (stored != null) return stored;
        }
        // The rows are indexed by slot, 0 being the tractor, and the columns hold the number, VIN,
        // plate and registration state.
        String[][] fields = {
                {vp.getTractorNumber(), vp.getTractorVin(), vp.getTractorLicensePlate(), vp.getTractorRegistration()},
                {vp.getTrailerNumber(), vp.getTrailerVin(), vp.getTrailerLicensePlate(), vp.getTrailerRegistration()},
                {vp.getTrailerNumber2(), vp.getTrailerVin2(), vp.getTrailerLicensePlate2(), vp.getTrailerRegistration2()},
                {vp.getTrailerNumber3(), vp.getTrailerVin3(), vp.getTrailerLicensePlate3(), vp.getTrailerRegistration3()}};
        // An empty number means the slot is unset, so the dialog opens in add mode with asset
        // null.
        if (text(fields[slot][0]).isEmpty()) return null;
        // Otherwise a stored asset of the right kind with the same number, compared
        // case-insensitively, is preferred over the profile's copy.
        Asset stored = findStored(slot == 0 ? TYPE_TRACTOR : TYPE_TRAILER, fields[slot][0]);
        if (stored != null) return stored;
        // The fallback Asset is built only from the profile's values and has no asset id.
        // openEditor therefore sets editingAssetId to 0 for it, and saveAsset treats it as new.
        Asset asset = new Asset();
        asset.setType(slot == 0 ? TYPE_TRACTOR : TYPE_TRAILER);
        asset.setNumber(fields[slot][0]);
        asset.setVin(text(fields[slot][1]));
        asset.setPlate(text(fields[slot][2]));
        asset.setRegistrationState(text(fields[slot][3]));
        // Only the tractor's subtype is kept on the profile, so a rebuilt trailer has no subtype
        // from here.
        if (slot == 0) asset.setSubtypeId(vp.getHosAssetSubTypeId());
        return asset;
    }

    private Asset findStored(int type, String number) {
        // Returns the first asset in AssetBL.GetAssets order whose kind and number match.
        for (Asset a : AssetBL.GetAssets()) {
            if (isType(a, type) && number.equalsIgnoreCase(text(a.getNumber()))) return a;
        }
        return null;
    }

    private static boolean isType(Asset asset, int type) {
        // For example, a stored asset of type 2 counts as a trailer, never as a tractor.
        return type == TYPE_TRACTOR ? asset.getType() == TYPE_TRACTOR : asset.getType() != TYPE_TRACTOR;
    }

    private void openEditor(int type, int path) {
        try {
            // For a tractor the slot is always 0, whatever path was passed.
            Asset asset = assetOf(type == TYPE_TRACTOR ? 0 : path);
            // This is recorded before the dialog opens, so findMatch will skip the asset being
            // edited.
            editingAssetId = asset != null && asset.getAssetId() != null ? asset.getAssetId() : 0;
            // Cleared so that a match left over from an earlier dialog is not linked by a later
            // save.
            assetNew = null;
            new AssetEditDialog(this, asset, type, path).run();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported and logged here, and no
            // dialog appears.
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.openEditor: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "openEditor", e);
        }
    }

    /** Another stored asset of the given type with the same number, VIN or plate. */
    private Asset findMatch(int type, String number, String vin, String plate, String state) {
        for (Asset a : AssetBL.GetAssets()) {
            // Assets of the other kind are skipped. The edited asset is skipped only when
            // editingAssetId is positive, so in add mode every stored asset of the kind is
            // checked.
            if (!isType(a, type) || (a.getAssetId() != null && a.getAssetId() == editingAssetId && editingAssetId > 0)) continue;
            // The number is compared case-insensitively. An empty typed number also matches a
            // stored asset whose number is null or empty.
            boolean sameNumber = number.equalsIgnoreCase(text(a.getNumber()));
            // The typed VIN is already upper-cased and stripped of dashes and spaces. Only dashes
            // are removed from the stored VIN, and the comparison is case-sensitive. Typed "1ABC"
            // matches stored "1AB-C", and an empty VIN never matches.
            boolean sameVin = !vin.isEmpty() && vin.equals(text(a.getVin()).replace("-", ""));
            // The plate is compared case-insensitively and must be non-empty. When a state is
            // given, it must also equal the stored registration state exactly. Tractors pass null,
            // so for them the plate alone is enough.
            boolean samePlate = !plate.isEmpty() && plate.equalsIgnoreCase(text(a.getPlate())) && (state == null || state.equals(a.getRegistrationState()));
            // The first stored asset with any of the three matches wins, in list order.
            if (sameNumber || sameVin || samePlate) return a;
        }
        return null;
    }

    Asset findToValidateTractor(String number, String vin, String plate) {
        try {
            // The tractor lookup ignores the registration state.
            return findMatch(TYPE_TRACTOR, number, vin, plate, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.findToValidateTractor: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "findToValidateTractor", e);
            // A failed lookup returns null. The dialog then treats that as no match and goes on to
            // its field checks.
            return null;
        }
    }

    Asset findTrailer(String number, String vin, String plate, String state) {
        try {
            // The trailer lookup passes the state, so a plate matches only in the same
            // registration state.
            return findMatch(TYPE_TRAILER, number, vin, plate, state);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.findTrailer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "findTrailer", e);
            return null;
        }
    }

    /** Saves the typed values on the matched, the edited or a new asset. */
    private Asset saveAsset(Asset asset, int type, String number, String vin, String plate, String state, int subtypeId, int fuelGroupId) {
        // The asset counts as new when there is none, or when it lacks a positive id. This
        // includes assets rebuilt by assetOf.
        boolean isNew = asset == null || asset.getAssetId() == null || asset.getAssetId() <= 0;
        if (asset == null) asset = new Asset();
        // The fuel group is read before it is overwritten, so that a change can be detected below.
        int oldFuel = asset.getFuelGroupId();
        asset.setType(type);
        asset.setNumber(number);
        asset.setVin(vin);
        asset.setPlate(plate);
        asset.setRegistrationState(state);
        // The subtype is written only when positive, so the placeholder -1 or a missing 0 keeps
        // any existing subtype. The same holds for the fuel group below.
        if (subtypeId > 0) asset.setSubtypeId(subtypeId);
        if (fuelGroupId > 0) asset.setFuelGroupId(fuelGroupId);
        // With no active driver the transfer below is tagged with driver id 0, and the fuel update
        // is skipped.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (isNew) {
            // sent as [asset]; the reply (TransferBL.processResponseFromUnload) stores it with the server's id
            Transfer transfer = new Transfer();
            // A new asset is not written locally here; it is queued as a one-element JSON list.
            // The returned object therefore still has no id, and CreateTractorSelected stores 0 as
            // the profile's asset id.
            transfer.setData(new Gson().toJson(Collections.singletonList(asset)));
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.ADD_ASSETS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } else {
            // An existing asset is updated locally. A fuel group change is also sent on its own,
            // but only when the group is positive, differs from the old one and a driver is
            // active.
            AssetBL.UpdateAsset(asset);
            if (fuelGroupId > 0 && fuelGroupId != oldFuel && driver != null) AssetBL.UpdateAssetFuelTypeToTransfer(asset, driver.getHosDriverId());
        }
        // The same object that was passed in, or the new one, is returned with the typed values
        // applied.
        return asset;
    }

    private void saved(VehicleProfile vp) {
        // Persists the profile that the caller has just filled in. The rows below are then redrawn
        // from MySingleton's profile, or a blank one when it is absent.
        VehicleProfileBL.AddVehicleProfile(vp);
        // Cleared so that the next dialog's save cannot reuse this match.
        assetNew = null;
        // The dismissal happens here, so confirmation flows that left the edit dialog open still
        // close it after saving.
        if (alertDialogOdometer != null && alertDialogOdometer.isShowing()) alertDialogOdometer.dismiss();
        tvConfirmation.setText(R.string.vehicle_profile_saved);
        refresh();
    }

    /**
     * When assetId is positive, the stored asset with that id is updated. When it is -1 or 0,
     * saveAsset receives null and queues a new asset.
     */
    void CreateTractorSelected(String number, String vin, String plate, int fuelGroupId, String state, int subtypeId, int formId, int assetId) {
        try {
            // a matched carrier asset is linked as stored; otherwise the typed values are saved
            Asset tractor = assetNew != null ? assetNew : saveAsset(assetId > 0 ? AssetBL.GetAssetsById(assetId) : null,
                    TYPE_TRACTOR, number, vin, plate, state, subtypeId, fuelGroupId);
            // The profile takes its values from the resulting asset, not from the typed text, so a
            // linked match's own number, VIN and plate are stored.
            VehicleProfile vp = profile();
            vp.setTractorNumber(tractor.getNumber());
            vp.setTractorVin(text(tractor.getVin()));
            vp.setTractorLicensePlate(text(tractor.getPlate()));
            vp.setTractorRegistration(tractor.getRegistrationState());
            // The id is 0 when the tractor was queued as new, because it has no id until the
            // server reply is stored.
            vp.setHosAssetId(tractor.getAssetId() != null ? tractor.getAssetId() : 0);
            vp.setHosAssetSubTypeId(tractor.getSubtypeId());
            vp.setHomeBaseId(tractor.getHosHomeBaseId());
            // Any exception in the steps above is caught below, so saved() is not reached and the
            // edit dialog stays open.
            saved(vp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.CreateTractorSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "CreateTractorSelected", e);
        }
    }

    private void saveTrailer(int slot, String number, String vin, String plate, String state, int subtypeId, int isEdit) {
        try {
            // When isEdit is 1, the slot's current asset is updated, and it is treated as new when
            // it has no id. The fuel group is passed as 0, so a trailer's fuel group is never
            // changed here.
            Asset trailer = assetNew != null ? assetNew : saveAsset(isEdit == 1 ? assetOf(slot) : null, TYPE_TRAILER, number, vin, plate, state, subtypeId, 0);
            // The values are read back from the saved or matched asset, so a linked match
            // overrides what was typed.
            number = trailer.getNumber();
            vin = text(trailer.getVin());
            plate = text(trailer.getPlate());
            state = trailer.getRegistrationState();
            VehicleProfile vp = profile();
            // Any slot other than 1 or 2 writes the third trailer.
            if (slot == 1) {
                vp.setTrailerNumber(number);
                vp.setTrailerVin(vin);
                vp.setTrailerLicensePlate(plate);
                vp.setTrailerRegistration(state);
            } else if (slot == 2) {
                vp.setTrailerNumber2(number);
                vp.setTrailerVin2(vin);
                vp.setTrailerLicensePlate2(plate);
                vp.setTrailerRegistration2(state);
            } else {
                vp.setTrailerNumber3(number);
                vp.setTrailerVin3(vin);
                vp.setTrailerLicensePlate3(plate);
                vp.setTrailerRegistration3(state);
            }
            saved(vp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.saveTrailer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "saveTrailer", e);
        }
    }

    /** A trailer of this carrier was matched: it goes to the first empty slot (else the last). */
    void CreateTrailerSelected(String number, String vin, String plate, String state, int subtypeId, int formId, int isEdit) {
        VehicleProfile vp = profile();
        // For example, trailer 1 "T1" with trailer 2 empty gives slot 2. When both are filled, the
        // match goes to slot 3 and replaces whatever was there.
        int slot = text(vp.getTrailerNumber()).isEmpty() ? 1 : text(vp.getTrailerNumber2()).isEmpty() ? 2 : 3;
        // When the match confirmation calls this, assetNew is still set, so the isEdit value
        // passed does not affect what is saved.
        saveTrailer(slot, number, vin, plate, state, subtypeId, isEdit);
    }

    void CreateTrailerSelected1(String number, String vin, String plate, String state, int subtypeId, int formId, int isEdit) {
        // This variant always writes slot 1. The two below write slots 2 and 3.
        saveTrailer(1, number, vin, plate, state, subtypeId, isEdit);
    }

    void CreateTrailerSelected2(String number, String vin, String plate, String state, int subtypeId, int formId, int isEdit) {
        saveTrailer(2, number, vin, plate, state, subtypeId, isEdit);
    }

    void CreateTrailerSelected3(String number, String vin, String plate, String state, int subtypeId, int formId, int isEdit) {
        saveTrailer(3, number, vin, plate, state, subtypeId, isEdit);
    }

    /** After login: the device check next (DVIR setups go to their main screen); otherwise back. */
    private void goOn() {
        // The singleton is read directly rather than through profile(), so a screen that has never
        // saved a profile counts as having no tractor.
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        if (vp == null || text(vp.getTractorNumber()).isEmpty()) {
            tvConfirmation.setText(R.string.vehicle_profile_tractor_required);
            return;
        }
        // Outside the login flow, Continue only closes this screen once a tractor is set.
        if (!"login".equals(origin)) {
            finish();
            return;
        }
        // This flag picks the Vs variant of whichever device or diagnostic screen is chosen below.
        boolean vs = Utils.isWithoutDonutsConfig();
        Intent intent;
        // A DVIR setup takes precedence over a Bluetooth setup. Any other setup goes to a
        // diagnostic screen.
        if (Utils.isDVIRConfig()) {
            intent = new Intent(this, PrincipalActivity.mainScreen());
        } else if (Utils.isBluetoothConfig()) {
            intent = new Intent(this, vs ? VsDevicesListActivity.class : DeviceListActivity.class);
        } else {
            intent = new Intent(this, vs ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class);
        }
        // These extras tell the next screen it was reached from here, during login.
        intent.putExtra("origin", "vehicle_profile");
        intent.putExtra("login", true);
        startActivity(intent);
        finish();
    }

    /**
     * Builds and shows the edit dialog for a tractor (type 0) or a trailer. The asset is null when
     * adding a new one, and path picks the trailer slot used on save.
     */
    static class AssetEditDialog implements Runnable{
        /**
         * The asset is null in add mode. It is also used to prefill the fields, to pick the
         * spinner selections, and to decide between an update and a new save.
         */
        final VehicleProfileActivity owner;
        final Asset asset;
        final int type;
        final int path;

        public AssetEditDialog(VehicleProfileActivity owner, Asset asset, int type, int path) {
            this.owner = owner;
            this.asset = asset;
            this.type = type;
            this.path = path;
        }

        public void run() {
            LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is inflated without a parent because the AlertDialog hosts it through
            // setView.
            View layout = inflater.inflate(R.layout.custom_edit_tractor, null, false);
            final ImageView ivNumberLogo = layout.findViewById(R.id.ivNumberLogo);
            final TextView tvLabelTractorNumber = layout.findViewById(R.id.tvLabelTractorNumber);
            final EditText etTractorNumber = layout.findViewById(R.id.etTractorNumber);
            TextView tvTractorVin = layout.findViewById(R.id.tvTractorVIN);
            // Kept on the activity rather than as a local, so that field always refers to the VIN box
            // of the most recently opened dialog.
            owner.etTractorVIN = layout.findViewById(R.id.etTractorVIN);
            TextView tvTractorPlate = layout.findViewById(R.id.tvTractorPlate);
            final EditText etTractorPlate = layout.findViewById(R.id.etTractorPlate);

            TextView tvTractorState = layout.findViewById(R.id.tvTractorState);
            final Spinner spTractorState = layout.findViewById(R.id.spTractorState);
            TextView tvAssetSubtype = layout.findViewById(R.id.tvAssetSubtype);
            final Spinner spAssetSubtype = layout.findViewById(R.id.spAssetSubtype);
            LinearLayout llFormTemplate = layout.findViewById(R.id.llFormTemplate);
            TextView tvFormTemplate = layout.findViewById(R.id.tvFormTemplate);
            final Spinner spFormTemplate = layout.findViewById(R.id.spFormTemplate);
            final TextView tvMessage = layout.findViewById(R.id.tvMessage);
            LinearLayout llFuelType = layout.findViewById(R.id.llFuelType);
            final TextView tvFuelType = layout.findViewById(R.id.tvFuelType);
            Spinner spFuelType = layout.findViewById(R.id.spFuelType);

            if (asset != null) {
                // In add mode the three text fields start empty.
                etTractorNumber.setText(asset.getNumber());
                // When an asset is given, its VIN must be non-null; dashes are stripped before
                // display.
                owner.etTractorVIN.setText(asset.getVin().replace("-", ""));
                etTractorPlate.setText(asset.getPlate());
            }

            // The fuel row is shown for tractors, new or existing: their save requires a fuel type.
            llFuelType.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            // Editing the number or VIN clears the red status message from an earlier failed tap.
            // The plate field gets no such listener.
            etTractorNumber.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(Editable s) {
                    tvMessage.setText("");
                }
            });

            owner.etTractorVIN.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(Editable s) {
                    tvMessage.setText("");
                }
            });

            // setFilters replaces every filter on the field, including any length limit set in the
            // layout.
            owner.etTractorVIN.setFilters(new InputFilter[] { owner.filter });

            // The list is built in enum order, so each id equals its position in the spinner.
            ArrayList<KeyValue> fuelTypeItems = new ArrayList<KeyValue>();
            for (FuelType fuelType : FuelType.values()) {
                // Ordinal 0 becomes the "select" placeholder, and validation treats id 0 as nothing
                // chosen.
                if (fuelType.ordinal() == 0)
                    fuelTypeItems.add(new KeyValue(fuelType.ordinal(), owner.getString(R.string.text_select)));
                else
                    fuelTypeItems.add(new KeyValue(fuelType.ordinal(), owner.getString(fuelType.getResourceId())));
            }

            spFuelType.setAdapter(new KeyValueSpinner(owner, fuelTypeItems));
            // Posted so the selection is applied after the adapter is attached. Ids equal list
            // positions, so fuelGroupId 2 selects position 2. With no match the placeholder stays
            // selected.
            spFuelType.post(() -> {
                int pos = 0;
                for (KeyValue keyValue : fuelTypeItems) {
                    // With no asset the loop never selects anything, and the placeholder at
                    // position 0 stays.
                    if (asset != null && keyValue.getId() == asset.getFuelGroupId()) {
                        spFuelType.setSelection(pos);
                        break;
                    }
                    pos++;
                }
            });

            // Position 0 holds the placeholder, and each later entry shows the enum name, which is
            // also the value saved as the registration state.
            ArrayList<KeyValue> states = new ArrayList<KeyValue>();
            for (Core.RegistrationStateCode state : Core.RegistrationStateCode.values()){
                if (state.ordinal() == 0)
                    states.add(new KeyValue(state.ordinal(), owner.getString(R.string.text_select)));
                else
                    states.add(new KeyValue(state.ordinal(), state.name()));
            }

            spTractorState.setAdapter(new KeyValueSpinner(owner, states));
            // As with fuel, the selection is posted so that it runs after the adapter is set.
            spTractorState.post(() -> {
                int pos = 0;
                for (KeyValue state : states){
                    // Matches by the enum name shown in the list, not by id, against the stored
                    // registration state string.
                    if (asset != null && state.getValue().equals(asset.getRegistrationState())){
                        spTractorState.setSelection(pos);
                        break;
                    }
                    pos++;
                }
            });

            // The -1 sentinel sits at index 0 as the placeholder, and saving is rejected while it is
            // selected.
            AssetSubtype assetSubtypeSelect = new AssetSubtype();
            // Saving a tractor is rejected while this placeholder is selected. Trailers have no
            // such check.
            assetSubtypeSelect.setSubtypeId(-1);
            assetSubtypeSelect.setSubtypeText(owner.getString(R.string.text_select));
            List<AssetSubtype> subtypes = new ArrayList<>();
            subtypes.add(assetSubtypeSelect);
            // Subtypes are loaded for the asset type this dialog edits.
            subtypes.addAll(AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(type, LocaleManager.getLangId()));

            // The adapter shows the placeholder followed by the subtypes loaded above, in that
            // order.
            spAssetSubtype.setAdapter(new ArrayAdapter<>(owner, android.R.layout.simple_spinner_dropdown_item, subtypes));
            spAssetSubtype.post(() -> {
                try {
                    // In edit mode the template row becomes visible only when the asset's subtype
                    // is found among the loaded subtypes.
                    if (asset != null) {
                        // Starts at 1 to skip the placeholder. If nothing matches, the selection stays
                        // at index 0.
                        for (int i = 1; i < subtypes.size(); i++) {
                            if (subtypes.get(i).getSubtypeId().equals(asset.getSubtypeId())) {
                                spAssetSubtype.setSelection(i);
                                llFormTemplate.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else {
                        // In add mode the placeholder is selected and the template row is hidden.
                        spAssetSubtype.setSelection(0);
                        llFormTemplate.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, "ShowEditTractorView", e);
                }
            });

            // Also fires for the initial and posted selections, so the template row's visibility
            // follows whatever subtype ends up selected.
            spAssetSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        AssetSubtype selectedSubtype = (AssetSubtype) spAssetSubtype.getSelectedItem();
                        // The placeholder is recognised by its -1 id, which no loaded subtype is
                        // expected to use.
                        if (selectedSubtype.getSubtypeId() == -1) {
                            llFormTemplate.setVisibility(View.GONE);
                        } else {
                            llFormTemplate.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ApolloLogger.getInstance().e(TAG, "spAssetSubtype.setOnItemSelectedListener > Exception: ", ex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            // The same layout serves both kinds; only the icon and the labels change with the
            // type.
            if (type == 0) {
                ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black);
                tvLabelTractorNumber.setText(owner.getString(R.string.tractor_number) + ":");
                tvTractorVin.setText(owner.getString(R.string.tractor_vin) + ":");
                tvTractorPlate.setText(owner.getString(R.string.tct_info_tractor_license_plate) + ":");
                tvTractorState.setText(owner.getString(R.string.tct_info_tractor_registration) + ":");
            } else {
                ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                tvLabelTractorNumber.setText(owner.getString(R.string.trailer_number) + ":");
                tvTractorVin.setText(owner.getString(R.string.tct_info_trailer_vin) + ":");
                tvTractorPlate.setText(owner.getString(R.string.tct_info_trailer_license_plate) + ":");
                tvTractorState.setText(owner.getString(R.string.tct_info_trailer_registration) + ":");
            }

            tvFuelType.setText(owner.getString(R.string.text_fuel_type) + ":");
            tvAssetSubtype.setText(owner.getString(R.string.subtype) + ":");
            tvFormTemplate.setText(owner.getString(R.string.template_form) + ":");

            // The positive button gets a null listener here and a real one after show(). That way a
            // tap on OK runs validation without closing the dialog automatically.
            owner.alertDialogOdometer =  new AlertDialog.Builder(owner)
                    .setView(layout)
                    .setTitle((type == 0) ? owner.getString(R.string.tractor_info) : owner.getString(R.string.trailer_info))
                    .setCancelable(true)
                    .setPositiveButton(owner.getString(R.string.ok),null)
                    .setNegativeButton(owner.getString(R.string.cancel), null)
                    .create();
            // The dialog is cancelable, so Cancel or a tap outside closes it without saving.
            owner.alertDialogOdometer.show();

            // getButton only returns the button once the dialog has been shown, so this must follow
            // show().
            owner.alertDialogOdometer.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(TAG, "alertDialogOdometer::onClick");
                    try {
                        // The number is only trimmed. Its case is kept, and the length checks
                        // below apply to the trimmed value.
                        final String tractorNumber = etTractorNumber.getText().toString().trim();
                        // VIN is normalised before any check. For example, " 1ab-c d" becomes "1ABCD".
                        final String vin = owner.etTractorVIN.getText().toString().toUpperCase().replace("-", "").replace(" ", "").trim();
                        // The plate is trimmed but not upper-cased, and findMatch compares it
                        // case-insensitively.
                        final String plate = etTractorPlate.getText().toString().trim();
                        // The id is 0 while the placeholder is selected. The tractor check below
                        // rejects that value.
                        final int fuelGroupId = ((KeyValue) spFuelType.getSelectedItem()).getId();
                        // This is the displayed text, so it is the enum name, or the placeholder
                        // text while position 0 is selected.
                        final String state = ((KeyValue) spTractorState.getSelectedItem()).getValue();
                        // 0 when the spinner has no selected item.
                        final int subtypeId = spAssetSubtype.getSelectedItem() != null ? ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() : 0;
                        // 0 when the template spinner has no selected item.
                        final int formId = spFormTemplate.getSelectedItem() != null ? ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId() : 0;

                        // Clears the error state from the previous tap so validation starts fresh.
                        owner.error = false;
                        owner.tvConfirmation.setText("");
                        // Errors from the previous tap are removed from the three text fields
                        // here.
                        etTractorNumber.setError(null);
                        owner.etTractorVIN.setError(null);
                        etTractorPlate.setError(null);
                        tvMessage.setText("");
                        AlertDialog alertDialog;

                        // The tractor branch: lookup first, then the field checks, then the VIN
                        // checksum prompt, then the save.
                        if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                            // The lookup runs before any field check. A match therefore leads to
                            // confirmation or a block, even when the typed fields would fail
                            // validation.
                            owner.assetNew = owner.findToValidateTractor(tractorNumber, vin, plate);

                            // ====================================================================================================================================
                            // There is another carrier registered with this asset, confirmation is needed to associate this asset with the current carrier
                            // ====================================================================================================================================
                            if (owner.assetNew != null) {
                                // A match on number or VIN asks for confirmation to link the asset to
                                // this carrier. Any other match blocks saving, and the plate error is
                                // shown only when the plate is what matched.
                                if (owner.assetNew.getNumber().equals(tractorNumber) || owner.assetNew.getVin().replace("-", "").equals(vin.replace("-", ""))) {
                                    // These flags are set on the matched asset itself, and
                                    // CreateTractorSelected then links that asset instead of the
                                    // typed values.
                                    owner.assetNew.setByCarrier(true);
                                    owner.assetNew.setSelected(true);
                                    // Continue saves the match. Cancel only closes this prompt,
                                    // and the edit dialog stays open with assetNew still set.
                                    alertDialog = new AlertDialog.Builder(owner).setCancelable(true)
                                            .setTitle("")
                                            .setMessage(owner.getString(R.string.text_tractor_by_carrier))
                                            .setPositiveButton(owner.getString(R.string.continue_tag), (dialogInterface, i) -> {
                                                // Passes -1 as the asset id when adding a new tractor.
                                                owner.CreateTractorSelected(tractorNumber, vin, plate, fuelGroupId, state, subtypeId, formId, asset != null ? asset.getAssetId() : -1);
                                            })
                                            .setNegativeButton(owner.getString(R.string.cancel), (dialogInterface, i) -> {
                                            }).create();
                                    alertDialog.show();
                                    // Returns without dismissing, so the edit dialog stays open behind
                                    // the confirmation.
                                    return;
                                } else {
                                    // The plate is compared case-sensitively here, while findMatch
                                    // compares it case-insensitively. A number that matched only
                                    // by case, such as typed "t100" against stored "T100", also
                                    // ends up on this path.
                                    if (plate.equals(owner.assetNew.getPlate()))
                                        etTractorPlate.setError(owner.getString(R.string.text_plate_error));

                                    // The save is blocked without the red status message. At most
                                    // the plate field shows an error.
                                    return;
                                }
                            }
                            // ====================================================================================================================================

                            if ((tractorNumber.length() == 0 || tractorNumber.length() > 10)) {
                                // For example, a trimmed number of 11 characters fails this check,
                                // and so does an empty one.
                                etTractorNumber.setError(owner.getString(R.string.field_between, 1, 10));
                                owner.error = true;
                            }

                            // Tractor VIN must be exactly 17 characters after normalisation.
                            if (vin.length() != 17) {
                                // The VIN length is counted after dashes and spaces are stripped,
                                // so "1AB-C" counts as 4.
                                owner.etTractorVIN.setError(owner.getString(R.string.vin_length_required));
                                owner.error = true;
                            }

                            // The casts below assume the spinner's selected view is a TextView. Any
                            // other view throws, and the catch at the end reports the profile as not
                            // saved.
                            if (type == 0 && ((KeyValue)spFuelType.getSelectedItem()).getId() == 0){
                                // The spinner's selected view is the one that shows the error
                                // mark.
                                View spView = spFuelType.getSelectedView();
                                ((TextView)spView).setError(owner.getString(R.string.field_required));
                                owner.error = true;
                            }

                            // Registration state is required for tractors. The trailer branch has
                            // no such check.
                            if (((KeyValue)spTractorState.getSelectedItem()).getId() == 0){
                                View spView = spTractorState.getSelectedView();
                                ((TextView)spView).setError(owner.getString(R.string.field_required));
                                owner.error = true;
                            }

                            // The subtype placeholder is recognised by its -1 id.
                            if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                                View spView = spAssetSubtype.getSelectedView();
                                ((TextView) spView).setError(owner.getString(R.string.field_required));
                                owner.error = true;
                            }

                            // Runs only when every field check passed. The user may still continue
                            // with a VIN that fails Utils.validateVin. This dialog cannot be cancelled
                            // by tapping outside.
                            if (!Utils.validateVin(vin) && !owner.error) {
                                // This prompt appears only when every field passed and the VIN is
                                // 17 characters long but fails Utils.validateVin.
                                alertDialog = new AlertDialog.Builder(owner).setCancelable(false)
                                        .setTitle("")
                                        .setMessage(owner.getString(R.string.invalid_vin))
                                        .setPositiveButton(owner.getString(R.string.continue_tag), (dialogInterface, i) -> {
                                            owner.CreateTractorSelected(tractorNumber, vin, plate, fuelGroupId, state, subtypeId, formId, asset != null ? asset.getAssetId() : -1);
                                        })
                                        .setNegativeButton(owner.getString(R.string.cancel), (dialogInterface, i) -> {

                                        }).create();
                                alertDialog.show();
                                // The edit dialog stays open behind this prompt. If Continue leads
                                // to saved(), that call dismisses it.
                                return;
                            }

                            // On success the edit dialog is dismissed at the end. On failure it stays
                            // open with a red message.
                            if (!owner.error) {
                                // assetNew is null here, so the typed values are saved.
                                owner.CreateTractorSelected(tractorNumber, vin, plate, fuelGroupId, state, subtypeId, formId, asset != null ? asset.getAssetId() : -1);
                            }else {
                                // The dialog stays open so the marked fields can be corrected.
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                                return;
                            }
                        } else {
                            // The trailer lookup also uses the state. Any match asks for confirmation,
                            // whichever field matched, and saves with 0 as the last argument.
                            owner.assetNew = owner.findTrailer(tractorNumber, vin, plate, state);

                            // ====================================================================================================================================
                            // There is another carrier registered with this asset, confirmation is needed to associate this asset with the current carrier
                            // ====================================================================================================================================
                            if (owner.assetNew != null) {
                                // Every trailer match leads to this prompt, with no case check on
                                // the matched fields.
                                owner.assetNew.setByCarrier(true);
                                owner.assetNew.setSelected(true);
                                alertDialog = new AlertDialog.Builder(owner).setCancelable(true)
                                        .setTitle("")
                                        .setMessage(owner.getString(R.string.text_trailer_by_carrier))
                                        .setPositiveButton(owner.getString(R.string.continue_tag), (dialogInterface, i) -> {
                                            // Continue ignores path and puts the match into the
                                            // first empty slot, or slot 3 when slots 1 and 2 are
                                            // both filled.
                                            owner.CreateTrailerSelected(tractorNumber, vin, plate, state, subtypeId, formId, 0);
                                        })
                                        .setNegativeButton(owner.getString(R.string.cancel), (dialogInterface, i) -> {
                                        }).create();
                                alertDialog.show();
                                // The edit dialog stays open behind the prompt, and saved() closes
                                // it if the save completes.
                                return;
                            }
                            // ====================================================================================================================================

                            if ((tractorNumber.length() == 0 || tractorNumber.length() > 32)) {
                                // Trailer numbers allow up to 32 characters, while tractor numbers
                                // allow 10.
                                etTractorNumber.setError(owner.getString(R.string.field_between, 1, 32));
                                owner.error = true;
                            }

                            // Trailer VIN is optional: empty passes, and only lengths over 17 are
                            // rejected.
                            if (vin.length() > 17) {
                                // An empty VIN passes this check, and no checksum prompt is shown
                                // for trailers.
                                owner.etTractorVIN.setError(owner.getString(R.string.field_up_to, 17));
                                owner.error = true;
                            }

                            // For trailers, only the number and VIN are validated. The state,
                            // subtype and fuel group are not required.
                            if (!owner.error) {
                                if (asset != null) {
                                    // && binds tighter than ||, so each test reads (list non-null and
                                    // size is N) or path is N. For example, a list of 2 with path 1
                                    // still goes to slot 1. The last argument is 1 when editing an
                                    // existing asset and 0 when adding one.
                                    if (owner.trailerListSelected != null && owner.trailerListSelected.size() == 1 || path == 1)
                                        owner.CreateTrailerSelected1(tractorNumber, vin, plate, state, subtypeId, formId, 1);
                                    else if (owner.trailerListSelected != null && owner.trailerListSelected.size() == 2 || path == 2)
                                        owner.CreateTrailerSelected2(tractorNumber, vin, plate, state, subtypeId, formId, 1);
                                    else
                                        owner.CreateTrailerSelected3(tractorNumber, vin, plate, state, subtypeId, formId, 1);
                                } else {
                                    // In add mode, path 1, 2 or 3 picks the same slot that was
                                    // tapped, as long as trailerListSelected is null.
                                    if (owner.trailerListSelected != null && owner.trailerListSelected.size() == 1 || path == 1)
                                        owner.CreateTrailerSelected1(tractorNumber, vin, plate, state, subtypeId, formId, 0);
                                    else if (owner.trailerListSelected != null && owner.trailerListSelected.size() == 2 || path == 2)
                                        owner.CreateTrailerSelected2(tractorNumber, vin, plate, state, subtypeId, formId, 0);
                                    else
                                        owner.CreateTrailerSelected3(tractorNumber, vin, plate, state, subtypeId, formId, 0);
                                }
                            }else {
                                // The dialog stays open with the failed fields marked.
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                                return;
                            }
                        }

                        // Dismisses only after a direct save; skipped if the dialog is no longer
                        // showing.
                        if (!owner.alertDialogOdometer.isShowing()) return;
                        // A completed save has already dismissed the dialog in saved(). This line
                        // is reached when the save method returned without calling saved(), for
                        // example after its own catch.
                        owner.alertDialogOdometer.dismiss();
                    }catch (Exception e){
                        // Any exception in the handler, such as a failed cast of a spinner view,
                        // ends here. The dialog stays open with the red message.
                        tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                        tvMessage.setTextColor(Color.RED);
                    }
                }
            });
        }
    }
}
