package unnamed;

public final class LayoutBox {
    int left;
    int top;
    int right;
    int bottom;

    Tile[] tiles;

    /** JPEG帧: 边界为图像范围, tiles为各颜色分量; 最大采样因子与MCU的列数、行数 */
    int maxH;
    int maxV;
    int mcusX;
    int mcusY;

    final BackBuffer canvas;

    public LayoutBox(BackBuffer buffer) {
        canvas = buffer;
    }
}
