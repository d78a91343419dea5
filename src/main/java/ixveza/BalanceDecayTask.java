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
		double d = 1.0;
		try
		{
			d=Config.settings.getDouble(statName);
		}catch(Exception e)
		{
			d=1.0;
		}

		final Iterator<Player> it = owner.players.iterator();
		while(it.hasNext()) 
		{
			Player player = it.next();
			if(owner.balances.containsKey(player.getName()))
			{
				double d_2 = ((Double) owner.balances.get(player.getName()))-d;
				owner.balances.put(player.getName(), d_2);

				if(d_2<0)
				{
					owner.balances.remove(player.getName());
				}
			}
		}
	}
	private static final String statName = "";

}
