// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.potion;

public enum PotionEffectType {
	INCREASE_DAMAGE, JUMP, SPEED, NIGHT_VISION, REGENERATION, INVISIBILITY, FAST_DIGGING
}
