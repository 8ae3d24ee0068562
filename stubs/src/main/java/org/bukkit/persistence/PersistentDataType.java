/*
 * Stand-in for Paper's org.bukkit.persistence.PersistentDataType: the kind of a stored value.
 */
package org.bukkit.persistence;

import org.jetbrains.annotations.NotNull;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    PersistentDataType<String, String> STRING = () -> String.class;

    @NotNull
    Class<C> getComplexType();
}
