package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.bean.RebrandingConfig;

/**
 * The rebranding config as RebrandingManager keeps it in its cache file.
 */
public class RebrandingConfigCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public RebrandingConfig rebrandingConfig;

    public RebrandingConfigCache(RebrandingConfig rebrandingConfig) {
        this.rebrandingConfig = rebrandingConfig;
    }
}
