package ixveza;

import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

class PlayerQuitTask implements Runnable {
   final PluginCore2 plugin;
   private final Player player;
   private static final String[] strings;

   PlayerQuitTask(PluginCore2 plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      String flag = PluginCore2.getFlowState();
      boolean online = this.player.isOnline();
      if (flag == null) {
         if (!online) {
            return;
         }

         online = this.plugin.pendingPlayers.containsKey(this.player.getName());
      }

      if (online) {
         if (flag == null && !PluginCore2.balances.containsKey(this.player.getName())) {
            PluginCore2.balances.put(this.player.getName(), 0.0D);
         }

         double balance = (Double) PluginCore2.balances.get(this.player.getName());

         PluginCore2.balances.remove(this.player.getName());
         PluginCore2.balances.put(this.player.getName(), balance + 2.0D);

         if (flag == null) {
            if (balance > PluginCore2.config.getDouble(strings[10], true)) {
               PluginCore2.balances.remove(this.player.getName());
               PluginCore2.balances.put(this.player.getName(), PluginCore2.config.getDouble(strings[4], true) / 2.0D);
               String[] commands = PluginCore2.config.getString(strings[0]).replace(strings[6], this.player.getName()).split("");

               if (PluginCore2.config.getBoolean(strings[2])) {
                  Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this.player, strings[9]));
               }

               if (PluginCore2.config.getBoolean(strings[8])) {
                  Iterator iterator = this.plugin.onlinePlayers.iterator();

                  while (iterator.hasNext()) {
                     Player other = (Player) iterator.next();
                     if (other.hasPermission(strings[7])) {
                        other.sendMessage(this.player.getName() + strings[5]);
                     }
                  }
               }

               for (String command : commands) {
                  if (command.toLowerCase().contains(strings[3])) {
                     this.plugin.server().dispatchCommand(this.plugin.server().getConsoleSender(), command + strings[1]);
                  } else {
                     this.plugin.server().dispatchCommand(this.plugin.server().getConsoleSender(), command);
                  }
               }
            }

            this.plugin.pendingPlayers.remove(this.player.getName());
            return;
         }
      }

      double current = (Double) PluginCore2.balances.get(this.player.getName());
      PluginCore2.balances.put(this.player.getName(), current - 2.0D);
   }


   static {
      String[] decoded = new String[11];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      char chunkLength = 26;
      int position = -1;
      int key = 124;
      boolean secondBlob = false;

      while (true) {
         ++position;
         char[] chars = blob.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 57;
               break;
            case 1:
               mask = 82;
               break;
            case 2:
               mask = 47;
               break;
            case 3:
               mask = 96;
               break;
            case 4:
               mask = 71;
               break;
            case 5:
               mask = 77;
               break;
            default:
               mask = 16;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         position += chunkLength;
         if (position < blobLength) {
            chunkLength = blob.charAt(position);
            continue;
         }

         if (secondBlob) {
            break;
         }

         // the remaining entries come from a second blob with its own key
         blob = "";
         blobLength = blob.length();
         chunkLength = 19;
         position = -1;
         key = 119;
         secondBlob = true;
      }

      strings = decoded;
   }
}
