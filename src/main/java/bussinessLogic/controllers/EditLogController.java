/*
 * Validates an edited duty-status event and reports which of its fields an edit changed.
 * checkFromApp runs location and remark format checks and then the checks it shares with
 * checkFromServer; both return the code of the first check that fails, or 200 when all pass. The
 * codes are 504 for location format, 505 for remark format, 506 for a future event, 502 and 503
 * when the previous or next event has the same duty status, and 507 when EventBL reports the
 * updated time falls inside exemption mode. The is*Updated and areTrailersUpdated helpers return
 * true when an edited value differs from the event's stored one.
 */
package bussinessLogic.controllers;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.event.Event;

public class EditLogController {

    /**
     * Order decides the code; for example an event with a 2-character location and a future
     * timestamp returns 504, never reaching the 506 check.
     */
    public static int checkFromApp(Event evt, long updatedTimestamp, Driver driver) {

        if (!checkLocationFormat(evt)) {
            return 504;
        }

        if (!checkReasonFormat(evt)) {
            return 505;
        }

        if (isEventLaterThanCurrentTime(evt)) {
            return 506;
        }

        if (eventEqualToBefore(evt, updatedTimestamp)) {
            return 502;
        }

        if (eventEqualToAfter(evt, updatedTimestamp)) {
            return 503;
        }

        if (eventEqualToAfter(evt, updatedTimestamp)) {
            return 503;
        }

        if (EventBL.ValidateEventInsideExemptionMode(driver, updatedTimestamp)) {
            return 507;
        }

        return 200;
    }

    public static int checkFromServer(Event evt, long updatedTimestamp, Driver driver) {

        if (isEventLaterThanCurrentTime(evt)) {
            return 506;
        }
        if (eventEqualToBefore(evt, updatedTimestamp)) {
            return 502;
        }
        if (eventEqualToAfter(evt, updatedTimestamp)) {
            return 503;
        }

        if (EventBL.ValidateEventInsideExemptionMode(driver, updatedTimestamp)) {
            return 507;
        }

        return 200;
    }

    //region Private Methods

    //app side
    private static boolean checkLocationFormat(Event evt) {
        // Location must have more than 4 characters after trimming (so at least 5) and at most 60
        // untrimmed; "  ab  " trims to 2 and fails.
        if (evt.getLocation() != null &&
                evt.getLocation().trim().length() > 4 &&
                evt.getLocation().length() <= 60) {
            return true;
        } else {
            return false;
        }
    }

    //app side
    private static boolean checkReasonFormat(Event evt) {
        // Remark needs at least 4 characters after trimming, one fewer than location, and at most
        // 60 untrimmed.
        if (evt.getRemark() != null &&
                evt.getRemark().trim().length() >= 4 &&
                evt.getRemark().length() <= 60) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the next event exists, its timestamp differs from updatedTimestamp, and both
     * have the same new duty status; the neighbour is found from the event's stored timestamp, not
     * the updated one.
     */
    private static boolean eventEqualToAfter(Event evt, long updatedTimestamp) {

        boolean isEqual = false;

        Event after = EventBL.GetAfter(evt.getHosDriverId(), evt.getTimestamp());

        if (after != null &&
                updatedTimestamp != after.getTimestamp() &&
                EventBL.GetNewDutyStatus(after).equals(EventBL.GetNewDutyStatus(evt))) {

            isEqual = true;

        }

        return isEqual;
    }

    /**
     * Mirror of eventEqualToAfter using the event found by EventBL.GetBefore.
     */
    private static boolean eventEqualToBefore(Event evt, long updatedTimestamp) {

        boolean isEqual = false;

        Event before = EventBL.GetBefore(evt.getHosDriverId(), evt.getTimestamp());

        if (before != null &&
                updatedTimestamp != before.getTimestamp() &&
                EventBL.GetNewDutyStatus(before).equals(EventBL.GetNewDutyStatus(evt))) {

            isEqual = true;

        }

        return isEqual;
    }

    private static boolean isEventLaterThanCurrentTime(Event evt) {
        // Event timestamps are compared in seconds, so milliseconds are divided down with integer
        // division.
        return (evt.getTimestamp() > System.currentTimeMillis() / 1000);
    }
    //endregion

    //region Public Methods

    public static boolean isDateUpdated(Event evt, long updatedTimestamp) {

        boolean status = true;

        if (updatedTimestamp == evt.getTimestamp()) {
            status = false;
        }

        return status;
    }

    public static boolean isLocationUpdated(Event evt, String updatedLocation) {

        boolean status = true;

        // updatedLocation must not be null; a null stored location simply counts as changed.
        if (updatedLocation.equals(evt.getLocation())) {
            status = false;
        }

        return status;
    }

    public static boolean isOdometerUpdated(Event evt, double updatedMiles) {

        boolean status = true;

        // Uses exact double equality, so any difference in the value counts as an update.
        if (updatedMiles == evt.getVehicleMiles()) {
            status = false;
        }

        return status;
    }

    public static boolean isRemarkUpdated(Event evt, String updatedRemark) {

        boolean status = true;

        if (updatedRemark.equals(evt.getRemark())) {
            status = false;
        }

        return status;
    }

    /**
     * Compares "number1&number2" from the event against the non-null assets' numbers joined by
     * "&", ignoring case, and compares plates the same way only when the numbers match; for
     * example trailers "T1" and "T2" against assets T1 and T2 give "T1&T2" on both sides, so the
     * result depends on the plates.
     */
    public static boolean areTrailersUpdated(Event evt, List<Asset> updatedTrailers) {

        String evtTrailerNumbers = evt.getTrailerNumber() + "&" + evt.getTrailer2Number();
        String updatedTrailerNumbers = "";
        String updatedTrailerPlates = "";

        for (Asset a :
                updatedTrailers) {
            if (a != null) {
                updatedTrailerNumbers += a.getNumber() + "&";
            }
        }

        // Drops the trailing separator added after the last asset so the format matches the
        // event's string.
        if (!updatedTrailerNumbers.isEmpty() && updatedTrailerNumbers.endsWith("&")) {
            updatedTrailerNumbers = updatedTrailerNumbers.substring(0, updatedTrailerNumbers.length() - 1);
        }

        if (!evtTrailerNumbers.equalsIgnoreCase(updatedTrailerNumbers)) {
            return true;
        } else {

            String evtTrailerPlates = evt.getTrailerPlate() + "&" + evt.getTrailer2Plate();

            for (Asset a :
                    updatedTrailers) {
                if (a != null) {
                    updatedTrailerPlates += a.getPlate() + "&";
                }
            }

            if (!updatedTrailerPlates.isEmpty() && updatedTrailerPlates.endsWith("&")) {
                updatedTrailerPlates = updatedTrailerPlates.substring(0, updatedTrailerPlates.length() - 1);
            }

            return !evtTrailerPlates.equalsIgnoreCase(updatedTrailerPlates);
        }

    }

    public static boolean isTractorUpdated(Event evt, Asset selectedTractor) {

        boolean status = false;

        // Any of asset id, VIN or plate differing marks the tractor as changed; dashes are
        // stripped from the event's VIN only before a case-insensitive compare, and the asset id
        // is unboxed.
        if (evt.getHosAssetId() != selectedTractor.getAssetId().intValue() ||
                !evt.getTractorVin().replace("-", "").equalsIgnoreCase(selectedTractor.getVin()) ||
                !evt.getTractorPlate().equalsIgnoreCase(selectedTractor.getPlate())) {

            status = true;

        }

        return status;
    }

    public static boolean isStatusUpdated(Event evt, String updatedEventStatus) {

        boolean status = true;

        // Compares against the duty status EventBL derives for the stored event, not a raw field.
        if (updatedEventStatus.equals(EventBL.GetNewDutyStatus(evt))) {
            status = false;
        }

        return status;
    }

    //endregion

}
