// Stand-in for the Bukkit API, written from the calls that Mails makes; not the real Bukkit.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final Set<String> permissions;

    public Player(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    /** Whether the player holds exactly this node. */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(name) == this;
    }
}
