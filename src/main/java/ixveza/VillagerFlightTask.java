package ixveza;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

class VillagerFlightTask implements Runnable {
    Location position;
    Vector velocity;
    Entity villager;
    final VelocityListener owner;

    private final ActiveTask state;

    VillagerFlightTask(VelocityListener r, Player p, Vector v, ActiveTask w) {
        owner = r;
        this.state = w;
        this.position = p.getLocation();
        this.velocity = v.divide(new Vector(8000, 8000, 8000));
        this.villager = p.getWorld().spawnEntity(p.getLocation(), EntityType.VILLAGER);
    }

    @Override
    public void run() {
        position.add(velocity);
        velocity.multiply(0.98);
        villager.teleport(position);
        if (velocity.length() < 0.1)
            Bukkit.getScheduler().cancelTask(state.taskId);
    }
}
