package com.nortevel.biomessmp.game;

/** The current phase of the server-wide match. */
public enum GamePhase {
    /** Building phase: the countdown to the Final Battle is running. */
    BUILD,
    /** Final Battle: every biome is an enemy and players are warped to 0,0. */
    BATTLE
}
