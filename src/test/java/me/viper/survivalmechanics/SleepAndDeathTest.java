/*
 * Covers sleeping, leaving the bed and dying. Bed events go through the plugin manager, and deaths
 * come from player.setHealth(0). The causes are read from the death messages collected by
 * ServerTestBase.
 */
package me.viper.survivalmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.junit.jupiter.api.Test;

class SleepAndDeathTest extends ServerTestBase {

    @Test
    void sleepRestoresFatigueAndStaminaLowersHungerAndThirstAndLeavingAfterSleepMakesItDay() throws Exception {
        start();
        plugin.getFatigueManager().loadFatigue(id(), 10);
        plugin.getStaminaManager().loadStamina(id(), 5);
        plugin.getThirstManager().loadThirst(id(), 30);
        // A bed entry already cancelled elsewhere is left alone and restores nothing.
        PlayerBedEnterEvent refused = new PlayerBedEnterEvent(player);
        refused.setCancelled(true);
        fire(refused);
        assertTrue(refused.isCancelled());
        assertEquals(10, plugin.getFatigueManager().getFatigue(id()));

        // A real sleep fills fatigue and stamina to 100 and costs food and water: hunger 80 drops
        // to 30 and thirst 30 bottoms out at 0.
        fire(new PlayerBedEnterEvent(player));
        assertEquals(100, plugin.getFatigueManager().getFatigue(id()));
        assertEquals(100, plugin.getStaminaManager().getStamina(id()));
        assertEquals(30, plugin.getHungerManager().getHunger(id()));
        assertEquals(0, plugin.getThirstManager().getThirst(id()));
        assertEquals(List.of(lang("fatigue.rested")), player.getMessages());
        assertEquals(List.of("entity.player.levelup"), world.getPlayedSounds());

        // Entering the bed again straight away sends no second message.
        fire(new PlayerBedEnterEvent(player));
        assertEquals(1, player.getMessages().size());

        // Leaving the bed at night keeps the time unless the player slept deeply, which sets it to
        // 0.
        world.setTime(18000);
        fire(new PlayerBedLeaveEvent(player));
        assertEquals(18000, world.getTime());
        player.setDeeplySleeping(true);
        fire(new PlayerBedLeaveEvent(player));
        assertEquals(0, world.getTime());
    }

    @Test
    void deathNamesTheCauseAndResetsTheStats() throws Exception {
        start();
        plugin.getHungerManager().loadHunger(id(), 0);
        plugin.getThirstManager().loadThirst(id(), 0);
        plugin.getStaminaManager().loadStamina(id(), 3);
        player.setHealth(0);

        // Hunger and thirst are both 0, and the message names hunger.
        assertEquals(List.of("§4Du bist verhungert!"), deathMessages);
        // Reset-on-death then puts hunger, thirst and stamina at 80.
        assertEquals(80, plugin.getHungerManager().getHunger(id()));
        assertEquals(80, plugin.getThirstManager().getThirst(id()));
        assertEquals(80, plugin.getStaminaManager().getStamina(id()));
    }

    @Test
    void deathCausesAreCheckedInTheirOrder() throws Exception {
        // With reset-on-death off, hunger keeps its join value 80, so the hunger cause never
        // applies.
        start("reset-on-death", false);
        // thirst, fatigue, temperature, hygiene; 80 and 50 are safe values
        int[][] cases = {{0, 0, 50, 80}, {80, 0, 0, 0}, {80, 80, 0, 0}, {80, 80, 0, 80}, {80, 80, 100, 0}, {80, 80, 50, 0}, {80, 80, 50, 80}};
        // Only the fourth case has a storm; it repeats the cold case, and the cause becomes rain.
        boolean[] storm = {false, false, false, true, false, false, false};
        // The order shown: thirst before fatigue (case one has both at 0), fatigue before
        // temperature, and cold before hygiene. With nothing critical the server's own message
        // remains.
        for (int i = 0; i < cases.length; i++) {
            plugin.getThirstManager().loadThirst(id(), cases[i][0]);
            plugin.getFatigueManager().loadFatigue(id(), cases[i][1]);
            plugin.getTemperatureManager().loadTemperature(id(), cases[i][2]);
            plugin.getHygieneManager().loadHygiene(id(), cases[i][3]);
            world.setStorm(storm[i]);
            // Health goes back to 20 before each case, so every setHealth(0) is a new death.
            player.setHealth(20);
            player.setHealth(0);
        }
        assertEquals(List.of(lang("thirst.death"), lang("fatigue.death"), lang("temperature.death-cold"),
                lang("temperature.death-rain"), lang("temperature.death-hot"), lang("hygiene.death"), "Alex died"), deathMessages);
        assertEquals(80, plugin.getFatigueManager().getFatigue(id()));
    }
}
