// Stand-in for a server world (no Minecraft server can run here): kept in memory, its chunks'
// terrain generated from a simple height function, its blocks changeable, its entities armor stands.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/**
 * Chunks are generated on first access and kept in a map under their packed chunk coordinates;
 * each chunk holds its column heights plus a map of changed blocks, and blocks are views that read
 * and write through their chunk.
 */
final class StandInWorld implements World {
    private static final int MIN_Y = -64;
    private static final int SEA_LEVEL = 63;

    private final String name;
    private final Environment environment;
    private final WorldType type;
    private final File folder;
    private final Map<Long, StandInChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Object> gameRules = new HashMap<>();
    private Location spawn;
    private long time;
    private boolean autoSave = true;

    StandInWorld(String name, Environment environment, WorldType type, File folder) {
        this.name = name;
        this.environment = environment;
        this.type = type;
        this.folder = folder;
        this.spawn = new Location(this, 0, getHighestBlockYAt(0, 0) + 1, 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public File getWorldFolder() {
        return folder;
    }

    /** Loads the chunk, generating its terrain the first time. */
    @Override
    public StandInChunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> new StandInChunk(x, z));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(getChunkAt(x >> 4, z >> 4), x & 15, y, z & 15);
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        return getChunkAt(x >> 4, z >> 4).highestY(x & 15, z & 15);
    }

    /** Only armor stands can be spawned here. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (!clazz.isAssignableFrom(StandInArmorStand.class)) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T entity = clazz.cast(new StandInArmorStand());
        if (function != null) {
            function.accept(entity);
        }
        // The location is ignored, so the entity has no position, unlike a Bukkit world, which
        // places it there.
        entities.add(entity);
        return entity;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        gameRules.put(rule.getName(), newValue);
        return true;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setAutoSave(boolean value) {
        // Only stored; nothing is ever written to the world folder, unlike a Bukkit world, which
        // saves there.
        this.autoSave = value;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn;
    }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    private int terrainHeight(int x, int z) {
        if (type == WorldType.FLAT) {
            return MIN_Y + 3;
        }
        return SEA_LEVEL + (int) Math.round(10.0 * Math.sin(x / 24.0) * Math.cos(z / 32.0) + 4.0 * Math.sin((x + 2 * z) / 13.0));
    }

    final class StandInChunk implements Chunk {
        private final int[] heights = new int[256];
        private final int[] tops = new int[256];
        private final Map<Integer, Material> changed = new HashMap<>();

        private StandInChunk(int chunkX, int chunkZ) {
            for (int i = 0; i < 256; i++) {
                heights[i] = terrainHeight((chunkX << 4) + (i & 15), (chunkZ << 4) + (i >> 4));
                tops[i] = heights[i];
            }
        }

        /** Grass on top, three layers of dirt, stone below, air above. */
        Material getType(int x, int y, int z) {
            Material type = changed.get(key(x, y, z));
            if (type != null) {
                return type;
            }
            int height = heights[(z << 4) | x];
            if (y > height || y < MIN_Y) {
                return Material.AIR;
            }
            return y == height ? Material.GRASS_BLOCK : y > height - 4 ? Material.DIRT : Material.STONE;
        }

        void setType(int x, int y, int z, Material type) {
            changed.put(key(x, y, z), type);
            if (type != Material.AIR) {
                tops[(z << 4) | x] = Math.max(tops[(z << 4) | x], y);
            }
        }

        int highestY(int x, int z) {
            for (int y = tops[(z << 4) | x]; y > MIN_Y; y--) {
                if (getType(x, y, z) != Material.AIR) {
                    return y;
                }
            }
            return MIN_Y;
        }

        private int key(int x, int y, int z) {
            return ((y - MIN_Y) << 8) | (z << 4) | x;
        }
    }

    private static final class StandInBlock implements Block {
        private final StandInChunk chunk;
        private final int x;
        private final int y;
        private final int z;

        private StandInBlock(StandInChunk chunk, int x, int y, int z) {
            this.chunk = chunk;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return chunk.getType(x, y, z);
        }

        @Override
        public void setType(Material type, boolean applyPhysics) {
            // applyPhysics is ignored: no neighbouring blocks are updated, unlike a Bukkit world.
            chunk.setType(x, y, z, type);
        }

        @Override
        public boolean isPassable() {
            // Only air counts as passable here; in a Bukkit world, blocks such as tall grass are
            // passable too.
            return getType() == Material.AIR;
        }
    }

    private final class StandInArmorStand implements ArmorStand {
        private boolean gravity = true;
        private boolean invulnerable;
        private boolean customNameVisible;
        private boolean small;
        private boolean basePlate = true;
        private boolean arms;
        private boolean marker;

        @Override
        public void setGravity(boolean gravity) {
            this.gravity = gravity;
        }

        @Override
        public void setInvulnerable(boolean flag) {
            this.invulnerable = flag;
        }

        @Override
        public void setCustomNameVisible(boolean flag) {
            this.customNameVisible = flag;
        }

        @Override
        public void setSmall(boolean small) {
            this.small = small;
        }

        @Override
        public void setBasePlate(boolean basePlate) {
            this.basePlate = basePlate;
        }

        @Override
        public void setArms(boolean arms) {
            this.arms = arms;
        }

        @Override
        public void setMarker(boolean marker) {
            this.marker = marker;
        }

        @Override
        public void remove() {
            entities.remove(this);
        }
    }
}
