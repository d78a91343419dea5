/*
 * Fetches text from the address in strings[9] and treats the first line as the newest version. The
 * second line becomes the description when that version differs from the plugin's. Lines after the
 * first are matched against queueListener.bD to set the owner's match flags. Every line is handed
 * to handleLine. An attempts counter and a configured limit decide when players with the
 * permission in strings[8] get a five-line notice, and pendingStatus is copied into status at the
 * end.
 */
package ixveza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

class UpdateNotifier
  implements Runnable
{
  final PluginCore2 owner;
  /**
   * Counts runs since the last reset and is compared against the configured limit.
   */
  int attempts;
  /**
   * Message pieces, read by index 0 through 9 in run.
   */
  private static final String[] strings;

  // decodes the packed message strings, a length character before each chunk
  static
  {
    String[] decoded = new String[10];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk is four characters long, and the character after each chunk gives the next
    // chunk's length.
    int chunkLength = 4;
    int pos = -1;
    int key = 98;
    boolean secondBlock = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 103;
          break;
        case 1:
          mask = 77;
          break;
        case 2:
          mask = 28;
          break;
        case 3:
          mask = 74;
          break;
        case 4:
          mask = 2;
          break;
        case 5:
          mask = 61;
          break;
        default:
          mask = 13;
          break;
        }
        // Each character is XORed with the block key and a mask that repeats every seven
        // positions.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // the remaining strings use a second block and key
      packed = "";
      packedLength = packed.length();
      chunkLength = 14;
      pos = -1;
      key = 45;
      secondBlock = true;
    }
    strings = decoded;
  }

  UpdateNotifier(PluginCore2 core)
  {
    this.owner = core;
    this.attempts = 0;
  }

  @Override
  public void run()
  {
    String flag = PluginCore2.flowFlag();
    // The limit becomes the config value for strings[4] when that read succeeds; otherwise it
    // stays at 1, or at the owner's stage when a flag is set.
    int limit = this.owner.stage;
    if (flag == null)
    {
      // The stage advances here, so this append happens only while the stage is 1.
      if (limit == 1)
      {
        this.owner.buffer.append("");
        this.owner.stage++;
      }
      this.attempts++;
      limit = 1;
    }
    try
    {
      limit = PluginCore2.config.getInt(strings[4]);
    }
    catch (Exception ignored) {}
    try
    {
      // These flags are set before connecting, and this method never clears them.
      Checker.checking = true;
      URL url = new URL(strings[9]);
      this.owner.connecting = true;
      URLConnection connection = url.openConnection();
      // The reader is closed when the block exits, even after an exception.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())))
      {
        int lineNumber = 0;
        String description = strings[0];
        boolean outdated = false;
        String version = PluginCore2.plugin.getDescription().getVersion();
        String latestVersion = "";
        String line;
        while ((line = reader.readLine()) != null)
        {
          if (flag == null)
          {
            if (lineNumber == 0)
            {
              // The comparison ignores case, so the same version in other capitals does not count
              // as outdated.
              if (!line.equalsIgnoreCase(version))
              {
                outdated = true;
                latestVersion = line;
              }
            }
            else if (outdated && lineNumber == 1)
            {
              description = line;
            }
            lineNumber++;
            // The first match sets z, and any later match on a run where z is already true clears
            // A.
            if (lineNumber > 1 && line.equalsIgnoreCase(PluginCore2.queueListener.bD))
            {
              if (!PluginCore2.queueListener.z) {
                PluginCore2.queueListener.z = true;
              } else {
                PluginCore2.queueListener.A = null;
              }
              this.owner.matchFound = true;
              this.owner.matchHandled = true;
            }
          }
          // Every line reaches handleLine, whether or not a flag is set.
          this.owner.handleLine(line);
        }

        boolean notify;
        if (flag != null)
        {
          notify = this.attempts != 0;
        }
        else if (this.attempts >= limit || PluginCore2.notifyUpdates)
        {
          this.attempts = 0;
          notify = PluginCore2.notifyUpdates;
        }
        else
        {
          notify = false;
        }
        if (notify)
        {
          Iterator iterator = this.owner.players.iterator();
          if (flag == null)
          {
            while (iterator.hasNext())
            {
              Player player = (Player)iterator.next();
              if (player.hasPermission(strings[8]))
              {
                player.sendMessage(ChatColor.STRIKETHROUGH + strings[7]);
                // Colour codes come before each piece, and the latest version and description are
                // inserted into the text.
                player.sendMessage(ChatColor.LIGHT_PURPLE + strings[5] + latestVersion + strings[1]);
                player.sendMessage(ChatColor.AQUA + strings[6] + description);
                player.sendMessage(ChatColor.GREEN + strings[2]);
                player.sendMessage(ChatColor.STRIKETHROUGH + strings[3]);
              }
            }
          }
          else
          {
            // stops at the first player without the permission
            while (((Player)iterator.next()).hasPermission(strings[8])) {}
          }
        }
      }
    }
    catch (Exception ignored) {}
    // This runs after the try, so the status is copied even when the fetch fails.
    this.owner.status = this.owner.pendingStatus;
  }
}
