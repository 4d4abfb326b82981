package com.example.emoteselect;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.standin.MixinHost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

// Before JUnit discovers (and so loads) any test or target class: one temporary game directory and user.home for
// the whole test JVM (Minecraft.getInstance() reads its game directory once), then the mod's mixins applied.
public class MixinBootListener implements LauncherSessionListener {
	private static Path home;

	@Override
	public void launcherSessionOpened(LauncherSession session) {
		// A JVM may open several launcher sessions, and the directory is made only for the first.
		if (home == null) {
			try {
				home = Files.createTempDirectory("emoteselect-test");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Home and game directory share one temporary folder.
			System.setProperty("user.home", home.toString());
			System.setProperty("emoteselect.gameDir", home.toString());
		}
		// Runs on every session open.
		MixinHost.boot();
	}

	@Override
	public void launcherSessionClosed(LauncherSession session) {
		try (Stream<Path> files = Files.walk(home)) {
			// Reverse order deletes files before the directories that hold them.
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
