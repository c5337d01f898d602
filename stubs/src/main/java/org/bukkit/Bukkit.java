// Stand-in for the Bukkit API, written from the calls that Mails makes; not the real Bukkit.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    /** The online player of that name, else null. */
    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}
