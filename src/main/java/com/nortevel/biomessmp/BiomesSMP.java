/*
 * Sets up the game when the plugin enables and tears it down when it disables. It prepares the
 * data folder and data.yml, then loads placed-block records and each manager before the listeners
 * and the /biomessmp command are wired to it. A once-per-second task then advances the game clock,
 * triggers leader rolls once the leader delay has passed, and refreshes the HUD. Other classes
 * reach the shared managers and the live data.yml contents through the getters. On disable it
 * stops the task and writes team, leader, placed-block and data.yml state back to disk.
 */
package com.nortevel.biomessmp;

import com.nortevel.biomessmp.command.BiomesSMPCommand;
import com.nortevel.biomessmp.game.GameManager;
import com.nortevel.biomessmp.gui.WheelGui;
import com.nortevel.biomessmp.hud.HudManager;
import com.nortevel.biomessmp.leader.LeaderManager;
import com.nortevel.biomessmp.listener.CombatListener;
import com.nortevel.biomessmp.listener.PlayerListener;
import com.nortevel.biomessmp.listener.ProtectionListener;
import com.nortevel.biomessmp.protect.PlacedBlocks;
import com.nortevel.biomessmp.team.TeamManager;
import com.nortevel.biomessmp.zone.ZoneManager;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * BiomesSMP — main plugin class. Owns all the managers, runs the 1s ticker that
 * drives the game clock / leader rolls / HUD, and exposes a few getters the rest
 * of the code reaches for.
 */
public final class BiomesSMP extends JavaPlugin {

    /**
     * data.yml location and its parsed contents. loadData fills both at enable, getData hands out
     * the live object, and saveData writes that same object back to this file.
     */
    private File dataFile;
    private FileConfiguration data;
    /**
     * Kept as a field so onDisable writes placed-block records back to the same file they were
     * loaded from.
     */
    private File placedFile;

    private PlacedBlocks placedBlocks;
    private ZoneManager zoneManager;
    private TeamManager teamManager;
    private GameManager gameManager;
    private HudManager hudManager;
    private WheelGui wheelGui;
    private LeaderManager leaderManager;

    /**
     * Handle to the repeating task, kept so onDisable can cancel it.
     */
    private BukkitTask ticker;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when none exists yet. loadData runs
        // before any manager is built, so getData already returns a loaded configuration when they
        // are constructed.
        saveDefaultConfig();
        loadData();

        this.placedFile = new File(getDataFolder(), "placed.dat");
        this.placedBlocks = new PlacedBlocks();
        placedBlocks.load(placedFile);

        // load manager state before registering listeners
        this.zoneManager = new ZoneManager(this);
        zoneManager.load();

        this.teamManager = new TeamManager(this);
        teamManager.load();

        this.gameManager = new GameManager(this);
        gameManager.load();

        this.leaderManager = new LeaderManager(this);
        leaderManager.load();

        this.hudManager = new HudManager(this);
        this.wheelGui = new WheelGui(this);

        // listeners
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ProtectionListener(this), this);
        Bukkit.getPluginManager().registerEvents(new CombatListener(this), this);

        // command
        BiomesSMPCommand cmd = new BiomesSMPCommand(this);
        // getCommand returns null when plugin.yml does not declare the command. The check keeps
        // enable from failing in that case, though the command is then left unbound.
        if (getCommand("biomessmp") != null) {
            getCommand("biomessmp").setExecutor(cmd);
            getCommand("biomessmp").setTabCompleter(cmd);
        }

        // 1 Hz ticker — game clock, leader rolls, HUD
        this.ticker = Bukkit.getScheduler().runTaskTimer(this, () -> {
            gameManager.tick();
            // No leader roll happens until the game clock reaches the leader delay. After that,
            // rollIfNeeded is called every second. For example, with a 30-minute delay the first
            // call comes on the tick where elapsed time reaches 1,800,000 ms.
            if (gameManager.elapsedMillis() >= gameManager.leaderDelayMillis()) {
                leaderManager.rollIfNeeded();
            }
            hudManager.updateAll();
        }, 20L, 20L);

        // show the HUD to assigned players already online
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (teamManager.isAssigned(p.getUniqueId())) hudManager.show(p);
        }

        getLogger().info("BiomesSMP enabled — " + zoneManager.ids().size()
                + " biomes, phase " + gameManager.phase() + ".");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onDisable can still run after onEnable stopped
        // partway, before the later fields were set.
        if (ticker != null) ticker.cancel();
        if (teamManager != null) teamManager.save();
        if (leaderManager != null) leaderManager.save();
        try {
            // A failure here is caught and logged, so saveData below still runs.
            if (placedBlocks != null) placedBlocks.save(placedFile);
        } catch (IOException e) {
            getLogger().severe("Could not save placed.dat: " + e.getMessage());
        }
        saveData();
    }

    // --- data.yml helpers ---------------------------------------------------

    private void loadData() {
        dataFile = new File(getDataFolder(), "data.yml");
        // mkdirs creates any missing parent folders. If createNewFile then fails, the error is
        // only logged and loading carries on.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create data.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    public FileConfiguration getData() {
        return data;
    }

    public void saveData() {
        try {
            // I/O errors are logged and not thrown, so callers such as onDisable continue after a
            // failed write.
            data.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }

    // --- getters ------------------------------------------------------------

    public ZoneManager zones() { return zoneManager; }
    public TeamManager teams() { return teamManager; }
    public GameManager game() { return gameManager; }
    public HudManager hud() { return hudManager; }
    public WheelGui wheel() { return wheelGui; }
    public LeaderManager leaders() { return leaderManager; }
    public PlacedBlocks placed() { return placedBlocks; }
}
