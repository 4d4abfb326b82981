// Stand-in for Fabric Loader's game launcher and the Minecraft client it starts: loads the mod, joins the integrated
// server and runs the commands typed on standard input, printing what the game would show.
package net.fabricmc.loader.standin;

import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteBridgeSyncPayload;
import com.example.emoteselect.network.EmoteRequestPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import dzwdz.chat_heads.ChatHeads;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Replaces the game window with a text session. The mod's entrypoints run, the player joins an
 * integrated server, and each standard-input line runs as one command; blank lines and lines
 * starting with # are skipped, and quit ends the session. After every command, report prints only
 * what is new: chat lines with any head and click action, screen changes, payloads each joined
 * player received, particle counts by kind, and the selected resource packs. Inputs, health,
 * dimensions and entities are set directly on client and server objects instead of travelling as
 * packets.
 */
public final class GameHost {
	public static void main(String[] args) throws Exception {
		// The mixins first: Session (and with it every Minecraft class) loads only after the transformer is in place
		MixinHost.boot();
		new Session().run(args.length > 0 ? args[0] : "Spieler");
	}

	private static final class Session {
		private final Minecraft mc = Minecraft.getInstance();
		private final Map<String, RemoteClientConnection> others = new LinkedHashMap<>();
		private final Map<RemoteClientConnection, Integer> receivedSeen = new LinkedHashMap<>();
		private final List<KeyMapping> toRelease = new ArrayList<>();
		private MinecraftServer server;
		private LevelRenderer levelRenderer;
		private ServerPlayer self;
		private int chatSeen;
		private Screen screenSeen;
		private Level particleLevel;
		private int particlesSeen;
		private Collection<String> packsSeen = List.of();
		private int button;
		private int modifiers;

		void run(String name) throws Exception {
			Entrypoints.run("client"); // the mod from fabric.mod.json: its main, then its client entrypoints
			this.server = new MinecraftServer("world");
			this.self = this.server.joinLocal(name, null);
			System.out.println(name + " spielt in der Einzelspielerwelt (Befehle: tick, key, type, click, chat, join, as, frame, world, quit, ...)");
			report();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				line = line.strip();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				if (line.equals("quit")) {
					break;
				}
				try {
					command(line, line.split("\\s+"));
				} catch (Exception e) {
					System.out.println("Fehler: " + (e.getMessage() != null ? e.getMessage() : e));
				}
				report();
			}
		}

		private void command(String line, String[] a) throws Exception {
			switch (a[0]) {
				case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
				case "key" -> key(a[1].toUpperCase(Locale.ROOT));
				case "hold" -> binding(a[1]).press();
				case "release" -> {
					if (a.length > 2) {
						screen().mouseReleased(mouse(a));
					} else {
						binding(a[1]).release();
					}
				}
				case "type" -> rest(line, 1).codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
				case "click" -> {
					this.button = a.length > 3 && !a[3].equals("shift") ? Integer.parseInt(a[3]) : 0;
					this.modifiers = line.endsWith(" shift") ? GLFW.GLFW_MOD_SHIFT : 0;
					screen().mouseClicked(mouse(a), false);
				}
				case "drag" -> {
					double dragX = Double.parseDouble(a[1]) - this.mc.mouseX;
					double dragY = Double.parseDouble(a[2]) - this.mc.mouseY;
					screen().mouseDragged(mouse(a), dragX, dragY);
				}
				case "scroll" -> {
					mouse(a);
					screen().mouseScrolled(this.mc.mouseX, this.mc.mouseY, 0.0, Double.parseDouble(a[3]));
				}
				case "chat" -> {
					String text = rest(line, 1);
					if (text.startsWith("/")) {
						this.mc.getConnection().sendCommand(text.substring(1));
					} else {
						// Plain chat only lands in this client's own chat, as a system line;
						// Minecraft would send it to the server, which broadcasts it.
						this.mc.gui.hud.getChat().addClientSystemMessage(Component.literal("<" + this.self.getName().getString() + "> " + text));
					}
				}
				case "join" -> this.others.put(a[1], this.server.join(a[1], Level.OVERWORLD, EmoteSyncPayload.TYPE, EmoteBridgeSyncPayload.TYPE,
						FriendEventPayload.TYPE, LocationEventPayload.TYPE, ChatEventPayload.TYPE));
				case "leave" -> {
					this.server.leave(other(a[1]).player);
					this.receivedSeen.remove(this.others.remove(a[1]));
				}
				case "as" -> as(line, a);
				case "move" -> this.mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
				case "look" -> {
					this.mc.player.setYRot(Float.parseFloat(a[1]));
					this.mc.player.setXRot(Float.parseFloat(a[2]));
				}
				case "damage" -> health(this.mc.player.getHealth() - Float.parseFloat(a[1]));
				case "die" -> health(0.0F);
				case "respawn" -> {
					health(this.mc.player.getMaxHealth());
					this.mc.player.setPos(0.0, 0.0, 0.0); // the world spawn, where players join
				}
				case "dimension" -> dimension(ResourceKey.create(a[1]));
				case "time" -> this.mc.level.getLevelData().setDayTime(Long.parseLong(a[1]));
				case "weather" -> this.mc.level.setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
				case "effect" -> this.mc.player.addEffect(new MobEffectInstance(known(MobEffects.BY_ID, a[1]),
						Integer.parseInt(a[2]) * 20, a.length > 3 ? Integer.parseInt(a[3]) : 0));
				case "equip" -> {
					ItemStack stack = new ItemStack(known(Items.BY_ID, a[2]), 1);
					stack.setDamageValue(a.length > 3 ? Integer.parseInt(a[3]) : 0);
					this.mc.player.setItemSlot(EquipmentSlot.valueOf(a[1].toUpperCase(Locale.ROOT)), stack);
				}
				case "target" -> target(a);
				case "mob" -> {
					AgeableMob mob = new AgeableMob(this.mc.level, a[1], 20.0F);
					mob.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
					mob.setAge(a.length > 5 && a[5].equals("baby") ? -24000 : 0);
					this.mc.level.addEntity(mob);
					// The integrated server's own copy of the mob, which knows its age
					AgeableMob onServer = new AgeableMob(this.server.getLevel(this.mc.level.dimension()), a[1], 20.0F);
					// Here the client copy is made first and the server copy shares its UUID so
					// the two match; in Minecraft the server creates the entity and the client
					// copy comes from a spawn packet.
					onServer.setUUID(mob.getUUID());
					onServer.setAge(mob.isBaby() ? -24000 : 0);
					onServer.level().addEntity(onServer);
				}
				case "shoot" -> {
					AbstractArrow arrow = new AbstractArrow(this.mc.level, this.mc.player);
					arrow.setPos(this.mc.player.getX(), this.mc.player.getY() + 1.5, this.mc.player.getZ());
					double yaw = Math.toRadians(this.mc.player.getYRot());
					double pitch = Math.toRadians(this.mc.player.getXRot());
					// The arrow flies at speed 3 along the look direction, with no random spread.
					// For example, yaw 0 and pitch 0 give (0, 0, 3), and yaw 90 gives about (-3,
					// 0, 0).
					arrow.setDeltaMovement(new Vec3(-Math.sin(yaw) * Math.cos(pitch) * 3.0, -Math.sin(pitch) * 3.0, Math.cos(yaw) * Math.cos(pitch) * 3.0));
					this.mc.level.addEntity(arrow);
				}
				case "open" -> {
					SimpleContainer chest = new SimpleContainer(27);
					chest.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
					chest.setItem(1, new ItemStack(Items.BREAD, 12));
					chest.setItem(4, new ItemStack(Items.COBBLESTONE, 20));
					chest.setItem(13, new ItemStack(Items.DIAMOND_PICKAXE, 1));
					this.mc.gui.setScreen(new ContainerScreen(new ChestMenu(this.mc.player.getInventory(), chest, 3), Component.literal("Truhe")));
				}
				case "world" -> {
					if (this.levelRenderer == null) {
						this.levelRenderer = new LevelRenderer(this.mc);
					}
					SubmitNodeCollector collector = new SubmitNodeCollector();
					this.levelRenderer.renderLevel(collector);
					collector.submissions().forEach(submission -> System.out.println("  " + submission));
					collector.customGeometry.forEach(geometry -> System.out.println("  " + geometry.renderType().name()
							+ (geometry.pose().determinant() < 0.0F ? " gespiegelt " : " ") + geometry.geometry()));
					if (collector.submissions().isEmpty() && collector.customGeometry.isEmpty()) {
						System.out.println("  (nichts gezeichnet)");
					}
				}
				case "screenshot" -> {
					File file = new File(this.mc.gameDirectory, "screenshots/" + (a[1].endsWith(".png") ? a[1] : a[1] + ".png"));
					file.getParentFile().mkdirs();
					ImageIO.write(this.mc.renderFrame().image(), "png", file);
				}
				case "frame" -> {
					GuiGraphicsExtractor graphics = this.mc.renderFrame();
					File file = new File(this.mc.gameDirectory, a[1]);
					file.getAbsoluteFile().getParentFile().mkdirs();
					ImageIO.write(graphics.image(), "png", file);
					System.out.println("[Bild] " + file.getPath());
					graphics.texts().forEach(text -> System.out.println("  \"" + text.text() + "\" bei " + text.x() + "," + text.y()));
				}
				default -> System.out.println("Unbekannter Befehl: " + line);
			}
		}

		// Another player's game client (or, for bridge, a bridge server) sends the mod's payloads
		private void as(String line, String[] a) {
			if (a[2].equals("bridge")) {
				ServerPlayer sender = Objects.requireNonNull(this.server.getPlayerList().getPlayerByName(a[1]), () -> a[1] + " ist nicht da");
				ServerPlayNetworking.send(this.self, new EmoteBridgeSyncPayload(sender.getUUID(), a[3]));
				return;
			}
			RemoteClientConnection client = other(a[1]);
			switch (a[2]) {
				case "emote" -> client.send(new EmoteRequestPayload(a[3], a.length > 4 ? a[4] : ""));
				case "friend" -> client.send(new FriendRequestPayload(a[3], a[4]));
				case "location" -> client.send(new LocationRequestPayload(a[3], a[4], rest(line, 5)));
				case "chat" -> client.send(new ChatRequestPayload(a[3], rest(line, 4), "", 0L));
				default -> System.out.println("Unbekannter Befehl: " + line);
			}
		}

		private void tick(int ticks) {
			for (int i = 0; i < ticks; i++) {
				this.mc.tick();
				// A key pressed with key is released after the first tick, so tick 3 holds it down
				// for one tick only; in the game it stays down until the physical key goes up.
				this.toRelease.forEach(KeyMapping::release);
				this.toRelease.clear();
			}
		}

		// An open screen gets the key; else the key mappings bound to it are pressed until the next tick
		private void key(String key) {
			int code = switch (key) {
				case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
				case "ENTER" -> GLFW.GLFW_KEY_ENTER;
				case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
				default -> key.length() == 1 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z' ? GLFW.GLFW_KEY_A + key.charAt(0) - 'A' : -1;
			};
			if (code < 0) {
				System.out.println("Unbekannte Taste: " + key);
			} else if (this.mc.gui.screen() != null) {
				this.mc.gui.screen().keyPressed(new KeyEvent(code, 0, 0));
				if (key.length() == 1 && this.mc.gui.screen() != null) {
					// GLFW also reports the typed character. Here it is always the lowercase
					// letter, even with shift, and only letter keys get one.
					this.mc.gui.screen().charTyped(new CharacterEvent(key.toLowerCase(Locale.ROOT).charAt(0), 0));
				}
			} else {
				for (KeyMapping mapping : this.mc.options.keyMappings) {
					if (mapping.getKey() == code) {
						mapping.press();
						this.toRelease.add(mapping);
					}
				}
			}
		}

		private KeyMapping binding(String key) {
			return switch (key) {
				case "attack" -> this.mc.options.keyAttack;
				case "use" -> this.mc.options.keyUse;
				case "forward" -> this.mc.options.keyUp;
				case "back" -> this.mc.options.keyDown;
				case "left" -> this.mc.options.keyLeft;
				case "right" -> this.mc.options.keyRight;
				case "jump" -> this.mc.options.keyJump;
				case "sneak" -> this.mc.options.keyShift;
				default -> throw new IllegalArgumentException("unbekannte Taste " + key);
			};
		}

		private MouseButtonEvent mouse(String[] a) {
			this.mc.mouseX = Double.parseDouble(a[1]);
			this.mc.mouseY = Double.parseDouble(a[2]);
			return new MouseButtonEvent(this.mc.mouseX, this.mc.mouseY, this.button, this.modifiers);
		}

		private Screen screen() {
			return Objects.requireNonNull(this.mc.gui.screen(), "kein Bildschirm offen");
		}

		private RemoteClientConnection other(String player) {
			return Objects.requireNonNull(this.others.get(player), () -> player + " ist nicht da (join " + player + ")");
		}

		private static <T> T known(Map<String, T> byId, String id) {
			return Objects.requireNonNull(byId.get(id), () -> "unbekannt: " + id + " (bekannt: " + byId.keySet() + ")");
		}

		private static String rest(String line, int words) {
			String[] parts = line.split("\\s+", words + 1);
			return parts.length > words ? parts[words] : "";
		}

		// Damage and healing happen on the server; the client's player follows
		private void health(float health) {
			this.self.setHealth(health);
			this.mc.player.setHealth(this.self.getHealth());
		}

		private void dimension(ResourceKey<Level> dimension) {
			ServerLevel target = Objects.requireNonNull(this.server.getLevel(dimension), () -> "unbekannte Dimension " + dimension.identifier());
			this.self.level().removeEntity(this.self);
			target.addEntity(this.self);
			// The player moves into a fresh ClientLevel, so client entities of the old level are
			// left behind in it. Report then counts particles from zero for the new level.
			this.mc.level = new ClientLevel(dimension);
			this.mc.level.addEntity(this.mc.player);
		}

		private void target(String[] a) {
			if (a[1].equals("block")) {
				BlockPos pos = new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				this.mc.level.setBlock(pos, known(Blocks.BY_ID, a[5]).defaultBlockState());
				this.mc.hitResult = new BlockHitResult(pos);
				return;
			}
			this.mc.hitResult = new EntityHitResult(this.mc.level.entities().stream()
					.filter(entity -> entity.getName().getString().equalsIgnoreCase(a[2])).findFirst().orElseThrow(() -> new IllegalArgumentException("kein " + a[2] + " in der Welt")));
		}

		// What changed on screen and on the network since the last command
		private void report() {
			List<Component> chat = this.mc.gui.hud.getChat().messages();
			for (; this.chatSeen < chat.size(); this.chatSeen++) {
				String text = chat.get(this.chatSeen).getString();
				String head = ChatHeads.head(text, this.mc.level == null ? List.of() : this.mc.level.players().stream().map(player -> player.getName().getString()).toList());
				System.out.println("[Chat] " + (head != null ? "[Kopf " + head + "] " : "") + text + clicks(chat.get(this.chatSeen)));
			}
			if (this.mc.gui.screen() != this.screenSeen) {
				this.screenSeen = this.mc.gui.screen();
				System.out.println("[Bildschirm] " + (this.screenSeen == null ? "geschlossen" : this.screenSeen.getClass().getSimpleName()));
			}
			this.others.forEach((player, client) -> {
				for (int i = this.receivedSeen.getOrDefault(client, 0); i < client.received.size(); i++) {
					System.out.println("[an " + player + "] " + client.received.get(i));
				}
				this.receivedSeen.put(client, client.received.size());
			});
			if (this.mc.level != this.particleLevel) {
				this.particleLevel = this.mc.level;
				this.particlesSeen = 0;
			}
			if (this.mc.level != null && this.mc.level.particles.size() > this.particlesSeen) {
				Map<String, Integer> kinds = new TreeMap<>();
				this.mc.level.particles.subList(this.particlesSeen, this.mc.level.particles.size()).forEach(spawn ->
						kinds.merge(((SimpleParticleType) spawn.type()).id(), 1, Integer::sum));
				this.particlesSeen = this.mc.level.particles.size();
				System.out.println("[Partikel] " + kinds);
			}
			if (!this.mc.getResourcePackRepository().getSelectedIds().equals(this.packsSeen)) {
				this.packsSeen = this.mc.getResourcePackRepository().getSelectedIds();
				System.out.println("[Ressourcenpakete] " + this.packsSeen);
			}
		}

		private static String clicks(Component component) {
			if (!(component instanceof MutableComponent text)) {
				return "";
			}
			ClickEvent click = text.getStyle().clickEvent();
			String found = click instanceof ClickEvent.RunCommand run ? " [Klick: " + run.command() + "]"
					: click instanceof ClickEvent.CopyToClipboard copy ? " [Kopieren: " + copy.value() + "]" : "";
			for (Component sibling : text.getSiblings()) {
				found += clicks(sibling);
			}
			return found;
		}
	}
}
