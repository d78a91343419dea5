package ixveza;

/**
 * Disables the tracker when the config option is off
 */
class DisableTrackerTask implements Runnable {
	final FlagProvider tracker;

	DisableTrackerTask(FlagProvider flagProviderEntityTracker) {
		this.tracker = flagProviderEntityTracker;
	}

	@Override
	public void run() {
		boolean recv = FlagProvider.recvFlag();
		if (!recv || !this.tracker.config.getBoolean2(key, false)) {
			this.tracker.setEnabled(false);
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
				mask = 96;
				break;
			case 1:
				mask = 3;
				break;
			case 2:
				mask = 110;
				break;
			case 3:
				mask = 123;
				break;
			case 4:
				mask = 63;
				break;
			case 5:
				mask = 4;
				break;
			default:
				mask = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ (113 ^ mask));
			i++;
		} while (i < chars.length);
		key = new String(chars).intern();
	}
}
