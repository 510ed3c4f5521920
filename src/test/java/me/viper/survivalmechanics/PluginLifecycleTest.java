/*
 * Checks enabling, joining, quitting and shutdown, the playerdata.yml the plug-in reads and
 * writes, the sidebar it draws and its per-player message cooldown. Files are written into the
 * temporary plugins folder before start() or read back after quit() or shutdown(). A single
 * server.tick(1) runs the first minute task so the sidebar has content.
 */
package me.viper.survivalmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTestBase {

    @Test
    void enableCopiesTheDefaultFilesKeepsExistingOnesAndStartsTheTasks() throws Exception {
        // A lang.yml written before enabling must survive unchanged, while the missing config.yml
        // and playerdata.yml get created.
        dataFile("lang.yml").getParentFile().mkdirs();
        String lang = "scoreboard:\n  title: '&2Eigener Titel'\n  hunger: Ein Hungerbalken mit zu langem Namen\n";
        Files.writeString(dataFile("lang.yml").toPath(), lang);
        start();

        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("playerdata.yml").isFile());
        assertEquals(lang, Files.readString(dataFile("lang.yml").toPath()));
        // The &2 code in the custom title becomes the section-sign colour code.
        assertEquals("§2Eigener Titel", player.getScoreboard().getObjective("survival").getDisplayName());

        // One tick runs the first minute task: thirst drops from 80 and the sidebar fills its ten
        // lines.
        server.tick(1);
        assertEquals(79, plugin.getThirstManager().getThirst(id()));
        // The two colour characters, the 36-character label and ": " make exactly 40 characters,
        // so the bar and status are dropped.
        assertEquals(10, sidebar().size());
        // a line longer than 40 characters is cut
        assertEquals("§6Ein Hungerbalken mit zu langem Namen: ", sidebar().get(1));
    }

    @Test
    void joinReadsEachStoredStatAndFallsBackToItsInitialValueOnItsOwn() throws Exception {
        start();
        Objective objective = player.getScoreboard().getObjective("survival");
        assertEquals(DisplaySlot.SIDEBAR, objective.getDisplaySlot());
        assertEquals("§6Survival", objective.getDisplayName());
        assertEquals(80, plugin.getHungerManager().getHunger(id()));
        // Shutdown writes Alex's stats so the file can be edited before the restart.
        server.shutdown();

        FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"));
        data.set("players." + id() + ".hunger", 33);
        data.set("players." + id() + ".vulnerability", 44);
        data.set("players." + id() + ".thirst", null);
        data.save(dataFile("playerdata.yml"));
        // The restart sets thirst.initial to 55; only thirst, which has no stored value, takes it,
        // while hunger and vulnerability read 33 and 44.
        start("thirst.initial", 55);

        assertEquals(33, plugin.getHungerManager().getHunger(id()));
        assertEquals(44, plugin.getVulnerabilityManager().getVulnerability(id()));
        assertEquals(55, plugin.getThirstManager().getThirst(id()));
        assertEquals(100, plugin.getFatigueManager().getFatigue(id()));
    }

    @Test
    void quitSavesTheStatsClearsTheSidebarAndShutdownSavesWhoIsOnline() throws Exception {
        start();
        plugin.getHygieneManager().loadHygiene(id(), 12);
        plugin.getTemperatureManager().loadTemperature(id(), 61);
        server.quit(player);

        assertNull(player.getScoreboard().getObjective("survival"));
        FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"));
        String path = "players." + id() + ".";
        // Each of the seven stats is written under players.<uuid>; the -1 default below tells a
        // missing hygiene entry apart from a stored one.
        for (String stat : List.of("hunger", "thirst", "fatigue", "temperature", "stamina", "vulnerability", "hygiene")) {
            assertTrue(data.contains(path + stat), stat);
        }
        assertEquals(12, data.getInt(path + "hygiene", -1));

        // Joining again as Alex reads back the temperature 61 saved on quit.
        Player back = server.join("Alex");
        assertEquals(61, plugin.getTemperatureManager().getTemperature(back.getUniqueId()));
        // Bob never quits, so his stamina 7 reaches the file only through the shutdown save of
        // online players.
        Player bob = server.join("Bob");
        plugin.getStaminaManager().loadStamina(bob.getUniqueId(), 7);
        server.shutdown();
        data = YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"));
        assertEquals(7, data.getInt("players." + bob.getUniqueId() + ".stamina", -1));
    }

    @Test
    void sidebarShowsPaddingThenLabelBarAndStatusOfTheSevenStatsInOrder() throws Exception {
        // Bars have five cells, one full per 20 points rounded down: hunger 80 gives four, thirst
        // 79 three, temperature 50 two, vulnerability 0 none. The three padding lines differ only
        // in their trailing spaces.
        start();
        server.tick(1);
        assertEquals(List.of("§r",
                "§6Hunger: ████▒ §aSatt",
                "§bDurst: ███▒▒ §aGut",
                "§r ",
                "§7Müdigkeit: █████ §aWach",
                "§cTemperatur: ██▒▒▒ §aAngenehm",
                "§r  ",
                "§aAusdauer: ████▒ §aFit",
                "§4Verwundbar: ▒▒▒▒▒ §aStark",
                "§9Hygiene: ████▒ §aSauber"), sidebar());
    }

    @Test
    void sidebarStatusBandsFollowEachScale() throws Exception {
        start();
        server.tick(1);
        // Rows sit on band edges: hunger 60 reads Satt and 59 Hungrig, temperature 79 Warm and 80
        // Kritisch, and on the cold side 21 Kalt and 20 Kritisch.
        int[][] cases = {
                // hunger, thirst, fatigue, temperature, vulnerability, hygiene
                {60, 59, 20, 79, 20, 0},
                {0, 21, 0, 80, 21, 1},
                {59, 0, 1, 39, 61, 21},
                {20, 60, 21, 20, 80, 60},
                {1, 1, 100, 21, 60, 100},
        };
        String[][] expected = {
                {"§aSatt", "§eDurstig", "§6Schläfrig", "§6Warm", "§aStark", "§4Infiziert"},
                {"§4Verhungert", "§eDurstig", "§4Erschöpft", "§4Kritisch", "§eAngeschlagen", "§6Schmutzig"},
                {"§eHungrig", "§4Dehydriert", "§6Schläfrig", "§bKalt", "§6Verletzt", "§eVerschwitzt"},
                {"§6Schwach", "§aGut", "§eMüde", "§4Kritisch", "§4Kritisch", "§aSauber"},
                {"§6Schwach", "§6Trocken", "§aWach", "§bKalt", "§eAngeschlagen", "§aSauber"},
        };
        for (int i = 0; i < cases.length; i++) {
            plugin.getHungerManager().loadHunger(id(), cases[i][0]);
            plugin.getThirstManager().loadThirst(id(), cases[i][1]);
            plugin.getFatigueManager().loadFatigue(id(), cases[i][2]);
            plugin.getTemperatureManager().loadTemperature(id(), cases[i][3]);
            plugin.getVulnerabilityManager().loadVulnerability(id(), cases[i][4]);
            plugin.getHygieneManager().loadHygiene(id(), cases[i][5]);
            // Five rounds of 100 ticks after the first tick end at tick 501, before the next
            // minute run at 1201, so the loaded values are shown without any drain.
            server.tick(100);
            List<String> lines = sidebar();
            int[] statLines = {1, 2, 4, 5, 8, 9};
            for (int j = 0; j < statLines.length; j++) {
                assertTrue(lines.get(statLines[j]).endsWith(" " + expected[i][j]), lines.get(statLines[j]) + " / " + expected[i][j]);
            }
        }
    }

    @Test
    void messageCooldownIsPerPlayerAndMechanic() throws Exception {
        // With a zero hunger cooldown, hunger messages pass right after one was recorded, while
        // thirst, left at the shipped config, stays blocked.
        start("hunger.message-cooldown", 0);
        UUID other = UUID.randomUUID();
        assertTrue(plugin.canSendMessage(id(), "thirst"));
        plugin.setLastMessageTime(id(), "thirst");
        assertFalse(plugin.canSendMessage(id(), "thirst"));
        // The cooldown is kept per player and mechanic, so neither another player nor another
        // mechanic is blocked.
        assertTrue(plugin.canSendMessage(other, "thirst"));
        assertTrue(plugin.canSendMessage(id(), "fatigue"));

        plugin.setLastMessageTime(id(), "hunger");
        assertTrue(plugin.canSendMessage(id(), "hunger"));
    }
}
