/*
 * Coordinates the game. The constructor registers the player listener, deletes stale files from
 * the storage folder, publishes itself through instance and starts two per-tick tasks:
 * CheckpointRecorder on the main thread and HistoryTrimmer asynchronously. The class spawns
 * equipped mobs and keeps them for bulk removal, gathers nearby blocks for BlockDataSaveTask, and
 * turns MarkedPoint and Block data into field strings that the deserialize methods split back
 * apart. Folder, extension and separator come from the values table, which the static initializer
 * fills before any instance field is assigned.
 */
package ixveza;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GameManager {
    /**
     * Set by the constructor before either repeating task is scheduled, so other code can reach
     * the most recently built manager.
     */
    public static GameManager instance;
    String folder = values[0];

    String extension = values[1];

    String label = values[3];

    PluginCore2 plugin; 
    String separator = values[2];
    /**
     * Filled by spawnMob with every mob it creates; removeEntities walks this list to despawn
     * them.
     */
    List entities = new ArrayList();

    public void removeEntities() {
    	for (Object obj: entities) {
    	    LivingEntity e = (LivingEntity) obj;
    	    e.remove();
    	}
    }
    
    /**
     * Lowercases the key and wraps it in folder and extension, for example key "Arena" becomes
     * folder + "arena" + extension.
     */
    public String toFilePath(String key) {
        return folder + key.toLowerCase() + extension;
    }
    
    public GameManager(PluginCore2 plugin) {
    	PlayerListener listener = new PlayerListener();
    	Bukkit.getServer().getPluginManager().registerEvents(listener, PluginCore2.plugin);

    	this.plugin = plugin;
        try {
            	// If the folder does not exist, listFiles returns null, and the resulting
            	// exception is swallowed by the empty catch, so startup continues without cleanup.
            	for (File file : new File(folder).listFiles()){
                    long diff = new Date().getTime() - file.lastModified();
                    // Files older than 30 days are removed
                    if (diff > (long) 30 * 24 * 60 * 60 * 1000) {
                        file.delete();
                        System.out.println((new StringBuilder(values[4]).append(file.getName()).append(values[5]).toString()));
                    }
            	}
        } catch (final Exception e) {
        }
    	
    	instance = this;
    	
    	// Both tasks start after 1 tick and repeat every tick; the recorder runs on the main
    	// thread because it reads live player data, while the trimmer only touches stored points.
    	plugin.getServer().getScheduler().scheduleSyncRepeatingTask(PluginCore2.plugin, new CheckpointRecorder(this,plugin), 1, 1);
    	plugin.getServer().getScheduler().scheduleAsyncRepeatingTask(PluginCore2.plugin, new HistoryTrimmer(this,plugin), 1, 1);
    }

    /**
     * Collects the blocks in a box around the player on the calling thread, then hands the set to
     * BlockDataSaveTask to run asynchronously with no delay.
     */
    public void scanBlocks(Player p, String key) {
    	PlayerState ps = PlayerState.forPlayer(p);
    	Set<Block> blocks = new HashSet<Block>();
    	int verticalRange = 10;
    	int horizontalRange = 20;
    	// Bounds are exclusive at the top: x and z go from -20 to 19 and y from -10 to 9, giving
    	// 40 × 20 × 40 = 32,000 positions.
    	for (int x = -horizontalRange; x < horizontalRange; x++) {
            for (int y = -verticalRange; y < verticalRange; y++) {
                for (int z = -horizontalRange; z < horizontalRange; z++) {
                    blocks.add(p.getLocation().add(x, y, z).getBlock());
                }
            }
        }
        plugin.getServer().getScheduler().scheduleAsyncDelayedTask(PluginCore2.plugin, new BlockDataSaveTask(this,key,ps,blocks,p), 0);
    }
    
    //Serializes the data for a MarkedPoint
    public static String serializePoint(MarkedPoint point) {
        Location loc = point.location;
        if (loc == null) {
            return "";
        }
        // The field order is world, x, y, z, yaw, pitch, visible, locked, which is the order
        // deserializePoint reads back by index.
        return loc.getWorld().getName() + "" + loc.getX() + "" + loc.getY() + "" + loc.getZ() + "" + loc.getYaw() + "" + loc.getPitch() + "" + point.visible + "" + point.locked + "";
    }
    
    //Serializes the data for a Block
    public static String serializeBlock(Block block) {
        Location loc = block.getLocation();
        if (loc == null) {
            return "";
        }
        // Stores block coordinates and the material name as five fields, matching what
        // deserializeBlock expects.
        return loc.getWorld().getName() + "" + loc.getBlockX() + "" + loc.getBlockY() + "" + loc.getBlockZ() + "" + block.getType().toString() + "";
    }
    
    //Serializes the data for a Location.... deprecated
    @Deprecated 
    public static String serializeLocation(Location loc) {
        if (loc == null) {
            return "";
        }
        return loc.getWorld().getName() + "" + loc.getX() + "" + loc.getY() + "" + loc.getZ() + "" + loc.getYaw() + "" + loc.getPitch() + "";
    }
    
    //Deserializes a MarkedPoint from string data
    public MarkedPoint deserializePoint(World defaultWorld, String string) {
        if (string == null || string.trim() == "") {return null;} 
        String[] split = string.split("");
        // Any field count other than eight yields null; malformed numbers throw
        // NumberFormatException to the caller.
        if (split.length == 8) {
            World world = Bukkit.getServer().getWorld(split[0]);
            // An unknown world name falls back to the caller's default world instead of failing.
            if (world == null) {world = defaultWorld;} 

            double x = Double.parseDouble(split[1]);
            double y = Double.parseDouble(split[2]);
            double z = Double.parseDouble(split[3]);
            float yaw = Float.parseFloat(split[4]);
            float pitch = Float.parseFloat(split[5]);

            Location loc = new Location(world, x, y, z, yaw, pitch);
            
            // parseBoolean gives false for anything except "true" in any letter case.
            boolean visible = Boolean.parseBoolean(split[6]);
            boolean locked = Boolean.parseBoolean(split[7]);
            
            return new MarkedPoint(this,loc,visible,locked);
        }
        return null;
    }
    
    //Deserializes a BlockSnapshot from string data
    public BlockSnapshot deserializeBlock(World defaultWorld, String string) {
        if (string == null || string.trim() == "") {return null;} 
        String[] split = string.split("");
        // Needs exactly five fields: world, three integer coordinates and a material name.
        if (split.length == 5) {
            World world = Bukkit.getServer().getWorld(split[0]);
            if (world == null) {world = defaultWorld;} 
            
            int x = Integer.parseInt(split[1]);
            int y = Integer.parseInt(split[2]);
            int z = Integer.parseInt(split[3]);
            
            Material type = null;
            try {
                type = Material.valueOf(split[4]);
            } catch (Exception e) {}
            // An unrecognised material name makes valueOf throw; that is caught here, and the
            // block is restored as AIR.
            if (type == null) { type = Material.AIR;}
            
            Location loc = new Location(world, x, y, z);
            return new BlockSnapshot(this,loc,type);
        }
        return null;
    }
    
    //Runs a BlockChangeTask for the player asynchronously one tick later
    public void scheduleDelayed(Player player, String target) {
        plugin.getServer().getScheduler().scheduleAsyncDelayedTask(PluginCore2.plugin, new BlockChangeTask(this, player, target), 1L);
    }
    
    //Spawns our mobs at a given location.
    public LivingEntity spawnMob(int i, Location location) {
        LivingEntity e;
        
    	switch (i) {
    		case 1: 
                e = (LivingEntity) location.getWorld().spawnEntity(location, EntityType.ZOMBIE);
                break;
			case 2:
				e = (LivingEntity) location.getWorld().spawnEntity(location, EntityType.VILLAGER);
				break;
			default:
				e = (LivingEntity) location.getWorld().spawnEntity(location, EntityType.PIG);
				break;
    	}
    	e.setRemoveWhenFarAway(true);
    	// Servers without the main-hand API throw NoSuchMethodError or NoSuchFieldError here, so
    	// those servers give a stone axe through the older single-hand call instead of a wooden
    	// sword.
    	try {
    		e.getEquipment().setItemInMainHand(new ItemStack(Material.WOODEN_SWORD, 1));
    	} catch (NoSuchMethodError ex) {
    		e.getEquipment().setItemInHand(new ItemStack(Material.STONE_AXE, 1)); //Fallback for servers without main hand support
    	} catch (NoSuchFieldError ex) {
    		e.getEquipment().setItemInHand(new ItemStack(Material.STONE_AXE, 1));
    	}
    	e.getEquipment().setHelmet(new ItemStack(Material.LEATHER_HELMET, 1));
        e.getEquipment().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE, 1));
        e.getEquipment().setLeggings(new ItemStack(Material.LEATHER_LEGGINGS, 1));
        e.getEquipment().setBoots(new ItemStack(Material.LEATHER_BOOTS, 1));
        // Zero drop chances stop the mob's gear from dropping when it dies.
        e.getEquipment().setLeggingsDropChance(0.0f);
        e.getEquipment().setHelmetDropChance(0.0f);
        e.getEquipment().setChestplateDropChance(0.0f);
        e.getEquipment().setBootsDropChance(0.0f);
        try {
        	e.getEquipment().setItemInMainHandDropChance(0.0f);
            e.getEquipment().setItemInOffHandDropChance(0.0f);
        } catch (NoSuchMethodError ex) {
        	e.getEquipment().setItemInHandDropChance(0.0f);
        } catch (NoSuchFieldError ex) {
        	e.getEquipment().setItemInHandDropChance(0.0f);
        }
        // 999999 ticks is roughly 13.9 hours at 20 ticks per second, so damage immunity lasts far
        // longer than a normal match.
        e.setMaximumNoDamageTicks(999999);
        e.setNoDamageTicks(999999);
        // Capping at getMaxHealth avoids setting health above the mob's maximum when that maximum
        // is below 20.
        e.setHealth(Math.min(20, e.getMaxHealth()));

        entities.add(e);
        return e;
    }
    
    /**
     * Splits the key on separator and returns part i broken into pieces; an index past the last
     * part throws ArrayIndexOutOfBoundsException.
     */
    public String[] splitPart(String key, int i) {
    	return key.split(separator)[i].split("");
    }
    
    public static void setGuard(int[] guard) {
        GameManager.guard = guard;
    }
    
    public static int[] getGuard() {
        return guard;
    }
    
    /**
     * Reads one serialized object from the key's file and casts it to String; IO and class errors
     * log the key and return null, while a non-String object throws ClassCastException.
     */
    public String readSerialized(String key) {
        try (FileInputStream fileIn = new FileInputStream(toFilePath(key.toLowerCase()));
                ObjectInputStream in = new ObjectInputStream(fileIn)) {
                return (String) in.readObject();
        } catch(IOException | ClassNotFoundException e) {
        	System.out.println((new StringBuilder(values[6]).append(key).append("").toString()));
        	return null;
        } 
    }
    private static int[] guard;
    private static final String[] values;
    // Decodes the string table used by this class
    static {
    	String[] decoded = new String[7];
    	int count = 0;
    	String data = "";
    	int len = data.length();
    	char divisor = (char) 25;
    	// Runs before the guard field can be read elsewhere, so guard starts as a zero-filled
    	// array of five ints.
    	setGuard(new int[5]);
    	int j = -1;
    	outer:
    	while (true) {
    		// The first pass uses key 126; the second pass, set up at the end of the loop, uses
    		// key 44.
    		int key = 126;
    		String line = data.substring(++j, j + divisor);
    		int iter = -1;
    		while (true) {
    			char[] stringChar = line.toCharArray();
    			int i1 = 0;
    			do {
    				int mask;
    				// The mask cycles through seven values by character position, so position 7
    				// reuses the mask of position 0.
    				switch (i1 % 7) {
    					case 0:
    						mask = 24;
    						break;
    					case 1:
    						mask = 35;
    						break;
    					case 2:
    						mask = 120;
    						break;
    					case 3:
    						mask = 9;
    						break;
    					case 4:
    						mask = 86;
    						break;
    					case 5:
    						mask = 9;
    						break;
    					default:
    						mask = 31;
    						break;
    				}
    				// Each character is XORed with the pass key combined with its position mask.
    				stringChar[i1] = (char) (stringChar[i1] ^ (key ^ mask));
    				i1++;
    			} while (i1 < stringChar.length);
    			String value = new String(stringChar).intern();
    			// iter is -1 during the first pass and 0 during the second; only the second pass
    			// assigns values and leaves the loop.
    			switch (iter) {
    				case 0:
    					decoded[count++] = value;
    					if ((j += divisor) < len) {
    						divisor = data.charAt(j);
    						break;
    					}
    					values = decoded;
    					break outer;
    				default:
    					decoded[count++] = value;
    					if ((j += divisor) < len) {
    						divisor = data.charAt(j);
    						continue outer;
    					}
    					// When the first pass runs out of data, the loop switches to the second
    					// data string, with the first entry length set to 32.
    					data = "";
    					len = data.length();
    					divisor = 32;
    					j = -1;
    					break;
    			}
    			key = 44;
    			line = data.substring(++j, j + divisor);
    			iter = 0;
    		}
    	}
    }
}
