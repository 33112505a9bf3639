/*
 * Runs the duty-status event update for a driver from a start timestamp off the main thread, then
 * notifies a listener. doInBackground returns true when EventManagerUtil finishes and false when
 * it throws; a failure is first sent to Crashlytics and the app logger.
 */
package tasks;

import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;

import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import utils.Utils;

public class AdjusterTaskController extends AsyncTaskExecutorService<AdjusterTaskParams, Void, Boolean> {
  
  private IDelegateAdjusterTaskControl listener;
  
  @Override
  public Boolean doInBackground(AdjusterTaskParams adjusterTaskParams) {
    boolean adjustOK = false;
    try {
      EventManagerUtil.UpdateEventsForDutyStatusChange(adjusterTaskParams.getDriver(), adjusterTaskParams.getStartTimestamp());
      adjustOK = true;
    } catch (Exception ex) {
      Utils.SendErrorToFirebaseCrashlytics("AdjusterTaskController.doInBackground: ", ex.getMessage());
      ApolloLogger.getInstance().e("AdjusterTaskController", "Exception", ex);
    }
    
    return adjustOK;
  }
  
  @Override
  public void onPostExecute(Boolean solvedOk) {
    // The listener is called on both outcomes and receives no result value.
    if (listener != null) {
      listener.onAdjustedTask();
    }
  }

  public void setListener(IDelegateAdjusterTaskControl listener) {
    this.listener = listener;
  }
}
