/*
 * Handles every /biomessmp subcommand and its tab completion. onCommand lower-cases the first
 * argument and dispatches it to a private handler, which sends replies through Msg.of. The info,
 * tp, wheel and bare leader handlers are open to everyone; the rest first check the
 * biomessmp.admin permission. The handlers do no bookkeeping of their own: they read and change
 * state only through the plugin's team, zone, leader, game, wheel, HUD and placed-block managers,
 * and call hud().updateAll after leader or phase changes so displays pick them up. Tab completion
 * offers subcommands, player names, leader actions and zone ids depending on the argument
 * position.
 */
package com.nortevel.biomessmp.command;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;
import com.nortevel.biomessmp.zone.BiomeTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /bb info, /bb tp, /bb wheel, /bb leader — open to all.
 * Admin only (biomessmp.admin): roll <player>, reroll <player|all>, leader roll|set|clear,
 * reload, reset, battle, assign <player> <biome>.
 */
public final class BiomesSMPCommand implements CommandExecutor, TabCompleter {

    private final BiomesSMP plugin;

    public BiomesSMPCommand(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            info(sender);
            return true;
        }

        // Lower-casing makes subcommand names case-insensitive. The aliases leaders and
        // startbattle are accepted here but never offered by tab completion.
        switch (args[0].toLowerCase()) {
            case "info" -> info(sender);
            case "tp" -> tp(sender);
            case "wheel" -> wheel(sender);
            case "roll" -> roll(sender, args);
            case "reroll" -> reroll(sender, args);
            case "leader", "leaders" -> leader(sender, args);
            case "reload" -> reload(sender);
            case "reset" -> reset(sender);
            case "startbattle", "battle" -> startBattle(sender);
            case "assign" -> assign(sender, args);
            default -> sender.sendMessage(Msg.of(
                    "&cUnknown subcommand. &7/bb <info|tp|wheel|roll|reroll|leader|reload|reset|battle|assign>"));
        }
        // The method always returns true, so Bukkit never prints the plugin.yml usage text, even
        // for an unknown subcommand.
        return true;
    }

    // --- subcommands --------------------------------------------------------

    private void info(CommandSender sender) {
        sender.sendMessage(Msg.of("&8&m                    "));
        sender.sendMessage(Msg.of("&c&l⚔ BIOMES SMP"));
        sender.sendMessage(Msg.of("&7Phase: " + (plugin.game().isBattle()
                ? "&4&lFINAL BATTLE"
                : "&aBuild &7(&e" + plugin.game().formatRemaining() + " &7left)")));

        // Console senders see only the phase lines; the biome, teammate and leader lines need a
        // Player.
        if (sender instanceof Player player) {
            String biome = plugin.teams().biomeOf(player);
            if (biome == null) {
                sender.sendMessage(Msg.of("&7You haven't rolled a biome yet."));
            } else {
                BiomeTheme theme = BiomeTheme.get(biome);
                sender.sendMessage(Msg.of("&7Your biome: " + theme.legacyName));
                sender.sendMessage(Msg.of("&7Teammates online: &f"
                        + plugin.teams().teammates(player).size()
                        + " &7/ total &f"
                        + plugin.teams().teamSize(biome)));

                UUID leader = plugin.leaders().leaderOf(biome);
                // When no leader exists yet, a countdown is shown only during the build phase.
                // During the battle phase nothing is printed in its place.
                if (leader != null) {
                    sender.sendMessage(Msg.of("&7Team leader: &6"
                            + plugin.leaders().nameFor(leader)
                            + (leader.equals(player.getUniqueId()) ? " &7(that's you!)" : "")));
                } else if (!plugin.game().isBattle()) {
                    // Seconds are rounded up to whole minutes, so any remaining part-minute counts
                    // as a full one. For example, 61 s gives (61+59)/60 = 2, 60 s gives 119/60 =
                    // 1, and 0 s gives 0.
                    long mins = (plugin.game().secondsUntilLeaders() + 59L) / 60L;
                    sender.sendMessage(Msg.of("&7Team leader rolled in: &e" + mins + "m"));
                }
            }
        }
        sender.sendMessage(Msg.of("&8&m                    "));
    }

    private void tp(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(Msg.of("&cPlayers only.")); return; }
        String biome = plugin.teams().biomeOf(player);
        if (biome == null) { sender.sendMessage(Msg.of("&cYou haven't rolled a biome yet.")); return; }
        Location spawn = plugin.zones().spawnFor(biome);
        // If the zone has no spawn, nothing happens and the player gets no message.
        if (spawn != null) {
            player.teleport(spawn);
            player.sendMessage(Msg.of("&aTeleported to your biome."));
        }
    }

    private void wheel(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(Msg.of("&cPlayers only.")); return; }
        // Assigned players cannot open the wheel again, but admins can reopen it at any time.
        if (plugin.teams().isAssigned(player.getUniqueId()) && !player.hasPermission("biomessmp.admin")) {
            sender.sendMessage(Msg.of("&cYou've already rolled a biome."));
            return;
        }
        plugin.wheel().open(player);
    }

    // --- admin --------------------------------------------------------------

    private void roll(CommandSender sender, String[] args) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        if (args.length < 2) { sender.sendMessage(Msg.of("&7Usage: /bb roll <player>")); return; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { sender.sendMessage(Msg.of("&cPlayer not online.")); return; }
        // roll goes through the same wheel().reroll call as reroll; the two differ only in reply
        // text and the all option.
        plugin.wheel().reroll(target);
        sender.sendMessage(Msg.of("&aSpinning the wheel for &f" + target.getName() + "&a."));
    }

    private void reroll(CommandSender sender, String[] args) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        if (args.length < 2) { sender.sendMessage(Msg.of("&7Usage: /bb reroll <player|all>")); return; }
        if (args[1].equalsIgnoreCase("all")) {
            int n = 0;
            // n counts every online player passed to reroll, whether or not they had a biome
            // before.
            for (Player p : Bukkit.getOnlinePlayers()) {
                plugin.wheel().reroll(p);
                n++;
            }
            Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] &eEveryone is re-rolling their biome!"));
            sender.sendMessage(Msg.of("&aRe-rolling all &f" + n + " &aonline players."));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { sender.sendMessage(Msg.of("&cPlayer not online.")); return; }
        plugin.wheel().reroll(target);
        sender.sendMessage(Msg.of("&aRe-rolling &f" + target.getName() + "&a."));
    }

    /** /bb leader [roll|set <player>|clear] — show, roll, set, or clear team leaders. */
    private void leader(CommandSender sender, String[] args) {
        // Listing leaders needs no permission; only the roll, set and clear actions check for
        // admin.
        if (args.length < 2) {
            showLeaders(sender);
            return;
        }
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }

        switch (args[1].toLowerCase()) {
            case "roll" -> {
                // rollAll is passed true here, and the HUD is refreshed at once so the new leaders
                // show up without waiting for the ticker.
                plugin.leaders().rollAll(true);
                plugin.hud().updateAll();
                sender.sendMessage(Msg.of("&aTeam leaders rolled."));
            }
            case "set" -> {
                if (args.length < 3) {
                    sender.sendMessage(Msg.of("&7Usage: /bb leader set <player>"));
                    return;
                }
                Player target = Bukkit.getPlayerExact(args[2]);
                if (target == null) { sender.sendMessage(Msg.of("&cPlayer not online.")); return; }
                String biome = plugin.teams().biomeOf(target);
                // A leader can only be set for a player who already has a biome, because the biome
                // is what chooses which team's leader is replaced.
                if (biome == null) {
                    sender.sendMessage(Msg.of("&cThat player hasn't rolled a biome yet."));
                    return;
                }
                plugin.leaders().setLeader(biome, target.getUniqueId());
                plugin.hud().updateAll();
                sender.sendMessage(Msg.of("&aSet &f" + target.getName() + " &aas "
                        + BiomeTheme.get(biome).legacyName + " &aleader."));
            }
            case "clear" -> {
                plugin.leaders().clear();
                plugin.hud().updateAll();
                sender.sendMessage(Msg.of("&aLeaders cleared; they will roll again after the leader delay."));
            }
            default -> sender.sendMessage(Msg.of("&7Usage: /bb leader [roll|set <player>|clear]"));
        }
    }

    private void showLeaders(CommandSender sender) {
        sender.sendMessage(Msg.of("&6&l★ Team Leaders ★"));
        boolean any = false;
        // Walks zone ids in the order zones().ids() returns them, printing only biomes that have a
        // leader.
        for (String id : plugin.zones().ids()) {
            UUID l = plugin.leaders().leaderOf(id);
            if (l != null) {
                any = true;
                sender.sendMessage(Msg.of("  " + BiomeTheme.get(id).legacyName
                        + "&7: &6" + plugin.leaders().nameFor(l)));
            }
        }
        // The fallback countdown is printed whether or not the battle phase has started, using the
        // same round-up-to-minutes rule as info.
        if (!any) {
            long mins = (plugin.game().secondsUntilLeaders() + 59L) / 60L;
            sender.sendMessage(Msg.of("&7No leaders yet — rolling in &e" + mins + "m&7."));
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        // Only config, zones and game settings are reloaded. Team and leader data stay as they are
        // in memory.
        plugin.reloadConfig();
        plugin.zones().load();
        plugin.game().load();
        plugin.hud().updateAll();
        sender.sendMessage(Msg.of("&aBiomesSMP config + zones reloaded."));
    }

    private void reset(CommandSender sender) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        // Teams, leaders, placed blocks and the clock are all cleared before the HUD is shown
        // again to every online player, so the HUD reflects the cleared state.
        plugin.teams().clearAll();
        plugin.leaders().clear();
        plugin.placed().clear();
        plugin.game().reset();
        for (Player p : Bukkit.getOnlinePlayers()) plugin.hud().show(p);
        Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] &eThe game has been reset! Rejoin to spin again."));
        sender.sendMessage(Msg.of("&aGame reset: all teams cleared and clock restarted."));
        sender.sendMessage(Msg.of("&7Tell players to run &e/bb wheel &7to re-roll."));
    }

    /**
     * Start the final battle now: roll team leaders immediately and warp everyone to 0,0.
     */
    private void startBattle(CommandSender sender) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        // This guard stops the battle from being started a second time while it is already
        // running.
        if (plugin.game().isBattle()) {
            sender.sendMessage(Msg.of("&cThe battle is already underway."));
            return;
        }
        plugin.game().startBattle(true);
        plugin.hud().updateAll();
        sender.sendMessage(Msg.of("&aFinal battle started: leaders rolled and all players warped to 0,0."));
    }

    /**
     * /bb assign <player> <biome> — manually force a player onto a specific biome.
     */
    private void assign(CommandSender sender, String[] args) {
        if (!sender.hasPermission("biomessmp.admin")) { noPerm(sender); return; }
        if (args.length < 3) {
            sender.sendMessage(Msg.of("&7Usage: /bb assign <player> <biome>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { sender.sendMessage(Msg.of("&cPlayer not online.")); return; }
        // The biome argument is upper-cased before the existence check, so it matches, and is
        // stored as, the upper-case form of whatever was typed.
        String biome = args[2].toUpperCase();
        if (!plugin.zones().exists(biome)) {
            sender.sendMessage(Msg.of("&cUnknown biome. Options: &7"
                    + String.join(", ", plugin.zones().ids())));
            return;
        }
        plugin.teams().assign(target.getUniqueId(), biome);
        // The assignment is kept even when the zone has no spawn; in that case the teleport is
        // simply skipped.
        Location spawn = plugin.zones().spawnFor(biome);
        if (spawn != null) target.teleport(spawn);
        plugin.hud().show(target);
        BiomeTheme theme = BiomeTheme.get(biome);
        target.sendMessage(Msg.of("&7You were assigned to " + theme.legacyName + "&7."));
        sender.sendMessage(Msg.of("&aAssigned &f" + target.getName()
                + " &ato " + theme.legacyName + "&a."));
    }

    private void noPerm(CommandSender sender) {
        sender.sendMessage(Msg.of("&cYou don't have permission."));
    }

    // --- tab completion -----------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Admin-only subcommands are suggested only to senders with the admin permission.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList("info", "tp", "wheel", "leader"));
            if (sender.hasPermission("biomessmp.admin")) {
                subs.addAll(Arrays.asList("roll", "reroll", "reload", "reset", "battle", "assign"));
            }
            return filter(subs, args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("assign") || sub.equals("roll")) return filter(onlineNames(), args[1]);
            if (sub.equals("reroll")) {
                List<String> opts = new ArrayList<>();
                opts.add("all");
                opts.addAll(onlineNames());
                return filter(opts, args[1]);
            }
            // Leader actions are suggested to anyone, even though running them needs admin.
            if (sub.equals("leader") || sub.equals("leaders")) {
                return filter(Arrays.asList("roll", "set", "clear"), args[1]);
            }
        }
        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("assign")) return filter(plugin.zones().ids(), args[2]);
            if ((args[0].equalsIgnoreCase("leader") || args[0].equalsIgnoreCase("leaders"))
                    && args[1].equalsIgnoreCase("set")) {
                return filter(onlineNames(), args[2]);
            }
        }
        // Returning an empty list, rather than null, stops Bukkit from falling back to suggesting
        // online player names.
        return new ArrayList<>();
    }

    private List<String> onlineNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return names;
    }

    /**
     * Matches by case-insensitive prefix and keeps the original order and spelling. For example,
     * prefix Re keeps reroll, reload and reset, while an empty prefix keeps every option.
     */
    private List<String> filter(List<String> options, String prefix) {
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.toLowerCase().startsWith(prefix.toLowerCase())) out.add(o);
        }
        return out;
    }
}
