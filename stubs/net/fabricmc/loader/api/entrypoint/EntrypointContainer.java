// Stand-in for Fabric Loader's EntrypointContainer (host): the instance is made on first use, so a
// failing entrypoint fails where its caller asks for it.
package net.fabricmc.loader.api.entrypoint;

import java.util.concurrent.Callable;

import net.fabricmc.loader.api.ModContainer;

public class EntrypointContainer<T> {
    private final ModContainer provider;
    private final Callable<T> factory;
    private T entrypoint;

    public EntrypointContainer(ModContainer provider, Callable<T> factory) {
        this.provider = provider;
        this.factory = factory;
    }

    public T getEntrypoint() {
        try {
            if (entrypoint == null) entrypoint = factory.call();
            return entrypoint;
        } catch (Exception error) {
            throw new RuntimeException("Entrypoint of " + provider.getMetadata().getId() + " failed", error);
        }
    }

    public ModContainer getProvider() { return provider; }
}
