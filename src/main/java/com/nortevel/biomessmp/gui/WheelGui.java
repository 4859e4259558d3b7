package com.nortevel.biomessmp.gui;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;
import com.nortevel.biomessmp.zone.BiomeTheme;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The "Wheel of Fortune" biome roulette. The choice is randomised among the
 * biomes that currently have the fewest members, with an animation that
 * decelerates and lands on the result. Players who disconnect mid-spin lose
 * their reservation and are not assigned.
 */
public final class WheelGui implements InventoryHolder {

    /**
     * The inventory has three rows of nine slots.
     */
    private static final int SIZE = 27;
    /**
     * This is the middle slot of the middle row, which the red markers point at.
     */
    private static final int CENTER = 13;
    /**
     * The strip is the whole middle row. Index 4 of it is CENTER.
     */
    private static final int[] STRIP = {9, 10, 11, 12, 13, 14, 15, 16, 17};

    private final BiomesSMP plugin;
    private final Random random = new Random();
    private final Set<UUID> spinning = new HashSet<>();

    /** Creates a fresh wheel inventory held by this GUI. */
    @Override
    public Inventory getInventory() {
        // Each call builds a new inventory, so every spinner gets their own wheel.
        return Bukkit.createInventory(this, SIZE, Msg.of("&c&l\u2694 &fSpin for your Biome &c&l\u2694"));
    }

    public WheelGui(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    public boolean isSpinning(UUID id) {
        return spinning.contains(id);
    }

    /**
     * This records which biome each spinner is counted into until they land or disconnect.
     */
    private final Map<UUID, String> reserved = new HashMap<>();
    // Provisional counts for spins in progress (cleared once the spinner lands).
    private final Map<String, Integer> pending = new HashMap<>();

    /**
     * Remove a player from their current biome and immediately re-open the wheel
     * so they can spin for a new one.
     */
    public void reroll(Player player) {
        // Ignored mid-spin, so the running spin's reservation and assignment stay intact.
        if (spinning.contains(player.getUniqueId())) return; // mid-spin
        plugin.leaders().removeIfLeader(player.getUniqueId());
        plugin.teams().unassign(player.getUniqueId());
        open(player);
    }

    public void open(Player player) {
        // This stops a second open from stacking another spin chain and reservation.
        if (spinning.contains(player.getUniqueId())) return;

        List<String> biomes = plugin.zones().ids();
        // An empty list would break random.nextInt and the modulo arithmetic further on.
        if (biomes.isEmpty()) {
            player.sendMessage(Msg.of("&cNo biomes are configured \u2014 ask an admin."));
            return;
        }

        Inventory inv = getInventory();
        decorate(inv);
        player.openInventory(inv);
        spinning.add(player.getUniqueId());

        player.showTitle(Title.title(Msg.of("&e&lSpinning..."),
                Msg.of("&7Your biome is being chosen!"),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(400))));

        // The target is picked before reserving, so this spinner's own seat does not skew the
        // choice.
        int target = pickBalancedTarget(biomes);
        // Hold this spinner's seat in the biome they rolled so a simultaneous spin
        // sees true counts and can't be piled into the same biome.
        reserve(player.getUniqueId(), biomes.get(target));
        // This is three full laps plus the target index, so the last frame lands on target. For
        // example, with 5 biomes and target 2, step 17 gives 17 % 5 = 2.
        int totalSteps = biomes.size() * 3 + target;
        runSpin(player, inv, biomes, target, totalSteps);
    }

    /** Picks a random biome from those with the smallest effective (assigned + reserved) size. */
    private int pickBalancedTarget(List<String> biomes) {
        // Ties at the minimum are broken at random. For example, counts of 3, 1 and 1 make indices
        // 1 and 2 the candidates.
        int min = Integer.MAX_VALUE;
        for (String b : biomes) min = Math.min(min, effectiveCount(b));
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < biomes.size(); i++) {
            if (effectiveCount(biomes.get(i)) == min) candidates.add(i);
        }
        return candidates.get(random.nextInt(candidates.size()));
    }

    private int effectiveCount(String biome) {
        // Assigned members plus spins still running toward this biome.
        return plugin.teams().teamSize(biome) + pending.getOrDefault(biome, 0);
    }

    private void reserve(UUID id, String biome) {
        reserved.put(id, biome);
        pending.merge(biome, 1, Integer::sum);
    }

    private void release(UUID id) {
        String biome = reserved.remove(id);
        // No reservation exists, so a repeat release does nothing.
        if (biome == null) return;
        int left = pending.getOrDefault(biome, 0) - 1;
        // Entries are dropped at zero, so pending only holds positive counts.
        if (left <= 0) pending.remove(biome); else pending.put(biome, left);
    }

    private void runSpin(Player player, Inventory inv, List<String> biomes, int target, int totalSteps) {
        spinFrame(player, inv, biomes, target, totalSteps, 0);
    }

    private void spinFrame(Player player, Inventory inv, List<String> biomes,
                           int target, int totalSteps, int step) {
        // A disconnect stops the frame chain. The seat is freed and no assignment is made.
        if (!player.isOnline()) {
            spinning.remove(player.getUniqueId());
            release(player.getUniqueId());
            return;
        }

        // Highlight the biome currently under the centre marker.
        int current = step % biomes.size();
        renderStrip(inv, biomes, current, false);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.4f, 1.4f);

        // The final plain frame is then redrawn as the landed version.
        if (step >= totalSteps) {
            finish(player, inv, biomes, target);
            return;
        }

        // Ease out: steps get further apart as we near the end.
        double progress = (double) step / totalSteps;
        // Delay ranges from 1 tick at the start up to 6 near the end. For example, with 17 steps,
        // step 16 gives 1 + (int) 5.65 = 6.
        long delay = 1 + (long) (6 * progress); // ticks between frames
        // Each frame schedules only the next one, so the chain ends when it finishes or the player
        // leaves.
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> spinFrame(player, inv, biomes, target, totalSteps, step + 1), delay);
    }

    private void finish(Player player, Inventory inv, List<String> biomes, int target) {
        String biome = biomes.get(target);
        BiomeTheme theme = BiomeTheme.get(biome);

        renderStrip(inv, biomes, target, true);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        player.showTitle(Title.title(Msg.of("&aYou rolled " + theme.legacyName + "&a!"),
                Msg.of("&7Teleporting to your biome..."),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(3), Duration.ofMillis(600))));

        // Commit the assignment (releasing this spinner's reservation), then after
        // the landing animation teleport them and close.
        release(player.getUniqueId());
        plugin.teams().assign(player.getUniqueId(), biome);

        new BukkitRunnable() {
            @Override
            public void run() {
                // The spinning flag stays set during the 50-tick pause, which blocks open and
                // reroll until then.
                spinning.remove(player.getUniqueId());
                // Leaving during the pause keeps the assignment, but skips the teleport and
                // messages.
                if (!player.isOnline()) return;
                player.closeInventory();

                Location spawn = plugin.zones().spawnFor(biome);
                // With no spawn set, the player stays put and still gets the messages.
                if (spawn != null) {
                    player.teleport(spawn);
                }
                plugin.hud().show(player);

                // This is read after assign, so the count includes this player.
                int teamSize = plugin.teams().teamSize(biome);
                player.sendMessage(Msg.of("&8[&cBiomes SMP&8] &7You joined " + theme.legacyName
                        + " &7(" + teamSize + " teammate(s) total)."));
                player.sendMessage(Msg.of("&7You can only &eloot &7and &ebuild &7inside your biome."));

                Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] &f" + player.getName()
                        + " &7rolled " + theme.legacyName + "&7!"));
            }
        }.runTaskLater(plugin, 50L); // ~2.5s to read the result
    }

    /** Fills the centre strip with 9 biome icons around the centre marker, wrapping around the list. */
    private void renderStrip(Inventory inv, List<String> biomes, int centerIndex, boolean landed) {
        int n = biomes.size();
        int half = STRIP.length / 2;
        for (int i = 0; i < STRIP.length; i++) {
            // The double modulo wraps negative offsets. For example, with n=5, centre 0 and i=0,
            // -4 becomes 1. With fewer than nine biomes, icons repeat.
            int idx = ((centerIndex - half + i) % n + n) % n;
            boolean isCenter = STRIP[i] == CENTER;
            inv.setItem(STRIP[i], icon(biomes.get(idx), isCenter, landed && isCenter));
        }
    }

    /** Static gray frame + red marker pane above/below the strip. */
    private void decorate(Inventory inv) {
        ItemStack pane = pane(Material.GRAY_STAINED_GLASS_PANE, " ");
        // All 27 slots are filled gray first. The strip later overwrites the middle row.
        for (int i = 0; i < SIZE; i++) inv.setItem(i, pane);
        // Arrows pointing at the centre slot.
        inv.setItem(4, pane(Material.RED_STAINED_GLASS_PANE, "&c\u25BC"));
        inv.setItem(22, pane(Material.RED_STAINED_GLASS_PANE, "&c\u25B2"));
    }

    private ItemStack icon(String biome, boolean center, boolean glow) {
        BiomeTheme theme = BiomeTheme.get(biome);
        ItemStack item = new ItemStack(theme.icon);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Msg.of((center ? "&l\u00BB " : "") + theme.legacyName
                    + (center ? " &l\u00AB" : "")).decoration(TextDecoration.ITALIC, false));
            if (glow) {
                // This adds the enchantment glint. The flag hides the enchantment line so only the
                // lore shows.
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                List<Component> lore = new ArrayList<>();
                lore.add(Msg.of("&a\u2714 Your biome!"));
                meta.lore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack pane(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        if (m != null) {
            m.displayName(Msg.of(name).decoration(TextDecoration.ITALIC, false));
            it.setItemMeta(m);
        }
        return it;
    }
}
