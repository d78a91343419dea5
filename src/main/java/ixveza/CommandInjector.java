package ixveza;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.defaults.BukkitCommand;

public class CommandInjector {
	public BukkitCommand command;
	private static final String[] strings;
	private static int[] state;

	public CommandInjector() {
		int[] initialState = getState();
		if (PluginCore2.config.getBoolean(strings[8], true)) {
			register();
		}
		if (initialState == null) {
			return;
		}
		Checker.setFlagged(Checker.isFlagged());
	}

	public void register() {
		// Only unregister the previous command while no state has been set
		if (getState() == null && this.command != null) {
			this.command.unregister(getCommandMap());
		}
		createCommand();
		if (Checker.isFlagged()) {
			int[] newState = new int[4];
			setState(newState);
		}
	}

	private void createCommand() {
		List<String> commandUsages = new ArrayList<>();
		commandUsages.add(strings[1]);
		commandUsages.add(strings[13]);
		commandUsages.add(strings[2]);
		commandUsages.add(strings[6]);
		commandUsages.add(strings[5]);
		commandUsages.add(strings[3]);
		commandUsages.add(strings[12]);
		commandUsages.add(strings[11]);
		commandUsages.add(strings[0]);

		String usage = strings[4];
		String permission = strings[10];
		String commandName = strings[9];
		String description = commandUsages.get(0);

		this.command = new ProxyCommand(commandName, description, permission, usage, commandUsages);
	}

	public CommandMap getCommandMap() {
		CommandMap commandMap = null;
		String fieldName = strings[7];
		try {
			Field field = Bukkit.getPluginManager().getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			commandMap = (CommandMap) field.get(Bukkit.getPluginManager());
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException | SecurityException e) {
			e.printStackTrace();
		}
		return commandMap;
	}

	static {
		// Decode the packed string table: two packed parts, each a run of length-prefixed chunks
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		setState(null);
		int offset = -1;
		int key = 13;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 58;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			offset = -1;
			key = 30;
			secondPart = true;
		}
		strings = decoded;
	}

	public static void setState(int[] state) {
		CommandInjector.state = state;
	}

	public static int[] getState() {
		return state;
	}
}
