/*
 * Shared keys, action names and time and hour constants, with millisecond values computed in int
 * arithmetic before widening to long.
 */
package bussinessLogic;

public class Constants {

  public static final String TIMESTAMP = "timestamp";

  public static final String EMAIL_PREFERENCE = "email_prefs";
  public static final String LAST_EMAIL_TIMESTAMP = "last_email_timestamp";
  public static final String EMAIL_CHECK_WORKER = "email_check_worker";
  public static final String ACTION_SHIPMENT_STATUS_UPDATE = "apollo.hos.SHIPMENT_STATUS_UPDATE";
  /**
   * 480 minutes × 60 × 1000 = 28,800,000 ms, which is eight hours.
   */
  public static final long VALID_OFF_TIME_CANADA_RULESET_MILLIS = 480 * 60 * 1000;

  /**
   * 15 × 60 × 1000 = 900,000 ms.
   */
  public static final long FIFTEEN_MINUTE_DELAY = 15 * 60 * 1000;

  public final static int SEVEN_DAYS = 7;
  public final static int FOURTEEN_DAYS = 14;

  public final static int SIXTY_HOURS = 60;
  public final static int SEVENTY_HOURS = 70;
  public final static int EIGHTY_HOURS = 80;

  public final static String SHIPMENT_POSITION = "Position";
  public final static String SHIPMENT_LOADING = "Loading";
  public final static String SHIPMENT_DELIVERED = "Delivered";

  public final static String SHIPMENT_HOS_DRIVER_ID = "shipmentHosDriverId";
  public final static String SHIPMENT_ORIGINAL_TIME_STAMP = "shipmentOriginalTimestamp";

  public final static double HALF_HOUR = 0.5;
  public final static double ONE_DAY_HOURS = 24;
  public final static double ONE_HOUR_MINUTES = 60;

  /**
   * Doubles: 60 × 60 = 3600.0 seconds, and a day is 24 × 3600 = 86,400.0 seconds.
   */
  public final static double ONE_HOUR_SECONDS = 60 * ONE_HOUR_MINUTES;
  public final static double ONE_DAY_SECONDS = 24 * ONE_HOUR_SECONDS;
  public final static double ONE_MINUTE_SECONDS = 60;
  public final static double HALF_HOUR_SECONDS = 1800;

  /**
   * 3,600,000 ms; a day is 24 × that = 86,400,000 ms, still within int range before widening.
   */
  public final static long ONE_HOUR = 60 * 60 * 1000;
  public final static long MILLISECONDS_IN_A_DAY = 24 * ONE_HOUR;

}
