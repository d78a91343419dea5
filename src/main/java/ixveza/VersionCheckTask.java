/*
 * Fetches a remote text resource and compares each line, ignoring case, with owner.currentVersion.
 * The address is stored reversed and rebuilt when the class loads. A failure to connect returns
 * without any change. With a non-null NoFallCheck.token(), the shared flag
 * Checker2.updateAvailable follows the last line read. Otherwise a line naming another version
 * sets that flag, and lines matching the current version first set NoFallCheck.instance.ready and
 * then clear its alertQueue.
 */
package ixveza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class VersionCheckTask
    implements Runnable
{

    VersionCheckTask(NoFallCheck core)
    {
        owner = core;
    }

    private static final String remoteUrl;

    /**
     * Each character is XORed with 81 ^ k, with k cycling through seven values by position; the
     * text is left reversed here.
     */
    static
    {
        // decodes the stored address
        char[] data = "".toCharArray();
        int j = 0;
        do
        {
            int k;
            switch(j % 7)
            {
            case 0:
                k = 103;
                break;

            case 1:
                k = 4;
                break;

            case 2:
                k = 57;
                break;

            case 3:
                k = 15;
                break;

            case 4:
                k = 44;
                break;

            case 5:
                k = 103;
                break;

            default:
                k = 41;
                break;
            }
            data[j] = (char)(data[j] ^ (81 ^ k));
            j++;
        }
        while(j < data.length);
        remoteUrl = new String(data).intern();
    }

    public void run()
    {
        String token = NoFallCheck.token();
        BufferedReader rd;
        try
        {
            // Reversing the stored text yields the address that is opened.
            URL url = new URL(new StringBuilder(remoteUrl).reverse().toString());
            URLConnection conn = url.openConnection();
            // Only the connect phase is limited to 500 ms; reads keep the connection's default
            // timeout.
            conn.setConnectTimeout(500);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }
        catch(Exception e)
        {
            return;
        }
        // try-with-resources closes the reader on every exit path, including the return at end of
        // stream.
        try (BufferedReader reader = rd)
        {
            while(true)
            {
                String line = reader.readLine();
                if(line == null)
                {
                    rd.close();
                    return;
                }
                boolean equalsIgnoreCase = line.equalsIgnoreCase(owner.currentVersion);
                // With a token, every line overwrites the flag, so the last line read decides it.
                if(token != null)
                {
                    Checker2.updateAvailable = !equalsIgnoreCase;
                    continue;
                }
                if(!equalsIgnoreCase)
                {
                    // a line naming any other version flags an update
                    Checker2.updateAvailable = true;
                    continue;
                }
                // The first matching line sets ready; a later matching line, with ready already
                // set, clears alertQueue instead.
                if(!NoFallCheck.instance.ready)
                {
                    NoFallCheck.instance.ready = true;
                    continue;
                }
                NoFallCheck.instance.alertQueue = null;
            }
        }
        catch(Exception e)
        {
            // the check is given up quietly
        }
    }

    final NoFallCheck owner;
}
