// Stand-in for Fabric Loader's Person (host).
package net.fabricmc.loader.api.metadata;

public interface Person {
    String getName();
}
