// Stand-in for the Paper API: whoever types a command (an Adventure Audience).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String node);
}
