package ixveza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class PlayerDataCleanupTask implements Runnable {
   final PlayerCleanupTask parent;
   private final Player player;

   PlayerDataCleanupTask(PlayerCleanupTask parent, Player player) {
      this.parent = parent;
      this.player = player;
   }

   @Override
   public void run() {
      String flag = PluginCore2.getFlowState();
      HashMap entityMap = PlayerCleanupTask.getOwner(this.parent).playerEntities;
      String name = this.player.getName();
      boolean tracked = flag == null && entityMap.containsKey(name);

      if (flag != null) {
         entityMap.remove(name);
         return;
      }

      if (tracked) {
         Iterator iterator = ((ArrayList) PlayerCleanupTask.getOwner(this.parent).playerEntities.get(this.player.getName())).iterator();

         while (iterator.hasNext()) {
            ((Entity) iterator.next()).remove();
         }
      }

      PlayerCleanupTask.getOwner(this.parent).playerEntities.remove(this.player.getName());
      PlayerCleanupTask.getOwner(this.parent).playerData.remove(this.player.getName());
   }
}
