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

public class SecondaryDispatcher extends Checker implements Listener {
	public static SecondaryDispatcher instance;
	static Method entityHandleGetter;
	static Class boundingBoxClass;
	static Method boundingBoxMethod;
	static Set excludedTypes;
	private static final String[] strings;

	static {
		// decodes the length-prefixed string table, two blocks with their own keys
		String[] table = new String[20];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '@';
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
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((index += chunkLength) < length) {
				chunkLength = data.charAt(index);
				continue;
			}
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

	public SecondaryDispatcher(String serverVersion, String reflectionPrefix) {
		super(ModType.ImpossibleHit, serverVersion, reflectionPrefix, strings[15]);
		super.registerListener(this);
		this.instance = this;
	}

	@Override
	public void init() {
		// these entities get a fixed-size box instead of their own bounding box
		excludedTypes.add(EntityType.ENDER_DRAGON);
		excludedTypes.add(EntityType.UNKNOWN);
		this.loadReflection();
		final SecondaryDispatcher reff = this;
		final PluginCore2 c0 = config;
		Bukkit.getServer().getScheduler()
				.scheduleSyncRepeatingTask(
						PluginCore2.plugin,
						new FlushAllPlayersTask(reff,c0)
						, 2L, 2L);
	}

	@Override
	public void onDisable() {
	}

	@Override
	public void onJoin(Player p) {
	}

	public void onPositionPacket(PacketEvent e) {
		if (!PacketQueueListener.getBoolean(strings[14], true))
			return;
		final PacketContainer pcirc = e.getPacket().shallowClone();
		final Player tr = e.getPlayer();
		this.applyPosition(tr, pcirc);
	}

	public void onLookPacket(PacketEvent e) {
		if (!PacketQueueListener.getBoolean(strings[16], true))
			return;
		final PacketContainer pcirc = e.getPacket().shallowClone();
		final Player tr = e.getPlayer();
		this.applyLook(tr, pcirc);
	}
	public void applyPosition(Player tr, PacketContainer pcirc) {
		final double x = (Double) pcirc.getDoubles().read(0), y = (Double) pcirc
				.getDoubles().read(1), z = (Double) pcirc.getDoubles().read(2);
		if (tr == null)
			return;
		PlayerState state = PlayerState.find(tr);
		final Location loc = new Location(tr.getWorld(), x, y, z);
		if (loc != null)
			state.lastLocation = loc;
	}

	public void applyLook(Player tr, PacketContainer pcirc) {
		final float yaw = (Float) pcirc.getFloat().read(0), pitch = (Float) pcirc
				.getFloat().read(1);
		if (tr == null)
			return;
		PlayerState state = PlayerState.find(tr);
		final Vector dir = toDirection(yaw, pitch);
		if (dir != null)
			state.lastDirection = dir;
	}

	public Vector toDirection(double yaw, double pitch) {
		double rotX = yaw;
		double rotY = pitch;

		Vector vector = new Vector();
		vector.setY(-Math.sin(Math.toRadians(rotY)));

		double xz = Math.cos(Math.toRadians(rotY));

		vector.setX(-xz * Math.sin(Math.toRadians(rotX)));

		vector.setZ(xz * Math.cos(Math.toRadians(rotX)));

		return vector;
	}

	public void onUseEntityPacket(PacketEvent e) {
		if (!PacketQueueListener.getBoolean(strings[14], true))
			return;

		final PacketContainer pcirc = e.getPacket();
		final Player tr = e.getPlayer();
		if (isTracked(tr))
			return;
		PlayerState state = PlayerState.find(tr);
		if (state.lastLocation == null)
			return;
		final Location saved = state.lastLocation.clone();
		Location aim = eyeLocation(saved != null ? saved : tr.getLocation());
		if (tr.getLocation().distance(tr.getEyeLocation()) < 1)
			aim = tr.getEyeLocation();
		final Vector direction = state.lastDirection.clone();
		final Location aim2 = aim;
		if (e.getPacketType() == PacketType.Play.Client.USE_ENTITY) {
			Bukkit.getServer()
					.getScheduler()
					.scheduleSyncDelayedTask(PluginCore2.plugin,
							new AttackEntityTask(this, pcirc,e,
									state,tr,aim2,direction)
							,0L);
		}
	}

	public int roundToHundred(int i) {
		return (int) Math.round(i / 100.0) * 100;
	}

	public int evaluateHit(double lastDistance, Player tr, EntityCategory en,
			Location locationB, Vector direction) {
		en = en.copy();
		double eyeRayLength = 3;
		if (tr.getGameMode().equals(GameMode.CREATIVE))
			eyeRayLength += 2;
		double tolerance = 0.5;
		eyeRayLength -= 0.5;
		// normal raytrace

		boolean ray1 = rayIntersects(eyeRayLength, en, locationB,
				en.getCenter().subtract(locationB.toVector()).normalize(),
				tolerance);
		if (ray1==false) {
			return 2;
		}
		boolean ray2 = rayIntersects(eyeRayLength, en, locationB.clone(),
				direction, tolerance * 4);
		if (ray2==false) {
			return 1;
		}
		return 0;
	}
	
	public void loadReflection(){
	     try{
	    	 final String[] r = strings;
         Class<?> entityClass = Class.forName(Reflection.mapClassName(r[11]+ PluginCore2.settings.getVersion() + r[18]));
         Class<?> craftEntityClass = Class.forName(Reflection.mapClassName(r[13]+ PluginCore2.settings.getVersion() + r[8]));
         final String[] methodName = new String[1];
         methodName[0] = Reflection.mapMethodName(r[5],craftEntityClass,new Class[0]);
         final Method meth = craftEntityClass.getMethod(methodName[0], new Class[0]);
         boundingBoxMethod = meth;
         Class<?> boundingBoxClass = Class.forName(Reflection.mapClassName(r[10]+ PluginCore2.settings.getVersion() + r[6]));
         SecondaryDispatcher.boundingBoxClass = boundingBoxClass;
         methodName[0] = Reflection.mapMethodName(r[3],entityClass,new Class[0]);
         final Method mm = entityClass.getMethod(methodName[0], new Class[0]);
         entityHandleGetter = mm;
	     }catch(NoSuchMethodException | SecurityException
	     | ClassNotFoundException notfound){
	    	
	     }
	}

	public static EntityCategory getEntityBox(Entity tr) {
		try {
			if (excludedTypes.contains(tr.getType())) {
				Location l = tr.getLocation();
				int m = 15;
				return new EntityCategory(l.getX() - m, l.getY() - m, l.getZ()
						- m, l.getX() + m, l.getY() + m, l.getZ() + m);
			}
			return new EntityCategory(tr.getBoundingBox());
		} catch (NoSuchMethodError nsme) {
			// without the reflected getter an empty box is returned
			if (entityHandleGetter == null)
				return new EntityCategory();
			Object entityHandle = null;
			try {
			    entityHandle = entityHandleGetter.invoke(tr);
			} catch (Exception ex1) {
			     System.out.println(strings[0]);
				ex1.printStackTrace();
				return null;
			}
			try{
			        Object o = entityHandle;
				Field f = boundingBoxClass.getField("");
				Field f2 = boundingBoxClass.getField("");
				Field f3 = boundingBoxClass.getField("");
				Field f4 = boundingBoxClass.getField("");
				Field f5 = boundingBoxClass.getField("");
				Field f6 = boundingBoxClass.getField("");
				Object box1 = boundingBoxMethod.invoke(o);
				Vector c1 = new Vector(f.getDouble(box1), f2.getDouble(box1),
						f3.getDouble(box1));
				Vector c2 = new Vector(f4.getDouble(box1), f5.getDouble(box1),
						f6.getDouble(box1));
				EntityCategory c = new EntityCategory(c1, c2);
				return c;
			}catch(Exception e){
			      System.out.println(strings[0]);
				e.printStackTrace();
			}
		    
		}
		return null;
	}

	public void handleViolation(PlayerState state, boolean egregious) {
		state.lastDistance += 1.0;
		if (PluginCore2.settings.interactions.contains(state.bukkitPlayer.getName()))
			state.bukkitPlayer
					.sendMessage(strings[9] + state.lastDistance);
		String s = strings[17];
		if (egregious)
			s += strings[1];
		else
			s += strings[2];
		if (state.lastDistance > PacketQueueListener.getDouble(strings[7], 3.0)){
                    state.updateCount++;
                    }
			boolean reported = logger.report(state.bukkitPlayer,
						strings[4], strings[15], s,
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
		if (state.updateCount > 0) {
			state.updateCount--;
			e.setCancelled(true);
		}
	}

	public void decayViolation(PlayerState state) {
		double desiredDecay = PacketQueueListener.getDouble(strings[19],0.4);
		state.lastDistance -= desiredDecay*0.8;
		if(state.lastDistance < 0){
		    state.lastDistance = 0.0;
		}
	}

	public Location eyeLocation(Location location) {
		return location.clone().add(0, 1.62, 0);
	}

	public boolean rayIntersects(double len, EntityCategory en,
			Location origin, Vector direction, double size) {
		boolean flag = false;
		for (double i = 0; i <= len && !flag; i += 0.1) {
			EntityCategory c = en.copy();
			EntityCategory blockPart2 = boxAround(
					origin.clone().add(direction.clone().multiply(i)), size);
			flag = flag ? true : blockPart2.intersects(c);
		}
		return flag;
	}

	public EntityCategory boxAround(Location loc, double size) {
		Location loc2 = loc.clone().add(size, size, size);
		Location loc3 = loc.clone().subtract(size, size, size);
		return new EntityCategory(loc2.getX(), loc2.getY(), loc2.getZ(),
				loc3.getX(), loc3.getY(), loc3.getZ());
	}


}
