/*
 * Holds eleven values captured for one movement check and, when run, hands them to a new
 * MovementTask that Bukkit runs on the main server thread. That lets work started off the main
 * thread end up there.
 */
package ixveza;

import org.bukkit.Bukkit;
import org.bukkit.Location;

class ScheduleSyncTask
implements Runnable {
    /**
     * Every field is only forwarded unchanged to MovementTask; none is read here for any other
     * use.
     */
    private final boolean async;
    private final SettingsHolder data;
    private final PlayerState playerData;
    private final long delay;
    private final TrackedPlayer entry;
    private final boolean flag;
    private final long time;
    private final Location location;
    private final boolean sneaking;
    private final double distance;
    final Flags owner;

    ScheduleSyncTask(Flags flags, boolean async, SettingsHolder data, PlayerState playerData, long delay, TrackedPlayer entry, boolean flag, long time, Location location, boolean sneaking, double distance) {
        this.owner = flags;
        this.async = async;
        this.data = data;
        this.playerData = playerData;
        this.delay = delay;
        this.entry = entry;
        this.flag = flag;
        this.time = time;
        this.location = location;
        this.sneaking = sneaking;
        this.distance = distance;
    }

    @Override
    public void run() {
        // The scheduler delay is 0 ticks, so MovementTask runs on the next main-thread tick; the
        // delay field is passed on as data, not used as this delay.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Config.plugin, new MovementTask(this, this.async, this.data, this.playerData, this.delay, this.entry, this.flag, this.time, this.location, this.sneaking, this.distance), 0L);
    }

    /**
     * Static accessor that gives the MovementTask built with this object access to the Flags
     * owner.
     */
    static Flags getOwner(ScheduleSyncTask scheduleSyncTask) {
        return scheduleSyncTask.owner;
    }
}
