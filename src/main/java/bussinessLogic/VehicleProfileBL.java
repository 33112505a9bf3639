/*
 * Keeps the vehicle profile in step between the vehicleProfile table and the in-memory copy held
 * by MySingleton, and queues vehicle-related requests to the server as Transfer records. Saving
 * clears the table first and then refreshes the cached copy. The Update methods edit the cached
 * profile in place and save it only when a value changed. The download and VIN methods build a
 * small JSON payload and hand it to TransferBL with a motive from Core.TransferMotive.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import ecm.data.ECMDoubleValue;

import modelClasses.Transfer;
import modelClasses.VehicleProfile;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class VehicleProfileBL
{
    private final static String TAG = "VehicleProfileBL";

    /**
     * Replaces the stored profile. The table is emptied before the insert, and the cache is set
     * only after the insert returns. Returns true on success. On an exception it returns false,
     * and the cache keeps its old value even if the table was already emptied.
     */
    public static boolean AddVehicleProfile(VehicleProfile vehicleProfile)
    {
        boolean vehicleProfileFlag = false;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTable("vehicleProfile");

            mySQLClass.AddVehicleProfile(vehicleProfile);
            MySingleton.getInstance().setVehicleProfile(vehicleProfile);

            vehicleProfileFlag = true;
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.AddVehicleProfile: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.AddVehicleProfile", e);
        }

        return vehicleProfileFlag;
    }

    /**
     * Empties the table and clears the cached profile, so the later Update methods, which check
     * the cache for null, do nothing.
     */
    public static boolean DeleteVehicleProfile()
    {
        boolean deleteVehicleProfileFlag = false;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTable("vehicleProfile");

            MySingleton.getInstance().setVehicleProfile(null);

            deleteVehicleProfileFlag = true;
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.DeleteVehicleProfile: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.DeleteVehicleProfile", e);
        }

        return deleteVehicleProfileFlag;
    }

    /**
     * Queues a download request for the drivers tied to this tractor's number and VIN, scoped to
     * the active driver's client. Without an active driver, nothing is queued.
     */
    public static void DownloadDriversByCMV(VehicleProfile vehicleProfile)
    {
        try
        {
            if (MySingleton.getInstance().getActiveDriver() != null)
            {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("tractorNumber", vehicleProfile.getTractorNumber());
                jsonObject.put("tractorVin", vehicleProfile.getTractorVin());
                jsonObject.put("hosClientId", MySingleton.getInstance().getActiveDriver().getHosClientId());

                Transfer transfer = new Transfer();
                transfer.setData(jsonObject.toString());
                transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal());
                // The task is set to DOWNLOAD here, whereas addNewVINToTransfer leaves the task at
                // the Transfer default.
                transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                TransferBL.AddTransferToTransfer(transfer);
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL: DownloadDriversByCMV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.DownloadDriversByCMV", e);
        }
    }

    /**
     * Uses the same payload as DownloadDriversByCMV; only the motive differs, asking for events as
     * well as drivers.
     */
    public static void DownloadEventsAndDriversByCMV(VehicleProfile vehicleProfile)
    {
        try
        {
            if (MySingleton.getInstance().getActiveDriver() != null)
            {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("tractorNumber", vehicleProfile.getTractorNumber());
                jsonObject.put("tractorVin", vehicleProfile.getTractorVin());
                jsonObject.put("hosClientId", MySingleton.getInstance().getActiveDriver().getHosClientId());

                Transfer transfer = new Transfer();
                transfer.setData(jsonObject.toString());
                transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal());
                transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                TransferBL.AddTransferToTransfer(transfer);
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL: DownloadEventsAndDriversByCMV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.DownloadEventsAndDriversByCMV", e);
        }
    }

    /**
     * Reads from the table, not from the cache. Returns null on failure.
     */
    public static VehicleProfile GetVehicleProfile()
    {
        VehicleProfile vehicleProfile = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            vehicleProfile = mySQLClass.GetVehicleProfile();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.GetVehicleProfile: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.GetVehicleProfile", e);
        }

        return vehicleProfile;
    }

    /**
     * Saves a new ECM mileage only when its whole-mile part differs. Readings of 1000.4 and 1000.9
     * both truncate to 1000, so the second is skipped, while 1000.9 followed by 1001.2 is saved.
     * Does nothing without a cached profile and has no catch of its own.
     */
    public static void UpdateLastECMVehicleMilesVehicleProfile(ECMDoubleValue lastEcmVehicleMiles)
    {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        if (vehicleProfile != null) {
            if ((int)vehicleProfile.getLastEcmVehicleMiles().getValue() != (int)lastEcmVehicleMiles.getValue()) {
                vehicleProfile.setLastEcmVehicleMiles(lastEcmVehicleMiles);
                // Persists the cached object itself, which was already changed in place.
                VehicleProfileBL.AddVehicleProfile(vehicleProfile);
            }
        }
    }

    /**
     * Accepts a VIN from the vehicle only when the stored VIN starts with "-" and the incoming VIN
     * equals the stored one passed through Utils.replaceCharacters with "-" and "". In every other
     * case the stored VIN is kept.
     */
    public static void UpdateVINVehicleProfile(String tractorVIN)
    {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        if (vehicleProfile != null) {
            String vin = vehicleProfile.getTractorVin();
            String cleanVin = Utils.replaceCharacters(vin, "-", "");

            if (vin.startsWith("-") && tractorVIN.equals(cleanVin))
            {
                vehicleProfile.setTractorVin(tractorVIN);
                VehicleProfileBL.AddVehicleProfile(vehicleProfile);
            }
        }
    }

    /**
     * Compares the doubles exactly, so any difference, however small, triggers a full save.
     */
    public static void UpdateVisualOdometerVehicleProfile(double visualOdometer) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        if (vehicleProfile != null) {
            if (vehicleProfile.getVisualVehicleMile().doubleValue() != visualOdometer) {
                vehicleProfile.setVisualVehicleMile(visualOdometer);
                VehicleProfileBL.AddVehicleProfile(vehicleProfile);
            }
        }
    }

    /**
     * Queues the new VIN for upload together with the co-driver and client ids. The local profile
     * is not changed here.
     */
    public static void addNewVINToTransfer(int hosDriverId, int hosCoDriverId, String newTractorVin, int hosClientId)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tractorVin", newTractorVin);
            jsonObject.put("hosCoDriverId", hosCoDriverId);
            jsonObject.put("hosClientId", hosClientId);

            Transfer transfer = new Transfer();
            transfer.setData(jsonObject.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.UPDATE_TRACTOR_VIN.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL::addNewVINToTransfer: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG, "VehicleProfileBL.addNewVINToTransfer", e);
        }
    }
}
