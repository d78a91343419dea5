/*
 * Runnable that finishes tracking one player for the Checker2 manager, using the player's name as
 * the key into its shared collections. Each run first drops the name from flagged. When
 * PluginCore2.getToken() returns null, it also cancels the player's stored task and lowers the
 * stored velocity's Y by amount. It then returns early if the name is still in flagged; otherwise
 * it forgets the velocity and task entries. Whitelisted players get messages taken from a
 * two-entry table that a static block builds at class load.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

class FlightCleanupTask implements Runnable
{	
	final Checker2 manager;
    private final Player player;
    private final double amount;
    
    FlightCleanupTask(Checker2 checker2, Player player, double amount)
    {
    	this.manager = checker2;
        this.player = player;
        this.amount = amount;
    }
    
    @Override
    public void run() {
    	// A non-null token skips the cleanup and only sends the closing message
    	String token = PluginCore2.getToken();
    	this.manager.flagged.remove(this.player.getName());
    	if(token==null&&this.manager.core.whitelist.contains(this.player.getName()))
    	{
    		player.sendMessage(messages[0]);
    	}
    	if(token==null&&manager.tasks.containsKey(this.player.getName()))
        {
            manager.tasks.get(this.player.getName()).cancel();
        }
        Vector vector;
        if(token==null&&manager.velocities.containsKey(this.player.getName()))
        {
            vector = manager.velocities.get(this.player.getName());
            // Example: a stored Y of 0.5 with amount 0.2 becomes 0.3.
            vector.setY(vector.getY() - amount);
            manager.velocities.put(this.player.getName(), vector);
        }
        // The name was removed at the start of run, so this only returns if it is still present,
        // leaving the velocity and task entries kept.
        if(token==null&&manager.flagged.contains(this.player.getName()))return;
        if(token==null)
        {
            this.manager.velocities.remove(this.player.getName());
            this.manager.tasks.remove(this.player.getName());
        }
        // Not gated on the token, so whitelisted players get this message even when cleanup was
        // skipped.
        if(this.manager.core.whitelist.contains(this.player.getName()))
        {
        	this.player.sendMessage(messages[1]);
        }
        
    }
    
    private static final String[] messages; static{
        // Unpacks the XOR-encoded message table; each chunk after the first is prefixed by its length
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 15;
        int offset = -1;
        while (true) {
            // Steps past the length character read at the end of the previous pass.
            offset++;
            char[] array = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                // The key repeats every seven characters, counted from the start of each chunk.
                switch (position%7) {
                case 0: array[position] = (char)( array[position] ^ (105 ^ 24)); break;
                case 1: array[position] = (char)( array[position] ^ (105 ^ 47)); break;
                case 2: array[position] = (char)( array[position] ^ (105 ^ 45)); break;
                case 3: array[position] = (char)( array[position] ^ (105 ^ 17)); break;
                case 4: array[position] = (char)( array[position] ^ (105 ^ 87)); break;
                case 5: array[position] = (char)( array[position] ^ (105 ^ 32)); break;
                default: array[position] = (char)( array[position] ^ (105 ^ 39)); break;
                }
                position++;
            } while (position < array.length);
            decoded[count++] = new String(array).intern();
            if ((offset += chunkLength) >= packedLength) break;
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }
}
