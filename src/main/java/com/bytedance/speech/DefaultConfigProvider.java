/*
 * System.getProperty returns configuredHost when the property is unset, so the property only
 * overrides; ResourceRegistry asks again for every download.
 */
package com.bytedance.speech;

/**
 * Resolves the model server's host: the configured one, unless the system property
 * speech.model.host points elsewhere (runs and tests point it at a server on this machine).
 */
public class DefaultConfigProvider {
    public static final String HOST_PROPERTY = "speech.model.host";

    public String host(String configuredHost) {
        return System.getProperty(HOST_PROPERTY, configuredHost);
    }
}
