/*
 * Clears the checker's cache when there is no token and more than twice the checker's interval has
 * passed since the last recorded time; every run that reaches the end refreshes that time.
 */
package ixveza;

class CacheClearTask implements Runnable {
  final Checker2 owner;

    long lastClearNanos = 0;

    CacheClearTask(Checker2 checker) {
        owner = checker;
    }

    public void run() {
        String token = PluginCore2.getToken();
        if (token == null) {
            if (System.nanoTime() <= lastClearNanos + owner.intervalNanos * 2L) {
                return;
            }
            owner.cache.clear();
        }
          // With a token the cache is left alone, but the time is still refreshed, so the
          // two-interval window restarts.
          lastClearNanos = System.nanoTime();
    }
}
