/*
 * Lets server operators switch per-player state through chat commands, and saves and loads DL4J
 * networks together with their standardizing normalizers. Chat goes through onChat, which resolves
 * a target with findTarget and updates that player's PlayerState. Message texts and file name
 * parts come from the static strings table, built when the class loads by decrypt and decodePiece.
 * Several methods branch on whether ListenerRegistry currently has a state.
 */
package ixveza;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.deeplearning4j.nn.multilayer.MultiLayerNetwork;
import org.deeplearning4j.util.ModelSerializer;
import org.nd4j.linalg.dataset.api.preprocessor.NormalizerStandardize;
import org.nd4j.linalg.dataset.api.preprocessor.serializer.StandardizeSerializerStrategy;

public class KillauraMLPlugin extends BaseAbility implements Listener {
	static boolean testMode = false;
	public static KillauraMLPlugin instance;
	private static Logger logger;
	public KillauraMLPlugin(String name, String description) {
		// When a registry state exists, the constructor returns before register and before
		// instance is set, so instance keeps any earlier value.
		super(AbilityType.KillauraML, name, description, strings[6], testMode);
		if (ListenerRegistry.getState() != null) {
			return;
		}
		if (!testMode) {
			register(this);
		}
		instance = this;
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		boolean hasState = ListenerRegistry.getState() != null;
		String msg = event.getMessage().toLowerCase();
		Player player = event.getPlayer();
		if (hasState) {
			// With a registry state set, any message from an op only reports the target's current flag text
			if (!player.isOp())
				return;
			event.setCancelled(true);
			Player target = findTarget(msg, player);
			PlayerState.get(target);
			player.sendMessage(target.getName() + strings[15]);
			return;
		}
		// The first command cycles stage. From 1 it goes back to 0 and clears the recorded op.
		// From any other value it goes to 1, stores the requesting op in ps.player and forces
		// enabled on.
		if (player.isOp() && msg.startsWith(strings[13])) {
			event.setCancelled(true);
			Player target = findTarget(msg, player);
			if (target == null)
				return;
			PlayerState ps = PlayerState.get(target);
			if (ps.stage == 1) {
				ps.stage = 0;
				ps.player = null;
				player.sendMessage(strings[8] + target.getName() + strings[10]);
			} else {
				ps.stage = 1;
				ps.player = player;
				player.sendMessage(strings[12] + target.getName() + strings[14]);
				ps.enabled = true;
			}
		}
		// This check runs even after the first command has been handled, so one message can match
		// both prefixes. It flips enabled and reports the new value.
		if (player.isOp() && event.getMessage().toLowerCase().startsWith(strings[7])) {
			event.setCancelled(true);
			Player target = findTarget(msg, player);
			if (target == null)
				return;
			PlayerState ps = PlayerState.get(target);
			ps.enabled = !ps.enabled;
			player.sendMessage(target.getName() + strings[15] + (ps.enabled?strings[4]:strings[2]));
		}
	}
	public Player findTarget(String msg, Player sender) {
		if (ListenerRegistry.getState() != null) {
			// With a registry state set, the lookup result is ignored and the sender is returned
			Bukkit.getPlayer(msg.replace(" ", ""));
			return sender;
		}
		// A message with no space after trimming targets the sender. Otherwise the second
		// space-separated word names the player, so "cmd bob" looks up "bob". An unknown name
		// sends a notice and returns null, which both callers treat as a stop.
		if (!msg.trim().contains(" "))
			return sender;
		String argument = msg.split(" ")[1];
		String targetName = argument.replace(" ", "");
		Player target = Bukkit.getPlayer(targetName);
		if (target == null) {
			sender.sendMessage(strings[11] + targetName);
			return null;
		}
		return target;
	}
	@Override
	public void onEnable() {
		// The logger is assigned only here, so log() falls back to standard output until the
		// plugin is enabled.
		logger = Bukkit.getLogger();
		ChatListener listener = new ChatListener(this, PluginCore2.plugin);
		Bukkit.getPluginManager().registerEvents(listener, PluginCore2.plugin);
	}
	public static void log(String string) {
		boolean hasState = ListenerRegistry.getState() != null;
		// With a registry state, the message goes to the logger and is also printed. Without one,
		// it goes to the logger alone, or to standard output if no logger is set yet.
		if (hasState || (logger != null)) {
			logger.info(string);
			if (!hasState)
				return;
		}
		System.out.println(string);
	}
	public static void main(String[] args) {
		// Class initialization runs decrypt, which resets testMode, before main starts. Setting
		// the flag here therefore lasts, and the constructor skips register.
		testMode = true;
		try {
			new KillauraMLPlugin("","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void saveModel(MultiLayerNetwork net, NormalizerStandardize norm, String name) {
		File dl4jModel = new File(strings[9] + name + strings[3]);
		File normFile = new File(strings[0] + name + strings[5]);
		boolean saveUpdater = false; 

		// The normalizer is written first, so an IOException there stops the model from being
		// written. Passing false to writeModel leaves out the updater state, so training cannot
		// resume with the same optimizer state.
		try (FileOutputStream normOut = new FileOutputStream(normFile)) { 
			new StandardizeSerializerStrategy().write(norm, normOut);
			ModelSerializer.writeModel(net, dl4jModel, saveUpdater);
			System.out.println(strings[1]);

		} catch (IOException e) { 
			e.printStackTrace(); 
		}
	}
	/**
	 * Returns null on any failure, so callers must check the result.
	 */
	public NormalizerStandardize loadNormalizer(File f) {
		try (FileInputStream normIn = new FileInputStream(f)) {
			return new StandardizeSerializerStrategy().restore(normIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns null if restoring fails with an IOException.
	 */
	public MultiLayerNetwork loadModel(File saveFile) {
		try {
			MultiLayerNetwork multiLayerNetwork = ModelSerializer.restoreMultiLayerNetwork(saveFile);	
			return multiLayerNetwork;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	// Each data block holds pieces; the first piece length is given, each following length is the char after a piece
	private static String[] decrypt() {
		String[] decoded = new String[16];
		int count = 0;
		String[] blocks = { "", "" };
		int[] firstLengths = { 28, 46 };
		int[] keys = { 37, 38 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int end = data.length();
			int pieceLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				// The start index is one past the previous piece's length char. pos then lands on
				// the next length char, and reaching the data end finishes the block.
				decoded[count++] = decodePiece(data.substring(pos, pos + pieceLength), keys[block]);
				pos += pieceLength;
				if (pos >= end) {
					break;
				}
				pieceLength = data.charAt(pos);
			}
		}
		testMode = false;
		return decoded;
	}
	private static String decodePiece(String piece, int key) {
		char[] chars = piece.toCharArray();
		int w = 0;
		do {
			int mask;
			switch (w % 7) {
			case 0:
				mask = 5;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 107;
				break;
			case 3:
				mask = 68;
				break;
			case 4:
				mask = 89;
				break;
			case 5:
				mask = 83;
				break;
			default:
				mask = 29;
				break;
			}
			// Each char is XORed with the block key combined with a mask chosen by its position
			// modulo 7.
			chars[w] = (char) (chars[w] ^ (key ^ mask));
			w++;
		} while (w < chars.length);
		return new String(chars).intern();
	}
	/**
	 * Declared last, so this field is initialized after the other static fields. Its resetting of
	 * testMode therefore comes after testMode's own initializer.
	 */
	private static final String[] strings = decrypt();
}
