package ixveza;

/**
 * Enables the tracker when the config option is on
 */
class EnableTrackerTask implements Runnable {
	final FlagProvider tracker;

	EnableTrackerTask(FlagProvider flagProviderEntityTracker) {
		this.tracker = flagProviderEntityTracker;
	}

	@Override
	public void run() {
		boolean send = FlagProvider.sendFlag();
		if (send || this.tracker.config.getBoolean2(key, false)) {
			this.tracker.setEnabled(true);
		}
	}

	private static final String key;

	// Decodes the obfuscated string
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 78;
				break;
			case 1:
				mask = 123;
				break;
			case 2:
				mask = 61;
				break;
			case 3:
				mask = 33;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 124;
				break;
			default:
				mask = 56;
				break;
			}
			chars[i] = (char) (chars[i] ^ (91 ^ mask));
			i++;
		} while (i < chars.length);
		key = new String(chars).intern();
	}
}
