/*
 * Keeps the tracked state for one player, stored in PluginCore2.instance.playerData under the
 * player's name. The static factories look up or create that entry, and attach binds a live Bukkit
 * Player to it, caching the feet and eye locations and linking a TrackedPlayer session back
 * through its cache field. scanNearbyEntities builds a bounded history of entity snapshots,
 * setFlagAt keeps a 20-slot flag array plus a cached summary read by isFlagged, and the cooldown
 * pair runs a small capped counter. Most fields are public and are read and written by other code.
 */
package ixveza;

import com.comphenix.protocol.wrappers.BlockPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerState {
	static int globalTickIndex = 0;
	public CopyOnWriteArrayList observers = new CopyOnWriteArrayList();
	static int globalCounter = 0;
	static long globalStamp = 0L;
	public int updateCount = 0;
	public List nearbyHistory = new ArrayList();
	public List pendingActions = new ArrayList();
	ArrayList samples = new ArrayList();
	private boolean flagged = false;
	/**
	 * One slot per index 0 to 19; isFlagged only reflects these slots as of the last setFlagAt
	 * call, so writing the array directly does not refresh the summary.
	 */
	public boolean[] flagHistory = new boolean[20];

	/**
	 * Returns without recording anything for a placeholder that has no Bukkit player. Otherwise it
	 * appends one EntityRef array per call, ordered oldest first, and the array is empty when
	 * nothing is nearby.
	 */
	public void scanNearbyEntities() {
		if (bukkitPlayer == null) {
			return;
		}
		// Passed as the x, y and z half-extents of the search box around the player.
		int radius = 10;
		List entities = bukkitPlayer.getNearbyEntities(radius, radius, radius);
		// Sized to the entity count, so idx ends exactly at refs.length and leaves no null slots.
		EntityRef[] refs = new EntityRef[entities.size()];
		int idx = 0;
		for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
			Entity entity = (Entity) iterator.next();

			Vector position = entity.getLocation().toVector();
			EntityCategory category = EntityClassifier.categorize(entity);
			boolean living = entity instanceof LivingEntity;
			refs[idx++] = new EntityRef(this, entity.getEntityId(), position, category, living);
		}
		nearbyHistory.add(refs);
		// keep only the 20 most recent scans
		if (nearbyHistory.size() > 20) {
			// Each call adds only one array, so the size is at most 21 here and one removal from
			// the front restores the bound.
			nearbyHistory.remove(0);
		}
	}

	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * slot must be 0 to 19, or an ArrayIndexOutOfBoundsException is thrown before the summary
	 * changes. The whole array is rescanned rather than just the written slot, so clearing a true
	 * slot keeps flagged true while another slot is set. For example, with slots 3 and 7 true,
	 * setFlagAt(false, 3) still finds slot 7 and leaves flagged true.
	 */
	public void setFlagAt(boolean value, int slot) {
		flagHistory[slot] = value;
		boolean anyFlagged = false;
		boolean[] flags = flagHistory;
		int length = flags.length;
		int index = 0;

		while (index < length) {
			boolean flagState = flags[index];
			if (flagState) {
				anyFlagged = true;
				// The first true slot decides the result, so the rest of the array is not checked.
				break;
			}

			++index;
		}

		flagged = anyFlagged;
	}

	public boolean jumping = false;
	public int[] hitCounts = new int[20];
	public long lastHitTime = 0L;
	public Vector velocity = new Vector(0, 0, 0);
	public Location spawnPoint;
	public Player player = null;
	public boolean alive = false;
	public int ticksSinceJoin = 0;
	/**
	 * Holds a single row of 20 entries, so callers such as ZeroStatsTask can only use row index 0.
	 */
	public double[][] speedSamples = new double[1][20];
	public List inputQueue = new ArrayList();
	public ArrayList lastPositions = new ArrayList();
	public ArrayList lastVelocities = new ArrayList();
	public double averageSpeed = 0.0D;
	public int streak = 0;
	public List angleHistory = new ArrayList();
	public List recentActions = new ArrayList();
	public CopyOnWriteArrayList alertQueue = new CopyOnWriteArrayList();
	public double reach = 0.0D;
	public double maxReach = 0.0D;
	public int hitTicks = 0;
	public double distanceMoved = 0.0D;
	public CopyOnWriteArrayList targetHistory = new CopyOnWriteArrayList();
	public Entity lastTarget = null;
	public double targetDistance = 0.0D;
	public Entity currentTarget = null;
	public int targetSwitches = 0;
	public double lastAngle = Double.NaN;
	public double yawDelta = 0.0D;
	public CopyOnWriteArrayList pitchHistory = new CopyOnWriteArrayList();
	public double pitchDelta = 0.0D;
	public List rotationSamples = new ArrayList();
	public List clickTimes = new ArrayList();
	public CopyOnWriteArrayList clickHistory = new CopyOnWriteArrayList();
	public double clickRate = 0.0D;
	public HashMap blockBreaks = new HashMap();
	public Location lastBlockLocation = null;
	public int blockCount = 0;
	public boolean inBlock = false;
	public long blockTime = 0L;
	public int airTicks = 0;
	public int groundTicks = 0;
	public long[] pingSamples = new long[100];
	public LinkedHashMap violationLog = new LinkedHashMap();
	public int violations = 0;
	public List alertHistory = new ArrayList();
	public List moveSamples = new ArrayList();
	public double lastDistance = 0.0D;
	public Location lastLocation = null;
	public Vector lastDirection = null;
	public boolean wasOnGround = false;
	public TrailSegment[] trailSegments = new TrailSegment[2];
	public boolean exempt = false;
	public int exemptTicks = 0;
	public double verticalSpeed = 0.0D;
	public BlockPosition lastBlockPos = null;
	public boolean inWater = false;
	public CopyOnWriteArrayList eventQueue = new CopyOnWriteArrayList();
	public ArrayList pendingChecks = new ArrayList();
	public MarkedPoint viewState = null;
	public CopyOnWriteArrayList pendingLogs = new CopyOnWriteArrayList();
	public boolean isBlocking = false;
	public GameMode gameMode = null;
	public int heldSlot = 0;
	/**
	 * Field initializers run in textual order, so this value must be set before the arrays below.
	 * It gives pastLocations, onGroundHistory and sneakHistory a length of 10; moving this line
	 * lower would make their lengths 0.
	 */
	int maxSamples = 10;
	public boolean teleporting = false;
	public Location[] pastLocations = new Location[maxSamples];
	public int locationIndex = 0;
	public boolean[] onGroundHistory = new boolean[maxSamples];
	public boolean[] sneakHistory = new boolean[maxSamples];
	public CopyOnWriteArrayList clickWindow = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList hitWindow = new CopyOnWriteArrayList();
	public Location teleportTarget;
	public boolean hasFlown = false;
	public boolean hasJumped = false;
	public boolean isSprinting = false;
	public boolean isSwinging = false;
	public boolean isDigging = false;
	public Location lastSafeLocation = null;
	public Location knockbackOrigin = null;
	public boolean knockedBack = false;
	public boolean fallingDamage = false;
	public boolean onFire = false;
	public int consecutiveHits = 0;
	public long lastDamageTime = 0L;
	public int damageCount = 0;
	public int healthDrops = 0;
	public double healthDelta = 0.0D;
	public boolean isRiding = false;
	public boolean isFlying = false;
	public long flightStart = 0L;
	public Material lastBlockType = Material.AIR;
	public ConcurrentHashMap itemCooldowns = new ConcurrentHashMap();
	public CopyOnWriteArrayList inventoryEvents = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList containerEvents = new CopyOnWriteArrayList();
	public int clicksInWindow = 0;
	int shiftClicks = 0;
	public CopyOnWriteArrayList dropEvents = new CopyOnWriteArrayList();
	public ConcurrentHashMap entityTargets = new ConcurrentHashMap();
	public Player bukkitPlayer;
	public CopyOnWriteArrayList projectiles = new CopyOnWriteArrayList();
	public double walkSpeed = 1.0D;
	public Entity vehicle = null;
	public Location portalLocation;
	public double fallSpeed = 0.0D;
	CopyOnWriteArrayList knockbackHistory = new CopyOnWriteArrayList();
	ArrayList recentSpeeds = new ArrayList();
	boolean wasTeleported = false;
	double speedBias = 0.0D;
	public long lastJumpTime = 0L;
	public Location lastLanding = null;
	public long lastRespawn = 0L;
	public long lastTeleport = 0L;
	public int respawns = 0;
	boolean hasRespawned = false;
	boolean inVehicle = false;
	boolean inVoid = false;
	public Location voidLocation = null;
	public CopyOnWriteArrayList chatHistory = new CopyOnWriteArrayList();
	public boolean isChatting = false;
	public int chatCount = 0;
	public double chatRate = 0.0D;
	public double teleportDistance = 0.0D;
	public double airSpeed = 0.0D;
	public double groundSpeed = 0.0D;
	public double swimSpeed = 0.0D;
	public Location lastFrom;
	public boolean isSleeping = false;
	public boolean isGliding = false;
	public int glideTicks = 0;
	public double maxStep = 2.0D;
	public boolean hasStepped = false;
	public Location stepOrigin = null;
	public int stepCount = 0;
	public int hitStreak = 0;
	public int moveStreak = 0;
	public double lastSpeed = 0.0D;
	public boolean isRunning = false;
	public double runSpeed = 0.0D;
	public double walkDistance = 0.0D;
	public double swimDistance = 0.0D;
	public double fallDistance = 0.0D;
	public double jumpDistance = 0.0D;
	public double flyDistance = 0.0D;
	public boolean isClimbing = false;
	public double climbSpeed = 0.0D;
	public double pitchSpeed = 0.0D;
	public double yawSpeed = 0.0D;
	public double rollSpeed = 0.0D;
	public double turnSpeed = 0.0D;
	public Vector lookDirection = new Vector(0, 100, 0);
	public Vector upDirection = new Vector(0, 100, 0);
	public double eyeHeight = 0.0D;
	public Vector motion;
	public Location prevLocation = null;
	public Location currLocation = null;
	public boolean isTeleporting = false;
	double lastEyeHeight = 0.0D;
	public Entity attacker = null;
	public Entity victim = null;
	public Entity mount = null;
	public Entity passenger = null;
	public long lastAttackTime = 0L;
	public double attackDistance = 0.0D;
	public long lastInteractTime = 0L;
	public double interactDistance = 0.0D;
	public ArrayList interactions = new ArrayList();
	public double interactSpeed = 0.0D;
	public int interactCount = 0;
	public double breakSpeed = 0.0D;
	public Location lastBreak;
	public boolean isBreaking = false;
	public double placeDistance = 0.0D;
	public long lastPlaceTime = 0L;
	public long lastDropTime = 0L;
	public int cooldown = 0;
	public double dropSpeed = 0.0D;
	public double pickupSpeed = 0.0D;
	public boolean hasPickedUp = false;
	public boolean hasDropped = false;
	public Location pickupLocation = null;
	public long lastPickupTime = 0L;
	public double openDistance = 0.0D;
	public Vector openDirection = new Vector(0, 100, 0);
	public double closeDistance = 0.0D;
	public ConcurrentHashMap openedChests = new ConcurrentHashMap();
	public Location chestLocation;
	public Location furnaceLocation;
	public Location enchantLocation;
	public Entity lastInteracted = null;
	public double interactAngle = 0.0D;
	public Vector initialVelocity = new Vector(0, 0, 0);
	public Vector lastVelocity = new Vector(0, 0, 0);
	public Vector acceleration = new Vector(0, 0, 0);
	public Vector prevAcceleration = new Vector(0, 0, 0);
	public long lastAccelTime = 0L;
	public Location bedLocation = null;
	public long lastBedTime = 0L;
	public Location homeLocation = null;
	public double homeDistance = 0.0D;
	public double homeSpeed = 0.0D;
	public boolean isHome = false;
	public Location warpLocation = null;
	public long lastWarpTime = 0L;
	public Location spawnLocation;
	public Block targetBlock;
	private Location feetLocation;
	private Location eyeLocation;
	public String playerName;
	public long joinTime = 0L;
	public int joinCount = 0;
	public boolean isNew = false;
	public int warnings = 0;
	double avgReach = 0.0D;
	double maxAvgReach = 0.0D;
	int hitSlot = 0;
	public TrackedPlayer session = null;
	public boolean isSetUp;

	/**
	 * Returns a clone, so callers can change the result without moving the stored location. Either
	 * attach or the matching setter must run first, because a placeholder leaves both locations
	 * null and the clone call would fail.
	 */
	public Location getPosition(boolean useEye) {
		return useEye ? eyeLocation.clone() : feetLocation.clone();
	}

	public void setFeetLocation(Location location) {
		feetLocation = location;
	}

	public void setEyeLocation(Location location) {
		eyeLocation = location;
	}

	/**
	 * A null player leaves bukkitPlayer, session and both locations unset. Every construction also
	 * calls PluginCore2.replayBuffered unless Main reports that it is disabled.
	 */
	public PlayerState(Player player) {
		isSetUp = false;
		if (player != null) {
			attach(player);
		}

		if (!Main.isDisabled()) {
			PluginCore2.replayBuffered("");
		}

	}

	/**
	 * Keys on the player name. On a hit it returns the stored entry without re-attaching, unlike
	 * getOrCreate. On a miss it delegates to getOrCreate, which also stores the new entry.
	 */
	public static PlayerState find(Player player) {
		return PluginCore2.instance.playerData.containsKey(player.getName())
				? (PlayerState) PluginCore2.instance.playerData.get(player.getName())
				: getOrCreate(player);
	}

	public static boolean hasData(Player player) {
		return PluginCore2.instance.playerData.containsKey(player.getName());
	}

	/**
	 * On a hit it calls attach, which only rebinds when the stored session has no player, and then
	 * returns the stored entry. On a miss the constructor has already attached and built a
	 * session. That session is then replaced by a second TrackedPlayer that is linked both ways to
	 * the same entry before the entry is returned.
	 */
	public static PlayerState getOrCreate(Player player) {
		if (PluginCore2.instance.playerData.containsKey(player.getName())) {
			((PlayerState) PluginCore2.instance.playerData.get(player.getName())).attach(player);
			return (PlayerState) PluginCore2.instance.playerData.get(player.getName());
		} else {
			PlayerState entry = new PlayerState(player);
			PluginCore2.instance.playerData.put(player.getName(), entry);
			TrackedPlayer session = new TrackedPlayer(player);
			session.cache = entry;
			entry.session = session;
			return entry;
		}
	}

	/**
	 * The placeholder is not put into playerData and carries only a name, so find and hasData
	 * still miss for that name.
	 */
	public static PlayerState createPlaceholder(String name) {
		PlayerState placeholder = new PlayerState((Player) null);
		placeholder.playerName = name;
		return placeholder;
	}

	public void attach(Player p) {
		// Rebinds only when there is no session or the session reports no player. Attaching a
		// different Player while a live session exists is therefore ignored, and the cached
		// locations are not refreshed.
		if (session == null || !session.hasPlayer()) {
			hitSlot = 0;
			bukkitPlayer = p;
			session = new TrackedPlayer(p);
			session.cache = this;
			playerName = p.getName();
			feetLocation = p.getLocation();
			eyeLocation = p.getEyeLocation();
		}
	}

	/**
	 * Raises the counter by one per call and caps it at 3.
	 */
	public void tickCooldown() {
		++cooldown;
		if (cooldown > 3) {
			cooldown = 3;
		}

	}

	// Returns true only when the cooldown went below zero and was reset.
	public boolean consumeCooldown() {
		// With the cap at 3, a value of 3 drops to 1 and returns false, while 1 drops to -1, is
		// clamped to 0, and returns true. A value of 0 becomes -2, is clamped to 0, and also
		// returns true.
		cooldown -= 2;
		if (cooldown < 0) {
			cooldown = 0;
			return true;
		}

		return false;
	}
}
