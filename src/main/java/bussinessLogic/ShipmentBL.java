/*
 * Wraps the MySQLClass shipment queries and writes in one shared pattern: the methods reach the
 * database through the MySQLClass instance for the application context, and most of them catch any
 * exception, report it to Firebase Crashlytics, log it, and then return a default of null, 0, an
 * empty list or nothing. A shipment is stored together with a header. AddShipment creates the
 * header through HeaderBL first and keys the shipment row by that header's id. The delete methods
 * remove a header only after its shipment row was removed. Changes meant for the server are queued
 * as Transfer records through TransferBL with the SHIPMENT motive.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.Shipment;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ShipmentBL
{
    /**
     * Looks up the one shipment keyed by driver, co-driver and original timestamp. Returns null
     * when the query throws; otherwise it returns whatever MySQLClass returns.
     */
    public static Shipment GetShipmentById(int hosDriverId, int hosCoDriverId, long originalTimeStamp)
    {
        Shipment shipment = null;
        try {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentById(hosDriverId, hosCoDriverId, originalTimeStamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentById: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipment;
    }

    /**
     * Same lookup as above, but without the co-driver in the key. Returns null on failure.
     */
    public static Shipment GetShipmentById(int hosDriverId, long originalTimeStamp)
    {
        Shipment shipment = null;
        try {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentById(hosDriverId, originalTimeStamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentById: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipment;
    }

    /**
     * Stores a new shipment. The header must be created first because its id becomes the
     * shipment's hosHeaderId. If HeaderBL.AddHeader returns an id of 0 or less, the shipment is
     * left unsaved and no error is reported.
     */
    public static void AddShipment(Shipment shipment)
    {
        try {
            int hosHeaderId = HeaderBL.AddHeader(shipment);

            if (hosHeaderId > 0) {
                shipment.setHosHeaderId(hosHeaderId);
                MySQLClass.getInstance(MyApplication.GetAppContext()).AddShipment(shipment);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipment: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Merges a shipment received for the given driver. If neither its driver nor its co-driver is
     * hosDriverId, it is inserted as new. Otherwise the stored copy is found by driver, co-driver
     * and original timestamp. That copy is overwritten only when the incoming lastModified is
     * strictly greater: 1700 over 1650 updates, while equal values leave the row alone. If there
     * is no stored copy, nothing is written.
     */
    public static void AddShipmentCoDriver(Shipment shipment, int hosDriverId) {
        try {
            if ((shipment.getHosDriverId() != hosDriverId) && (shipment.getHosCoDriverId() != hosDriverId)) {
                ShipmentBL.AddShipment(shipment);
            } else {
                Shipment shipmentInDB = ShipmentBL.GetShipmentById(shipment.getHosDriverId(), shipment.getHosCoDriverId(), shipment.getOriginalTimeStamp());

                if (shipmentInDB != null) {
                    if (shipment.getLastModified() > shipmentInDB.getLastModified()) {
                        // Copies the stored header id so that the update targets the existing row,
                        // not whatever header id the incoming object carries.
                        shipment.setHosHeaderId(shipmentInDB.getHosHeaderId());
                        ShipmentBL.UpdateShipment(shipment);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentCoDriver: ",e.getMessage());
        }
    }

    /**
     * Queues the shipment as JSON for upload, attributed to the shipment's own driver.
     */
    public static void AddShipmentToTransfer(Shipment shipment)
    {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(shipment.ConvertToJSON().toString());
            transfer.setHosDriverId(shipment.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentToTransfer: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Same as AddShipmentToTransfer, except the transfer is attributed to hosDriverId instead of
     * to the shipment's driver.
     */
    public static void AddShipmentToTransferForDriver(Shipment shipment, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(shipment.ConvertToJSON().toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentToTransfer: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Removes the shipment row for a header id and returns the affected row count, or 0 on
     * failure. Callers use this count to decide whether to remove the header.
     */
    public static int DeleteShipment(int hosHeaderId)
    {
        int affectedRows = 0;
        try {
            affectedRows = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteShipment(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipment: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return affectedRows;
    }

    /**
     * Removes every stored shipment in which hosDriverId is neither driver nor co-driver. The
     * given driver's own and co-driven shipments are kept.
     */
    public static void DeleteShipmentsByDriver(int hosDriverId) {
        try {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments();

            for (Shipment sh : shipments) {
                if ((sh.getHosDriverId() != hosDriverId) && (sh.getHosCoDriverId() != hosDriverId)) {
                    int affectedRows = ShipmentBL.DeleteShipment(sh.getHosHeaderId());

                    // The header is deleted only when its shipment row was removed, so a shipment
                    // delete that removes nothing leaves both rows in place.
                    if (affectedRows > 0)
                        HeaderBL.DeleteHeader(sh.getHosHeaderId());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipmentsByDriver: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Clears all stored shipments and their headers, with no driver filter.
     */
    public static void DeleteShipmentsInLogin() {
        try {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments();

            for (Shipment sh : shipments) {
                int affectedRows = ShipmentBL.DeleteShipment(sh.getHosHeaderId());

                if (affectedRows > 0)
                    HeaderBL.DeleteHeader(sh.getHosHeaderId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.UpdateShipment: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static Shipment GetShipmentByHosHeaderId(int headerId)
    {
        Shipment shipment = null;

        try {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentByHosHeaderId(headerId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentByHosHeaderId: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipment;
    }

    /**
     * If the query throws, the initial empty list is returned rather than null.
     */
    public static List<Shipment> GetShipments(int hosDriverId, String filter) {
        List<Shipment> shipments = new ArrayList<Shipment>();

        try {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments(hosDriverId, filter);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipments: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipments;
    }

    public static List<Shipment> GetShipmentsByDriver(int hosDriverId) {
        List<Shipment> shipments = new ArrayList<Shipment>();

        try {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsByDriver(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForADay: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipments;
    }

    /**
     * Returns 0 when the count query throws.
     */
    public static int GetShipmentsCount(int hosDriverId, String filter) {
        int count = 0;

        try {
            count = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsCount(hosDriverId, filter);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsCount: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return count;
    }

    public static List<Shipment> GetShipmentsForADay(int hosDriverId, String filter, long todayStartTimeStamp, long todayEndTimeStamp) {
        List<Shipment> shipments = new ArrayList<Shipment>();

        try {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsForADay(hosDriverId, filter, todayStartTimeStamp, todayEndTimeStamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForADay: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipments;
    }

    /**
     * Filters an in-memory list without touching the database, keeping shipments whose range
     * contains timeStamp with both ends inclusive. With start 100 and end 200, timestamps 100 and
     * 200 match and 201 does not. A failure partway through returns the matches collected so far.
     */
    public static List<Shipment> GetShipmentsForEvent(List<Shipment> shipments, long timeStamp) {
        List<Shipment> resultShipments = new ArrayList<Shipment>();

        try {
            for (Shipment sh : shipments) {
                if ((timeStamp >= sh.getStartTimeStamp()) && (timeStamp <= sh.getEndTimeStamp()))
                    resultShipments.add(sh);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForEvent: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return resultShipments;
    }

    /**
     * Lets the database select the shipments for an event's original timestamp, instead of
     * filtering a list in memory.
     */
    public static List<Shipment> GetShipmentsForEvent2(int hosDriverId, String filter, long originalTimeStamp) {
        List<Shipment> shipments = new ArrayList<Shipment>();

        try {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsForEvent(hosDriverId, filter, originalTimeStamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForEvent: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return shipments;
    }

    /**
     * Overwrites the stored shipment. Failures are reported and swallowed, so callers get no
     * signal.
     */
    public static void UpdateShipment(Shipment shipment)
    {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateShipment(shipment);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.UpdateShipment: ",e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs only when both drivers are present. For each of driver's shipments that is still open,
     * has no co-driver (id 0) and names driver as its main driver, it assigns coDriver. Each match
     * is saved to its header and shipment rows and then queued for upload. Exceptions here are not
     * caught.
     */
    public static void automaticallyShipmentAssignment(Driver driver, Driver coDriver) {
        if (driver != null && coDriver != null) {
            List<Shipment> shipments = ShipmentBL.GetShipmentsByDriver(driver.getHosDriverId());

            for (Shipment s : shipments) {
                // Times are compared in seconds. A currentTimeMillis of 1,700,000,000,500 becomes
                // 1,700,000,000, so a shipment ending at that same second no longer counts as
                // open.
                if ((s.getEndTimeStamp() > System.currentTimeMillis()/1000) && (s.getHosCoDriverId() == 0) && (s.getHosDriverId() == driver.getHosDriverId())) {
                    s.setHosCoDriverId(coDriver.getHosDriverId());

                    HeaderBL.UpdateHeader(s);
                    // The UPDATE action and fresh timestamps mark the change as newer.
                    // lastModified is the value AddShipmentCoDriver compares before it overwrites
                    // a stored copy.
                    s.setAction(Core.ShipmentAction.UPDATE.ordinal());
                    long timeStamp = System.currentTimeMillis() / 1000;
                    s.setTimestamp(timeStamp);
                    s.setLastModified(timeStamp);
                    ShipmentBL.UpdateShipment(s);
                    ShipmentBL.AddShipmentToTransfer(s);
                }
            }
        }
    }
}
