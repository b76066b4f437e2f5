// Stand-in for the Bukkit API's World, with the members the plugin calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.LightningStrike;

public interface World {
	String getName();

	Block getHighestBlockAt(Location location);

	int getHighestBlockYAt(Location location);

	boolean isChunkLoaded(int x, int z);

	LightningStrike strikeLightning(Location location);

	<T> boolean setGameRule(GameRule<T> rule, T newValue);

	void setStorm(boolean hasStorm);

	void setThundering(boolean thundering);

	void setTime(long time);
}
