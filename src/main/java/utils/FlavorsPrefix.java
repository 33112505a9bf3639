/*
 * Defines short string codes, one per flavor, as public constants, plus a method that gathers most
 * of them into a list. The codes carry no behavior of their own; callers compare against them or
 * iterate the list the method returns.
 */
package utils;

import java.util.Arrays;
import java.util.List;

/**
 * All members are static, so the class is used without an instance.
 */
public class FlavorsPrefix {
	/**
	 * Every value is distinct, and most are two or three lowercase characters. Some begin with
	 * another code: "in" starts "int", "fl" starts "flx", and "ap" starts the one full-word value.
	 */
	public static final String TOTAL_ELD = "as";
	public static final String TOTAL_ELD_VEOPHERE = "ats";
	public static final String MONDO_ELD_HOS = "mt";
	public static final String KINESIS_ELD = "ki";
	public static final String APOLLO = "apollo";
	public static final String SKYLABS = "sk";
	public static final String ALERT_GPS_INC_ELD = "ag";
	public static final String FLEX_BOOK_ELD = "flx";
	public static final String ASSETMONITOR = "am";
	public static final String B2ELD = "b2";
	public static final String GEOSAVI = "ge";
	public static final String ELDPLUS = "ep";
	public static final String DIGILOG = "dg";
	public static final String CLOUDHAWK_ELD = "ch";
	public static final String ETMELD = "tm";
	public static final String E7_ELD = "e7";
	public static final String ST20_ELD = "su";
	public static final String ELD305 = "el";
	public static final String EZ_ELD = "ez";
	public static final String RAND_ELD = "rd";
	public static final String TRACK_EASE_ELD = "tre";
	public static final String HELIOS = "hl";
	public static final String RAMELD = "ma";
	public static final String ELDTREX = "tx";
	public static final String APEX_ELD = "ap";
	public static final String INTANGLES_ELD = "int";
	public static final String FLEET_HAWKS = "fh";
	public static final String TRAFFIX_ELD = "fx";
	public static final String HAULIN_ASS_ELD = "ha";
	public static final String STREET_EAGLE_ELD = "se";
	public static final String ELD_MANDATE_PRIME = "em";
	public static final String HOS_REPORTER_PLUS = "rr";
	public static final String ELD365 = "ct";
	public static final String INTELELOGS = "in";

public static final String FLEETILLA = "fl";
public static final String FLEET_WAZE_ELD = "fz";
public static final String ISOTRACK_ELD = "is";
public static final String BLUE_START_ELD = "bs";
public static final String TRUCKING_KIT = "kt";
public static final String GPS_INSIGHT = "gp";
public static final String ISPP_ELD = "pp";
public static final String PIONEER_ELD = "pi";
public static final String TOP_TRACKING = "tt";
public static final String FLEET_METRIKS_HOS = "fk";
	/**
	 * Builds a new fixed-size list on each call through Arrays.asList, so set works but add and
	 * remove throw UnsupportedOperationException. It holds 43 entries: every constant above except
	 * the one whose value is a full word. The entries are not in declaration order.
	 */
	public static List<String> getFMCSACertificatedFlavors() {
		return Arrays.asList(
				INTELELOGS,
				FLEETILLA,
				ALERT_GPS_INC_ELD,
				ST20_ELD,
				ELD365,
				STREET_EAGLE_ELD,
				TOP_TRACKING,
				TOTAL_ELD,
				TOTAL_ELD_VEOPHERE,
				MONDO_ELD_HOS,
				E7_ELD,
				FLEET_HAWKS,
				PIONEER_ELD,
				FLEET_WAZE_ELD,
				ISOTRACK_ELD,
				BLUE_START_ELD,
				TRUCKING_KIT,
				GPS_INSIGHT,
				ISPP_ELD,
				ELDPLUS,
				CLOUDHAWK_ELD,
				EZ_ELD,
				RAND_ELD,
				ELD_MANDATE_PRIME,
				HELIOS,
				KINESIS_ELD,
				DIGILOG,
				HOS_REPORTER_PLUS,
				HAULIN_ASS_ELD,
				FLEET_METRIKS_HOS,
				GEOSAVI,
				SKYLABS,
				TRAFFIX_ELD,
				ELD305,
				ETMELD,
				B2ELD,
				RAMELD,
				ASSETMONITOR,
				ELDTREX,
				FLEX_BOOK_ELD,
				APEX_ELD,
				INTANGLES_ELD,
				TRACK_EASE_ELD

		);
	}
}
