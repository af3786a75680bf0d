/*
 * Builds a fresh bundle from system properties on every call; nothing is cached.
 */
package com.talmelix.platform;

import android.os.Bundle;

/**
 * Stand-in for the handset platform library that the handset maker installs; TalmelixBuild loads
 * it by name. It is on the run's class path only, not in the app. Its values come from system
 * properties, so that a run can be any carrier's handset or a blind-trial one:
 * talmelix.man, talmelix.car, talmelix.model (empty when unset) and talmelix.hsparamtype (left
 * out when unset).
 */
public class TalmelixConfig {

    public Bundle getConfigurationBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("man", System.getProperty("talmelix.man", ""));
        bundle.putString("car", System.getProperty("talmelix.car", ""));
        bundle.putString("model", System.getProperty("talmelix.model", ""));
        String paramType = System.getProperty("talmelix.hsparamtype");
        if (paramType != null) {
            bundle.putString("hsparamtype", paramType);
        }
        return bundle;
    }
}
