package me.garriria.mails;

import org.bukkit.event.Listener;

// Registered by Mails.onEnable; the plug-in handles no events yet.
public class PlayerListener implements Listener{
}
