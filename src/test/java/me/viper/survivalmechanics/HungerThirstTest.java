package me.viper.survivalmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HungerThirstTest extends ServerTestBase {

    int hunger() {
        return plugin.getHungerManager().getHunger(id());
    }

    int thirst() {
        return plugin.getThirstManager().getThirst(id());
    }

    @Test
    void hungerDrainsItsFractionalRateMoreAtNightAndOnlyEatingRestoresUsesOneItemAndShowsHearts() throws Exception {
        start();
        // The minute task first runs at the first tick, but hunger's fractional drain keeps the
        // join value 80 until the second run takes it to 79.
        minute();
        assertEquals(80, hunger());
        minute();
        assertEquals(79, hunger());
        // Time 13000 is night, and the next four runs take hunger from 79 to 76.
        world.setTime(13000);
        for (int i = 0; i < 4; i++) {
            minute();
        }
        assertEquals(76, hunger());

        ItemStack bread = new ItemStack(Material.BREAD, 2);
        fire(new PlayerInteractEvent(player, bread));
        assertEquals(76, hunger());
        // Interacting did nothing, but eating bread restores 20, from 76 to 96, and uses up one of
        // the two loaves.
        fire(new PlayerItemConsumeEvent(player, bread));
        assertEquals(96, hunger());
        assertEquals(1, bread.getAmount());
        assertEquals(List.of(Particle.HEART), world.getSpawnedParticles());
        // 96 plus 20 would pass the cap, so hunger stops at 100.
        fire(new PlayerItemConsumeEvent(player, bread));
        assertEquals(100, hunger());
        assertEquals(0, bread.getAmount());

        plugin.getHungerManager().loadHunger(id(), 50);
        // Dirt is not food, so hunger stays at 50.
        fire(new PlayerItemConsumeEvent(player, new ItemStack(Material.DIRT, 1)));
        assertEquals(50, hunger());
    }

    @Test
    void sprintStartsAndPlayerHitsDrainHungerAndCriticalHungerHurts() throws Exception {
        start();
        plugin.getHungerManager().loadHunger(id(), 22);
        // Only the sprint start costs a point and a hit by a non-player entity costs none, so 22
        // becomes 21, which does not hurt yet.
        fire(new PlayerToggleSprintEvent(player, true));
        fire(new PlayerToggleSprintEvent(player, false));
        fire(new EntityDamageByEntityEvent(new Entity()));
        assertEquals(21, hunger());
        assertEquals(20.0, player.getHealth());

        // A hit dealt by the player costs one more point, and 20 is critical: half a heart and the
        // critical message.
        fire(new EntityDamageByEntityEvent(player));
        assertEquals(20, hunger());
        assertEquals(19.5, player.getHealth());
        assertEquals(List.of(lang("hunger.critical")), player.getMessages());
    }

    @Test
    void starvationTimerKillsAfterItsDelayUnlessThePlayerAte() throws Exception {
        start();
        plugin.getHungerManager().loadHunger(id(), 0);
        // At 0 the minute run warns and starts the starvation timer.
        minute();
        assertEquals(List.of(lang("hunger.warning")), player.getMessages());
        // Eating cancels that timer, so forcing 0 again starts a fresh one with a second warning
        // instead of a death.
        fire(new PlayerItemConsumeEvent(player, new ItemStack(Material.APPLE, 1)));
        plugin.getHungerManager().loadHunger(id(), 0);
        minute();
        assertEquals(List.of(), deathMessages);
        assertEquals(2, player.getMessages().size());
        // One more minute lets the new timer run out.
        minute();
        assertEquals(List.of(lang("hunger.death")), deathMessages);
        assertEquals(0.0, player.getHealth());
    }

    @Test
    void thirstDrainsFasterInHotBiomesAndRainUnderOpenSkyRefills() throws Exception {
        start();
        minute();
        // Unlike hunger, thirst already drops from 80 to 79 on the first run.
        assertEquals(79, thirst());
        // In the desert thirst costs two points a minute.
        world.setBiome(player.getLocation(), "desert");
        minute();
        assertEquals(77, thirst());
        // Rain under open sky outweighs the desert drain, so thirst rises by one.
        world.setStorm(true);
        minute();
        assertEquals(78, thirst());
        // Sky light 4 is not open sky, so rain no longer helps and the desert drain of two
        // returns.
        player.getLocation().getBlock().setLightFromSky((byte) 4);
        minute();
        assertEquals(76, thirst());
    }

    @Test
    void criticalThirstHurtsAndOnlyDrinkingAnyPotionRefillsAndCancelsTheDehydrationTimer() throws Exception {
        start();
        plugin.getThirstManager().loadThirst(id(), 21);
        // 21 drains to 20, which is critical.
        minute();
        assertEquals(19.5, player.getHealth());
        assertEquals(List.of(lang("thirst.critical")), player.getMessages());

        // 1 drains to 0, which warns and starts the dehydration timer.
        plugin.getThirstManager().loadThirst(id(), 1);
        minute();
        assertTrue(player.getMessages().contains(lang("thirst.warning")));
        ItemStack potion = new ItemStack(Material.POTION, 1);
        fire(new PlayerInteractEvent(player, potion));
        assertEquals(1, potion.getAmount());
        // Interacting did not drink; drinking adds 5 to the 0 left after the drain and uses the
        // potion up.
        fire(new PlayerItemConsumeEvent(player, potion));
        assertEquals(5, thirst());
        assertEquals(0, potion.getAmount());
        // Drinking cancelled the timer, so a new zero needs one minute to warn and a second to
        // kill.
        plugin.getThirstManager().loadThirst(id(), 0);
        minute();
        assertEquals(List.of(), deathMessages);
        minute();
        assertEquals(List.of(lang("thirst.death")), deathMessages);
    }
}
