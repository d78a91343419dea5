package ixveza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;

class CountdownTask
    implements Runnable
{

    CountdownTask(PluginCore core)
    {
        owner = core;
    }

    public void run()
    {
        List remove = new ArrayList();
        String token = PluginCore.token();
        HashMap set = new HashMap();
        Iterator iterator = PluginCore.playerCounts.keySet().iterator();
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
                int count = (Integer)PluginCore.playerCounts.get(name);
                if(count <= 0)
                    remove.add(name);
                value = count;
                if(token == null)
                {
                    if(count > 0)
                        PluginCore.playerCounts.put(name, count - 1);
                    checkNext = true;
                    continue;
                }
            }
            if(value == 0)
            {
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
            PluginCore.playerCounts.remove(name);
        }
        for(Iterator iterator2 = set.keySet().iterator(); iterator2.hasNext();)
        {
            String name = (String)iterator2.next();
            PluginCore.playerCounts.put(name, (Integer)set.get(name));
        }
    }

    final PluginCore owner;
}
