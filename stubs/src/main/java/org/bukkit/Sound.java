// Stand-in for the Paper API: the sounds that BiomesSMP plays (the console does not print them).
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK,
    UI_TOAST_CHALLENGE_COMPLETE
}
