// Stand-in for the Bukkit API's LightningStrike, the type World.strikeLightning returns.
package org.bukkit.entity;

public interface LightningStrike {
}
