// Stand-in for the Bukkit server API: the server that loads the plug-in, its players and its ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final World world = new World();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it in plugins/<name>. */
    public JavaPlugin loadPlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        FileConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.getString("name", null)));
        // Bukkit calls onLoad before onEnable; this stub goes straight to onEnable.
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        // Only onDisable runs; Bukkit would also cancel the plug-in's tasks and unregister its
        // listeners, which here stay in place.
        plugin.onDisable();
    }

    /** A player named name joins at the world's spawn. */
    public Player join(String name) {
        Player player = new Player(this, name, new Location(world, 0.5, 64, 0.5));
        onlinePlayers.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player.getUniqueId());
    }

    /** Advances the server by the given ticks, running each task that falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.tick(currentTick)) {
                    tasks.remove(task);
                }
            }
        }
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public World getWorld() {
        return world;
    }
}
