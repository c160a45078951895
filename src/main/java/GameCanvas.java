/*
 * Runs a tile-based maze game on a scrolling view: it loads a level from a bundled binary
 * resource, keeps the map, hero and sprite lists in shared static fields, and drives them from one
 * background thread. Each frame of that thread reads the key bits set by the key handlers, moves
 * the sprites, resolves collisions, may spawn new creatures, and then repaints. Painting copies a
 * tile buffer that is only redrawn when the view leaves it, draws the HUD strips when their dirty
 * flags are set, and then draws the sprites on top. The game thread sleeps while a message is up,
 * and both the level-done and game-over paths pass through showMessage.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * Tile words indexed [column][row]: bit 32 marks a coin, bit 64 another marker, the low five
     * bits and bits 8–11 select sheet images, and drawTile checks them in that order.
     */
    public static int[][] tiles;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Coins still on the map, counted from bit 32 at load; updateEntities ends the level when it
     * reaches zero.
     */
    public static int coinCount;
    public static Mover hero;
    public static NodeList entities = new NodeList();
    public static NodeList monsters = new NodeList();
    public static NodeList items = new NodeList();
    public static NodeList effects = new NodeList();
    public static int[] spawnXs;
    public static int[] spawnYs;
    public static int spawnCount;
    public static int[] spawnKinds;
    public static int score;
    private static int[] walkerTileX;
    private static int[] walkerTileY;
    private static int[] walkerKinds;
    /**
     * One slot per walker, read by spawnWalker, which only uses a slot whose entry is 0; loadLevel
     * resets them all to 0.
     */
    public static int[] walkerActive;
    public static int walkerCount;
    public static int startTileX;
    public static int startTileY;
    public static int lives;
    private static long lastFrameMillis;
    private static Thread gameThread;
    private static int viewX;
    private static int viewY;
    private static int viewPixelWidth;
    private static int viewPixelHeight;
    private static int lastTileX;
    private static int lastTileY;
    /**
     * Pixel position of the tile buffer's top-left corner in map space, always a multiple of 12
     * after alignScroll.
     */
    public static int scrollPixelX;
    public static int scrollPixelY;
    public static int bufferPixelWidth;
    public static int bufferPixelHeight;
    public static int firstTileX;
    public static int firstTileY;
    public static int bufferTilesWidth;
    public static int bufferTilesHeight;
    private static Image mapImage;
    private static Image mapImageAlt;
    private static Graphics mapGraphics;
    private static Graphics mapGraphicsAlt;
    private static int viewOriginX;
    private static int viewOriginY;
    private static int viewHeight;
    private static int viewWidth;
    /**
     * Held-key bits from keyToMask; the low four bits are directions, and keyPressed keeps at most
     * one of those.
     */
    private static int inputMask = 0;
    /**
     * Direction bits already released but still applied until run clears them from inputMask.
     */
    private static int pressedMask = 0;
    public static boolean backgroundDirty;
    public static boolean overlayDirty;
    public static boolean menuDirty;
    public static boolean statusDirty;
    public static boolean lifeDirty;
    public static boolean infoDirty;
    public static boolean scoreDirty;
    public static boolean levelDirty;
    public static int levelIndex;
    public static boolean messageActive;
    public static boolean quitting;
    /**
     * Milliseconds a message stays up before run dismisses it; 0 means it waits for a key.
     */
    public static int messageDelay;
    private static String messageText;
    public static int messageKind;
    /**
     * Frames until the hero respawns; run recreates the hero on the frame it steps from 1 to 0.
     */
    private static int respawnCountdown;
    private static final Random rng = new Random();
    private static int animPhase;
    private static NodeList pending = new NodeList();

    /**
     * Sets quitting and joins until the previous game thread's run sets gameThread to null, so two
     * loops never share these statics.
     */
    public GameCanvas(CommandListener listener, int level) {
        super(listener);
        while (gameThread != null) {
            quitting = true;
            try {
                gameThread.join();
            } catch (Exception ex) {
            }
        }
        score = 0;
        lives = 3;
        messageActive = false;
        quitting = false;
        levelIndex = level;
        respawnCountdown = 0;
        messageDelay = 0;
        // Clearing hero makes loadLevel build a fresh hero instead of carrying over the last one's
        // weapon and health.
        hero = null;
        mapImage = mapImageAlt = null;
        gameThread = new Thread(this);
        loadLevel();
        gameThread.start();
    }

    private void loadLevel() {
        // Two-digit resource name, e.g. level 3 opens "/level03.bin".
        InputStream in = getClass().getResourceAsStream("/level" + levelIndex / 10 + levelIndex % 10 + ".bin");
        entities.clear();
        monsters.clear();
        items.clear();
        effects.clear();
        // Reads bytes in this order: width, height, tile rows, start tile, spawn points, walkers,
        // sheet base, animation phase, spawn kinds; any read failure is swallowed, leaving the
        // remaining fields from earlier.
        try {
            coinCount = 0;
            respawnCountdown = 0;
            mapWidth = in.read();
            mapHeight = in.read();
            tiles = null;
            tiles = new int[mapWidth][mapHeight];
            // Tiles are stored row after row but kept column-first, as tiles[col][row].
            for (int row = 0; row < mapHeight; row++)
                for (int col = 0; col < mapWidth; col++) {
                    tiles[col][row] = in.read();
                    if ((tiles[col][row] & 32) > 0)
                        coinCount++;
                }
            startTileX = in.read();
            startTileY = in.read();
            int startX = startTileX * 12;
            int startY = startTileY * 12;
            spawnCount = in.read();
            spawnXs = new int[spawnCount];
            spawnYs = new int[spawnCount];
            // Spawn pairs fill the arrays from the last index down.
            for (int i = spawnCount; i-- > 0;) {
                spawnXs[i] = in.read();
                spawnYs[i] = in.read();
            }
            walkerCount = in.read();
            walkerTileX = new int[walkerCount];
            walkerTileY = new int[walkerCount];
            walkerKinds = new int[walkerCount];
            walkerActive = new int[walkerCount];
            for (int i = 0; i < walkerCount; i++) {
                walkerTileX[i] = in.read();
                walkerTileY[i] = in.read();
                walkerKinds[i] = in.read();
                walkerActive[i] = 0;
            }
            Mover mover = new Mover(this, startX, startY);
            // On a level change the new hero keeps the old hero's fire type, action type and
            // health.
            if (hero != null) {
                mover.setFireType(hero.fireType);
                mover.setActionType(hero.actionType);
                mover.health = hero.health;
            }
            hero = mover;
            buildTileSheet(in.read());
            animPhase = in.read();
            spawnKinds = new int[in.read()];
            for (int i = 0; i < spawnKinds.length; i++)
                spawnKinds[i] = in.read();
            in.close();
        } catch (Exception ex) {
        }
        // Map size in pixels with 12-pixel tiles, e.g. 20 by 15 tiles gives 240 by 180.
        mapPixelWidth = mapWidth * 12;
        mapPixelHeight = mapHeight * 12;
        layoutView();
        markAllDirty();
    }

    private final void layoutView() {
        // The view takes the canvas minus a 13-pixel left strip and 9-pixel top strip (the
        // gradient bars drawn in drawScreen); a map smaller than that is centred.
        viewWidth = getWidth();
        viewWidth -= 13;
        viewOriginX = 13;
        if (viewWidth > mapPixelWidth) {
            viewOriginX += (viewWidth - mapPixelWidth) >> 1;
            viewWidth = mapPixelWidth;
        }
        viewHeight = getHeight();
        viewHeight -= 9;
        viewOriginY = 9;
        if (viewHeight > mapPixelHeight) {
            viewOriginY += (viewHeight - mapPixelHeight) >> 1;
            viewHeight = mapPixelHeight;
        }
        viewPixelWidth = viewWidth;
        viewPixelHeight = viewHeight;
        // The buffer covers the view rounded up to whole tiles plus one spare tile on each side,
        // e.g. 163 px gives (163+11)/12+2 = 16 tiles, 192 px.
        bufferTilesWidth = (viewPixelWidth + 12 - 1) / 12 + 2;
        bufferTilesHeight = (viewPixelHeight + 12 - 1) / 12 + 2;
        bufferPixelWidth = bufferTilesWidth * 12;
        bufferPixelHeight = bufferTilesHeight * 12;
        scrollPixelY = 0;
        scrollPixelX = 0;
        firstTileX = 0;
        firstTileY = 0;
        // The hero may move within half the view minus 4 pixels of the centre before the view
        // scrolls.
        Resources.scrollMarginX = (viewPixelWidth >> 1) - 4;
        Resources.scrollMarginY = (viewPixelHeight >> 1) - 4;
        mapImage = mapImageAlt = null;
        mapGraphics = mapGraphicsAlt = null;
        mapImage = Image.createImage(bufferPixelWidth, bufferPixelHeight);
        mapGraphics = mapImage.getGraphics();
        // The hero must already exist, so loadLevel creates it before calling this.
        scrollTo(hero.x + (hero.width >> 1), hero.y + (hero.height >> 1));
        alignScroll();
        lastTileY = -1;
        lastTileX = -1;
        redrawMap();
        // Each call spawns at most one walker, so this loop is what starts every walker.
        for (int i = 0; i < walkerCount; i++)
            spawnWalker();
    }

    /**
     * Centres the buffer on the view, clamps it at the map's top-left, and snaps it down to a tile
     * edge: with viewX 100, a 192 px buffer and a 163 px view, 100-14 = 86 becomes tile 7, pixel
     * 84.
     */
    private final void alignScroll() {
        lastTileX = firstTileX;
        lastTileY = firstTileY;
        scrollPixelX = viewX - ((bufferPixelWidth - viewPixelWidth) >> 1);
        scrollPixelY = viewY - ((bufferPixelHeight - viewPixelHeight) >> 1);
        if (scrollPixelX < 0)
            scrollPixelX = 0;
        if (scrollPixelY < 0)
            scrollPixelY = 0;
        firstTileX = scrollPixelX / 12;
        firstTileY = scrollPixelY / 12;
        scrollPixelX = (firstTileX) * 12;
        scrollPixelY = (firstTileY) * 12;
    }

    /**
     * Picks one sheet image by priority: low five bits (sheet from 12), then bits 8–11 (sheet from
     * 0), then the coin bit (7 plus animPhase), then bit 64 (11), else the floor tile.
     */
    private void drawTile(Graphics g, int screenX, int screenY, int info) {
        if ((info & 31) > 0)
            Resources.drawTileFromImage(g, Resources.tileImage, 12 + (info & 31) - 1, screenX, screenY);
        else if ((info & 3840) > 0) {
            Resources.drawTileFromImage(g, Resources.tileImage, ((info & 3840) >> 8) - 1, screenX, screenY);
        } else if ((info & 32) > 0) {
            Resources.drawTileFromImage(g, Resources.tileImage, 7 + animPhase, screenX, screenY);
        } else if ((info & 64) > 0) {
            Resources.drawTileFromImage(g, Resources.tileImage, 11, screenX, screenY);
        } else
            Resources.drawTile(g, Resources.floorTile, screenX, screenY);
    }

    public void redrawTile(int mapX, int mapY) {
        // Tiles outside the buffer are skipped; redrawMap or alignScroll will draw them later.
        if (firstTileX > mapX || firstTileY > mapY || firstTileX + bufferTilesWidth <= mapX || firstTileY + bufferTilesHeight <= mapY)
            return;
        // Converts to buffer pixels, e.g. map column 10 with firstTileX 7 lands at x 36.
        drawTile(mapGraphics, (mapX - firstTileX) * 12, (mapY - firstTileY) * 12, tiles[mapX][mapY]);
    }

    /**
     * Draws every map tile that lies inside the buffer.
     */
    private void redrawMap() {
        // Also stops at the map edge, since the buffer may extend past it.
        for (int col = firstTileX; col < firstTileX + bufferTilesWidth && col < mapWidth; col++)
            for (int row = firstTileY; row < firstTileY + bufferTilesHeight && row < mapHeight; row++)
                redrawTile(col, row);
    }

    /**
     * Draws maxDigits digits from right to left out of a strip of ten equal cells, padding with
     * zeros, e.g. 42 with three digits shows 042; higher digits are dropped and negatives show as
     * zero; tweak narrows the spacing.
     */
    private void drawDigits(Graphics g, Image digits, int value, int screenX, int screenY, int maxDigits, int tweak) {
        int cellWidth = digits.getWidth() / 10;
        int drawX = screenX + maxDigits * cellWidth;
        if (value < 0)
            value = 0;
        for (int i = 0; i < maxDigits; i++) {
            // Clips to one cell so only digit value % 10 of the strip shows; the clip is left set,
            // so callers reset it afterwards.
            g.setClip(drawX - cellWidth, screenY, cellWidth, digits.getHeight());
            g.drawImage(digits, drawX - cellWidth - value % 10 * cellWidth, screenY, Graphics.TOP | Graphics.LEFT);
            value /= 10;
            drawX -= (cellWidth + 1 - tweak);
        }
    }

    public final void drawTopHud(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(Resources.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, Resources.images[7], hero.health, 35, 2, 3, 0);
        drawDigits(g, Resources.images[6], score, 83, 2, 4, 0);
        drawDigits(g, Resources.images[7], lives, 15, 2, 1, 0);
    }

    public final void drawBottomHud(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(Resources.images[5], 0, 9, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, Resources.images[7], levelIndex + 1, 3, 18, 2, 0);
        drawDigits(g, Resources.images[7], coinCount, 1, 33, 3, 1);
        // Bits 8–11 of the fire type select the weapon icon, 36 plus that number minus 1.
        int weapon = (hero.fireType & 3840) >> 8;
        g.setClip(0, 0, getWidth(), getHeight());
        Resources.drawTile(g, 36 + weapon - 1, 0, 41);
        // The action icon appears only when an action type is set.
        if (hero.actionType > 0) {
            int armor = (hero.actionType & 3840) >> 8;
            g.setClip(0, 0, getWidth(), getHeight());
            Resources.drawTile(g, 36 + armor - 1, 0, 53);
        }
    }

    public final void markAllDirty() {
        infoDirty = true;
        statusDirty = true;
        levelDirty = true;
        menuDirty = true;
        overlayDirty = true;
        scoreDirty = true;
        lifeDirty = true;
        backgroundDirty = true;
    }

    public synchronized void paint(Graphics g) {
        super.paint(g);
    }

    public void drawScreen(Graphics g) {
        // The grey gradient from 128 down is painted only on a full redraw; its 9 rows and 13
        // columns match viewOriginY and viewOriginX.
        if (backgroundDirty) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x7F7F7F);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int i = 0; i < 9; i++) {
                int f = (128 - i * 128 / 9);
                g.setColor((f << 16) | (f << 8) | f);
                g.drawLine(0, i, getWidth(), i);
            }
            for (int i = 0; i < 13; i++) {
                int f = (128 - i * 128 / 13);
                g.setColor((f << 16) | (f << 8) | f);
                g.drawLine(i, 0, i, getHeight());
            }
            backgroundDirty = false;
        }
        if (statusDirty || lifeDirty || scoreDirty) {
            drawTopHud(g);
            scoreDirty = lifeDirty = statusDirty = false;
        }
        if (infoDirty || levelDirty) {
            drawBottomHud(g);
            infoDirty = levelDirty = false;
        }
        g.setClip(viewOriginX, viewOriginY, viewWidth, viewHeight);
        // When the view rectangle is no longer wholly inside the buffer, the buffer is recentred
        // and every tile is redrawn; otherwise only its offset changes.
        if (scrollPixelX > viewX || scrollPixelY > viewY || (scrollPixelX + bufferPixelWidth) < (viewX + viewPixelWidth) || (scrollPixelY + bufferPixelHeight) < (viewY + viewPixelHeight)) {
            alignScroll();
            redrawMap();
        }
        g.setClip(viewOriginX, viewOriginY, viewWidth, viewHeight);
        g.drawImage(mapImage, scrollPixelX - viewX + viewOriginX, scrollPixelY - viewY + viewOriginY, Graphics.TOP | Graphics.LEFT);
        int left = viewX;
        int top = viewY;
        int right = viewX + viewPixelWidth;
        int bottom = viewY + viewPixelHeight;
        // Explosions are drawn in a first pass so other sprites cover them.
        for (Enumeration it = entities.elements(); it.hasMoreElements();) {
            Object obj;
            if ((obj = it.nextElement()) instanceof Explosion)
                ((Sprite) obj).drawIfVisible(g, left, top, right, bottom, viewOriginX, viewOriginY);
        }
        for (Enumeration it = entities.elements(); it.hasMoreElements();) {
            Object obj;
            if ((obj = it.nextElement()) instanceof Sprite && !(obj instanceof Explosion))
                ((Sprite) obj).drawIfVisible(g, left, top, right, bottom, viewOriginX, viewOriginY);
        }
        if (messageActive) {
            g.setClip(0, 0, getWidth(), getHeight());
            Image bar = Resources.images[8];
            // Subtraction binds tighter than >>, so the bar is centred as (width - barWidth) / 2.
            g.drawImage(bar, getWidth() - bar.getWidth() >> 1, getHeight() - bar.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xCAE9CB);
            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);
            g.drawString(messageText, getWidth() >> 1, getHeight() - font.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Moves the view only when the point leaves the central dead zone, then clamps to the map:
     * with a 77 px margin and 163 px view, centre 300 at viewX 100 gives viewX 300-85 = 215.
     */
    public void scrollTo(int centerX, int centerY) {
        if (centerX - viewX < Resources.scrollMarginX)
            viewX = centerX - Resources.scrollMarginX;
        else if ((centerX - viewX) > (viewWidth - Resources.scrollMarginX - 1))
            viewX = centerX - (viewWidth - Resources.scrollMarginX - 1);
        if ((viewX + viewWidth) >= mapPixelWidth)
            viewX = mapPixelWidth - viewWidth;
        if (viewX < 1)
            viewX = 1;
        if (centerY - viewY < Resources.scrollMarginY)
            viewY = centerY - Resources.scrollMarginY;
        else if ((centerY - viewY) > (viewHeight - Resources.scrollMarginY - 1))
            viewY = centerY - (viewHeight - Resources.scrollMarginY - 1);
        if ((viewY + viewHeight) >= mapPixelHeight)
            viewY = mapPixelHeight - viewHeight;
        if (viewY < 0)
            viewY = 0;
    }

    /**
     * Bit layout: 1 right, 2 left, 4 up, 8 down, 16 fire, 32 the game A key.
     */
    public int keyToMask(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return 1 << 2;
            case Canvas.DOWN:
                return 1 << 3;
            case Canvas.LEFT:
                return 1 << 1;
            case Canvas.RIGHT:
                return 1;
            case Canvas.FIRE:
                return 1 << 4;
            case Canvas.GAME_A:
                return 1 << 5;
        }
        return 0;
    }

    private synchronized void fireCommand() {
        listener.commandAction(Resources.pauseCommand, this);
    }

    public void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // While a message is up, kind 2 ends the game with the score, kind 0 dismisses it, and
        // other kinds ignore keys.
        if (messageActive || quitting) {
            switch (messageKind) {
                case 2:
                    quitting = true;
                    Main.instance.gameOver(score);
                    break;
                case 0:
                    messageActive = false;
                    pressedMask = 0;
                    inputMask = 0;
                    markAllDirty();
                    break;
            }
            return;
        }
        // Game action 101 opens the pause message instead of moving.
        if (action == 101) {
            showMessage(0, "PAUSE", 0);
            return;
        }
        int mask = keyToMask(keyCode);
        if ((mask & 15) == 0)
            inputMask |= mask;
        else {
            inputMask &= ~15;
            inputMask |= mask;
        }
    }

    public void keyReleased(int keyCode) {
        if (messageActive || quitting)
            return;
        int action = getGameAction(keyCode);
        if (action == 102) {
            showMessage(0, "PAUSE", 0);
            // The pause message is up before the listener gets pauseCommand.
            fireCommand();
            return;
        }
        int mask = keyToMask(keyCode);
        // Fire and action stop on release, but a released direction only goes into pressedMask, so
        // the hero keeps going until run clears it.
        if ((mask & 15) == 0)
            inputMask &= ~mask;
        else {
            pressedMask |= mask;
        }
    }

    private final void applyInput() {
        int dir = 0;
        // Vertical turns only start on a tile column edge and horizontal ones on a row edge, at 2
        // pixels per frame; up wins over down and left over right.
        if (hero.x % 12 == 0) {
            if ((inputMask & 4) > 0)
                dir = -1;
            else if ((inputMask & 8) > 0)
                dir = 1;
            if (dir != 0) {
                hero.dx = 0;
                hero.dy = dir << 1;
            }
        }
        dir = 0;
        if (hero.y % 12 == 0) {
            if ((inputMask & 2) > 0)
                dir = -1;
            else if ((inputMask & 1) > 0)
                dir = 1;
            if (dir != 0) {
                hero.dx = dir << 1;
                hero.dy = 0;
            }
        }
        // Fire and action repeat every frame while their bits are held.
        if ((inputMask & 16) > 0)
            hero.fire();
        if ((inputMask & 32) > 0)
            hero.performAction();
    }

    public void showMessage(int delay, String text, int kind) {
        messageActive = true;
        messageDelay = delay;
        messageText = text;
        messageKind = kind;
        // The repaint is forced before returning, so callers such as onLevelComplete show the
        // message before they block.
        repaint();
        serviceRepaints();
        mapGraphicsAlt = null;
        mapImageAlt = null;
    }

    public void run() {
        while (!quitting) {
            lastFrameMillis = System.currentTimeMillis();
            scrollTo(hero.x + (hero.width >> 1), hero.y + (hero.height >> 1));
            if (!messageActive) {
                // Decrements on every unpaused frame; only the step from 1 to 0 recreates the hero
                // at the start tile.
                if (respawnCountdown-- == 1) {
                    hero = new Mover(this, startTileX * 12, startTileY * 12);
                    hero.updateEnabled = true;
                    lifeDirty = true;
                }
                // Released directions are dropped from inputMask only on a frame where both
                // hero.x+6 and hero.y+6 are multiples of 12.
                if (((hero.x + 6) % 12 == 0) && (((hero.y + 6) % 12 == 0))) {
                    inputMask &= ~pressedMask;
                    pressedMask = 0;
                }
                if (hero.updateEnabled)
                    applyInput();
                updateEntities();
            }
            repaint();
            serviceRepaints();
            try {
                if (!messageActive) {
                    // Paces frames to at least 76 ms from frame start, polling every 10 ms.
                    do {
                        Thread.sleep(10L);
                    } while (System.currentTimeMillis() - lastFrameMillis < 76L);
                } else {
                    repaint();
                    serviceRepaints();
                    // A timed message sleeps out its delay and then clears itself; an untimed one
                    // waits for keyPressed.
                    if (messageDelay != 0) {
                        Thread.sleep(messageDelay);
                        messageActive = false;
                        markAllDirty();
                    } else
                        Thread.sleep(10L);
                }
            } catch (Exception ex) {
            }
        }
        // Signals the constructor's join loop that this thread has finished.
        gameThread = null;
    }

    /**
     * Runs on the game thread from updateEntities, so its 2-second sleep stops all movement while
     * the message shows.
     */
    public void onLevelComplete() {
        System.out.println("level end " + levelIndex);
        // Completing the level with index 10 finishes the game with a kind-2 message that a key
        // press ends.
        if (++levelIndex >= 11) {
            BaseCanvas.stopVibra(5);
            showMessage(0, "Congratulations", 2);
            return;
        }
        showMessage(0, "level done", 1);
        // Raises and stores the unlocked-level count only when this level goes past it.
        if (Main.levelCount <= levelIndex) {
            Main.levelCount = levelIndex + 1;
            Main.writeRecord(new byte[] { 7, (byte) Main.levelCount }, false);
        }
        try {
            Thread.sleep(2000L);
        } catch (Exception ex) {
        }
        System.out.println("load new level " + levelIndex);

        messageActive = false;
        markAllDirty();
        // The hero is not cleared, so loadLevel carries its weapon and health into the next level.
        loadLevel();
    }

    /**
     * Fills 32 cells, 8 by 4, of tileImage: each is the floor tile with overlay 36 + i drawn over
     * it. Cell 11 sits at (36, 12).
     */
    private void buildTileSheet(int baseIndex) {
        // The level byte is offset by 68 to get the floor tile, e.g. 2 gives tile 70, which
        // drawTile also uses for plain cells.
        baseIndex += 68;
        Graphics g = Resources.tileImage.getGraphics();
        Resources.floorTile = baseIndex;
        g.setClip(0, 0, Resources.tileImage.getWidth(), Resources.tileImage.getHeight());
        for (int i = 0; i < 32; i++) {
            Resources.drawTile(g, baseIndex, i % 8 * 12, i / 8 * 12);
            Resources.drawTile(g, 36 + i, (i % 8) * 12, (i / 8) * 12);
        }
    }

    /**
     * bound must be positive; zero makes the remainder throw ArithmeticException.
     */
    public static int randomInt(int bound) {
        return Math.abs(rng.nextInt()) % bound;
    }

    public void gameOver() {
        showMessage(0, "Game Over", 2);
    }

    private final void resolveCollisions() {
        try {
            // Monsters are copied to pending first so hit handlers can remove them from the monsters
            // list during the loop.
            for (Enumeration e = monsters.elements(); e.hasMoreElements();)
                pending.add(e.nextElement());
            for (Enumeration e = pending.elements(); e.hasMoreElements();) {
                Monster monster;
                // A null node means an earlier hit removed this monster, so it is skipped.
                if ((monster = (Monster) e.nextElement()).node != null) {
                    for (Enumeration et = items.elements(); et.hasMoreElements();) {
                        Item item = (Item) et.nextElement();
                        if (monster.collidesWith(item)) {
                            monster.takeHit(item);
                            // Stops testing items once the monster has been removed.
                            if (monster.node == null)
                                break;
                        }
                    }
                    // The hero takes no collisions while updateEnabled is off, i.e. between a hit
                    // and respawn.
                    if (hero.updateEnabled && hero.collidesWith(monster))
                        hero.hit(monster);
                }
            }
            for (Enumeration e = items.elements(); e.hasMoreElements();) {
                Item item = (Item) e.nextElement();
                if (hero.updateEnabled && hero.collidesWith(item))
                    hero.takeHit(item);
            }
            pending.clear();
        } catch (Exception ex) {
        }
    }

    private void trySpawnEffect() {
        // Only tries while the effect count differs from the number of spawn points, then draws
        // random points until TileEffect.find reports one free.
        if (spawnCount != effects.getSize()) {
            int spot = 0;
            do
                spot = randomInt(spawnCount);
            while (TileEffect.find(this, spawnXs[spot], spawnYs[spot]) != null);
            // The kind is shifted into bits 8–11, the same bits drawTile reads for sheet images.
            new TileEffect(this, spawnXs[spot], spawnYs[spot], spawnKinds[randomInt(spawnKinds.length)] << 8);
        }
    }

    /**
     * Starts only the first walker whose slot is 0, facing a random direction, with base tile 16,
     * 19 or 22 for kinds 0, 1 and others.
     */
    private void spawnWalker() {
        for (int i = 0; i < walkerCount; i++) {
            if (walkerActive[i] == 0) {
                int dx, dy, baseTile;
                switch (randomInt(4)) {
                    case 3:
                        dx = -1;
                        dy = 0;
                        break;
                    case 2:
                        dx = 1;
                        dy = 0;
                        break;
                    case 1:
                        dx = 0;
                        dy = -1;
                        break;
                    default:
                        dx = 0;
                        dy = 1;
                        break;
                }
                switch (walkerKinds[i]) {
                    case 1:
                        baseTile = 19;
                        break;
                    case 0:
                        baseTile = 16;
                        break;
                    default:
                        baseTile = 22;
                        break;
                }
                new Monster(this, walkerTileX[i] * 12, walkerTileY[i] * 12, dx, dy, baseTile, walkerKinds[i], i);
                return;
            }
        }
    }

    public void updateEntities() {
        try {
            // Order matters: everything moves and ages before collisions are checked on the new
            // positions.
            for (Enumeration e = entities.elements(); e.hasMoreElements();)
                ((Sprite) e.nextElement()).move();
            for (Enumeration e = effects.elements(); e.hasMoreElements();)
                ((TileEffect) e.nextElement()).age();
            resolveCollisions();
            // About one frame in 150 tries a tile effect and one in 200 a walker.
            if (randomInt(150) == 0)
                trySpawnEffect();
            if (randomInt(200) == 0)
                spawnWalker();
            // Any exception is swallowed, so a failure skips the rest of this frame's update
            // without stopping the loop.
            if (coinCount == 0)
                onLevelComplete();
        } catch (Exception ex) {
        }
    }

    public void onPlayerHit() {
        // With lives left the hero is frozen and respawns 30 frames later, about 2.3 s at 76 ms
        // per frame; otherwise the game-over message ends play.
        --lives;
        if (lives > 0) {
            hero.updateEnabled = false;
            hero.dx = hero.dy = 0;
            respawnCountdown = 30;
        } else {
            gameOver();
        }
        // Lives are drawn in the top HUD, which scoreDirty also triggers.
        scoreDirty = true;
    }
}
