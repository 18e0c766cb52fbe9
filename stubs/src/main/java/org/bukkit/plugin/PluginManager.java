// Stand-in for the server API: finds listeners' @EventHandler methods and calls them with the
// events that fit, from LOWEST to MONITOR priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                this.handlers.add(new Handler(listener, method, info));
            }
        }
        this.handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** A handler that throws fails the call, so a fault shows instead of being logged away. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(this.handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                || handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e instanceof InvocationTargetException t ? t.getCause() : e);
            }
        }
    }
}
