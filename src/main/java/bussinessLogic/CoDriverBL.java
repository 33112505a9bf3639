/*
 * Static wrappers that store, update, delete and read co-driver reports through MySQLClass, with
 * ManageCoDriver syncing a batch by inserting or updating each report. Every method catches its
 * own exceptions, sends the message to Utils.SendErrorToFirebaseCrashlytics and logs under TAG,
 * returning 0 or null rather than rethrowing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CoDriverReport;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class CoDriverBL 
{
  private static final String TAG = "CoDriverBL";
  
  public static void AddCoDriver(CoDriverReport report)
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.AddCoDriver(report);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.AddCoDriver: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }
  
  /**
   * Drops every row of the coDriver table by name and reports no status, unlike DeleteAllCoDriver,
   * which calls a dedicated data-layer method and returns 1 or 0.
   */
  public static void DeleteAll()
  {
    try 
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.DeleteTable("coDriver");
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteAll: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }
  
  public static int DeleteAllCoDriver()
  {
    int status = 0;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.DeleteAllCoDriver();
      status = 1;
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteAllCoDriver: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return status;
  }

  /**
   * Returns 1 when DeleteCoDriverById did not throw and 0 otherwise; it does not confirm that a
   * row was removed.
   */
  public static int DeleteCoDriver(int id)
  {
    int status = 0;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.DeleteCoDriverById(id);
      status = 1;
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteCoDriver: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return status;
  }
  
  /**
   * ManageCoDriver passes a report's hosDriverId as the key; null comes back when the call throws.
   */
  public static CoDriverReport GetCoDriverById(Integer hosDriverId)
  {
    CoDriverReport report = null;

    try 
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      report = mySQLite.GetCoDriverById(hosDriverId);
    } 
    catch(Exception ex) 
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.GetCoDriverById: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
    
    return report;
  }
  
  /**
   * Upserts each report keyed by hosDriverId, updating an existing match and inserting otherwise.
   * There is no delete flag as in ManageAsset, so stored reports absent from the batch stay. A
   * lookup that throws reads as null and leads to an insert.
   */
  public static void ManageCoDriver(List<CoDriverReport> list)
  {
    try
    {
      for(CoDriverReport report : list)
      {
        if(GetCoDriverById(report.getHosDriverId()) != null)
          UpdateCoDriver(report);
        else
          AddCoDriver(report);
      }  
    }
    catch(Exception ex)
    {
      // Reached only for errors outside the helpers, such as a null list or element, which stops
      // the remaining reports.
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.ManageCoDriver: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }
  
  public static void UpdateCoDriver(CoDriverReport report)
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.UpdateCoDriver(report);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.UpdateCoDriver: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }
}
