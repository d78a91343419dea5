/*
 * Runnable whose run simply calls refresh on the Refresher it was given.
 */
package ixveza;

class RefreshTask implements Runnable
{
	final Refresher owner;
	
	RefreshTask(final Refresher owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		this.owner.refresh();
	}
}
