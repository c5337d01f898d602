// Stand-in for the Minecraft server that hosts the plug-in; it does the host's part and no more.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml on the classpath names, then routes lines
 * "<sender> <command line>" to it; "console" is the server console, any other name a player.
 */
public class StandInServer implements Server {
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Set<String>> permissions;
    private final CommandSender console = new CommandSender() {
    };
    private final Set<String> commands;
    private final JavaPlugin plugin;

    public StandInServer(Map<String, Set<String>> permissions) throws Exception {
        this.permissions = permissions;
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        pluginManager.enablePlugin(plugin);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Map<String, Set<String>> permissions = new HashMap<>();
        for (String arg : args) { // Name=node,node
            String[] nameAndNodes = arg.split("=", 2);
            permissions.put(nameAndNodes[0], new HashSet<>(Arrays.asList(nameAndNodes.length > 1 ? nameAndNodes[1].split(",") : new String[0])));
        }
        StandInServer server = new StandInServer(permissions);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.dispatch(line);
        }
        server.stop();
    }

    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            return;
        }
        CommandSender sender = words[0].equals("console") ? console
                : players.computeIfAbsent(words[0], name -> new Player(name, permissions.getOrDefault(name, Set.of())));
        if (commands.contains(words[1].toLowerCase()) && pluginManager.isPluginEnabled(plugin)) {
            plugin.onCommand(sender, new Command(), words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (sender instanceof Player) {
            ((Player) sender).sendMessage("Unknown command: " + words[1]);
        } else {
            logger.info("Unknown command: " + words[1]);
        }
    }

    public void stop() {
        pluginManager.disablePlugin(plugin);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Player getPlayer(String name) {
        // The lookup is exact and case-sensitive; Bukkit's getPlayer(String) also matches a name
        // ignoring case or by prefix.
        return players.get(name);
    }
}
