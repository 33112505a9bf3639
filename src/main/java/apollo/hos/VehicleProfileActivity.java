package apollo.hos;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The tractor and up to three trailers the driver drives with. Each is added or edited in the
 * dialog of VehicleProfileActivity$18 (type 0 = tractor, path = trailer slot) and saved locally as
 * an asset and on the vehicle profile. Continue goes on to the device check after login, else
 * back. No anonymous classes here: javac would name the 18th one like the dialog class.
 */
public class VehicleProfileActivity extends MyActivity {
    private static final String TAG = "VehicleProfileActivity";
    private static final int TYPE_TRACTOR = 0;
    private static final int TYPE_TRAILER = 1;

    EditText etTractorVIN;
    /** Letters, digits, dashes and spaces only; the dialog strips dashes and spaces on save. */
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == ' ') kept.append(Character.toUpperCase(c));
        }
        return kept.length() == end - start && kept.toString().equals(source.subSequence(start, end).toString()) ? null : kept;
    };
    AlertDialog alertDialogOdometer;
    boolean error;
    TextView tvConfirmation;
    /** The stored asset that matches what was typed, set by the dialog before a save. */
    Asset assetNew;
    List<Asset> trailerListSelected;
    private int editingAssetId;
    private String origin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_profile);
        origin = getIntent().getStringExtra("origin");
        tvConfirmation = findViewById(R.id.tvConfirmation);
        findViewById(R.id.tvVehicleTractor).setOnClickListener(v -> openEditor(TYPE_TRACTOR, 0));
        findViewById(R.id.tvVehicleTrailer1).setOnClickListener(v -> openEditor(TYPE_TRAILER, 1));
        findViewById(R.id.tvVehicleTrailer2).setOnClickListener(v -> openEditor(TYPE_TRAILER, 2));
        findViewById(R.id.tvVehicleTrailer3).setOnClickListener(v -> openEditor(TYPE_TRAILER, 3));
        findViewById(R.id.btnVehicleContinue).setOnClickListener(v -> goOn());
        refresh();
    }

    private VehicleProfile profile() {
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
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

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void refresh() {
        VehicleProfile vp = profile();
        String none = getString(R.string.vehicle_profile_none);
        ((TextView) findViewById(R.id.tvVehicleTractor)).setText(getString(R.string.tractor_number) + ": "
                + (text(vp.getTractorNumber()).isEmpty() ? none : vp.getTractorNumber() + "  " + text(vp.getTractorVin())));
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
        if (slot == 0 && vp.getHosAssetId() != null && vp.getHosAssetId() > 0) {
            Asset stored = AssetBL.GetAssetsById(vp.getHosAssetId());
            if (stored != null) return stored;
        }
        String[][] fields = {
                {vp.getTractorNumber(), vp.getTractorVin(), vp.getTractorLicensePlate(), vp.getTractorRegistration()},
                {vp.getTrailerNumber(), vp.getTrailerVin(), vp.getTrailerLicensePlate(), vp.getTrailerRegistration()},
                {vp.getTrailerNumber2(), vp.getTrailerVin2(), vp.getTrailerLicensePlate2(), vp.getTrailerRegistration2()},
                {vp.getTrailerNumber3(), vp.getTrailerVin3(), vp.getTrailerLicensePlate3(), vp.getTrailerRegistration3()}};
        if (text(fields[slot][0]).isEmpty()) return null;
        Asset stored = findStored(slot == 0 ? TYPE_TRACTOR : TYPE_TRAILER, fields[slot][0]);
        if (stored != null) return stored;
        Asset asset = new Asset();
        asset.setType(slot == 0 ? TYPE_TRACTOR : TYPE_TRAILER);
        asset.setNumber(fields[slot][0]);
        asset.setVin(text(fields[slot][1]));
        asset.setPlate(text(fields[slot][2]));
        asset.setRegistrationState(text(fields[slot][3]));
        if (slot == 0) asset.setSubtypeId(vp.getHosAssetSubTypeId());
        return asset;
    }

    private Asset findStored(int type, String number) {
        for (Asset a : AssetBL.GetAssets()) {
            if (isType(a, type) && number.equalsIgnoreCase(text(a.getNumber()))) return a;
        }
        return null;
    }

    private static boolean isType(Asset asset, int type) {
        return type == TYPE_TRACTOR ? asset.getType() == TYPE_TRACTOR : asset.getType() != TYPE_TRACTOR;
    }

    private void openEditor(int type, int path) {
        try {
            Asset asset = assetOf(type == TYPE_TRACTOR ? 0 : path);
            editingAssetId = asset != null && asset.getAssetId() != null ? asset.getAssetId() : 0;
            assetNew = null;
            new VehicleProfileActivity$18(this, asset, type, path).run();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.openEditor: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "openEditor", e);
        }
    }

    /** Another stored asset of the given type with the same number, VIN or plate. */
    private Asset findMatch(int type, String number, String vin, String plate, String state) {
        for (Asset a : AssetBL.GetAssets()) {
            if (!isType(a, type) || (a.getAssetId() != null && a.getAssetId() == editingAssetId && editingAssetId > 0)) continue;
            boolean sameNumber = number.equalsIgnoreCase(text(a.getNumber()));
            boolean sameVin = !vin.isEmpty() && vin.equals(text(a.getVin()).replace("-", ""));
            boolean samePlate = !plate.isEmpty() && plate.equalsIgnoreCase(text(a.getPlate())) && (state == null || state.equals(a.getRegistrationState()));
            if (sameNumber || sameVin || samePlate) return a;
        }
        return null;
    }

    Asset findToValidateTractor(String number, String vin, String plate) {
        try {
            return findMatch(TYPE_TRACTOR, number, vin, plate, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.findToValidateTractor: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "findToValidateTractor", e);
            return null;
        }
    }

    Asset findTrailer(String number, String vin, String plate, String state) {
        try {
            return findMatch(TYPE_TRAILER, number, vin, plate, state);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.findTrailer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "findTrailer", e);
            return null;
        }
    }

    /** Saves the typed values on the matched, the edited or a new asset. */
    private Asset saveAsset(Asset asset, int type, String number, String vin, String plate, String state, int subtypeId, int fuelGroupId) {
        boolean isNew = asset == null || asset.getAssetId() == null || asset.getAssetId() <= 0;
        if (asset == null) asset = new Asset();
        int oldFuel = asset.getFuelGroupId();
        asset.setType(type);
        asset.setNumber(number);
        asset.setVin(vin);
        asset.setPlate(plate);
        asset.setRegistrationState(state);
        if (subtypeId > 0) asset.setSubtypeId(subtypeId);
        if (fuelGroupId > 0) asset.setFuelGroupId(fuelGroupId);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (isNew) {
            // sent as [asset]; the reply (TransferBL.processResponseFromUnload) stores it with the server's id
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(Collections.singletonList(asset)));
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.ADD_ASSETS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } else {
            AssetBL.UpdateAsset(asset);
            if (fuelGroupId > 0 && fuelGroupId != oldFuel && driver != null) AssetBL.UpdateAssetFuelTypeToTransfer(asset, driver.getHosDriverId());
        }
        return asset;
    }

    private void saved(VehicleProfile vp) {
        VehicleProfileBL.AddVehicleProfile(vp);
        assetNew = null;
        if (alertDialogOdometer != null && alertDialogOdometer.isShowing()) alertDialogOdometer.dismiss();
        tvConfirmation.setText(R.string.vehicle_profile_saved);
        refresh();
    }

    void CreateTractorSelected(String number, String vin, String plate, int fuelGroupId, String state, int subtypeId, int formId, int assetId) {
        try {
            // a matched carrier asset is linked as stored; otherwise the typed values are saved
            Asset tractor = assetNew != null ? assetNew : saveAsset(assetId > 0 ? AssetBL.GetAssetsById(assetId) : null,
                    TYPE_TRACTOR, number, vin, plate, state, subtypeId, fuelGroupId);
            VehicleProfile vp = profile();
            vp.setTractorNumber(tractor.getNumber());
            vp.setTractorVin(text(tractor.getVin()));
            vp.setTractorLicensePlate(text(tractor.getPlate()));
            vp.setTractorRegistration(tractor.getRegistrationState());
            vp.setHosAssetId(tractor.getAssetId() != null ? tractor.getAssetId() : 0);
            vp.setHosAssetSubTypeId(tractor.getSubtypeId());
            vp.setHomeBaseId(tractor.getHosHomeBaseId());
            saved(vp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileActivity.CreateTractorSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "CreateTractorSelected", e);
        }
    }

    private void saveTrailer(int slot, String number, String vin, String plate, String state, int subtypeId, int isEdit) {
        try {
            Asset trailer = assetNew != null ? assetNew : saveAsset(isEdit == 1 ? assetOf(slot) : null, TYPE_TRAILER, number, vin, plate, state, subtypeId, 0);
            number = trailer.getNumber();
            vin = text(trailer.getVin());
            plate = text(trailer.getPlate());
            state = trailer.getRegistrationState();
            VehicleProfile vp = profile();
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
        int slot = text(vp.getTrailerNumber()).isEmpty() ? 1 : text(vp.getTrailerNumber2()).isEmpty() ? 2 : 3;
        saveTrailer(slot, number, vin, plate, state, subtypeId, isEdit);
    }

    void CreateTrailerSelected1(String number, String vin, String plate, String state, int subtypeId, int formId, int isEdit) {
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
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        if (vp == null || text(vp.getTractorNumber()).isEmpty()) {
            tvConfirmation.setText(R.string.vehicle_profile_tractor_required);
            return;
        }
        if (!"login".equals(origin)) {
            finish();
            return;
        }
        boolean vs = Utils.isWithoutDonutsConfig();
        Intent intent;
        if (Utils.isDVIRConfig()) {
            intent = new Intent(this, PrincipalActivity.mainScreen());
        } else if (Utils.isBluetoothConfig()) {
            intent = new Intent(this, vs ? VsDevicesListActivity.class : DeviceListActivity.class);
        } else {
            intent = new Intent(this, vs ? VsDiagnosticActivity.class : DiagnosticDashboardActivity.class);
        }
        intent.putExtra("origin", "vehicle_profile");
        intent.putExtra("login", true);
        startActivity(intent);
        finish();
    }
}
