package com.example.emoteselect;

import net.fabricmc.loader.standin.MixinHost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

// Applies the mod's mixins before JUnit discovers (and so loads) any test or target class.
public class MixinBootListener implements LauncherSessionListener {
	@Override
	public void launcherSessionOpened(LauncherSession session) {
		MixinHost.boot();
	}
}
