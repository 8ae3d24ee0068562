/*
 * Stand-in for Paper's org.bukkit.entity.Entity.
 */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public interface Entity extends CommandSender {

    @NotNull
    UUID getUniqueId();

    @NotNull
    Location getLocation();

    /**
     * Folia's per-entity scheduler.
     */
    @NotNull
    EntityScheduler getScheduler();
}
