// Stand-in for the system's media session service under Robolectric. Robolectric's
// ShadowMediaSessionManager puts a do-nothing ISessionManager into MediaSessionManager.mService and
// its ShadowMediaController keeps its own state, so no controller command reaches a session and no
// session state reaches a controller. Here the framework's own MediaSession and MediaController
// run, and the manager's service makes each session one binder that serves both of its sides, as
// the system service does between processes: what the session sets through ISession (metadata,
// playback state, queue, extras, flags, active...) is kept, answered to the controllers' reads and
// passed to every registered ISessionControllerCallback; each ISessionController call (sendCommand,
// play, pause, next, previous, seekTo, stop, skipToQueueItem, playFromMediaId...) goes to the
// session's ISessionCallback, and sendMediaButton to its onMediaButtonFromController. Both kinds
// of callbacks post to their handler's looper (the main looper here), so tests see them after
// shadowOf(getMainLooper()).idle().
package com.melsatro.host;

import android.content.Context;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(MediaSessionManager.class)
public class SessionService extends ShadowMediaSessionManager {
    @RealObject
    private MediaSessionManager manager;

    @Implementation
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        ReflectionHelpers.setField(manager, "mService", proxy(new Session(null), ISessionManager.class));
    }

    /** Replaces Robolectric's ShadowMediaController with nothing, so the framework's runs. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    private static Object proxy(Session session, Class<?>... types) {
        return Proxy.newProxyInstance(types[0].getClassLoader(), types, session);
    }

    /** One session: its ISession and ISessionController (the manager's service has no callback). */
    private static class Session implements InvocationHandler {
        private final ISessionCallback callback;
        private final Binder binder = new Binder();
        private final Map<String, Object> state = new HashMap<>();
        private final List<ISessionControllerCallback> controllers = new ArrayList<>();

        Session(ISessionCallback callback) {
            this.callback = callback;
        }

        @Override
        public synchronized Object invoke(Object self, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args == null) args = new Object[0];
            Class<?> type = method.getReturnType();
            switch (name) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return "Session " + state.get("Tag");
                case "asBinder": return binder;
                case "getController": return self;
                case "createSession": {
                    Session session = new Session((ISessionCallback) args[1]);
                    session.state.put("PackageName", args[0]);
                    session.state.put("Tag", args[2]);
                    session.state.put("SessionInfo", args[3]);
                    return proxy(session, ISession.class, ISessionController.class);
                }
                case "registerCallback": controllers.add((ISessionControllerCallback) args[1]); return null;
                case "unregisterCallback": controllers.remove(args[0]); return null;
                case "resetQueue": changed("Queue", null); return null;
                case "sendMediaButton":
                    // The system hands a controller's key to the session as a media button intent.
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                case "destroySession":
                    for (ISessionControllerCallback c : new ArrayList<>(controllers)) c.onSessionDestroyed();
                    return null;
            }
            if (name.startsWith("set") && method.getDeclaringClass() == ISession.class) {
                changed(name.substring(3), args[0]);
                return null;
            }
            if (name.startsWith("get")) {
                Object value = state.get(name.substring(3));
                if (value instanceof Number && type == long.class) return ((Number) value).longValue();
                return value != null ? value : empty(type);
            }
            // A controller's call: sendCommand -> onCommand, play -> onPlay, next -> onNext, ...,
            // each with the caller's package, pid and uid first, as the system service sends it.
            String target = name.equals("sendCommand") ? "onCommand" : name.equals("sendCustomAction") ? "onCustomAction"
                    : name.equals("skipToQueueItem") ? "onSkipToTrack" : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : ISessionCallback.class.getMethods()) {
                if (callback != null && m.getName().equals(target) && m.getParameterCount() == args.length + 2) {
                    Object[] sent = new Object[args.length + 2];
                    sent[0] = args[0];
                    sent[1] = Process.myPid();
                    sent[2] = Process.myUid();
                    System.arraycopy(args, 1, sent, 3, args.length - 1);
                    m.invoke(callback, sent);
                }
            }
            return empty(type);
        }

        /** Keeps what the session set and tells the controllers: setMetadata -> onMetadataChanged... */
        private void changed(String key, Object value) throws Exception {
            state.put(key, value);
            for (Method m : ISessionControllerCallback.class.getMethods()) {
                if (m.getName().equals("on" + key + "Changed")) {
                    for (ISessionControllerCallback c : new ArrayList<>(controllers)) m.invoke(c, value);
                }
            }
        }

        private static Object empty(Class<?> type) {
            if (type == boolean.class) return false;
            if (type == long.class) return 0L;
            if (type == int.class) return 0;
            return null;
        }
    }
}
