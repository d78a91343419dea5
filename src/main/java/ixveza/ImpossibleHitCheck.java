/*
 * Scores whether a player's attack could physically reach its target, using the position and look
 * direction the player last sent. Position and look packets update the player's PlayerState; an
 * attack packet takes a snapshot of the eye location and direction and passes it to an
 * AttackEntityTask on the main thread. evaluateHit runs two stepped ray tests against the target
 * box and returns 0, 1 or 2. handleViolation raises a per-player score and may report or queue a
 * damage cancellation that onDamageByEntity consumes, and decayViolation lowers the score.
 * getEntityBox falls back to the reflection handles set by loadReflection when
 * Entity.getBoundingBox is missing at runtime.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

public class ImpossibleHitCheck extends Checker implements Listener {
	/**
	 * Holds the most recently constructed check, assigned in the constructor.
	 */
	public static ImpossibleHitCheck instance;
	static Method entityHandleGetter;
	static Class boundingBoxClass;
	static Method boundingBoxMethod;
	/**
	 * Entity types that getEntityBox gives a fixed cube instead of their own box; filled in init,
	 * so before init every type uses its real box.
	 */
	static Set excludedTypes;
	private static final String[] strings;

	static {
		// decodes the length-prefixed string table, two blocks with their own keys
		String[] table = new String[20];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '@';
		// Starts at -1 because each pass increments it before the substring, which skips the
		// length character that precedes every chunk after the first.
		int index = -1;
		boolean secondBlock = false;
		while (true) {
			int key = secondBlock ? 72 : 116;
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 66;
					break;
				}
				// Each character is XORed with the block key combined with a mask that cycles
				// every seven positions.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = data.charAt(index);
				continue;
			}
			// The loop ends only after the second block's data is used up; the first block's end
			// switches to the second block's data and key.
			if (secondBlock)
				break;
			data = "";
			length = data.length();
			chunkLength = '\u0012';
			index = -1;
			secondBlock = true;
		}
		strings = table;
		excludedTypes = new HashSet<>();
	}

	public ImpossibleHitCheck(String serverVersion, String reflectionPrefix) {
		// The same table entry is passed again as the check name when handleViolation reports.
		super(ModType.ImpossibleHit, serverVersion, reflectionPrefix, strings[15]);
		super.registerListener(this);
		instance = this;
	}

	@Override
	public void init() {
		// these entities get a fixed-size box instead of their own bounding box
		excludedTypes.add(EntityType.ENDER_DRAGON);
		excludedTypes.add(EntityType.UNKNOWN);
		this.loadReflection();
		// Runs FlushAllPlayersTask every 2 ticks, starting 2 ticks after init.
		Bukkit.getServer().getScheduler()
				.scheduleSyncRepeatingTask(
						PluginCore2.plugin,
						new FlushAllPlayersTask(this, config)
						, 2L, 2L);
	}

	@Override
	public void onDisable() {
	}

	@Override
	public void onJoin(Player p) {
	}

	public void onPositionPacket(PacketEvent e) {
		// The setting under this key defaults to true when absent; the same key also gates
		// onUseEntityPacket.
		if (!PacketQueueListener.getBoolean(strings[14], true))
			return;
		final PacketContainer packet = e.getPacket().shallowClone();
		final Player player = e.getPlayer();
		this.applyPosition(player, packet);
	}

	public void onLookPacket(PacketEvent e) {
		if (!PacketQueueListener.getBoolean(strings[16], true))
			return;
		final PacketContainer packet = e.getPacket().shallowClone();
		final Player player = e.getPlayer();
		this.applyLook(player, packet);
	}
	public void applyPosition(Player player, PacketContainer packet) {
		// Doubles 0 to 2 are read as x, y, z before the null player check, so a short packet fails
		// before the player is looked up.
		final double x = packet.getDoubles().read(0), y = packet
				.getDoubles().read(1), z = packet.getDoubles().read(2);
		if (player == null)
			return;
		PlayerState state = PlayerState.find(player);
		final Location loc = new Location(player.getWorld(), x, y, z);
		if (loc != null)
			state.lastLocation = loc;
	}

	public void applyLook(Player player, PacketContainer packet) {
		// Floats 0 and 1 are taken as yaw and pitch in degrees.
		final float yaw = packet.getFloat().read(0), pitch = packet
				.getFloat().read(1);
		if (player == null)
			return;
		PlayerState state = PlayerState.find(player);
		final Vector dir = toDirection(yaw, pitch);
		if (dir != null)
			state.lastDirection = dir;
	}

	/**
	 * Uses the game's angle convention. Yaw 0 and pitch 0 give (0, 0, 1). Yaw 90 gives (-1, 0, 0).
	 * Pitch 90 gives y = -1, which means looking straight down.
	 */
	public Vector toDirection(double yaw, double pitch) {
		Vector vector = new Vector();
		vector.setY(-Math.sin(Math.toRadians(pitch)));

		double xz = Math.cos(Math.toRadians(pitch));

		vector.setX(-xz * Math.sin(Math.toRadians(yaw)));

		vector.setZ(xz * Math.cos(Math.toRadians(yaw)));

		return vector;
	}

	public void onUseEntityPacket(PacketEvent e) {
		if (!PacketQueueListener.getBoolean(strings[14], true))
			return;

		final PacketContainer packet = e.getPacket();
		final Player player = e.getPlayer();
		// Players for whom isTracked returns true are skipped entirely.
		if (isTracked(player))
			return;
		PlayerState state = PlayerState.find(player);
		if (state.lastLocation == null)
			return;
		// Cloned so that later position packets cannot move the snapshot before the scheduled task
		// runs.
		final Location saved = state.lastLocation.clone();
		Location aim = eyeLocation(saved != null ? saved : player.getLocation());
		// When the server's own eye location is less than one block above the feet, it replaces
		// the packet-based eye estimate.
		if (player.getLocation().distance(player.getEyeLocation()) < 1)
			aim = player.getEyeLocation();
		final Vector direction = state.lastDirection.clone();
		// Only USE_ENTITY packets schedule the task; a delay of 0 runs it on the main thread at
		// the next tick.
		if (e.getPacketType() == PacketType.Play.Client.USE_ENTITY) {
			Bukkit.getServer()
					.getScheduler()
					.scheduleSyncDelayedTask(PluginCore2.plugin,
							new AttackEntityTask(this, packet,e,
									state,player,aim,direction)
							,0L);
		}
	}

	/**
	 * Math.round rounds halves upward, so 149 gives 100, 150 gives 200 and -150 gives -100.
	 */
	public int roundToHundred(int i) {
		return (int) Math.round(i / 100.0) * 100;
	}

	/**
	 * Reach is 3 blocks, 5 in creative, minus 0.5, giving 2.5 or 4.5. It returns 2 when a ray
	 * toward the box centre misses with a 0.5 probe. It returns 1 when the look ray misses even
	 * with a 2.0 probe. Otherwise it returns 0. lastDistance is not read.
	 */
	public int evaluateHit(double lastDistance, Player player, EntityCategory box,
			Location origin, Vector direction) {
		box = box.copy();
		double eyeRayLength = 3;
		if (player.getGameMode().equals(GameMode.CREATIVE))
			eyeRayLength += 2;
		double tolerance = 0.5;
		eyeRayLength -= 0.5;
		// normal raytrace

		boolean towardsCenter = rayIntersects(eyeRayLength, box, origin,
				box.getCenter().subtract(origin.toVector()).normalize(),
				tolerance);
		if (!towardsCenter) {
			return 2;
		}
		boolean alongDirection = rayIntersects(eyeRayLength, box, origin.clone(),
				direction, tolerance * 4);
		if (!alongDirection) {
			return 1;
		}
		return 0;
	}
	
	public void loadReflection(){
	     try{
         // Class names are built from table entries plus the server version; any failure is
         // swallowed and leaves the reflection fields null.
         Class<?> entityClass = Class.forName(Reflection.mapClassName(strings[11]+ PluginCore2.settings.getVersion() + strings[18]));
         Class<?> craftEntityClass = Class.forName(Reflection.mapClassName(strings[13]+ PluginCore2.settings.getVersion() + strings[8]));
         String methodName = Reflection.mapMethodName(strings[5],craftEntityClass,new Class[0]);
         boundingBoxMethod = craftEntityClass.getMethod(methodName, new Class[0]);
         boundingBoxClass = Class.forName(Reflection.mapClassName(strings[10]+ PluginCore2.settings.getVersion() + strings[6]));
         methodName = Reflection.mapMethodName(strings[3],entityClass,new Class[0]);
         entityHandleGetter = entityClass.getMethod(methodName, new Class[0]);
	     }catch(NoSuchMethodException | SecurityException
	     | ClassNotFoundException notfound){
	    	
	     }
	}

	public static EntityCategory getEntityBox(Entity entity) {
		try {
			// Excluded types get a cube 30 blocks on a side, centred on the entity's location.
			if (excludedTypes.contains(entity.getType())) {
				Location location = entity.getLocation();
				int size = 15;
				return new EntityCategory(location.getX() - size, location.getY() - size, location.getZ()
						- size, location.getX() + size, location.getY() + size, location.getZ() + size);
			}
			// A NoSuchMethodError here means the running server lacks this method, which triggers
			// the reflective fallback below.
			return new EntityCategory(entity.getBoundingBox());
		} catch (NoSuchMethodError nsme) {
			// without the reflected getter an empty box is returned
			if (entityHandleGetter == null)
				return new EntityCategory();
			Object entityHandle = null;
			try {
			    entityHandle = entityHandleGetter.invoke(entity);
			} catch (Exception ex) {
			     System.out.println(strings[0]);
				ex.printStackTrace();
				// On failure null is returned, so callers must handle a null box as well as an
				// empty one.
				return null;
			}
			try{
				Field x1 = boundingBoxClass.getField("");
				Field y1 = boundingBoxClass.getField("");
				Field z1 = boundingBoxClass.getField("");
				Field x2 = boundingBoxClass.getField("");
				Field y2 = boundingBoxClass.getField("");
				Field z2 = boundingBoxClass.getField("");
				Object box = boundingBoxMethod.invoke(entityHandle);
				Vector corner1 = new Vector(x1.getDouble(box), y1.getDouble(box),
						z1.getDouble(box));
				Vector corner2 = new Vector(x2.getDouble(box), y2.getDouble(box),
						z2.getDouble(box));
				return new EntityCategory(corner1, corner2);
			}catch(Exception e){
			      System.out.println(strings[0]);
				e.printStackTrace();
			}
		    
		}
		return null;
	}

	public void handleViolation(PlayerState state, boolean egregious) {
		// Each violation adds 1.0 to the score, and the player receives the new score if their
		// name is in settings.interactions.
		state.lastDistance += 1.0;
		if (PluginCore2.settings.interactions.contains(state.bukkitPlayer.getName()))
			state.bukkitPlayer
					.sendMessage(strings[9] + state.lastDistance);
		String detail = strings[17];
		if (egregious)
			detail += strings[1];
		else
			detail += strings[2];
		// Above the threshold (default 3.0) one future damage event is queued for cancellation.
		// For example, four violations without decay give 4.0, which queues one.
		if (state.lastDistance > PacketQueueListener.getDouble(strings[7], 3.0)){
                    state.updateCount++;
                    }
			// Reported against a separate threshold (default 8.0); a successful report resets the
			// score to zero.
			boolean reported = logger.report(state.bukkitPlayer,
						strings[4], strings[15], detail,
						state.lastDistance, PacketQueueListener.getDouble(strings[12], 8.0));
		if (reported)
			state.lastDistance = 0.0;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
	public void onDamageByEntity(EntityDamageByEntityEvent e) {
		Entity damager = e.getDamager();
		if (!(damager instanceof Player))
			return;
		PlayerState state = PlayerState.find((Player) e.getDamager());
		// Each cancelled hit consumes one queued count; with ignoreCancelled false, events that
		// are already cancelled also consume one.
		if (state.updateCount > 0) {
			state.updateCount--;
			e.setCancelled(true);
		}
	}

	public void decayViolation(PlayerState state) {
		double desiredDecay = PacketQueueListener.getDouble(strings[19],0.4);
		// Subtracts 0.8 times the configured decay. The default 0.4 removes 0.32 per call, so 1.0
		// becomes 0.68, and the result is clamped at zero.
		state.lastDistance -= desiredDecay*0.8;
		if(state.lastDistance < 0){
		    state.lastDistance = 0.0;
		}
	}

	public Location eyeLocation(Location location) {
		// 1.62 is the standing player eye height.
		return location.clone().add(0, 1.62, 0);
	}

	public boolean rayIntersects(double len, EntityCategory target,
			Location origin, Vector direction, double size) {
		boolean flag = false;
		// Steps 0.1 blocks from the origin up to len and stops at the first intersection; a reach
		// of 2.5 tests about 26 probe boxes.
		for (double i = 0; i <= len && !flag; i += 0.1) {
			EntityCategory box = target.copy();
			EntityCategory probe = boxAround(
					origin.clone().add(direction.clone().multiply(i)), size);
			flag = flag ? true : probe.intersects(box);
		}
		return flag;
	}

	/**
	 * Builds a cube with half-width size around loc, passing the maximum corner first.
	 */
	public EntityCategory boxAround(Location loc, double size) {
		Location max = loc.clone().add(size, size, size);
		Location min = loc.clone().subtract(size, size, size);
		return new EntityCategory(max.getX(), max.getY(), max.getZ(),
				min.getX(), min.getY(), min.getZ());
	}


}
