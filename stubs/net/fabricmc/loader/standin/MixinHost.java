// Stand-in for Fabric Loader's Knot class loader: applies the mod's mixins with the real Mixin library as classes load.
package net.fabricmc.loader.standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinHost implements ClassFileTransformer {
	private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
		"net/bytebuddy/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "com/google/", "net/fabricmc/loader/standin/"};
	private static boolean booted;

	public static synchronized void boot() {
		if (booted) {
			return;
		}
		booted = true;
		MixinBootstrap.init();
		Mixins.addConfiguration("emoteselect.mixins.json");
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		try {
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ByteBuddyAgent.install().addTransformer(new MixinHost());
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (name == null) {
			return null;
		}
		for (String prefix : SKIPPED) {
			if (name.startsWith(prefix)) {
				return null;
			}
		}
		try {
			return StandInMixinService.transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
		} catch (Throwable t) {
			// The JVM would swallow the exception and load the class unmixed (also for an empty array):
			// print it and hand back a byte that is no class file, so the load fails with a ClassFormatError.
			System.err.println("Mixin failed on " + name + ":");
			t.printStackTrace();
			return new byte[1];
		}
	}
}
