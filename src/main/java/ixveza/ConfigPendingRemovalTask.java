/*
 * Runnable that, when run, removes the name given at construction from the plugin's
 * pendingRemovals collection.
 */
package ixveza;

class ConfigPendingRemovalTask implements Runnable {
   final Config plugin;
   private final String name;

   ConfigPendingRemovalTask(Config plugin, String name) {
      this.plugin = plugin;
      this.name = name;
   }

   @Override
   public void run() {
      this.plugin.pendingRemovals.remove(this.name);
   }
}
