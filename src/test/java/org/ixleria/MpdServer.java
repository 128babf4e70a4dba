package org.ixleria;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Test fixture: Debian's MPD on 127.0.0.1 with a null audio output and a small music folder
 * made by sox: Alpha/First/01.flac (One, track 1, 45 s), Alpha/First/02.flac (Two, track 2, 6 s),
 * Beta/Second/01.flac (Three, track 1, 8 s) and the tag-less Untagged.flac (5 s).
 *
 */
public class MpdServer implements AutoCloseable
{
	/** Songs made once per JVM and copied into every server's music folder */
	private static File Songs;

	/** Temporary folder of this server */
	private File Root;
	/** Music folder of this server */
	private File Music;
	/** Port MPD listens on */
	private int Port;
	/** The MPD process */
	private Process Daemon;

	/**
	 * Makes the songs with sox, once per JVM.
	 *
	 * @return Folder holding the songs
	 * @throws Exception when sox fails
	 */
	private static synchronized File songs() throws Exception
	{
		if (Songs != null) return Songs;
		File dir = Files.createTempDirectory("lyra-songs").toFile();
		dir.deleteOnExit();
		sox(dir, "Alpha/First/01.flac", 45, "Alpha", "First", "One", "1");
		sox(dir, "Alpha/First/02.flac", 6, "Alpha", "First", "Two", "2");
		sox(dir, "Beta/Second/01.flac", 8, "Beta", "Second", "Three", "1");
		sox(dir, "Untagged.flac", 5);
		Songs = dir;
		return Songs;
	}

	/**
	 * Makes one song: a quiet sine of the given length, tagged with ARTIST, ALBUM, TITLE and
	 * TRACKNUMBER when tags are given.
	 */
	private static void sox(File dir, String name, int seconds, String... tags) throws Exception
	{
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		List<String> cmd = new ArrayList<String>(List.of("sox", "-n", "-r", "8000", "-c", "1", "-b", "16"));
		String[] keys = {"ARTIST", "ALBUM", "TITLE", "TRACKNUMBER"};
		if (tags.length == 0) cmd.addAll(List.of("--comment", ""));
		for (int i = 0; i < tags.length; i++) cmd.addAll(List.of("--comment", keys[i] + "=" + tags[i]));
		cmd.addAll(List.of(file.getAbsolutePath(), "synth", String.valueOf(seconds), "sine", "440", "gain", "-20"));
		Process sox = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(sox.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (sox.waitFor() != 0 || !file.exists()) throw new IOException("sox failed: " + out);
		file.deleteOnExit();
	}

	/**
	 * Starts MPD on a free loopback port with a copy of the songs, updates its database and
	 * waits until the update is done.
	 *
	 * @return The running server
	 * @throws Exception when MPD does not start
	 */
	public static MpdServer start() throws Exception
	{
		MpdServer server = new MpdServer();
		try
		{
			server.launch();
		} catch (Exception e) { server.close(); throw e; }
		return server;
	}

	/**
	 * Writes the configuration, starts MPD and waits for its database.
	 */
	private void launch() throws Exception
	{
		this.Root = Files.createTempDirectory("lyra-mpd").toFile();
		this.Music = new File(this.Root, "music");
		Path from = songs().toPath();
		try (Stream<Path> walk = Files.walk(from))
		{
			for (Path path : (Iterable<Path>) walk::iterator)
			{
				Path to = this.Music.toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) Files.createDirectories(to);
				else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		new File(this.Root, "playlists").mkdirs();
		try (ServerSocket free = new ServerSocket(0)) { this.Port = free.getLocalPort(); }
		File conf = new File(this.Root, "mpd.conf");
		Files.writeString(conf.toPath(),
			"music_directory \"" + this.Music.getAbsolutePath() + "\"\n"
			+ "playlist_directory \"" + new File(this.Root, "playlists").getAbsolutePath() + "\"\n"
			+ "db_file \"" + new File(this.Root, "database").getAbsolutePath() + "\"\n"
			+ "pid_file \"" + new File(this.Root, "pid").getAbsolutePath() + "\"\n"
			+ "log_file \"" + new File(this.Root, "log").getAbsolutePath() + "\"\n"
			+ "bind_to_address \"127.0.0.1\"\nport \"" + this.Port + "\"\nzeroconf_enabled \"no\"\n"
			+ "audio_output {\n\ttype \"null\"\n\tname \"null\"\n\tmixer_type \"software\"\n}\n");
		this.Daemon = new ProcessBuilder("/usr/bin/mpd", "--no-daemon", conf.getAbsolutePath())
			.redirectErrorStream(true).redirectOutput(new File(this.Root, "output")).start();

		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			try (Socket socket = new Socket("127.0.0.1", this.Port))
			{
				String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (greeting != null && greeting.startsWith("OK MPD")) break;
			} catch (IOException e) { /* not listening yet */ }
			if (!this.Daemon.isAlive() || System.currentTimeMillis() > end)
				throw new IOException("mpd did not start: " + Files.readString(new File(this.Root, "output").toPath()));
			Thread.sleep(50);
		}
		this.command("update");
		while (this.command("status").stream().anyMatch(line -> line.startsWith("updating_db:")))
		{
			if (System.currentTimeMillis() > end) throw new IOException("mpd database update did not end");
			Thread.sleep(50);
		}
	}

	/**
	 * @return The port MPD listens on
	 */
	public int getPort()
	{
		return this.Port;
	}

	/**
	 * Host details as Lyra hands them to the Updater: Host, Port and an empty Pass.
	 */
	public Map<String, String> details()
	{
		Map<String, String> details = new HashMap<String, String>();
		details.put("Host", "127.0.0.1");
		details.put("Port", String.valueOf(this.Port));
		details.put("Pass", "");
		return details;
	}

	/**
	 * @return The music folder of this server
	 */
	public File getMusicDir()
	{
		return this.Music;
	}

	/**
	 * Sends one command on a new connection.
	 *
	 * @param line Command line to send
	 * @return The answer lines before the final OK
	 * @throws IOException on an ACK answer or a connection failure
	 */
	public List<String> command(String line) throws IOException
	{
		try (Socket socket = new Socket("127.0.0.1", this.Port))
		{
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			in.readLine();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			List<String> answer = new ArrayList<String>();
			String read;
			while ((read = in.readLine()) != null)
			{
				if (read.equals("OK")) return answer;
				if (read.startsWith("ACK")) throw new IOException(read);
				answer.add(read);
			}
			throw new IOException("connection closed during " + line);
		}
	}

	/**
	 * Stops MPD and deletes the temporary folder.
	 */
	public void close()
	{
		if (this.Daemon != null)
		{
			this.Daemon.destroy();
			try
			{
				this.Daemon.waitFor();
			} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
		if (this.Root == null) return;
		try (Stream<Path> walk = Files.walk(this.Root.toPath()))
		{
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) { /* left for the system's temp cleaning */ }
	}
}
