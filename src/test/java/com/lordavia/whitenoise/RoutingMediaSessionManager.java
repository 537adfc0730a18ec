/*
 * Stands in for the session service within one process. createSession returns a proxy ISession
 * whose controller proxy forwards play, pause, stop, next, previous and custom actions to the
 * session's callback, reporting the app package, this pid and this uid. When the session sets
 * metadata, it is stored and pushed to every controller registered under the controller binder.
 * RoutingMediaController registers under its token's binder, which is that same binder, so a
 * controller made later still gets the last metadata. Both maps are static, so all sessions share
 * them, and every access goes through the class lock.
 */
package com.lordavia.whitenoise;

import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric has no media session service, so a controller's commands reach no session. This
 * shadow stands in for that service in one process: the session it makes hands the controller's
 * transport controls and custom actions to the session's own callback, and the metadata the
 * session sets to its controllers (RoutingMediaController).
 */
@Implements(value = MediaSessionManager.class, isInAndroidSdk = false)
public class RoutingMediaSessionManager extends ShadowMediaSessionManager {
    /**
     * The last metadata for each controller binder, kept so that a controller which registers
     * later starts with it.
     */
    private static final Map<IBinder, MediaMetadata> METADATA = new HashMap<>();
    private static final Map<IBinder, List<ShadowMediaController>> CONTROLLERS = new HashMap<>();

    static synchronized void register(IBinder session, ShadowMediaController controller) {
        CONTROLLERS.computeIfAbsent(session, k -> new ArrayList<>()).add(controller);
        // Gives null when the session has not set metadata yet.
        controller.setMetadata(METADATA.get(session));
    }

    private static synchronized void publish(IBinder session, MediaMetadata metadata) {
        METADATA.put(session, metadata);
        // With no controllers registered, publishing only stores the metadata.
        for (ShadowMediaController controller : CONTROLLERS.getOrDefault(session, new ArrayList<>())) {
            controller.setMetadata(metadata);
            // Sets the value that getMetadata returns and also fires the metadata listeners.
            controller.executeOnMetadataChanged(metadata);
        }
    }

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        // A fixed package name is reported to every callback, whichever caller sent the command.
        String pkg = "com.lordavia.whitenoise";
        int pid = Process.myPid();
        int uid = Process.myUid();
        Binder controllerBinder = new Binder();
        ISessionController controller = proxy(ISessionController.class, (p, m, a) -> {
            switch (m.getName()) {
                case "asBinder":
                    return controllerBinder;
                case "getPackageName":
                    return pkg;
                case "getTag":
                    return tag;
                case "play":
                    callback.onPlay(pkg, pid, uid);
                    return null;
                case "pause":
                    callback.onPause(pkg, pid, uid);
                    return null;
                case "stop":
                    callback.onStop(pkg, pid, uid);
                    return null;
                case "next":
                    callback.onNext(pkg, pid, uid);
                    return null;
                case "previous":
                    callback.onPrevious(pkg, pid, uid);
                    return null;
                case "sendCustomAction":
                    // Arguments 1 and 2 of the call are the action name and its extras.
                    callback.onCustomAction(pkg, pid, uid, (String) a[1], (Bundle) a[2]);
                    return null;
                default:
                    // Any other call gets a default value instead of an exception.
                    return defaultValue(m.getReturnType());
            }
        });
        Binder sessionBinder = new Binder();
        return proxy(ISession.class, (p, m, a) -> {
            switch (m.getName()) {
                case "asBinder":
                    return sessionBinder;
                case "getController":
                    return controller;
                case "setMetadata":
                    // Keyed by the controller binder, not the session binder, because that is the
                    // key controllers register under.
                    publish(controllerBinder, (MediaMetadata) a[0]);
                    return null;
                default:
                    return defaultValue(m.getReturnType());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * A proxy method with a primitive return type cannot return null without a
     * NullPointerException, so boolean, int, long and float get zero values.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
