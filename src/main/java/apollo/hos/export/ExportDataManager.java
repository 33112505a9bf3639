package apollo.hos.export;

import java.io.File;

import modelClasses.csv.ELDDataFile;
import services.ApolloLogger;
import utils.Utils;

/**
 * The export files of ELDDataFileCreatorTaskController. The printable logs (header, graph, events,
 * remarks, malfunctions, engine power) and the ELD output file are laid out by
 * ExportDataManagerCanada for every rule set; for US rule sets the output file itself comes from
 * the server, so only the PDF is made here for them.
 */
public class ExportDataManager {
    private static final String TAG = "ExportDataManager";
    private static ExportDataManager instance;

    public static synchronized ExportDataManager getInstance() {
        if (instance == null) instance = new ExportDataManager();
        return instance;
    }

    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
        try {
            return ExportDataManagerCanada.getInstance().CreateELDRecordsPDF(eldDataFile);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExportDataManager.CreateELDRecordsPDF: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "CreateELDRecordsPDF", e);
            return null;
        }
    }

    public File CreateELDRecordsCSV(ELDDataFile eldDataFile) {
        try {
            return ExportDataManagerCanada.getInstance().CreateELDRecordsCSV(eldDataFile);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ExportDataManager.CreateELDRecordsCSV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "CreateELDRecordsCSV", e);
            return null;
        }
    }
}
