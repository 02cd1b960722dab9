/*
 * Tests the plug-in end to end by typing console lines into a StandInServer and comparing the
 * exact text it prints. The server writes into one shared buffer, and start and run drain it
 * through take, so each assertion sees only the output of its own lines. Expected text is rebuilt
 * by given and red in the formats the server's senders and players print, and ticks advances the
 * server clock to drive cooldowns.
 */
package me.bakedpotato.potionscommands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server, as its console would, and reads what it prints. */
class PotionsCommandsTest {
	/**
	 * The order matters: the first test concatenates the expected permission lines in this order,
	 * so the plug-in must add and remove its nodes in the same order.
	 */
	private static final String[] NODES = { "strength", "jumpboost", "speed", "regeneration", "nightvision",
			"invisibility", "haste", "others", "*" };

	/**
	 * JUnit gives each test a fresh directory, so a config.yml written by one test never reaches
	 * another.
	 */
	@TempDir
	File folder;

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private StandInServer server;

	private String start() throws Exception {
		// The constructor already enables the plug-in, so start returns whatever onEnable printed,
		// such as the permission lines.
		server = new StandInServer(folder, new PrintStream(printed, true, "UTF-8"));
		return take();
	}

	/** Runs the console lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		for (String line : lines) {
			server.handle(line);
		}
		return take();
	}

	private String take() throws Exception {
		String text = printed.toString("UTF-8");
		// Emptying the buffer makes the next take return only text printed after this call.
		printed.reset();
		return text;
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
	}

	private static String lines(String... lines) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	private static String given(String player, String type, int ticks, int amplifier, String message) {
		return lines(player + " gets " + type + " for " + ticks + " ticks at amplifier " + amplifier,
				"[" + player + "] \u00a7a" + message);
	}

	private static String red(String sender, String message) {
		return lines("[" + sender + "] \u00a7c" + message);
	}

	private File configFile() {
		return new File(folder, "plugins/PotionsCommands/config.yml");
	}

	@Test
	void enableRegistersNodesAndWritesConfigAndDisableRemovesNodes() throws Exception {
		StringBuilder added = new StringBuilder();
		StringBuilder removed = new StringBuilder();
		for (String node : NODES) {
			added.append(lines("permission added: potionscommands." + node));
			removed.append(lines("permission removed: potionscommands." + node));
		}
		assertEquals(added.toString(), start());
		// Byte-for-byte equality holds because saveDefaultConfig copies the bundled resource
		// unchanged when no file exists.
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getClassLoader().getResource("config.yml").toURI())),
				Files.readAllBytes(configFile().toPath()));
		// onDisable must remove every node that onEnable added, in the same order, for the removed
		// lines to match.
		server.stop();
		assertEquals(removed.toString(), take());
	}

	@Test
	void everyLabelAndAliasGivesItsEffect() throws Exception {
		start();
		String[][] cases = { { "strength", "INCREASE_DAMAGE", "Strength" }, { "str", "INCREASE_DAMAGE", "Strength" },
				{ "jumpboost", "JUMP", "Jump Boost" }, { "jump", "JUMP", "Jump Boost" }, { "jb", "JUMP", "Jump Boost" },
				{ "swiftness", "SPEED", "Speed" }, { "speed", "SPEED", "Speed" },
				{ "nightvision", "NIGHT_VISION", "NightVision" }, { "nv", "NIGHT_VISION", "NightVision" },
				{ "regeneration", "REGENERATION", "Regeneration" }, { "regen", "REGENERATION", "Regeneration" },
				{ "invisibility", "INVISIBILITY", "Invisibility" }, { "invis", "INVISIBILITY", "Invisibility" },
				{ "haste", "FAST_DIGGING", "Haste" } };
		for (String[] c : cases) {
			// A new player per case keeps one label's cooldown from blocking an alias of the same
			// potion, such as str after strength.
			String player = "P" + c[0];
			assertEquals(given(player, c[1], 1200, 0, "You received " + c[2] + "!"),
					run("join " + player + " potionscommands.*", player + " /" + c[0]), c[0]);
		}
	}

	@Test
	void givingToOthersNeedsConsoleOrNodeAndAnOnlineTarget() throws Exception {
		start();
		// Alex and Steve hold no nodes, Op holds only others, and Star holds the wildcard.
		run("join Alex", "join Op potionscommands.others", "join Star potionscommands.*", "join Steve");
		// A line without a slash is dispatched as CONSOLE, which holds every node, so the message
		// names CONSOLE as the giver.
		assertEquals(given("Alex", "INCREASE_DAMAGE", 1200, 0, "You received Strength from CONSOLE!"), run("str Alex"));
		assertEquals(given("Alex", "JUMP", 1200, 0, "You received Jump Boost from Op!"), run("Op /jb Alex"));
		assertEquals(given("Alex", "FAST_DIGGING", 1200, 0, "You received Haste from Star!"), run("Star /haste Alex"));
		// Bob never joined, so getPlayer returns null and the console gets the red not-found
		// message.
		assertEquals(red("CONSOLE", "Player could not be found!"), run("nv Bob"));
		assertEquals(red("Steve", "You don't have permissions to give someone else an effect!"),
				run("Steve /regen Alex"));
	}

	@Test
	void takingYourselfNeedsTheOwnNodeOrStar() throws Exception {
		start();
		// Steve's others node does not stand in for invisibility, so only his own speed node lets
		// him take a potion himself.
		run("join Steve potionscommands.speed potionscommands.others", "join Star potionscommands.*");
		assertEquals(given("Steve", "SPEED", 1200, 0, "You received Speed!"), run("Steve /swiftness"));
		assertEquals(red("Steve", "You do not have permissions to run this command!"), run("Steve /invis"));
		assertEquals(given("Star", "INVISIBILITY", 1200, 0, "You received Invisibility!"), run("Star /invis"));
		// The console with no target name gets the player-only message rather than a permission
		// error.
		assertEquals(red("CONSOLE", "This command can only be runned by a player!"), run("invis"));
	}

	@Test
	void cooldownCountsDownPerPotionAndPlayer() throws Exception {
		start();
		run("join Steve potionscommands.*", "join Alex potionscommands.*");
		String strength = given("Steve", "INCREASE_DAMAGE", 1200, 0, "You received Strength!");
		assertEquals(strength, run("Steve /str"));
		// Repeating the potion under its other label still hits the cooldown, which starts at 60
		// seconds.
		assertEquals(red("Steve", "You have to wait 60 seconds to get this potion!"), run("Steve /strength"));
		// 21 ticks take the wait from 60 to 58, so two countdown steps fall in them; 57 more steps
		// reach 1 and one further step reaches 0, when the potion is given again.
		ticks(21);
		assertEquals(red("Steve", "You have to wait 58 seconds to get this potion!"), run("Steve /str"));
		// Cooldowns are kept per potion, so Jump Boost is not blocked by Strength's wait.
		assertEquals(given("Steve", "JUMP", 1200, 0, "You received Jump Boost!"), run("Steve /jb"));
		assertEquals(given("Alex", "INCREASE_DAMAGE", 1200, 0, "You received Strength!"), run("Alex /str"));
		ticks(20 * 57);
		assertEquals(red("Steve", "You have to wait 1 seconds to get this potion!"), run("Steve /str"));
		ticks(20);
		assertEquals(strength, run("Steve /str"));
	}

	@Test
	void settingsFileOverridesBundledDefaults() throws Exception {
		// Writing the file before start makes saveDefaultConfig find it and leave it, which the
		// next assertion checks.
		configFile().getParentFile().mkdirs();
		String settings = lines("strength:", "  enabled: false", "haste:", "  time: 5", "  amplifier: 2", "  cooldown: 1",
				"invisibility:", "  cooldown: 0");
		Files.write(configFile().toPath(), settings.getBytes(StandardCharsets.UTF_8));
		start();
		assertEquals(settings, new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8));
		run("join Steve potionscommands.*");
		// A disabled potion prints nothing at all, neither for the player nor for the console form
		// with a target.
		assertEquals("", run("Steve /str", "str Steve"));
		// A time of 5 comes out as 100 ticks, 5 times 20, and the amplifier passes through as 2.
		String haste = given("Steve", "FAST_DIGGING", 100, 2, "You received Haste!");
		assertEquals(haste, run("Steve /haste"));
		assertEquals(red("Steve", "You have to wait 1 seconds to get this potion!"), run("Steve /haste"));
		// Invisibility sets only a cooldown, so its duration 1200 and amplifier 0 fall back to the
		// bundled defaults.
		String invisibility = given("Steve", "INVISIBILITY", 1200, 0, "You received Invisibility!");
		assertEquals(invisibility, run("Steve /invis"));
		// One tick clears haste's 1-second cooldown, while invisibility's cooldown of 0 never
		// blocks it.
		ticks(1);
		assertEquals(haste + invisibility, run("Steve /haste", "Steve /invis"));
		// jumpboost is absent from the file, so all of its values come from the bundled defaults.
		assertEquals(given("Steve", "JUMP", 1200, 0, "You received Jump Boost!"), run("Steve /jump"));
	}
}
