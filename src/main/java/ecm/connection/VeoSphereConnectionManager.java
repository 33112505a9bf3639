/*
 * Bridges the connected-app service controller, built once in getInstance, to the app's ECM data.
 * registrationRequested is the shared guard: it is set before register and cleared on failure or
 * unregistration, so the next sendConnectionState retries. On success the class asks for status
 * updates. Bus speed from onStatusUpdate goes to ECMDataManager, and raw messages go to
 * LMU3640GattBluetooth.processData.
 */
package ecm.connection;

import com.valdelin.mdt.cmfapi.CmfAppMsg;
import com.valdelin.mdt.cmfapi.CmfCAServiceController;
import com.valdelin.mdt.cmfapi.CmfLmuStatus;
import com.valdelin.mdt.cmfapi.CmfTypes;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;

import java.nio.charset.StandardCharsets;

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
    /**
     * Blocks a second register call while one is pending; it is not cleared on success, because
     * isRegistered then covers that case.
     */
    private boolean registrationRequested;

    public static synchronized VeoSphereConnectionManager getInstance() {
        if (instance == null) {
            instance = new VeoSphereConnectionManager();
            // Built inside the synchronized getInstance, with the singleton as its own callback
            // listener and device index 0.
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
            // The heartbeat is sent on every call, even right after a registration request and
            // before its answer.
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
        try {
            ApolloLogger.getInstance().d(TAG, "onRecievedServiceAppMessage");
            // The LMU's ECM line, the same "{"-separated fields its Bluetooth link carries.
            LMU3640GattBluetooth.getInstance().processData(new String(appMsg.getData(), StandardCharsets.US_ASCII));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VeoSphereConnectionManager.onRecievedServiceAppMessage: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onRegistrationFailed(int reason) {
        // Clearing the flag lets the next sendConnectionState call register again.
        registrationRequested = false;
        ApolloLogger.getInstance().i(TAG, "onRegistrationFailed: " + reason);
    }

    @Override
    public void onRegistrationSuccess(String serviceEventName) {
        ApolloLogger.getInstance().i(TAG, "onRegistrationSuccess: " + serviceEventName);
        // Status updates (with the vehicle bus speed) come only when asked for.
        controller.requestCAServiceStatusUpdates(0, CmfTypes.MessagePriority.UNACKNOWLEDGED.MessagePriorityByte());
    }

    @Override
    public void onStatusUpdate(CmfLmuStatus locateStat, float vbusSpeed) {
        try {
            ApolloLogger.getInstance().d(TAG, "onStatusUpdate vbusSpeed: " + vbusSpeed);
            // km/h, -1 when the bus gives none; passed on in whole mph as the device drivers do.
            if (vbusSpeed >= 0) {
                // Zero speed is passed on and only negative values are skipped; the (int) cast
                // drops the fraction, so a converted 62.9 becomes 62.
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((int) Utils.ConvertKmhToMPH(vbusSpeed)));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VeoSphereConnectionManager.onStatusUpdate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onUnregisteredService(boolean remoteRequest) {
        // Clears the guard whether the unregistration was remote or local, so the next heartbeat
        // call registers again.
        registrationRequested = false;
        ApolloLogger.getInstance().i(TAG, "onUnregisteredService remote: " + remoteRequest);
    }
}
