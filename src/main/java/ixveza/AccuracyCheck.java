/*
 * Handles two client packet kinds for the Accuracy mod type, using a table of decoded strings that
 * is built once in the static block. For arm-swing packets it traces the player's line of sight
 * and tests it against the bounds of the player's projectiles. When nothing is struck, it lowers
 * the player's stored violation value by a configured amount and removes the entry once it drops
 * below zero. For entity-use packets it passes the packet to an AttackHandler on the main thread,
 * unless the player is tracked or listed.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class AccuracyCheck extends Checker implements Listener {

	public AccuracyCheck(String prefix, String name) {
		// The second decoded string goes to the base constructor; class initialisation fills the
		// table before this runs.
		super(ModType.Accuracy, prefix, name, strings[1]);

		super.registerListener(this);
		instance = this;
	}

	public static AccuracyCheck instance;

	@Override
	public void init() {

	}

	@Override
	public void onDisable() {

	}

	public void checkArmAnimation(PacketEvent e) {
		if (ImpossibleHitCheck.getGuardState() == null
				&& e.getPacketType() != PacketType.Play.Client.ARM_ANIMATION)
			return;
		Player p = e.getPlayer();
		if (isTracked(p)) {
			return;
		}
		PlayerState ps = PlayerState.find(p);
		// The amount taken off the violation value for each swing that misses, read under the
		// first decoded string as its key.
		double vl = PacketQueueListener.getDouble(strings[0], true);
		try {
			if (!this.config.violations.containsKey(p.getName())) {
				return;
			}
			boolean didHit = false;

			List<EntityBounds> entitiesInPath = new ArrayList<>();
			// Only projectiles whose entity type is in the configured set become hit boxes for the
			// trace.
			for (Iterator arrowPos = ps.projectiles.iterator(); arrowPos.hasNext(); ) {
				Entity currentEntity = (Entity) arrowPos.next();
				if (this.config.entityTypes
						.contains(currentEntity.getType())) {
					entitiesInPath.add(new EntityBounds(currentEntity));
				}
			}

			// Steps along the line of sight until it is more than 5 blocks away from the eyes
			Location eyeLoc = p.getEyeLocation().clone();
			while (true) {
				for (EntityBounds eb : entitiesInPath) {
					if (eb.contains(eyeLoc)) {
						didHit = true;
						break;
					}
				}
				// Each step adds the unit view direction, so points at distances 0 through 5 are
				// tested, and the step that reaches 6 ends the loop.
				eyeLoc.add(p.getEyeLocation().getDirection());
				if (eyeLoc.distance(p.getEyeLocation()) > 5.0D) {
					break;
				}
			}

			if (!didHit) {
				double remaining = (Double) this.config.violations.get(p.getName()) - vl;
				this.config.violations.put(p.getName(), remaining);
				// For example, a stored 0.5 less 1.0 gives -0.5, so the entry is removed instead
				// of being kept as a negative value.
				if (remaining < 0.0D) {
					this.config.violations.remove(p.getName());
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	public void onJoin(Player p) {

	}

	public void checkUseEntity(PacketEvent e) {
		if (PacketQueueListener.isEnabled(strings[2])) {

			PacketContainer container = e.getPacket();
			Player p = e.getPlayer();
			if (isTracked(p))
				return;
			if (e.getPacketType() != PacketType.Play.Client.USE_ENTITY) {
				return;
			}
			boolean containsPlayer = PluginCore2.trackedNames.contains(p
					.getName());
			// A zero-delay synchronous task runs the handler on the main server thread on the next
			// tick.
			if ((ImpossibleHitCheck.getGuardState() == null) && (!containsPlayer))
				Bukkit.getServer().getScheduler()
						.scheduleSyncDelayedTask(PluginCore2.plugin, new AttackHandler(this, container, e, p), 0);
		}
	}

	private static final String[] strings = new String[3];

	static {
		// Packed strings: the first chunk is 36 chars long, each later chunk is preceded by its length
		String str = "";
		// The packed string is split into chunks, and each char is XOR-ed with a key picked by its
		// index modulo 7 and then with a fixed key.
		int total = str.length();

		int n = 0;
		char chunkLength = '$';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = str.substring(pos, pos + chunkLength).toCharArray();

			int i = 0;
			do {
				char ch = chars[i];
				switch (i % 7) {
				case 0:
					ch = (char) (ch ^ 0x4D);
					break;
				case 1:
					ch = (char) (ch ^ 0x54);
					break;
				case 2:
					ch = (char) (ch ^ 0x43);
					break;
				case 3:
					ch = (char) (ch ^ 0x15);
					break;
				case 4:
					ch = (char) (ch ^ 0x47);
					break;
				case 5:
					ch = (char) (ch ^ 0xB);
					break;
				default:
					ch = (char) (ch ^ 0x6F);
				}
				chars[i] = ((char) (ch ^ 0x28));
				i++;
			} while (i < chars.length);
			strings[(n++)] = new String(chars).intern();

			// This moves pos onto the next length char, and the increment at the top of the loop
			// then steps past it.
			pos += chunkLength;
			if (pos >= total) {
				break;
			}
			chunkLength = str.charAt(pos);
		}
	}
}
