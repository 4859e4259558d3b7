/*
 * Runs the plug-in end to end through ConsoleServer: each test feeds a script of console lines,
 * captures everything the server prints (verdicts, chat, titles, sidebars, tab lists) and checks
 * that expected fragments appear in order. run builds a fresh server over the test's temporary
 * folder, so a second run in the same test loads whatever the first one saved on stop, which is
 * how restarts are covered. config rewrites config.yml from the packaged default, either before a
 * run or, wrapped in a Runnable, between script lines. inOrder does the checking and fails when a
 * fragment is missing or comes before the one listed ahead of it.
 */
package com.nortevel.biomessmp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the plug-in in the stand-in server, as README's command does, and plays console lines. */
class BiomesSMPTest {

    /**
     * JUnit gives each test method its own empty folder, and every run inside that test shares it,
     * so files written when one run stops are read when the next one starts.
     */
    @TempDir
    Path dir;

    /** Plays the lines (a Runnable runs between them) until stop; returns what the server printed. */
    private String run(Object... lines) throws Exception {
        // Collects the server's whole output; it is decoded as UTF-8 below because messages
        // contain characters such as the sword and the dash.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reader ignores its empty source and serves the given array instead. Returning null
        // ends ConsoleServer.run, which then disables the plug-in and writes the user cache, so
        // every run ends with the plug-in saving its data.
        new ConsoleServer(dir.toFile(), new PrintStream(out, true, UTF_8)).run(new BufferedReader(Reader.nullReader()) {
            private int next;

            @Override
            public String readLine() {
                // Runs every Runnable in a row before handing out the next string. For lines
                // ("join alice", r, "x"), the first call returns "join alice" and the second runs
                // r and then returns "x", so r sees the state the first line left.
                while (next < lines.length && lines[next] instanceof Runnable action) {
                    action.run();
                    next++;
                }
                // Every element that is not a Runnable is cast to String.
                return next < lines.length ? (String) lines[next++] : null;
            }
        });
        String printed = out.toString(UTF_8);
        // Any exception fails the test, including one ConsoleServer caught for a bad line, because
        // it prints the exception's class name and stack trace.
        assertFalse(printed.contains("Exception"), printed);
        return printed;
    }

    /** Writes plugins/BiomesSMP/config.yml: the plug-in's own, with each pair (regex, replacement) applied. */
    private void config(String... replacements) {
        try {
            // Each call starts again from the packaged default, so replacements from an earlier
            // call are gone and a test must repeat any change it still needs.
            String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
            // The arguments come in pairs: the first of each is a regular expression and the
            // second a replacement, in which $ and backslash are special.
            for (int i = 0; i < replacements.length; i += 2) text = text.replaceAll(replacements[i], replacements[i + 1]);
            // The same folder ConsoleServer gives the plug-in as its data folder, plugins/NAME
            // under the temporary folder, with NAME taken as BiomesSMP here.
            Path file = dir.resolve("plugins/BiomesSMP/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * (?s) lets . cross newlines and the lazy .*? stops at the first blank line, so this matches
     * the biomes key and its list up to that line, as long as config.yml has a blank line after
     * the list.
     */
    private static final String TEAMS = "(?s)biomes:\n.*?\n\n";
    /**
     * Ends with the blank line the pattern consumed, so the next key stays separated from the
     * list.
     */
    private static final String THREE_TEAMS = "biomes:\n  - PLAINS\n  - DESERT\n  - SAVANNA\n\n";

    // --- start, stop, restart ------------------------------------------------

    @Test
    void restartBringsBackTeamsLeadersClockPlacedBlocksAndBattle() throws Exception {
        // The first start: it assigns two teams, makes alice a leader and records a chest as
        // player-placed, and stopping saves all of that.
        String first = run("join alice", "join bob", "console /bb assign alice PLAINS", "console /bb assign bob DESERT",
                "console /bb leader set alice", "place alice 10 65 10 CHEST");
        // The first start builds all 12 teams and starts the clock.
        inOrder(first, "Built 12 biome teams", "Game clock started now", "BiomesSMP enabled — 12 biomes, phase BUILD.");
        // Stopping must have written the config, the game data and the placed-block record.
        for (String file : new String[] {"config.yml", "data.yml", "placed.dat"}) {
            assertTrue(Files.exists(dir.resolve("plugins/BiomesSMP/" + file)), file);
        }

        // The world keeps alice's chest; the plug-in must still know that a player placed it.
        String second = run("setblock 10 65 10 CHEST", "join bob", "bob /bb info", "console /bb leader",
                "open bob 10 65 10", "console /bb battle");
        // No fresh clock message means the second start loaded the saved start time rather than
        // restarting the countdown.
        assertFalse(second.contains("Game clock started now"), second);
        // bob may open alice's chest only because the saved placed-block record still marks it as
        // player-placed; the last line is the battle start.
        inOrder(second, "Your biome: Desert", "Plains: alice", "[bob] opened Chest", "allowed");

        // A third start comes up in BATTLE because the second run started the battle and saved it.
        inOrder(run("join alice", "alice /bb info"), "phase BATTLE.", "Phase: FINAL BATTLE", "Your biome: Plains");

        // Time that ran out while the server was down starts the battle at the first tick, warp and all.
        run("console /bb reset");
        // Written between runs, so the next start reads a game length of zero, which has already
        // run out when the server comes up.
        config("duration-days: 14", "duration-days: 0");
        inOrder(run("join alice", "wait 21"), "phase BUILD.", "[alice] teleported to 0 65 0",
                "The Final Battle has begun!", "BATTLE phase started.");
    }

    // --- /bb commands ---------------------------------------------------------

    @Test
    void infoAndSidebarShowPhaseTeamAndLeader() throws Exception {
        String out = run("join alice", "join bob", "join carol", "alice /bb", "console /bb",
                "console /bb assign bob FOREST", "console /bb assign carol FOREST", "bob /bb info",
                "console /bb leader set carol", "wait 21", "bob /bb info", "carol /bb info", "board bob");
        // "13d 23h" is the default 14 days less the moments already spent, and "60m" comes from
        // the default leader delay of 60 minutes.
        inOrder(out, "[alice] Phase: Build (13d 23h", "[alice] You haven't rolled a biome yet.",
                "[console] Phase: Build", "[bob] Your biome: Forest", "[bob] Teammates online: 1 / total 2",
                "[bob] Team leader rolled in: 60m", "[bob] Team leader: carol", "[carol] Team leader: carol (that's you!)",
                "[bob board] Biome:", "[bob board]  Forest", "[bob board] Team: 2 player(s)",
                "[bob board] Leader: carol", "[bob board] Battle in:", "[bob board]  13d 23h");
    }

    @Test
    void joiningSpinsTheWheelOntoTheSmallestTeamsOnce() throws Exception {
        // With only three teams and carol put on Plains, the two empty teams are Desert and
        // Savanna, so alice and bob must get different ones and neither gets Plains.
        config(TEAMS, THREE_TEAMS);
        // carol is assigned before the 20-tick delay from joining ends, so her delayed wheel is
        // skipped; wait 25 lets alice's and bob's wheels open. ConsoleServer's click line does not
        // read the 13, and the listener cancels the click. wait 200 gives the spins time to
        // finish, and after quitting and rejoining, wait 25 passes the join delay again without a
        // new wheel.
        String out = run("join alice", "join bob", "join carol", "console /bb assign carol PLAINS", "wait 25", "click alice 13",
                "wait 200", "alice /bb wheel", "quit alice", "join alice", "wait 25", "board alice");
        inOrder(out, "[alice] opened ⚔ Spin for your Biome ⚔", "cancelled", "[alice] closed inventory",
                "[alice] You've already rolled a biome.", "[alice board] Biome:");
        Matcher alice = Pattern.compile("alice rolled (\\w+)!").matcher(out);
        Matcher bob = Pattern.compile("bob rolled (\\w+)!").matcher(out);
        assertTrue(alice.find() && bob.find(), out);
        assertNotEquals(alice.group(1), bob.group(1));
        assertFalse(alice.group(1).equals("Plains") || bob.group(1).equals("Plains"), out);
        assertTrue(out.contains("[alice] teleported to"), out);
        // The rolled biome, upper-cased in parentheses, must come directly before alice's join
        // message.
        assertTrue(out.contains("(" + alice.group(1).toUpperCase() + ")\n[alice] [Biomes SMP] You joined"), out);
        // split leaves one more piece than there are matches while text follows the last one, so
        // the count minus one is the number of wheels opened for alice: exactly one.
        assertEquals(1, out.split("alice\\] opened").length - 1, "one spin for alice\n" + out);
    }

    @Test
    void tpTakesTeamMembersToTheirOwnBiomeOnly() throws Exception {
        // Console cannot teleport, and dave has no team; alice's two lines are each preceded by
        // her DESERT location.
        String out = run("console /bb tp", "join dave", "dave /bb tp", "join alice",
                "console /bb assign alice DESERT", "alice /bb tp");
        inOrder(out, "[console] Players only.", "[dave] You haven't rolled a biome yet.",
                "(DESERT)\n[alice] You were assigned", "(DESERT)\n[alice] Teleported to your biome.");
    }

    @Test
    void rollAndRerollAreForAdminsAndTakeAwayTeamAndLeadership() throws Exception {
        // alice is not an op, so roll and reroll are refused. "nobody" never joined, so both
        // target lookups fail. Rerolling alice takes away her team and, as the "No leaders yet"
        // check shows, her leadership.
        String out = run("join alice", "join bob", "alice /bb roll bob", "alice /bb reroll all",
                "console /bb roll nobody", "console /bb reroll nobody", "console /bb assign alice PLAINS",
                "console /bb leader set alice", "console /bb reroll alice", "alice /bb info", "console /bb leader",
                "console /bb roll bob", "console /bb reroll all");
        inOrder(out, "[alice] You don't have permission.", "[alice] You don't have permission.",
                "[console] Player not online.", "[console] Player not online.", "[alice] opened ⚔ Spin",
                "[console] Re-rolling alice.", "[alice] You haven't rolled a biome yet.", "No leaders yet",
                "[bob] opened ⚔ Spin", "[console] Spinning the wheel for bob.",
                "Everyone is re-rolling their biome!", "[console] Re-rolling all 2 online players.");
    }

    @Test
    void assignNamesTheOptionsForAnUnknownBiome() throws Exception {
        // A player without op rights is refused. NETHER is not one of the teams and lists the
        // choices, and the lower-case savanna is still accepted.
        String out = run("join alice", "alice /bb assign alice PLAINS", "console /bb assign alice NETHER",
                "console /bb assign alice savanna", "board alice");
        inOrder(out, "[alice] You don't have permission.",
                "[console] Unknown biome. Options: TAIGA, FOREST, JUNGLE, DARK_FOREST, PLAINS, DESERT, SNOWY",
                "(SAVANNA)\n[alice] You were assigned to Savanna.", "[console] Assigned alice to Savanna.",
                "[alice board]  Savanna");
    }

    @Test
    void leadersAreShownRolledSetAndCleared() throws Exception {
        // bob has no team, so "set bob" fails. The console roll names only alice because Plains is
        // the only team with a member.
        String out = run("join alice", "join bob", "console /bb assign alice PLAINS", "bob /bb leader",
                "bob /bb leader roll", "console /bb leader roll", "alice /bb leader", "console /bb leader set bob",
                "console /bb leader clear", "console /bb leader", "console /bb leader kick");
        inOrder(out, "[bob] No leaders yet — rolling in 60m.", "[bob] You don't have permission.",
                "[broadcast] [Biomes SMP] ★ Team Leaders have been chosen! ★", "[broadcast]   Plains: alice",
                "[alice title] ★ Team Leader ★ | You now lead Plains!", "[alice]   Plains: alice",
                "[console] That player hasn't rolled a biome yet.", "[console] Leaders cleared",
                "[console] No leaders yet", "[console] Usage: /bb leader [roll|set <player>|clear]");
    }

    @Test
    void reloadAppliesAChangedConfig() throws Exception {
        // The Runnable rewrites config.yml while the server runs, after OCEAN was refused under
        // the old list, so the next reload picks up a 2-day game and the three-team list.
        String out = run("join alice", "console /bb assign alice OCEAN",
                (Runnable) () -> config("duration-days: 14", "duration-days: 2", TEAMS, THREE_TEAMS),
                "console /bb reload", "alice /bb info", "console /bb assign alice DESERT", "console /bb assign alice FOREST");
        // "1d 23h" is the new 2-day length less a moment. Desert is accepted and Forest refused
        // because only PLAINS, DESERT and SAVANNA remain.
        inOrder(out, "Unknown biome. Options: TAIGA", "Built 3 biome teams", "config + zones reloaded.",
                "Phase: Build (1d 23h", "Assigned alice to Desert.", "Unknown biome. Options: PLAINS, DESERT, SAVANNA");
    }

    @Test
    void resetClearsTeamsLeadersPlacedBlocksAndRestartsTheClock() throws Exception {
        // Reset is tried first from inside a running battle. The final open checks that bob can no
        // longer open the chest alice placed.
        String out = run("join alice", "join bob", "console /bb assign alice PLAINS", "console /bb leader set alice",
                "place alice 10 65 10 CHEST", "console /bb battle", "bob /bb reset", "console /bb reset",
                "alice /bb info", "board alice", "console /bb leader", "open bob 10 65 10");
        // "13d 23h 59m left" shows the clock restarted at the full 14 days rather than going on
        // from the old start.
        inOrder(out, "BATTLE phase started", "[bob] You don't have permission.",
                "[broadcast] [Biomes SMP] The game has been reset! Rejoin to spin again.",
                "[alice] Phase: Build (13d 23h 59m left)", "[alice] You haven't rolled a biome yet.",
                "[alice board] Spin the wheel to", "[console] No leaders yet", "cancelled");
    }

    @Test
    void battleWarpsEveryoneOnceAndRollsLeaders() throws Exception {
        // The second console battle is refused, so each player is teleported only once.
        String out = run("join alice", "join bob", "console /bb assign alice PLAINS", "alice /bb battle",
                "console /bb battle", "console /bb battle", "board alice");
        inOrder(out, "[alice] You don't have permission.", "Team Leaders have been chosen!",
                "[alice] teleported to 0 65 0", "[bob] teleported to 0 65 0",
                "[alice title] THE FINAL BATTLE | All biomes may now fight — no more borders!",
                "[broadcast] [Biomes SMP] The Final Battle has begun!", "[console] Final battle started",
                "[console] The battle is already underway.", "[alice board] FINAL BATTLE");
    }

    @Test
    void unknownSubcommandAndTabCompletion() throws Exception {
        // tab lines split with limit -1, so "/bb " ends in an empty argument and lists all
        // choices. alice, not an op, sees only the four player subcommands, while the console's
        // "re" is narrowed by prefix.
        String out = run("join alice", "alice /biomessmp spin", "tab alice /bb ", "tab console /bb re",
                "tab console /bb reroll ", "tab console /bb assign alice s", "tab alice /bb leader set a");
        inOrder(out, "[alice] Unknown subcommand. /bb <info|tp|wheel|roll|reroll|leader|reload|reset|battle|assign>",
                "[alice tab] info, tp, wheel, leader\n", "[console tab] reroll, reload, reset\n",
                "[console tab] all, alice\n", "[console tab] SNOWY, SAVANNA, SWAMP\n", "[alice tab] alice\n");
    }

    // --- the clock ------------------------------------------------------------

    @Test
    void clockCountsDownRollsLeadersAndStartsTheBattle() throws Exception {
        // 0.0001 days is 8.64 s and 0.05 minutes is 3 s. Each wait tick sleeps 50 ms, so the 221
        // ticks below come to about 11 s, past both.
        config("duration-days: 14", "duration-days: 0.0001", "leader-delay-minutes: 60", "leader-delay-minutes: 0.05");
        String out = run("join alice", "console /bb assign alice PLAINS", "wait 21", "board alice", "wait 20",
                "board alice", "wait 180");
        // Two sidebar readings of the seconds left, taken 20 ticks apart; the second must be
        // smaller, showing that the countdown moves.
        Matcher left = Pattern.compile("alice board\\]  (\\d+)s").matcher(out);
        assertTrue(left.find(), out);
        int before = Integer.parseInt(left.group(1));
        assertTrue(left.find() && Integer.parseInt(left.group(1)) < before, out);
        // Leaders are chosen before the countdown ends, and the warp and battle start come after
        // its last number.
        inOrder(out, "Team Leaders have been chosen!", "  Plains: alice", "[broadcast] [Biomes SMP] 1...",
                "[alice] teleported to 0 65 0", "The Final Battle has begun!", "BATTLE phase started.");
        // Checked in a separate pass because the full 5-to-1 countdown sits between lines the
        // first pass already matched.
        inOrder(out, "[broadcast] [Biomes SMP] 5...", "4...", "3...", "2...", "1...");
    }

    // --- listeners ------------------------------------------------------------

    @Test
    void buildingOnlyInOwnBiomeOrFreeRoam() throws Exception {
        // Placing at 10 65 10 inside Plains is allowed, 400 blocks out is refused, and the
        // farthest place is allowed again, the free-roam case in the test's name. Breaking her own
        // block is allowed.
        String out = run("join alice", "console /bb assign alice PLAINS", "place alice 10 65 10 STONE",
                "place alice 400 65 10 STONE", "place alice 1030 65 10 STONE", "break alice 10 65 10");
        inOrder(out, "allowed", "[alice actionbar] You can only build inside your own biome!", "cancelled",
                "allowed", "allowed");
    }

    @Test
    void chestsOutsideOwnBiomeAreLockedUnlessPlayerPlaced() throws Exception {
        // setblock makes a chest no player placed. alice cannot open or break it outside Plains,
        // yet she may open the chest bob placed. The last break at 400 65 11 hits an empty block.
        String out = run("setblock 400 65 20 CHEST", "join alice", "join bob", "console /bb assign alice PLAINS",
                "console /bb assign bob DESERT", "open alice 400 65 20", "break alice 400 65 20",
                "place bob 410 65 12 CHEST", "open alice 410 65 12", "open bob 400 65 20", "break alice 400 65 11");
        inOrder(out, "[alice actionbar] You can only loot chests inside your own biome!", "cancelled", "cancelled",
                "allowed", "[alice] opened Chest", "allowed", "[bob] opened Chest", "allowed", "allowed");
    }

    @Test
    void bypassSettingsAndBattleLiftTheLimits() throws Exception {
        // Comma-separated lines, split into a script below; each run ends with a place outside
        // Plains, so the last verdict printed belongs to it.
        String lines = "join alice,console /bb assign alice PLAINS,place alice 400 65 10 STONE";
        // The bypass permission turns the refused place into an allowed one.
        assertTrue(run((lines + ",perm alice biomessmp.bypass,place alice 400 65 11 STONE").split(","))
                .endsWith("cancelled\nallowed\n"));
        // Once the battle starts, the same place outside Plains goes through.
        assertTrue(run((lines + ",console /bb battle,place alice 400 65 11 STONE").split(",")).endsWith("allowed\n"));
        // Later runs read this file. With free building in battle off, the refusal from before the
        // battle is still there; contains is used because the battle lines come last.
        config("free-build-in-battle: true", "free-build-in-battle: false");
        assertTrue(run((lines + ",console /bb battle").split(",")).contains("cancelled"));
        // config starts from the default again, so free building in battle is back on and only
        // restrict-building is off.
        config("restrict-building: true", "restrict-building: false");
        assertTrue(run(lines.split(",")).endsWith("allowed\n"));
    }

    @Test
    void withoutRealBiomesTheTerritoryIsTheSquareAroundTheAnchor() throws Exception {
        // Turns off real-biome territory, so land is the square around each team's anchor.
        config("real-biomes: true", "real-biomes: false");
        // FOREST, the 2nd of 12 teams, is anchored 30 degrees round the 2000-block ring: 1732, 1000.
        String out = run("join alice", "console /bb assign alice FOREST", "place alice 1732 65 1000 STONE",
                "place alice 2040 65 1000 STONE", "place alice 10 65 10 STONE");
        // The anchor point is allowed, 308 blocks east of it is refused, and so is the spot near
        // the centre.
        inOrder(out, "real-biome territory=false", "allowed", "cancelled", "cancelled");
    }

    @Test
    void fightingOnlyInTheBattleAndNeverBetweenTeammates() throws Exception {
        // shoot wraps alice in a projectile, so both ways of dealing damage go through the shooter
        // rule in CombatListener.
        String out = run("join alice", "join bob", "join carol", "console /bb assign alice PLAINS",
                "console /bb assign bob DESERT", "console /bb assign carol PLAINS", "hit alice bob", "shoot alice bob",
                "console /bb battle", "hit alice bob", "hit alice carol", "shoot alice carol");
        String noFight = "[alice actionbar] No fighting until the Final Battle!\ncancelled\n";
        String noTeammate = "[alice actionbar] You can't hurt your own teammates!\ncancelled\n";
        // Before the battle both hits are refused. During it, hitting bob of another team goes
        // through, and both hits on teammate carol are refused.
        inOrder(out, noFight + noFight, "The Final Battle has begun!", "allowed\n" + noTeammate + noTeammate);
    }

    /** Asserts that the parts appear in this order. */
    private static void inOrder(String out, String... parts) {
        // at moves past the end of each match, so parts may not overlap, and text listed twice
        // must appear twice. Searching "ab" then "b" in "abb" finds "b" at index 2.
        int at = 0;
        for (String part : parts) {
            int found = out.indexOf(part, at);
            assertTrue(found >= 0, "missing, in order: " + part + "\n" + out);
            at = found + part.length();
        }
    }
}
