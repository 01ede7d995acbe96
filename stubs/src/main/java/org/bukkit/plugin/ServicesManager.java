// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Services other plug-ins provide, one provider a service.
 */
public class ServicesManager {

    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        // Replaces any earlier provider, unlike Bukkit, which keeps all, ranked by priority.
        providers.put(service, provider);
    }

    /**
     * The registered provider, or null.
     */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
