/*
 * Hides configured block types from a player by sending them block-change packets that swap each
 * such block in a chunk snapshot for a given material, leaving the world itself unchanged. The
 * constructor registers the object as a listener and stores it in the static instance field. init
 * then schedules three repeating tasks, each handed this object: a sync snapshot task at a
 * configured period, an async task every tick and a sync task every 10 ticks. sendChunkChanges
 * sends either per-section packets carrying light levels or one whole-chunk packet, depending on
 * DimensionTaskContext.useSectionPackets.
 */
package ixveza;

import com.comphenix.protocol.wrappers.ChunkCoordIntPair;
import com.comphenix.protocol.wrappers.MultiBlockChangeInfo;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;

public class SnapshotTaskContext extends Checker implements Listener {

	/**
	 * Overwritten by each constructor call, so it refers to the most recently created checker.
	 */
	public static SnapshotTaskContext instance = null;

	public SnapshotTaskContext(String name, String config) {
		// strings is filled by the static initializer, which runs before any constructor, so index
		// 2 is already set here.
		super(ModType.XRay, name, config, strings[2]);
		registerListener(this);
		instance = this;
	}

	@Override
	public void init() {
		startSyncTimedTask();
		startAsyncScanTask();
		startSyncScanTask();
	}

	public void startSyncTimedTask() {
		// The period in ticks comes from config under strings[3]; a delay of 0 starts it on the
		// next tick.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(PluginCore2.plugin, new ChunkSnapshotter(this), 0, ConfigSettings.getLong(strings[3]));
	}

	public void startAsyncScanTask() {
		// Runs off the main thread with a period of 1, so every tick.
		Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(PluginCore2.plugin, new BlockSpoofTask(this), 0, 1);
	}

	public void startSyncScanTask() {
		// Every 10 ticks, which is about twice a second at 20 ticks per second.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(PluginCore2.plugin, new XRayRevealTask(this), 0, 10);
	}

	@Override
	public void onJoin(Player p) {

	}

	@Override
	public void onDisable() {

	}

	/**
	 * Scans each of the 16×16 columns from y 0 up to the lower of the column's highest block and
	 * 127. Each block whose type is in config.hiddenBlocks gets mat as its replacement, and the
	 * result goes to p only.
	 */
	public void sendChunkChanges(Player p, ChunkSnapshot snap, Material mat, World world){
		ArrayList<MultiBlockChangeInfo> changes = new ArrayList<MultiBlockChangeInfo>();
		HashMap<Integer, ArrayList<WrappedBlockData>> dataBySection = new HashMap<Integer, ArrayList<WrappedBlockData>>();
		HashMap<Integer, ArrayList<Short>> lightBySection = new HashMap<Integer, ArrayList<Short>>();
		// This makes 17 buckets with keys 0 to 16; y/16 for any scanned y is at most 7, so every
		// lookup finds a list.
		for(int y = 0; y <= 16; y++){
			dataBySection.put(y, new ArrayList<WrappedBlockData>());
			lightBySection.put(y, new ArrayList<Short>());
		}
		for(int x = 0; x < 16; x++){
			for(int z = 0; z < 16; z++){
				for(int y = 0; y < 128; y++){
					// Ends the column at its highest block; for example, a highest block of 64
					// scans y 0 to 63.
					if(y >= snap.getHighestBlockYAt(x, z)){
						break;
					}
					Material type = null;
					try{
						type = snap.getBlockType(x, y, z);
					}catch(NoSuchMethodError e){
						// Fall back to looking the block up by its numeric id through reflection
						try {
							int id = (int) snap.getClass().getMethod(Reflection.getMethodName(strings[1], (Class) snap.getClass(), new Class[]{int.class, int.class,
									int.class}), int.class, int.class, int.class).invoke(snap, x, y, z);
							type = (Material) Material.class.getMethod(Reflection.getMethodName(strings[4], (Class) Material.class, new Class[]{int.class}), int.class)
									.invoke(Material.class, id);
						} catch (Exception e2) {
							// If the fallback fails, type stays null and is still looked up in
							// hiddenBlocks.
							e2.printStackTrace();
						}
					}
					boolean air = false;
					boolean secret = config.hiddenBlocks.contains(type);

					WrappedBlockData data = null;
					if(secret && !air){
						data = WrappedBlockData.createData(mat);
						data.setType(mat);
					}else if(air){
						data = WrappedBlockData.createData(type);
						if(ConfigSettings.getBoolean(strings[0], true)){
							data = WrappedBlockData.createData(type, 0);
						}else{
							data = WrappedBlockData.createData(type);
						}
					}
					if (data != null) {
						if (DimensionTaskContext.useSectionPackets) {
							// Uses world coordinates: chunk x 3 with local x 5 gives block x 53.
							int lightLevel = DimensionTaskContext.instance.getLightLevel(new Location(world, snap.getX() * 16 + x, y, snap.getZ() * 16 + z));
							// For example, y 70 falls in section 4.
							int section = y / 16;
							dataBySection.get(section).add(data);
							lightBySection.get(section).add((short) lightLevel);
						} else {
							changes.add(new MultiBlockChangeInfo(new Location(world, x, y, z), data));
						}
					}
				}
			}
		}
		if(DimensionTaskContext.useSectionPackets){
			for(int chunkY = 0; chunkY <= 16; chunkY++){
				// Empty sections are skipped, so a chunk with no hidden blocks sends no section
				// packet.
				if(!dataBySection.get(chunkY).isEmpty()){
					RentaVel.SectionBlockChange packet = new RentaVel.SectionBlockChange();
					// Block origin of the section: chunk (3, −2), section 4 gives (48, 64, −32).
					packet.setSectionPosition(new Vector(snap.getX() * 16,
							chunkY * 16, snap.getZ() * 16));
					packet.setBlocks(dataBySection.get(chunkY), lightBySection.get(chunkY));
					packet.send(p);
				}
			}
		}else{
			// This path always sends one packet, even when changes is empty.
			RentaVel.ChunkBlockChange packet = new RentaVel.ChunkBlockChange();
			packet.setChunk(new ChunkCoordIntPair(snap.getX(),
					snap.getZ()));
			packet.setChanges(p.getLocation(), changes);
			packet.send(p);
		}
	}

	static{
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0016';
		int offset = -1;
		// Fills the five-entry table by cutting packed into parts. The first part's length is
		// fixed, and the length of each later part is read from the character just before it.
		// Every character is then XORed, interned and stored in order.
		outer: for (;;) {
			int key = 57;
			offset++;
			String part = packed.substring(offset, offset + partLength);
			int stage = -1;
			for (;;) {
				char[] chars = part.toCharArray();
				int index = 0;
				// Each character is XORed with the key and a value picked by its position
				do {
					int position = (index % 7);
					// The mask cycles by character position with a period of 7.
					int mask = position == 0 ? 'h' : position == 1 ? 'O' : position == 2 ? ')' : position == 3 ? '\b' : position == 4 ? '0' : position == 5 ? 'm' : '\032';
					chars[index] = ((char)(chars[index] ^ (key ^ mask)));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[(count++)] = value;
						if ((offset += partLength) < packedLength) {
							partLength = packed.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[(count++)] = value;
						if ((offset += partLength) < packedLength) {
							partLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\f';
						offset = -1;
						break;
				}
				key = 56;
				offset++;
				part = packed.substring(offset, offset + partLength);
				stage = 0;
			}
		}
		// The table is assigned only once, after the loop has filled it.
		strings = decoded;
	}

	private static final String[] strings;

}
