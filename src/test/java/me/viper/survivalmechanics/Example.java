package me.viper.survivalmechanics;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * The start: the stand-in server loads the plug-in through plugin.yml, a player joins and plays
 * five in-game minutes, then the server shuts down. The data folder is run/plugins/SurvivalMechanics.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run/plugins"));
        server.loadPlugin();
        Player player = server.join("Steve");
        server.tick(5 * 1200);

        System.out.println("Sidebar of " + player.getUniqueId() + ":");
        player.getScoreboard().getObjective("survival").getLines().forEach(line -> System.out.println("  " + line));
        System.out.println("Chat:");
        player.getMessages().forEach(message -> System.out.println("  " + message));

        server.shutdown();
        System.out.println("Saved to run/plugins/SurvivalMechanics/playerdata.yml");
    }
}
