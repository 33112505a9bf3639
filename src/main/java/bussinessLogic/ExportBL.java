/*
 * Builds a LogbookReport, or LogbookReportUnidentified, for one day and attaches it to the given
 * ELDDataFile. getDay sets the day window in the driver's time zone, and EventBL reads that
 * window's events. toLogbookEvent turns each into a row, with text from describeDutyStatus or
 * describeOther. Engine power events from getIgnitions give the start point for each row's
 * accumulated distance and hours. The header gathers driver, co-driver, carrier, accumulator, ELD
 * and diagnostic data; getTractors and getTrailers list the vehicles. Any exception aborts the
 * report, which is then not attached.
 */
package bussinessLogic;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import apollo.hos.eld.EldDataManager;
import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookEvents;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Builds the day report that the Canadian "print/display" export lays out: the header segment,
 * the four event tables (duty status; login/certification/diagnostics; cycle/zone/deferral;
 * engine power) and the remarks, for the driver and for the unidentified driver.
 */
public class ExportBL {
    private static final String TAG = "ExportBL";

    public static void CreateLogbookReportData(ELDDataFile eldDataFile, Date reportDate, Core.ReportType reportType) {
        try {
            Driver driver = eldDataFile.getDriver();
            // All dates and times in the report are rendered in the driver's configured zone, not
            // the device's.
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            // day[0] and day[1] are the inclusive Unix-second bounds used by every query below.
            long[] day = getDay(reportDate, timeZone);
            int driverId = driver.getHosDriverId();
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
            // Fetched once and shared by all four tables, so each row can find its preceding
            // engine power-up.
            List<Event> ignitions = getIgnitions(driverId, day[0], day[1]);

            // Intermediate logs appear in table 1 next to the duty status changes.
            List<Event> dutyEvents = EventBL.GetEventsDutyAllowIntermediateByTimestamps(driverId, day[0], day[1]);
            LogbookEvents events = new LogbookEvents();
            List<LogbookEvent> list1 = new ArrayList<>();
            List<LogbookRemark> remarks = new ArrayList<>();
            Gson gson = new Gson();
            for (Event e : dutyEvents) {
                list1.add(toLogbookEvent(e, describeDutyStatus(e), "", ignitions));
                // Only events with a non-empty remark produce a remark. It keeps the event's own
                // timestamp and hex sequence id so it can be matched to its row.
                if (e.getRemark() != null && !e.getRemark().isEmpty()) {
                    LogbookRemark remark = new LogbookRemark();
                    remark.setTimestampOriginal(e.getTimestamp());
                    remark.setEventSequenceIdOriginal(String.valueOf(Utils.DecToHex(e.getEventSequenceId())));
                    remark.setRemark(e.getRemark());
                    // The annotation time wins when the additional data has a non-zero epoch
                    // timestamp. A null payload or missing annotation falls back to the event
                    // time; Gson yields null for null JSON text, which the check covers.
                    EventAdditionalData data = gson.fromJson(e.getAdditionalData(), EventAdditionalData.class);
                    boolean annotated = data != null && data.getEventAnnotationData() != null && data.getEventAnnotationData().getEpochTimestamp() != 0;
                    remark.setTimestamp(annotated ? data.getEventAnnotationData().getEpochTimestamp() : e.getTimestamp());
                    remark.setUserName(driver.getHosUserName());
                    remarks.add(remark);
                }
            }
            events.setList1(list1);

            // Reused for the certification dates in table 2 and for the header record date.
            SimpleDateFormat dateFormat = format("MM-dd-yy", timeZone);
            List<LogbookEvent> list2 = new ArrayList<>();
            for (Event e : EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(driverId, day[0], day[1])) {
                String info = "";
                if (e.getEventType() == EventType.CERTIFICATION.ordinal()) {
                    // verifiedTime is in seconds, hence the 1000L factor before building the Date.
                    info = dateFormat.format(new Date(e.getVerifiedTime() * 1000L));
                } else if (e.getEventType() == EventType.LOG_IN_OUT.ordinal()) {
                    info = driver.getHosUserName();
                } else if (e.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                    info = String.valueOf(e.getMalFunctionDiagnosticCode());
                }
                // Event types not matched above keep an empty additional-info column.
                list2.add(toLogbookEvent(e, describeOther(e), info, ignitions));
            }
            events.setList2(list2);

            List<LogbookEvent> list3 = new ArrayList<>();
            for (Event e : EventBL.GetEventsDeferralCycleJurisdictionByTimestamps(driverId, day[0], day[1])) {
                list3.add(toLogbookEvent(e, describeOther(e), "", ignitions));
            }
            events.setList3(list3);

            List<LogbookEvent> list4 = new ArrayList<>();
            for (Event e : ignitions) {
                // Power events from the previous day were fetched only as reference points for
                // distance and hours, so table 4 lists only those at or after the day start.
                if (e.getTimestamp() >= day[0]) {
                    list4.add(toLogbookEvent(e, describeOther(e), "", ignitions));
                }
            }
            events.setList4(list4);

            DriverAcum acum = DriverAcumBL.GetDriverAcum(driverId);
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient client = eldDataFile.getHosClient();
            ELDInformation eldInfo = EldDataManager.getInstance().GetEldInformation(driver);
            String[] location = getCurrentLocation();

            LogbookHeader header = new LogbookHeader();
            header.setRecordDate(dateFormat.format(reportDate));
            // The day start printed in the driver's zone, e.g. a window opening at local midnight
            // prints 00:00:00.
            header.setDayStartingTime(format("HH:mm:ss", timeZone).format(new Date(day[0] * 1000)));
            header.setUtcTimeZoneOffset(getUtcOffset(timeZone, day[0]));
            header.setCurrentLocation(location[0]);
            header.setLatitude(location[1]);
            header.setLongitude(location[2]);
            header.setFileComment(eldDataFile.getFileComment());
            header.setCurrentDatetime(format("MM-dd-yy HH:mm:ss", timeZone).format(new Date()));
            header.setDriverLastName(driver.getLastName());
            header.setDriverName(driver.getFirstName());
            header.setDriverUserName(driver.getHosUserName());
            // Any exemption value of 1 or more prints E; 0 or below prints 0.
            header.setExemptDriverStatus(driver.getExemption() >= 1 ? "E" : "0");
            header.setDriverLicenceNumber(driver.getLicenseNumber());
            header.setDriverLicenceJurisdiction(driver.getLicenseState());
            header.setCoDriverName(coDriver != null ? coDriver.getFirstName() : "");
            header.setCoDriverLastName(coDriver != null ? coDriver.getLastName() : "");
            header.setCoDriverUserName(coDriver != null ? coDriver.getHosUserName() : "");
            header.setTractors(getTractors(dutyEvents, profile, day, driverId));
            header.setTrailerNumber(getTrailers(dutyEvents, profile));
            header.setCarrierName(client != null ? client.getCarrierName() : "");
            header.setHomeBaseAddress(driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseAddress() : "");
            header.setCarrierAddress(client != null ? client.getCarrierAddress() : "");
            header.setOperatingZone(getOperatingZone(driver));
            header.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
            if (acum != null) {
                // Remaining cycle hours are the rule-set limit minus the hours used, floored at 0.
                // For example, a 70-hour limit with 64.25 used gives 5.75, printed 05:45.
                int cycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
                header.setTotalHoursShift(hoursToText(acum.getOnShiftAcum()));
                header.setTotalHoursCycle(hoursToText(acum.getOnCycleAcum()));
                header.setRemainingHoursCycle(hoursToText(Math.max(0, cycleLimit - acum.getOnCycleAcum())));
                // Deferred off-duty time is divided by 60 before formatting, so 90 becomes 1.5
                // hours and, on deferral day 1, prints as 1 -- 01:30.
                header.setOffDutyTimeDeferral(acum.getDeferralDay() + " -- " + hoursToText(acum.getOffDutyTimeDeferred() / 60.0));
            } else {
                // Without stored accumulators the totals print as zero instead of being left
                // blank.
                header.setTotalHoursShift("00:00");
                header.setTotalHoursCycle("00:00");
                header.setRemainingHoursCycle("00:00");
                header.setOffDutyTimeDeferral("0 -- 00:00");
            }
            header.setDataDiagnosticStatus(getDiagnostics());
            // Prints 1 when this mobile id has any unidentified event in the day window, otherwise
            // 0.
            header.setUnidentifiedDrivingRecords(EventBL.GetUnidentifiedEventsByTimestampsForReport(
                    MySingleton.getInstance().getMobileId(), day[0], day[1]).isEmpty() ? 0 : 1);
            header.setDataMalfunctionStatus(getMalfunctions());
            header.setEldIdentifier(eldInfo != null ? eldInfo.getEldIdentifier() : "");
            header.setEldProvider(eldInfo != null ? eldInfo.getEldProvider() : "");
            header.setEldCertificationId(eldInfo != null ? eldInfo.getEldCertification() : "");
            header.setEldAuthenticationValue(eldInfo != null ? eldInfo.getEldAuthentication() : "");

            LogbookReport report = new LogbookReport();
            report.setHeader(header);
            report.setEvents(events);
            report.setRemarks(remarks);
            // Attached last, so a failure anywhere above leaves the file's previous report in
            // place.
            eldDataFile.setLogbookReport(report);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLogbookReportData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The unidentified driving and on-duty records of the current vehicle on that day.
     */
    public static void CreateUnidentifiedLogbookReportData(ELDDataFile eldDataFile, Date reportDate, Core.ReportType reportType) {
        try {
            Driver driver = eldDataFile.getDriver();
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            long[] day = getDay(reportDate, timeZone);
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
            // The logged-in driver supplies only the time zone. The header identity comes from the
            // unidentified driver record, and licence, exemption and co-driver fields are blank.
            Driver unidentified = DriverBL.GetDriverUnidentified(eldDataFile.getHosClient(), driver, profile);

            List<Event> unidentifiedEvents = new ArrayList<>();
            // Without a vehicle profile there is no CMV to search by, so the event table stays
            // empty.
            if (profile != null) {
                CMV cmv = new CMV();
                cmv.setTractorNumber(profile.getTractorNumber());
                cmv.setTractorVin(profile.getTractorVin());
                List<Event> found = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, day[0], day[1]);
                if (found != null) {
                    unidentifiedEvents.addAll(found);
                }
            }
            // Sorted so rows read in time order; getTractors later walks the vehicles in this
            // order too.
            unidentifiedEvents.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
            List<Event> ignitions = getIgnitions(-1, day[0], day[1]);
            List<LogbookEvent> list1 = new ArrayList<>();
            for (Event e : unidentifiedEvents) {
                list1.add(toLogbookEvent(e, describeDutyStatus(e), "", ignitions));
            }
            LogbookEvents events = new LogbookEvents();
            events.setList1(list1);

            String[] location = getCurrentLocation();
            LogbookHeaderUnidentified header = new LogbookHeaderUnidentified();
            header.setRecordDate(format("MM-dd-yy", timeZone).format(reportDate));
            header.setDayStartingTime(format("HH:mm:ss", timeZone).format(new Date(day[0] * 1000)));
            header.setUtcTimeZoneOffset(getUtcOffset(timeZone, day[0]));
            header.setCurrentLocation(location[0]);
            header.setLatitude(location[1]);
            header.setLongitude(location[2]);
            header.setFileComment(eldDataFile.getFileComment());
            header.setCurrentDatetime(format("MM-dd-yy HH:mm:ss", timeZone).format(new Date()));
            header.setDriverLastName(unidentified != null ? unidentified.getLastName() : "");
            header.setDriverName(unidentified != null ? unidentified.getFirstName() : "");
            header.setDriverUserName(unidentified != null ? unidentified.getHosUserName() : "");
            header.setExemptDriverStatus("0");
            header.setDriverLicenceNumber("");
            header.setDriverLicenceJurisdiction("");
            header.setCoDriverName("");
            header.setCoDriverLastName("");
            header.setCoDriverUserName("");
            // Driver id 0 is passed for the earlier-event lookup in
            // SetOdometerAndEngineHoursInformation.
            header.setTractors(getTractors(unidentifiedEvents, profile, day, 0));
            header.setTrailerNumber(getTrailers(unidentifiedEvents, profile));

            LogbookReportUnidentified report = new LogbookReportUnidentified();
            report.setHeader(header);
            report.setEvents(events);
            eldDataFile.setLogbookReportUnidentified(report);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedLogbookReportData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Fills the start/end odometer, the last odometer and engine hours of one vehicle from the
     * events of the window that were recorded on it; the driver's last event before the window
     * gives the start when it was on the same vehicle.
     */
    public static void SetOdometerAndEngineHoursInformation(List<Event> events, LogbookCMV logbookCMV, long fromTimestamp, long toTimestamp, int hosDriverId) {
        try {
            List<Event> candidates = new ArrayList<>();
            // The driver's last event before the window joins the candidates, but only counts if
            // it was on this vehicle, so the start odometer can show where the day began.
            Event before = EventBL.GetBefore(hosDriverId, fromTimestamp);
            if (before != null) {
                candidates.add(before);
            }
            if (events != null) {
                candidates.addAll(events);
            }
            double start = 0;
            double end = 0;
            double engineHours = 0;
            long last = Long.MIN_VALUE;
            for (Event e : candidates) {
                // Events with no odometer reading (0 or less) or on another vehicle are skipped. A
                // null answer from isSameVehicleProfileCMV counts as a different vehicle.
                if (e.getVehicleMiles() <= 0 || !Boolean.TRUE.equals(EventBL.isSameVehicleProfileCMV(
                        logbookCMV.getNumber(), logbookCMV.getVin(), e.getTractorNumber(), e.getTractorVin()))) {
                    continue;
                }
                // start becomes the lowest positive reading and end the highest, so readings 1200,
                // 1150 and 1300 give start 1150 and end 1300. If no event qualifies, both stay 0.
                if (start == 0 || e.getVehicleMiles() < start) {
                    start = e.getVehicleMiles();
                }
                if (e.getVehicleMiles() > end) {
                    end = e.getVehicleMiles();
                }
                // Engine hours come from the latest qualifying event; with equal timestamps, >=
                // lets the later one in the list win.
                if (e.getTimestamp() >= last) {
                    last = e.getTimestamp();
                    engineHours = e.getElapsedEngineHours();
                }
            }
            logbookCMV.setStartOdometer(start);
            logbookCMV.setEndOdometer(end);
            // The current total distance is the highest odometer seen, the same value as the end
            // odometer.
            logbookCMV.setCurrentTotalDistance(end);
            logbookCMV.setTotalEngineHours(engineHours);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetOdometerAndEngineHoursInformation: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private static long[] getDay(Date reportDate, TimeZone timeZone) {
        // The window starts at reportDate's instant as given. Adding one calendar day instead of
        // 86400 seconds keeps 23- and 25-hour daylight-saving days right. The end is one second
        // before the next day, e.g. start 1,700,000,000 gives end 1,700,086,399 on a 24-hour day.
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(reportDate);
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(GregorianCalendar.DATE, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }

    private static SimpleDateFormat format(String pattern, TimeZone timeZone) {
        // Locale.US keeps digits and separators ASCII whatever the device language; the zone makes
        // the output match the driver's day.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    private static String getUtcOffset(TimeZone timeZone, long timestamp) {
        // Uses the offset at the day start, so a day that crosses a daylight-saving change still
        // prints one value; -300 minutes gives -05:00 and 330 gives +05:30.
        int minutes = timeZone.getOffset(timestamp * 1000) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    private static String hoursToText(double hours) {
        // Negative hours are clamped to 0 and the value rounded to whole minutes. 7.5 gives 07:30,
        // and 1.999 rounds to 120 minutes, 02:00; values of 100 hours or more print with more
        // digits.
        long minutes = Math.round(Math.max(0, hours) * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static String[] getCurrentLocation() {
        String place = Utils.getGeoLocation();
        modelClasses.GPSLocation gps = Utils.GetGPSLocation();
        // Array order is place, latitude, longitude; any missing part becomes an empty string.
        return new String[]{place == null ? "" : place,
                gps != null ? String.valueOf(gps.getLatitude()) : "", gps != null ? String.valueOf(gps.getLongitude()) : ""};
    }

    /**
     * Canadian operating zones: 1 south of latitude 60, 2 north of it; 3 is the United States.
     */
    private static int getOperatingZone(Driver driver) {
        if (!Utils.isCanada(driver.getRuleSet())) {
            return 3;
        }
        // Any Canadian jurisdiction code other than the northern one falls to zone 1.
        return driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode() ? 2 : 1;
    }

    private static Map<String, Core.DiagnosticCode> getDiagnostics() {
        Map<String, Core.DiagnosticCode> active = new HashMap<>();
        // Each diagnostic code is checked on its own. The map is keyed by the code's text and,
        // being a HashMap, keeps no order.
        for (Core.DiagnosticCode code : Core.DiagnosticCode.values()) {
            if (EventBL.isDiagnosticActive(code)) {
                active.put(String.valueOf(code.getCode()), code);
            }
        }
        return active;
    }

    private static Map<String, Core.MalfunctionCode> getMalfunctions() {
        Map<String, Core.MalfunctionCode> active = new HashMap<>();
        // Malfunctions come from what is logged for the mobile id instead of being checked code by
        // code; a null list gives an empty map.
        List<Core.MalfunctionCode> logged = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
        if (logged != null) {
            for (Core.MalfunctionCode code : logged) {
                active.put(String.valueOf(code.getCode()), code);
            }
        }
        return active;
    }

    /**
     * Engine power-up/shut-down events of the day, with the day before for the power-up that
     * the first records count their distance and hours from.
     */
    private static List<Event> getIgnitions(int hosDriverId, long start, long end) {
        List<Event> ignitions = new ArrayList<>();
        // The query reaches back 24 hours so the power-up before the day's first event is found;
        // every non-engine event is dropped.
        for (Event e : EventBL.GetActiveEventsByTimestampForPDF(hosDriverId, start - 24 * 3600, end)) {
            if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                ignitions.add(e);
            }
        }
        return ignitions;
    }

    private static LogbookEvent toLogbookEvent(Event e, String description, String additionalInfo, List<Event> ignitions) {
        LogbookEvent item = new LogbookEvent();
        item.setTimestamp(e.getTimestamp());
        item.setEventDescription(description);
        item.setGeoLocation(e.getLocation() != null ? e.getLocation() : "");
        item.setLatitude(e.getLatitude());
        item.setLongitude(e.getLongitude());
        item.setDistanceLastCoordinates(e.getDistanceLastCoordinates());
        item.setTractorNumber(e.getTractorNumber());
        // Finds the last power-up of the same vehicle before this event; engine events themselves
        // get no accumulated values.
        Event ignition = EventBL.getPreviousIgnitionOn(ignitions, e.getTimestamp(), e.getTractorNumber(), e.getTractorVin());
        if (ignition != null && e.getEventType() != EventType.ENGINE_ON_OFF.ordinal()) {
            // Distance and hours since that power-up, floored at 0; e.g. an event at 1240 miles
            // after a power-up at 1200 gets 40.
            item.setDistanceAccum(Math.max(0, e.getVehicleMiles() - ignition.getVehicleMiles()));
            item.setHoursAccum(Math.max(0, e.getElapsedEngineHours() - ignition.getElapsedEngineHours()));
        }
        item.setTotalDistance(e.getVehicleMiles());
        item.setTotalHours(e.getElapsedEngineHours());
        item.setEventStatus(e.getEventStatus());
        item.setEventOrigin(e.getEventOrigin());
        // Sequence ids are printed in hex through Utils.DecToHex.
        item.setEventSequenceId(String.valueOf(Utils.DecToHex(e.getEventSequenceId())));
        item.setAdditionalInfo(additionalInfo == null ? "" : additionalInfo);
        return item;
    }

    private static String describeDutyStatus(Event e) {
        // Intermediate logs are labelled before the duty-status lookup, which is then skipped for
        // them.
        if (e.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
            return "Intermediate Log";
        }
        String status = EventBL.GetNewDutyStatus(e);
        switch (status) {
            case "OFF":
                return "Off-duty";
            case "SB":
                return "Sleeper Berth";
            case "D":
                return "Driving";
            case "ON":
                return "On-duty not driving";
            case "PS":
                return "On-duty (passenger seat)";
            case "ON-WT":
                return "Off-duty (waiting time)";
            case "PU":
                return "Personal Use";
            case "YM":
                return "Yard Move";
            default:
                // Unmatched statuses print as returned, except for ALLOWED_CONDITIONS events,
                // which read PU/YM Cleared.
                return e.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() ? "PU/YM Cleared" : status;
        }
    }

    private static String describeOther(Event e) {
        int type = e.getEventType();
        int code = e.getEventCode();
        if (type == EventType.CERTIFICATION.ordinal()) {
            return "Certification (" + code + ")";
        }
        if (type == EventType.LOG_IN_OUT.ordinal()) {
            // Event code 1 reads Login; every other code reads Logout.
            return code == 1 ? "Login" : "Logout";
        }
        if (type == EventType.DIAGNOSTIC.ordinal()) {
            String what = String.valueOf(e.getMalFunctionDiagnosticCode());
            if (code == EventCode.MALFUNCTION_LOGGED.getCode()) return "Malfunction logged (" + what + ")";
            if (code == EventCode.MALFUNCTION_CLEARED.getCode()) return "Malfunction cleared (" + what + ")";
            if (code == EventCode.DIAGNOSTIC_LOGGED.getCode()) return "Data diagnostic logged (" + what + ")";
            // Any diagnostic code not matched above reads as a cleared data diagnostic.
            return "Data diagnostic cleared (" + what + ")";
        }
        if (type == EventType.ENGINE_ON_OFF.ordinal()) {
            if (code == EventCode.ENGINE_ON_CONVENTIONAL.getCode() || code == EventCode.ENGINE_ON_REDUCED.getCode()) {
                return "Engine power-up";
            }
            return "Engine shut-down";
        }
        if (type == EventType.DEFERRAL.getCode()) {
            return "Off-duty time deferral (Day " + code + ")";
        }
        if (type == EventType.CYCLE.getCode()) {
            return "Cycle " + code;
        }
        if (type == EventType.JURISDICTION.getCode()) {
            return "Operating zone " + code;
        }
        // Unrecognized event types fall back to the bare event code.
        return String.valueOf(code);
    }

    private static List<LogbookCMV> getTractors(List<Event> events, VehicleProfile profile, long[] day, int hosDriverId) {
        List<LogbookCMV> tractors = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<String[]> vehicles = new ArrayList<>();
        // Events without a tractor number are ignored; the profile's tractor is listed only when
        // no event names one.
        for (Event e : events) {
            if (e.getTractorNumber() != null && !e.getTractorNumber().isEmpty()) {
                vehicles.add(new String[]{e.getTractorNumber(), e.getTractorVin()});
            }
        }
        if (vehicles.isEmpty() && profile != null) {
            vehicles.add(new String[]{profile.getTractorNumber(), profile.getTractorVin()});
        }
        for (String[] vehicle : vehicles) {
            // Vehicles are de-duplicated on number plus VIN, so one number seen with two VINs
            // gives two rows. First appearance sets the order.
            String key = vehicle[0] + "|" + vehicle[1];
            if (seen.contains(key)) {
                continue;
            }
            seen.add(key);
            LogbookCMV cmv = new LogbookCMV();
            cmv.setNumber(vehicle[0]);
            cmv.setVin(vehicle[1]);
            // Each tractor receives the full event list; SetOdometerAndEngineHoursInformation
            // keeps only the events on that vehicle.
            SetOdometerAndEngineHoursInformation(events, cmv, day[0], day[1], hosDriverId);
            cmv.CalculateDistanceToday();
            tractors.add(cmv);
        }
        return tractors;
    }

    private static List<LogbookCMV> getTrailers(List<Event> events, VehicleProfile profile) {
        List<String> numbers = new ArrayList<>();
        for (Event e : events) {
            // Both trailer slots of every event, plus the profile's two trailers, are collected.
            // Nulls and blanks are dropped, and numbers are trimmed before the duplicate check, so
            // " T1 " and "T1" count once.
            numbers.add(e.getTrailerNumber());
            numbers.add(e.getTrailer2Number());
        }
        if (profile != null) {
            numbers.add(profile.getTrailerNumber());
            numbers.add(profile.getTrailerNumber2());
        }
        List<LogbookCMV> trailers = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String number : numbers) {
            if (number != null && !number.trim().isEmpty() && !seen.contains(number.trim())) {
                seen.add(number.trim());
                LogbookCMV trailer = new LogbookCMV();
                trailer.setNumber(number.trim());
                trailers.add(trailer);
            }
        }
        return trailers;
    }
}
