// Stand-in for the server API: a world that records the sounds and particles played in it and
// makes villagers.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Villager;

public class World {
    public record PlayedSound(Sound sound, Location location, float volume, float pitch) {}

    public record SpawnedParticles(Particle particle, Location location, int count) {}

    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<SpawnedParticles> spawnedParticles = new ArrayList<>();

    public Villager spawnVillager(Location location, Villager.Profession profession) {
        Villager villager = new Villager(location, profession);
        Bukkit.getServer().addEntity(villager);
        return villager;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        this.playedSounds.add(new PlayedSound(sound, location, volume, pitch));
    }

    /**
     * The offsets and extra are dropped, unlike the game, which uses them for spread and speed.
     */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        this.spawnedParticles.add(new SpawnedParticles(particle, location, count));
    }

    public List<PlayedSound> getPlayedSounds() {
        return this.playedSounds;
    }

    public List<SpawnedParticles> getSpawnedParticles() {
        return this.spawnedParticles;
    }
}
