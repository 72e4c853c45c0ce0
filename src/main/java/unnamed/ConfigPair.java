/*
 * Pairs a Config with its DelegatingJob handle, both fixed at construction.
 */
package unnamed;

public final class ConfigPair
{
    public final Config config;
    public final DelegatingJob handle;

    public ConfigPair(Config config, DelegatingJob handle) {
        this.config = config;
        this.handle = handle;
    }
}
