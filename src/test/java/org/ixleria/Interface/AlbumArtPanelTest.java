package org.ixleria.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Host.Status;
import org.ixleria.Host.Updater;
import org.ixleria.LastDotFm.LastFmStub;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.MpdServer;
import org.ixleria.Operations;
import org.ixleria.Patch;
import org.junit.Test;

/**
 * AlbumArtPanel as the player panel joins it, on the real MPD and the Last.fm stand-in: art from
 * the cache, else fetched (the artist's image when the album has none), stored and shown; a song
 * with no tags and no art found shows the blank art.
 */
public class AlbumArtPanelTest {

	@Test
	public void artComesFromTheCacheElseFromLastFm() throws Exception {
		Ledger logger = new Ledger();
		Map<String, String> lang = LastFmStub.lang();
		lang.put("Art.Log.Empty", "No art for MARTIST - MALBUM");
		Lyra.rootUser = Files.createTempDirectory("lyra-art").toFile();
		Lyra.pathCache = null;
		Lyra.Global.put("Setting.Interface.Icons", "default");
		File cache = new File(Lyra.rootUser, Lyra.CACHE);
		cache.mkdirs();
		Operations ops = new Operations(logger);
		File main = new File(Lyra.rootUser, Lyra.DATABASE);
		File host = new File(Lyra.rootUser, Lyra.TEMPLATE);
		assertTrue(ops.jarCopy(Lyra.DB_SOURCE + Lyra.CONF + Lyra.DATABASE, main));
		assertTrue(ops.jarCopy(Lyra.DB_SOURCE + Lyra.HOST + Lyra.TEMPLATE, host));
		Interface db = new Interface(logger);
		assertTrue(db.Connect(main));
		Comptroller manager = new Comptroller(db);
		Patch.mainPatch(logger, db, manager.getSystemVersion());
		assertTrue(db.attachHost(host));
		Patch.hostPatch(logger, db, manager.getHostVersion());

		try (MpdServer mpd = MpdServer.start(); LastFmStub stub = LastFmStub.start()) {
			mpd.command("add Alpha/First/01.flac");
			mpd.command("add Beta/Second/01.flac");
			mpd.command("add Untagged.flac");
			mpd.command("play 0");
			Updater watcher = new Updater(logger, mpd.details(), lang);
			Status status = watcher.startUpdate();
			assertNotNull(status);
			try {
				manager.updateLibrary(status.getCurrent(), "1");
				LastFmStub.writePng(new File(cache, "alpha_first.png"), Color.YELLOW);
				manager.insertCache("Alpha", "First", "alpha_first.png");

				AlbumArtPanel panel = new AlbumArtPanel(manager, status, logger, watcher, lang, stub.settings());
				assertEquals(Color.YELLOW.getRGB(), centre(panel));

				// Beta/Second has no album image: the artist's red one is fetched and cached.
				mpd.command("play 1");
				String file = "Beta/Second/01.flac";
				long end = System.currentTimeMillis() + 15000;
				while (manager.getSongArt(file) == null && System.currentTimeMillis() < end) Thread.sleep(100);
				assertEquals("beta_second.png", manager.getSongArt(file));
				assertTrue(new File(cache, "beta_second.png").isFile());
				SwingUtilities.invokeAndWait(() -> { });
				assertEquals(Color.RED.getRGB(), centre(panel));

				// Played over and over, so the blank art can only come from the failed lookup.
				mpd.command("repeat 1");
				mpd.command("single 1");
				mpd.command("play 2");
				end = System.currentTimeMillis() + 15000;
				while (description(panel) == null && System.currentTimeMillis() < end) Thread.sleep(100);
				String blank = String.valueOf(description(panel));
				assertTrue(blank, blank.endsWith("LastDotFm-Small.png"));
			} finally {
				watcher.stopUpdate();
				db.Disconnect();
			}
		}
	}

	/* Colour at the centre of the art label's image. */
	private static int centre(AlbumArtPanel panel) {
		BufferedImage img = (BufferedImage) art(panel).getImage();
		assertEquals(Constants.getArtSize(), img.getWidth());
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
	}

	/* Where the art label's image came from: the blank art's resource, null for fetched art. */
	private static String description(AlbumArtPanel panel) {
		return art(panel).getDescription();
	}

	private static ImageIcon art(AlbumArtPanel panel) {
		for (Component c : panel.getComponents())
			if ("ALBUM_ART".equals(c.getName())) return (ImageIcon) ((JLabel) c).getIcon();
		fail("no art label");
		return null;
	}
}
