package dataAccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import modelClasses.dtc.DTCCode;
import services.ApolloLogger;
import utils.Utils;

/**
 * The DTC code catalogue (code -> name), kept in its own database.
 */
public class MySQLDTCClass extends SQLiteOpenHelper {
    private static final String TAG = "MySQLDTCClass";
    private static final String DB_NAME = "dtc_codes.db";
    private static MySQLDTCClass instance;
    private final Context appContext;

    private MySQLDTCClass(Context context) {
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    public static synchronized MySQLDTCClass getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) instance = new MySQLDTCClass(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MyConfig.table_dtcCodes + " (" + MyConfig.column_dtcCode + " text PRIMARY KEY, "
                + MyConfig.column_dtcCodeName + " text not null default '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The catalogue entry of the code, or null when the code is unknown. */
    public DTCCode GetDTCCode(String codeId) {
        try {
            List<DTCCode> l = MySQLClass.list(getReadableDatabase(), DTCCode.class, "SELECT * FROM " + MyConfig.table_dtcCodes + " WHERE "
                    + MyConfig.column_dtcCode + " = ? LIMIT 1", codeId);
            return l.isEmpty() ? null : l.get(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLDTCClass.GetDTCCode: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetDTCCode", e);
            return null;
        }
    }
}
