/*
 * Ages the per-player counters in the static NoFallCheck.playerCounts map, one step per run. When
 * NoFallCheck.token() returns null, each pass lowers every positive count by one. It also collects
 * the names whose count was already zero or below and deletes them only after the key walk ends. A
 * name stored with 2 thus reads 1 after the first run and 0 after the second, and it is dropped on
 * the third.
 */
package ixveza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;

class CountdownTask
    implements Runnable
{

    CountdownTask(NoFallCheck core)
    {
        owner = core;
    }

    public void run()
    {
        List remove = new ArrayList();
        String token = NoFallCheck.token();
        HashMap set = new HashMap();
        Iterator iterator = NoFallCheck.playerCounts.keySet().iterator();
        // checkNext true means the next step tests hasNext; false means it consumes a name.
        boolean checkNext = token == null;
        while(true)
        {
            int value;
            if(checkNext)
            {
                value = iterator.hasNext() ? 1 : 0;
            } else
            {
                String name = (String)iterator.next();
                Bukkit.getPlayer(name);
                int count = (Integer)NoFallCheck.playerCounts.get(name);
                // A count already at zero is removed on this pass, one run after it reached zero.
                if(count <= 0)
                    remove.add(name);
                value = count;
                if(token == null)
                {
                    if(count > 0)
                        NoFallCheck.playerCounts.put(name, count - 1);
                    checkNext = true;
                    continue;
                }
            }
            if(value == 0)
            {
                // Switching to the collected names lets the loop below delete them outside the key
                // walk.
                iterator = remove.iterator();
                if(token == null)
                    break;
                checkNext = true;
                continue;
            }
            checkNext = false;
        }
        while(iterator.hasNext())
        {
            String name = (String)iterator.next();
            NoFallCheck.playerCounts.remove(name);
        }
        for(Iterator iterator2 = set.keySet().iterator(); iterator2.hasNext();)
        {
            String name = (String)iterator2.next();
            NoFallCheck.playerCounts.put(name, (Integer)set.get(name));
        }
    }

    final NoFallCheck owner;
}
