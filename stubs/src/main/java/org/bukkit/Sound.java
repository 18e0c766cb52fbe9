// Stand-in for the server API: a few of the game's sounds.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_WORK_LIBRARIAN, ENTITY_VILLAGER_YES
}
