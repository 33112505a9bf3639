package distance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import services.ApolloLogger;

import utils.Utils;

/**
 * Adds up the distance the ECM reports for the current (local) day, in the odometer's unit.
 */
public class DistanceDataManager {
    private static final String TAG = "DistanceDataManager";
    private static DistanceDataManager instance;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private String day = "";
    private double distanceToday;

    public static synchronized DistanceDataManager getInstance() {
        if (instance == null) {
            instance = new DistanceDataManager();
        }
        return instance;
    }

    public synchronized void onDistanceResultByECM(DistanceDoubleValue value) {
        try {
            String today = dayFormat.format(new Date());
            if (!today.equals(day)) {
                day = today;
                distanceToday = 0;
            }
            distanceToday += value.getDistance();
            ApolloLogger.getInstance().d(TAG, "ECM distance +" + value.getDistance() + " today: " + distanceToday);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DistanceDataManager.onDistanceResultByECM: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
