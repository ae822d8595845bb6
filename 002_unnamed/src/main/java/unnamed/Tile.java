package unnamed;

public final class Tile {
    int z;
    int x;
    int y;

    public Tile(BackBuffer bb) {
    }


}
