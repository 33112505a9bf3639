package start;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * The host's part for services (the start only): Robolectric records startService, stopService and bindService;
 * here the app's services also run as Android runs them, on the main thread after the call: created once,
 * onStartCommand with the app's intent each start, onBind and the caller's onServiceConnected for a binding,
 * destroyed when stopped (stopService, stopSelf) and no longer bound, created again on the next start.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {
    private static final Map<ComponentName, Running> running = new ConcurrentHashMap<>();

    private static final class Running {
        final ServiceController<? extends Service> controller;
        final Map<ServiceConnection, Intent> connections = new HashMap<>();
        IBinder binder;
        boolean started;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        Intent intent = new Intent(service);
        onMain(() -> {
            Running r = runningFor(intent);
            r.started = true;
            r.controller.withIntent(intent).startCommand(0, ++r.lastStartId);
        });
        return name;
    }

    @Override
    @Implementation
    protected boolean stopService(Intent service) {
        boolean wasRunning = running.containsKey(service.getComponent());
        super.stopService(service);
        onMain(() -> stop(running.get(service.getComponent())));
        return wasRunning;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Intent intent = new Intent(service);
        onMain(() -> {
            Running r = runningFor(intent);
            if (r.connections.isEmpty() && r.binder == null) r.binder = r.controller.get().onBind(intent);
            r.connections.put(conn, intent);
            conn.onServiceConnected(intent.getComponent(), r.binder);
        });
        return true;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        return bindService(service, conn, flags);
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection conn) {
        onMain(() -> {
            for (Running r : running.values()) {
                Intent intent = r.connections.remove(conn);
                if (intent == null) continue;
                if (r.connections.isEmpty()) r.controller.get().onUnbind(intent);
                stop(r.started ? null : r);
                return;
            }
        });
    }

    /** The running service, created first if need be (put before onCreate: creating runs the main looper). */
    private static Running runningFor(Intent intent) {
        Running r = running.get(intent.getComponent());
        if (r != null) return r;
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            r = new Running(Robolectric.buildService(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No service " + intent.getComponent().getClassName(), e);
        }
        running.put(intent.getComponent(), r);
        System.out.println("Service created: " + intent.getComponent().getClassName());
        r.controller.create();
        return r;
    }

    /** Stopped: destroyed unless still bound (then when the last binding goes). */
    private static void stop(Running r) {
        if (r == null) return;
        r.started = false;
        if (!r.connections.isEmpty()) return;
        running.values().remove(r);
        System.out.println("Service destroyed: " + r.controller.get().getClass().getName());
        r.controller.destroy();
    }

    /** As Android delivers it: posted to the main thread; a service that throws is reported, as a crash would be. */
    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                System.out.println("Service error: " + e);
                e.printStackTrace(System.out);
            }
        });
    }

    /** A service's stopSelf stops it as stopService does; stopSelf(startId) only when that id is the last start's. */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        private Service service;

        @Override
        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            stopIfLast(-1);
        }

        @Override
        @Implementation
        protected void stopSelf(int startId) {
            super.stopSelf(startId);
            stopIfLast(startId);
        }

        @Override
        @Implementation
        protected boolean stopSelfResult(int startId) {
            super.stopSelfResult(startId);
            Running r = find();
            stopIfLast(startId);
            return r != null && (startId < 0 || startId == r.lastStartId);
        }

        private Running find() {
            for (Running r : running.values()) if (r.controller.get() == service) return r;
            return null;
        }

        private void stopIfLast(int startId) {
            onMain(() -> {
                Running r = find();
                if (r != null && (startId < 0 || startId == r.lastStartId)) stop(r);
            });
        }
    }
}
