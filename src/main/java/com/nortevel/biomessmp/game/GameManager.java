package com.nortevel.biomessmp.game;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;

import java.time.Duration;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Owns the game clock and the {@link GamePhase}. The clock starts the first
 * time the plugin loads and persists its epoch in the plugin data, so restarts
 * never reset the countdown. Broadcasts countdown announcements and triggers the
 * Final Battle when time runs out (or when an admin forces it).
 */
public final class GameManager {

    private final BiomesSMP plugin;

    private long startMillis;       // epoch when the game began
    private long durationMillis;    // configured length of the building phase
    private long leaderDelayMillis; // configured grace before team leaders are rolled
    private GamePhase phase = GamePhase.BUILD;

    /** Countdown thresholds (seconds) at which to announce. */
    private static final long[] ANNOUNCE = {604800, 259200, 86400, 43200, 3600, 600,
            300, 60, 30, 10, 5, 4, 3, 2, 1};
    /** Last remaining seconds observed, used to detect threshold crossings between ticks. */
    private long lastSeen = Long.MAX_VALUE;

    public GameManager(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /** Call once the config + data are loaded. */
    public void load() {
        // Fractional days are allowed. For example, 14 gives 1,209,600,000 ms and 0.5 gives
        // 43,200,000 ms.
        this.durationMillis = (long) (plugin.getConfig().getDouble("game.duration-days", 14) * 86_400_000L);
        // Fractional minutes are allowed. The default of 60 gives 3,600,000 ms.
        this.leaderDelayMillis = (long) (plugin.getConfig().getDouble("game.leader-delay-minutes", 60) * 60_000.0);

        long now = System.currentTimeMillis();
        startMillis = plugin.getData().getLong("game.start", 0L);
        // A missing or non-positive saved epoch means no game has begun. Start now and save at
        // once, so the next restart keeps this epoch.
        if (startMillis <= 0) {
            startMillis = now;
            plugin.getData().set("game.start", startMillis);
            plugin.saveData();
            plugin.getLogger().info("Game clock started now; battle in "
                    + plugin.getConfig().getDouble("game.duration-days", 14) + " days.");
        }

        // Anything other than "BATTLE", including null or an unknown value, loads as BUILD.
        String savedPhase = plugin.getData().getString("game.phase", null);
        // Time that ran out meanwhile starts the battle at the next tick, with its warp and announcement.
        if ("BATTLE".equalsIgnoreCase(savedPhase)) {
            phase = GamePhase.BATTLE;
        } else {
            phase = GamePhase.BUILD;
        }
        // Don't re-announce thresholds already crossed before this load.
        lastSeen = Math.max(0, remainingSeconds());
    }

    public GamePhase phase() { return phase; }
    public boolean isBattle() { return phase == GamePhase.BATTLE; }

    public long remainingMillis() {
        // This is clamped at 0, so it never goes negative after the deadline.
        return Math.max(0, (startMillis + durationMillis) - System.currentTimeMillis());
    }

    public long remainingSeconds() {
        return remainingMillis() / 1000L;
    }

    /** Milliseconds elapsed since the game clock started. */
    public long elapsedMillis() {
        return System.currentTimeMillis() - startMillis;
    }

    /** The configured grace before team leaders are rolled. */
    public long leaderDelayMillis() { return leaderDelayMillis; }

    /** Whole seconds until team leaders must be rolled (0 once time is up). */
    public long secondsUntilLeaders() {
        // Division truncates before the clamp. For example, 90,500 ms left gives 90, and an
        // overdue value gives 0.
        return Math.max(0, (leaderDelayMillis - elapsedMillis()) / 1000L);
    }

    /** Called periodically from the game tick. */
    public void tick() {
        // Once in battle, countdown announcements stop for good.
        if (phase == GamePhase.BATTLE) return;
        long secs = remainingSeconds();

        // Fire the highest unseen threshold we just crossed.
        for (long mark : ANNOUNCE) {
            // ANNOUNCE is in descending order, so the first match is the highest threshold
            // crossed. Only one fires per tick: going from 65 to 25 announces 60 and never 30.
            if (lastSeen > mark && secs <= mark) {
                announceCountdown(mark);
                break;
            }
        }
        lastSeen = secs;

        // This checks milliseconds, not seconds. The seconds value already reads 0 with up to 999
        // ms still left.
        if (remainingMillis() <= 0) startBattle(false);
    }

    private void announceCountdown(long seconds) {
        String msg;
        // For example, 604800 reads "7 day(s)", 43200 reads "12 hour(s)" and 600 reads "10
        // minute(s)". Only the last minute shows raw seconds.
        if (seconds >= 86400) {
            msg = "&c" + (seconds / 86400) + " day(s) &7until the &cFinal Battle&7!";
        } else if (seconds >= 3600) {
            msg = "&c" + (seconds / 3600) + " hour(s) &7until the &cFinal Battle&7!";
        } else if (seconds >= 60) {
            msg = "&c" + (seconds / 60) + " minute(s) &7until the &cFinal Battle&7!";
        } else {
            msg = "&4&l" + seconds + "&7...";
        }
        Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] " + msg));
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The pitch drops for the final ten seconds.
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING,
                    0.6f, seconds <= 10 ? 0.6f : 1.2f);
        }
    }

    /** Flip to BATTLE: roll leaders, warp players to 0,0 and announce it. */
    public void startBattle(boolean forced) {
        // The tick and an admin can both call this, so a second call does nothing. The phase is
        // set first so re-entry stops here.
        if (phase == GamePhase.BATTLE) return;
        phase = GamePhase.BATTLE;
        if (forced) {
            // Set the clock to already-expired so restarts know the battle began.
            startMillis = System.currentTimeMillis() - durationMillis;
            plugin.getData().set("game.start", startMillis);
        }
        // The phase is saved before leaders are rolled and players are moved.
        plugin.getData().set("game.phase", "BATTLE");
        plugin.saveData();

        plugin.leaders().rollIfNeeded();
        teleportAllToArena();

        Title title = Title.title(Msg.of("&4&lTHE FINAL BATTLE"),
                Msg.of("&cAll biomes may now fight \u2014 no more borders!"),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(4), Duration.ofSeconds(1)));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.showTitle(title);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
        }
        Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] &4&lThe Final Battle has begun! "
                + "&cBuild limits are lifted, every biome is now an enemy, and all players have been warped to 0,0."));
        plugin.getLogger().info("BATTLE phase started" + (forced ? " (forced by admin)." : "."));
    }

    private void teleportAllToArena() {
        // With no zone world, nobody is moved, but the title and broadcast still go out.
        World world = plugin.zones().world();
        if (world == null) return;
        // Add 0.5 to land in the block centre and 1 to stand on top of the highest block.
        Location arena = world.getHighestBlockAt(0, 0).getLocation().add(0.5, 1, 0.5);
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Warp to 0,0 for everyone, biome-assigned or not.
            p.teleport(arena);
        }
    }

    /** Admin utility — restart the building clock. */
    public void reset() {
        // Only the clock and phase are reset. Teams and leaders are left untouched.
        startMillis = System.currentTimeMillis();
        phase = GamePhase.BUILD;
        // This uses the full new duration, so thresholds fire afresh as each one is crossed.
        lastSeen = remainingSeconds();
        plugin.getData().set("game.start", startMillis);
        plugin.getData().set("game.phase", "BUILD");
        plugin.saveData();
    }

    /** Human-readable remaining time, e.g. "12d 4h 10m". */
    public String formatRemaining() {
        long s = remainingSeconds();
        // For example, 1,051,800 s gives 12d 4h 10m. Seconds are dropped once there are days.
        long d = s / 86400, h = (s % 86400) / 3600, m = (s % 3600) / 60, sec = s % 60;
        if (d > 0) return d + "d " + h + "h " + m + "m";
        if (h > 0) return h + "h " + m + "m " + sec + "s";
        if (m > 0) return m + "m " + sec + "s";
        return sec + "s";
    }
}
