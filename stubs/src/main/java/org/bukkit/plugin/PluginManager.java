// Stand-in for the Paper API: registers listeners and passes each event to the handlers that take it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, boolean ignoreCancelled) { }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, h.ignoreCancelled()));
        }
    }

    /**
     * Handlers run in registration order with no priorities, and a handler's exception stops the
     * rest and is thrown; Paper logs it and goes on.
     */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || h.ignoreCancelled && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.listener.getClass().getSimpleName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }
}
