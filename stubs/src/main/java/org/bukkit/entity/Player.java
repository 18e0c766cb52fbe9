// Stand-in for the server API: an online player who keeps what it was sent. An op has every
// permission, others none.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<Component> actionBars = new ArrayList<>();
    private boolean online = true;
    private boolean op;

    public Player(World world, String name) {
        // Every player here starts at 0, 64, 0 in the given world.
        super(new Location(world, 0.0D, 64.0D, 0.0D));
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.op;
    }

    /** Nothing to send: the stand-in has no client. */
    public void updateInventory() {
    }

    @Override
    public void sendMessage(String message) {
        // Only stored in the list here, while Bukkit sends it to the player's client.
        this.messages.add(message);
    }

    public void sendActionBar(Component message) {
        this.actionBars.add(message);
    }

    public List<String> getMessages() {
        return this.messages;
    }

    public List<Component> getActionBars() {
        return this.actionBars;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
