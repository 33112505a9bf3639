/*
 * Sends an asset link update to the server off the calling thread and only logs the outcome; a
 * null reply counts the same as a false result.
 */
package tasks;

import modelClasses.requests.UpdateAssetRequest;
import modelClasses.responses.UpdateAssetResponse;

import services.ApolloLogger;

import webServices.WebServiceControl;

public class UpdateAssetsTaskController  extends AsyncTaskExecutorService<UpdateAssetRequest, Void, UpdateAssetResponse> {

    private final static String TAG = UpdateAssetsTaskController.class.getSimpleName();

    @Override
    public  UpdateAssetResponse doInBackground(UpdateAssetRequest login) {
        return WebServiceControl.UpdateAssetsLink(login);
    }

    @Override
    public void onPostExecute(UpdateAssetResponse updateAssetResponse){
        // Success requires a non-null reply whose update result is true.
        if (updateAssetResponse!=null && updateAssetResponse.isUpdateAssetLinkResult())
            ApolloLogger.getInstance().d(TAG, "UpdateAssetResponse() - True");
        else
            ApolloLogger.getInstance().d(TAG, "UpdateAssetResponse() - False");

    }
}
