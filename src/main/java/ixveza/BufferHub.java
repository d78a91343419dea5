package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketContainer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class BufferHub extends Checker implements Listener {

	public static BufferHub instance;

	List names;
	public BufferHub(String category, String name) {
		super(ModType.HeadLimits, category, name, messages[6]);
		super.registerListener(this);
		instance = this;
		
	}
	
	@Override
	public void init(){
		names = new ArrayList();
		names.add(messages[1]);
		names.add(messages[0]);
		names.add(messages[4]);
		Iterable<PacketType> types = PacketType.values();
		System.out.println(messages[15] + types.toString());

		for(PacketType pt : types) {
			if(!pt.isClient())
				continue;
			if(!pt.isSupported())
				continue;
			protocolManager.addPacketListener(new InboundQueueListener(this, Core.plugin, ListenerPriority.NORMAL, new PacketType[]{pt}));
		}
	}

	@EventHandler
	public void onToggleSneak(PlayerToggleSneakEvent evt){
		Player p = evt.getPlayer();
		if(evt.isSneaking())
			return;
		logging = !logging;
		p.sendMessage(messages[10] + logging);
		
		// looking straight down dumps the collected logs
		if(p.getLocation().getPitch() > 89f){
			p.sendMessage(messages[5]);
			boolean saved = saveLog(messages[2],hitLog.toString());
			saved &= saveLog(messages[9],aimLog.toString());
			if(saved){
				hitLog = new StringBuilder();
				aimLog = new StringBuilder();
				hitCount = 0;
				aimCount = 0;
			}
		}
	}
	
	ArrayList pending = new ArrayList();
	
	boolean logging = false;
	int hitCount = 0;
	int aimCount = 0;
	
	public boolean saveLog(String name, String text){
		try (FileOutputStream fos = new FileOutputStream(messages[11]+name+messages[16]))  
	       {  
				     ObjectOutputStream oos = new ObjectOutputStream(fos);  
				     oos.writeObject(text);  
				     oos.close();  
				     return true;
			} 
			catch (IOException e)  
			{  
				e.printStackTrace();  
				return false;
			}
	}
	
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent evt){
		Entity damager = evt.getDamager();
		if(!(damager instanceof Player))
			return;
		Player p = ((Player)damager);
		PlayerState ps = PlayerState.find(p);
		boolean started = false;
		float firstYaw = 0,firstPitch = 0,lastYaw = 0,lastPitch = 0;
		List changes = new ArrayList();
		for(Object o : ps.moveSamples){
			//collect samples
			PacketContainer packet = (PacketContainer)o;
			float yaw = packet.getFloat().read(0);
			float pitch = packet.getFloat().read(1);
			if(!started){
				firstYaw = yaw;
				firstPitch = pitch;
				lastYaw = yaw;
				lastPitch = pitch;
				started = true;
			}
			double yawChange = Math.abs(lastYaw - yaw);
			double pitchChange = Math.abs(lastPitch - pitch);
			changes.add(yawChange + pitchChange);
			lastYaw = yaw;
			lastPitch = pitch;
		}
		
		double ticks = config.evaluate(changes);
		
		// movement between the first and the last sample
		float yawChange = lastYaw - firstYaw;
		float pitchChange = lastPitch - firstPitch;
		yawChange = Math.abs(yawChange);
		pitchChange = Math.abs(pitchChange);
		float speed = (float) (((double) yawChange + (double) pitchChange)/Math.abs(ticks));
		
		
		
		
		if(logging){
			hitCount++;
			if(hitCount > 100){
				p.sendMessage(messages[3]);
				return;
			}else{
				hitLog.append(speed + " ");
			}
		}else{
			aimCount++;
			if(aimCount > 100){
				p.sendMessage(messages[12]);
				return;
			}else{
				aimLog.append(speed + " ");
			}
		}
		
		
		
		
	}

	
	/**
	 * no functionality
	 */
	@Override
	public void onDisable(){
		
	}
	
	@Override
	public void onJoin(Player p){
		
	}
	
	public void setThreshold(Player p,double threshold){
		if(threshold > 2){
			p.sendMessage(messages[14] + threshold);
			double diff = Math.abs(threshold - this.threshold);
			boolean fail = diff < 1.0 && diff > 0.2;
			if(fail){
				headHeight+=1.0;
			}else{
				headHeight-=0.75;
			}
			p.sendMessage(messages[13] + headHeight);
			if(headHeight > 8.0D){
				p.sendMessage(messages[7]);
				headHeight = 0.0D;
			}
			if(headHeight < 0.0D) {
				headHeight = 0.0D;
			}
		}else{
			p.sendMessage(messages[8] + threshold);
		}
		this.threshold = threshold;
	}
	
	StringBuilder hitLog = new StringBuilder();
	StringBuilder aimLog = new StringBuilder();
	double headHeight = 0.0D;
	double threshold = 0.0D;

	private static final String[] messages;

	// decodes the message table: the first block is keyed with 32, the second with 59
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		int key = 32;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 14;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 100;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u000e';
			pos = -1;
			key = 59;
			secondBlock = true;
		}
		messages = decoded;
	}
}
