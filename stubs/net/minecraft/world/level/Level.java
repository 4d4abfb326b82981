// Stand-in for Minecraft's Level: a dimension with game time, blocks, entities, weather and spawned particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create("the_end");
    public final List<ParticleSpawn> particles = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final LevelData levelData = new LevelData();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Holder<Biome> biome;
    private boolean raining;
    private boolean thundering;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.biome = new Holder<>(ResourceKey.create(NETHER.equals(dimension) ? "nether_wastes" : END.equals(dimension) ? "the_end" : "plains"), new Biome());
    }

    public abstract List<? extends Player> players();

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    /**
     * Always false here; Minecraft's Level reports whether it runs on the client.
     */
    public boolean isClientSide() {
        return false;
    }

    public LevelData getLevelData() {
        return this.levelData;
    }

    public long getGameTime() {
        return this.levelData.gameTime;
    }

    public void tick() {
        this.levelData.gameTime++;
        this.levelData.dayTime++;
        List.copyOf(this.entities).forEach(Entity::tick);
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        this.blocks.put(pos, state);
    }

    public List<Entity> entities() {
        return this.entities;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        this.entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        this.entities.remove(entity);
    }

    public Entity getEntity(int id) {
        for (Entity entity : this.entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /**
     * One biome per dimension, picked in the constructor, unlike Minecraft, where the answer
     * depends on the position.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return this.biome;
    }

    public boolean canHaveWeather() {
        return OVERWORLD.equals(this.dimension);
    }

    public boolean isRaining() {
        return this.raining;
    }

    public boolean isThundering() {
        return this.thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /**
     * Records the spawn and ignores the speeds; Minecraft's base Level does nothing here, and its
     * client level shows the particle.
     */
    public void addParticle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.particles.add(new ParticleSpawn(type, x, y, z));
    }

    public record ParticleSpawn(ParticleOptions type, double x, double y, double z) {
    }
}
