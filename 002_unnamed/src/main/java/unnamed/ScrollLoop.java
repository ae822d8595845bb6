/*
 * A background thread that turns the key stored in MapCanvas.lastKey into map actions: overlay
 * handling, photo-mode toggling, starting or stopping GPS, cursor moves that pan the map once the
 * cursor reaches a screen edge, and zoom on keys 1 and 3. It waits on game.lock while lastKey is
 * 0, so code that sets a key must notify that lock to wake it. A normal pass ends by clearing
 * lastKey and redrawing the map. An exception is printed and the pass loop starts again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class ScrollLoop extends Thread {
    /**
     * Shared map state that this loop reads and changes: key, cursor position and sprite,
     * off-screen map image, view parameters and center.
     */
    private final MapCanvas game;

    public final void run() {
        while (true) {
            try {
                while (true) {
                    // While the overlay is visible it receives the key first and the view is
                    // flushed with mode 0, but the same key is still processed below.
                    if (game.overlay.isVisible()) {
                        game.overlay.handleKey(game.lastKey);
                        // flushView gets mode 0 after overlay handling and scroll slices, 1 after
                        // cursor-only changes, and 2 after a photo-mode toggle.
                        game.flushView((byte) 0);
                    }

                    // With no pending key the cursor is set to frame 4 and flushed before
                    // sleeping; lastKey is checked again inside the lock, so a key set between the
                    // two checks is not missed if its setter holds the same lock.
                    if (game.lastKey == 0) {
                        game.cursorSprite.setFrame(4);
                        game.flushView((byte) 1);
                        synchronized (game.lock) {
                            if (game.lastKey == 0) {
                                game.lock.wait();
                            }
                        }
                    }

                    // The photo key acts only when a photo is configured, and each press flips
                    // photoMode; entering hides the cursor and redraws the map, leaving shows the
                    // cursor again.
                    if (game.params.photo != null && game.lastKey == AppConfig.photoKey) {
                        game.photoMode = !game.photoMode;
                        if (game.photoMode) {
                            // 进入拍照模式
                            if (game.gpsEnabled) {
                                // Entry is undone and the key cleared while GPS is on, so photo
                                // mode can't be entered from here during tracking.
                                game.photoMode = false;
                                game.lastKey = 0;
                                continue;
                            }
                            game.cursorSprite.setVisible(false);
                            game.redrawMap();
                        } else {
                            // 退出拍照模式
                            game.cursorSprite.setVisible(true);
                        }
                        game.flushView((byte) 2);
                        // The key is cleared and the pass restarts without reaching redrawMap.
                        game.lastKey = 0;
                        continue;
                    }

                    // In photo mode every other key, including the GPS key, is discarded.
                    if (game.photoMode) {
                        game.lastKey = 0;
                        continue;
                    }

                    // The GPS key toggles tracking and then runs through the rest of the pass;
                    // while GPS is on, every other key is dropped, so the cursor can't move.
                    if (game.lastKey == AppConfig.gpsKey) {
                        if (game.gpsEnabled) {
                            game.showNotify();
                            GpsLocator.getInstance().stopTracking();
                        } else {
                            game.showNotify();
                            //Start obtaining the location
                            GpsLocator.getInstance().start();
                        }
                    } else if (game.gpsEnabled) {
                        game.lastKey = 0;
                        continue;
                    }

                    // Game-action states are read from the canvas; digits 2, 4, 6 and 8 are ORed
                    // in as up, left, right and down, and lastKey becomes -1.
                    int keyStates = game.getKeyStates();
                    if (game.lastKey == Canvas.KEY_NUM2 || game.lastKey == Canvas.KEY_NUM4 || game.lastKey == Canvas.KEY_NUM6 || game.lastKey == Canvas.KEY_NUM8) { //2/4/6/8 如方向键(设备未映射游戏动作时)
                        keyStates |= game.lastKey == Canvas.KEY_NUM2 ? GameCanvas.UP_PRESSED : game.lastKey == Canvas.KEY_NUM4 ? GameCanvas.LEFT_PRESSED : game.lastKey == Canvas.KEY_NUM6 ? GameCanvas.RIGHT_PRESSED : GameCanvas.DOWN_PRESSED;
                        game.lastKey = -1;
                    }
                    // Movement is skipped while the command bar menu is open. Only the first
                    // direction found in the order left, right, up, down is handled, and each
                    // branch ends with continue, so lastKey is not cleared; while it stays nonzero
                    // the loop does not wait and reads the key states again on the next pass.
                    if (keyStates != -1 && !game.commandBar.menuOpen) {
                        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                            // A press moves the cursor in up to five 8-pixel steps, 40 pixels in
                            // total, flushing after each step.
                            for (int step = 0; step <= 4; step++) {
                                // A step is taken only while the cursor's left edge stays at least
                                // 8 pixels from the screen edge.
                                if (game.cursorX - (AppConfig.cursorWidth / 2) >= 8) {
                                    game.cursorX -= 8; // Move the cursor by 8 pixels
                                    game.cursorSprite.setPosition(game.cursorX - (AppConfig.cursorWidth / 2), game
                                            .cursorY - (AppConfig.cursorHeight / 2)
                                    );
                                    game.flushView((byte) 1);
                                } else {
                                    // At the edge, moved is the distance already covered: steps
                                    // taken times 8 plus the cursor's remaining gap. The cursor is
                                    // pinned to the edge, and the map scrolls the rest of the 40
                                    // pixels. E.g. cursorWidth 16 and cursorX 14 at step 2 give
                                    // moved = 16 + 6 = 22 and scroll = 18.
                                    int moved = (step << 3) + game.cursorX - (AppConfig.cursorWidth / 2);
                                    game.cursorX = AppConfig.cursorWidth / 2;
                                    game.cursorSprite.setPosition(game.cursorX - (AppConfig.cursorWidth / 2), game
                                            .cursorY - (AppConfig.cursorHeight / 2)
                                    );
                                    // Frame 2 is set when the cursor hits the left edge; the
                                    // right, top and bottom edges set frames 0, 3 and 1.
                                    game.cursorSprite.setFrame(2);
                                    int scroll = 40 - moved;
                                    // Scrolling is skipped when targetX is below this bound; the
                                    // cursor is still pinned and its frame still changed.
                                    if (AppConfig.targetX >= 6763888) {
                                        // The off-screen map image is shifted right in place with
                                        // copyArea, the uncovered strip on the left is filled with
                                        // the background color, centerX grows, params.panRight
                                        // takes the same amount, and targetX and targetY are
                                        // copied from the new params center.
                                        Graphics graphics = game.mapImage.getGraphics();
                                        graphics.setColor(AppConfig.backgroundColor);
                                        // The map scrolls in 8-pixel slices with a flush after
                                        // each, then one shorter slice: a scroll of 18 runs 8, 8,
                                        // then 2, and the break ends it.
                                        for (int done = 0; done < scroll; done += 8) {
                                            int rest = scroll - done;
                                            if (rest < 8) {
                                                game.centerX += rest;
                                                game.params.panRight(rest);
                                                AppConfig.targetX = game.params.center.x;
                                                AppConfig.targetY = game.params.center.y;
                                                graphics.copyArea(0, 0,
                                                        game.params.width - rest, game.params.height,
                                                        rest, 0, Graphics.TOP | Graphics.LEFT);
                                                graphics.setColor(AppConfig.backgroundColor);
                                                graphics.fillRect(0, 0, rest, game.params.height);
                                                game.flushView((byte) 0);
                                                break;
                                            }
                                            game.centerX += 8;
                                            game.params.panRight(8);
                                            AppConfig.targetX = game.params.center.x;
                                            AppConfig.targetY = game.params.center.y;
                                            graphics.copyArea(0, 0,
                                                    game.params.width - 8, game.params.height,
                                                    8, 0, Graphics.TOP | Graphics.LEFT);
                                            graphics.setColor(AppConfig.backgroundColor);
                                            graphics.fillRect(0, 0, 8, game.params.height);
                                            game.flushView((byte) 0);
                                        }
                                    }
                                    // The break ends the step loop at the edge, so the steps, the
                                    // gap closed by pinning and the scroll together make 40
                                    // pixels.
                                    break;
                                }
                            }
                            // updateTarget receives the final cursor position after any steps and
                            // scroll; continue skips the zoom checks and the final redraw.
                            game.updateTarget(game.cursorX, game.cursorY);
                            continue;
                        }
                        // Mirror of the left case: the cursor steps while its right edge is at
                        // least 8 pixels inside the screen, then is pinned to the right edge, and
                        // the map shifts left with panLeft while the strip on the right is filled.
                        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                            for (int step = 0; step <= 4; step++) {
                                if (game.cursorX + AppConfig.cursorWidth / 2 <= AppConfig.screenWidth - 8) {
                                    game.cursorX += 8;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.flushView((byte) 1);
                                } else {
                                    int moved = (step << 3) + AppConfig.screenWidth - game.cursorX - AppConfig.cursorWidth / 2;
                                    game.cursorX = AppConfig.screenWidth - AppConfig.cursorWidth / 2;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.cursorSprite.setFrame(0);
                                    int scroll = 40 - moved;
                                    // Scrolling right happens only while targetX does not exceed
                                    // this bound.
                                    if (AppConfig.targetX <= 14145858) {
                                        Graphics graphics = game.mapImage.getGraphics();
                                        graphics.setColor(AppConfig.backgroundColor);
                                        for (int done = 0; done < scroll; done += 8) {
                                            int rest = scroll - done;
                                            if (rest < 8) {
                                                game.centerX -= rest;
                                                game.params.panLeft(rest);
                                                AppConfig.targetX = game.params.center.x;
                                                AppConfig.targetY = game.params.center.y;
                                                graphics.copyArea(rest, 0,
                                                        game.params.width - rest, game.params.height,
                                                        0, 0, Graphics.TOP | Graphics.LEFT);
                                                graphics.setColor(AppConfig.backgroundColor);
                                                graphics.fillRect(game.params.width - rest, 0, rest, game.params.height);
                                                game.flushView((byte) 0);
                                                break;
                                            }
                                            game.centerX -= 8;
                                            game.params.panLeft(8);
                                            AppConfig.targetX = game.params.center.x;
                                            AppConfig.targetY = game.params.center.y;
                                            graphics.copyArea(8, 0,
                                                    game.params.width - 8, game.params.height,
                                                    0, 0, Graphics.TOP | Graphics.LEFT);
                                            graphics.setColor(AppConfig.backgroundColor);
                                            graphics.fillRect(game.params.width - 8, 0, 8, game.params.height);
                                            game.flushView((byte) 0);
                                        }
                                    }
                                    break;
                                }
                            }
                            game.updateTarget(game.cursorX, game.cursorY);
                            continue;
                        }

                        // Up is bounded by the top bar, not by the screen top: the cursor's top
                        // edge must stay at least 8 pixels below topBarHeight. At the edge the
                        // content shifts down, the top strip is filled, centerY grows and panDown
                        // is called.
                        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                            for (int step = 0; step <= 4; step++) {
                                if (game.cursorY - AppConfig.cursorHeight / 2 >= AppConfig.topBarHeight + 8) {
                                    game.cursorY -= 8;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.flushView((byte) 1);
                                } else {
                                    // E.g. topBarHeight 20, cursorHeight 16 and cursorY 33 at step
                                    // 0 give moved = 33 - 8 - 20 = 5; the cursor is pinned at 28
                                    // and the map scrolls 35, as 8, 8, 8, 8 and 3.
                                    int moved = (step << 3) + game.cursorY - AppConfig.cursorHeight / 2 - AppConfig.topBarHeight;
                                    game.cursorY = AppConfig.topBarHeight + AppConfig.cursorHeight / 2;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.cursorSprite.setFrame(3);
                                    int scroll = 40 - moved;
                                    // Scrolling up happens only while targetY does not exceed this
                                    // bound.
                                    if (AppConfig.targetY <= 6395361) {
                                        Graphics graphics = game.mapImage.getGraphics();
                                        graphics.setColor(AppConfig.backgroundColor);
                                        for (int done = 0; done < scroll; done += 8) {
                                            int rest = scroll - done;
                                            if (rest < 8) {
                                                game.centerY += rest;
                                                game.params.panDown(rest);
                                                AppConfig.targetX = game.params.center.x;
                                                AppConfig.targetY = game.params.center.y;
                                                graphics.copyArea(0, 0,
                                                        game.params.width, game.params.height - rest,
                                                        0, rest, Graphics.TOP | Graphics.LEFT);
                                                graphics.setColor(AppConfig.backgroundColor);
                                                graphics.fillRect(0, 0, game.params.width, rest);
                                                game.flushView((byte) 0);
                                                break;
                                            }
                                            game.centerY += 8;
                                            game.params.panDown(8);
                                            AppConfig.targetX = game.params.center.x;
                                            AppConfig.targetY = game.params.center.y;
                                            graphics.copyArea(0, 0,
                                                    game.params.width, game.params.height - 8,
                                                    0, 8, Graphics.TOP | Graphics.LEFT);
                                            graphics.setColor(AppConfig.backgroundColor);
                                            graphics.fillRect(0, 0, game.params.width, 8);
                                            game.flushView((byte) 0);
                                        }
                                    }
                                    break;
                                }
                            }
                            game.updateTarget(game.cursorX, game.cursorY);
                            continue;
                        }

                        // Down is bounded by the bottom bar: the cursor's bottom edge must stay 8
                        // pixels above screenHeight minus bottomBarHeight. At the edge the content
                        // shifts up, the bottom strip is filled, centerY shrinks and panUp is
                        // called.
                        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                            for (int step = 0; step <= 4; step++) {
                                if (game.cursorY + AppConfig.cursorHeight / 2 <= AppConfig.screenHeight - AppConfig
                                        .bottomBarHeight - 8) {
                                    game.cursorY += 8;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.flushView((byte) 1);
                                } else {
                                    int moved = (step << 3) + AppConfig.screenHeight - AppConfig.bottomBarHeight - game
                                            .cursorY - AppConfig.cursorHeight / 2;
                                    game.cursorY = AppConfig.screenHeight - AppConfig.bottomBarHeight - AppConfig
                                            .cursorHeight / 2;
                                    game.cursorSprite.setPosition(game.cursorX - AppConfig.cursorWidth / 2, game
                                            .cursorY - AppConfig.cursorHeight / 2);
                                    game.cursorSprite.setFrame(1);
                                    int scroll = 40 - moved;
                                    // Scrolling down happens only while targetY is not negative.
                                    if (AppConfig.targetY >= 0) {
                                        Graphics graphics = game.mapImage.getGraphics();
                                        graphics.setColor(AppConfig.backgroundColor);
                                        for (int done = 0; done < scroll; done += 8) {
                                            int rest = scroll - done;
                                            if (rest < 8) {
                                                game.centerY -= rest;
                                                game.params.panUp(rest);
                                                AppConfig.targetX = game.params.center.x;
                                                AppConfig.targetY = game.params.center.y;
                                                graphics.copyArea(0, rest,
                                                        game.params.width, game.params.height - rest,
                                                        0, 0, Graphics.TOP | Graphics.LEFT);
                                                graphics.setColor(AppConfig.backgroundColor);
                                                graphics.fillRect(0, game.params.height - rest, game.params.width, rest);
                                                game.flushView((byte) 0);
                                                break;
                                            }
                                            game.centerY -= 8;
                                            game.params.panUp(8);
                                            AppConfig.targetX = game.params.center.x;
                                            AppConfig.targetY = game.params.center.y;
                                            graphics.copyArea(0, 8,
                                                    game.params.width, game.params.height - 8,
                                                    0, 0, Graphics.TOP | Graphics.LEFT);
                                            graphics.setColor(AppConfig.backgroundColor);
                                            graphics.fillRect(0, game.params.height - 8, game.params.width, 8);
                                            game.flushView((byte) 0);
                                        }
                                    }
                                    break;
                                }
                            }
                            game.updateTarget(game.cursorX, game.cursorY);
                            continue;
                        }
                    }

                    // Keys 1 and 3 zoom in and out unless the menu is open; any other key that
                    // gets here only leads to the reset and redraw below.
                    if (!game.commandBar.menuOpen) {
                        if (game.lastKey == Canvas.KEY_NUM1) {
                            game.zoomIn();
                        } else if (game.lastKey == Canvas.KEY_NUM3) {
                            game.zoomOut();
                        }
                    }

                    // lastKey is cleared before redrawing, so the next pass sleeps unless a new
                    // key arrived in the meantime.
                    game.lastKey = 0;
                    game.redrawMap();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Only stores the canvas; the loop begins once the inherited Thread.start is called.
     */
    ScrollLoop(MapCanvas map) {
        this.game = map;
    }
}
