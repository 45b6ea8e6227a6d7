// Stand-in for the mod-config API's ModMenuApi (host side): other mods implement it under the
// `modmenu` entrypoint key.
package com.terraformersmc.modmenu.api;

import java.util.Collections;
import java.util.Map;

public interface ModMenuApi {
    /**
     * This gives null here; Mod Menu's default gives a factory that returns null.
     */
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return null; }

    default Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() { return Collections.emptyMap(); }
}
