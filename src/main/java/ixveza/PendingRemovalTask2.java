package ixveza;

class PendingRemovalTask2 implements Runnable {
   final Config plugin;
   private final String name;

   PendingRemovalTask2(Config plugin, String name) {
      this.plugin = plugin;
      this.name = name;
   }

   @Override
   public void run() {
      this.plugin.pendingRemovals.remove(this.name);
   }
}
