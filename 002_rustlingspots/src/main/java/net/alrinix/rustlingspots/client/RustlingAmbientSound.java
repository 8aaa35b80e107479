/*
 * Plays a looping sound fixed at a block's centre, fading it linearly with the player's distance.
 * Each tick stops the sound if it was flagged by stopFromRemoval, if the client has no level or
 * player, or if the player is beyond MAX_DISTANCE. Otherwise it resets the volume through
 * calculateVolume, scaled by the configured ambient volume.
 */
package net.alrinix.rustlingspots.client;

import java.util.UUID;

import net.alrinix.rustlingspots.config.RustlingSpotsSoundConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class RustlingAmbientSound extends AbstractTickableSoundInstance {

    /**
     * Radius in blocks where tick stops the sound and where calculateVolume reaches zero.
     */
    public static final double MAX_DISTANCE = 10.0;

    private final UUID id;
    private final BlockPos origin;
    /**
     * Set only by stopFromRemoval. Once true, every later tick calls stop again.
     */
    private boolean removed;

    public RustlingAmbientSound(UUID id, BlockPos pos, SoundEvent sound, float volume) {
        super(sound, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.id = id;
        this.origin = pos;
        this.looping = true;
        this.attenuation = Attenuation.LINEAR;
        this.relative = false;
        // Half-block offsets place the sound at the block centre, the same point Vec3.atCenterOf
        // measures from in tick.
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
        // The caller's volume applies only until the first tick replaces it.
        this.volume = volume;
    }

    @Override
    public void tick() {
        if (removed) {
            stop();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }

        double distance = mc.player.position().distanceTo(Vec3.atCenterOf(origin));
        if (distance > MAX_DISTANCE) {
            stop();
            return;
        }

        this.volume = calculateVolume(distance);
    }

    /**
     * Linear distance falloff: full volume at the centre, fading to zero at
     * {@link #MAX_DISTANCE}. The configured {@code ambientVolume} scales the
     * whole curve.
     */
    public static float calculateVolume(double distance) {
        float base = (float) RustlingSpotsSoundConfig.SOUNDS.ambientVolume();
        // At distance 4 this gives (10-4)/10 = 0.6, so a base of 0.5 yields 0.3. Distances past 10
        // clamp to 0 rather than going negative.
        float attenuation = (float) Math.max(0.0, (MAX_DISTANCE - distance) / MAX_DISTANCE);
        return base * attenuation;
    }

    public UUID getId() {
        return id;
    }

    /** Marks the sound as removed and stops it; later ticks keep it stopped. */
    public void stopFromRemoval() {
        this.removed = true;
        stop();
    }
}
