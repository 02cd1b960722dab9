// Stand-in for a Bukkit server, written for this project: it loads the plug-in that plugin.yml
// names, plays the host for it and runs the lines typed on its console (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Hosts the plug-in named by plugin.yml: the constructor registers each command under its
 * lower-cased label, aliases and name-prefixed form, then enables the plug-in. handle turns
 * console lines into joins or command dispatches, tick runs repeating tasks that are due, and
 * permission changes, messages and potion effects are printed to one output stream.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Set<String> permissions = new HashSet<String>();
	private final Map<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();
	private final CommandSender console = new Sender("CONSOLE", null);
	private final List<Task> tasks = new ArrayList<Task>();
	private long ticks;

	/** Loads the plug-in of plugin.yml with its data folder in folder/plugins/NAME and enables it. */
	public StandInServer(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		Map<?, ?> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet()) {
			Command command = new Command((String) entry.getKey());
			commands.put(command.getName().toLowerCase(), command);
			Object aliases = entry.getValue() == null ? null : ((Map<?, ?>) entry.getValue()).get("aliases");
			for (Object alias : aliases == null ? new ArrayList<Object>() : (List<?>) aliases) {
				commands.put(((String) alias).toLowerCase(), command);
			}
		}
		// As a server does, each label also answers with the plug-in's name as a prefix: "/name:label".
		for (String label : new ArrayList<String>(commands.keySet())) {
			commands.put(((String) description.get("name")).toLowerCase() + ":" + label, commands.get(label));
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(new File(folder, "plugins"), (String) description.get("name")));
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	/** One console line: "join NAME [NODE ...]", "NAME /LABEL [ARG ...]" or "LABEL [ARG ...]". */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty()) {
			return;
		}
		if (words[0].equals("join") && words.length > 1) {
			Set<String> nodes = new HashSet<String>(Arrays.asList(words).subList(2, words.length));
			players.put(words[1].toLowerCase(), new OnlinePlayer(words[1], nodes));
		} else if (words.length > 1 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
			dispatch(getPlayer(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else {
			dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		Command command = commands.get(label.toLowerCase());
		if (command == null) {
			out.println("Unknown command: " + label);
		} else {
			plugin.onCommand(sender, command, label, args);
		}
	}

	/** One server tick: runs the repeating tasks that are due. */
	public void tick() {
		for (Task task : tasks) {
			if (ticks >= task.first && (ticks - task.first) % task.period == 0) {
				task.runnable.run();
			}
		}
		ticks++;
	}

	public void stop() {
		plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * Only an exact name matches here, ignoring case, unlike Bukkit, whose getPlayer also accepts
	 * the start of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	/**
	 * A node that is already held is ignored here, unlike Bukkit's plugin manager, which throws
	 * IllegalArgumentException.
	 */
	public void addPermission(Permission perm) {
		if (permissions.add(perm.getName())) {
			out.println("permission added: " + perm.getName());
		}
	}

	public void removePermission(Permission perm) {
		if (permissions.remove(perm.getName())) {
			out.println("permission removed: " + perm.getName());
		}
	}

	public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
		tasks.add(new Task(task, ticks + delay, period));
		return tasks.size();
	}

	/**
	 * Reads the console on another thread and runs its lines on this one, between ticks at 20 a
	 * second; "wait SECONDS" holds the next line back that long. End of input stops the server.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		final BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<Optional<String>>();
		new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(Optional.of(line));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(Optional.empty());
		}).start();
		long resume = 0;
		while (true) {
			Thread.sleep(50);
			server.tick();
			for (Optional<String> line; System.currentTimeMillis() >= resume && (line = lines.poll()) != null;) {
				if (!line.isPresent()) {
					server.stop();
					return;
				}
				String[] words = line.get().trim().split("\\s+");
				if (words[0].equals("wait") && words.length > 1) {
					resume = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(words[1]));
				} else {
					server.handle(line.get());
				}
			}
		}
	}

	private static class Task {
		final Runnable runnable;
		final long first;
		final long period;

		Task(Runnable runnable, long first, long period) {
			this.runnable = runnable;
			this.first = first;
			this.period = period;
		}
	}

	/** The console when nodes is null: it holds every node. */
	private class Sender implements CommandSender {
		private final String name;
		private final Set<String> nodes;

		Sender(String name, Set<String> nodes) {
			this.name = name;
			this.nodes = nodes;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String node) {
			return nodes == null || nodes.contains(node);
		}

		public boolean hasPermission(Permission perm) {
			return hasPermission(perm.getName());
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name, Set<String> nodes) {
			super(name, nodes);
		}

		public boolean addPotionEffect(PotionEffect effect) {
			out.println(getName() + " gets " + effect.getType() + " for " + effect.getDuration()
					+ " ticks at amplifier " + effect.getAmplifier());
			return true;
		}
	}
}
