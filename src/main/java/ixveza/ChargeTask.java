/*
 * Per-player task that either finishes or advances a charge level held by the checker. When there
 * is no token and the player's name is pending, it records the entry, messages the player if they
 * are in the plugin's notified names, reports the current charge together with a configured
 * number, and purges the name from the pending names. In every other case it adds 1.0 to the
 * player's charge. Its texts come from a table built once when the class loads.
 */
package ixveza;

import org.bukkit.entity.Player;

class ChargeTask implements Runnable {
  final Checker2 owner;
    private final Player player;

    ChargeTask(Checker2 checker, Player p) {
        owner = checker;
        player = p;
    }

    public void run() {
        String token = PluginCore2.getToken();
        if (token == null && owner.pendingNames.contains(player.getName())) {
            owner.recordEntry(player.getName(), owner.chargeLevels);
            if (owner.plugin.notifiedNames.contains(player.getName())) {
                player.sendMessage(messages[1]);
            }
            // Unboxing needs chargeLevels to hold a Double under this name at this point;
            // otherwise the call throws.
            owner.report(player, messages[4], messages[2], messages[0], ((Double) owner.chargeLevels.get(player.getName())).doubleValue(), owner.settings.getNumber(messages[3], true));
            // This repeats until contains is false, so every copy of the name is removed if the
            // collection holds duplicates.
            while (owner.pendingNames.contains(player.getName())) {
                owner.pendingNames.remove(player.getName());
            }
            return;
        }
        owner.adjustEntry(player.getName(), owner.chargeLevels, 1.0);
    }

  /**
   * Filled once in the static initialiser; run reads indexes 0 to 4.
   */
  private static final String[] messages;
  static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 7;
      int position = -1;
      int key = 12;
      boolean secondPart = false;
      // each chunk is followed by the length of the next one
      while (true) {
          position++;
          char[] chars = packed.substring(position, position + chunkLength).toCharArray();
          int index = 0;
          // the first character is decoded before the length is checked
          do {
              // Each character is XORed with the current key combined with one of seven constants,
              // chosen by the character's index modulo 7.
              chars[index] = (char) (chars[index] ^ (key ^ ((index % 7) == 0 ? 0x2F : ((index % 7) == 1 ? 0x6A : ((index % 7) == 2 ? 0x12 : ((index % 7) == 3 ? 0x44 : ((index % 7) == 4 ? 0x43 : ((index % 7) == 5 ? 0x67 : 0x43))))))));
              index++;
          } while (index < chars.length);
          decoded[count++] = new String(chars).intern();
          position += chunkLength;
          if (position < packedLength) {
              chunkLength = packed.charAt(position);
              continue;
          }
          // When the first packed string runs out, the loop switches to a second one with a new
          // start length and key, and it stops when that one runs out as well.
          if (secondPart) {
              break;
          }
          packed = "";
          packedLength = packed.length();
          chunkLength = 17;
          position = -1;
          key = 24;
          secondPart = true;
      }
      messages = decoded;
    }
}
