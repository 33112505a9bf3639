package bussinessLogic;

import apollo.hos.R;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;
import org.json.JSONObject;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Merges the events of a received type-4 transfer into local storage and re-queues the
     * transfer. Returns the earliest timestamp affected, or 0 when the received list is null or
     * empty.
     */
    public static long adjustUnidentifiedToDutyStatusAllPermission(HOSTransfer receivedTransfer, TransferEventType4 receivedData, Driver driver, Driver activeCodriver) {
        List<Event> locallyObtainedEvents=new ArrayList<>(); long longFirstEventTimeStamp=0;
        try{
            List<Event> receivedEvents = receivedData.getEventList();
            if (receivedEvents!=null && receivedEvents.size()>0) {
                Event firstReceivedEvent = receivedEvents.get(0);
                longFirstEventTimeStamp=firstReceivedEvent.getTimestamp();
                Event lastReceivedEvent = receivedEvents.get(receivedEvents.size() - 1);
                long longLastEventTimeStamp = lastReceivedEvent.getTimestamp();
                int intFirsEventDriverId = firstReceivedEvent.getHosDriverId();
                boolean unidenfierActive = false;
                Event lastActiveEvent = GetBefore(intFirsEventDriverId, longFirstEventTimeStamp);
                // An unidentified-driver period is in progress when the event just before the
                // batch is a "D" event whose origin is ASSUMED_FROM_UNIDENTIFIED_DRIVER. The loop
                // below also sets it when any stored event inside the batch's time span has that
                // origin.
                if (lastActiveEvent != null && "D".equals(lastActiveEvent.getNewDriverStatus()) && lastActiveEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                    unidenfierActive = true;
                }
                List<Event> automaticEvents = GetAllEventsByTimestamps(intFirsEventDriverId, longFirstEventTimeStamp, longLastEventTimeStamp);
                if (!unidenfierActive && automaticEvents != null && automaticEvents.size() > 0) {
                    for (Event event : automaticEvents) {
                        if (event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            unidenfierActive = true;
                            break;
                        }
                    }
                }
                // Local events are replaced only when no unidentified period is involved. The
                // preceding event is disabled when the first received event repeats its status,
                // and every stored event in the batch's range is disabled before the received ones
                // are applied.
                if (!unidenfierActive) {
                    if (lastActiveEvent != null && firstReceivedEvent.getNewDriverStatus().equals(lastActiveEvent.getNewDriverStatus())) {
                        disableEvent(lastActiveEvent);
                    }
                    for (Event event : automaticEvents) {
                        disableEvent(event);
                    }
                }
                if (!unidenfierActive) {
                    for (Event event : receivedEvents) {
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        locallyObtainedEvents.add(event);
                        // A received event that matches a stored event by HOS event reference id
                        // takes that event's header id, and the header and event are then updated
                        // in place. Unmatched events are only carried forward in the transfer.
                        Event eventByHosEventId = GetEventByHosEventId(event.getHosEventReferenceId());
                        if (eventByHosEventId != null) {

                            // Keeps the returned timestamp at the earliest point touched. For
                            // example, if the first received event is at 1000 and its stored match
                            // is at 900, the method returns 900.
                            if (longFirstEventTimeStamp>eventByHosEventId.getTimestamp())
                                longFirstEventTimeStamp=eventByHosEventId.getTimestamp();
                            event.setHosHeaderId(eventByHosEventId.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                        }
                    }
                } else {
                    // Inside an unidentified period, received events are kept as active,
                    // automatically recorded events with driver and co-driver id 0. Their check
                    // value is computed with no driver.
                    for (Event event : receivedEvents) {
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setHosDriverId(0);
                        event.setHosCoDriverId(0);
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                        locallyObtainedEvents.add(event);
                    }
                }
                // The transfer is marked completed and re-queued, carrying only the events handled
                // here, serialized with Gson as a TransferEventType4.
                if (locallyObtainedEvents.size() > 0) {
                    receivedTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferEventType4 = new TransferEventType4();
                    transferEventType4.setEventList(locallyObtainedEvents);
                    receivedTransfer.setData(new Gson().toJson(transferEventType4));
                    HOSTransferBL.AddHOSTransferToTransfer(receivedTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                }
            }
        }catch (Exception ex){
            // Errors are reported and logged, not rethrown. The caller still gets the timestamp
            // reached so far.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustUnidentifiedToDutyStatusAllPermission: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return longFirstEventTimeStamp;
    }

    /**
     * Replaces the driver's stored violations for this rule set from firstEventTimeStamp onward.
     * Duplicates are removed first. Each remaining violation is stored and queued only when
     * ValidateViolation accepts it against the driver's active events from that timestamp.
     */
    public static void adjustViolationsInServerFromViolationList(List<Violation> hosViolationList, long firstEventTimeStamp, int hosDriverId, int ruleSet) {
        try {
            // Deleting before adding keeps a rerun over the same period from leaving both the old
            // and the new violations.
            int deletedViolations=ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, firstEventTimeStamp, ruleSet);
            if (deletedViolations > 0){
                // The body records the cut-off timestamp and rule set used for the deletion.
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("timestamp", firstEventTimeStamp);
                jsonObject.put("ruleSet", ruleSet);
                Transfer transfer=new Transfer(); transfer.setData(jsonObject.toString()); transfer.setHosDriverId(hosDriverId); transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            }
            List<Event> involvedEvents=GetActiveEventsByTimestamp(hosDriverId, firstEventTimeStamp, 0);
            List<Violation> cleanedViolationList=ViolationBL.RemoveRepeatedViolations(hosViolationList);
            for (Violation violation : cleanedViolationList) {
                if (ValidateViolation(violation, involvedEvents)) {
                    // The local id from AddViolation is set before queuing, so the queued
                    // violation carries it.
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustViolationsInServerFromViolationList: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    /**
     * Builds an allowed-conditions event for activeDriver, which is required. remark must be
     * non-null. Returns null on any error.
     */
    public static Event buildAllowConditionEvent(int eventCode, int eventOrigin,
                                                 String status, String remark, long timestamp, Driver activeDriver, Driver activeCoDriver,
                                                 String locationSOurce, int parameter1, Event lastEvent) {
        Event event = null;
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            DriverAcum driverAcum=DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            MySingleton.getInstance().getHosAppClient();
            int clientId = activeDriver.getHosClientId();
            event = new Event();
            event.setMobileId(mobileId);
            // Adverse conditions add localized text to the remark, with ", " only when the remark
            // is non-empty. For example, "Late load" becomes "Late load, " followed by the text.
            if (activeDriver.getAdverseConditions() >= 1) {
                if (remark.length() > 0) {
                    remark = remark + ", ";
                }
                remark = remark + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            }
            event.setRemark(remark);
            event.setHosClientId(clientId);
            event.setHosDriverId(activeDriver.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId((activeCoDriver == null) ? 0 : activeCoDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, locationSOurce);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus(status);
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(parameter1);
            event.setHosRuleSetId(activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            // The check value is computed before the exemption, indicators, sequence id and
            // additional data are set. Moving this line changes which values it sees.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            CheckDiagnosticForEvent(event, activeDriver, activeCoDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // Additional data is set only when an accumulator is stored for the driver; otherwise
            // it is left unset.
            if (driverAcum!=null)
                event.setAdditionalData(GetAdditionalData(activeDriver, driverAcum, event, lastEvent));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildAllowConditionEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a certification for the day starting at timeStamp (epoch seconds). Stored events in
     * that window get verifiedTime set to the current time. activeDriver is required: its id is
     * read for the event and the lookups.
     */
    public static Event buildCertificationsEvents(Driver activeDriver, Long timeStamp, List<Event> certifiedVersions) {
        Event event = null;
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            // Epoch seconds, matching the other event timestamps.
            long timeStampNow = System.currentTimeMillis() / 1000;
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // The client id comes from the driver, otherwise from the app client, otherwise it
            // stays 0.
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setHosClientId(clientId);
            event.setTimestamp(timeStampNow);
            event.setHosDriverId(activeDriver.getHosDriverId());
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            event.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, false);
            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setDistanceLastCoordinates(0);
            event.setVehicleMiles(0);
            event.setElapsedEngineHours(0);
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CERT");
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            event.setEventType(EventType.CERTIFICATION.ordinal());
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            // Date takes milliseconds, so the seconds value is multiplied by 1000.
            // Calendar.add(DATE, 1) moves one calendar day in the default time zone, so across a
            // daylight-saving change the window is 23 or 25 hours, not 86400 seconds.
            Date tempDateFirstCertified = new Date(timeStamp*1000);
            Calendar calendar=Calendar.getInstance(); calendar.setTime(tempDateFirstCertified); calendar.add(Calendar.DATE, 1);
            List<Event> listEventsupposedToBeCertified = GetEventsForCertifiying(activeDriver.getHosDriverId(), tempDateFirstCertified.getTime()/1000, calendar.getTime().getTime()/1000);
            for(Event tempEvent:listEventsupposedToBeCertified){
                // Both ends are inclusive, so an event exactly at the start of the next day is
                // also marked as certified.
                if (timeStamp <= tempEvent.getTimestamp() && tempEvent.getTimestamp() <= calendar.getTimeInMillis()/1000) {
                    tempEvent.setVerifiedTime(event.getTimestamp());
                    UpdateEvent(tempEvent);
                }
            }
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // The event code counts certifications already made for the same window, plus one. For
            // example, two earlier certifications give code 3.
            event.setEventCode(GetLastNCertification(activeDriver.getHosDriverId(), timeStamp, calendar.getTimeInMillis()/1000)+1);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            // This is set after the data check value is computed, so the certified day start is
            // not part of what that value was computed from. The event's own timestamp stays at
            // the current time.
            event.setVerifiedTime(timeStamp);
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCertificationsEvents: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a "CYC" event at startCycleTimeStamp, using the rule set passed in rather than the
     * driver's. With no active driver, the driver id is left unset and the exemption and
     * jurisdiction are skipped. Returns null on any error.
     */
    public static Event buildCycleEvent(int eventCode, int eventOrigin, String remark, long startCycleTimeStamp, int ruleSet, String loactionOrigin) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(startCycleTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, loactionOrigin);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CYC");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.CYCLE.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSet);
            // The jurisdiction and exemption are set after this, so they come after the check
            // value is computed.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            }
            CheckDiagnosticForEvent(event, activeDriver, driverCodriverr);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds a "DEF" event whose offDutyTimeDeferred holds offDutyHoursCalculated. With no active
     * driver, the rule set and jurisdiction are 0 and the driver id is left unset. Returns null on
     * any error.
     */
    public static Event buildDeferralEvent(int eventCode, int eventOrigin, String remark, long actionTimeStamp, int offDutyHoursCalculated) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(actionTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            // An empty location source is passed to SetLocationInfo.
            SetLocationInfo(event, mobileId, gpsLocation, "");
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
            event.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("DEF");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.DEFERRAL.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(offDutyHoursCalculated);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            }
            CheckDiagnosticForEvent(event, activeDriver, driverCodriverr);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildDeferralEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    /**
     * Builds an exemption event with "EXE" as both the old and new status. Driver fields are
     * filled only when a driver is active. Returns null on any error.
     */
    public static Event buildExemptionEvent(int exemption, int eventOrigin, String remark, long exemptionTimeStamp, String locationOrigin) {
        Event event = null;
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver driverCodriverr = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient=MySingleton.getInstance().getHosAppClient();
            int clientId = 0;
            if (activeDriver != null) {
                clientId = activeDriver.getHosClientId();
            } else {
                if (hosClient != null) {
                    clientId = hosClient.getHosClientId();
                }
            }
            event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(clientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(exemptionTimeStamp);
            event.setHosCoDriverId((driverCodriverr == null) ? 0 : driverCodriverr.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, locationOrigin);
            if (null != vehicleProfile) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("EXE");
            event.setNewDriverStatus("EXE");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.EXEMPTION.getCode());
            // Any exemption value of 1 or more gives code 1. Zero and negative values give 0.
            event.setEventCode((exemption < 1) ? 0 : 1);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            if (activeDriver != null) {
                event.setHosRuleSetId(activeDriver.getRuleSet());
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            }
            // The rule set, exemption and jurisdiction are set above, so they precede the check
            // value here.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildExemptionEvent: ",ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    
}
