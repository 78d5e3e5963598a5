/*
 * Gives one thread at a time the app's reading engine: acquireEngine locks it (making it on first
 * use), releaseEngine unlocks it.
 */
package common;

import io.gitlab.solvelia.project_s.CREngineNGBinding;

import java.util.concurrent.locks.ReentrantLock;

public final class TaskRunner {
    private static final ReentrantLock engineLock = new ReentrantLock();

    public static EngineHolder acquireEngine() {
        engineLock.lock();
        if (EngineRegistry.holder == null) {
            EngineRegistry.holder = new EngineHolder();
        }
        if (EngineRegistry.holder.engine == null) {
            EngineRegistry.holder.engine = new CREngineNGBinding();
        }
        return EngineRegistry.holder;
    }

    public static void releaseEngine(EngineHolder holder) {
        engineLock.unlock();
    }
}
