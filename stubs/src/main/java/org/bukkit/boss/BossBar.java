// Stand-in for the server API: a boss bar and the players who see it.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
    private final String title;
    private final List<Player> players = new ArrayList<>();
    private double progress = 1.0D;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
    }

    /**
     * Takes any value, unlike Bukkit, which throws outside 0.0 to 1.0.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        this.players.add(player);
    }

    public void removeAll() {
        this.players.clear();
    }

    public String getTitle() {
        return this.title;
    }

    public List<Player> getPlayers() {
        return this.players;
    }
}
