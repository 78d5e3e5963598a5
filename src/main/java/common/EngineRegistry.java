/*
 * Where the app keeps the holder of its reading engine; TaskRunner.acquireEngine fills it.
 */
package common;

public final class EngineRegistry {
    public static EngineHolder holder;
}
