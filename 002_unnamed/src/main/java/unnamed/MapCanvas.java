/*
 * Shows a scrollable tile map on a full-screen GameCanvas, with a cursor, zoom buttons, a scale
 * bar, GPS and photo markers, a route overlay and a bottom command menu. Map content is painted
 * into the off-screen mapImage, which is drawn shifted 40 pixels left and up from the top of the
 * map area, so buffer point (40, 40) appears at screen (0, topBarHeight). redrawMap asks
 * MapRenderer for tiles, which arrive one at a time through onImageLoaded. start must run before
 * drawing or key handling, because it creates the sprites and the renderer, makes the first
 * rendering request and starts the ScrollLoop thread. flushView puts the buffer and drawControls'
 * overlays together and then pushes a chosen screen region to the display.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * 地图显示画布
 */
public final class MapCanvas extends GameCanvas {

    /**
     * Created in start on the first call and reused after that; start and redrawMap pass it the
     * current center, size and zoom from params.
     */
    private MapRenderer mapRenderer = null;
    private Graphics bufferGraphics = null; //图像缓存Graphics
    /**
     * Shared view state: center and zoom are rewritten by start, zoomIn and zoomOut, and every
     * coordinate conversion here reads them.
     */
    public MapParams params = null;
    /**
     * Created in start with five frames; its top-left is always set to cursorX/Y minus half the
     * frame size, so the frame stays centred on the cursor.
     */
    Sprite cursorSprite = null;
    private Sprite guiderSprite = null;//guider目标点的标注精灵
    private Image guiderImage = null;
    /**
     * Frame sequences for the two-frame marker sprites; guiderFrames.length also sets the frame
     * width that start uses for gpsSprite.
     */
    private final int[] guiderFrames = {0, 1};
    private Sprite gpsSprite = null;
    private final int[] gpsFrames = {0, 1};
    private Image gpsImage = null;
    /**
     * Off-screen map buffer; every map draw path writes into it and flushView blits it at (-40,
     * topBarHeight - 40).
     */
    public Image mapImage = null; //地图缓存图像
    /**
     * Cursor position in screen pixels; start, zoomIn and zoomOut reset it to the screen centre.
     */
    int cursorX = 0, cursorY = 0; //地图导航cursor当前位置

    private int[] cursorFrames = {0, 1, 2, 3, 4};

    private IconItem mapBrowser = null; //顶部标题栏
    public int centerX = 0, centerY = 0; //地图中心象素坐标

    public BlankItem commandBar = null;//底栏文本工具条

    private Image targetImage = null;
    private Image cursorImage = null; //光标

    /**
     * Monitor that keyPressed notifies after it stores lastKey, which wakes any thread blocked in
     * lock.wait().
     */
    Object lock = new Object();
    /**
     * While true, tiles still go into the buffer but are not flushed, the cursor is not painted,
     * the progress bar is, and keyPressed stores no lastKey.
     */
    public boolean paused = false;

    private FormData stopItem = null;//停止服务
    /**
     * Copied from params.mapOrigin in start; it is labelled on every tile draw and is the start of
     * the line drawn to params.targetPoint.
     */
    private GeoPoint viewOrigin = null; //视口大地坐标
    private ScrollLoop updateThread = null;
    /**
     * Last key code handed to the waiting thread; key -6 is never stored here because it rebuilds
     * the menu instead.
     */
    public int lastKey = 0; //前一个按键事件

    private FormData detailItem = null;
    private FormData startItem = null;
    private FormData endItem = null;
    private FormData searchItem = null;
    private FormData backTopItem = null;
    private FormData backItemBar = null;
    private FormData homeItem = null;
    private FormData homeItemBar = null;
    private FormData zoomInItem = null;
    private FormData zoomOutItem = null;

    /**
     * Size of the map area, cached in start; viewHeight leaves out both the top and bottom bars.
     */
    private int screenWidth = 0, viewHeight = 0;
    /**
     * Top-left of the scale bar: 50 pixels in from the right edge and 10 pixels above the bottom
     * bar.
     */
    private int hudX = 0, hudY = 0;
    public ProgressBar progressBar = null;
    public OverlayPanel overlay = null;
    private Sprite zoomInSprite = null, zoomOutSprite = null;

    /**
     * Position of the GPS marker, in the same ground coordinates as params.center; drawGpsPosition
     * draws it.
     */
    public GeoPoint guiderPoint = new GeoPoint(); //GPS表示位置之guider大地坐标
    public boolean gpsEnabled = false;
    public byte gpsStatus = -1; //gps状态: -1查找中 0定位中 1已定位 2无法连接 3暂时无法定位
    public float gpsSpeed = 0;
    public float gpsBearing = 0;
    private FormData gpsOnItem = null, gpsOffItem = null;
    private FormData photoItem = null;
    /**
     * While set, incoming tiles are not flushed and keys skip the command bar; drawPhotoPreview
     * clears it when the thumbnail leaves the map area.
     */
    boolean photoMode = false;
    private FormData sendMmsItem = null;
    /**
     * Handle returned by TaskScheduler for the GPS redraw task; it is null while GPS is off.
     */
    private TimerTask redrawTask = null;

    public MapCanvas(MapParams args) {
        super(false);
        setFullScreenMode(true);
        // The scale bar position is fixed from the screen size when the canvas is built.
        hudX = AppConfig.screenWidth - 50;
        hudY = AppConfig.screenHeight - AppConfig.bottomBarHeight - 10;

        // The map buffer and its Graphics are made once per canvas, from the size given in args.
        mapImage = Image.createImage(args.width, args.height);
        bufferGraphics = mapImage.getGraphics();

        commandBar = (BlankItem) WidgetFactory.getInstance().createBlankItem();

        params = args;
        stopItem = new FormData("\u505c\u6b62", 1, 1, 3, "inner::stop service");
        // The progress bar is centred horizontally, starts at half the screen height and is 5% of
        // the height tall; drawControls paints it under a clip that runs from 45% to 60% of the
        // height.
        progressBar = new ProgressBar((AppConfig.screenWidth - AppConfig.gaugeWidth) / 2, AppConfig.screenHeight * 50 / 100,
                AppConfig.gaugeWidth, AppConfig.screenHeight * 5 / 100);

        overlay = new OverlayPanel();

        // Registers this canvas with the GPS locator singleton; the ScrollLoop thread is only
        // created here, and start is what starts it.
        GpsLocator.getInstance().setOwner(this);
        updateThread = new ScrollLoop(this);
    }

    /**
     * 应用启动
     */
    public final void start() {
        int savedView[];

        // Each start clears the pause, busy and photo flags and turns GPS off, so the menu built
        // next holds the GPS-on entry.
        paused = false;
        commandBar.busy = false;
        photoMode = false;
        if (gpsEnabled) {
            GpsLocator.getInstance().stopTracking();
        }
        gpsEnabled = false;
        rebuildMenu();

        // The stored header is read as [center x, center y, zoom]; it replaces params.center and
        // zoom only when restoreView is set.
        savedView = MapRmsManager.getInstance().readHeader();
        if (params.restoreView && savedView != null) { //有预览设置
            params.center = new GeoPoint();
            params.center.x = savedView[0];
            params.center.y = savedView[1];
            params.zoom = savedView[2];
        }

        viewOrigin = params.mapOrigin;
        // The cursor target starts at the map centre, so menu items and zooming use the centre
        // until the cursor moves.
        AppConfig.targetX = params.center.x;
        AppConfig.targetY = params.center.y;

        // A size of -1 means none was given: the height becomes the space between the top and
        // bottom bars, and the width becomes the full screen width.
        if (params.height == -1) {
            params.height = AppConfig.screenHeight - AppConfig.bottomBarHeight - AppConfig.topBarHeight;
        }
        if (params.width == -1) {
            params.width = AppConfig.screenWidth;
        }

        if (mapRenderer == null) {
            mapRenderer = new MapRenderer(this);
        }

        try { //光标显示数据初始化
            if (targetImage == null) {
                targetImage = Image.createImage("/target.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/cursor.png");
            }
            AppConfig.cursorHeight = cursorImage.getHeight();
            // cursor.png holds five frames side by side, so one frame is the image width divided
            // by five; frame 4 is shown first.
            AppConfig.cursorWidth = cursorImage.getWidth() / cursorFrames.length;

            cursorX = AppConfig.screenWidth / 2;
            cursorY = AppConfig.screenHeight / 2;

            cursorSprite = new Sprite(cursorImage, AppConfig.cursorWidth, AppConfig.cursorHeight);//用户指定帧宽和高
            cursorSprite.setFrameSequence(cursorFrames);
            cursorSprite.setFrame(4);
            cursorSprite.defineReferencePixel(AppConfig.cursorWidth / 2, AppConfig.cursorHeight / 2);
            cursorSprite.setPosition(cursorX - AppConfig.cursorWidth / 2, cursorY - AppConfig.cursorHeight / 2);

            // centerX and centerY sit inside this try, so they are only set if both cursor images
            // load.
            centerX = params.width / 2;
            centerY = params.height / 2;
        } catch (IOException e) {
        }

        try {
            guiderImage = Image.createImage("/guidercursor.png");
            guiderSprite = new Sprite(guiderImage, guiderImage.getWidth() / guiderFrames.length, guiderImage.getHeight());//用户指定帧宽和高
            guiderSprite.setFrameSequence(guiderFrames);
            // guiderFrames.length << 1 is 4, so the reference pixel is the centre of one of the
            // two frames.
            guiderSprite.defineReferencePixel(guiderImage.getWidth() / (guiderFrames.length << 1), guiderImage.getHeight() / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            gpsImage = Image.createImage("/gpscursor.png");
            // The frame width is computed with guiderFrames.length; both arrays have two entries,
            // so each frame is half the image.
            gpsSprite = new Sprite(gpsImage, gpsImage.getWidth() / guiderFrames.length, gpsImage.getHeight());//用户指定帧宽和高
            gpsSprite.setFrameSequence(gpsFrames);
            gpsSprite.defineReferencePixel(gpsImage.getWidth() / 2, gpsImage.getHeight() / 2);
            gpsSprite.setPosition(AppConfig.screenWidth / 2, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The buffer is cleared to the background before the render request, so incoming tiles
        // draw over a blank map.
        drawBackground();
        mapRenderer.render(params.center, params.width, params.height, params.zoom);
        screenWidth = AppConfig.screenWidth;
        viewHeight = AppConfig.screenHeight - AppConfig.topBarHeight - AppConfig.bottomBarHeight;
        try {
            //ZOOM IN按钮
            if (zoomInSprite == null) {
                Image zoomInImg = Image.createImage("/zoomin.png");
                zoomInSprite = new Sprite(zoomInImg, zoomInImg.getWidth() / 2, zoomInImg.getHeight());//用户指定帧宽和高
                zoomInSprite.setFrameSequence(new int[]{0, 1});
                zoomInSprite.setRefPixelPosition(0, 0);
                zoomInSprite.setPosition(10, AppConfig.topBarHeight + 10);
                zoomInSprite.setFrame(0);
                zoomInSprite.setVisible(true);
            }
            //ZOOM OUT按钮
            if (zoomOutSprite == null) {
                Image zoomOutImg = Image.createImage("/zoomout.png");
                zoomOutSprite = new Sprite(zoomOutImg, zoomOutImg.getWidth() / 2, zoomOutImg.getHeight());//用户指定帧宽和高
                zoomOutSprite.setFrameSequence(new int[]{0, 1});
                zoomOutSprite.setRefPixelPosition(0, 0);
                zoomOutSprite.setPosition(AppConfig.screenWidth - 10 - zoomOutSprite.getWidth(), AppConfig.topBarHeight + 10);
                zoomOutSprite.setFrame(0);
                zoomOutSprite.setVisible(true);
            }
        } catch (IOException e) {
        }

        try {
            Thread.sleep(300);
        } catch (InterruptedException ignore) {
        }
        // Mode 2 reaches the full-screen branch of flushView.
        flushView((byte) 2);
        AppState.mapCanvas = this;
        AppConfig.state = 3;
        // A Thread can be started only once, so later calls to start reuse the loop that is
        // already running.
        if (!updateThread.isAlive()) {
            updateThread.start();
        }
    }

    //画背景
    public final void drawBackground() {
        // Fills the whole buffer with the background colour and draws the cached download picture
        // at buffer (40, 40), which is the top-left of the visible map area.
        bufferGraphics.setColor(AppConfig.backgroundColor);
        bufferGraphics.fillRect(0, 0, params.width, params.height);
        bufferGraphics.setColor(0xa9a9a9);
        bufferGraphics.drawImage((Image) AppConfig.imageCache.get("/mapdownload.png"), 40, 40, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 地图瓦片下载完毕
     */
    public final void onImageLoaded(MapDownloadEntry tile) {
        Graphics g;
        int[] coord = null;
        int mapX = -1, mapY = -1;
        int[] drawArea;

        // The tile key is parsed into [ground x, ground y, zoom]. Tiles for any zoom other than
        // the current one are dropped, which also discards late tiles after a zoom change.
        coord = GeoUtil.parseCoords(tile.key);
        if (coord[2] != params.zoom) {
            return;
        }

        // The tile's ground offset from the centre is turned into pixels with its
        // metres-per-pixel, and the sign of y is flipped. E.g. a 240-wide buffer, 2 metres per
        // pixel and a tile 100 units left of centre gives mapX = -50 + 120 = 70.
        mapX = (int) ((coord[0] - params.center.x) / MapScale.metersPerPixel(coord[2]));
        mapY = (int) ((coord[1] - params.center.y) / MapScale.metersPerPixel(coord[2]));

        mapX += params.width / 2;
        mapY = params.height / 2 - mapY;
        // Tiles are treated as 200 pixels square. A tile lying wholly left of or above the buffer,
        // or starting past its right or bottom edge, is skipped.
        if (mapX < -200 || mapX > params.width
                || mapY < -200 || mapY > params.height) {
            return;
        }

        bufferGraphics = mapImage.getGraphics();
        bufferGraphics.drawImage(tile.icon, mapX, mapY, Graphics.TOP | Graphics.LEFT);

        // drawArea holds the tile's buffer rectangle as left, top, right, bottom.
        drawArea = new int[4];
        drawArea[0] = mapX;
        drawArea[1] = mapY;
        drawArea[2] = mapX + 200;
        drawArea[3] = mapY + 200;

        // The route, the target line and the labels are redrawn over the buffer after every tile,
        // because a new tile covers anything drawn beneath it.
        if (params.route != null) { //绘路径
            Vector points = params.route.points;
            Vector screenPoints = new Vector(32);
            int pointCount = points.size();
            for (int i = 0; i < pointCount; i++) {
                screenPoints.addElement(toScreenPoint((GeoPoint) points.elementAt(i)));
            }
            drawRoute(bufferGraphics, screenPoints);
        }

        if (params.targetPoint != null) {
            GeoPoint p1 = toScreenPoint(viewOrigin);
            GeoPoint p2 = toScreenPoint(params.targetPoint);
            int[][] xy = {{p1.x, p1.y}, {p2.x, p2.y}};
            int oldColor = bufferGraphics.getColor();
            bufferGraphics.setColor(0xff);//蓝色的
            drawThickLine(bufferGraphics, xy, 1);
            bufferGraphics.setColor(oldColor);
            drawPointLabel(bufferGraphics, params.targetPoint);
        }

        drawPointLabel(bufferGraphics, viewOrigin);

        cursorSprite.setPosition(cursorX - AppConfig.cursorWidth / 2, cursorY - AppConfig.cursorHeight / 2);

        // Nothing reaches the screen while the menu is open; the tile waits in the buffer for the
        // next flushView.
        if (!commandBar.menuOpen) {

            // The tile rectangle is converted to screen coordinates by removing the 40-pixel
            // buffer shift and adding the top bar height, then clamped to the map area. A tile
            // wholly outside the visible area is not flushed. E.g. a tile at buffer (140, 100)
            // with a 20-pixel top bar gets its top-left at screen (100, 80).
            if (drawArea[0] > params.width - 40
                    || drawArea[1] > params.height - 40
                    || drawArea[2] < 40
                    || drawArea[3] < 40) {
                return;
            }
            if (photoMode) {
                return;
            }
            if (drawArea[0] < 40) {
                drawArea[0] = 0;
            } else {
                drawArea[0] -= 40;
            }
            if (drawArea[1] < 40) {
                drawArea[1] = AppConfig.topBarHeight;
            } else {
                drawArea[1] = drawArea[1] - 40 + AppConfig.topBarHeight;
            }
            if (drawArea[2] > params.width - 40) {
                drawArea[2] = screenWidth;
            } else {
                drawArea[2] -= 40;
            }
            if (drawArea[3] > params.height - 40) {
                drawArea[3] = AppConfig.screenHeight - AppConfig.bottomBarHeight;
            } else {
                drawArea[3] = drawArea[3] - 40 + AppConfig.topBarHeight;
            }

            // Only the tile's rectangle is clipped, repainted with the controls on top, and
            // flushed, so each tile avoids a full-screen flush.
            if (!paused) {
                g = getGraphics();
                g.setClip(drawArea[0], drawArea[1], drawArea[2] - drawArea[0], drawArea[3] - drawArea[1]);

                g.drawImage(mapImage, -40, AppConfig.topBarHeight - 40, Graphics.TOP | Graphics.LEFT);
                drawControls(g);
                flushGraphics(drawArea[0], drawArea[1], drawArea[2] - drawArea[0], drawArea[3] - drawArea[1]);
            }
        }
        // The tile bitmap is released and a collection is requested, since its pixels now live in
        // mapImage.
        tile.icon = null;
        System.gc();
    }

    /**
     * 向地图数据库发出地图渲染请求
     */
    public final void redrawMap() {
        // Tiles requested here come back one at a time through onImageLoaded.
        mapRenderer.render(params.center, params.width, params.height, params.zoom);
    }

    /**
     * 地图缩小一档,在地图中心点区域图象扩大,周围环境信息减少
     */
    public final void zoomIn() {
        // Zoom index 0 is the lower limit here: the button is greyed and nothing else changes.
        if (params.zoom == 0) {
            zoomInSprite.setFrame(1);
            return;
        }
        // Pending downloads belong to the old zoom and are dropped; any that still arrive fail the
        // zoom check in onImageLoaded.
        NetworkManager.getInstance().clearQueue();
        // The cursor's offset from the screen centre is saved before recentring, because the new
        // view is centred on the cursor's target.
        int deltaX = cursorX - AppConfig.screenWidth / 2;
        int deltaY = cursorY - AppConfig.screenHeight / 2;
        cursorX = AppConfig.screenWidth / 2;
        cursorY = AppConfig.screenHeight / 2;
        cursorSprite.setPosition(cursorX - AppConfig.cursorWidth / 2, cursorY - AppConfig.cursorHeight / 2);

        // The central half-size part of the buffer is copied and passed to ImageUtil.scale with 2
        // and 1 to show a preview right away. It is shifted by twice the cursor offset: a cursor
        // 10 pixels right of centre draws the preview 20 pixels to the left.
        Image big = Image.createImage(params.width / 2, params.height / 2);
        big.getGraphics().drawImage(mapImage, -params.width / 4, -params.height / 4, (Graphics.TOP | Graphics.LEFT));
        Image newMap = ImageUtil.scale(big, 2, 1);
        drawBackground();
        bufferGraphics.drawImage(newMap, -deltaX << 1, -deltaY << 1, (Graphics.TOP | Graphics.LEFT));
        //放大时地图视口中心=放大前地图语义中心
        params.center.x = AppConfig.targetX;
        params.center.y = AppConfig.targetY;
        params.zoom = DistanceTable.previousIndex(params.zoom);

        // The preview is shown at once; redrawMap then replaces it as real tiles arrive.
        flushView((byte) 0);
        redrawMap();
    }

    /**
     * 地图放大一档,在地图中心点区域图象缩小,周围环境信息增多
     */
    public final void zoomOut() {
        // Index 14 is the upper limit.
        if (params.zoom == 14) {
            zoomOutSprite.setFrame(1);
            return;
        }
        NetworkManager.getInstance().clearQueue();
        int deltaX = cursorX - AppConfig.screenWidth / 2;
        int deltaY = cursorY - AppConfig.screenHeight / 2;
        cursorX = AppConfig.screenWidth / 2;
        cursorY = AppConfig.screenHeight / 2;
        cursorSprite.setPosition(cursorX - AppConfig.cursorWidth / 2, cursorY - AppConfig.cursorHeight / 2);

        // The whole buffer goes to ImageUtil.scale with 1 and 2 and is drawn at a quarter of the
        // buffer size minus half the cursor offset. E.g. a 240-wide buffer with the cursor 20
        // pixels right of centre puts the preview at x = 60 - 10 = 50.
        Image newMap = ImageUtil.scale(mapImage, 1, 2);
        drawBackground();
        bufferGraphics.drawImage(newMap, params.width / 4 - deltaX / 2, params.height / 4 - deltaY / 2, (Graphics.TOP | Graphics.LEFT));
        // As in zoomIn, the new centre is the cursor's target held in AppConfig.
        params.center.x = AppConfig.targetX;
        params.center.y = AppConfig.targetY;
        params.zoom = DistanceTable.nextIndex(params.zoom);

        flushView((byte) 0);
        redrawMap();
    }

    /**
     * @param keyCode 按键事件处理
     */
    protected final void keyPressed(int keyCode) {
        try {
            // A visible overlay takes every key and the whole screen is redrawn; the map and the
            // menu see nothing.
            if (overlay.isVisible()) {
                overlay.handleKey(keyCode);
                flushView((byte) 2);
                return;
            }

            //地图大背景或控件条隐藏时不处理
            if (commandBar.menuOpen || paused || gpsEnabled || photoMode) {
                getKeyStates(); //菜单、请求、GPS与拍照模式中的按键不移动地图
            }
            // With the menu closed and not paused, key -6 rebuilds the menu with fresh target
            // coordinates. Any other key is stored in lastKey for the thread waiting on lock.
            if (!commandBar.menuOpen && !paused) {

                if (keyCode == -6) {
                    rebuildMenu();
                } else if (!paused) {
                    lastKey = keyCode;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
            // In GPS or photo mode the command bar gets no keys. In every other case the bar
            // handles the key and mode 3 flushes the bar regions.
            if (gpsEnabled || photoMode) {
                return;
            }
            commandBar.handleKey(keyCode);
            flushView((byte) 3);

        } catch (Exception e) {
        }
    }

    /**
     * 绘制地图的标注点
     */
    private void drawPointLabel(Graphics g, GeoPoint p) {
        // Null points, hidden labels and empty label strings draw nothing.
        if (p == null) {
            return;
        }
        if (params.hideLabels) {
            return;
        }
        // The point is converted to buffer coordinates. The marker is anchored bottom-right at
        // half its width right of the point, so it sits centred above the point, and the label
        // starts at that same x.
        int x = toScreenPoint(p).x;
        int y = toScreenPoint(p).y;
        String label = p.label;
        if ("".equals(label)) {
            return;
        }
        drawLabel(g, label, x + targetImage.getWidth() / 2, y);
        g.drawImage(targetImage, x + targetImage.getWidth() / 2, y, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * 绘制label
     *
     * @param g     要绘制的Graphics
     * @param label label内容
     * @param x     label对应角点x,y
     * @param y
     */
    private void drawLabel(Graphics g, String label, int x, int y) {
        // The box top is the marker height above y, so the label is level with the marker's top.
        // The 1-pixel outline is drawn just outside the filled box, and both are sized from the
        // current font.
        Font oldFont = g.getFont();

        g.setColor(0xb6d0ed);
        g.fillRect(x, y - targetImage.getHeight(), g.getFont().stringWidth(label), g.getFont().getHeight());
        g.setColor(0);
        g.drawRect(x - 1, y - targetImage.getHeight() - 1, g.getFont().stringWidth(label) + 1, g.getFont().getHeight() + 1);
        g.drawString(label, x, y - targetImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        g.setFont(oldFont);
    }

    /**
     * Converts a ground point to mapImage coordinates, not screen coordinates.
     * GeoUtil.scaleFor(zoom) is used as the ground distance covered by 200 pixels, and y is
     * flipped. E.g. scaleFor 1000, a point 500 higher in x and 250 higher in y than the centre,
     * and a 240x240 buffer give (220, 70). The local centerX and centerY hide the fields of the
     * same name.
     */
    public GeoPoint toScreenPoint(GeoPoint p) {
        GeoPoint ret = new GeoPoint();
        int centerX = params.width / 2;
        int centerY = params.height / 2;
        int mofLeft = 0;
        int mofTop = 0;

        mofLeft = (p.x - params.center.x) * 200 / GeoUtil.scaleFor(params.zoom);
        mofTop = (p.y - params.center.y) * 200 / GeoUtil.scaleFor(params.zoom);
        ret.x = centerX + mofLeft;
        ret.y = centerY - mofTop;
        ret.label = p.label;
        return ret;
    }

    /**
     * 绘制路径
     *
     * @param g
     * @param points 屏幕坐标的路径点
     */
    private void drawRoute(Graphics g, Vector points) {

        GeoPoint startPoint = null, endPoint = null;
        int size = points.size();
        int indexStart = 0, indexEnd = 0;
        boolean useLastPoint = true;

        // Each pair of neighbouring points becomes one segment. When drawThickLine fails, as it
        // does for a zero-length segment, useLastPoint turns false and the next segment keeps the
        // same start index, so repeated points are passed over without breaking the route.
        for (int i = 0; i < size; i++) {

            if (i < points.size() - 1) {
                if (!useLastPoint) { //上一段未能绘制时保留原起点
                    indexEnd = i + 1;
                } else {
                    indexStart = i;
                    indexEnd = i + 1;
                }
                startPoint = (GeoPoint) points.elementAt(indexStart);
                endPoint = (GeoPoint) points.elementAt(indexEnd);
                g.setColor(0xff);//蓝色的
                int model = 0;
                // Style "real" gives a solid stroke and "broken" a dotted one; any other value
                // leaves 0, which is the value of Graphics.SOLID.
                if (params.route.style.equalsIgnoreCase("real")) {
                    model = Graphics.SOLID;
                } else if (params.route.style.equalsIgnoreCase("broken")) {
                    model = Graphics.DOTTED;
                }
                g.setStrokeStyle(model);

                int[][] xy = {{startPoint.x, startPoint.y}, {endPoint.x, endPoint.y}};
                useLastPoint = drawThickLine(g, xy, 1);

                g.setColor(0xff);//蓝色的
                g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            }
        }

        // The stroke is set back to solid so later drawing with this Graphics is not dotted.
        g.setStrokeStyle(Graphics.SOLID);
        //画直线上的标注点与标注信息
        size = points.size();
        GeoPoint p = null;
        int targetX = 0, targetY = 0;
        // Font.getFont(0, 0, 8) is the small plain system font; it sets both the label width
        // checks and the size of drawLabel's box.
        Font font = Font.getFont(0, 0, 8);
        g.setFont(font);
        for (int i = 0; i < size; i++) {

            // Intermediate points are labelled only at zoom indices 0 to 3; the first and last
            // points are always considered.
            if (i != 0 && i != size - 1 && params.zoom >= 4) {//缩放级别不小于4时只显示起点终点
                continue;
            }
            p = (GeoPoint) points.elementAt(i);
            String label = p.label;
            if ("".equals(label)) {
                continue;
            }
            int labelWidth = font.stringWidth(label);
            // Labels whose box ends left of x 0, or whose point lies past the buffer width, are
            // skipped; the vertical bounds include the top bar height.
            if (p.x + labelWidth + targetImage.getWidth() / 2 < 0) {
                continue;
            }
            if (p.x > params.width) {
                continue;
            }
            if (p.y < AppConfig.topBarHeight || p.y > params.height + AppConfig.topBarHeight) {
                continue;
            }
            label = p.label;
            targetX = p.x + targetImage.getWidth() / 2;
            targetY = p.y;
            drawLabel(g, label, targetX, targetY);
            g.drawImage(targetImage, p.x + targetImage.getWidth() / 2, p.y, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Draws a segment as a filled four-sided shape made of two triangles, offset by (base_x,
     * base_y) at each end. Integer division makes each offset -1, 0 or 1, and 0 is raised to 1, so
     * the band is about two pixels wide. E.g. (0,0) to (10,0) gives base (1, -1) and corners
     * (11,1), (9,-1), (-1,-1), (1,1). Ends that coincide make length 0, so the division throws and
     * false is returned.
     */
    private static boolean drawThickLine(Graphics g, int[][] xy, int brush) {
        int x1, y1, x2, y2, base_x, base_y;
        int length = 0;
        try {
            x1 = xy[0][0];
            y1 = xy[0][1];
            x2 = xy[1][0];
            y2 = xy[1][1];
            length = (int) Math.sqrt((y1 - y2) * (y1 - y2)
                    + (x1 - x2) * (x1 - x2));
            base_x = (y1 - y2) / length;
            base_y = (x1 - x2) / length;
            if (base_x == 0) {
                base_x = 1;
            }
            if (base_y == 0) {
                base_y = 1;
            }

            //画填充多边形
            int x11, y11, x22, y22;
            x11 = x2 + base_x;
            y11 = y2 - base_y;
            x22 = x2 - base_x;
            y22 = y2 + base_y;

            int x33, y33, x44, y44;
            x33 = x1 - base_x;
            y33 = y1 + base_y;
            x44 = x1 + base_x;
            y44 = y1 - base_y;
            g.fillTriangle(x11, y11, x22, y22, x33, y33);
            g.fillTriangle(x11, y11, x33, y33, x44, y44);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据光标屏幕位置计算目标点大地坐标
     */
    void updateTarget(int x, int y) {
        // The reverse of toScreenPoint, but measured from the screen centre: the offset times
        // scaleFor(zoom) / 200 is added to params.center, with y flipped. E.g. scaleFor 1000 and a
        // cursor 20 pixels right of centre give targetX = center.x + 100. zoomIn, zoomOut and
        // rebuildMenu read the result.
        int dx = (x - AppConfig.screenWidth / 2) * GeoUtil.scaleFor(params.zoom) / 200;
        int dy = (y - AppConfig.screenHeight / 2) * GeoUtil.scaleFor(params.zoom) / 200;
        AppConfig.targetX = params.center.x + dx;
        AppConfig.targetY = params.center.y - dy;
    }

    /**
     * 重建菜单
     */
    private void rebuildMenu() {
        // The command bar is cleared and refilled on every call. FormData items are created once
        // and reused; items that carry a position are reset and given the current target and route
        // parameters each time.
        commandBar.selectedItem = null;
        if (commandBar.itemList != null) {
            commandBar.itemList.removeAllElements();
        }
        commandBar.menuOpen = false;
        // Only one of the GPS on and off entries is added, chosen by gpsEnabled.
        if (gpsOnItem == null) {
            gpsOnItem = new FormData("\u5f00\u542fGPS\u5b9a\u4f4d(0)", 3, 1, 1, "inner::opengps", "");
        }
        if (!this.gpsEnabled) {
            commandBar.addItem(gpsOnItem);
        }
        if (gpsOffItem == null) {
            gpsOffItem = new FormData("\u5173\u95edGPS\u5b9a\u4f4d(0)", 3, 1, 1, "inner::closegps", "");
        }
        if (this.gpsEnabled) {
            commandBar.addItem(gpsOffItem);
        }

        // The photo entry is rebuilt on every call while a photo is set, so its path follows
        // params.photo; with no photo it is made once, using the default path.
        if (photoItem == null || params.photo != null) { //照片的目录随所示照片
            if (params.photo != null) {
                photoItem = new FormData("\u6d4f\u89c8\u7167\u7247", 3, 1, 1, "inner::viewphoto|path:" + params.photo.name, "");
            } else {
                photoItem = new FormData("\u6d4f\u89c8\u7167\u7247", 3, 1, 1, "inner::viewphoto|path:" + AppConfig.defaultPhotoPath, "");
            }
        }
        commandBar.addItem(photoItem);

        if (sendMmsItem == null) {
            sendMmsItem = new FormData("\u53d1\u9001\u5730\u56fe\u5f69\u4fe1", null, 3, 1, 3, "inner::sendMMS");
            sendMmsItem.owner = this;
        }
        commandBar.addItem(sendMmsItem);

        if (detailItem == null) {
            detailItem = new FormData("\u8be6\u7ec6\u4fe1\u606f", null, 3, 1, 3, "inner::describe info|url:/servlet/POIGCDetailServlet", "POST");
            GeoPoint position = new GeoPoint();
            position.x = AppConfig.targetX;
            position.y = AppConfig.targetY;
            detailItem.position = position;
            detailItem.setParamName("entry");
            detailItem.setParamValue(params.source);
            addRouteItems(detailItem); //所有命令附加路径信息
        } else {
            detailItem.reset();
            detailItem.position.x = AppConfig.targetX;
            detailItem.position.y = AppConfig.targetY;
            detailItem.setParamName("entry");
            detailItem.setParamValue(params.source);
            addRouteItems(detailItem);
        }
        commandBar.addItem(detailItem);

        // The route commands depend on params: the homepage source gets search, start and end.
        // Otherwise startFirst "yes" adds only start, or else endFirst "yes" adds only end.
        if ("homepage".equals(params.source)) { //仅主页服务支持查找附近设施,设定路径
            if (searchItem == null) {
                searchItem = new FormData("\u67e5\u627e\u9644\u8fd1\u8bbe\u65bd", null, 3, 1, 3, "inner::search around|url:/servlet/LocalSearchAreaHomeServlet", "POST");
                searchItem.setParamName("gcLngLat");
                // Names and values are set as consecutive pairs: first the target as "x,y", then
                // the source under the name entry.
                String gcLngLat = String.valueOf(AppConfig.targetX) + "," + String.valueOf(AppConfig.targetY);
                searchItem.setParamValue(gcLngLat);
                searchItem.setParamName("entry");
                searchItem.setParamValue(params.source);
            } else {
                searchItem.reset();
                //需要加入当前点坐标
                searchItem.setParamName("gcLngLat");
                String gcLngLat = String.valueOf(AppConfig.targetX) + "," + String.valueOf(AppConfig.targetY);
                searchItem.setParamValue(gcLngLat);
                searchItem.setParamName("entry");
                searchItem.setParamValue(params.source);
            }
            commandBar.addItem(searchItem);

            if (startItem == null) {
                startItem = new FormData("\u8bbe\u4e3a\u8d77\u70b9", null, 3, 1, 3, "inner::set startpoint|url:/servlet/GuiderMgrHome");
                GeoPoint position = new GeoPoint();
                position.x = AppConfig.targetX;
                position.y = AppConfig.targetY;
                startItem.position = position;
                addRouteItems(startItem);
            } else {
                startItem.reset();
                startItem.position.x = AppConfig.targetX;
                startItem.position.y = AppConfig.targetY;
                addRouteItems(startItem);
            }
            commandBar.addItem(startItem);

            if (endItem == null) {
                endItem = new FormData("\u8bbe\u4e3a\u7ec8\u70b9", null, 3, 1, 3, "inner::set endpoint|url:/servlet/GuiderMgrHome");
                GeoPoint position = new GeoPoint();
                position.x = AppConfig.targetX;
                position.y = AppConfig.targetY;
                endItem.position = position;
                addRouteItems(endItem);
            } else {
                endItem.reset();
                endItem.position.x = AppConfig.targetX;
                endItem.position.y = AppConfig.targetY;
                addRouteItems(endItem);
            }
            commandBar.addItem(endItem);
        } else if ("yes".equals(params.startFirst)) {
            if (startItem == null) {
                startItem = new FormData("\u8bbe\u4e3a\u8d77\u70b9", null, 3, 1, 3, "inner::set startpoint|url:/servlet/GuiderMgrHome");
                GeoPoint position = new GeoPoint();
                position.x = AppConfig.targetX;
                position.y = AppConfig.targetY;
                startItem.position = position;
                addRouteItems(startItem);
            } else {
                startItem.reset();
                startItem.position.x = AppConfig.targetX;
                startItem.position.y = AppConfig.targetY;
                addRouteItems(startItem);
            }
            commandBar.addItem(startItem);
        } else if ("yes".equals(params.endFirst)) {
            if (endItem == null) {
                endItem = new FormData("\u8bbe\u4e3a\u7ec8\u70b9", null, 3, 1, 3, "inner::set endpoint|url:/servlet/GuiderMgrHome");
                GeoPoint position = new GeoPoint();
                position.x = AppConfig.targetX;
                position.y = AppConfig.targetY;
                endItem.position = position;
                addRouteItems(endItem);
            } else {
                endItem.reset();
                endItem.position.x = AppConfig.targetX;
                endItem.position.y = AppConfig.targetY;
                addRouteItems(endItem);
            }
            commandBar.addItem(endItem);
        }
        if (zoomInItem == null) {
            zoomInItem = new FormData("\u653e\u5927(1)", null, 3, 1, 3, "inner::zoom in");
            zoomInItem.owner = this;
        }
        commandBar.addItem(zoomInItem);

        if (zoomOutItem == null) {
            zoomOutItem = new FormData("\u7f29\u5c0f(3)", null, 3, 1, 3, "inner::zoom out");
            zoomOutItem.owner = this;
        }
        commandBar.addItem(zoomOutItem);
        // Back and home appear in the list only when history is not empty.
        if (!AppConfig.history.isEmpty()) {
            if (backTopItem == null) {
                backTopItem = new FormData("\u540e\u9000", null, 3, 1, 3, "inner::return top");
            }
            commandBar.addItem(backTopItem);

            if (homeItem == null) {
                homeItem = new FormData("\u56de\u83dc\u5355", null, 3, 1, 3, "inner::return homepage");
            }
            commandBar.addItem(homeItem);
        }
        if (backItemBar == null) {
            backItemBar = new FormData("\u540e\u9000", null, 1, 1, 3, "inner::return top");
        }
        if (homeItemBar == null) {
            homeItemBar = new FormData("\u56de\u83dc\u5355", null, 1, 1, 3, "inner::return homepage");
        }

        // The bar entries carry the same two commands; history decides which one is inserted and
        // which is added. layout runs only after every item is in place.
        if (!AppConfig.history.isEmpty()) {
            commandBar.insertItem(homeItemBar);
            commandBar.addItem(backItemBar);
        } else {
            commandBar.insertItem(backItemBar);
            commandBar.addItem(homeItemBar);
        }

        commandBar.layout();
        commandBar.stopItem = stopItem;
    }

    /**
     * Creates the top title item; it must exist before the first drawControls, which paints
     * mapBrowser.
     */
    public final void loadMapBrowser() {
        WidgetFactory factory = WidgetFactory.getInstance();
        mapBrowser = (IconItem) factory.createIconItem(null, "\u5730\u56fe\u6d4f\u89c8");
    }

    /**
     * Appends each route parameter that is not empty. The guider parameters depend on the command
     * text in item.url: end-point items get startGuider, start-point items get endGuider, and all
     * other items get both.
     */
    private void addRouteItems(FormData item) {
        if (!"".equals(params.carRoute)) {
            item.setParamName("car");
            item.setParamValue(params.carRoute);
        }
        if (!"".equals(params.busRoute)) {
            item.setParamName("bus");
            item.setParamValue(params.busRoute);
        }
        if (!"".equals(params.startFirst)) {
            item.setParamName("startFirst");
            item.setParamValue(params.startFirst);
        }
        if (!"".equals(params.endFirst)) {
            item.setParamName("endFirst");
            item.setParamValue(params.endFirst);
        }
        if (item.url.indexOf("set endpoint") != -1) { //设置目的地图,增加出发点参数
            if (!"".equals(params.startGuider)) {
                item.setParamName("startGuider");
                item.setParamValue(params.startGuider);
            }
        } else {
            if (item.url.indexOf("set startpoint") != -1) { //设置出发地点,增加目的点参数
                if (!"".equals(params.endGuider)) {
                    item.setParamName("endGuider");
                    item.setParamValue(params.endGuider);
                }
            } else {
                if (!"".equals(params.startGuider)) {
                    item.setParamName("startGuider");
                    item.setParamValue(params.startGuider);
                }
                if (!"".equals(params.endGuider)) {
                    item.setParamName("endGuider");
                    item.setParamValue(params.endGuider);
                }
            }
        }
    }

    /**
     * Repaints from mapImage and the controls, then pushes part of the screen: mode 0 the map
     * area, mode 1 a box twice the cursor size around the cursor, mode 3 the command bar column
     * plus the bottom bar, any other mode the whole screen. The top bar is always flushed last.
     */
    public void flushView(byte mode) {
        Graphics g = getGraphics();

        if (!(overlay.isVisible() && photoMode)) { //对话框激活且处于照片模式时不重绘地图
            // The blit is clipped to the map area so the bars are not covered.
            g.setClip(0, AppConfig.topBarHeight, screenWidth, viewHeight);
            g.drawImage(mapImage, -40, AppConfig.topBarHeight - 40, (Graphics.TOP | Graphics.LEFT));
        }
        drawControls(g);
        if (mode == 0) {
            flushGraphics(0, AppConfig.topBarHeight, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.topBarHeight - AppConfig.bottomBarHeight);
        } else if (mode == 1) {//cursor窗口刷新
            // The cursor box is clamped at the left edge and at the top bar, but its size is kept.
            // E.g. cursorX 5 with a 16-pixel frame flushes x 0 to 32.
            int uX = cursorX - AppConfig.cursorWidth;
            int uWidth = 2 * AppConfig.cursorWidth;
            int uY = cursorY - AppConfig.cursorHeight;
            int uHeight = 2 * AppConfig.cursorHeight;
            if (uX < 0) {
                uX = 0;
            }
            if (uY < AppConfig.topBarHeight) {
                uY = AppConfig.topBarHeight;
            }
            flushGraphics(uX, uY, uWidth, uHeight);
        } else if (mode == 3) {
            // The bar column starts 5 pixels above the screen and is flushed 10 pixels taller.
            int x = 0;
            int y = 0 - 5;
            int w = AppConfig.commandBarWidth;
            int h = AppConfig.screenHeight - AppConfig.bottomBarHeight;
            flushGraphics(x, y, w, h + 10);
            flushGraphics(0, AppConfig.screenHeight - AppConfig.bottomBarHeight, AppConfig.screenWidth, AppConfig.bottomBarHeight);
        } else {
            flushGraphics();
        }

        flushGraphics(0, 0, AppConfig.screenWidth, AppConfig.topBarHeight);
    }

    /**
     * 绘制控件
     */
    private void drawControls(Graphics g) {
        int x = 0, y = 0;
        String message = null;

        // The zoom buttons show frame 1 at their limit (0 for in, 14 for out) or while GPS is on,
        // and frame 0 otherwise. Each sprite is painted under its own clip, because earlier
        // drawing leaves a different clip set.
        if (params.zoom != 0 && gpsEnabled == false) {
            zoomInSprite.setFrame(0);
        } else {
            zoomInSprite.setFrame(1);
        }
        g.setClip(zoomInSprite.getX(), zoomInSprite.getY(), zoomInSprite.getWidth(), zoomInSprite.getHeight());
        zoomInSprite.paint(g);

        if (params.zoom != 14 && gpsEnabled == false) {
            zoomOutSprite.setFrame(0);
        } else {
            zoomOutSprite.setFrame(1);
        }
        g.setClip(zoomOutSprite.getX(), zoomOutSprite.getY(), zoomOutSprite.getWidth(), zoomOutSprite.getHeight());
        zoomOutSprite.paint(g);
        // The scale bar is a 42-pixel bracket at (hudX, hudY), with the DistanceTable label for
        // the current zoom centred above it; the clip covers the bar and one font height above it.
        g.setClip(hudX - 10, hudY - g.getFont().getHeight(), AppConfig.screenWidth - hudX + 10, AppConfig.screenHeight - AppConfig.bottomBarHeight - hudY + g.getFont().getHeight());
        y = hudY;
        x = hudX;
        message = DistanceTable.getDistanceLabel(String.valueOf(params.zoom));
        Font font = g.getFont();
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(0);
        g.fillRect(x, y, 2, 5);
        g.fillRect(x, y + 5, 42, 2);
        g.fillRect(x + 40, y, 2, 5);
        g.drawString(message, x + (42 - g.getFont().stringWidth(message)) / 2, y + 5 - g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        // The GPS marker and status are passed to drawGpsPosition on every paint; that method
        // decides what shows.
        drawGpsPosition(g, 0, 0);
        if (!paused && !gpsEnabled) {//暂停 开启GPS时不显示游标
            g.setClip(cursorX - AppConfig.cursorWidth / 2, cursorY - AppConfig.cursorHeight / 2, cursorSprite.getWidth(), cursorSprite.getHeight());
            cursorSprite.paint(g);
        }
        //绘照片预览
        if (params.photo != null && params.photo.image != null && params.photo.longitude != 0 && params.photo.latitude != 0) {
            drawPhotoPreview(g, 0, 0);
        }
        // While paused, the progress bar is painted over the map.
        if (paused) {
            g.setClip(0, AppConfig.screenHeight * 45 / 100, AppConfig.screenWidth, AppConfig.screenHeight * 15 / 100);
            progressBar.paint(g);
        }
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.topBarHeight);
        mapBrowser.paint(g);

        // GPS sprite frames: frame 1 while searching or unable to connect, frame 0 once located,
        // and cycling frames while locating or temporarily lost.
        if (gpsEnabled) {
            gpsSprite.setVisible(true);
            if (this.gpsStatus == -1) { //正在查找GPS服务器
                gpsSprite.setFrame(1);
            } else if (this.gpsStatus == 2) { //GPS无法连接
                gpsSprite.setFrame(1);
            } else if (this.gpsStatus == 1) { //已定位
                gpsSprite.setFrame(0);
            } else if (this.gpsStatus == 0 || this.gpsStatus == 3) {//正在定位; 暂时无法定位
                gpsSprite.nextFrame();
            }
            gpsSprite.paint(g);
        }
        // An open menu is clipped to the whole screen plus 5 pixels above and below. A closed menu
        // is clipped to the bottom bar and shown grey in photo or GPS mode.
        if (commandBar.menuOpen) {
            g.setClip(0, 0 - 5, this.screenWidth, AppConfig.screenHeight + 10);
        } else {
            if (!photoMode && !gpsEnabled) {
                commandBar.setColor(0xffffff);
            } else {
                commandBar.setColor(0x808080);
            }

            g.setClip(0, AppConfig.screenHeight - AppConfig.bottomBarHeight, AppConfig.screenWidth, AppConfig.bottomBarHeight);
        }
        commandBar.paint(g);

        //绘对话框
        if (overlay.isVisible()) {
            g.setClip(overlay.getX(), overlay.getY(), overlay.getWidth(), overlay.getHeight());
            // A dirty overlay is painted once into an image at origin 0,0. It is then drawn
            // centred through ImageUtil.scale with i and 4 for i from 1 to 3, flushing each step.
            // Afterwards it is moved to the screen centre and marked clean, so this sequence runs
            // once per change.
            if (overlay.isDirty()) {
                Image bg = Image.createImage(overlay.getWidth(), overlay.getHeight());
                overlay.setX(0);
                overlay.setY(0);
                overlay.paint(bg.getGraphics());
                Image zoom = null;
                for (int i = 1; i < 4; i++) {
                    zoom = ImageUtil.scale(bg, i, 4);
                    g.drawImage(zoom, (AppConfig.screenWidth - zoom.getWidth()) / 2, (AppConfig.screenHeight - zoom.getHeight()) / 2, (Graphics.TOP | Graphics.LEFT));
                    flushGraphics((AppConfig.screenWidth - zoom.getWidth()) / 2, (AppConfig.screenHeight - zoom.getHeight()) / 2, zoom.getWidth(), zoom.getHeight());
                }
                overlay.setX((AppConfig.screenWidth - bg.getWidth()) / 2);
                overlay.setY((AppConfig.screenHeight - bg.getHeight()) / 2);
                overlay.setDirty(false);
            }
            overlay.paint(g);
            // The map area is flushed here as well as by the caller.
            flushGraphics(0, AppConfig.topBarHeight, screenWidth, viewHeight);
        }
    }

    /**
     * Sets the bar's progress and redraws the whole screen; the bar is visible only while paused.
     */
    public final void updateProgress(int value, int total) {
        progressBar.setTiming(value, total);
        this.flushView((byte) 2);
    }

    private void drawPhotoPreview(Graphics g, int x, int y) {
        Image photo = params.photo.image;
        Image icon = params.photo.icon;
        Image largeFrame = (Image) AppConfig.imageCache.get("/photoframe_d.png");
        Image smallFrame = (Image) AppConfig.imageCache.get("/photoframe_x.png");
        // The photo's longitude and latitude are passed to toScreenPoint as x and y.
        GeoPoint pos = this.toScreenPoint(new GeoPoint(params.photo.longitude, params.photo.latitude, null));
        pos.x = pos.x - 40; //地图缓冲坐标换为屏幕坐标, 同drawGpsPosition
        pos.y = pos.y - 40 + AppConfig.topBarHeight;
        // y shifts all drawing vertically; captureView passes minus the top bar height so it can
        // draw into an image that has no top bar.
        g.setClip(0, AppConfig.topBarHeight + y, screenWidth, viewHeight);
        g.drawImage(targetImage, pos.x - targetImage.getWidth() / 2, pos.y + y, Graphics.RIGHT | Graphics.BOTTOM);
        // When not in photo mode, or when the thumbnail would fall wholly outside the map area,
        // photo mode ends, the cursor is shown again, and a small framed thumbnail is drawn beside
        // the marker. Otherwise the screen is dimmed and the full photo is shown centred in the
        // large frame.
        if (!photoMode || (pos.x - targetImage.getWidth() / 2 + 30 + icon.getWidth() <= 0)
                || (pos.x - targetImage.getWidth() / 2 + 30 >= AppConfig.screenWidth)
                || (pos.y - targetImage.getHeight() + 10 + y + icon.getHeight() <= AppConfig.topBarHeight)
                || ((pos.y - targetImage.getHeight() + 10 + y) >= (AppConfig.screenHeight - AppConfig.bottomBarHeight))) {
            if (photoMode) {
                photoMode = false;
                this.cursorSprite.setVisible(true);
            }
            g.setColor(0xd1d1d1);
            g.drawImage(smallFrame, pos.x - targetImage.getWidth() / 2 - 5, pos.y - smallFrame.getHeight() / 2 + y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(icon, pos.x - targetImage.getWidth() / 2 - 5 + 30, pos.y - smallFrame.getHeight() / 2 + y + 10, Graphics.TOP | Graphics.LEFT);
            g.drawRect(pos.x - targetImage.getWidth() / 2 - 5 + 30 - 1, pos.y - smallFrame.getHeight() / 2 + y + 10 - 1, icon.getWidth() + 1, icon.getHeight() + 1);
        } else {
            //半透明遮罩,每行使用同一行数据
            int[] mask = new int[AppConfig.screenWidth];
            for (int i = 0; i < mask.length; i++) {
                mask[i] = 0x9a181818;
            }
            g.drawRGB(mask, 0, 0, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight, true);
            g.setColor(0xd1d1d1);
            g.drawImage(largeFrame, AppConfig.screenWidth / 2 - largeFrame.getWidth() / 2, AppConfig.screenHeight / 2 - largeFrame.getHeight() / 2 + y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(photo, AppConfig.screenWidth / 2 - photo.getWidth() / 2, AppConfig.screenHeight / 2 - photo.getHeight() / 2 + y, Graphics.TOP | Graphics.LEFT);
            g.drawRect(AppConfig.screenWidth / 2 - photo.getWidth() / 2 - 1, AppConfig.screenHeight / 2 - photo.getHeight() / 2 + y - 1, photo.getWidth() + 1, photo.getHeight() + 1);
        }

    }

    public final void stopGps() {
        // Turns GPS display off: the status goes back to searching (-1), the cursor is shown, the
        // GPS sprite is hidden, the redraw task is cancelled and cleared, and the whole screen is
        // redrawn.
        this.gpsEnabled = false;
        this.gpsStatus = -1;
        this.cursorSprite.setVisible(true);
        this.gpsSprite.setVisible(false);
        if (this.redrawTask != null) this.redrawTask.cancel();
        this.redrawTask = null;
        this.flushView((byte) 2);
        super.showNotify();
    }

    public final void startGps() {
        // Hides the cursor and shows the GPS sprite, then hands an ActionTask on this canvas's
        // Graphics to TaskScheduler with 500 and runs it once immediately.
        this.gpsEnabled = true;
        this.cursorSprite.setVisible(false);
        this.gpsSprite.setVisible(true);
        this.redrawTask = TaskScheduler.getInstance().schedule(new ActionTask(this, getGraphics()), 500);
        redrawTask.run();
        this.flushView((byte) 2);
    }

    /**
     * GPS位置的重绘
     *
     * @param y 纵向偏移
     */
    private void drawGpsPosition(Graphics g, int x, int y) {
        // guiderPoint is converted to buffer coordinates and then to screen coordinates, using the
        // same 40-pixel and top bar shift as the map blit.
        GeoPoint coords = this.toScreenPoint(this.guiderPoint);
        g.setClip(0, y, AppConfig.screenWidth, AppConfig.screenHeight);
        coords.y = coords.y - 40 + AppConfig.topBarHeight;
        coords.x = coords.x - 40;
        // With GPS on, a two-line rounded box above the bottom bar shows the message for gpsStatus
        // and a fixed key tip; the box is as wide as the wider of the two strings. At status 1 the
        // message is the speed, truncated to an integer.
        if (gpsEnabled) {//绘制gps状态
            String statusMsg = "";
            if (gpsStatus == -1) {
                statusMsg = "\u6b63\u5728\u67e5\u627eGPS\u670d\u52a1...";
            } else if (gpsStatus == 0) {
                statusMsg = "\u6b63\u5728\u5b9a\u4f4d...";
            } else if (gpsStatus == 1) {
                statusMsg = ((int) gpsSpeed) + "\u516c\u91cc/\u5c0f\u65f6";
            } else if (gpsStatus == 2) {
                statusMsg = "GPS\u65e0\u6cd5\u8fde\u63a5";
            } else if (gpsStatus == 3) {
                statusMsg = "\u6682\u65f6\u65e0\u6cd5\u5b9a\u4f4d";
            }
            Font f = g.getFont();
            g.setFont(Font.getFont(0, 1, 8));
            int beginPoint = 5;
            g.setColor(0xcdcdcd);
            int width = g.getFont().stringWidth(statusMsg);
            String tip = "\u63090\u952e\u5207\u6362GPS\u72b6\u6001";
            if (width > g.getFont().stringWidth(tip)) {
                width = width;
            } else {
                width = g.getFont().stringWidth(tip);
            }
            int height = g.getFont().getHeight();
            g.fillRoundRect(beginPoint, AppConfig.screenHeight - AppConfig.bottomBarHeight - (height << 1) - beginPoint + y, width + beginPoint * 2, height << 1, 5, 5);
            g.drawRoundRect(beginPoint, AppConfig.screenHeight - AppConfig.bottomBarHeight - (height << 1) - beginPoint + y, width + beginPoint * 2, height << 1, 5, 5);

            g.setColor(0x515151);
            g.drawString(statusMsg, beginPoint * 2, AppConfig.screenHeight - AppConfig.bottomBarHeight - height - beginPoint + y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(tip, beginPoint * 2, AppConfig.screenHeight - AppConfig.bottomBarHeight - beginPoint + y, Graphics.LEFT | Graphics.BOTTOM);

            g.setFont(f);
        }
        guiderSprite.setPosition(coords.x - guiderImage.getWidth() / (guiderFrames.length << 1), coords.y - guiderImage.getHeight() / 2);
        // Only with a fix (status 1) are the accuracy circle, heading arrow and animated marker
        // drawn. The circle's diameter is a speed width (250 below 15, 50 below 30, 30 from 30 up)
        // times a zoom factor (40, 20, 16, 8 for zoom 0 to 3), divided by 100. E.g. speed 20 at
        // zoom 1 gives 50 * 20 / 100 = 10 pixels; above zoom 3 there is no circle.
        if (gpsStatus == 1) {
            int speed = (int) gpsSpeed;
            int iWidth = 0;
            int scale = 0;
            int currentLevel = params.zoom;
            int currentWidth = 0;
            if (currentLevel > 3) {
                currentWidth = 0;
            } else {
                if (speed < 15 && speed >= 0) {
                    iWidth = 250;
                } else if (speed < 30 && speed >= 15) {
                    iWidth = 50;
                } else if (speed >= 30) {
                    iWidth = 30;
                }
                if (currentLevel == 0) {
                    scale = 40;
                } else if (currentLevel == 1) {
                    scale = 20;
                } else if (currentLevel == 2) {
                    scale = 16;
                } else if (currentLevel == 3) {
                    scale = 8;
                }
                currentWidth = iWidth * scale / 100;
            }
            //建议显示精度圆
            g.setClip(coords.x - 20 - currentWidth / 2, coords.y - 20 - currentWidth / 2, coords.x + 20 + currentWidth / 2, coords.y + 20 + currentWidth / 2);
            if (currentWidth != 0) {
                g.setColor(0x494949);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawArc(coords.x - currentWidth / 2, coords.y - currentWidth / 2 + y, currentWidth, currentWidth, 0, 360);
            }
            //红色航向箭头
            g.setColor(0xf00000);
            // The bearing is converted from degrees to radians; the arrow is a triangle whose
            // points (-6,-14), (0,-20) and (6,-14) are rotated about the marker.
            float arc = gpsBearing * 0.017453292F;
            rotatePoint(arc, 0, -14);
            int[] left = rotatePoint(arc, -6, -14);
            int[] tip = rotatePoint(arc, 0, -20);
            int[] right = rotatePoint(arc, 6, -14);
            g.fillTriangle(coords.x + left[0], coords.y + y + left[1], coords.x + tip[0], coords.y + y + tip[1], coords.x + right[0], coords.y + y + right[1]);
            guiderSprite.nextFrame();
            guiderSprite.paint(g);
        } else {
            // With no fix and GPS off, the guider marker is still drawn, held still at frame 0.
            if (!gpsEnabled) {
                g.setClip(coords.x - 10, coords.y - 10, coords.x + 10, coords.y + 10);
                guiderSprite.setFrame(0);
                guiderSprite.paint(g);
            }
        }
    }

    /**
     * Rotates (x, y) in screen space: arc 0 keeps a point above the centre pointing up, and a
     * growing arc turns it clockwise. E.g. (0, -20) stays (0, -20) at arc 0 and becomes (20, 0) at
     * a quarter turn.
     */
    private static int[] rotatePoint(double arc, int x, int y) {
        int[] xy = new int[2];
        xy[0] = -(int) (x * Math.cos(arc) + y * Math.sin(arc));
        xy[1] = (int) (-x * Math.sin(arc) + y * Math.cos(arc));
        return xy;
    }

    /**
     * Builds an image of the map area alone: the buffer is drawn with the same 40-pixel shift but
     * no top bar. The photo and GPS markers follow, with y set to minus the top bar height to
     * cancel the top bar offset those methods add. Controls, cursor and menus are left out.
     */
    public final Image captureView() {
        Image img = Image.createImage(screenWidth, viewHeight);
        Graphics g = img.getGraphics();
        g.drawImage(mapImage, -40, -40, (Graphics.TOP | Graphics.LEFT));
        if (params.photo != null && params.photo.image != null && params.photo.longitude != 0 && params.photo.latitude != 0) {
            drawPhotoPreview(g, 0, -AppConfig.topBarHeight);
        }
        drawGpsPosition(g, 0, -AppConfig.topBarHeight);
        return img;
    }

    public final void showNotify() {
        super.showNotify();
    }
}
