// Stand-in for the server's scheduler (no Minecraft server can run here): sync tasks run on the
// main thread when StandInServer ticks, async tasks on threads of their own.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final List<Task> syncTasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    /** The first run comes at the next tick at the earliest; a period of 0 or less runs once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, period);
        scheduled.nextRun = currentTick + Math.max(1L, delay);
        syncTasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, -1L);
        asyncExecutor.execute(scheduled::runLogged);
        return scheduled;
    }

    /** One server tick: runs the sync tasks that are due, in the order they were scheduled. */
    void tick() {
        long tick = ++currentTick;
        for (Task task : syncTasks) {
            if (!task.cancelled && task.nextRun > tick) {
                continue;
            }
            task.runLogged();
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = tick + task.period;
            } else {
                syncTasks.remove(task);
            }
        }
    }

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
        }

        private void runLogged() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                Logger.getLogger(StandInServer.LOGGER_NAME).log(Level.WARNING,
                        "Task of " + plugin.getDescription().getName() + " generated an exception", t);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
