package bussinessLogic;
import android.content.Intent;
import android.os.Build;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import ecm.data.ECMDataManager;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Logic of Event
 */
public class EventBL {

    /**
     * Builds and stores an automatic ON duty-status change after driving, then may ask the UI to
     * show the shipment delivery pop-up. The method is synchronized, so two automatic ON builds
     * never run at once. Every exception is caught and logged here rather than passed to the
     * caller.
     */
    public synchronized static void buildOnDutyAutomatic(Driver currentDriver, Driver coDriver, Event lastDuty, int eventOrigin, EventInformation eventInfo) {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic driver: " + (currentDriver == null ? "null" : new Gson().toJson(currentDriver)) + " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)) + " lastDuty: " + (lastDuty == null ? "null" : new Gson().toJson(lastDuty)) + " MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic MySingleton.getInstance().isFlagCreateOnDutyAutomatic() is true");
            // The flag is cleared while the event is built and set back to true after the
            // try/catch block.
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
            String mobileId = MySingleton.getInstance().getMobileId();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // The client id comes from the driver, then from the app client, and is 0 when neither
            // exists.
            int driverHosClientId = currentDriver != null ? currentDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
            // Jurisdiction defaults to 1 when there is no driver and no last known jurisdiction.
            int driverJurisdiction = 1;
            if (currentDriver == null) {
                Core.JurisdictionCoordinates currentJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                driverJurisdiction = currentJurisdiction != null ? currentJurisdiction.getCode() : 1;
            } else {
                driverJurisdiction = currentDriver.getJurisdictionCode();
            }
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic vehicleProfile: " + new Gson().toJson(vehicleProfile));
            // No event is built without a vehicle profile and a previous duty status. The shipment
            // pop-up check below still runs in that case.
            if (vehicleProfile != null && lastDuty != null) {
                double lastIdleKnownMiles = 0;
                double lastIdleKnownEngineHours = 0;
                long lastIdleKnownTimestamp = 0;
                Event eventChange = new Event();

                eventChange.setMobileId(mobileId);
                eventChange.setHosClientId(driverHosClientId);

                long currentTimeInSeconds = System.currentTimeMillis() / 1000;

                MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                if (movementProcess!=null) {
                    // A recorded first stop is preferred over the last idle location. Both
                    // timestamps are in milliseconds and are divided by 1000 to compare with event
                    // timestamps in seconds.
                    if (movementProcess.getFirstStopped() != null && movementProcess.getFirstStopped().getTimestamp() > 0) {
                        lastIdleKnownTimestamp = movementProcess.getFirstStopped().getTimestamp() / 1000;
                        lastIdleKnownMiles = movementProcess.getFirstStopped().getOdometer();
                        lastIdleKnownEngineHours = movementProcess.getFirstStopped().getEngineHours();
                    } else if (movementProcess.getLastIdleKnownLocation() != null && movementProcess.getLastIdleKnownTimestamp() > 0) {
                        lastIdleKnownTimestamp = movementProcess.getLastIdleKnownTimestamp() / 1000;
                        lastIdleKnownMiles = movementProcess.getLastIdleOdometer();
                        lastIdleKnownEngineHours = movementProcess.getLastIdleEngineHours();
                    }
                }

                // When backdating is enabled, the ON event may take the moment the vehicle stopped
                // instead of now.
                if(shouldAutomaticOnDutyTimestampBeInThePast()) {
                    //If the last idle timestamp is between the last duty and now, use it, else use the current time
                    if (lastIdleKnownTimestamp < lastDuty.getTimestamp() || lastIdleKnownTimestamp > currentTimeInSeconds) {
                        eventChange.setTimestamp(currentTimeInSeconds);
                    } else {
                        eventChange.setTimestamp(lastIdleKnownTimestamp);
                    }
                } else {
                    eventChange.setTimestamp(currentTimeInSeconds);
                }

                // From here currentDriver is dereferenced without a null check. A null driver
                // throws, and the exception is caught at the end of the method.
                int currentDriverId = currentDriver.getHosDriverId();
                int currentCoDriverId = 0;
                if(coDriver != null) {
                    currentCoDriverId = coDriver.getHosDriverId();
                }
                eventChange.setHosDriverId(currentDriverId);
                eventChange.setHosCoDriverId(currentCoDriverId);
                // Vehicle profile data is set before the location, and both are set before the
                // odometer and engine hours below.
                SetVehicleProfileInfo(eventChange, true);
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                SetLocationInfoAutomatic(eventChange, mobileId, gpsLocation);
                eventChange.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

                double odometer = Utils.GetLastReadOdometer();
                //If odometer is 0, fall back to the last idle odometer
                if ((odometer) == 0) {
                    eventChange.setVehicleMiles(lastIdleKnownMiles);
                    if(lastIdleKnownMiles == 0){
                        String commentOdometer = setManualOdometer(eventChange, 1);
                        eventChange.setAdditionalData(commentOdometer);
                    }
                } else {
                    eventChange.setVehicleMiles(odometer);
                }

                double engineHours = Utils.GetElapsedEngineHours();
                //If engine hours is 0, fall back to the last idle engine hours
                if ((engineHours) != 0) {
                    eventChange.setElapsedEngineHours(engineHours);
                } else {
                    eventChange.setElapsedEngineHours(lastIdleKnownEngineHours);
                }


                // Status, timing and codes must all be set before the data check value is
                // calculated below.
                eventChange.setType(Core.HeaderType.EVENT.ordinal());
                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic About to setNewDriverStatus to ON");

                eventChange.setOldDriverStatus(lastDuty.getNewDriverStatus());
                eventChange.setNewDriverStatus("ON");

                eventChange.setVerifiedTime(0);
                eventChange.setClientData0(0);
                eventChange.setClientData1(0);
                eventChange.setHosRuleSetId(currentDriver.getRuleSet());
                eventChange.setJurisdictionCode(driverJurisdiction);
                eventChange.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventChange.setEventOrigin(eventOrigin);
                eventChange.setEventType(EventType.DUTY_STATUS.ordinal());
                eventChange.setEventCode(4);
                // Duration is in hours. For example, an idle time 5400 s after the last duty gives
                // 1.5.
                eventChange.setDurationTime((lastIdleKnownTimestamp - lastDuty.getTimestamp()) / 3600.0);
                eventChange.setDrivenMiles(0);
                // Driven miles stay 0 unless both odometers are positive and the reading
                // increased. For example, 1200 then 1250 gives 50.
                if (eventChange.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0 && eventChange.getVehicleMiles()>lastDuty.getVehicleMiles()) {
                    eventChange.setDrivenMiles(eventChange.getVehicleMiles() - lastDuty.getVehicleMiles());
                }

                // The check value is calculated from the fields set so far. Exemption, home base,
                // indicators, sequence id and remark are set after this call.
                eventChange.setDataCheckValue(Utils.CalculateDataCheckValue(eventChange, currentDriver));
                eventChange.setExemption(Utils.isDriverUnderExemption(currentDriver));

                eventChange.setHOSHomeBaseId(currentDriver.getHomeBase().getHomeBaseId());

                //If it is Diagnostic the event is marked as diagnostic
                CheckDiagnosticForEvent(eventChange, currentDriver, coDriver);
                eventChange.setDiagnosticIndicator(IsDiagnostic(mobileId, eventChange.getHosDriverId()) ? 1 : 0);
                //If it is MalFunction the event is marked as MalFunction
                eventChange.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
                //Get new Event Sequence id
                eventChange.setEventSequenceId(GetEventSequenceId(eventChange.getMobileId()));
                // The adverse-conditions remark is added when getAdverseConditions() is 1 or more.
                eventChange.setRemark(currentDriver.getAdverseConditions()>=1? "" + (MyApplication.GetAppContext().getString(R.string.text_adverse_conditions)) : "");

                // With a driver id, the event goes through UpdateValuesForDutyStatusChange and the
                // dashboard transfer. With id 0, it is stored with AddEvent and queued for
                // transfer only when AddEvent returns a positive id.
                if (eventChange.getHosDriverId() != 0) {
                    DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());

                    if (currentDriverAcum != null) {
                        String comments = GetAdditionalData(currentDriver, currentDriverAcum, eventChange, lastDuty);
                        eventChange.setAdditionalData(comments);
                    }

                    // When eventInfo is null, the transfer motive defaults to ADD_EVENT.
                    DriverAcum currentDriverAcumUpdated = EventManagerUtil.UpdateValuesForDutyStatusChange(eventChange, lastDuty, currentDriver, new ArrayList<>(), eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive(), eventInfo);

                    ScheduleBL.UpdateChangeStatusSchedule(eventChange, currentDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(),eventChange.getAdverseConditions()));

                    // The returned DriverAcum is used without a null check.
                    Dashboard dashboard = new Dashboard(currentDriver.getHosDriverId(), currentDriverAcumUpdated.getOnShiftAcum(), currentDriverAcumUpdated.getDrvShiftAcum(), currentDriverAcumUpdated.getOnCycleAcum(), currentDriverAcumUpdated.getLastBreakTimestamp(), "ON", eventChange.getTimestamp(), gpsLocation.getCity() + "," + gpsLocation.getState(),currentDriver);
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(currentDriverAcumUpdated, dashboard);

                } else {
                    int eventHosId = AddEvent(eventChange);
                    if (eventHosId > 0) {
                        AddEventToTransfer(eventChange, eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive());
                    }
                }
                // Clears the movement state whose stop data supplied the idle timestamp, odometer
                // and engine hours above.
                MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                AlarmService.lockedDriver = null;

                refreshPrincipalView(currentDriver.getHosDriverId(), "ON");
                // Any pending intermediate-log schedules are removed once the driver is ON.
                List<Schedule> scList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                if (scList != null && scList.size() > 0) {
                    for (Schedule schedule : scList) {
                        ScheduleBL.DeleteSchedule(schedule.getId());
                    }
                }
            }


            // The shipment pop-up check runs for the active driver, who may differ from
            // currentDriver.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Event lastDutyChange = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            List<Shipment> shipmentList = ShipmentBL.GetShipments(driver.getHosDriverId(),"DESC");

            // Stream.anyMatch needs API 24 (N). Older devices use the equivalent loop below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                boolean isPositionShipment = false;
                for (Shipment shipment : shipmentList) {
                    if ("Position".equals(shipment.getShipmentDeliveryStatus())) {
                        isPositionShipment = true;
                        break;
                    }
                }
                // Without a shipment in status "Position", no pop-up is sent.
                if (!isPositionShipment) {
                    return;
                }

            } else {
                if (!shipmentList.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()))) {
                    return;
                }

            }

            String oldDriverStatus = lastDuty.getOldDriverStatus();
            String newDriverStatus = lastDutyChange.getNewDriverStatus();

            if (newDriverStatus == null) {
                return;
            }
            // The pop-up is sent only when lastDuty was D and the latest active status is OFF or
            // ON.
            if (!lastDuty.getNewDriverStatus().equals("D")) {
                return;
            }
            if (newDriverStatus.equals("OFF") || newDriverStatus.equals("ON")) {
                Intent broadcastIntent = new Intent("SHIPMENT_DELIVERY_POP_UP");
                // setPackage limits the broadcast to receivers in this app.
                broadcastIntent.setPackage(MyApplication.GetAppContext().getPackageName());
                MyApplication.GetAppContext().sendBroadcast(broadcastIntent);

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildOnDutyAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

    /**
     * Returns the absolute gap between the on-duty and driving event timestamps. Returns 0 when
     * either event or timestamp is missing, or when anything else throws.
     */
    private static long calculateLogTimeDifference(UnidentifiedLog unidentifiedLog) {
        try {
            Long onDutyEventTimestamp = unidentifiedLog.getOnDutyEvent().getTimestamp();
            Long drivingEventTimestamp = unidentifiedLog.getDrivingEvent().getTimestamp();
            return Math.abs(onDutyEventTimestamp - drivingEventTimestamp);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Builds an automatic D (driving) status change unless the driver is already driving. If the
     * driver is already driving, it only schedules an intermediate log while the vehicle moves.
     * Exceptions are caught and logged.
     */
    public static void buildToDrivingAutomatic(Driver currentDriver, Driver coDriver, Event currentActiveDutyStatus, int eventOrigin, EventInformation eventInfo) {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildToDrivingAutomatic driver: " + new Gson().toJson(currentDriver) + " coDriver: " + new Gson().toJson(coDriver) + " lastDuty: " + new Gson().toJson(currentActiveDutyStatus) + " eventOrigin: " + eventOrigin + " eventInformation: " + new Gson().toJson(eventInfo) + " " + MySingleton.getInstance().isFlagCreateDrivingAutomatic());
            Event currentDuty = GetLastActiveDutyStatus(currentDriver, true);

            // The flag blocks concurrent builds. It is set back to true after the try/catch,
            // including after a caught exception, whether or not it was true on entry.
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic()) {
                if (!"D".equals(GetNewDutyStatus(currentDuty))) {
                    ApolloLogger.getInstance().d("EventBL", "In if part - currentDuty: " + new Gson().toJson(currentDuty));
                    MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverHosClientId = currentDriver != null ? currentDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
                    int driverJurisdiction = 1;
                    if (currentDriver == null) {
                        Core.JurisdictionCoordinates currentJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                        driverJurisdiction = currentJurisdiction != null ? currentJurisdiction.getCode() : 1;
                    } else {
                        driverJurisdiction = currentDriver.getJurisdictionCode();
                    }

                    if (vehicleProfile != null) {
                        String mobileId = MySingleton.getInstance().getMobileId();
                        Event eventChange = new Event();
                        eventChange.setMobileId(mobileId);
                        eventChange.setHosClientId(driverHosClientId);

                        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
                        eventChange.setTimestamp(currentTimeInSeconds);

                        // currentDriver may be null here (unidentified driving). In that case
                        // driver id, rule set and home base are all 0.
                        int currentDriverId = currentDriver != null ? currentDriver.getHosDriverId() : 0;
                        int currentCoDriverId = coDriver != null ? coDriver.getHosDriverId() : 0;
                        eventChange.setHosDriverId(currentDriverId);
                        eventChange.setHosCoDriverId(currentCoDriverId);
                        eventChange.setHosRuleSetId(currentDriver == null ? 0 : currentDriver.getRuleSet());
                        eventChange.setJurisdictionCode(driverJurisdiction);

                        SetVehicleProfileInfo(eventChange, true);
                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                        SetLocationInfoAutomatic(eventChange, mobileId, gpsLocation);
                        eventChange.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                        eventChange.setVehicleMiles(Utils.GetLastReadOdometer());
                        //If odometer is 0, the odometer is marked as manual
                        if ((eventChange.getVehicleMiles()) == 0) {
                            String commentOdometer = setManualOdometer(eventChange, 1);
                            eventChange.setAdditionalData(commentOdometer);
                        }
                        eventChange.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                        eventChange.setType(Core.HeaderType.EVENT.ordinal());

                        // Without a previous active status, the change is recorded as coming from
                        // OFF.
                        eventChange.setOldDriverStatus(currentActiveDutyStatus == null ? "OFF" : currentActiveDutyStatus.getNewDriverStatus());
                        eventChange.setNewDriverStatus("D");

                        ApolloLogger.getInstance().d("EventBL", "Set the driver status to D");

                        eventChange.setVerifiedTime(0);
                        // clientData1 of the previous status is carried into clientData0 of the
                        // new event.
                        eventChange.setClientData0(currentDriver == null || currentActiveDutyStatus == null ? 0 : currentActiveDutyStatus.getClientData1());
                        eventChange.setClientData1(0);
                        eventChange.setEventStatus(EventStatus.ACTIVE.ordinal());
                        eventChange.setEventOrigin(eventOrigin);
                        eventChange.setEventType(EventType.DUTY_STATUS.ordinal());
                        eventChange.setEventCode(3);
                        eventChange.setDrivenMiles(0);

                        // The check value is calculated before exemption, home base, indicators,
                        // sequence id and remark are set.
                        eventChange.setDataCheckValue(Utils.CalculateDataCheckValue(eventChange, currentDriver));
                        eventChange.setExemption(Utils.isDriverUnderExemption(currentDriver));

                        eventChange.setHOSHomeBaseId(currentDriver == null ? 0 : currentDriver.getHomeBase().getHomeBaseId());

                        //If it is Diagnostic the event is marked as diagnostic
                        CheckDiagnosticForEvent(eventChange, currentDriver, coDriver);
                        //Get new Event Sequence id
                        eventChange.setEventSequenceId(GetEventSequenceId(eventChange.getMobileId()));
                        eventChange.setDiagnosticIndicator(IsDiagnostic(mobileId, eventChange.getHosDriverId()) ? 1 : 0);
                        //If it is MalFunction the event is marked as MalFunction
                        eventChange.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
                        eventChange.setRemark(currentDriver != null && currentDriver.getAdverseConditions()>=1? "" + (MyApplication.GetAppContext().getString(R.string.text_adverse_conditions)) : "");

                        DriverAcum currentDriverAcumUpdated = null;
                        // With a known driver, the event goes through the accumulator update.
                        // Without one, it is stored directly as an unidentified event.
                        if (currentDriver != null && eventChange.getHosDriverId() != 0) {
                            DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());

                            if (currentDriverAcum != null) {
                                String comments = GetAdditionalData(currentDriver, currentDriverAcum, eventChange, currentActiveDutyStatus);
                                eventChange.setAdditionalData(comments);
                            }

                            currentDriverAcumUpdated = EventManagerUtil.UpdateValuesForDutyStatusChange(eventChange, currentActiveDutyStatus, currentDriver, new ArrayList<>(), eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive(), eventInfo);
                            ScheduleBL.UpdateChangeStatusSchedule(eventChange, currentDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(), eventChange.getAdverseConditions()));
                            String status = GetNewDutyStatus(eventChange);
                            Dashboard dashboard = new Dashboard(currentDriver.getHosDriverId(), currentDriverAcumUpdated.getOnShiftAcum(), currentDriverAcumUpdated.getDrvShiftAcum(), currentDriverAcumUpdated.getOnCycleAcum(), currentDriverAcumUpdated.getLastBreakTimestamp(), status, eventChange.getTimestamp(), eventChange.getLocation(), currentDriver);
                            
                            // Next break is due eight hours after the last break
                            dashboard.setNext30Break(currentDriverAcumUpdated.getLastBreakTimestamp() + 28800L);
                            
                            // The cycle start is recalculated when there is no previous status,
                            // the previous status has header id 0, or its reset type is 2.
                            if ((currentActiveDutyStatus == null) || (currentActiveDutyStatus != null && currentActiveDutyStatus.getHosHeaderId() == 0) || (currentActiveDutyStatus != null && currentActiveDutyStatus.getResetType() == 2)) {
                                DriverBL.SetCycleStartTimestampByStarting24hTime(currentDriver, currentDriverAcumUpdated, eventChange.getTimestamp());
                            }

                            DriverAcumBL.AddDriverAcumDashboardToTransfer(currentDriverAcumUpdated, dashboard);

                            // Records the current time as this driver's last driving time.
                            DriverCMV currentDriverCMV = new DriverCMV();

                            currentDriverCMV.setFirstName(currentDriver.getFirstName());
                            currentDriverCMV.setLastName(currentDriver.getLastName());
                            currentDriverCMV.setHosDriverId(currentDriver.getHosDriverId());
                            currentDriverCMV.setLastDrivingTime(currentTimeInSeconds);
                            DriverCMVBL.AddDriver(currentDriverCMV);

                        } else {
                            int eventHosId = AddEvent(eventChange);
                            if (eventHosId > 0) {
                                AddEventToTransfer(eventChange, eventInfo == null ? Core.TransferMotive.ADD_EVENT.ordinal() : eventInfo.getMotive());
                            }
                            // Unidentified-driving diagnostic schedules are toggled. If any exist,
                            // all are deleted. Otherwise one is added starting now.
                            List<Schedule> unidentifiedDriversSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                            if (unidentifiedDriversSchedules != null && unidentifiedDriversSchedules.size() > 0) {
                                for (Schedule item : unidentifiedDriversSchedules) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            } else {

                                Schedule currentSchedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, currentTimeInSeconds, 0, "", "");
                                ScheduleBL.AddSchedule(currentSchedule);
                            }
                            // Pending intermediate-log schedules are removed for unidentified
                            // driving.
                            List<Schedule> intermediateLogSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (intermediateLogSchedules != null && intermediateLogSchedules.size() > 0) {
                                for (Schedule item : intermediateLogSchedules) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            }
                        }
                        //If the ECM is connected and the vehicle is moving, schedule an intermediate log one hour ahead
                        ApolloLogger.getInstance().d("EventBL","Trying to set INT/MOV log schedule. Performing mandatory checks.");
                        // Existing intermediate-log schedules are deleted first, so only the new
                        // one remains. For example, built at 1000 s, it triggers at 4600 s.
                        if(ECMDataManager.getInstance().isECMConnected() && (BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION)) {
                            List<Schedule> scList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (scList != null && !scList.isEmpty()) {
                                for (Schedule schedule : scList) {
                                    ApolloLogger.getInstance().d("EventBL","Deleting the existing scheduler for INT events and scheduling a new one.");
                                    //If the schedule exists, delete it
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
                            Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                    currentDriver == null ? 0 : currentDriver.getHosDriverId()
                                    , currentTimeInSeconds + (60 * 60) /* Trigger event exactly after an hour of this trigger */
                                    , currentTimeInSeconds
                                    , "", "");
                            ScheduleBL.AddSchedule(schedule);
                            ApolloLogger.getInstance().d("EventBL","Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                        }
                        // Movement state is reset after every new D event, with or without a
                        // driver.
                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                        AlarmService.lockedDriver = null;
                        if (currentDriver != null) {
                            refreshPrincipalView(currentDriver.getHosDriverId(), "D");
                        }

                        // The DVIR check also receives currentDriverAcumUpdated. That value is
                        // always non-null here because currentDriver is non-null.
                        if (currentDriver != null) {
                            // check all DVIR forms for this
                            HOSNotificationBL.ValidateDrivingDVIRNotification(currentDriver, eventChange, currentDriverAcumUpdated, vehicleProfile);
                        }
                    }
                } else {
                    // The driver is already driving, so no event is created. Only the
                    // intermediate-log schedule may be added.
                    ApolloLogger.getInstance().d("EventBL", "In else part - currentDuty: " + new Gson().toJson(currentDuty));
                    ApolloLogger.getInstance().d("EventBL","Trying to set INT/MOV log schedule. Performing mandatory checks.");
                    if(ECMDataManager.getInstance().isECMConnected() && (BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION)) {
                        //Current Time in seconds
                        long currentMillis = System.currentTimeMillis();
                        long currentTimeInSeconds = currentMillis / 1000;
                        Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                currentDriver == null ? 0 : currentDriver.getHosDriverId()
                                , currentTimeInSeconds + (60 * 60) /* Trigger event exactly after an hour of this trigger */
                                , currentTimeInSeconds
                                , "", "");
                        ScheduleBL.AddSchedule(schedule);
                        ApolloLogger.getInstance().d("EventBL","Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                    }

                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildToDrivingAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
    }

}
