/* Stand-in for the game's Player: a gamemode, invulnerability, visibility and the vanilla enemy rule. */
package net.minecraft.world.entity.player;

public class Player {
    private final String gameMode;
    private final boolean invulnerable;
    private final boolean seenByAnyone;

    public Player(String gameMode, boolean invulnerable, boolean seenByAnyone) { this.gameMode = gameMode; this.invulnerable = invulnerable; this.seenByAnyone = seenByAnyone; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean canBeSeenByAnyone() { return seenByAnyone; }
    /** Creative and spectator players, invulnerable ones and ones nobody can see are no enemy. */
    public boolean canBeSeenAsEnemy() { return !gameMode.equals("creative") && !gameMode.equals("spectator") && !isInvulnerable() && canBeSeenByAnyone(); }
}
