/*
 * Drives the mod's server side end to end. Each test starts a fresh server, joins three overworld
 * players whose connections record what the server sends them, sends requests as those players,
 * and checks what each one received. take() drains a connection between steps, so each assertion
 * sees only what the step before caused. The tests cover emote relaying and visibility, cosmetic
 * replay on join, friend and coordinate requests, private chat, and whether the main sources
 * compile.
 */
package com.example.emoteselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteBridgeSyncPayload;
import com.example.emoteselect.network.EmoteRequestPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.tools.ToolProvider;

import net.fabricmc.loader.standin.Entrypoints;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The server side (EmoteSelectMod) on the stand-in server, with players whose clients registered the mod's payloads.
class EmoteSelectModTest {
	/**
	 * Payload types each joined connection declares it can receive; every join() passes the whole
	 * set.
	 */
	static final CustomPacketPayload.Type<?>[] CLIENT = {EmoteSyncPayload.TYPE, EmoteBridgeSyncPayload.TYPE, FriendEventPayload.TYPE, LocationEventPayload.TYPE, ChatEventPayload.TYPE};
	MinecraftServer server;
	RemoteClientConnection alice;
	RemoteClientConnection bob;
	RemoteClientConnection carol;

	@BeforeAll
	static void boot() {
		// Runs the main entrypoints once before this class's tests, so the mod registers its
		// receivers and commands before any server is built.
		Entrypoints.run("main");
	}

	@BeforeEach
	void join() {
		// A new server for each test, with all three players in the overworld.
		this.server = new MinecraftServer("Testwelt");
		this.alice = this.server.join("Alice", Level.OVERWORLD, CLIENT);
		this.bob = this.server.join("Bob", Level.OVERWORLD, CLIENT);
		this.carol = this.server.join("Carol", Level.OVERWORLD, CLIENT);
	}

	@AfterEach
	void leave() {
		// Iterates over a copy, so leave() can change the server's player list during the loop.
		List.copyOf(this.server.getPlayerList().getPlayers()).forEach(this.server::leave);
	}

	static <T> List<T> take(RemoteClientConnection client, Class<T> type) {
		List<T> received = client.received(type);
		// Clears every received payload, not only those of the given type, so other types sent in
		// the same step are dropped as well.
		client.received.clear();
		return received;
	}

	@Test
	void emotesAreRelayedToThePlayersInTheLevel() {
		RemoteClientConnection dave = this.server.join("Dave", Level.NETHER, CLIENT);
		int id = this.alice.player.getId();
		// A plain id, a stop: id and the empty id are each relayed unchanged to all three
		// overworld players, the sender included.
		for (String emote : new String[]{"winken", "stop:strohhut", ""}) {
			this.alice.send(new EmoteRequestPayload(emote, ""));
			for (RemoteClientConnection client : List.of(this.alice, this.bob, this.carol)) {
				assertEquals(List.of(new EmoteSyncPayload(id, emote)), take(client, EmoteSyncPayload.class));
			}
		}
		// Names are matched ignoring case and surrounding spaces. The named player in the nether
		// and the unnamed overworld player get nothing, while the sender still does.
		this.alice.send(new EmoteRequestPayload("strohhut", "dave, bob"));
		assertEquals(List.of(new EmoteSyncPayload(id, "strohhut")), take(this.alice, EmoteSyncPayload.class));
		assertEquals(List.of(new EmoteSyncPayload(id, "strohhut")), take(this.bob, EmoteSyncPayload.class));
		// Unknown ids, plain or with stop:, send nothing: the sender, the unnamed player and the
		// nether player all receive nothing.
		this.alice.send(new EmoteRequestPayload("gibt_es_nicht", ""));
		this.alice.send(new EmoteRequestPayload("stop:gibt_es_nicht", ""));
		assertEquals(List.of(), this.alice.received);
		assertEquals(List.of(), this.carol.received);
		assertEquals(List.of(), dave.received);
	}

	@Test
	void wornCosmeticsAreReplayedToJoiningPlayersUntilDisconnect() {
		// The other two players leave first, so both requests happen while only the sender is
		// online.
		this.server.leave(this.bob.player);
		this.server.leave(this.carol.player);
		this.alice.send(new EmoteRequestPayload("strohhut", "Bob"));
		this.alice.send(new EmoteRequestPayload("winken", ""));
		this.bob = this.server.join("Bob", Level.OVERWORLD, CLIENT);
		this.carol = this.server.join("Carol", Level.OVERWORLD, CLIENT);
		// On joining, the named player gets only the worn cosmetic. The second emote is not
		// replayed, and the unnamed player gets nothing.
		assertEquals(List.of(new EmoteSyncPayload(this.alice.player.getId(), "strohhut")), this.bob.received);
		assertEquals(List.of(), this.carol.received);
		// Once the wearer disconnects, the cosmetic is no longer replayed, and a rejoin receives
		// nothing.
		this.server.leave(this.alice.player);
		this.server.leave(this.bob.player);
		this.bob = this.server.join("Bob", Level.OVERWORLD, CLIENT);
		assertEquals(List.of(), this.bob.received);
	}

	@Test
	void friendRequestsAndTheAcceptCommand() {
		// The target name is sent in lower case and still matched; the event carries the sender's
		// name as it was joined.
		this.alice.send(new FriendRequestPayload("request", "bob"));
		assertEquals(List.of(new FriendEventPayload("incoming", "Alice")), take(this.bob, FriendEventPayload.class));
		this.bob.send(new FriendRequestPayload("accept", "Alice"));
		// Accepting notifies both sides, each with the other player's name.
		assertEquals(List.of(new FriendEventPayload("accepted", "Bob")), take(this.alice, FriendEventPayload.class));
		assertEquals(List.of(new FriendEventPayload("accepted", "Alice")), take(this.bob, FriendEventPayload.class));
		// A decline is still relayed after the request was accepted.
		this.bob.send(new FriendRequestPayload("decline", "Alice"));
		assertEquals(List.of(new FriendEventPayload("declined", "Bob")), take(this.alice, FriendEventPayload.class));
		// Blank and unknown target names produce no event.
		this.alice.send(new FriendRequestPayload("request", "  "));
		this.alice.send(new FriendRequestPayload("request", "Zoe"));
		assertEquals(List.of(), this.alice.received);
		assertEquals(List.of(), this.bob.received);
		// The command returns 1 and produces the same two accepted events as the payload does.
		assertEquals(1, this.server.getCommands().performPrefixedCommand(this.bob.player.createCommandSourceStack(), "/emoteselect_friend accept Alice"));
		assertEquals(List.of(new FriendEventPayload("accepted", "Bob")), take(this.alice, FriendEventPayload.class));
		assertEquals(List.of(new FriendEventPayload("accepted", "Alice")), take(this.bob, FriendEventPayload.class));
		assertEquals(List.of(), this.carol.received);
	}

	@Test
	void coordinateRequestsAreRelayed() {
		this.alice.send(new LocationRequestPayload("request", "Bob", ""));
		assertEquals(List.of(new LocationEventPayload("incoming", "Alice", "")), take(this.bob, LocationEventPayload.class));
		// The data string passes through unchanged on accept.
		this.bob.send(new LocationRequestPayload("accept", "Alice", "10 64 -3"));
		assertEquals(List.of(new LocationEventPayload("accepted", "Bob", "10 64 -3")), take(this.alice, LocationEventPayload.class));
		this.bob.send(new LocationRequestPayload("decline", "Alice", ""));
		assertEquals(List.of(new LocationEventPayload("declined", "Bob", "")), take(this.alice, LocationEventPayload.class));
		// The replying player gets no echo of their own accept or decline.
		assertEquals(List.of(), this.bob.received);
	}

	@Test
	void privateChatReachesTheTargetAndIsEchoed() {
		String aliceUuid = this.alice.player.getUUID().toString();
		String bobUuid = this.bob.player.getUUID().toString();
		this.alice.send(new ChatRequestPayload("Bob", " Hallo Bob ", "", 1234L));
		// The text arrives trimmed; the target's event is keyed by the sender's UUID and name and
		// marked incoming.
		assertEquals(List.of(new ChatEventPayload(aliceUuid, "Alice", "Alice", "Hallo Bob", "", 1234L, "incoming")), take(this.bob, ChatEventPayload.class));
		// The sender gets an outgoing echo keyed by the target, while senderName stays the sender
		// in both events.
		assertEquals(List.of(new ChatEventPayload(bobUuid, "Bob", "Alice", "Hallo Bob", "", 1234L, "outgoing")), take(this.alice, ChatEventPayload.class));
		// A blank text with no screenshot is dropped.
		this.alice.send(new ChatRequestPayload("Bob", " ", "", 1234L));
		assertEquals(List.of(), this.bob.received);
		long before = System.currentTimeMillis();
		// A message with only a screenshot is relayed. A timestamp of 0 is replaced by the
		// server's current millis, while 1234 above was kept.
		this.alice.send(new ChatRequestPayload("Bob", "", "2025-01-01_12.00.00.png", 0L));
		ChatEventPayload event = take(this.bob, ChatEventPayload.class).get(0);
		assertEquals("2025-01-01_12.00.00.png", event.screenshotName());
		assertTrue(event.timestamp() >= before && event.timestamp() <= System.currentTimeMillis());
	}

	@Test
	void theSourcesCompileWithTheOlderPiecesBesideThem(@TempDir Path out) throws Exception {
		// -proc:none turns off annotation processing, and the test classpath supplies the
		// libraries; every .java file under src/main/java is compiled into the temporary folder.
		List<String> args = new ArrayList<>(List.of("-proc:none", "-d", out.toString(), "-cp", System.getProperty("java.class.path")));
		try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
			files.map(Path::toString).filter(file -> file.endsWith(".java")).forEach(args::add);
		}
		// run() returns 0 only when compilation succeeds; the null streams send the compiler's
		// output to the standard streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
	}
}
