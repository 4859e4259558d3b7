// Stand-in for the Paper API: marks a listener method that receives the event type of its parameter.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** Skip this handler once an earlier one has cancelled the event. */
    boolean ignoreCancelled() default false;
}
