package me.viper.survivalmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class TemperatureHygieneTest extends ServerTestBase {

    int temperature() {
        return plugin.getTemperatureManager().getTemperature(id());
    }

    int hygiene() {
        return plugin.getHygieneManager().getHygiene(id());
    }

    void biome(String name) {
        world.setBiome(player.getLocation(), name);
    }

    @Test
    void temperatureRisesWhenHotFallsWhenColdOrRainyAndRecoversTowardTheMidpoint() throws Exception {
        // A decrease rate of 2 and messages outside the critical range make the two-point cooling
        // and the comfortable message visible.
        start("temperature.decrease-rate", 2.0, "temperature.critical-message-only", false);
        // The desert heats the join value 50 to 52, then snowy plains cool it back to 50, which is
        // comfortable.
        biome("desert");
        minute();
        assertEquals(52, temperature());
        biome("snowy_plains");
        minute();
        assertEquals(50, temperature());
        assertEquals(List.of(lang("temperature.comfortable")), player.getMessages());
        // At night the snow cools by 3 instead of 2.
        world.setTime(13000);
        minute();
        assertEquals(47, temperature());
        // Rain on plains cools by 5, from 47 to 42.
        biome("plains");
        world.setStorm(true);
        minute();
        assertEquals(42, temperature());
        // Dry plains recover toward 50 by 2, but only by 1 while hygiene is 10; from 51 the
        // recovery goes down to 50.
        world.setStorm(false);
        minute();
        assertEquals(44, temperature());
        plugin.getHygieneManager().loadHygiene(id(), 10);
        minute();
        assertEquals(45, temperature());
        plugin.getTemperatureManager().loadTemperature(id(), 51);
        minute();
        assertEquals(50, temperature());
    }

    @Test
    void extremeTemperaturesHurtWarnAndKillAfterTheDelay() throws Exception {
        start();
        biome("desert");
        // 79 heats past 80 in the desert: half a heart and the hot critical message.
        plugin.getTemperatureManager().loadTemperature(id(), 79);
        minute();
        assertEquals(19.5, player.getHealth());
        assertEquals(List.of(lang("temperature.critical-hot")), player.getMessages());
        // At 100 the minute warns and starts the timer, which kills one minute later with the heat
        // cause.
        plugin.getTemperatureManager().loadTemperature(id(), 100);
        minute();
        assertEquals(List.of(lang("temperature.critical-hot"), lang("temperature.warning-hot")), player.getMessages());
        minute();
        assertEquals(List.of(lang("temperature.death-hot")), deathMessages);

        player.setHealth(20);
        // 1 cools to 0 in the snow and warns; on plains it recovers above 0, so no second death
        // follows.
        biome("snowy_plains");
        plugin.getTemperatureManager().loadTemperature(id(), 1);
        minute();
        assertTrue(player.getMessages().contains(lang("temperature.warning-cold")));
        biome("plains");
        minute();
        assertEquals(1, deathMessages.size());

        // A storm takes 3 to 0, so both the warning and the death name rain.
        world.setStorm(true);
        plugin.getTemperatureManager().loadTemperature(id(), 3);
        minute();
        assertTrue(player.getMessages().contains(lang("temperature.warning-rain")));
        minute();
        assertEquals(lang("temperature.death-rain"), deathMessages.get(1));
    }

    @Test
    void movingInRainUnderOpenSkyCoolsAtMostOnceAMinute() throws Exception {
        start();
        // A move without rain changes nothing; in rain sky light 14 is not open sky, 15 is and
        // cools by 3, and a move right after is held back.
        fire(new PlayerMoveEvent(player));
        world.setStorm(true);
        player.getLocation().getBlock().setLightFromSky((byte) 14);
        fire(new PlayerMoveEvent(player));
        assertEquals(50, temperature());
        player.getLocation().getBlock().setLightFromSky((byte) 15);
        fire(new PlayerMoveEvent(player));
        assertEquals(47, temperature());
        fire(new PlayerMoveEvent(player));
        assertEquals(47, temperature());
    }

    @Test
    void hygieneDrainsItsFractionalRateFasterInDirtyBiomesOrWhenVulnerableAndDiggingSoilCosts() throws Exception {
        start();
        // The first run keeps 80 and the second gives 79; then a minute in the swamp costs 1 and
        // one with vulnerability 90 costs 2.
        minute();
        assertEquals(80, hygiene());
        minute();
        assertEquals(79, hygiene());
        biome("swamp");
        minute();
        assertEquals(78, hygiene());
        plugin.getVulnerabilityManager().loadVulnerability(id(), 90);
        minute();
        assertEquals(76, hygiene());

        // Each of the four soil types costs a point, 76 to 72, and a block with no type costs
        // nothing.
        for (Material type : new Material[] {Material.DIRT, Material.GRASS_BLOCK, Material.COARSE_DIRT, Material.PODZOL, null}) {
            Block block = new Block();
            block.setType(type);
            fire(new BlockBreakEvent(block, player));
        }
        assertEquals(72, hygiene());
    }

    @Test
    void criticalHygieneWeakensAndInfectionKillsUnlessThePlayerWashes() throws Exception {
        start();
        // 20 is critical: a minute brings weakness and the critical message.
        plugin.getHygieneManager().loadHygiene(id(), 20);
        minute();
        assertEquals(List.of(PotionEffectType.WEAKNESS), player.getActivePotionEffects().stream().map(PotionEffect::getType).toList());
        assertEquals(List.of(lang("hygiene.critical")), player.getMessages());

        // At 0 a minute warns; stepping into liquid washes to 5 and ends the timer, so a new zero
        // needs two minutes to kill.
        plugin.getHygieneManager().loadHygiene(id(), 0);
        minute();
        assertTrue(player.getMessages().contains(lang("hygiene.warning")));
        player.getLocation().getBlock().setLiquid(true);
        fire(new PlayerMoveEvent(player));
        assertEquals(5, hygiene());
        player.getLocation().getBlock().setLiquid(false);
        plugin.getHygieneManager().loadHygiene(id(), 0);
        minute();
        assertEquals(List.of(), deathMessages);
        minute();
        assertEquals(List.of(lang("hygiene.death")), deathMessages);
        // The death message also reaches the player's chat.
        assertTrue(player.getMessages().contains(lang("hygiene.death")));
    }
}
