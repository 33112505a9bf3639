package bussinessLogic;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

/**
 * Static rules for event removal and for recording the data-transfer and missing-data diagnostic
 * and malfunction events.
 */
public class EventBL {



    /**
     * Decides whether an event may be removed, given its neighbours. The answer starts as true and
     * each rule below can only turn it to false. When isAllFleetillaConfig is set, only the
     * all-permission flavor gets true.
     */
    public static boolean canRemoveEvent(Event event, Event previousEvent, Event nextEvent) {
        boolean canRemove = true;
        Boolean currentDriverEventAutomatic= false;
        try {
            boolean allowToUserAllPermission = Utils.isFlavorAllowToUseAllPermission();
            boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
            // This runs before the permission shortcut. So isEventDrivingAutomatic is called on
            // the previous event even when the result is not used.
            currentDriverEventAutomatic = isEventDrivingAutomatic(previousEvent);
            // The all-permission flavor skips every rule below, including the driving and
            // configuration checks.
            if (allowToUserAllPermission) {
                return canRemove;
            }

            if (event != null) {
                String currentStatus = GetNewDutyStatus(event);
                // Driving events are never removable under this configuration, whatever their
                // neighbours.
                if (isAllFleetillaConfig && "D".equals(currentStatus)) {
                    return false;
                }

                if (nextEvent != null) {
                    String previousEventStatusToo;
                    String nextEventDutyStatus;

                        previousEventStatusToo = GetNewDutyStatus(previousEvent);
                        nextEventDutyStatus = GetNewDutyStatus(nextEvent);

                    // Keeps an ON-WT event and an ON event that sit next to each other as a pair.
                    // Removing either one is refused, whichever side is checked from.
                    if (("ON-WT".equals(currentStatus) && "ON".equals(nextEventDutyStatus))
                            || ("ON".equals(currentStatus) && "ON-WT".equals(previousEventStatusToo))) {
                        return false;
                    }
                    boolean currentEventIsDriving = "D".equals(currentStatus);
                    boolean currentEventIsPersonal = "PU".equals(currentStatus);

                    // An automatic or engine-sync record of the same status follows
                    if (currentEventIsDriving) {
                        // A driving event cannot be removed when the next event is also driving
                        // and has origin 1 or 4. The personal-use branch below applies the same
                        // test with the same two origin codes.
                        if ("D".equals(GetNewDutyStatus(nextEvent))) {
                            if (nextEvent.getEventOrigin() == 1
                                    || nextEvent.getEventOrigin() == 4) {
                                return false;
                            }
                        }
                    } else if (currentEventIsPersonal) {
                        if ("PU".equals(GetNewDutyStatus(nextEvent))) {
                            if (nextEvent.getEventOrigin() == 1
                                    || nextEvent.getEventOrigin() == 4) {
                                return false;
                            }
                        }
                    }

                }
            }

            // This blocks removal when the previous event is automatic driving. It applies even
            // when the next event is null.
            if (currentDriverEventAutomatic) {
                return false;
            }

            // Even an event that passed every rule above is refused under this configuration.
            if (isAllFleetillaConfig) {
                return false;
            }

        } catch (Exception e) {
            String error = "EventBL.canRemoveEvent: ";
            Utils.SendErrorToFirebaseCrashlytics(error, e.getMessage());
            ApolloLogger.getInstance().e("","Exception",e);
        }
        return canRemove;
    }


    /**
     * Tracks the data-transfer diagnostic as a pair of codes that alternate. Code 3 is written
     * when hasData is true and the last such diagnostic is code 4 or missing. Code 4 is written
     * when hasData is false and the last one is code 3. So the same code is never written twice in
     * a row. Nothing happens when there is no vehicle profile.
     */
    public static void checkDataTransferDiagnostic(long timestamp, boolean hasData) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;

            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                // The diagnostic code is wrapped in single quotes before the lookup. Every lookup
                // in this class does the same, so keep that form if the call changes.
                lastEvent = GetLastMalFunctionDiagnostic(
                        MySingleton.getInstance().getMobileId(),
                        "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (hasData) {
                    if (lastEvent == null || lastEvent.getEventCode() == 4) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        // The client id comes from the active driver, then from the app client,
                        // and stays 0 when both are absent. Driver, co-driver, rule set and
                        // jurisdiction likewise fall back to 0 with no driver.
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", true);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(3);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("4");
                        // The data check value is computed here from the fields set so far. The
                        // sequence id is assigned only after this line and after
                        // CheckDiagnosticForEvent.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        // The event is queued for transfer only when AddEvent reports a positive
                        // result. A failed insert is not queued.
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                } else {
                    // This clears the diagnostic only if code 3 is the latest one, so a repeated
                    // call with hasData false writes nothing.
                    if (lastEvent != null && lastEvent.getEventCode() == 3) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", false);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(4);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("4");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                }
                //Check compliance malfunction
                checkDataTransferMalfunction(timestamp);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Escalates a long-standing data-transfer diagnostic to a malfunction, and clears the
     * malfunction after the diagnostic has been cleared for a while. Both decisions read the
     * latest data-transfer diagnostic. Its code is either 3 or 4, so at most one of the two blocks
     * writes an event per call.
     */
    public static void checkDataTransferMalfunction(long timestamp) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;
            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                lastEvent = GetLastMalFunctionDiagnostic(
                        mobilePhoneIMEI, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                // With timestamps in seconds, as checkMissingDataDiagnostic stores them, 259200 is
                // 72 hours (3 × 86400). For example, a code 3 diagnostic at 1000 escalates from
                // timestamp 260200 on, inclusive.
                if (lastEvent != null
                        && lastEvent.getEventCode() == 3
                        && (timestamp - lastEvent.getTimestamp() >= 259200L)) {
                    ///////// CHECK THERE IS NO MALFUNCTION ON
                    Event lastMalFunctionEvent = GetLastMalFunctionDiagnostic(
                            MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    // This prevents a second code 1 while a malfunction is already set. Only a
                    // missing malfunction or one cleared with code 2 lets it through. Returning
                    // here skips nothing, because the clearing block below needs a code 4
                    // diagnostic.
                    if (lastMalFunctionEvent != null && lastMalFunctionEvent.getEventCode() != 2) {
                        return;
                    }
                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                    hosClient = MySingleton.getInstance().getHosAppClient();
                    odometerReading = Utils.GetLastReadOdometer();
                    engineHours = Utils.GetElapsedEngineHours();
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosClient != null) {
                        hosClientId = hosClient.getHosClientId();
                    }
                    StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", true);
                    Event event = new Event();
                    event.setMobileId(mobilePhoneIMEI);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometerReading);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    // Code 1 with code "S" sets the malfunction. The clearing block below writes
                    // code 2 with the same "S".
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    event.setMalFunctionDiagnosticCode("S");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                    // Check diagnostic
                    CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                    int result = AddEvent(event);
                    if (result > 0) {
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }

                // The diagnostic must have been cleared for more than 3600 seconds, strictly. A
                // code 4 at 1000 allows clearing from 4601 on.
                if (lastEvent != null
                        && lastEvent.getEventCode() == 4
                        && (timestamp - lastEvent.getTimestamp() > 3600L)) {
                    Event lastMalFunctionEvent = GetLastMalFunctionDiagnostic(
                            MySingleton.getInstance().getMobileId(),
                            "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    // Clears only a malfunction whose latest record is code 1. No code 2 is
                    // written when there is no malfunction or it is already cleared.
                    if (lastMalFunctionEvent != null && lastMalFunctionEvent.getEventCode() == 1) {
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        coDriver = MySingleton.getInstance().getCoDriver();
                        hosClient = MySingleton.getInstance().getHosAppClient();
                        odometerReading = Utils.GetLastReadOdometer();
                        engineHours = Utils.GetElapsedEngineHours();
                        if (activeDriver != null) {
                            hosClientId = activeDriver.getHosClientId();
                        } else if (hosClient != null) {
                            hosClientId = hosClient.getHosClientId();
                        }
                        StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", false);
                        Event event = new Event();
                        event.setMobileId(mobilePhoneIMEI);
                        event.setHosClientId(hosClientId);
                        event.setTimestamp(timestamp);
                        event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(event, true);
                        event.setCity("");
                        event.setState("");
                        event.setLatitude("");
                        event.setLongitude("");
                        event.setDistanceLastCoordinates(0);
                        event.setVehicleMiles(odometerReading);
                        event.setElapsedEngineHours(engineHours);
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus("");
                        event.setNewDriverStatus("DIAG");
                        event.setVerifiedTime(0L);
                        event.setClientData0(0);
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setEventType(EventType.DIAGNOSTIC.ordinal());
                        event.setEventCode(2);
                        event.setDriverLocationDesc("");
                        event.setDrivenMiles(0.0);
                        event.setMalFunctionDiagnosticCode("S");
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                        // Check diagnostic
                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                        int result = AddEvent(event);
                        if (result > 0) {
                            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Only clears the missing-data diagnostic, writing code 4 after a code 3. It never writes code
     * 3 itself. It uses the current time rather than a caller-supplied timestamp.
     */
    public static void checkMissingDataDiagnostic() {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            String mobilePhoneIMEI = null;
            // Seconds since the epoch, the same unit the other methods compare against.
            long timestamp = System.currentTimeMillis() / 1000L;
            if (vehicleProfile != null) {
                mobilePhoneIMEI = MySingleton.getInstance().getMobileId();
                int hosClientId = 0;
                Event lastEvent = null;
                Driver activeDriver = null;
                Driver coDriver = null;
                HosClient hosClient = null;
                boolean result = false;
                double odometerReading = 0.0;
                double engineHours = 0.0;
                lastEvent = GetLastMalFunctionDiagnostic(
                        mobilePhoneIMEI, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                // This skips a code 3 record dated later than now, so the code 4 never precedes
                // the code 3 it clears.
                if (lastEvent != null && lastEvent.getEventCode() == 3 && lastEvent.getTimestamp() <= timestamp) {
                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                    hosClient = MySingleton.getInstance().getHosAppClient();
                    odometerReading = Utils.GetLastReadOdometer();
                    engineHours = Utils.GetElapsedEngineHours();
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosClient != null) {
                        hosClientId = hosClient.getHosClientId();
                    }
                    StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", false);
                    Event event = new Event();
                    event.setMobileId(mobilePhoneIMEI);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometerReading);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    // Here the sequence id is set before the data check value is computed. That is
                    // the reverse of the order in the methods above.
                    event.setEventSequenceId(GetEventSequenceId(mobilePhoneIMEI));
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(4);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    // Both indicators are set to 0 directly. This method does not call
                    // CheckDiagnosticForEvent the way the data-transfer methods do.
                    event.setDiagnosticIndicator(0);
                    event.setMalFunctionIndicator(0);
                    event.setMalFunctionDiagnosticCode("3");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                    result = AddEvent(event) > 0;
                    if (result) {
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }



}
