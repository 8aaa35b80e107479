// Stand-in for Fabric Loader's EntrypointContainer: an entrypoint and the id of the mod that declares it.
package net.fabricmc.loader.api.entrypoint;

public final class EntrypointContainer<T> {
    private final String modId;
    private final T entrypoint;

    public EntrypointContainer(String modId, T entrypoint) {
        this.modId = modId;
        this.entrypoint = entrypoint;
    }

    public String getModId() {
        return this.modId;
    }

    public T getEntrypoint() {
        return this.entrypoint;
    }
}
