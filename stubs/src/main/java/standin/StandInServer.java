// Paper server stand-in: loads a plugin by its plugin.yml, holds the flat world and runs console lines, printing what happens.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, World, PluginManager, BukkitScheduler, ItemFactory {
    private static final Set<String> SOUNDS = Set.of("minecraft:entity.enderman.teleport", "minecraft:entity.player.attack.crit",
            "minecraft:entity.illusioner.mirror_move", "minecraft:entity.illusioner.cast_spell");
    private static final String USAGE = "lines: join NAME | quit NAME | op NAME | cmd NAME|console /LABEL ARGS... | tab NAME /LABEL ARGS... | move NAME X Y Z [YAW PITCH]"
            + " | sneak NAME on|off | use NAME | attack NAME TARGET [DAMAGE] | spawn TYPE X Y Z [KEY=VALUE...] | block X Y Z MATERIAL"
            + " | craft NAME ROW/ROW[/ROW] | wait TICKS | list | stop";
    final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private final Set<String> operators = new HashSet<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = State.make(CommandSender.class, Map.of("Name", "console"));
    private JavaPlugin plugin;
    private long tick;
    private int lastId;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = ""; !line.trim().equals("stop"); ) {
            line = Objects.requireNonNullElse(in.readLine(), "stop");
            server.handle(line);
        }
    }

    static StandInServer current() { return (StandInServer) Bukkit.getServer(); }
    static void print(String line) { current().out.println(line); }

    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, values) -> {
            PluginCommand command = new PluginCommand(label);
            command.setUsage(String.valueOf(values.get("usage")));
            command.setPermission((String) values.get("permission"));
            commands.put(label, command);
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + " " + record.getMessage());
            }
        };
        plugin.init(this, name, new File(folder, "plugins/" + name), logger);
        logger.info("Enabling " + name);
        plugin.onEnable();
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        print("> " + line.trim());
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> quit((Player) entity(words[1]));
                case "op" -> print(words[1] + " is an operator: " + operators.add(words[1]));
                case "cmd", "tab" -> command(words[1].equals("console") ? console : (Player) entity(words[1]), words);
                case "move" -> State.of(entity(words[1])).map.put("Location", location(words, entity(words[1]).getLocation()));
                case "sneak" -> State.of(entity(words[1])).map.put("Sneaking", words[2].equals("on"));
                case "use" -> fire(new PlayerInteractEvent((Player) entity(words[1]), Action.RIGHT_CLICK_AIR, slots(entity(words[1]))[0], EquipmentSlot.HAND));
                case "attack" -> attack((Player) entity(words[1]), entity(words[2]), words.length > 3 ? Double.parseDouble(words[3]) : 1.0D);
                case "spawn" -> spawn(words);
                case "block" -> blocks.put(List.of(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), Material.valueOf(words[4]));
                case "craft" -> craft((Player) entity(words[1]), words[2]);
                case "wait" -> runTicks(Integer.parseInt(words[1]));
                case "list" -> list();
                case "stop" -> {
                    plugin.getLogger().info("Disabling " + plugin.getName());
                    plugin.onDisable();
                }
                default -> print("unknown line; " + USAGE);
            }
        } catch (Exception exception) {
            print("error: " + exception);
        }
    }

    private Entity entity(String name) {
        return entities.stream().filter(entity -> entity.toString().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + name));
    }

    private Location location(String[] words, Location from) {
        boolean turn = words.length > 6;
        return new Location(this, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                turn ? Float.parseFloat(words[5]) : from.getYaw(), turn ? Float.parseFloat(words[6]) : from.getPitch());
    }

    private ItemStack[] slots(Entity player) {
        return (ItemStack[]) State.of(((Player) player).getInventory()).map.get("_slots");
    }

    private void join(String name) {
        PlayerInventory inventory = State.make(PlayerInventory.class, Map.of("_slots", new ItemStack[36], "_owner", name));
        Player player = (Player) create(EntityType.PLAYER, new Location(this, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F), Map.of("Name", name,
                "UniqueId", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), "Online", true, "Inventory", inventory));
        entities.add(player);
        print(name + " joined");
        fire(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        fire(new PlayerQuitEvent(player));
        entities.remove(player);
        State.of(player).map.put("Online", false);
        print(player.getName() + " left");
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[2].substring(1);
        String[] args = Arrays.copyOfRange(words, 3, words.length);
        PluginCommand command = Objects.requireNonNull(commands.get(label), "unknown command");
        if (command.getPermission() != null && sender instanceof Player player && !operators.contains(player.getName())) {
            print("refused /" + command.getName() + ": " + sender + " lacks the permission " + command.getPermission());
        } else if (words[0].equals("tab")) {
            print("completions: " + command.getTabCompleter().onTabComplete(sender, command, label, args));
        } else if (!command.getExecutor().onCommand(sender, command, label, args)) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", label)));
        }
    }

    private void attack(Player player, Entity target, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, target, damage);
        fire(event);
        if (event.isCancelled()) {
            print("the hit on " + target + " is cancelled");
        } else {
            ((LivingEntity) target).damage(damage, player);
        }
    }

    private void spawn(String[] words) {
        Map<String, Object> state = State.of(spawnEntity(location(Arrays.copyOf(words, 5), new Location(this, 0, 0, 0, 0, 0)), EntityType.valueOf(words[1]))).map;
        Map<String, String> keys = Map.of("name", "CustomName", "baby", "Adult", "color", "Color", "sheared", "Sheared", "profession", "Profession",
                "villagertype", "VillagerType", "level", "VillagerLevel", "size", "Size", "powered", "Powered");
        for (String setting : Arrays.copyOfRange(words, 5, words.length)) {
            String key = Objects.requireNonNull(keys.get(setting.substring(0, setting.indexOf('='))), "unknown key in " + setting);
            String value = setting.substring(setting.indexOf('=') + 1);
            state.put(key, switch (key) {
                case "CustomName" -> Component.text(value);
                case "Color" -> DyeColor.valueOf(value);
                case "Profession" -> State.keyed(Villager.Profession.class, value);
                case "VillagerType" -> State.keyed(Villager.Type.class, value);
                case "VillagerLevel", "Size" -> Integer.parseInt(value);
                default -> Boolean.parseBoolean(value) != key.equals("Adult");
            });
        }
    }

    private void craft(Player player, String grid) {
        ItemStack[] slots = slots(player);
        List<String> cells = List.of(grid.split("[/,]"));
        List<Integer> widths = Arrays.stream(grid.split("/")).map(row -> row.split(",").length).toList();
        for (Recipe recipe : recipes.values()) {
            ShapedRecipe shaped = (ShapedRecipe) recipe;
            String keys = String.join("", shaped.getShape());
            // Only shaped recipes whose row widths equal the typed grid's are tried, cell by cell
            // in order; the game also accepts a smaller shape at any offset in the grid, and
            // mirrored.
            boolean matches = Arrays.stream(shaped.getShape()).map(String::length).toList().equals(widths);
            for (int i = 0; matches && i < cells.size(); i++) {
                String cell = cells.get(i);
                ItemStack item = cell.equals("_") ? null : cell.startsWith("#") ? slots[Integer.parseInt(cell.substring(1))] : new ItemStack(Material.valueOf(cell));
                RecipeChoice choice = shaped.getChoiceMap().get(keys.charAt(i));
                matches = choice == null ? item == null : choice.test(item);
            }
            if (matches) {
                cells.stream().filter(cell -> cell.startsWith("#")).forEach(cell -> slots[Integer.parseInt(cell.substring(1))] = null);
                player.getInventory().addItem(recipe.getResult());
                return;
            }
        }
        print("nothing crafted");
    }

    private void runTicks(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50L);
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (!task.cancelled && task.next <= tick) {
                    task.next += task.period;
                    task.cancelled = task.period <= 0L;
                    task.run.run();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private void list() {
        for (Entity entity : entities) {
            String unseenBy = entities.stream().filter(viewer -> State.of(viewer).map.get("_hidden") instanceof Set<?> hidden && hidden.contains(entity))
                    .map(Object::toString).collect(Collectors.joining(", "));
            print(entity + " " + entity.getType() + " at " + State.show(entity.getLocation()) + " " + State.of(entity).describe()
                    + (entity instanceof Player player ? " hand: " + player.getInventory().getItemInMainHand() : "")
                    + (unseenBy.isEmpty() ? "" : " unseen by: " + unseenBy));
        }
    }

    private void fire(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)
                    && !(handler.getValue().getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled())) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException exception) {
                    print("could not pass " + event.getClass().getSimpleName() + ": " + exception.getCause());
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found; Bukkit also registers non-public handler methods declared
        // in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
        print("listener registered: " + listener.getClass().getSimpleName());
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        // A recipe under an existing key is replaced silently; Paper throws IllegalStateException
        // for a duplicate key.
        recipes.put(key, recipe);
        print("recipe added " + key + " -> " + recipe.getResult());
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        boolean removed = recipes.remove(key) != null;
        if (removed) {
            print("recipe removed " + key);
        }
        return removed;
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    @Override public ItemFactory getItemFactory() { return this; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }
    @Override public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null); }
    /**
     * Names match case-sensitively here; Bukkit's getPlayerExact ignores case.
     */
    @Override public Player getPlayerExact(String name) { return getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null); }
    @Override public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) { return runTaskTimer(owner, task, delay, 0L); }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A period of 0 or less runs the task once, as runTaskLater relies on; Paper's scheduler
        // repeats a period of 0 every tick.
        Task scheduled = new Task(task, tick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        Map<String, Object> state = Map.of("PersistentDataContainer", State.make(PersistentDataContainer.class, Map.of()));
        // Every material gets a meta, air included; Bukkit's item factory returns null for air.
        return material == Material.PLAYER_HEAD ? State.make(SkullMeta.class, state) : State.make(ItemMeta.class, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Keyed> Registry<T> getRegistry(Class<T> type) {
        Registry<Sound> sounds = key -> SOUNDS.contains(key.toString()) ? State.keyed(Sound.class, key.toString()) : null;
        // Only a Sound registry exists, knowing the four keys in SOUNDS; any other type gives
        // null, while Paper has registries for many keyed types.
        return type == Sound.class ? (Registry<T>) sounds : null;
    }

    private Material type(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= 63 ? Material.STONE : Material.AIR);
    }

    @Override public Block getBlockAt(int x, int y, int z) { return State.make(Block.class, Map.of("Type", type(x, y, z))); }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }

    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        // The fluid mode and ignorePassableBlocks arguments are ignored: a hit is the first
        // sampled point, 0.01 apart, inside a block whose material is solid, not a test against
        // block collision shapes as in Paper.
        return trace(start, direction, maxDistance, point -> type((int) Math.floor(point.getX()), (int) Math.floor(point.getY()), (int) Math.floor(point.getZ())).isSolid()
                ? new RayTraceResult(point, null) : null);
    }

    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        // Every entity is a box 0.6 wide around its feet and Height tall, sampled every 0.01
        // blocks; Paper tests each entity's own bounding box.
        return trace(start, direction, maxDistance, point -> entities.stream().filter(filter).filter(entity -> {
            Location feet = entity.getLocation();
            return Math.abs(point.getX() - feet.getX()) <= 0.3D && Math.abs(point.getZ() - feet.getZ()) <= 0.3D
                    && point.getY() >= feet.getY() && point.getY() <= feet.getY() + entity.getHeight();
        }).findFirst().map(entity -> new RayTraceResult(point, entity)).orElse(null));
    }

    private RayTraceResult trace(Location start, Vector direction, double maxDistance, Function<Vector, RayTraceResult> hit) {
        Vector step = direction.clone().normalize().multiply(0.01D);
        Vector point = start.toVector();
        RayTraceResult result = null;
        for (double distance = 0.0D; result == null && distance <= maxDistance; distance += 0.01D, point.add(step)) {
            result = hit.apply(point.clone());
        }
        return result;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        EntityType type = Arrays.stream(EntityType.values()).filter(candidate -> candidate.getEntityClass() == clazz).findFirst().orElseThrow();
        T entity = clazz.cast(create(type, location, Map.of()));
        function.accept(entity);
        return spawned(entity);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        if (type == EntityType.PLAYER || type.getEntityClass() == null) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        return spawned(create(type, location, Map.of()));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        if (Set.of(Particle.DUST, Particle.BLOCK, Particle.ITEM).contains(particle)) {
            throw new IllegalArgumentException("Particle " + particle + " needs data");
        }
        print("particle " + particle + " x" + count + " at " + State.show(location));
    }

    private <T extends Entity> T spawned(T entity) {
        entities.add(entity);
        print("spawned " + entity + " " + entity.getType() + " at " + State.show(entity.getLocation()));
        return entity;
    }

    private Entity create(EntityType type, Location location, Map<String, Object> extra) {
        Class<? extends Entity> entityClass = type.getEntityClass();
        // Each entity starts with 20 health and a height of 1.8 whatever its type, where the game
        // varies both by type.
        Map<String, Object> state = new HashMap<>(Map.of("Type", type, "Location", location.clone(), "UniqueId", UUID.randomUUID(), "Health", 20.0D,
                "Height", 1.8D, "Valid", true, "PersistentDataContainer", State.make(PersistentDataContainer.class, Map.of())));
        if (entityClass != Player.class) {
            state.putAll(Map.of("_id", ++lastId, "Equipment", State.make(EntityEquipment.class, Map.of())));
        }
        if (Ageable.class.isAssignableFrom(entityClass)) {
            state.put("Adult", true);
        }
        if (entityClass == Sheep.class) {
            state.put("Color", DyeColor.WHITE);
        }
        state.putAll(extra);
        return State.make(entityClass, state);
    }

    private static final class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    // The state behind entities, item metas and the like; a setter keeps a value that its getter answers.
        static final class State implements InvocationHandler {
        private static final Set<String> UNLISTED = Set.of("Name", "UniqueId", "Type", "Location", "Inventory", "Valid", "Online", "Height", "Velocity", "FallDistance", "FireTicks");
        final Map<String, Object> map = new LinkedHashMap<>();

        static <T> T make(Class<T> type, Map<String, ?> init) {
            State state = new State();
            state.map.putAll(init);
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, state));
        }

        static State of(Object proxy) { return (State) Proxy.getInvocationHandler(proxy); }
        static <T> T keyed(Class<T> type, String key) { return make(type, Map.of("Key", NamespacedKey.fromString(key.toLowerCase(Locale.ROOT)))); }

        static String show(Object value) {
            if (value instanceof Component component) {
                return PlainTextComponentSerializer.plainText().serialize(component);
            }
            if (value instanceof Location location) {
                return String.format(Locale.ROOT, "%.2f %.2f %.2f", location.getX(), location.getY(), location.getZ());
            }
            if (value instanceof Map<?, ?> values) {
                return show(values.values());
            }
            return value instanceof Collection<?> items ? items.stream().map(State::show).toList().toString() : String.valueOf(value);
        }

        String describe() {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            map.forEach((key, value) -> {
                if (value != null && !key.startsWith("_") && !UNLISTED.contains(key) && !show(value).equals("{}")) {
                    joiner.add(key + "=" + show(value));
                }
            });
            return joiner.toString();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(Object self, Method method, Object[] args) {
            Object arg = args == null ? null : args[0];
            boolean entity = map.containsKey("UniqueId");
            switch (method.getName() + (args == null ? 0 : args.length)) {
                case "equals1": return self == arg || !entity && arg != null && Proxy.isProxyClass(arg.getClass()) && of(arg).map.equals(map);
                case "hashCode0": return entity ? System.identityHashCode(self) : map.hashCode();
                case "toString0": return map.containsKey("Key") ? map.get("Key").toString() : map.containsKey("Name") ? map.get("Name") : map.containsKey("_id") ? "#" + map.get("_id") : describe();
                case "clone0": return copy(self);
                case "isPassable0": return !((Material) map.get("Type")).isSolid();
                case "set3": map.put(arg.toString(), args[2]); return null;
                case "get2": return map.get(arg.toString());
                case "has2": return map.containsKey(arg.toString());
                // Eye height is 1.62 for every entity and posture; in the game it varies by type
                // and drops when a player sneaks.
                case "getEyeLocation0": return ((Location) map.get("Location")).clone().add(0.0D, 1.62D, 0.0D);
                case "getWorld0": return current();
                // The main hand is always slot 0; Bukkit answers with the item in the player's
                // selected hotbar slot.
                case "getItemInMainHand0": return ((ItemStack[]) map.get("_slots"))[0];
                case "setAdult0", "setBaby0": map.put("Adult", method.getName().equals("setAdult")); return null;
                case "sendMessage1": print("chat to " + self + ": " + show(arg)); return null;
                case "sendActionBar1": print("action bar to " + self + ": " + show(arg)); return null;
                case "playSound4": print("sound " + args[1] + " for " + self + " at " + show(arg) + ", volume " + args[2] + ", pitch " + args[3]); return null;
                case "hidePlayer2", "hideEntity2":
                    if (hidden().add(args[1])) {
                        print(self + " can no longer see " + args[1]);
                    }
                    return null;
                case "showPlayer2":
                    if (hidden().remove(args[1])) {
                        print(self + " can see " + args[1] + " again");
                    }
                    return null;
                case "teleport1", "teleport2":
                    Location target = ((Location) arg).clone();
                    if (!show(target).equals(show(map.put("Location", target)))) {
                        print(self + " teleported to " + show(target));
                    }
                    return true;
                case "remove0":
                    map.put("Valid", false);
                    current().entities.remove(self);
                    print("removed " + self);
                    return null;
                case "damage2":
                    // Health may fall below zero and nothing dies; in the game health stops at 0
                    // and the entity dies.
                    double health = (double) map.get("Health") - (double) arg;
                    map.put("Health", health);
                    print(self + " took " + arg + " damage from " + args[1] + ", health " + health);
                    return null;
                case "addPotionEffect1":
                    PotionEffect effect = (PotionEffect) arg;
                    ((Map<Object, Object>) map.computeIfAbsent("Effects", key -> new LinkedHashMap<>())).put(effect.getType(), effect);
                    print(self + " got " + effect);
                    return true;
                case "addItem1":
                    ItemStack[] slots = (ItemStack[]) map.get("_slots");
                    for (ItemStack item : (ItemStack[]) arg) {
                        // Each item takes the first empty slot without stacking, and one that
                        // finds none is dropped; the returned map is always empty, while Bukkit
                        // stacks items and returns the leftovers by argument index.
                        int slot = Arrays.asList(slots).indexOf(null);
                        if (slot >= 0) {
                            slots[slot] = item;
                            print(map.get("_owner") + " got " + item);
                        }
                    }
                    return new HashMap<Integer, ItemStack>();
                default:
                    return access(method, args);
            }
        }

        private Object access(Method method, Object[] args) {
            String key = method.getName().replaceFirst("^(get|set|is|add)(?=[A-Z])", "");
            key = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            Class<?> returnType = method.getReturnType();
            if (args == null) {
                Object value = map.get(key);
                if (value instanceof Location location) {
                    return location.clone();
                }
                // A getter with nothing stored answers null, or zero or false for a primitive
                // type, where Paper would compute a real value.
                return value == null && returnType.isPrimitive() ? Array.get(Array.newInstance(returnType, 1), 0) : value;
            }
            map.put(key, args.length > 1 ? List.of(args) : args[0] instanceof Object[] values ? List.of(values) : args[0]);
            return returnType == boolean.class ? true : null;
        }

        @SuppressWarnings("unchecked")
        private Set<Object> hidden() {
            return (Set<Object>) map.computeIfAbsent("_hidden", key -> new HashSet<>());
        }

        private Object copy(Object self) {
            State copy = new State();
            map.forEach((key, value) -> copy.map.put(key, value instanceof PersistentDataContainer ? of(value).copy(value) : value));
            return Proxy.newProxyInstance(self.getClass().getClassLoader(), self.getClass().getInterfaces(), copy);
        }
    }
}
