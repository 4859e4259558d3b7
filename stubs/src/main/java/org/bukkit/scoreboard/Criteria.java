// Stand-in for the Paper API: how an objective's scores change; here only set by the plug-in.
package org.bukkit.scoreboard;

public enum Criteria {
    DUMMY
}
