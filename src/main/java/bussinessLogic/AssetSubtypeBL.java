/*
 * Static access to asset subtypes in the MySQLClass data layer, with one method each for insert,
 * bulk delete, filtered list and single lookup. Each method catches and logs its own exceptions
 * under the literal tag AssetSubtypeBL and returns a fallback instead of throwing: 0, an empty
 * list or null.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.AssetSubtype;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class AssetSubtypeBL
{
  public static void AddSubtype(AssetSubtype subtype)
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.AddAssetSubType(subtype);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetSubtypeBL.AddSubtype: ", ex.getMessage());
      ApolloLogger.getInstance().e("AssetSubtypeBL", "Exception", ex);
    }
  }

  /**
   * Returns 1 if DeleteAllAssetSubtypes finished without throwing and 0 if it threw.
   */
  public static int DeleteAll()
  {
    int status = 0;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.DeleteAllAssetSubtypes();
      status = 1;
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetSubtypeBL.DeleteAllSubtype: ", ex.getMessage());
      ApolloLogger.getInstance().e("AssetSubtypeBL", "Exception", ex);
    }

    return status;
  }

  /**
   * Both the asset type and the language id go to the query; a query that throws yields the empty
   * list created here.
   */
  public static List<AssetSubtype> GetAllSubtypesByAssetTypeAndLang(int assetTypeId, int languageId)
  {
    List<AssetSubtype> list = new ArrayList<>();

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      list = mySQLite.GetAllAssetSubtypes(assetTypeId, languageId);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetSubtypeBL.GetSubtypes: ", ex.getMessage());
      ApolloLogger.getInstance().e("AssetSubtypeBL", "Exception", ex);
    }

    return list;
  }

  /**
   * The lookup needs the language id as well as the subtype id, and returns null when the call
   * throws.
   */
  public static AssetSubtype GetAssetSubtypeById(int subTypeId, int languageId)
  {
    AssetSubtype prof = null;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      prof = mySQLite.GetAssetSubtypeById(subTypeId, languageId);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetSubtypeBL.GetSubtypeById: ", ex.getMessage());
      ApolloLogger.getInstance().e("AssetSubtypeBL", "Exception", ex);
    }

    return prof;
  }
}
