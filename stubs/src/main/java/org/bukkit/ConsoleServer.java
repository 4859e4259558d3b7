// Stand-in for the Paper server: loads the plug-in from plugin.yml, then plays console lines against it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public final class ConsoleServer {

    private static PrintStream out = System.out;
    private static Map<String, String> permissionDefaults = new HashMap<>();

    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final ScoreboardManager scoreboards = new ScoreboardManager();
    /**
     * A new empty world on every construction, unlike a real server, which saves it, so tests
     * rebuild blocks with setblock after a restart.
     */
    final World world = new World("world");
    /** Every player seen since the start, by lower-case name. */
    final Map<String, Player> players = new LinkedHashMap<>();
    /** Commands by name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final JavaPlugin plugin;
    /** Names of the players seen before, kept across restarts as Paper's user cache is. */
    private final File usercache;
    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "console"; }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }
    };

    public static void main(String[] args) throws Exception {
        new ConsoleServer(new File("."), System.out)
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Creates the main class that plugin.yml names, with its data folder plugins/NAME under folder, and enables it. */
    public ConsoleServer(File folder, PrintStream output) throws ReflectiveOperationException, IOException {
        out = output;
        Bukkit.server = this;
        usercache = new File(folder, "usercache.txt");
        if (usercache.exists()) Files.readAllLines(usercache.toPath()).forEach(this::known);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");

        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, spec) -> {
            PluginCommand c = new PluginCommand(command);
            own.put(command, c);
            commands.put(command, c);
            Object aliases = spec.get("aliases");
            for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), c);
            }
        });
        permissionDefaults = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach(
                (node, spec) -> permissionDefaults.put(node, String.valueOf(spec.getOrDefault("default", "op"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[" + name + "] " + r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), own, logger);
        plugin.onEnable();
    }

    public static void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Whether plugin.yml's default for a node grants it; nodes it does not declare go to ops. */
    public static boolean grantsByDefault(String node, boolean op) {
        String def = permissionDefaults.getOrDefault(node, "op");
        return def.equals("true") || def.equals("op") && op || def.equals("not op") && !op;
    }

    /** Plays console lines until stop or the end of input, then disables the plug-in. */
    public void run(BufferedReader in) throws IOException, InterruptedException {
        // Time moves only on wait lines. Other lines run with no ticks between them, unlike a
        // server that ticks on its own 20 times a second.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            line = line.replaceAll("#.*", "");
            if (line.isBlank()) continue;
            try {
                handle(line);
            } catch (RuntimeException e) {
                print("[console] error in '" + line.trim() + "': " + e);
                e.printStackTrace(out);
            }
        }
        plugin.onDisable();
        // Names seen in this session and earlier ones, read back by the constructor, so a player
        // joining after a restart is already known.
        Files.write(usercache.toPath(), players.values().stream().map(Player::getName).toList());
    }

    private void handle(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                Player p = known(w[1]);
                p.setOnline(true);
                pluginManager.callEvent(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                Player p = online(w[1]);
                pluginManager.callEvent(new PlayerQuitEvent(p));
                p.closeInventory();
                p.setOnline(false);
            }
            case "op" -> known(w[1]).setOp(true);
            case "perm" -> known(w[1]).addPermission(w[2]);
            case "tab" -> command(sender(w[1]), line.stripLeading().split("\\s+", -1), 2, true);
            case "place" -> {
                Block b = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                if (verdict(new BlockPlaceEvent(b, online(w[1])))) b.setType(Material.valueOf(w[5].toUpperCase()));
            }
            case "break" -> {
                Block b = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                if (verdict(new BlockBreakEvent(b, online(w[1])))) b.setType(Material.AIR);
            }
            case "setblock" -> world.setTypeAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                    Material.valueOf(w[4].toUpperCase()));
            case "open" -> {
                Inventory chest = world.inventoryAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                if (chest == null) print("[console] no container there");
                else print(online(w[1]).openInventory(chest) == chest ? "allowed" : "cancelled");
            }
            case "click" -> {
                Player p = online(w[1]);
                if (p.getOpenInventory() == null) print("[console] " + p.getName() + " has nothing open");
                else verdict(new InventoryClickEvent(p, p.getOpenInventory()));
            }
            case "hit" -> verdict(new EntityDamageByEntityEvent(online(w[1]), online(w[2])));
            case "shoot" -> verdict(new EntityDamageByEntityEvent(new Projectile(online(w[1])), online(w[2])));
            // Each wait line runs the given number of ticks, with a 50 ms sleep after each one, so
            // code reading the wall clock sees about the same time pass as a real server would.
            case "wait" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    scheduler.tick();
                    Thread.sleep(50);
                }
            }
            case "board" -> board(online(w[1]));
            case "inv" -> inventory(online(w[1]));
            case "where" -> {
                Location l = online(w[1]).getLocation();
                print("[" + w[1] + "] at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ()
                        + " (" + world.getBiome(l) + ")");
            }
            case "biome" -> {
                Block top = world.getHighestBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                print("[world] " + w[1] + " " + w[2] + ": " + world.getBiome(top.getLocation())
                        + ", surface " + top.getType() + " at y=" + top.getLocation().getBlockY());
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown line");
                command(sender(w[0]), w, 1, false);
            }
        }
    }

    private Player known(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new Player(name, new Location(world, 0, 65, 0)));
    }

    private Player online(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : online(name);
    }

    private void command(CommandSender sender, String[] words, int at, boolean tab) {
        String label = words[at].substring(1).toLowerCase();
        PluginCommand command = commands.get(label);
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (command == null) sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        else if (tab) print("[" + sender.getName() + " tab] " + String.join(", ", command.tabComplete(sender, label, args)));
        else command.execute(sender, label, args);
    }

    /** Passes the event to the plug-in and prints whether it went through. */
    private boolean verdict(Event event) {
        pluginManager.callEvent(event);
        print(event.isCancelled() ? "cancelled" : "allowed");
        return !event.isCancelled();
    }

    private void board(Player p) {
        Objective sidebar = p.getScoreboard() == null ? null : p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            print("[" + p.getName() + " board] (none)");
            return;
        }
        print("[" + p.getName() + " board] " + plain(sidebar.displayName()));
        for (String entry : sidebar.entries()) {
            print("[" + p.getName() + " board] " + plain(LegacyComponentSerializer.legacySection().deserialize(entry)));
        }
    }

    private void inventory(Player p) {
        Inventory inv = p.getOpenInventory();
        if (inv == null) {
            print("[" + p.getName() + " inv] (nothing open)");
            return;
        }
        print("[" + p.getName() + " inv] " + plain(inv.title()));
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            Component name = item.getItemMeta().displayName();
            print("[" + p.getName() + " inv] " + slot + ": " + (name == null ? item.getType().toString() : plain(name)));
        }
    }
}
