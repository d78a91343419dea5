/*
 * Runs once per tick to estimate server ticks per second and refresh per-player state. It counts
 * runs within each wall-clock second, folds that count into the shared Config.averageTps and
 * tpsRatio, then walks the owner's player list, updating each online player's PlayerState flags
 * and notifying ReachHooks.listener. The per-tick cache is cleared at the end.
 */
package ixveza;

import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class PlayerTickTask implements Runnable
{

	final Config owner;
	int tickCounter,checkedPlayers;
	long lastTime,previousTime;
	PlayerTickTask(Config owner)
	{
		this.owner = owner;
		checkedPlayers = 0;
	}

	@Override
	public void run() 
	{
		lastTime = (System.currentTimeMillis())/1000;
		if(previousTime==lastTime)tickCounter++;
		else
		{
			previousTime = lastTime;
			// the first measured second is taken as is, later ones are averaged in
			if(Config.averageTps==0.0)Config.averageTps = tickCounter;
			else Config.averageTps = (tickCounter+Config.averageTps)/2;
			// Example: 19 ticks averaged with a prior 19.0 gives 19.0, plus 0.5 is 19.5, so
			// tpsRatio becomes 0.975.
			Config.averageTps = Config.averageTps+0.5;
			if(Config.averageTps>20.0)Config.averageTps=20.0;
			tickCounter=0;
			Config.tpsRatio=Config.averageTps/20.0;

		}

		Config.tickCount++;
		// Wraps the counter back to zero well before int overflow.
		if(Config.tickCount>=Integer.MAX_VALUE-1000)Config.tickCount = 0;


		final Iterator<Player> it = owner.players.iterator();
		while(it.hasNext()) 
		{
			Player player = it.next();
			Player p=null;
			if(!player.isOnline())continue;
			p = player;
			final PlayerState ps = PlayerState.find(p);
			owner.timing(1);
			owner.timing(1);
			owner.timing(2);
			owner.timing(2);
			owner.timing(4);
			try
			{
				if(ReachHooks.listener!=null)ReachHooks.listener.update(player, ps.maxAvgReach, ps.avgReach);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			owner.timing(4);
			ps.inVoid = Config.playerChecks.isInVoid(p);
			// Set when a solid block sits 1.8 or 2.2 blocks above the player's feet.
			ps.hasRespawned = player.getLocation().add(0.0, 1.8, 0.0).getBlock().getType().isSolid() || 
					player.getLocation().add(0.0, 2.2, 0.0).getBlock().getType().isSolid();

			ps.inVehicle = Config.playerChecks.isInVehicle(p);

			checkedPlayers++;
			// the nearby entity tracking is refreshed once more than 20 players were checked
			if(checkedPlayers>20)
			{
				List nearby = p.getNearbyEntities(2, 2, 2);

				// Both reach values become the count of entities within 2 blocks of the player.
				ps.maxAvgReach = (ps.avgReach = nearby.size());


				nearby = (ps.vehicle==null?p:ps.vehicle).getNearbyEntities(2, 2, 2);
				for (Object e : nearby) 
					if(!ps.projectiles.contains(e))ps.projectiles.add((Entity) e);
				for (Object object : ps.projectiles) 
					if (!nearby.contains(object))ps.projectiles.remove(object);

				checkedPlayers=0;
			}

		}
		owner.timing(6);
		owner.tickCache.clear();
		System.nanoTime();
		owner.timing(6);


	}
}
