/*
 * Holder for a decoding frame's bounds, component tiles, sampling maxima and MCU grid, tied to one
 * BackBuffer.
 */
package unnamed;

public final class LayoutBox {
    int left;
    int top;
    int right;
    int bottom;

    Tile[] components;

    /** JPEG帧: 边界为图像范围, components为各颜色分量; 最大采样因子与MCU的列数、行数 */
    int maxH;
    int maxV;
    int mcusX;
    int mcusY;

    final BackBuffer decoder;

    public LayoutBox(BackBuffer buffer) {
        decoder = buffer;
    }
}
