/*
 * Exports one driver's electronic logging records for a date range in two forms: a comma-separated
 * text file whose lines each end in a check value, and an A4 PDF with one page per calendar day
 * followed by unidentified-driver pages. The CSV path gathers driver, vehicle, carrier and event
 * data into one string per segment and adds every line's hex check value into a file total that is
 * written last. The PDF path stores the request and the current day's settings in instance fields.
 * The table builders then read those fields and the logbook report that ExportBL fills for that
 * day. On failure the public methods log and report the error, then return null.
 */
package apollo.hos.export;

import android.annotation.SuppressLint;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventDataCheckValues;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;
import utilsGraph.TimeFormatter;

/**
 * getInstance hands out one shared instance. Most fields hold the state of the PDF export in
 * progress. CreateELDRecordsPDF sets eldDataFile, detailLogData and detailLogDataForUnidentified
 * copy the day's parameters into the rest, and the Create* table builders read them back. A
 * builder therefore only works after those setters have run for the current day. The CSV method
 * works on locals and its own parameter and touches none of these fields.
 */
public class ExportDataManagerCanada {
    private final static String TAG = "ExportDataManagerCanada";
    /**
     * Created on the first getInstance call and then kept, so field values from one export are
     * still present when the next export starts.
     */
    private static ExportDataManagerCanada exportDataManagerCanada = null;
    /**
     * Scratch cell reused by every table builder. Each step assigns a new PdfPCell, styles it and
     * adds it to a table, so no step depends on what an earlier step left in it.
     */
    private PdfPCell cell;
    /**
     * Copies of detailLogData's arguments for the day being drawn. Of these, the builders read drv
     * and small, and the unidentified pass reads drv, driverAcum, small and fileComment again.
     */
    private Date recordDate;
    private String fileComment;
    private Document document;
    private Driver drv;
    private DriverAcum driverAcum;
    /**
     * Fonts shared by the builders. small is the 7-point body font passed in for each day, and
     * bigHeader is the 14-point bold title font, recreated before each profile title.
     */
    private Font small, bigHeader;
    private Calendar cal;
    private SimpleDateFormat dateFormat, timeFormat;
    private long startDate, endDate;
    private Image myImg;
    /**
     * Miles driven on the day whose chart was last built. Each successful chart build overwrites
     * it, so a day whose chart fails, or whose chart was already painted, keeps the value from
     * before.
     */
    private double drivenMiles;
    /**
     * Export request for the PDF run, set at the start of CreateELDRecordsPDF. Every builder takes
     * its header, event lists and remarks from the logbook reports it carries.
     */
    private ELDDataFile eldDataFile;

    /**
     * Creates the instance on the first call and returns that same object afterwards. If
     * construction throws, the error is logged and reported, and the field stays null, so null is
     * returned.
     */
    public static ExportDataManagerCanada getInstance() {

        try {
            if (exportDataManagerCanada == null) {
                exportDataManagerCanada = new ExportDataManagerCanada();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return exportDataManagerCanada;
    }

    /**
     * Writes the CSV export and returns its File. It returns null when external storage is missing
     * or read-only, when the driver or the driver's accumulator is missing, or when any step
     * throws. Each data line is its fields, each followed by a comma, then the check value
     * CalculateLineCheckValue gives for that text, then Utils.endLine. Lines are collected per
     * segment and the segments are joined under their titles in a fixed order. The sum of all line
     * check values, read as hex, feeds the end-of-file line.
     */
    public File CreateELDRecordsCSV(ELDDataFile eldDataFile) {

        try {
            // Without writable external storage the whole block is skipped and the method falls
            // through to return null.
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {

                Driver driver = eldDataFile.getDriver();
                if (driver == null) return null;

                // The accumulator supplies the day start time for the carrier line, so an export
                // without one is abandoned before any file is created.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                if (driverAcum == null) return null;

                // Carrier name and address stay empty strings when the request carries no client,
                // so the carrier line still gets all of its fields.
                String carrierName = "";
                if (eldDataFile.getHosClient() != null)
                    carrierName = eldDataFile.getHosClient().getCarrierName();

                if (eldDataFile.getHosClient() != null)
                    eldDataFile.getHosClient().getCarrierId();

                String carrierAddress = "";
                if (eldDataFile.getHosClient() != null)
                    carrierAddress = eldDataFile.getHosClient().getCarrierAddress();

                // Device id used twice below: to query this device's events, and to keep only
                // those malfunction events that were logged on this device.
                String mobileId = MySingleton.getInstance().getMobileId();

                // Every formatter below uses the driver's time zone, so dates and times in the
                // file follow that zone's local clock rather than the device's.
                TimeZone timezone = TimeZone.getTimeZone(driver.TimeZone());
                Date currentTime = (Calendar.getInstance()).getTime();

                // Compact patterns without separators, used for event fields and the file name.
                // MMddyy gives six digits (month, day, two-digit year) and HHmmss gives six digits
                // on a 24-hour clock.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
                dateFormat.setTimeZone(timezone);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
                timeFormat.setTimeZone(timezone);
                SimpleDateFormat minuteFormat = new SimpleDateFormat("HHmm", Locale.US);
                minuteFormat.setTimeZone(timezone);

                // Patterns with separators, used only for the current date and time in the file
                // data line.
                SimpleDateFormat logbookDateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
                logbookDateFormat.setTimeZone(timezone);
                SimpleDateFormat logbookTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                logbookTimeFormat.setTimeZone(timezone);
                TimeFormatter tf = new TimeFormatter();

                // File-name prefix of exactly five characters. It is the first five letters of the
                // last name, or a shorter last name right-padded with underscores by RightPad, so
                // a three-letter name gets two underscores.
                String last5chars = driver.getLastName();
                if (last5chars.length() < 5) {
                    last5chars = Utils.RightPad(driver.getLastName(), 5, '_');
                } else {
                    last5chars = driver.getLastName().substring(0, 5);
                }

                // License text for the file name and the driver line. A one-character number gets
                // a leading zero, an empty one becomes "00", and hyphens are removed after that
                // padding.
                String lastDigitLicense = driver.getLicenseNumber();
                if (lastDigitLicense.length() == 1) {
                    lastDigitLicense = "0" + lastDigitLicense;
                } else if (lastDigitLicense.length() == 0) {
                    lastDigitLicense = "00";
                }
                lastDigitLicense = lastDigitLicense.replace("-", "");

                // The file name is built from the five-character prefix, the last two characters
                // of the cleaned license, and the digits GetNumericDigitsOfDriverLicense takes
                // from the raw license. Today's MMddyy date in the driver's zone and a fixed
                // "-000000000" suffix follow. With an eight-letter last name and a cleaned license
                // ending in "42", the name starts with the first five letters followed by "42".
                String fileName = last5chars + lastDigitLicense.substring(lastDigitLicense.length() - 2)
                        + Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber())
                        + dateFormat.format(currentTime) + "-" + "000000000";
                String filePath = Utils.getAlbumStorageDirHOS().toString() + "/" + fileName + ".csv";
                File file = new File(filePath);
                // The FileWriter below opens in append mode, so an older export with the same name
                // is deleted first. Otherwise the new content would be written after the old.
                if (file.exists()) {
                    file.delete();
                    file = new File(filePath);
                }

                Writer writer = new FileWriter(filePath, true);

                StringBuffer varLine = new StringBuffer(); // The variable that is used for appending new lines

                // -- ELD File Header Segment -- driver line
                varLine.append(Utils.cleanString(driver.getLastName()));
                varLine.append(",");
                varLine.append(Utils.cleanString(driver.getFirstName()));
                varLine.append(",");
                varLine.append(Utils.cleanString(driver.getHosUserName()));
                varLine.append(",");
                varLine.append(Utils.cleanString(driver.getLicenseState()));
                varLine.append(",");
                varLine.append(Utils.cleanString(lastDigitLicense));
                varLine.append(",");
                // The check value covers the line text up to and including its last comma, but not
                // the check value or the line end that are appended after it.
                String driverInfoCheckStringLine = varLine.toString(); // string of characters to calculate hex value with Total_file_hex_sum
                String checkStr = Utils.CalculateLineCheckValue(driverInfoCheckStringLine); // line check value
                varLine = varLine.append(checkStr).append(Utils.endLine); // block line including check value and line feed
                String contents = varLine.toString(); // header segment lines
                // Check values are hex text. Each is parsed in base 16 and added to totalCheckSum,
                // so a check value of "A3" adds 163. Every later line repeats this, and the total
                // is written only in the end-of-file line.
                int totalCheckSum = Integer.valueOf(checkStr, 16);
                varLine = new StringBuffer(); // restart variable to use it again

                // -- ELD File Header Segment -- co-driver line
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                String coLastName = "";
                String coFirstName = "";
                String coUserName = "";
                if (coDriver != null) {
                    coLastName = Utils.cleanString(coDriver.getLastName());
                    coFirstName = Utils.cleanString(coDriver.getFirstName());
                    coUserName = Utils.cleanString(coDriver.getHosUserName());
                }
                varLine.append(coLastName);
                varLine.append(",");
                varLine.append(coFirstName);
                varLine.append(",");
                varLine.append(coUserName);
                varLine.append(",");
                String cUserInfoCheckStringLine = varLine.toString();
                String chk1 = Utils.CalculateLineCheckValue(cUserInfoCheckStringLine);
                varLine = varLine.append(chk1).append(Utils.endLine);
                // contents collects only the header segment lines; the segment title is added when
                // all segments are joined at the end.
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk1, 16);
                varLine = new StringBuffer();

                // -- ELD File Header Segment -- power unit line
                VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
                String detectedVin = Utils.GetValue("DETECTED_VIN");
                String vin = detectedVin.equalsIgnoreCase("") ? vProfile.getTractorVin() : detectedVin;
                String tro = "";
                String trailer = "";
                // When a vehicle profile exists, it supplies the unit number, the VIN and the
                // trailer field. The second and third trailers are appended after a space only
                // when non-empty, so trailers "A", "" and "C" give "A C".
                if (vProfile != null) {
                    tro = Utils.cleanString(vProfile.getTractorNumber());
                    vin = Utils.cleanString(vProfile.getTractorVin());
                    trailer = Utils.cleanString(vProfile.getTrailerNumber());
                    if (vProfile.getTrailerNumber2() != null && vProfile.getTrailerNumber2().length() > 0) {
                        trailer = trailer + " " + Utils.cleanString(vProfile.getTrailerNumber2());
                    }
                    if (vProfile.getTrailerNumber3() != null && vProfile.getTrailerNumber3().length() > 0) {
                        trailer = trailer + " " + Utils.cleanString(vProfile.getTrailerNumber3());
                    }
                }
                varLine.append(tro);
                varLine.append(",");
                varLine.append(vin);
                varLine.append(",");
                varLine.append(trailer);
                varLine.append(",");
                String cmvInfoCheckStringLine = varLine.toString();
                String chk2 = Utils.CalculateLineCheckValue(cmvInfoCheckStringLine);
                varLine = varLine.append(chk2).append(Utils.endLine);
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk2, 16);
                varLine = new StringBuffer();

                // -- ELD File Header Segment -- carrier line
                varLine.append(Utils.cleanString(carrierName));
                varLine.append(",");
                varLine.append(Utils.cleanString((driver.getHomeBase() != null) ? driver.getHomeBase().getHomeBaseAddress() : ""));
                varLine.append(",");
                varLine.append(Utils.cleanString(carrierAddress));
                varLine.append(",");
                varLine.append(Utils.cleanString(String.valueOf(EventManagerUtil.getDaysCycle(driver.getRuleSet()))));
                varLine.append(",");
                // The day start is stored in seconds. Multiplying by 1000L gives milliseconds, and
                // SimpleDateFormat.format accepts the resulting Long as an epoch time.
                varLine.append(Utils.cleanString(timeFormat.format(driverAcum.getDayStartTimestamp() * 1000L)));
                varLine.append(",");
                // getOffset gives milliseconds for the current instant, so daylight time is
                // included. Integer division by 3600000 keeps whole hours and Math.abs drops the
                // sign, so an offset of -5 hours (-18000000 ms) reaches TimeFormatter as 5.
                varLine.append(Utils.cleanString(tf.getFormattedValue(Math.abs(timezone.getOffset(System.currentTimeMillis()) / 3600000))));
                varLine.append(",");
                String carrierInfoCheckStringLine = varLine.toString();
                String chk3 = Utils.CalculateLineCheckValue(carrierInfoCheckStringLine);
                varLine = varLine.append(chk3).append(Utils.endLine);
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk3, 16);
                varLine = new StringBuffer();

                // -- ELD File Header Segment -- exempt driver status line
                varLine.append(Utils.cleanString((driver.getExemption() >= 1) ? "E" : "0"));
                varLine.append(",");
                String carrierExemptInfoCheckStringLine = varLine.toString();
                String chk4 = Utils.CalculateLineCheckValue(carrierExemptInfoCheckStringLine);
                varLine = varLine.append(chk4).append(Utils.endLine);
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk4, 16);
                varLine = new StringBuffer();

                // -- ELD File Header Segment -- file data line
                GPSLocation gpsData = Utils.GetGPSLocation();
                varLine.append(logbookDateFormat.format(currentTime));
                varLine.append(",");
                varLine.append(logbookTimeFormat.format(currentTime));
                varLine.append(",");
                varLine.append(gpsData.getLatitude());
                varLine.append(",");
                varLine.append(gpsData.getLongitude());
                varLine.append(",");
                varLine.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(Utils.GetLastReadOdometer().doubleValue())));
                varLine.append(",");
                varLine.append(Utils.ValidateEngineHours(Utils.GetElapsedEngineHours()));
                varLine.append(",");
                String fileDataCheckStringLine = varLine.toString();
                String chk5 = Utils.CalculateLineCheckValue(fileDataCheckStringLine);
                varLine = varLine.append(chk5).append(Utils.endLine);
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk5, 16);
                varLine = new StringBuffer();

                // -- ELD File Header Segment -- ELD detail line
                ELDInformation eldInfo = EldDataManager.getInstance().GetEldInformation(driver);
                varLine.append(eldInfo.getEldCertification());
                varLine.append(",");
                varLine.append(eldInfo.getEldIdentifier());
                varLine.append(",");
                varLine.append(eldInfo.getEldAuthentication());
                varLine.append(",");
                varLine.append(eldDataFile.getFileComment());
                varLine.append(",");
                String eldDetailCheckStringLine = varLine.toString();
                String chk6 = Utils.CalculateLineCheckValue(eldDetailCheckStringLine);
                varLine = varLine.append(chk6).append(Utils.endLine);
                contents = contents + varLine.toString();
                totalCheckSum += Integer.valueOf(chk6, 16);
                varLine = new StringBuffer();

                // -- User List Segment -- driver
                int seqId = 1;
                varLine.append(seqId++);
                varLine.append(",D,");
                varLine.append(Utils.cleanString(driver.getLastName()));
                varLine.append(",");
                varLine.append(Utils.cleanString(driver.getFirstName()));
                varLine.append(",");
                String singleDriverInfoCheckStringLine = varLine.toString();
                String chk7 = Utils.CalculateLineCheckValue(singleDriverInfoCheckStringLine);
                varLine = varLine.append(chk7).append(Utils.endLine);
                // userList starts the user list segment, and later user lines are appended to it
                // in order, unlike the event segments, which prepend.
                String userList = varLine.toString(); // Driver information line
                totalCheckSum += Integer.valueOf(chk7, 16);
                varLine = new StringBuffer();

                // -- User List Segment -- co-driver
                if (coDriver != null) {
                    varLine.append(seqId++);
                    varLine.append(",D,");
                    varLine.append(Utils.cleanString(coDriver.getLastName()));
                    varLine.append(",");
                    varLine.append(Utils.cleanString(coDriver.getFirstName()));
                    varLine.append(",");
                    String singleCoDriverInfoCheckStringLine = varLine.toString();
                    String chk8 = Utils.CalculateLineCheckValue(singleCoDriverInfoCheckStringLine);
                    varLine = varLine.append(chk8).append(Utils.endLine);
                    userList = userList + varLine.toString(); // Co-Driver information line
                    totalCheckSum += Integer.valueOf(chk8, 16);
                    varLine = new StringBuffer();
                }

                // -- User List Segment -- unidentified Driver
                int unidentifiedSeqId = seqId;
                varLine.append(seqId++);
                varLine.append(",D,Driver,Unidentifier,");
                String unidentifiedDriverInfoCheckStringLine = varLine.toString();
                String chk9 = Utils.CalculateLineCheckValue(unidentifiedDriverInfoCheckStringLine);
                varLine = varLine.append(chk9).append(Utils.endLine);
                userList = userList + varLine.toString();
                totalCheckSum += Integer.valueOf(chk9, 16);
                varLine = new StringBuffer();

                // -- User List Segment -- Support personnel
                int supportSeqId = seqId;
                varLine.append(seqId++);
                varLine.append(",S,Motor Carrier's,Support Personnel,");
                String motorCarrierInfoCheckStringLine = varLine.toString();
                String chk10 = Utils.CalculateLineCheckValue(motorCarrierInfoCheckStringLine);
                varLine = varLine.append(chk10).append(Utils.endLine);
                userList = userList + varLine.toString();
                totalCheckSum += Integer.valueOf(chk10, 16);
                varLine = new StringBuffer();

                // -- User List Segment -- other drivers of the same CMV
                List<DriverCMV> driversByCmvs = DriverBL.GetDriversByCMV(driver.getHosClientId(), tro,
                        vin, eldDataFile.getStartDate().getTime() / 1000, eldDataFile.getEndDate().getTime() / 1000);

                for (DriverCMV c : driversByCmvs) {
                    boolean samePDriver = driver.getHosDriverId() == c.getHosDriverId();
                    boolean sameCoDriver = (coDriver != null) && (coDriver.getHosDriverId() == c.getHosDriverId());
                    if (!samePDriver && !sameCoDriver) {
                        varLine.append(seqId++).append(",D,");
                        varLine.append(Utils.cleanString(c.getLastName())).append(",");
                        varLine.append(Utils.cleanString(c.getFirstName())).append(",");
                        String driverInfoSegment = varLine.toString();
                        String chk13 = Utils.CalculateLineCheckValue(driverInfoSegment);
                        varLine = varLine.append(chk13).append(Utils.endLine);
                        userList += varLine.toString();
                        totalCheckSum += Integer.valueOf(chk13, 16);
                        varLine = new StringBuffer();
                    }
                }

                // The driver's events for this device within the window, in seconds.
                // RemoveEventNotExport then changes this list in place, since no return value is
                // kept.
                List<Event> events = EventBL.GetAllEventsByDriverForExportELDDataCanada(driver.getHosDriverId(), mobileId,
                        eldDataFile.getStartDate().getTime() / 1000, eldDataFile.getEndDate().getTime() / 1000);

                Utils.RemoveEventNotExport(events, true);

                // Counts CMV rows as they are written, so the last row can be recognised.
                int posTruck = 0;
                // When the window has no events, or its first event starts after the window start,
                // one event is placed in front so the log opens with a known status. That event is
                // the one GetBefore returns for the start time. When there is none, it is a
                // synthetic OFF event with header id 0, stamped at the window start.
                if (events.size() == 0 || (events.get(0).getTimestamp() > eldDataFile.getStartDate().getTime() / 1000)) {
                    Event firstEvent = EventBL.GetBefore(driver.getHosDriverId(), eldDataFile.getStartDate().getTime() / 1000);
                    if (firstEvent == null) {
                        firstEvent = new Event();
                        firstEvent.setNewDriverStatus("OFF");
                        firstEvent.setHosHeaderId(0);
                        firstEvent.setTimestamp(eldDataFile.getStartDate().getTime() / 1000);
                    }

                    // Inserted at index 0, ahead of the window's events, so every later pass over
                    // the list meets it first.
                    events.add(0, firstEvent);
                }

                // One string per output segment. Each line is prepended to its string, so every
                // segment lists its lines in the reverse of the order they were visited.
                String cmvList = "";
                String eventList = "";
                String annotations = "";
                String certifications = "";
                String diagnostics = "";
                String logins = "";
                String enginePowerEvents = "";
                String unidentifiedEvents = "";
                String deferrals = "";
                String cycles = "";
                String operatingZones = "";

                if (events.size() > 0) {
                    // CMVs for the driver's events, reversed before numbering. The CMV order
                    // numbers in event lines come from positions in this same reversed list, so
                    // row numbers and references agree.
                    List<CMV> cmvs = EventBL.GetCMVs(driver.getHosDriverId(), events, vProfile);

                    // -- CMV List Segment --
                    Collections.reverse(cmvs);
                    int cmvSeqId = 1;
                    for (CMV cmv : cmvs) {
                        // CMV row fields: the one-based order number, the unit number and the VIN.
                        // Event lines refer to the row by that order number.
                        varLine.append(cmvSeqId).append(",");
                        varLine.append(Utils.cleanString(cmv.getTractorNumber())).append(",");
                        // Only the final CMV row may take the detected VIN, and only when one was
                        // detected. Every other row, and the final row when nothing was detected,
                        // uses the CMV's stored VIN.
                        if (posTruck == cmvs.size() - 1 && detectedVin.trim().length() != 0) {
                            varLine.append(Utils.cleanString(detectedVin));
                        } else {
                            varLine.append(Utils.cleanString(cmv.getTractorVin()));
                        }
                        varLine.append(",");

                        String cmvInfoSegment = varLine.toString();
                        String chk11 = Utils.CalculateLineCheckValue(cmvInfoSegment);
                        varLine = varLine.append(chk11).append(Utils.endLine);
                        cmvList = cmvList + varLine.toString();
                        totalCheckSum += Integer.valueOf(chk11, 16);
                        varLine = new StringBuffer();
                        cmvSeqId++;
                        posTruck++;
                    }

                    // Combined timeline for the engine and unidentified segments. It holds each
                    // CMV's events in the window, an earlier ignition event for a CMV when
                    // getIgnitionOnBeforeEvents finds none, and the driver's events, all added
                    // before sorting.
                    List<Event> eventsCmv = new ArrayList<Event>();
                    for (CMV cmv : cmvs) {
                        List<Event> eventsCMV = EventBL.GetEventsByCMVForExportELDData(cmv, eldDataFile.getStartDate().getTime() / 1000, eldDataFile.getEndDate().getTime() / 1000);
                        eventsCmv.addAll(eventsCMV);
                        // The ignition found here is only tested for null. When it is null,
                        // getEarlierIgnitionByCMV looks before the window start, and any result
                        // joins the timeline, so getPreviousIgnitionOn below can still find an
                        // ignition for events near the window start.
                        Event ignition = EventBL.getIgnitionOnBeforeEvents(cmv, eventsCMV, events);
                        if (ignition == null) {
                            ignition = EventBL.getEarlierIgnitionByCMV(cmv, eldDataFile.getStartDate().getTime() / 1000);
                            if (ignition != null)
                                eventsCmv.add(ignition);
                        }
                    }
                    eventsCmv.addAll(events);

                    // Sorts ascending by timestamp. Long.compareTo avoids the overflow an int
                    // subtraction of timestamps could hit, and Collections.sort is stable, so
                    // events with equal timestamps keep the order they were added in.
                    Collections.sort(eventsCmv, new Comparator<Event>() {
                        @Override
                        public int compare(Event lhs, Event rhs) {
                            return Long.valueOf(lhs.getTimestamp()).compareTo(Long.valueOf(rhs.getTimestamp()));
                        }
                    });

                    // Engine power-up/shut down and unidentified driver events
                    varLine = new StringBuffer();
                    // Walks the sorted timeline once. Engine power events become engine lines,
                    // duty-status events with driver id 0 become unidentified-driver lines, and
                    // any other event is ignored here.
                    for (Event e : eventsCmv) {
                        // Event timestamps are in seconds; multiplying by 1000 gives the
                        // milliseconds Date expects.
                        Date date = new Date(e.getTimestamp() * 1000);
                        if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                            // Engine line fields: hex sequence id, event code, date, time,
                            // odometer in km, engine hours, latitude, longitude, unit number, VIN,
                            // and the trailers.
                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            varLine.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(e.getVehicleMiles()))).append(",");
                            varLine.append(Utils.ValidateEngineHours(e.getElapsedEngineHours())).append(",");
                            varLine.append(e.getLatitude()).append(",");
                            varLine.append(e.getLongitude()).append(",");
                            varLine.append(Utils.cleanString(e.getTractorNumber())).append(",");
                            varLine.append(Utils.cleanString(e.getTractorVin())).append(",");
                            // The trailer field stays empty when the first trailer is blank, even
                            // if a second one is set. Otherwise the second trailer follows after a
                            // space, with every '&' replaced by a space.
                            if (e.getTrailerNumber() != null && e.getTrailerNumber().length() > 0) {
                                varLine.append(Utils.cleanString(e.getTrailerNumber()));
                                if (e.getTrailer2Number() != null && e.getTrailer2Number().trim().length() > 0)
                                    varLine.append(" ").append(Utils.replaceCharacters(e.getTrailer2Number(), "&", " "));
                            }
                            varLine.append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            // Engine lines are prepended, so this segment runs from the latest
                            // event back to the earliest.
                            enginePowerEvents = varLine.toString() + enginePowerEvents;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();

                        } else if (e.getHosDriverId() == 0 && e.getEventType() == EventType.DUTY_STATUS.ordinal()) { // unidentified driver events
                            // Events whose unit GetPosition cannot place, signalled by a negative
                            // result, are skipped and add nothing to the checksum.
                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            // The closest ignition-on before this event with the same unit number
                            // and VIN, taken from the sorted timeline. It is passed to
                            // EventDataCheckValues, which supplies the type, code, date, time,
                            // distance, hours, location and check fields.
                            Event ignition = EventBL.getPreviousIgnitionOn(eventsCmv, e.getTimestamp(), e.getTractorNumber(), e.getTractorVin());
                            // The boolean flags differ from the driver-event call below only in
                            // the fifth argument. compute() gives the event data check value,
                            // written as the last field before the line check.
                            EventDataCheckValues edcv = new EventDataCheckValues(e, ignition, driver, false, true, true);
                            // Leading fields shared by both event-list line kinds: hex sequence
                            // id, record status and origin from the event, then type, code, date
                            // and time from EventDataCheckValues.
                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventStatus()).append(",");
                            varLine.append(e.getEventOrigin()).append(",");
                            varLine.append(edcv.getEventType()).append(",");
                            varLine.append(edcv.getEventCode()).append(",");
                            varLine.append(edcv.getEventDate()).append(",");
                            varLine.append(edcv.getEventTime()).append(",");
                            varLine.append(edcv.getEventAccumulatedVehicleDistance()).append(",");
                            varLine.append(edcv.getEventElapsedEngineHours()).append(",");
                            varLine.append(edcv.getEventLatitude()).append(",");
                            varLine.append(edcv.getEventLongitude()).append(",");
                            // Distance since the last valid coordinates is stored in miles. It is
                            // converted to km and rounded to a whole number, so a value that
                            // converts to 2.6 km is written as 3.
                            varLine.append(Math.round(Utils.ConvertMilesToKm(e.getDistanceLastCoordinates()))).append(",");
                            // GetPosition's zero-based index becomes the one-based CMV number, so
                            // index 0 writes 1, which matches the first CMV row.
                            varLine.append(++pos).append(",");
                            varLine.append(e.getMalFunctionIndicator()).append(",");
                            varLine.append(edcv.compute()).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            unidentifiedEvents = varLine.toString() + unidentifiedEvents;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        }
                    }

                    // Driver's events, split by segment
                    Gson gson = new Gson();
                    // Second pass, over the driver's own event list rather than the combined
                    // timeline. Each event goes to at most one segment, chosen by its type and,
                    // for every type but diagnostics, by matching the driver id.
                    for (Event e : events) {
                        Date date = new Date(e.getTimestamp() * 1000);
                        // The driver's duty status, intermediate log and allowed-condition events
                        // form the main event list. An annotation line is added when the event has
                        // a remark or a location description.
                        if (e.getHosDriverId() == driver.getHosDriverId() && (e.getEventType() == EventType.DUTY_STATUS.ordinal()
                                || e.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()
                                || e.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())) {

                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            // Same ignition lookup as for unidentified events: the nearest earlier
                            // ignition in the combined timeline that matches this event's unit
                            // number and VIN.
                            Event ignition = EventBL.getPreviousIgnitionOn(eventsCmv, e.getTimestamp(), e.getTractorNumber(), e.getTractorVin());
                            EventDataCheckValues edcv = new EventDataCheckValues(e, ignition, driver, false, false, true);
                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventStatus()).append(",");
                            varLine.append(e.getEventOrigin()).append(",");
                            varLine.append(edcv.getEventType()).append(",");
                            varLine.append(edcv.getEventCode()).append(",");
                            varLine.append(edcv.getEventDate()).append(",");
                            varLine.append(edcv.getEventTime()).append(",");
                            // Unlike the unidentified line, this one writes
                            // ValidateAccumulatedVehicleKm's value before engine hours and the
                            // EventDataCheckValues distance after them. Further on it also adds
                            // the recording user and a diagnostic indicator.
                            varLine.append(Utils.ValidateAccumulatedVehicleKm(ignition, e)).append(",");
                            varLine.append(edcv.getEventElapsedEngineHours()).append(",");
                            varLine.append(edcv.getEventAccumulatedVehicleDistance()).append(",");
                            varLine.append(edcv.getEventLatitude()).append(",");
                            varLine.append(edcv.getEventLongitude()).append(",");
                            varLine.append(Math.round(Utils.ConvertMilesToKm(e.getDistanceLastCoordinates()))).append(",");
                            varLine.append(++pos).append(",");

                            // Gives who recorded the event as a user list number. An
                            // assumed-from-unidentified-driver origin gives unidentifiedSeqId, an
                            // edit requested by another driver gives supportSeqId, and any other
                            // origin gives 1, the driver's own line.
                            if (e.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) { // unidentified driver user
                                varLine.append(unidentifiedSeqId).append(",");
                            } else if (e.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) { // support personnel user
                                varLine.append(supportSeqId).append(",");
                            } else { // the driver
                                varLine.append(1).append(",");
                            }

                            // Malfunction and diagnostic indicators are copied from the event as
                            // stored.
                            varLine.append(e.getMalFunctionIndicator()).append(",");
                            varLine.append(e.getDiagnosticIndicator()).append(",");
                            varLine.append(edcv.compute()).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            // Prepended like the other segments, so the last event visited is
                            // written first.
                            eventList = varLine.toString() + eventList;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                            // An annotation line is written when the remark is non-empty, or when
                            // the latitude is not numeric and a location description exists. A
                            // manual location alone therefore also produces one.
                            if ((e.getRemark() != null && e.getRemark().length() > 0) || (!Utils.isNumeric(e.getLatitude()) && e.getDriverLocationDesc().length() > 0)) {
                                // Annotation line fields: the event's hex sequence id, the
                                // driver's username, the remark, the event date and time, the
                                // location description, then the annotation date and time.
                                varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                                varLine.append(Utils.cleanString(driver.getHosUserName())).append(",");
                                varLine.append(Utils.cleanString(e.getRemark())).append(",");
                                varLine.append(dateFormat.format(date)).append(",");
                                varLine.append(timeFormat.format(date)).append(",");
                                varLine.append(Utils.cleanString(e.getDriverLocationDesc())).append(",");
                                // The additional data may carry an annotation with its own epoch
                                // time in seconds. A non-zero time fills the last date and time
                                // fields; otherwise the event's own date and time are repeated
                                // there.
                                EventAdditionalData eventAdditionalData = gson.fromJson(e.getAdditionalData(), EventAdditionalData.class);

                                if (eventAdditionalData != null && eventAdditionalData.getEventAnnotationData() != null && eventAdditionalData.getEventAnnotationData().getEpochTimestamp() != 0) {
                                    EventAnnotationData annotationData = eventAdditionalData.getEventAnnotationData();
                                    Date annotationTNew = new Date(annotationData.getEpochTimestamp() * 1000L);
                                    varLine.append(dateFormat.format(annotationTNew)).append(",");
                                    varLine.append(timeFormat.format(annotationTNew));
                                } else {
                                    varLine.append(dateFormat.format(date)).append(",");
                                    varLine.append(timeFormat.format(date));
                                }
                                varLine.append(",");

                                String eventInfoSegmenta = varLine.toString();
                                String chk12a = Utils.CalculateLineCheckValue(eventInfoSegmenta);
                                varLine = varLine.append(chk12a).append(Utils.endLine);
                                annotations = varLine.toString() + annotations;
                                totalCheckSum += Integer.valueOf(chk12a, 16);
                                varLine = new StringBuffer();
                            }
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.CERTIFICATION.ordinal()) {
                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            // The verified time is in seconds; multiplying by 1000L yields
                            // milliseconds, and only its date part is written.
                            Date certifyDate = new Date(e.getVerifiedTime() * 1000L);
                            varLine.append(dateFormat.format(certifyDate)).append(",");
                            varLine.append(++pos).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            certifications = varLine.toString() + certifications;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        } else if (e.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                            if (((e.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() ||
                                    e.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()) && e.getMobileId().equals(mobileId)) ||
                                    ((e.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                                            || e.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) && e.getHosDriverId() == driver.getHosDriverId())) {

                                int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                                if (pos <= -1) continue;

                                // Diagnostic line fields: hex sequence id, event code, malfunction
                                // or diagnostic code, date, time, odometer in km, engine hours and
                                // one-based CMV number.
                                varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                                varLine.append(e.getEventCode()).append(",");
                                varLine.append(e.getMalFunctionDiagnosticCode()).append(",");
                                varLine.append(dateFormat.format(date)).append(",");
                                varLine.append(timeFormat.format(date)).append(",");
                                varLine.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(e.getVehicleMiles()))).append(",");
                                varLine.append(Utils.ValidateEngineHours(e.getElapsedEngineHours())).append(",");
                                varLine.append(++pos).append(",");
                                String eventInfoSegment = varLine.toString();
                                String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                                varLine = varLine.append(chk12).append(Utils.endLine);
                                diagnostics = varLine.toString() + diagnostics;
                                totalCheckSum += Integer.valueOf(chk12, 16);
                                varLine = new StringBuffer();
                            }
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.LOG_IN_OUT.ordinal()) {
                            // Login line fields: hex sequence id, code, the driver's username,
                            // date, time, odometer in km and engine hours.
                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(Utils.cleanString(driver.getHosUserName())).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            varLine.append(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(e.getVehicleMiles()))).append(",");
                            varLine.append(Utils.ValidateEngineHours(e.getElapsedEngineHours())).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            logins = varLine.toString() + logins;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.DEFERRAL.getCode()) {
                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            // Deferral line: hex sequence id, status, origin, type, code, date,
                            // time, CMV number, the fixed user number 1, the code again, and the
                            // deferred time.
                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventStatus()).append(",");
                            varLine.append(e.getEventOrigin()).append(",");
                            varLine.append(e.getEventType()).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            varLine.append(++pos).append(",");
                            varLine.append(1).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            // Deferred minutes divided by 60.0 give hours, so 90 minutes becomes
                            // 1.5. TimeFormatter formats that value and the colons are stripped,
                            // so an "HH:MM" result is written as "HHMM".
                            String dedme = tf.getFormattedValue((float) (e.getOffDutyTimeDeferred() / 60.0)).replaceAll(":", "");
                            varLine.append(dedme).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            deferrals = varLine.toString() + deferrals;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.CYCLE.getCode()) {
                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventStatus()).append(",");
                            varLine.append(e.getEventOrigin()).append(",");
                            varLine.append(e.getEventType()).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            varLine.append(++pos).append(",");
                            varLine.append(1).append(",");
                            // The cycle length comes from the rule set id stored on the event, not
                            // from the driver's current rule set.
                            varLine.append(EventManagerUtil.getDaysCycle(e.getHosRuleSetId())).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            cycles = varLine.toString() + cycles;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.JURISDICTION.getCode()) {
                            int pos = HeaderBL.GetPosition(cmvs, e.getTractorNumber(), e.getTractorVin());
                            if (pos <= -1) continue;

                            varLine.append(Utils.DecToHex(e.getEventSequenceId())).append(",");
                            varLine.append(e.getEventStatus()).append(",");
                            varLine.append(e.getEventOrigin()).append(",");
                            varLine.append(e.getEventType()).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            varLine.append(dateFormat.format(date)).append(",");
                            varLine.append(timeFormat.format(date)).append(",");
                            varLine.append(e.getLatitude()).append(",");
                            varLine.append(e.getLongitude()).append(",");
                            // As in the event lines, the stored miles are converted to km and
                            // rounded to a whole number.
                            varLine.append(Math.round(Utils.ConvertMilesToKm(e.getDistanceLastCoordinates()))).append(",");
                            varLine.append(++pos).append(",");
                            varLine.append(1).append(",");
                            varLine.append(e.getEventCode()).append(",");
                            String eventInfoSegment = varLine.toString();
                            String chk12 = Utils.CalculateLineCheckValue(eventInfoSegment);
                            varLine = varLine.append(chk12).append(Utils.endLine);
                            operatingZones = varLine.toString() + operatingZones;
                            totalCheckSum += Integer.valueOf(chk12, 16);
                            varLine = new StringBuffer();
                        } else if (e.getHosDriverId() == driver.getHosDriverId() && e.getEventType() == EventType.ADDITIONAL_HOURS.getCode()) {

                        }
                    }
                }

                // Segments are joined in a fixed order, each under its title line. A title is
                // written even when its segment is empty, and title lines carry no check value and
                // add nothing to the total.
                contents = "ELD File Header Segment:" + Utils.endLine + contents
                        + "User List:" + Utils.endLine + userList
                        + "CMV List:" + Utils.endLine + cmvList
                        + "ELD Event List:" + Utils.endLine + eventList
                        + "ELD Event Annotations or Comments:" + Utils.endLine + annotations
                        + "Driver's Certification/Recertification Events:" + Utils.endLine + certifications
                        + "Malfunctions and Data Diagnostic Events:" + Utils.endLine + diagnostics
                        + "ELD Login/Logout Events:" + Utils.endLine + logins
                        + "CMV's Engine Power-Up and Shut Down Events:" + Utils.endLine + enginePowerEvents
                        + "Unidentified Driver Profile Events:" + Utils.endLine + unidentifiedEvents
                        + "Off-Duty Time Deferral Events:" + Utils.endLine + deferrals
                        + "Change in Driver's Cycle Events:" + Utils.endLine + cycles
                        + "Change in Operating Zone Events:" + Utils.endLine + operatingZones;
                writer.append(contents);

                // -- Output File Segment -- (always last)
                varLine = new StringBuffer();
                // End-of-file line: the title, then the file check value CalculateFileCheckValue
                // derives from the sum of all line check values. It has to follow every data line,
                // since the sum is complete only at this point.
                varLine.append("End of File:" + Utils.endLine);
                String finalCheckStringLine = Utils.CalculateFileCheckValue(totalCheckSum);
                varLine = varLine.append(finalCheckStringLine).append(Utils.endLine);
                writer.append(varLine.toString());

                // Closing flushes the buffered writer; the returned File points at the path
                // written above.
                writer.close();

                return file;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportDataManagerCanada.CreateCSV: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return null;
    }

    /**
     * Writes the PDF export and returns its File. It returns null when storage is unavailable,
     * when the driver is missing, when a positive driver id has no accumulator, when the storage
     * directory is null, or when the run throws. Pages cover each calendar day from the start date
     * up to the end date in the driver's time zone, followed by the unidentified-driver section.
     */
    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
        Calendar cal = Calendar.getInstance();
        Driver driver;
        DriverAcum driverAcum;
        // Created before the try so that the catch can close it.
        Document document = new Document(PageSize.A4);

        // Stored first, because the chart code and every table builder read the report data
        // through this field.
        this.eldDataFile = eldDataFile;

        try {
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {

                driver = eldDataFile.getDriver();
                if (driver == null) return null;

                // A driver without a positive id gets an empty accumulator instead of a lookup, so
                // the export can still run for it.
                driverAcum = new DriverAcum();
                if (driver.getHosDriverId() > 0) {
                    driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                    if (driverAcum == null) return null;
                }

                Font small = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
                SimpleDateFormat dateFormat, timeFormat;

                TimeZone timezone = TimeZone.getTimeZone(driver.TimeZone());
                dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
                dateFormat.setTimeZone(timezone);
                timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
                timeFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
                // Calendar in the driver's time zone. Adding one DATE moves to the same clock time
                // on the next local day, so a day that crosses a daylight-saving change spans 23
                // or 25 hours rather than a fixed 24.
                GregorianCalendar gc = new GregorianCalendar(timezone);

                String last5chars = driver.getLastName();

                if (last5chars.length() < 5) {
                    last5chars = Utils.RightPad(driver.getLastName(), 5, '_');
                } else {
                    last5chars = driver.getLastName().substring(0, 5);
                }

                // Hyphens are removed first, then zeros are prefixed until at least two characters
                // remain. "-5" becomes "05" and an empty number "00", so the file name can always
                // take two trailing characters.
                String lastDigitLicense = driver.getLicenseNumber();
                lastDigitLicense = lastDigitLicense.replace("-", "");
                // the file name needs at least two characters of the license number
                while (lastDigitLicense.length() < 2) {
                    lastDigitLicense = "0" + lastDigitLicense;
                }

                // Same naming scheme as the CSV export with a .pdf extension, so both exports made
                // for one driver on the same day share a base name.
                String fileName = last5chars + lastDigitLicense.substring(lastDigitLicense.length() - 2)
                        + Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber())
                        + dateFormat.format(cal.getTime()) + "-" + "000000000";

                File file;
                File sdFile = Utils.getAlbumStorageDirHOS();
                // The storage directory lookup can yield null; the export then stops before any
                // file is touched.
                if (sdFile == null) return null;

                String filePath = sdFile + "/" + fileName + ".pdf";
                file = new File(filePath);
                // Any older file at the path is deleted and an empty one is created before the
                // writer opens it.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                // The writer attaches the document to the output stream, and open() must follow
                // before anything is added.
                PdfWriter.getInstance(document, new FileOutputStream(filePath));
                document.open();

                bigHeader = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
                // The profile title appears once, at the top of the first page, not on each day's
                // page.
                document.add(new Phrase("Driver Profile", bigHeader));
                document.add(new Paragraph(Chunk.NEWLINE));

                // Each pass covers one local day. Start and end instants are taken in seconds
                // before and after stepping the calendar by one day, and that end becomes the next
                // pass's start.
                Date reportDate = eldDataFile.getStartDate();

                while (reportDate.getTime() < eldDataFile.getEndDate().getTime()) {
                    gc.setTime(reportDate);
                    long currentDayStartTimeUtc = gc.getTimeInMillis() / 1000;
                    gc.add(GregorianCalendar.DATE, 1);
                    long currentDayEndTimeUtc = gc.getTimeInMillis() / 1000;

                    Image image = null;
                    // A chart that is not yet painted is built for this day: its driven miles are
                    // kept and it is rendered to an image, with one retry on a fresh chart after a
                    // failure. An already painted chart is rendered as is, also with one retry. If
                    // both tries fail, the image stays null and the page has no chart.
                    LogbookChart chart = new LogbookChart(eldDataFile.getmChart(), driver, reportDate);
                    if (!eldDataFile.isChartPainted()) {
                        try {
                            LineChart charty = chart.getGraph();
                            drivenMiles = chart.getDrivenMiles();
                            image = Utils.startGraph(charty);
                        } catch (Exception exc) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", exc.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", exc);
                            try {
                                chart = new LogbookChart(eldDataFile.getmChart(), driver, reportDate);
                                LineChart charty = chart.getGraph();
                                drivenMiles = chart.getDrivenMiles();
                                image = Utils.startGraph(charty);
                            } catch (Exception excc) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", exc.getMessage());
                                ApolloLogger.getInstance().e(TAG, "Exception", exc);
                            }
                        }
                    } else {
                        try {
                            image = Utils.startGraph(eldDataFile.getmChart());
                        } catch (Exception exc) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", exc.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", exc);
                            try {
                                image = Utils.startGraph(eldDataFile.getmChart());
                            } catch (Exception excc) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", exc.getMessage());
                                ApolloLogger.getInstance().e(TAG, "Exception", exc);
                            }
                        }
                    }

                    // Fills the request's logbook report for this day. It has to run before
                    // detailLogData, whose header and tables read that report.
                    ExportBL.CreateLogbookReportData(eldDataFile, reportDate, Core.ReportType.PRINT_DISPLAY_LOGS);

                    // Passes the fileComment field, which detailLogData then stores back into the
                    // same field.
                    detailLogData(reportDate, fileComment, document, driver, driverAcum, small, cal, dateFormat, timeFormat,
                            currentDayStartTimeUtc, currentDayEndTimeUtc, image, drivenMiles, chart);
                    // The calendar already sits on the next day, which becomes the new report
                    // date. A page break is added only when another day follows, so no blank page
                    // is left at the end.
                    reportDate = gc.getTime();
                    if (reportDate.getTime() < eldDataFile.getEndDate().getTime()) {
                        document.newPage();
                    }
                }
                // Unidentified-driver pages come after all driver days, since that pass reads drv
                // and other fields set while those days were drawn.
                CreateLogDetailForDriverUnidentified(document);

                document.close();

                return file;
            } else {
                return null;
            }
        } catch (Exception ex) {
            document.close();
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return null;
    }

    /**
     * Copies the day's parameters into the instance fields the builders read, then draws in order:
     * header table, chart image when present, symbol legend, a blank line, and the five event
     * tables. Each builder catches its own errors, so a table that fails is left out while the
     * rest of the page is still drawn.
     */
    private void detailLogData(Date reportDate, String comment, Document document, Driver driver, DriverAcum dAcum, Font small, Calendar cal,
                               SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, long startTimestamp, long endTimestamp, Image image, double drivenMiles, LogbookChart chart) {

        try {
            this.recordDate = reportDate;
            this.fileComment = comment;
            this.document = document;
            this.drv = driver;
            this.driverAcum = dAcum;
            this.small = small;
            this.cal = cal;
            this.dateFormat = dateFormat;
            this.timeFormat = timeFormat;
            this.startDate = startTimestamp;
            this.endDate = endTimestamp;
            this.myImg = image;
            this.drivenMiles = drivenMiles;

            CreateHeader(document);

            // Without an image the chart is left out, and the legend follows the header table
            // directly.
            if (image != null)
                document.add(image);

            CreateSymbolsLegend(document, chart);

            document.add(new Paragraph(Chunk.NEWLINE));

            CreateEventDetailDutyStatus(document);
            CreateLoginCertificationDiagnosticMalfunctions(document);
            CreateEventDetailDeferralCycleJurisdiction(document);
            CreateCommentRemarksAnnotations(document);
            CreateEnginePowerUpShutDown(document);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreatePrintDisplayLogs: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Same field copy as detailLogData, but it draws only when the day's unidentified report has
     * duty-status events. It then draws the header, the chart image and that one table, with no
     * legend and no other tables.
     */
    private void detailLogDataForUnidentified(Date reportDate, String comment, Document document, Driver driver, DriverAcum dAcum, Font small, Calendar cal,
                                              SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, long startTimestamp, long endTimestamp, Image image, double drivenMiles) {

        try {
            this.recordDate = reportDate;
            this.fileComment = comment;
            this.document = document;
            this.drv = driver;
            this.driverAcum = dAcum;
            this.small = small;
            this.cal = cal;
            this.dateFormat = dateFormat;
            this.timeFormat = timeFormat;
            this.startDate = startTimestamp;
            this.endDate = endTimestamp;
            this.myImg = image;
            this.drivenMiles = drivenMiles;

            if (eldDataFile.getLogbookReportUnidentified().getEvents().getList1().size() > 0) {
                CreateHeaderUnidentified(document);

                if (image != null)
                    document.add(image);

                document.add(new Paragraph(Chunk.NEWLINE));

                CreateEventDetailDutyStatusUnidentified(document);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".detailLogDataForUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds the eight-column driver header from the day's logbook report header. Rows alternate a
     * grey label row with a value row, and the column spans of every row add up to eight, for
     * instance 1+1+1+2+1+2 in the first row. A change to one cell's span needs a matching change
     * elsewhere in the same row.
     */
    @SuppressLint("DefaultLocale")
    private void CreateHeader(Document document) {
        try {
            LogbookHeader header = eldDataFile.getLogbookReport().getHeader();
            PdfPTable headerTable = new PdfPTable(8);
            headerTable.setWidthPercentage(100);

            // ELD File Header Segment
            // Row 01
            cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Output File Comment", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);


            // Row 02
            cell = new PdfPCell(new Phrase(header.getRecordDate(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getDayStartingTime(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getUtcTimeZoneOffset(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            String currentLoc = header.getCurrentLocation();

            // The location text is the place name with latitude and longitude in parentheses. An
            // empty or "Unknown" location prints an empty name and "(M, M)" instead.
            currentLoc = (currentLoc.length() != 0 && !"Unknown".equals(currentLoc)) ? String.format("%s\n(%s, %s)", header.getCurrentLocation(), header.getLatitude(), header.getLongitude()) : String.format("%s\n(%s, %s)", "", "M", "M");
            cell = new PdfPCell(new Phrase(currentLoc, small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getFileComment(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getCurrentDatetime(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 03
            cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver License\n(No and Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 04
            cell = new PdfPCell(new Phrase(String.format("%s, %s", header.getDriverLastName(), header.getDriverName()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getDriverUserName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getExemptDriverStatus(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(String.format("%s (%s)", header.getDriverLicenceNumber(), header.getDriverLicenceJurisdiction()), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            // The co-driver name is written as "Last, First" only when a first name is present;
            // otherwise the cell is blank.
            String coDriverName = (header.getCoDriverName() != null && header.getCoDriverName().length() > 0) ? String.format("%s, %s", header.getCoDriverLastName(), header.getCoDriverName()) : "";
            cell = new PdfPCell(new Phrase(coDriverName, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getCoDriverUserName(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 05
            cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or License No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Trailer Number\n(ID or License No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 06
            String strNumber = "";
            String strVin = "";
            String strTotalDist = "";
            String strTodayDist = "";
            int count = 1;
            // One line per tractor, numbered from 1 in each column, so the second tractor's number
            // cell reads "(2) " followed by its number. Distances are converted from miles to km
            // and rounded, and the total distance cell shows the start and end odometer separated
            // by " - ".
            for (LogbookCMV cmv : header.getTractors()) {
                strNumber += String.format("(%d) %s", count, cmv.getNumber()) + "\n";
                strVin += String.format("(%d) %s", count, cmv.getVin()) + "\n";

                String strDistStart = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getStartOdometer())));
                String strDistEnd = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getEndOdometer())));

                strTotalDist += String.format("(%d) %s - %s", count, strDistStart, strDistEnd) + "\n";
                strTodayDist += String.format("(%d) %s", count, Math.round(Utils.ConvertMilesToKm(cmv.getDistanceToday()))) + "\n";
                count++;
            }

            String strTrailerNumber = "";
            // A trailer is skipped when its number already appears anywhere in the text built so
            // far, so repeated trailers are listed once.
            for (LogbookCMV cmv : header.getTrailerNumber()) {
                if (!strTrailerNumber.contains(cmv.getNumber())) {
                    strTrailerNumber += String.format("%s", cmv.getNumber()) + "\n";
                }
            }

            String strCurrentTotalDist = "";
            String strTotalEngineHours = "";
            // Current total distance and engine hours come from the first tractor only, and a
            // value of zero or less is shown as a blank cell.
            if (header.getTractors() != null && header.getTractors().size() > 0) {
                int currentTotalDist = (int) Math.round(Utils.ConvertMilesToKm(header.getTractors().get(0).getCurrentTotalDistance()));
                strCurrentTotalDist = currentTotalDist > 0 ? String.valueOf(currentTotalDist) : "";
                double totalEngineHours = header.getTractors().get(0).getTotalEngineHours();
                strTotalEngineHours = totalEngineHours > 0 ? String.valueOf(totalEngineHours) : "";
            }

            cell = new PdfPCell(new Phrase(strNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strVin, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTotalDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTodayDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strCurrentTotalDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTotalEngineHours, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTrailerNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 07
            cell = new PdfPCell(new Phrase("Carrier Name", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);
            cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
            headerTable.addCell(cell);
            cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
            headerTable.addCell(cell);
            // Empty grey cell spanning three columns, which pads this label row to eight: 1 + 2 +
            // 2 + 3.
            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            headerTable.addCell(cell);

            // Row 8
            cell = new PdfPCell(new Phrase(header.getCarrierName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getHomeBaseAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getCarrierAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            headerTable.addCell(cell);


            // Row 9
            cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            // Spans three columns so the row totals eight: five single cells plus this one.
            cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);


            // Row 10
            cell = new PdfPCell(new Phrase(String.valueOf(header.getOperatingZone()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(header.getCycle()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getTotalHoursShift(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getTotalHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getRemainingHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getOffDutyTimeDeferral(), small));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 11
            cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Identifier", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Provider", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Certification", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 12
            String strCode = "0";
            Map<String, Core.DiagnosticCode> dicts;

            dicts = header.getDataDiagnosticStatus();
            if (dicts != null && dicts.size() > 0) {
                strCode = "";
                for (Map.Entry<String, Core.DiagnosticCode> entry : dicts.entrySet()) {
                    strCode += String.format("%s (Code %s)", entry.getValue().getStatus(), entry.getValue().getCode()) + "\n";
                }
            }

            cell = new PdfPCell(new Phrase(strCode, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(header.getUnidentifiedDrivingRecords()), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            Map<String, Core.MalfunctionCode> dicts2;

            // Reset to "0" so that an empty malfunction map does not carry over the diagnostic
            // text.
            strCode = "0";
            dicts2 = header.getDataMalfunctionStatus();
            if (dicts2 != null && dicts2.size() > 0) {
                strCode = "";
                for (Map.Entry<String, Core.MalfunctionCode> entry : dicts2.entrySet()) {
                    strCode += String.format("%s (Code %s)", entry.getValue().getStatus(), entry.getValue().getCode()) + "\n";
                }
            }

            cell = new PdfPCell(new Phrase(strCode, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldIdentifier(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldProvider(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldCertificationId(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldAuthenticationValue(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            document.add(headerTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateHeader: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Same eight-column layout as CreateHeader, filled from the unidentified report's header. Two
     * cells differ: the licence is shown without parentheses when no jurisdiction is set, and
     * current distance and engine hours are printed even when they are zero.
     */
    @SuppressLint("DefaultLocale")
    private void CreateHeaderUnidentified(Document document) {
        try {
            LogbookHeaderUnidentified header = eldDataFile.getLogbookReportUnidentified().getHeader();
            PdfPTable headerTable = new PdfPTable(8);
            headerTable.setWidthPercentage(100);

            // ELD File Header Segment
            // Row 01
            cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Output File Comment", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);


            // Row 02
            cell = new PdfPCell(new Phrase(header.getRecordDate(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getDayStartingTime(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getUtcTimeZoneOffset(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            String currentLoc = header.getCurrentLocation();

            currentLoc = (currentLoc.length() != 0 && !"Unknown".equals(currentLoc)) ? String.format("%s\n(%s, %s)", header.getCurrentLocation(), header.getLatitude(), header.getLongitude()) : String.format("%s\n(%s, %s)", "", "M", "M");
            cell = new PdfPCell(new Phrase(currentLoc, small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getFileComment(), small));
            headerTable.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);

            cell = new PdfPCell(new Phrase(header.getCurrentDatetime(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 03
            cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver License\n(No and Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 04
            cell = new PdfPCell(new Phrase(String.format("%s, %s", header.getDriverLastName(), header.getDriverName()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getDriverUserName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getExemptDriverStatus(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            // The jurisdiction is optional here; when it is null or empty, only the licence number
            // is shown.
            if (header.getDriverLicenceJurisdiction() != null && header.getDriverLicenceJurisdiction().length() > 0)
                cell = new PdfPCell(new Phrase(String.format("%s (%s)", header.getDriverLicenceNumber(), header.getDriverLicenceJurisdiction()), small));
            else
                cell = new PdfPCell(new Phrase(String.format("%s", header.getDriverLicenceNumber()), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            String coDriverName = (header.getCoDriverName() != null && header.getCoDriverName().length() > 0) ? String.format("%s, %s", header.getCoDriverLastName(), header.getCoDriverName()) : "";
            cell = new PdfPCell(new Phrase(coDriverName, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getCoDriverUserName(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 05
            cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or License No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Trailer Number\n(ID or License No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 06
            String strNumber = "";
            String strVin = "";
            String strTotalDist = "";
            String strTodayDist = "";
            int count = 1;
            for (LogbookCMV cmv : header.getTractors()) {
                strNumber += String.format("(%d) %s", count, cmv.getNumber()) + "\n";
                strVin += String.format("(%d) %s", count, cmv.getVin()) + "\n";

                String strDistStart = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getStartOdometer())));
                String strDistEnd = String.valueOf(Math.round(Utils.ConvertMilesToKm(cmv.getEndOdometer())));

                strTotalDist += String.format("(%d) %s - %s", count, strDistStart, strDistEnd) + "\n";
                strTodayDist += String.format("(%d) %s", count, Math.round(Utils.ConvertMilesToKm(cmv.getDistanceToday()))) + "\n";
                count++;
            }

            String strTrailerNumber = "";
            for (LogbookCMV cmv : header.getTrailerNumber()) {
                if (!strTrailerNumber.contains(cmv.getNumber())) {
                    strTrailerNumber += String.format("%s", cmv.getNumber()) + "\n";
                }
            }

            String strCurrentTotalDist = "";
            String strTotalEngineHours = "";
            // Zero values are not blanked here, so a zero distance prints "0".
            if (header.getTractors() != null && header.getTractors().size() > 0) {
                strCurrentTotalDist = String.valueOf(Math.round(Utils.ConvertMilesToKm(header.getTractors().get(0).getCurrentTotalDistance())));
                strTotalEngineHours = String.valueOf(header.getTractors().get(0).getTotalEngineHours());
            }

            cell = new PdfPCell(new Phrase(strNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strVin, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTotalDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTodayDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strCurrentTotalDist, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTotalEngineHours, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(strTrailerNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 07
            cell = new PdfPCell(new Phrase("Carrier Name", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);
            cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
            headerTable.addCell(cell);
            cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
            headerTable.addCell(cell);
            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            headerTable.addCell(cell);


            // Row 8
            cell = new PdfPCell(new Phrase(header.getCarrierName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getHomeBaseAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getCarrierAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            headerTable.addCell(cell);


            // Row 9
            cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            headerTable.addCell(cell);


            // Row 10
            cell = new PdfPCell(new Phrase(String.valueOf(header.getOperatingZone()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(header.getCycle()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getTotalHoursShift(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getTotalHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getRemainingHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getOffDutyTimeDeferral(), small
            ));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);


            // Row 11
            cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Identifier", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Provider", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Certification", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);


            // Row 12
            String strCode = "0";
            Map<String, Core.DiagnosticCode> dicts;

            dicts = header.getDataDiagnosticStatus();
            if (dicts != null && dicts.size() > 0) {
                strCode = "";
                for (Map.Entry<String, Core.DiagnosticCode> entry : dicts.entrySet()) {
                    strCode += String.format("%s (Code %s)", entry.getValue().getStatus(), entry.getValue().getCode()) + "\n";
                }
            }

            cell = new PdfPCell(new Phrase(strCode, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(header.getUnidentifiedDrivingRecords()), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            Map<String, Core.MalfunctionCode> dicts2;

            strCode = "0";
            dicts2 = header.getDataMalfunctionStatus();
            if (dicts2 != null && dicts2.size() > 0) {
                strCode = "";
                for (Map.Entry<String, Core.MalfunctionCode> entry : dicts2.entrySet()) {
                    strCode += String.format("%s (Code %s)", entry.getValue().getStatus(), entry.getValue().getCode()) + "\n";
                }
            }

            cell = new PdfPCell(new Phrase(strCode, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldIdentifier(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldProvider(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldCertificationId(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            headerTable.addCell(cell);

            cell = new PdfPCell(new Phrase(header.getEldAuthenticationValue(), small
            ));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            headerTable.addCell(cell);

            document.add(headerTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateHeaderUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Legend below the chart, a two-column borderless table. Each row pairs a coloured dash
     * sample, right aligned, with its label from app resources, left aligned. Blue marks personal
     * conveyance and yard moves and red marks exemption mode. A third row with the exemption
     * reason appears only when the chart's data manager has non-empty reason text.
     */
    private void CreateSymbolsLegend(Document document, LogbookChart chart) {
        try {
            PdfPTable phrasesTable = new PdfPTable(2);
            phrasesTable.setWidthPercentage(100);

            // RGB colour of the blue sample; the red sample below uses pure red.
            Font blue = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(27, 119, 193));
            cell = new PdfPCell(new Phrase("---------", blue));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            phrasesTable.addCell(cell);
            cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.personal_conveyance_yard_moves), small));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            phrasesTable.addCell(cell);

            Font red = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, new BaseColor(255, 0, 0));
            cell = new PdfPCell(new Phrase("---------", red));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.NO_BORDER);
            phrasesTable.addCell(cell);
            cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_exemption_mode_view), small));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            phrasesTable.addCell(cell);

            if (chart != null &&
                    chart.getDataManager() != null &&
                    chart.getDataManager().getTextReasonExemption() != null &&
                    chart.getDataManager().getTextReasonExemption().length() > 0) {

                cell = new PdfPCell(new Phrase(MyApplication.GetAppContext().getString(R.string.text_reason_exemption), red));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBorder(Rectangle.NO_BORDER);
                phrasesTable.addCell(cell);
                cell = new PdfPCell(new Phrase(chart.getDataManager().getTextReasonExemption(), small));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBorder(Rectangle.NO_BORDER);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateSymbolsLegend: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Table of the day's duty-status events from list1 of the logbook report, with fourteen
     * columns in every row. The heading row has twelve cells, of which geo-location and
     * latitude-longitude span two each. A row with the record date and blank cells follows, then
     * one row per event, where latitude and longitude fill the two columns under their shared
     * heading.
     */
    private void CreateEventDetailDutyStatus(Document document) {
        try {
            List<LogbookEvent> eventsToDisplay = eldDataFile.getLogbookReport().getEvents().getList1();
            // Event times are printed as HH:mm:ss in the time zone of drv, the driver stored by
            // detailLogData.
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);
            drv.getDistanceUnitCode();

            PdfPTable phrasesTable = new PdfPTable(14);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Changes in driver's Duty Status, Intermediate Logs and Special Driving Conditions (Personal Use & Yard Moves)", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(14);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);


            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            // Rows alternate shading by index, starting grey at index 0, so the first event row is
            // grey and the second white.
            for (int k = 0; k < eventsToDisplay.size(); k++) {
                LogbookEvent ln = eventsToDisplay.get(k);
                BaseColor color = BaseColor.WHITE;
                if (k % 2 == 0)
                    color = BaseColor.LIGHT_GRAY;

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getGeoLocation(), small));
                cell.setColspan(2);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                // Distances are stored in miles and printed in km, rounded to whole numbers.
                // Elapsed hours go through roundTwoDecimals with the pattern "#.#".
                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceAccum()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Utils.roundTwoDecimals(ln.getHoursAccum(), "#.#")), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getTotalDistance()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventStatus()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventOrigin()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);
            }


            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Same fourteen-column layout as the driver table, filled from list1 of the unidentified
     * report. Elapsed hours are printed with String.valueOf instead of being rounded.
     */
    private void CreateEventDetailDutyStatusUnidentified(Document document) {
        try {
            List<LogbookEvent> eventsToDisplay = eldDataFile.getLogbookReportUnidentified().getEvents().getList1();
            // drv here holds the unidentified driver stored by detailLogDataForUnidentified, so
            // times follow that driver's zone.
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);

            PdfPTable phrasesTable = new PdfPTable(14);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Changes in Unidentified Driver\u2019s Duty Status and Intermediate Logs", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(14);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);


            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.WHITE);
            phrasesTable.addCell(cell);

            for (int k = 0; k < eventsToDisplay.size(); k++) {
                LogbookEvent ln = eventsToDisplay.get(k);
                BaseColor color = BaseColor.WHITE;
                if (k % 2 == 0)
                    color = BaseColor.LIGHT_GRAY;

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventDescription(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getGeoLocation(), small));
                cell.setColspan(2);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLatitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLongitude(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceLastCoordinates()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTractorNumber(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceAccum()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getHoursAccum()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getTotalDistance()))), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventStatus()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventOrigin()), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceId(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatusUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Table from list2, holding login and logout, certification, diagnostic and malfunction
     * events. It has ten columns, and the heading, date and event rows all use the spans
     * 1+3+2+1+1+1+1.
     */
    private void CreateLoginCertificationDiagnosticMalfunctions(Document document) {
        try {
            List<LogbookEvent> eventsToDisplay = eldDataFile.getLogbookReport().getEvents().getList2();
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);

            PdfPTable phrasesTable = new PdfPTable(10);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Login/Logout, Certification of RODS, Data Diagnostics and Malfunctions", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(10);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Additional Info", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Hour\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            for (int k = 0; k < eventsToDisplay.size(); k++) {
                LogbookEvent ln = eventsToDisplay.get(k);
                BaseColor color = BaseColor.WHITE;
                if (k % 2 == 0)
                    color = BaseColor.LIGHT_GRAY;

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventDescription(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getAdditionalInfo(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(2);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTractorNumber(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getTotalDistance()))), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                // Hours are printed with String.valueOf and no rounding.
                cell = new PdfPCell(new Phrase(String.valueOf(ln.getTotalHours()), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceId(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailELDEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Table from list3, holding cycle, operating zone and deferral events, with thirteen columns.
     * The heading row spans 1+3+2+2+1+1+1+1+1. The date and event rows split the
     * latitude-longitude pair into two single cells.
     */
    private void CreateEventDetailDeferralCycleJurisdiction(Document document) {
        try {
            List<LogbookEvent> eventsToDisplay = eldDataFile.getLogbookReport().getEvents().getList3();
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);
            drv.getDistanceUnitCode();

            PdfPTable phrasesTable = new PdfPTable(13);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Change in Driver's Cycle. Change in Operating Zone, Off-Duty Time Deferral", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(13);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            for (int k = 0; k < eventsToDisplay.size(); k++) {
                LogbookEvent ln = eventsToDisplay.get(k);
                BaseColor color = BaseColor.WHITE;
                if (k % 2 == 0)
                    color = BaseColor.LIGHT_GRAY;

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventDescription(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getGeoLocation(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(2);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLatitude(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLongitude(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceLastCoordinates()))), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTractorNumber(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventStatus()), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getEventOrigin()), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceId(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Remarks table from the report's remark list, with nine columns spanning 1+1+1+3+1+1+1 in
     * every row. The first three cells describe the original event (date, time, sequence id) and
     * the last three the edit (date, time, username). There is no blank date row, and shading
     * starts white at index 0, the reverse of the event tables.
     */
    private void CreateCommentRemarksAnnotations(Document document) {
        try {
            List<LogbookRemark> remarks = eldDataFile.getLogbookReport().getRemarks();
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);
            drv.getDistanceUnitCode();

            PdfPTable phrasesTable = new PdfPTable(9);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Comments, Remarks and Annotations", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(9);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nNo.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Comment or Annotation", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Edit Date\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Edit Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Edit Username\n(originator)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            for (int k = 0; k < remarks.size(); k++) {
                LogbookRemark ln = remarks.get(k);
                BaseColor color = BaseColor.LIGHT_GRAY;
                if (k % 2 == 0)
                    color = BaseColor.WHITE;

                // Cells for the original event come from the getters ending in Original, while the
                // edit cells use the plain getters; both use the same formats in the driver's
                // zone.
                cell = new PdfPCell(new Phrase(ln.getDateOriginal(dateFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTimeOriginal(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceIdOriginal(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getRemark(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getDate(dateFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getUserName(), small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventDetailDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Table from list4, holding engine power-up and shut-down events, with thirteen columns. The
     * heading spans 1+2+3+2+1+1+1+1+1, and the date and event rows use 1+2+3 followed by seven
     * single cells.
     */
    private void CreateEnginePowerUpShutDown(Document document) {
        try {
            List<LogbookEvent> eventsToDisplay = eldDataFile.getLogbookReport().getEvents().getList4();
            TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(timezone);
            drv.getDistanceUnitCode();

            PdfPTable phrasesTable = new PdfPTable(13);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Engine Power Up and Shut Down", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(13);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Hours\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            for (int k = 0; k < eventsToDisplay.size(); k++) {
                LogbookEvent ln = eventsToDisplay.get(k);
                BaseColor color = BaseColor.WHITE;
                if (k % 2 == 0)
                    color = BaseColor.LIGHT_GRAY;

                cell = new PdfPCell(new Phrase(ln.getTime(timeFormat), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventDescription(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(2);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getGeoLocation(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setColspan(3);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLatitude(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getLongitude(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getDistanceLastCoordinates()))), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getTractorNumber(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(ln.getTotalDistance()))), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(String.valueOf(ln.getTotalHours()), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase(ln.getEventSequenceId(), small));
                cell.setBackgroundColor(color);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEnginePowerUpShutDown: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    // Table with fixed placeholder rows; not called by the export flow
    private void CreateAdditionalHours(Document document) {
        try {
            PdfPTable phrasesTable = new PdfPTable(9);
            phrasesTable.setWidthPercentage(100);
            phrasesTable.setHorizontalAlignment(Element.ALIGN_CENTER);

            Font eventsDetailHeadFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            eventsDetailHeadFont.setStyle(Font.BOLD);
            eventsDetailHeadFont.setColor(BaseColor.WHITE);
            cell = new PdfPCell(new Phrase("Additional Hours not recorded", eventsDetailHeadFont));
            cell.setBackgroundColor(BaseColor.DARK_GRAY);
            cell.setColspan(9);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Date", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Work shift\nStart\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Work shift\nEnd\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(On-Duty)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Total Hours\n(Off-Duty)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            phrasesTable.addCell(cell);

            // Ten rows shaded white at even indexes, each with nine single-span cells that fill
            // the nine columns set by the heading.
            for (int k = 0; k < 10; k++) {
                BaseColor color = BaseColor.LIGHT_GRAY;
                if (k % 2 == 0)
                    color = BaseColor.WHITE;

                cell = new PdfPCell(new Phrase("11-18-18", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 2", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 3", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 4", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 5", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 7", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 11", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 12", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);

                cell = new PdfPCell(new Phrase("Value 13", small));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(color);
                phrasesTable.addCell(cell);
            }

            document.add(phrasesTable);
            document.add(new Paragraph(Chunk.NEWLINE));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEnginePowerUpShutDown: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Adds the unidentified-driver section on a new page. It resolves the unidentified driver from
     * the app client, the drv field and the vehicle profile. It then walks the same days as the
     * driver pass, building each day's chart and report before drawing it. Because it relies on
     * drv, small, driverAcum and fileComment set during the driver pass, it must run after that
     * pass.
     */
    private void CreateLogDetailForDriverUnidentified(Document document) {
        try {
            document.newPage();
            bigHeader = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
            document.add(new Phrase("Unidentified Driver Profile", bigHeader));
            document.add(new Paragraph(Chunk.NEWLINE));
            Calendar cal = Calendar.getInstance();

            Date reportDate = eldDataFile.getStartDate();
            HosClient client = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
            // At this point drv holds the driver stored by the last detailLogData call of the
            // driver pass.
            Driver driver = DriverBL.GetDriverUnidentified(client, drv, vProfile);
            TimeZone timezone = TimeZone.getTimeZone(driver.TimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            dateFormat.setTimeZone(timezone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            // Same day stepping as in the driver pass, but in the unidentified driver's time zone.
            GregorianCalendar gc = new GregorianCalendar(timezone);

            while (reportDate.getTime() < eldDataFile.getEndDate().getTime()) {
                gc.setTime(reportDate);
                long currentDayStartTimeUtc = gc.getTimeInMillis() / 1000;
                gc.add(GregorianCalendar.DATE, 1);
                long currentDayEndTimeUtc = gc.getTimeInMillis() / 1000;

                // Chart build with one retry; after a second failure the day is drawn without a
                // chart.
                Image image = null;
                try {
                    LogbookChart chart = new LogbookChart(eldDataFile.getmChartUnidentified(), driver, reportDate);
                    LineChart charty = chart.getGraph();
                    drivenMiles = chart.getDrivenMiles();
                    image = Utils.startGraph(charty);
                } catch (Exception exc) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateLogDetailForDriverUnidentified: ", exc.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", exc);
                    try {
                        LogbookChart chart = new LogbookChart(eldDataFile.getmChartUnidentified(), driver, reportDate);
                        LineChart charty = chart.getGraph();
                        drivenMiles = chart.getDrivenMiles();
                        image = Utils.startGraph(charty);
                    } catch (Exception excc) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateLogDetailForDriverUnidentified: ", excc.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", exc);
                    }
                }

                // Fills the unidentified report for this day. detailLogDataForUnidentified reads
                // it and skips the day when it has no duty-status events.
                ExportBL.CreateUnidentifiedLogbookReportData(eldDataFile, reportDate, Core.ReportType.PRINT_DISPLAY_LOGS);

                // This call also overwrites the shared fields, drv among them, with the
                // unidentified driver's values.
                detailLogDataForUnidentified(reportDate, fileComment, document, driver, driverAcum, small, cal, dateFormat, timeFormat,
                        currentDayStartTimeUtc, currentDayEndTimeUtc, image, drivenMiles);
                // Same next-day step and conditional page break as in the driver pass.
                reportDate = gc.getTime();
                if (reportDate.getTime() < eldDataFile.getEndDate().getTime()) {
                    document.newPage();
                }
            }
        } catch (Exception ex) {
            // failures in the unidentified driver section are ignored
        }
    }

}
