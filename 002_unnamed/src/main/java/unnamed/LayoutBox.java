package unnamed;

public final class LayoutBox {
    int left;
    int top;
    int right;
    int bottom;

    Tile[] tiles;

    final BackBuffer canvas;

    public LayoutBox(BackBuffer buffer) {
        canvas = buffer;
    }
}
