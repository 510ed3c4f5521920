// Stand-in for the Bukkit server API: any entity, such as a mob or an arrow.
package org.bukkit.entity;

public class Entity {
}
