package ixveza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.geysermc.floodgate.FloodgateAPI;
import org.geysermc.floodgate.api.FloodgateApi;

public class BedrockDetector {
	private boolean fallback = false;
	private static final String prefix;
	private static BedrockDetector instance;

	static {
		// Decode the config key
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 46;
				break;
			case 1:
				mask = 25;
				break;
			case 2:
				mask = 69;
				break;
			case 3:
				mask = 124;
				break;
			case 4:
				mask = 47;
				break;
			case 5:
				mask = 60;
				break;
			default:
				mask = 4;
			}
			chars[index] = (char) (chars[index] ^ (105 ^ mask));
			index++;
		} while (index < chars.length);
		prefix = new String(chars).intern();
	}

	public static boolean isInstanceCreated() {
		if (instance != null) {
			return true;
		} else {
			return false;
		}
	}

	public static BedrockDetector getInstance() {
		if (instance == null) {
			instance = new BedrockDetector(false);
		}
		return instance;
	}

	public BedrockDetector(boolean fallback) {
		this.fallback = fallback;
		instance = this;
	}

	public boolean isBedrockPlayer(Player p) {
		String namePrefix = PluginCore2.config.getString(prefix, "").replace("", "");
		if (p.getName().startsWith(namePrefix)) {
			return true;
		}
		if (!fallback) {
			return false;
		}
		try {
			return FloodgateAPI.isBedrockPlayer(p);
		} catch (Exception | Error ex) {
			return FloodgateApi.getInstance().isFloodgatePlayer(p.getUniqueId());
		}
	}

	public void clearCheats(Player p) {
		UUID uniqueId = p.getUniqueId();
		List<ModType> types = new ArrayList<>();
		types.add(ModType.Speed);
		types.add(ModType.Flight);
		types.add(ModType.Spider);
		types.add(ModType.NoFall);
		types.add(ModType.Jump);
		types.add(ModType.Elytra);
		types.add(ModType.Knockback);
		types.add(ModType.AutoBow);
		Iterator iterator = Checker.modules.values().iterator();
		while (iterator.hasNext()) {
			Checker checker = (Checker) iterator.next();
			if (types.contains(checker.type)) {
				checker.addPlayer(uniqueId);
			}
		}
	}
}
