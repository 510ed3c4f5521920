package me.viper.survivalmechanics;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in through plugin.yml on the stand-in server, as a server does, and joins the
 * player Alex. Death messages are read by a listener registered after the plug-in's.
 */
abstract class ServerTestBase {
    @TempDir
    File pluginsFolder;
    Server server;
    SurvivalMechanics plugin;
    World world;
    Player player;
    final List<String> deathMessages = new ArrayList<>();

    File dataFile(String name) {
        return new File(pluginsFolder, "SurvivalMechanics/" + name);
    }

    /** Starts the server with the given config.yml settings over the shipped ones, then joins Alex. */
    void start(Object... settings) throws Exception {
        if (settings.length > 0) {
            File configFile = dataFile("config.yml");
            configFile.getParentFile().mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            for (int i = 0; i < settings.length; i += 2) {
                config.set((String) settings[i], settings[i + 1]);
            }
            config.save(configFile);
        }
        server = new Server(pluginsFolder);
        plugin = (SurvivalMechanics) server.loadPlugin();
        world = server.getWorld();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDeath(PlayerDeathEvent event) {
                deathMessages.add(event.getDeathMessage());
            }
        }, plugin);
        player = server.join("Alex");
    }

    UUID id() {
        return player.getUniqueId();
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** Runs the minute tasks once: at the first tick after joining, then every 1200 ticks. */
    void minute() {
        server.tick(1200);
    }

    String lang(String key) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getLangConfig().getString(key, null));
    }

    List<String> sidebar() {
        return player.getScoreboard().getObjective("survival").getLines();
    }
}
