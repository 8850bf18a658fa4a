// Stand-in for Minecraft's SoundManager: no sound is played here.
package net.minecraft.client.sounds;

public class SoundManager {
}
