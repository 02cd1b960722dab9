/*
 * Gives players timed potion effects through chat commands, and reads from config.yml, per effect,
 * an on/off switch, a duration, a level and a reuse cooldown. onEnable loads the config, registers
 * the permission nodes and starts a one-second repeating task. onCommand grants effects and fills
 * seven cooldown maps, and everySecond counts those maps down; the maps are the only state the two
 * share. A player can give an effect to themself, which needs that effect's permission and no
 * running cooldown, or can name another online player, which needs the others permission and
 * starts no cooldown.
 */
package me.bakedpotato.potionscommands;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionsCommands extends JavaPlugin {

	/**
	 * One map per effect, keyed by the player who gave the effect to themself and holding the
	 * whole seconds left. Only the self-grant path in onCommand adds entries, and only everySecond
	 * lowers or removes them.
	 */
	private HashMap<Player, Integer> strengthCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> jumpBoostCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> speedCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> regenerationCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> nightVisionCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> invisibilityCooldown = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> hasteCooldown = new HashMap<Player, Integer>();

	/**
	 * Both fields are null until onEnable assigns them, so onCommand and onDisable depend on
	 * onEnable having run first.
	 */
	private PluginManager pm;
	private FileConfiguration config;

	/**
	 * Nine nodes, registered in onEnable and removed in onDisable. The checks in onCommand build
	 * new Permission objects by name instead of reading this array, so a renamed node has to be
	 * changed in both places.
	 */
	private Permission[] perms = { new Permission("potionscommands.strength"),
			new Permission("potionscommands.jumpboost"), new Permission("potionscommands.speed"),
			new Permission("potionscommands.regeneration"), new Permission("potionscommands.nightvision"),
			new Permission("potionscommands.invisibility"), new Permission("potionscommands.haste"),
			new Permission("potionscommands.others"), new Permission("potionscommands.*") };

	public void onEnable() {
		this.pm = getServer().getPluginManager();
		this.config = this.getConfig();
		// copyDefaults(true) fills keys missing from the loaded file with the defaults bundled in
		// the plugin jar. saveDefaultConfig then writes the bundled config.yml to the data folder
		// only when no file exists there yet.
		this.config.options().copyDefaults(true);
		saveDefaultConfig();

		for (Permission perm : perms) {
			pm.addPermission(perm);
		}

		// The task starts with no delay and repeats every 20 server ticks, which is about one
		// second at the normal rate. A sync task runs on the main server thread, where commands
		// are also handled, so everySecond never runs at the same time as onCommand.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				everySecond();
			}
		}, 0, 20);
	}

	public void onDisable() {
		// Uses the pm saved in onEnable to drop the same nine nodes it added.
		for (Permission perm : perms) {
			pm.removePermission(perm);
		}
	}

	/**
	 * Every cooldown map holds the whole seconds left for each player. Each tick of this task
	 * lowers them by one, and an entry is removed when it is at 1 or below (a cooldown of 0 or
	 * less is removed on the next run). For example, a cooldown of 3 goes 3, 2, 1 and is then
	 * removed, so the player waits about 3 seconds. A player counts as cooling down only while an
	 * entry exists.
	 */
	public void everySecond() {
		// iterate over copies so entries can be removed while counting down
		for (Player p : new ArrayList<Player>(strengthCooldown.keySet())) {
			// get unboxes the stored Integer. The key comes from the copied key set, and nothing
			// removes it before this read, so the value is present.
			if (strengthCooldown.get(p) <= 1) {
				strengthCooldown.remove(p);
			} else {
				strengthCooldown.put(p, strengthCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(jumpBoostCooldown.keySet())) {
			if (jumpBoostCooldown.get(p) <= 1) {
				jumpBoostCooldown.remove(p);
			} else {
				jumpBoostCooldown.put(p, jumpBoostCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(speedCooldown.keySet())) {
			if (speedCooldown.get(p) <= 1) {
				speedCooldown.remove(p);
			} else {
				speedCooldown.put(p, speedCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(nightVisionCooldown.keySet())) {
			if (nightVisionCooldown.get(p) <= 1) {
				nightVisionCooldown.remove(p);
			} else {
				nightVisionCooldown.put(p, nightVisionCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(regenerationCooldown.keySet())) {
			if (regenerationCooldown.get(p) <= 1) {
				regenerationCooldown.remove(p);
			} else {
				regenerationCooldown.put(p, regenerationCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(invisibilityCooldown.keySet())) {
			if (invisibilityCooldown.get(p) <= 1) {
				invisibilityCooldown.remove(p);
			} else {
				invisibilityCooldown.put(p, invisibilityCooldown.get(p) - 1);
			}
		}
		for (Player p : new ArrayList<Player>(hasteCooldown.keySet())) {
			if (hasteCooldown.get(p) <= 1) {
				hasteCooldown.remove(p);
			} else {
				hasteCooldown.put(p, hasteCooldown.get(p) - 1);
			}
		}
	}

	/**
	 * The branch is picked by the alias that was typed (label), not by command.getName(). Each
	 * alias listed here must also exist in plugin.yml to reach this method. Every branch runs its
	 * checks in the same order: the enabled flag, the target-player path, the player-only check,
	 * the permission check, the cooldown check, and then the grant. A "potionscommands:" prefix
	 * typed before the label is dropped first.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// indexOf returns -1 when there is no colon, so the substring starts at 0 and the label is
		// kept whole. Any text up to the first colon is dropped: in "potionscommands:str" the
		// colon is at index 15, and "str" remains.
		label = label.substring(label.indexOf(':') + 1);

		// STRENGTH
		if (label.equalsIgnoreCase("strength") || label.equalsIgnoreCase("str")) {

			// getBoolean gives false for a missing key, so an effect with no enabled entry is
			// switched off. Returning false without a message of its own makes the server print
			// the command's usage text instead.
			if (!config.getBoolean("strength.enabled")) {
				return false;
			}

			// Any argument switches to giving the effect to a named player; only args[0] is read,
			// and extra words are ignored. This path checks neither the effect's own permission
			// nor any cooldown map, and it stores no cooldown.
			if (args.length != 0) {
				// A sender that is not a player, such as the console, passes with no permission
				// check. A player needs either the others node or the wildcard node.
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					// This is null when no online player matches the name. In that case the sender
					// gets a message and control falls through to the return false below.
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// The duration is counted in ticks, so the configured seconds are
						// multiplied by 20: a strength.time of 30 gives 600 ticks. The amplifier
						// counts from 0, so an amplifier of 1 is level II. getInt gives 0 for a
						// missing key, which yields a duration of 0 ticks.
						player.addPotionEffect(
								new PotionEffect(PotionEffectType.INCREASE_DAMAGE, 20 * config.getInt("strength.time"),
										config.getInt("strength.amplifier")));
						player.sendMessage(ChatColor.GREEN + "You received Strength from " + sender.getName() + "!");
						// A successful grant to another player returns true here, before the
						// self-grant checks below are reached.
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			// This line is reached only with no arguments. A console sender has no self to receive
			// an effect, so it is refused here.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			// The effect's node is checked as a Permission object and the wildcard node by its
			// name; either one lets the player through.
			if (!player.hasPermission(new Permission("potionscommands.strength"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// The message shows the seconds exactly as the map holds them. A cooldown of 10 set
			// just now reads 10 until the next run of everySecond, and 9 after it.
			if (strengthCooldown.containsKey(player)) {
				player.sendMessage(ChatColor.RED + "You have to wait " + strengthCooldown.get(player)
						+ " seconds to get this potion!");
				return false;
			}

			// The effect is applied only after every check above has passed, and before the
			// cooldown is stored.
			player.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE,
					20 * config.getInt("strength.time"), config.getInt("strength.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Strength!");

			// The value of strength.cooldown at the moment of this grant is stored, and it later
			// gates only this player's use of strength.
			strengthCooldown.put(player, config.getInt("strength.cooldown"));

			// JUMP BOOST
		} else if (label.equalsIgnoreCase("jumpboost") || label.equalsIgnoreCase("jump")
				|| label.equalsIgnoreCase("jb")) {

			// The jumpboost config section serves all three labels: jumpboost, jump and jb.
			if (!config.getBoolean("jumpboost.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// PotionEffectType.JUMP is the jump boost effect. Its duration and level
						// come from jumpboost.time and jumpboost.amplifier, worked out the same
						// way as for strength.
						player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP,
								20 * config.getInt("jumpboost.time"), config.getInt("jumpboost.amplifier")));
						player.sendMessage(ChatColor.GREEN + "You received Jump Boost from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.jumpboost"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// Only jumpBoostCooldown is checked here, so a player who is waiting on another effect
			// can still take jump boost.
			if (jumpBoostCooldown.containsKey(player)) {
				player.sendMessage(ChatColor.RED + "You have to wait " + jumpBoostCooldown.get(player)
						+ " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 20 * config.getInt("jumpboost.time"),
					config.getInt("jumpboost.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Jump Boost!");

			// everySecond counts this map down separately from the other six, so one player can
			// wait on several effects at once.
			jumpBoostCooldown.put(player, config.getInt("jumpboost.cooldown"));

			// SWIFTNESS / SPEED
		} else if (label.equalsIgnoreCase("swiftness") || label.equalsIgnoreCase("speed")) {

			// The config section is named swiftness, while the permission node is
			// potionscommands.speed and the map is speedCooldown. All three must stay matched when
			// this branch is edited.
			if (!config.getBoolean("swiftness.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// SPEED is applied with the swiftness.time and swiftness.amplifier values,
						// not with keys under a speed section.
						player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
								20 * config.getInt("swiftness.time"), config.getInt("swiftness.amplifier")));
						player.sendMessage(ChatColor.GREEN + "You received Speed from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}

				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.speed"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			if (speedCooldown.containsKey(player)) {
				player.sendMessage(
						ChatColor.RED + "You have to wait " + speedCooldown.get(player) + " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * config.getInt("swiftness.time"),
					config.getInt("swiftness.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Speed!");

			// The cooldown is read from swiftness.cooldown but stored in speedCooldown, the map
			// that the speed node gates.
			speedCooldown.put(player, config.getInt("swiftness.cooldown"));
			// NIGHTVISION
		} else if (label.equalsIgnoreCase("nightvision") || label.equalsIgnoreCase("nv")) {

			// The nightvision and nv labels both read the nightvision config section.
			if (!config.getBoolean("nightvision.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// NIGHT_VISION is given to the named player with a duration of
						// nightvision.time seconds, multiplied by 20 to get ticks.
						player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION,
								20 * config.getInt("nightvision.time"), config.getInt("nightvision.amplifier")));
						player.sendMessage(
								ChatColor.GREEN + "You received NightVision from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.nightvision"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// A player with a night vision cooldown is stopped here even when every other check
			// has passed.
			if (nightVisionCooldown.containsKey(player)) {
				player.sendMessage(ChatColor.RED + "You have to wait " + nightVisionCooldown.get(player)
						+ " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION,
					20 * config.getInt("nightvision.time"), config.getInt("nightvision.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received NightVision!");

			nightVisionCooldown.put(player, config.getInt("nightvision.cooldown"));

			// REGENERATION
		} else if (label.equalsIgnoreCase("regeneration") || label.equalsIgnoreCase("regen")) {

			// The regeneration and regen labels share the regeneration config section, node and
			// map.
			if (!config.getBoolean("regeneration.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// REGENERATION goes to the named target, and the target's message names
						// the sender.
						player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
								20 * config.getInt("regeneration.time"), config.getInt("regeneration.amplifier")));
						player.sendMessage(
								ChatColor.GREEN + "You received Regeneration from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.regeneration"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// The wait reported here counts down once per run of everySecond.
			if (regenerationCooldown.containsKey(player)) {
				player.sendMessage(ChatColor.RED + "You have to wait " + regenerationCooldown.get(player)
						+ " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
					20 * config.getInt("regeneration.time"), config.getInt("regeneration.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Regeneration!");

			// Only this self-grant line starts a regeneration cooldown; the target path above
			// leaves the map untouched.
			regenerationCooldown.put(player, config.getInt("regeneration.cooldown"));
			// INVISIBILITY
		} else if (label.equalsIgnoreCase("invisibility") || label.equalsIgnoreCase("invis")) {

			// The invisibility and invis labels read the invisibility config section.
			if (!config.getBoolean("invisibility.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// The effect goes to the player found by name; the sender's name, which
						// may be the console's, appears in the target's message.
						player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
								20 * config.getInt("invisibility.time"), config.getInt("invisibility.amplifier")));
						player.sendMessage(
								ChatColor.GREEN + "You received Invisibility from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.invisibility"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// invisibilityCooldown alone decides whether this player must wait for invisibility.
			if (invisibilityCooldown.containsKey(player)) {
				player.sendMessage(ChatColor.RED + "You have to wait " + invisibilityCooldown.get(player)
						+ " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
					20 * config.getInt("invisibility.time"), config.getInt("invisibility.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Invisibility!");

			// The value is taken from invisibility.cooldown at the moment of the grant.
			invisibilityCooldown.put(player, config.getInt("invisibility.cooldown"));

			// HASTE
		} else if (label.equalsIgnoreCase("haste")) {

			// Haste has a single label, and its config section, node and map all use the name
			// haste.
			if (!config.getBoolean("haste.enabled")) {
				return false;
			}

			if (args.length != 0) {
				if (!(sender instanceof Player) || (sender.hasPermission(new Permission("potionscommands.others"))
						|| sender.hasPermission(new Permission("potionscommands.*")))) {
					Player player = Bukkit.getPlayer(args[0]);
					if (player != null) {
						// In this API, haste is the FAST_DIGGING effect type.
						player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING,
								20 * config.getInt("haste.time"), config.getInt("haste.amplifier")));
						player.sendMessage(ChatColor.GREEN + "You received Haste from " + sender.getName() + "!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player could not be found!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You don't have permissions to give someone else an effect!");
				}
				return false;
			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "This command can only be runned by a player!");
				return false;
			}

			Player player = (Player) sender;

			if (!player.hasPermission(new Permission("potionscommands.haste"))
					&& !player.hasPermission("potionscommands.*")) {
				player.sendMessage(ChatColor.RED + "You do not have permissions to run this command!");
				return false;
			}

			// While an entry exists, repeated haste commands only report the seconds left.
			if (hasteCooldown.containsKey(player)) {
				player.sendMessage(
						ChatColor.RED + "You have to wait " + hasteCooldown.get(player) + " seconds to get this potion!");
				return false;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 20 * config.getInt("haste.time"),
					config.getInt("haste.amplifier")));

			player.sendMessage(ChatColor.GREEN + "You received Haste!");

			// This is the last grant branch; after it, control reaches the shared return true
			// below.
			hasteCooldown.put(player, config.getInt("haste.cooldown"));

		}
		// A grant to the sender ends here and returns true, as a grant to another player does; the
		// checks that stop a grant return false. Every label in plugin.yml has a branch above.
		return true;
	}
}
