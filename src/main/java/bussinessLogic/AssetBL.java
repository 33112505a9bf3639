/*
 * Static wrappers that route asset reads and writes to the MySQLClass data layer obtained from the
 * application context, plus one method that queues a fuel-type change as a Transfer. Every method
 * catches its own exceptions, passes the message to Utils.SendErrorToFirebaseCrashlytics and logs
 * it under TAG, so callers never see a throw and get a fallback instead: nothing, a status of 0,
 * an empty list or null. ManageAsset builds on the single-row methods to delete, update or insert
 * each asset of an incoming batch.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class AssetBL
{
  private static final String TAG = "AssetBL";

  /**
   * Insert failures are only logged, so the caller cannot tell whether the row was written.
   */
  public static void AddAsset(Asset asset)
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.AddAsset(asset);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.AddAsset: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }

  public static void DeleteAll()
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      // Clears the whole assets table by name and, unlike DeleteAsset, returns no status.
      mySQLite.DeleteTable("assets");
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.DeleteAll: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }

  /**
   * Returns 1 when the data-layer delete finished without throwing and 0 when it threw; a 1 does
   * not show that a row with this id existed.
   */
  public static int DeleteAsset(int assetId)
  {
    int status = 0;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.DeleteAssetById(assetId);
      status = 1;
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.DeleteAsset: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return status;
  }

  public static List<Asset> GetAssets()
  {
    // Starts as an empty list so a query that throws still yields a non-null list.
    List<Asset> list = new ArrayList<>();

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      list = mySQLite.GetAllAssets();
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return list;
  }

  public static Asset GetAssetsByFields(int assetTypeId, String model, String make, String inspector, String vin)
  {
    Asset asset = null;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      asset = mySQLite.GetAssetByFields(assetTypeId, model, make, inspector, vin);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssetByFields: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return asset;
  }

  public static List<Asset> GetAssetsByHosHomeBaseId(int hosHomeBaseId)
  {
    List<Asset> list = new ArrayList<>();

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      list = mySQLite.GetAllAssetsByHosHomeBase(hosHomeBaseId);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return list;
  }

  /**
   * Returns null when the data-layer call throws; ManageAsset treats any null result here as not
   * yet stored.
   */
  public static Asset GetAssetsById(Integer assetId)
  {
    Asset asset = null;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      asset = mySQLite.GetAssetById(assetId);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssetsById: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return asset;
  }

  public static Asset GetLastAssets()
  {
    Asset asset = null;

    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      asset = mySQLite.GetLastAsset();
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }

    return asset;
  }

  /**
   * Applies a batch in list order: an asset with statusToDelete 1 is deleted by id; otherwise it
   * is updated if GetAssetsById finds it and added if not. For example, an asset with id 7, flag 0
   * and no stored row is added. Each helper absorbs its own errors, so one failing asset does not
   * stop the rest, and a lookup that throws reads as null and leads to an add.
   */
  public static void ManageAsset(List<Asset> list)
  {
    try
    {
      for (Asset asset : list)
      {
        if (asset.getStatusToDelete() == 1)
          DeleteAsset(asset.getAssetId());
        else
        {
          if (GetAssetsById(asset.getAssetId()) != null)
          {
            UpdateAsset(asset);
          }
          else
            AddAsset(asset);
        }
      }
    }
    catch(Exception ex)
    {
      // Only errors outside the helpers land here, such as a null list or a null element, and they
      // end the loop for the remaining assets.
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.ManageAsset: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }

  public static void UpdateAsset(Asset asset)
  {
    try
    {
      MySQLClass mySQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
      mySQLite.UpdateAsset(asset);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.UpdateAsset: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }

  /**
   * Queues the change instead of sending it: the whole asset is serialised to JSON with Gson and
   * stored as the Transfer data, tagged with the driver id and the UPDATE_ASSET_FUEL_TYPE motive.
   */
  public static void UpdateAssetFuelTypeToTransfer(Asset asset, int hosDriverId)
  {
    try
    {
      Gson gson = new Gson();
      String json = gson.toJson(asset);

      Transfer transfer = new Transfer();
      transfer.setData(json);
      transfer.setHosDriverId(hosDriverId);
      // The motive is stored as an enum ordinal, so reordering the Core.TransferMotive constants
      // would change what stored transfers mean.
      transfer.setMotive(Core.TransferMotive.UPDATE_ASSET_FUEL_TYPE.ordinal());

      TransferBL.AddTransferToTransfer(transfer);
    }
    catch(Exception ex)
    {
      Utils.SendErrorToFirebaseCrashlytics("AssetBL.AddAssetToTransfer: ", ex.getMessage());
      ApolloLogger.getInstance().e(TAG, "Exception", ex);
    }
  }
}
