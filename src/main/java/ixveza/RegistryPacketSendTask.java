/*
 * Sends one prepared packet to one player through the tracker hub's protocol handle when run. A
 * checked InvocationTargetException is converted into a RuntimeException with the decoded message,
 * so it can escape run.
 */
package ixveza;

import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Player;

class RegistryPacketSendTask implements Runnable {
	final TrackerHub	owner;
	private final Player	player;
	private final PacketContainer	packet;
	private static final String errorMessage;

	RegistryPacketSendTask(TrackerHub r, Player p, PacketContainer c) {
		owner = r;
		player = p;
		packet = c;
	}

	@Override
	public void run() {
		try {
			TrackerHub.getProtocol(owner).sendServerPacket(player, packet);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(errorMessage, e);
		}
	}
	static {
		// decodes the stored text
		char[] c = "".toCharArray();
		int k = 0;
		do {
			int key;
			switch (k % 7) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 22;
				break;
			case 4:
				key = 3;
				break;
			case 5:
				key = 117;
				break;
			default:
				key = 118;
				break;
			}
			// Each character is XORed with 79 combined with a key chosen by its index modulo 7, so
			// the key pattern repeats every seven characters.
			c[k] = (char) (c[k] ^ (79 ^ key));
			k++;
		} while (k < c.length);
		errorMessage = new String(c).intern();
	}
}
