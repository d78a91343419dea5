/*
 * Decrements the active-charge count on a player's state when run, undoing the increment made by
 * the charging handler's shoot call.
 */
package ixveza;

class ChargeReleaseTask implements Runnable {
	final GunChargingHandler	owner;
	private final PlayerState	playerData;

	ChargeReleaseTask(GunChargingHandler handler, PlayerState data) {
		this.owner = handler;
		this.playerData = data;
	}

	@Override
	public void run() {
		playerData.activeCharges--;
	}
}
