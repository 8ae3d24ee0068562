/*
 * Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException: text that is not a
 * valid configuration.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
