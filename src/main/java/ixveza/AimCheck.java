/*
 * Registers an Accuracy-type checker whose label is built in the static block, while its lifecycle
 * hooks do nothing.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class AimCheck extends Checker implements Listener {

    public AimCheck(String prefix, String name) {
		super(ModType.Accuracy, prefix, name, label);

		super.registerListener(this);
		instance = this;
	}

	public static AimCheck instance;

	@Override
	public void init() {

	}

	@Override
	public void onDisable() {

	}

	@Override
	public void onJoin(Player p) {

	}

	private static final String label;

	static {
		String str = "";
		char[] chars = str.toCharArray();

		int i = 0;
		// Each char is XOR-ed with a key chosen by its index modulo 7 and then with a fixed key,
		// which yields the label passed to the base constructor.
		do {
			int k = chars[i];
			switch (i % 7) {
			case 0:
				k = (char) (k ^ 0x7F);
				break;
			case 1:
				k = (char) (k ^ 0x2D);
				break;
			case 2:
				k = (char) (k ^ 0x7F);
				break;
			case 3:
				k = (char) (k ^ 0x2E);
				break;
			case 4:
				k = (char) (k ^ 0x43);
				break;
			case 5:
				k = (char) (k ^ 0x7A);
				break;
			default:
				k = (char) (k ^ 0x43);
			}
			chars[i] = ((char) (k ^ 0x78));
			i++;
		} while (i < chars.length);
		label = new String(chars).intern();
	}
}
