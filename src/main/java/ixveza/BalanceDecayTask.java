/*
 * Each run lowers the stored balance of every player in the owner's list by a configured decay,
 * removing balances that drop below zero.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.entity.Player;

class BalanceDecayTask implements Runnable
{

	final Config owner;
	BalanceDecayTask(Config owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		double decay = 1.0;
		try
		{
			// Any failure reading the setting falls back to a decay of 1.0.
			decay=Config.settings.getDouble(statName);
		}catch(Exception e)
		{
			decay=1.0;
		}

		final Iterator<Player> it = owner.players.iterator();
		while(it.hasNext()) 
		{
			Player player = it.next();
			if(owner.balances.containsKey(player.getName()))
			{
				double balance = ((Double) owner.balances.get(player.getName()))-decay;
				owner.balances.put(player.getName(), balance);

				if(balance<0)
				{
					owner.balances.remove(player.getName());
				}
			}
		}
	}
	private static final String statName = "";

}
