/*
 * Plugin entry point that links seven per-player survival stats: hunger, thirst, fatigue,
 * temperature, stamina, vulnerability and hygiene. On enable it unpacks and loads lang.yml and
 * playerdata.yml, builds one manager per stat, starts each manager's task and starts a repeating
 * sidebar refresh. Player events move values between playerdata.yml and the managers through their
 * load and get methods. Join loads, quit and shutdown save, bed entry refills fatigue and stamina
 * while draining hunger and thirst, and death picks a custom message and may reset every stat. The
 * sidebar reads the same managers on each refresh, and public methods share a per-player,
 * per-mechanic message cooldown.
 */
package me.viper.survivalmechanics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.viper.survivalmechanics.mechanics.FatigueManager;
import me.viper.survivalmechanics.mechanics.HungerManager;
import me.viper.survivalmechanics.mechanics.HygieneManager;
import me.viper.survivalmechanics.mechanics.StaminaManager;
import me.viper.survivalmechanics.mechanics.TemperatureManager;
import me.viper.survivalmechanics.mechanics.ThirstManager;
import me.viper.survivalmechanics.mechanics.VulnerabilityManager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Acts as both the plugin and its own event listener; onEnable registers this same instance, so
 * every handler below reads the manager fields set there.
 */
public class SurvivalMechanics extends JavaPlugin implements Listener {
    private HungerManager hungerManager;
    private ThirstManager thirstManager;
    private FatigueManager fatigueManager;
    private TemperatureManager temperatureManager;
    private StaminaManager staminaManager;
    private VulnerabilityManager vulnerabilityManager;
    private HygieneManager hygieneManager;
    private FileConfiguration langConfig;
    private FileConfiguration playerDataConfig;
    private File playerDataFile;
    /**
     * Maps "uuid:mechanic" to the last send time in epoch milliseconds. It lives only in memory,
     * and nothing in this class removes entries, so cooldowns reset on restart.
     */
    private final Map<String, Long> lastMessageTimes = new HashMap<>();

    @Override
    public void onEnable() {
        // Files are copied out of the jar before the two load methods run, because those methods
        // read lang.yml and playerdata.yml from the data folder.
        saveDefaultConfig();
        saveResource("lang.yml", false);
        saveResource("playerdata.yml", false);
        loadLangConfig();
        loadPlayerDataConfig();

        // Initialisiere Manager
        hungerManager = new HungerManager(this);
        thirstManager = new ThirstManager(this);
        fatigueManager = new FatigueManager(this);
        temperatureManager = new TemperatureManager(this);
        staminaManager = new StaminaManager(this);
        vulnerabilityManager = new VulnerabilityManager(this);
        hygieneManager = new HygieneManager(this);

        // Starte Mechaniken
        hungerManager.startHungerTask();
        // Tasks start only after all seven managers exist, and events are registered last, so no
        // handler or sidebar refresh can reach a null manager field.
        thirstManager.startThirstTask();
        fatigueManager.startFatigueTask();
        temperatureManager.startTemperatureTask();
        staminaManager.startStaminaTask();
        vulnerabilityManager.startVulnerabilityTask();
        hygieneManager.startHygieneTask();

        // Starte Scoreboard-Anzeige
        startScoreboardDisplay();

        // Registriere Events
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("SurvivalMechanics Plugin aktiviert!");
    }

    @Override
    public void onDisable() {
        // Each call writes the stats into the in-memory config and saves the file. The save that
        // follows the loop still writes the file when nobody is online.
        for (Player player : getServer().getOnlinePlayers()) {
            savePlayerData(player.getUniqueId());
        }
        savePlayerDataConfig();
        getLogger().info("SurvivalMechanics Plugin deaktiviert!");
    }

    /**
     * The loaded language config serves every message lookup; each getString call supplies its own
     * default, so a missing key falls back to the German text written at the call site.
     */
    private void loadLangConfig() {
        File langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
    }

    private void loadPlayerDataConfig() {
        playerDataFile = new File(getDataFolder(), "playerdata.yml");
        if (!playerDataFile.exists()) {
            saveResource("playerdata.yml", false);
        }
        playerDataConfig = YamlConfiguration.loadConfiguration(playerDataFile);
    }

    /**
     * A failed write is only logged and not rethrown, so the in-memory values stay in place and
     * are written again on the next save.
     */
    private void savePlayerDataConfig() {
        try {
            playerDataConfig.save(playerDataFile);
        } catch (IOException e) {
            getLogger().severe("Fehler beim Speichern von playerdata.yml: " + e.getMessage());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Stats are stored under "players.<uuid>.<stat>". The trailing dot lets each key below be
        // built by plain concatenation.
        String path = "players." + playerId + ".";

        // For a known player, each stat falls back separately to the configured initial value and
        // then to the hard-coded default, so a file that lacks one key still loads the others.
        if (playerDataConfig.contains(path)) {
            hungerManager.loadHunger(playerId, playerDataConfig.getInt(path + "hunger", getConfig().getInt("hunger.initial", 80)));
            thirstManager.loadThirst(playerId, playerDataConfig.getInt(path + "thirst", getConfig().getInt("thirst.initial", 80)));
            fatigueManager.loadFatigue(playerId, playerDataConfig.getInt(path + "fatigue", getConfig().getInt("fatigue.initial", 100)));
            temperatureManager.loadTemperature(playerId, playerDataConfig.getInt(path + "temperature", getConfig().getInt("temperature.initial", 50)));
            staminaManager.loadStamina(playerId, playerDataConfig.getInt(path + "stamina", getConfig().getInt("stamina.initial", 80)));
            vulnerabilityManager.loadVulnerability(playerId, playerDataConfig.getInt(path + "vulnerability", getConfig().getInt("vulnerability.initial", 0)));
            hygieneManager.loadHygiene(playerId, playerDataConfig.getInt(path + "hygiene", getConfig().getInt("hygiene.initial", 80)));
        } else {
            // A first-time player gets the configured initial values, or 80, 80, 100, 50, 80, 0
            // and 80 when those keys are absent.
            hungerManager.loadHunger(playerId, getConfig().getInt("hunger.initial", 80));
            thirstManager.loadThirst(playerId, getConfig().getInt("thirst.initial", 80));
            fatigueManager.loadFatigue(playerId, getConfig().getInt("fatigue.initial", 100));
            temperatureManager.loadTemperature(playerId, getConfig().getInt("temperature.initial", 50));
            staminaManager.loadStamina(playerId, getConfig().getInt("stamina.initial", 80));
            vulnerabilityManager.loadVulnerability(playerId, getConfig().getInt("vulnerability.initial", 0));
            hygieneManager.loadHygiene(playerId, getConfig().getInt("hygiene.initial", 80));
        }

        // Setze individuelles Scoreboard
        setupPlayerScoreboard(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // The stats are saved before the blank scoreboard replaces the player's own one, so the
        // "survival" objective is gone when the player rejoins and setupPlayerScoreboard rebuilds
        // it.
        savePlayerData(playerId);
        // Entferne individuelles Scoreboard
        player.setScoreboard(getServer().getScoreboardManager().getNewScoreboard());
    }

    /**
     * Writes all seven stats and then saves the whole file to disk, so every quit costs one full
     * file write.
     */
    private void savePlayerData(UUID playerId) {
        String path = "players." + playerId + ".";
        playerDataConfig.set(path + "hunger", hungerManager.getHunger(playerId));
        playerDataConfig.set(path + "thirst", thirstManager.getThirst(playerId));
        playerDataConfig.set(path + "fatigue", fatigueManager.getFatigue(playerId));
        playerDataConfig.set(path + "temperature", temperatureManager.getTemperature(playerId));
        playerDataConfig.set(path + "stamina", staminaManager.getStamina(playerId));
        playerDataConfig.set(path + "vulnerability", vulnerabilityManager.getVulnerability(playerId));
        playerDataConfig.set(path + "hygiene", hygieneManager.getHygiene(playerId));
        savePlayerDataConfig();
    }

    @EventHandler
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // A bed entry that the server or another plugin refused changes nothing.
        if (event.isCancelled()) return;

        // Setze Müdigkeit und Ausdauer auf Maximum
        fatigueManager.loadFatigue(playerId, getConfig().getInt("fatigue.max", 100));
        staminaManager.loadStamina(playerId, getConfig().getInt("stamina.max", 100));

        // Reduziere Hunger und Durst beim Schlafen
        int hunger = hungerManager.getHunger(playerId);
        int thirst = thirstManager.getThirst(playerId);
        // The drain is clamped at zero: with hunger 70 and a reduction of 50 the result is 20, and
        // with hunger 30 the result is max(0, -20) = 0.
        int hungerReduction = getConfig().getInt("hunger.sleep-reduction", 50);
        int thirstReduction = getConfig().getInt("thirst.sleep-reduction", 50);
        hungerManager.loadHunger(playerId, Math.max(0, hunger - hungerReduction));
        thirstManager.loadThirst(playerId, Math.max(0, thirst - thirstReduction));

        // Sende Feedback
        if (canSendMessage(playerId, "fatigue")) {
            // Gated by the "fatigue" cooldown. The timestamp is recorded only after the message is
            // sent, so the next rest message waits fatigue.message-cooldown seconds from this one.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    langConfig.getString("fatigue.rested", "§aDu erwachst erfrischt und voller Energie!")));
            player.getWorld().playSound(player.getLocation(), "entity.player.levelup", 1.0f, 1.0f);
            setLastMessageTime(playerId, "fatigue");
        }
    }

    @EventHandler
    public void onPlayerBedLeave(PlayerBedLeaveEvent event) {
        // Setting the time changes the whole world for everyone in it, and it only happens when
        // the player slept long enough to count as deeply sleeping.
        Player player = event.getPlayer();
        // Setze Zeit auf Tag (Minecraft-Zeit: 0 = Sonnenaufgang), nur wenn der Spieler geschlafen hat
        if (player.isDeeplySleeping()) player.getWorld().setTime(0);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();
        // A null value here keeps the server's default death message.
        String deathCause = null;

        // The first matching check wins, in the order hunger, thirst, fatigue, temperature,
        // hygiene. A player with both hunger and thirst at 0 gets the starvation message.
        if (hungerManager.getHunger(playerId) == 0 && getConfig().getBoolean("hunger.death-enabled", true)) {
            deathCause = langConfig.getString("hunger.death", "§4Du bist verhungert!");
        } else if (thirstManager.getThirst(playerId) == 0 && getConfig().getBoolean("thirst.death-enabled", true)) {
            deathCause = langConfig.getString("thirst.death", "§4Du bist verdurstet!");
        } else if (fatigueManager.getFatigue(playerId) == 0 && getConfig().getBoolean("fatigue.death-enabled", true)) {
            deathCause = langConfig.getString("fatigue.death", "§4Du bist vor Erschöpfung zusammengebrochen!");
        } else if (getConfig().getBoolean("temperature.death-enabled", true)
                && (temperatureManager.getTemperature(playerId) == 0
                || temperatureManager.getTemperature(playerId) >= getConfig().getInt("temperature.max", 100))) {
            // This branch is reached only when temperature death is enabled and the value is
            // exactly 0 or at least temperature.max; one of the two inner cases then always sets
            // the message.
            int temperature = temperatureManager.getTemperature(playerId);
            // Counts as rain only when the world has a storm and the player's block has full sky
            // light of 15, which means it lies open to the sky.
            boolean isRaining = player.getWorld().hasStorm() && player.getLocation().getBlock().getLightFromSky() == 15;
            if (temperature == 0) {
                deathCause = langConfig.getString(isRaining ? "temperature.death-rain" : "temperature.death-cold", "§4Du bist erfroren!");
            } else if (temperature >= getConfig().getInt("temperature.max", 100)) {
                deathCause = langConfig.getString("temperature.death-hot", "§4Die Hitze hat dich umgebracht!");
            }
        } else if (hygieneManager.getHygiene(playerId) == 0 && getConfig().getBoolean("hygiene.death-enabled", true)) {
            deathCause = langConfig.getString("hygiene.death", "§4Eine Infektion hat dich dahingerafft!");
        }

        if (deathCause != null) {
            // Ampersand codes from lang.yml are converted here; the built-in defaults already use
            // the section sign and pass through unchanged.
            event.setDeathMessage(ChatColor.translateAlternateColorCodes('&', deathCause));
            player.getWorld().playSound(player.getLocation(), "entity.player.death", 1.0f, 1.0f);
        }

        // The reset runs whether or not a custom cause matched. It changes only the managers'
        // in-memory values, which reach the file on the next quit or shutdown.
        if (getConfig().getBoolean("reset-on-death", true)) {
            hungerManager.loadHunger(playerId, getConfig().getInt("hunger.initial", 80));
            thirstManager.loadThirst(playerId, getConfig().getInt("thirst.initial", 80));
            fatigueManager.loadFatigue(playerId, getConfig().getInt("fatigue.initial", 100));
            temperatureManager.loadTemperature(playerId, getConfig().getInt("temperature.initial", 50));
            staminaManager.loadStamina(playerId, getConfig().getInt("stamina.initial", 80));
            vulnerabilityManager.loadVulnerability(playerId, getConfig().getInt("vulnerability.initial", 0));
            hygieneManager.loadHygiene(playerId, getConfig().getInt("hygiene.initial", 80));
        }
    }

    private void startScoreboardDisplay() {
        // The BukkitRunnable timer runs on the main server thread, starting at once and repeating
        // every display.update-interval ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : getServer().getOnlinePlayers()) {
                    updatePlayerScoreboard(player);
                }
            }
        }.runTaskTimer(this, 0L, getConfig().getLong("display.update-interval", 100L)); // Alle 5 Sekunden
    }

    /**
     * Each player gets a separate scoreboard, so sidebar lines are private to that player. The
     * "dummy" criterion means the scores change only when this code sets them.
     */
    private void setupPlayerScoreboard(Player player) {
        ScoreboardManager manager = getServer().getScoreboardManager();
        Scoreboard scoreboard = manager.getNewScoreboard();

        Objective objective = scoreboard.registerNewObjective("survival", "dummy",
                ChatColor.translateAlternateColorCodes('&', langConfig.getString("scoreboard.title", "&6Survival")));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        player.setScoreboard(scoreboard);
    }

    private void updatePlayerScoreboard(Player player) {
        UUID playerId = player.getUniqueId();
        // The player's scoreboard may have been replaced, for example by the blank one set on
        // quit, so the objective is looked up by name and rebuilt when it is missing.
        Scoreboard scoreboard = player.getScoreboard();
        Objective objective = scoreboard.getObjective("survival");

        // Überprüfe, ob das Scoreboard und das Ziel existieren
        if (objective == null) {
            setupPlayerScoreboard(player);
            scoreboard = player.getScoreboard();
            objective = scoreboard.getObjective("survival");
        }

        // Lösche alte Einträge
        for (String entry : scoreboard.getEntries()) {
            // Every line's text includes its bar and status, so the old texts are cleared first;
            // otherwise changed values would leave stale lines beside the new ones.
            scoreboard.resetScores(entry);
        }

        // Hole Kennzahlen
        int hunger = hungerManager.getHunger(playerId);
        int thirst = thirstManager.getThirst(playerId);
        int fatigue = fatigueManager.getFatigue(playerId);
        int temperature = temperatureManager.getTemperature(playerId);
        int stamina = staminaManager.getStamina(playerId);
        int vulnerability = vulnerabilityManager.getVulnerability(playerId);
        int hygiene = hygieneManager.getHygiene(playerId);

        // Konfigurierbare Ladebalken
        int barLength = getConfig().getInt("display.bar-length", 5);
        // Filled and empty cells default to a full block and a shaded block; barLength sets how
        // many cells each bar has.
        String barFilled = getConfig().getString("display.bar-filled", "\u2588");
        String barEmpty = getConfig().getString("display.bar-empty", "\u2592");

        // Konfigurierbare Farben
        String hungerColor = getConfig().getString("display.hunger-color", "\u00A76"); // Golden
        String thirstColor = getConfig().getString("display.thirst-color", "\u00A7b"); // Aqua
        String fatigueColor = getConfig().getString("display.fatigue-color", "\u00A77"); // Grau
        String temperatureColor = getConfig().getString("display.temperature-color", "\u00A7c"); // Rot-Orange
        String staminaColor = getConfig().getString("display.stamina-color", "\u00A7a"); // Grün
        String vulnerabilityColor = getConfig().getString("display.vulnerability-color", "\u00A74"); // Dunkelrot
        String hygieneColor = getConfig().getString("display.hygiene-color", "\u00A79"); // Blau für Hygiene

        // Statusbasierte Schwellenwerte
        int mildThreshold = getConfig().getInt("display.mild-threshold", 60); // Mild darunter
        // Higher vulnerability is worse, so this threshold marks the top end of the scale, unlike
        // the low critical thresholds of the other stats.
        int criticalThreshold = getConfig().getInt("vulnerability.critical-threshold", 80); // Kritisch für Vulnerability

        // Statusmeldungen
        String hungerStatus, thirstStatus, fatigueStatus, temperatureStatus, staminaStatus, vulnerabilityStatus, hygieneStatus;

        // Hunger
        hungerStatus = getStatus("hunger", hunger, mildThreshold, getConfig().getInt("hunger.critical-threshold", 20));
        // Durst
        thirstStatus = getStatus("thirst", thirst, mildThreshold, getConfig().getInt("thirst.critical-threshold", 20));
        // Müdigkeit
        fatigueStatus = getStatus("fatigue", fatigue, mildThreshold, getConfig().getInt("fatigue.critical-threshold", 20));
        // Temperatur
        temperatureStatus = getTemperatureStatus(temperature, mildThreshold, getConfig().getInt("temperature.critical-threshold", 20));
        // Ausdauer
        staminaStatus = getStatus("stamina", stamina, mildThreshold, getConfig().getInt("stamina.critical-threshold", 20));
        // Schwachheit
        vulnerabilityStatus = getVulnerabilityStatus(vulnerability, mildThreshold, criticalThreshold);
        // Hygiene
        hygieneStatus = getStatus("hygiene", hygiene, mildThreshold, getConfig().getInt("hygiene.critical-threshold", 20));

        // Scoreboard-Einträge mit Padding
        String[] entries = {
                "§r", // Padding für Abstand
                hungerColor + langConfig.getString("scoreboard.hunger", "HP") + ": " + getProgressBar(hunger, 100, barLength, barFilled, barEmpty) + " " + hungerStatus,
                thirstColor + langConfig.getString("scoreboard.thirst", "TH") + ": " + getProgressBar(thirst, 100, barLength, barFilled, barEmpty) + " " + thirstStatus,
                "§r ", // Padding für Abstand
                fatigueColor + langConfig.getString("scoreboard.fatigue", "FT") + ": " + getProgressBar(fatigue, 100, barLength, barFilled, barEmpty) + " " + fatigueStatus,
                temperatureColor + langConfig.getString("scoreboard.temperature", "TP") + ": " + getProgressBar(temperature, 100, barLength, barFilled, barEmpty) + " " + temperatureStatus,
                "§r  ", // Padding für Abstand
                staminaColor + langConfig.getString("scoreboard.stamina", "ST") + ": " + getProgressBar(stamina, 100, barLength, barFilled, barEmpty) + " " + staminaStatus,
                vulnerabilityColor + langConfig.getString("scoreboard.vulnerability", "VL") + ": " + getProgressBar(vulnerability, 100, barLength, barFilled, barEmpty) + " " + vulnerabilityStatus,
                hygieneColor + langConfig.getString("scoreboard.hygiene", "HY") + ": " + getProgressBar(hygiene, 100, barLength, barFilled, barEmpty) + " " + hygieneStatus
        };

        // Setze Scoreboard-Einträge
        for (int i = 0; i < entries.length; i++) {
            // The three padding entries differ by trailing spaces because entries are keyed by
            // their text; two identical strings would merge into one sidebar line. Longer lines
            // are cut to 40 characters after color codes are translated.
            String entry = ChatColor.translateAlternateColorCodes('&', entries[i]);
            if (entry.length() > 40) {
                entry = entry.substring(0, 40); // Kürze auf 40 Zeichen
            }
            Score score = objective.getScore(entry);
            // With ten entries the first gets score 10 and the last gets 1; the sidebar lists the
            // highest score at the top, so lines appear in array order.
            score.setScore(entries.length - i); // Absteigende Reihenfolge
        }
    }

    private String getProgressBar(int current, int max, int totalBars, String filled, String empty) {
        // The cast truncates, so current 47, max 100 and 5 cells gives 2.35, which becomes 2
        // filled and 3 empty. If current is above max, filledBars passes totalBars, emptyBars goes
        // negative and the empty loop adds nothing.
        int filledBars = (int) ((double) current / max * totalBars);
        int emptyBars = totalBars - filledBars;
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < filledBars; i++) {
            bar.append(filled);
        }
        for (int i = 0; i < emptyBars; i++) {
            bar.append(empty);
        }
        return bar.toString();
    }

    /**
     * Higher is better here. With thresholds 60 and 20, a value of 75 is full, 45 is mild, 10 is
     * tired (dirty for hygiene) and 0 picks a stat-specific key.
     */
    private String getStatus(String mechanic, int value, int mildThreshold, int criticalThreshold) {
        String statusKey;
        if (value >= mildThreshold) {
            statusKey = mechanic + ".status.full";
        } else if (value > criticalThreshold) {
            statusKey = mechanic + ".status.mild";
        } else if (value > 0) {
            // Values in (0, critical] use "dirty" for hygiene and "tired" for every other stat.
            statusKey = mechanic.equals("hygiene") ? mechanic + ".status.dirty" : mechanic + ".status.tired";
        } else {
            // At zero or below the key is starving for hunger, dehydrated for thirst, exhausted
            // for fatigue and stamina, and critical for the rest, which here means hygiene.
            statusKey = mechanic.equals("hunger") ? mechanic + ".status.starving" :
                    mechanic.equals("thirst") ? mechanic + ".status.dehydrated" :
                            mechanic.equals("fatigue") || mechanic.equals("stamina") ? mechanic + ".status.exhausted" :
                                    mechanic + ".status.critical";
        }
        // A status key missing from lang.yml yields an empty string, so the line shows only the
        // bar.
        return ChatColor.translateAlternateColorCodes('&', langConfig.getString(statusKey, ""));
    }

    /**
     * Temperature is judged by its distance from the middle. With critical 20, values 40 to 60 are
     * full, 61 to 79 are hot, 80 and up are critical, 21 to 39 are cold and 20 and below are
     * critical.
     */
    private String getTemperatureStatus(int value, int mildThreshold, int criticalThreshold) {
        String statusKey;
        if (value >= 40 && value <= 60) {
            statusKey = "temperature.status.full";
        } else if (value > 60) {
            statusKey = value >= 100 - criticalThreshold ? "temperature.status.critical" : "temperature.status.hot";
        } else {
            statusKey = value <= criticalThreshold ? "temperature.status.critical" : "temperature.status.cold";
        }
        return ChatColor.translateAlternateColorCodes('&', langConfig.getString(statusKey, ""));
    }

    /**
     * With thresholds 80 and 60 and display.critical-threshold 20, a value of 85 is critical, 70
     * is injured, 40 is mild and 20 is full.
     */
    private String getVulnerabilityStatus(int value, int mildThreshold, int criticalThreshold) {
        String statusKey;
        if (value >= criticalThreshold) {
            statusKey = "vulnerability.status.critical";
        } else if (value > mildThreshold) {
            statusKey = "vulnerability.status.injured";
        } else if (value > getConfig().getInt("display.critical-threshold", 20)) {
            statusKey = "vulnerability.status.mild";
        } else {
            statusKey = "vulnerability.status.full";
        }
        return ChatColor.translateAlternateColorCodes('&', langConfig.getString(statusKey, ""));
    }

    /**
     * A key never set reads as 0, so the difference is the whole epoch time and the first message
     * passes. The division rounds down, so 59,999 ms counts as 59 s and fails a 60-second
     * cooldown.
     */
    public boolean canSendMessage(UUID playerId, String mechanic) {
        long currentTime = System.currentTimeMillis();
        String key = playerId + ":" + mechanic;
        long lastTime = lastMessageTimes.getOrDefault(key, 0L);
        return (currentTime - lastTime) / 1000 >= getConfig().getInt(mechanic + ".message-cooldown", 60);
    }

    /**
     * Callers record the send themselves after a successful canSendMessage check, as
     * onPlayerBedEnter does; checking alone never starts the cooldown.
     */
    public void setLastMessageTime(UUID playerId, String mechanic) {
        String key = playerId + ":" + mechanic;
        lastMessageTimes.put(key, System.currentTimeMillis());
    }

    public HungerManager getHungerManager() {
        return hungerManager;
    }

    public ThirstManager getThirstManager() {
        return thirstManager;
    }

    public FatigueManager getFatigueManager() {
        return fatigueManager;
    }

    public TemperatureManager getTemperatureManager() {
        return temperatureManager;
    }

    public StaminaManager getStaminaManager() {
        return staminaManager;
    }

    public VulnerabilityManager getVulnerabilityManager() {
        return vulnerabilityManager;
    }

    public HygieneManager getHygieneManager() {
        return hygieneManager;
    }

    /**
     * Returns the instance loaded in onEnable; nothing in this class reloads it, so edits to
     * lang.yml take effect only after a restart.
     */
    public FileConfiguration getLangConfig() {
        return langConfig;
    }
}
