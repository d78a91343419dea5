/*
 * Runnable that, when run, removes one Location key from a PlayerState's locations map.
 */
package ixveza;

import org.bukkit.Location;

class CacheEvictTask implements Runnable
{
	final MessageStore store;
	private final PlayerState cache;
	private final Location location;
	
	CacheEvictTask(MessageStore store, PlayerState cache, Location location)
	{
		this.store = store;
		this.cache = cache;
		this.location = location;
	}
	
	@Override
	public void run()
	{
		// Returns early only if the store's strings are null and the key is already absent.
		if (MessageStore.getStrings() == null && !this.cache.locations.containsKey(this.location))
		{
			return;
		}
		this.cache.locations.remove(this.location);
	}
}
