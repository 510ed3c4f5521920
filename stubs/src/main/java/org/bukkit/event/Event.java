// Stand-in for the Bukkit server API: an event that the server fires at the listeners.
package org.bukkit.event;

public abstract class Event {
}
