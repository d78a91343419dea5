/*
 * Scores how consistent a player's rotation and speed are and reports the values back to that
 * player as chat messages. init registers a PacketQueueListener for each supported client packet
 * type, handing it this module. onEntityDamage, when a player hits an entity, compares the net
 * turn across that player's stored rotation samples with the spread of the per-sample turns.
 * handleMovement keeps per-name suspicion and last speed in concurrent maps. Message texts come
 * from the table built by the static initializer, which the language runs before the constructor
 * reads messages[4].
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ReceiveHub extends CheckModule implements Listener{
	public static ReceiveHub instance;
	public ReceiveHub(String category, String displayName) {
		super(ModType.HeadLimits,category,   displayName,messages[4]);
		 super.registerListener(this);
		 instance=this;
	}
	List packets;
	@Override
	public void init(){
		packets=new ArrayList();
		packets.add(messages[0]);
		packets.add(messages[2]);
		packets.add(messages[6]);
		final Iterable packetTypes = PacketType.values();
		System.out.println(messages[3]+packetTypes.toString());
		for (Iterator iterator = packetTypes.iterator(); iterator.hasNext();) {
			PacketType type = (PacketType) iterator.next();
			// Only packets sent by the client and supported by the running server get a listener;
			// the one-element type array gives each type its own listener.
			if  (!(type.isClient()&&type.isSupported())){
				continue;
			}
			protocolManager.addPacketListener(
					new PacketQueueListener(this, PluginCore2.plugin, 
							ListenerPriority.NORMAL, new PacketType[] {type}));
		}

	}
	@Override
	public void onJoin(Player player) {
		
	}
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent e){
		if (!(e.getDamager() instanceof Player))
		return;
		Player p=(Player) e.getDamager();
		PlayerState state = PlayerState.find(p);

			float lastYaw = 0;
			float lastPitch = 0;
			boolean first=false;
			float firstPitch=0,firstYaw=0;
			List<Double> changes=new ArrayList();
			for (Iterator iterator = state.moveSamples.iterator(); iterator
					.hasNext();) {
				PacketContainer packet = (PacketContainer) iterator.next();
				// Field 0 is read as yaw and field 1 as pitch; the 180 added to pitch is on both
				// sides of every difference, so it cancels out.
				float pitch= packet.getFloat().read(1)+180;
				float yaw= packet.getFloat().read(0);

				// The first sample seeds the last values, so the first recorded change is always
				// 0.
				if (!first){
					first=true;
					firstPitch=pitch;
					firstYaw=yaw;
					lastPitch=pitch;
					lastYaw=yaw;
				}
				double pitchDif = angleDifference(pitch, lastPitch);
				double yawDif = angleDifference(yaw, lastYaw);
				changes.add(Math.abs(pitchDif)+Math.abs(yawDif));
				lastYaw=yaw;
				lastPitch=pitch;
				
				
			}
			double spread = Math.abs(config.getSpread(changes));
			double firstPitchDif = angleDifference(firstPitch, lastPitch);
			double firstYawDif = angleDifference(firstYaw, lastYaw);
			// A net turn of 30 degrees over a spread of 10 gives a ratio of 3. A net turn of 0
			// over a spread of 0 is NaN and stops here; a nonzero net turn over a zero spread
			// gives infinity, which the spread > 0.1 test then blocks.
			double ratio=(Math.abs(firstPitchDif)+Math.abs(firstYawDif))/spread;
			if (Double.isNaN(ratio))
				return;
			if (spread>0.1){
			p.sendMessage(messages[7]+ ratio);
			}
	}
	/**
	 * Gives the shorter way round the circle: 350 and 10 give |340| % 360 = 340, which is over
	 * 180, so the result is 20.
	 */
	public double angleDifference(double d1, double d2) {
		double diff = Math.abs(d1 - d2) % 360;
		return diff > 180 ? 360 - diff : diff;
	}
	ArrayList history;
	// suspicion and last speed of each player, by name
	Map<String, Double> suspicions,lastSpeeds;
	{
		 history = new ArrayList();
		suspicions=new ConcurrentHashMap<String, Double>();
		lastSpeeds=new ConcurrentHashMap<String, Double>();
	}
	public void handleMovement(Player player, double speed) {
		player.sendMessage(messages[1]+speed);
		double suspicion=suspicions.getOrDefault(player.getName(), 0.0);
		double speedDif=Math.abs(speed-lastSpeeds.getOrDefault(player.getName(), 0.0));
		// a change between 0.2 and 1 raises the suspicion, anything else lowers it
		boolean moving=speedDif<1&&speedDif>0.2;
		if (moving){
			suspicion++;
		}else{
			suspicion-=0.75;
		}
		player.sendMessage(messages[8]+suspicion);
		// Starting from 0, nine suspicious updates in a row reach 9, send messages[5] and reset to
		// 0. The clamp at 0 stops earlier decreases from piling up below zero.
		if (suspicion>8){
			player.sendMessage(messages[5]);
			suspicion=0;
		}else if (suspicion<0){
			suspicion=0;
		}
		suspicions.put(player.getName(), suspicion);
		lastSpeeds.put(player.getName(), speed);
	}
	@Override
	public void onDisable() {
		
	}
	private static final String[]messages;
	// decodes the packed message table: chunks of the first block use key 29, of the second key 46
	static{
		String[]out=new String[9];
		int rtx=0;
		String value="";
		int sfp=value.length();
		char p=8;
		int x=-1;
		int key=29;
		boolean lastBlock=false;
		while(true){
			x++;
			// Each chunk starts just after x, with length p. After the chunk is decoded, x moves
			// to the character that holds the next chunk's length.
			char[]cont=value.substring(x, x+p).toCharArray();
			int rc=0;
			do{
				int mask;
				// The mask repeats every seven characters and is combined with the block key
				// before it is XORed into each character.
				switch (rc%7){
				case 0:
					mask=7;
					break;
				case 1:
					mask=25;
					break;
				case 2:
					mask=58;
					break;
				case 3:
					mask=50;
					break;
				case 4:
					mask=28;
					break;
				case 5:
					mask=51;
					break;
				default:
					mask=6;
					break;
				}
				cont[rc]=(char) (cont[rc]^(key^mask));
				rc++;
			}while(rc<cont.length);
			// rtx counts chunks across both blocks, and out holds nine of them.
			out[rtx++]=new String(cont).intern();
			if ((x+=p)<sfp){
				p=value.charAt(x);
			}else if (lastBlock){
				break;
			}else {
				value="";
				sfp=value.length();
				p='\u0010';
				x=-1;
				key=46;
				lastBlock=true;
			}
		}
		messages=out;
	}
	
}
