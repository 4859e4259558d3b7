package com.nortevel.biomessmp.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Turns text with '&' colour codes into an Adventure component. */
public final class Msg {

    private Msg() {
    }

    /**
     * Only '&' codes are read; any other text, '§' codes included, stays literal.
     */
    public static Component of(String legacy) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(legacy);
    }
}
