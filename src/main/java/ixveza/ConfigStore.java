/*
 * Loads two YAML configurations from the plugin's data folder, extracting bundled copies first
 * when a file is missing, and answers typed lookups by checking the primary configuration before
 * falling back to the secondary one. Every file name, resource path and lookup suffix comes from a
 * string table built once in the static initializer. Construction resolves the data folder, builds
 * the two File handles and a ValueTable, then runs loadAll, so the static configs are only usable
 * after a ConfigStore has been created. Lookups that ask for depth can route a miss through the
 * ValueTable using an index stored in the primary config.
 */
package ixveza;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigStore {
	
	/**
	 * Nineteen strings indexed by position throughout the class; it is filled only in the static
	 * initializer and never changes afterwards.
	 */
	private static final String[] stringTable;
	public static YamlConfiguration primaryConfig;
	public static YamlConfiguration secondaryConfig;
	public static boolean initialized;
	public static InputStream resourceStream;
	public static InputStream secondaryStream;
	private static File primaryFile;
	private static File secondaryFile;
	public ValueTable resolver;
	char[] keyChars;
	boolean migrated;
	static File dataFolder;
	private static Checker[] guard;

	// decode the string table
	static {
		String[] strings = new String[19];
		int si = 0;
		String buff = "";
		int buffLen = buff.length();
		int segLen = 19;
		// Clears the guard before anything else runs, so getGuard returns null until a constructor
		// installs one.
		setGuard(null);
		int idx = -1;
		int key = 38;
		boolean secondBlock = false;
		while (true) {
			idx++;
			// Each pass takes one segment; the length of the next segment is read from the
			// character that follows it.
			char[] arr = buff.substring(idx, idx + segLen).toCharArray();
			int x = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so position 8 uses the same mask as
				// position 1 because 8 % 7 = 1.
				switch (x % 7) {
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 7;
						break;
				}
				arr[x] = (char) (arr[x] ^ (key ^ mask));
				x++;
			} while (x < arr.length);
			// Interning lets entries be compared by reference with other interned strings.
			strings[si++] = new String(arr).intern();
			if ((idx += segLen) < buffLen) {
				segLen = buff.charAt(idx);
				continue;
			}
			// After the first block runs out, a second block is processed with its own starting
			// length and key, then the loop ends.
			if (secondBlock)
				break;
			buff = "";
			buffLen = buff.length();
			segLen = 20;
			idx = -1;
			key = 14;
			secondBlock = true;
		}
		stringTable = strings;
		initialized = true;
	}

	public ConfigStore() {
		keyChars = stringTable[2].toCharArray();
		migrated = false;
		try {
			// If the plugin lookup throws, the trace is printed and dataFolder keeps whatever
			// static value it already had.
			dataFolder = Bukkit.getServer().getPluginManager().getPlugin(PluginCore2.instance.getDescription().getName()).getDataFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		primaryFile = new File(dataFolder, stringTable[1]);
		secondaryFile = new File(dataFolder, stringTable[8]);
		// The resolver must exist before loadAll, because getValue with depth calls it.
		resolver = new ValueTable();
		loadAll();
		if (!Checker.isActive()) {
			// Installs a one-slot guard array whose slot is null.
			setGuard(new Checker[1]);
		}
	}

	public void loadAll() {
		loadPrimary();
		loadSecondary();
		extractResources();
	}
	// extract the bundled resources into the data folder
	public void extractResources() {
		try {
			// Failure on this fixed resource is printed and does not stop the per-character loop
			// below.
			prepareFile(new File(dataFolder, stringTable[10]), stringTable[11]);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Each character of keyChars yields two resource names built from table prefixes and
		// suffixes; because of the short-circuit, the second is skipped when the first fails.
		for (int i = 0; i < keyChars.length; i++) {
			try {
				char ch = keyChars[i];
				String firstResource = stringTable[4] + ch + stringTable[13];
				String secondResource = stringTable[9] + ch + stringTable[6];
				if (prepareFile(new File(dataFolder, firstResource), firstResource) && prepareFile(new File(dataFolder, secondResource), secondResource))
					continue;
				// The first extraction reporting false ends the whole method, so later characters
				// are not tried.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void loadPrimary() {
		loadConfig(primaryFile, primaryConfig, stringTable[5], false);
	}
	public void loadSecondary() {
		loadConfig(secondaryFile, secondaryConfig, stringTable[0], true);
	}
	/**
	 * An existing file counts as success without any extraction; otherwise the folders are created
	 * and the extractor's result is returned.
	 */
	public boolean prepareFile(File file, String resourcePath) {
		if (!file.exists()) {
			ConfigStore.dataFolder.mkdirs();
			new File(dataFolder, stringTable[15]).mkdirs();
			return PluginCore2.resources.extract(resourcePath);
		}
		return true;
	}
	public void loadConfig(File file, YamlConfiguration config, String resourceName, boolean migration) {
		// When migrated is set, extraction is forced even though the file already exists.
		if (!file.exists() || migrated) {
			try {
				ConfigStore.dataFolder.mkdirs();
				PluginCore2.resources.extract(resourceName);
				// The incoming config is always replaced, so the value passed in only matters if
				// construction itself throws.
				config = new YamlConfiguration();
				config.load(file);
			} catch (Exception e) {
				System.out.println(stringTable[17]);
				e.printStackTrace();
			}
		} else {
			try {
				config = new YamlConfiguration();
				config.load(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			}
		}
		// The reassigned parameter is not visible to the caller, so the result is written back to
		// the static field chosen by the flag.
		if (migration) {
			secondaryConfig = config;
		} else {
			primaryConfig = config;
		}
	}
	public static void main(String[] args) {
		resourceStream = PluginCore2.class.getResourceAsStream(stringTable[14]);
		secondaryStream = PluginCore2.class.getResourceAsStream(stringTable[18]);
		new ConfigStore();
	}
	/**
	 * Copies in 1024-byte chunks; read or write errors are printed rather than thrown, but errors
	 * from close still propagate, and the caller's input stream is closed too.
	 */
	private static void copyStream(InputStream inputStream, File outFile) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outFile);
		try {
			int read = 0;
			byte[] bytes = new byte[1024];

			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
		} catch (Exception e) {
			System.out.println(stringTable[12]);
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
	}
	/**
	 * Reloads both configs in place; a failure on the primary skips the secondary. Both fields
	 * must already be set by loadAll, because a NullPointerException is not caught here.
	 */
	public boolean reloadConfigs() {
		try {
			primaryConfig.load(primaryFile);
			secondaryConfig.load(secondaryFile);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Without depth this returns the primary value or null, and getValue does not consult the
	 * secondary config itself; each caller falls back to it.
	 */
	public Object getValue(String key, boolean depth) {
		if (primaryConfig.contains(key))
			return primaryConfig.get(key);
		if (!depth)
			return null;
		int index = key.lastIndexOf("");
		String[] split = { key.substring(0, index), key.substring(index) };
		// A companion key is formed from the key's prefix plus one suffix, and a second suffix is
		// tried if the first is absent.
		String keyCheck = split[0] + stringTable[3];
		if (!primaryConfig.contains(keyCheck))
			keyCheck = split[0] + stringTable[16];
		if (!primaryConfig.contains(keyCheck))
			return null;
		int matchIndex = primaryConfig.getInt(keyCheck);
		// A true global flag in the primary config overrides the stored index with -1 before the
		// resolver is asked.
		if (primaryConfig.getBoolean(stringTable[7], false))
			matchIndex = -1;
		return resolver.getValue(key, matchIndex);
	}
	public boolean getBoolean3(String key) {
		Object result = getValue(key, false);
		if (result != null) {
			// A non-Boolean primary value makes this cast throw ClassCastException.
			return (boolean) result;
		} else
			return secondaryConfig.getBoolean(key);
	}
	public boolean getBoolean2(String key, boolean defVal) {
		Object result = getValue(key, false);
		if (result != null) {
			return (boolean) result;
		}
		return secondaryConfig.getBoolean(key, defVal);
	}
	public String getString(String key) {
		return getString(key, false);
	}
	public String getString(String key, String defVal) {
		return getString(key, defVal, false);
	}
	public Object getRaw(String key) {
		return secondaryConfig.get(key);
	}
	public double getDouble(String key) {
		return getDouble(key, false);
	}
	public double getDouble(String key, double defVal) {
		return getDouble(key, defVal, false);
	}
	public int getInt(String key) {
		return getInt(key, false);
	}
	public int getInt(String key, int defVal) {
		return getInt(key, defVal, false);
	}
	public long getLong(String key) {
		return getLong(key, false);
	}
	public long getLong(String key, long defVal) {
		return getLong(key, defVal, false);
	}
	public boolean contains(String key) {
		Object result = getValue(key, false);
		if (result != null) {
			return true;
		}
		return secondaryConfig.contains(key);
	}
	public String getString(String key, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			return (String) result;
		}
		return secondaryConfig.getString(key);
	}
	public String getString(String key, String defVal, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			return (String) result;
		}
		return secondaryConfig.getString(key, defVal);
	}
	public double getDouble(String key, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			// Integers are widened so that a whole-number YAML value such as 5 returns 5.0 instead
			// of failing the cast.
			if (result instanceof Integer) {
				return (int) result;
			}
			return (double) result;
		}
		return secondaryConfig.getDouble(key);
	}
	public double getDouble(String key, double defVal, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			if (result instanceof Integer) {
				return (int) result;
			}
			return (double) result;
		}
		return secondaryConfig.getDouble(key, defVal);
	}
	public int getInt(String key, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			boolean isDouble = result instanceof Double;
			if (isDouble) {
				// Doubles are truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
				return (int) (double) result;
			} else
				return (int) result;
		}
		return secondaryConfig.getInt(key);
	}
	public int getInt(String key, int defVal, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			boolean isDouble = result instanceof Double;
			return isDouble ? (int) (double) result : (int) result;
		}
		return secondaryConfig.getInt(key, defVal);
	}
	public long getLong(String key, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			boolean isDouble = result instanceof Double;
			// Any other Number, such as an Integer or Long, is converted with longValue.
			return isDouble ? (long) (double) result : ((Number) result).longValue();
		}
		return secondaryConfig.getLong(key);
	}
	public long getLong(String key, long defVal, boolean depth) {
		Object result = getValue(key, depth);
		if (result != null) {
			boolean isDouble = result instanceof Double;
			return isDouble ? (long) (double) result : ((Number) result).longValue();
		}
		return secondaryConfig.getLong(key, defVal);
	}
	public static void setGuard(Checker[] guard) {
		ConfigStore.guard = guard;
	}

	public static Checker[] getGuard() {
		return guard;
	}
}
