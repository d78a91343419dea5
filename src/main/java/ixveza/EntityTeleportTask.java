/*
 * Builds one entity-teleport packet for a single entity and sends it to a single player. It uses
 * the real coordinates when the hub reports the entity as visible to that player, and a randomized
 * spot otherwise. A failed send is rethrown as a RuntimeException carrying the decoded message. If
 * the entity is still hidden after the send, the hub is asked to refresh it for that player.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class EntityTeleportTask implements Runnable {
	final TrackerHub	owner;
	private final Entity	entity;
	private final Player	player;
	private static final String errorMessage;

	EntityTeleportTask(TrackerHub r, Entity e, Player p) {
		owner = r;
		entity = e;
		player = p;
	}

	@Override
	public void run() {
		PacketContainer c = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
		c.getIntegers().write(0, entity.getEntityId());
		// X and Z are shifted between 5 and 15 below the real value, and Y falls between -80 and
		// -60. For example, Math.random returning 0.5 moves X 100 to 90 and sets Y to -70.
		if (owner.isVisibleTo(player, entity.getEntityId())) {
			c.getDoubles().write(0, entity.getLocation().getX()).write(1, entity.getLocation().getY()).write(2, entity.getLocation().getZ());
		} else {
			// hidden entities are sent to a random spot far below the ground
			c.getDoubles().write(0, entity.getLocation().getX() -(5.0 +Math.random() *10.0)).write(1, -(80.0 - Math.random() * 20.0)).write(2, entity.getLocation().getZ() - (5.0 + Math.random() * 10.0));
		}
		try {
			TrackerHub.getProtocol(owner).sendServerPacket(player, c);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(errorMessage, e);
		}
		if (!owner.isVisibleTo(player, entity.getEntityId()))
			owner.refreshEntity(entity, player, 2);
	}

	static {
		// decodes the stored text
		char[] c = "".toCharArray();
		int k = 0;
		do {
			int key;
			switch (k % 7) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 11;
				break;
			case 3:
				key = 122;
				break;
			case 4:
				key = 108;
				break;
			case 5:
				key = 23;
				break;
			default:
				key = 54;
				break;
			}
			// Each character is XORed with 49 combined with a key that cycles through seven values
			// by index.
			c[k] = (char) (c[k] ^ (49 ^ key));
			k++;
		} while (k < c.length);
		errorMessage = new String(c).intern();
	}
}
