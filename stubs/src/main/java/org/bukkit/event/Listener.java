// Stand-in for the Bukkit API, written from the calls that Mails makes; not the real Bukkit.
package org.bukkit.event;

public interface Listener {
}
