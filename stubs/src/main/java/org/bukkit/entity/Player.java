// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public interface Player extends CommandSender {
	boolean addPotionEffect(PotionEffect effect);
}
