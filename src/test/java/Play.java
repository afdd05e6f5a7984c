/** Drives the game as the player does: keys into GameWorld, a tick at a time. */
public class Play {
    public final GameWorld world = new GameWorld(new CMIDlet());

    public Play() {
        // The game reaches this instance through the static field.
        CMIDlet.gameWorld = world;
    }

    /** 新游戏 on the title menu. */
    public Play newGame() {
        press(-5);
        return this;
    }

    public void press(int code) {
        world.keyPressed(code);
        // A tick after the press and another after the release, so that each reaches the game
        // logic.
        GameWorld.tick();
        world.keyReleased(code);
        GameWorld.tick();
    }

    public void hold(int code, int ticks) {
        world.keyPressed(code);
        ticks(ticks);
        world.keyReleased(code);
    }

    public void ticks(int n) {
        for (int i = 0; i < n; i++)
            GameWorld.tick();
    }

    // walks the hero to x
    public void walkTo(int x) {
        // -4 walks right and -3 walks left.
        int key = x() < x ? -4 : -3;
        world.keyPressed(key);
        // The hero stops within 4 px of x. The cap of 100 ticks ends the walk if he is blocked.
        for (int i = 0; i < 100 && Math.abs(x() - x) > 4; i++)
            ticks(1);
        world.keyReleased(key);
        ticks(2);
    }

    public static int x() {
        return GameWorld.hero.posX >> 8;
    }

    public static int y() {
        return GameWorld.hero.posY >> 8;
    }

    // the first linked actor of a class, or null
    public static Actor find(int classId) {
        for (int i = GameWorld.firstActor; i >= 0; i = GameWorld.nextActor[i])
            if (GameWorld.actors[i].classId == classId)
                return GameWorld.actors[i];
        return null;
    }
}
