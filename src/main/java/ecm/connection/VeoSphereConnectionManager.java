package ecm.connection;

import com.valdelin.mdt.cmfapi.CmfAppMsg;
import com.valdelin.mdt.cmfapi.CmfCAServiceController;
import com.valdelin.mdt.cmfapi.CmfLmuStatus;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Link to the LMU's connected-app (CMF) service on the phone, IOV service type. Each call of
 * sendConnectionState registers once if needed and sends the IOV heartbeat.
 */
public class VeoSphereConnectionManager implements CmfCAServiceController.CmfCAServiceCallbackListener {
    private static final String TAG = "VeoSphereConnectionManager";
    private static VeoSphereConnectionManager instance;
    private CmfCAServiceController controller;
    private boolean registrationRequested;

    public static synchronized VeoSphereConnectionManager getInstance() {
        if (instance == null) {
            instance = new VeoSphereConnectionManager();
            instance.controller = new CmfCAServiceController.CmfCAServiceControllerBuilder(MyApplication.GetAppContext())
                    .setServiceIdentifier(CmfCAServiceController.ServiceType.IOV)
                    .setDeviceIdx(0)
                    .setCmfCAServiceCallbackListener(instance)
                    .build();
        }
        return instance;
    }

    public void sendConnectionState() {
        try {
            if (!controller.isRegistered() && !registrationRequested) {
                registrationRequested = true;
                controller.register();
            }
            controller.heartbeat();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VeoSphereConnectionManager.sendConnectionState: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onEchoResponse(int seqNum) {
        ApolloLogger.getInstance().d(TAG, "onEchoResponse: " + seqNum);
    }

    @Override
    public void onRecievedServiceAppMessage(CmfAppMsg appMsg) {
        ApolloLogger.getInstance().d(TAG, "onRecievedServiceAppMessage");
    }

    @Override
    public void onRegistrationFailed(int reason) {
        registrationRequested = false;
        ApolloLogger.getInstance().i(TAG, "onRegistrationFailed: " + reason);
    }

    @Override
    public void onRegistrationSuccess(String serviceEventName) {
        ApolloLogger.getInstance().i(TAG, "onRegistrationSuccess: " + serviceEventName);
    }

    @Override
    public void onStatusUpdate(CmfLmuStatus locateStat, float vbusSpeed) {
        ApolloLogger.getInstance().d(TAG, "onStatusUpdate vbusSpeed: " + vbusSpeed);
    }

    @Override
    public void onUnregisteredService(boolean remoteRequest) {
        registrationRequested = false;
        ApolloLogger.getInstance().i(TAG, "onUnregisteredService remote: " + remoteRequest);
    }
}
