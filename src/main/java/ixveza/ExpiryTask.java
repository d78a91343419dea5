/*
 * Periodic decay pass over each player in the plugin's player collection. For each player it
 * lowers the decaying score by a configured step and the cooldown by 1. It also subtracts 0.25
 * from the player state's balance and from the buffer, and 1 from the counter. A map entry is
 * dropped once its value falls below zero. The checker's tick is then called. Whether the score,
 * buffer and removal steps run depends on the token being null.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.entity.Player;

class ExpiryTask implements Runnable {
  final Checker2 owner;

    ExpiryTask(Checker2 checker) {
        owner = checker;
    }

    public void run() {
        String token = PluginCore2.getToken();
        Iterator iterator = owner.plugin.players.iterator();
        // with a token the first player is taken before hasNext is checked
        boolean checkNext = token == null;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            Player player = (Player) iterator.next();
            String name = player.getName();
            boolean containsKey = owner.decayingScores.containsKey(name);
            if (token == null) {
                if (containsKey) {
                    double current = (Double) owner.decayingScores.get(name);
                    double decay = 1.0;
                    try {
                        // The configured number is divided by ten, so a setting of 5 gives a step
                        // of 0.5 per run. If reading the setting throws, the step stays at 1.0.
                        decay = owner.settings.getNumber(tag, true) / 10.0;
                    } catch (Exception e) {
                        // keeps the default decay
                    }
                    double remaining = current - decay;
                    // A value that would go below zero is removed rather than stored. For example,
                    // 0.3 minus 0.5 removes the entry, while 0.5 minus 0.5 keeps 0.0.
                    if (remaining < 0.0) {
                        owner.decayingScores.remove(name);
                    } else {
                        owner.decayingScores.put(name, remaining);
                    }
                }
                // With a token this reassignment is skipped, so the cooldown branch below reuses
                // the decaying-score presence check.
                containsKey = owner.cooldowns.containsKey(player.getName());
            }
            if (containsKey) {
                double cooldown = (Double) owner.cooldowns.get(player.getName());
                cooldown -= 1.0;
                owner.cooldowns.put(player.getName(), cooldown);
                // The decremented cooldown is always written back first. It is removed only when
                // there is no token and the value is negative.
                if (token == null && cooldown < 0.0) {
                    owner.cooldowns.remove(player.getName());
                }
            }
            PlayerState state=PlayerState.find(player);
            // The balance drops by 0.25 on every run, and this code sets no lower bound.
            state.balance -= 0.25;
            boolean hasEntry = owner.buffers.containsKey(player.getName());
            if (token == null) {
                if (hasEntry) {
                    double val = (Double) owner.buffers.get(player.getName()) - 0.25;
                    owner.buffers.put(player.getName(), val);
                    if (val < 0) {
                        owner.buffers.remove(player.getName());
                    }
                }
                hasEntry = owner.counters.containsKey(player.getName());
            }
            if (hasEntry) {
                double val = (Double) owner.counters.get(player.getName()) - 1;
                if (token == null) {
                    owner.counters.put(player.getName(), val);
                    if (val < 0) {
                        owner.counters.remove(player.getName());
                    }
                }
            }
            // tick is called once for each player, not once per pass.
            owner.tick();
        }
    }

  /**
   * Configuration key for the decay step, built once when the class loads.
   */
  private static final String tag;
  static {
      char[] k = "".toCharArray();
      int c = 12 + 4;
      int h = 0;
      // the first character is decoded before the length is checked
      do {
          // Each character is XORed with 16 combined with one of seven constants, chosen by the
          // index modulo 7.
          k[h] = (char) (k[h] ^ (c ^ ((h % (5 + 2)) == 0 ? 0x36 : ((h % (5 + 2)) == 1 ? 0x54 : ((h % (5 + 2)) == 2 ? 0x68 : ((h % (5 + 2)) == 3 ? 0x1E : ((h % (5 + 2)) == 4 ? 0x0A : ((h % (5 + 2)) == 5 ? 0x63 : 0x13))))))));
          h++;
      } while (h < k.length);
      tag = new String(k).intern();
    }
}
