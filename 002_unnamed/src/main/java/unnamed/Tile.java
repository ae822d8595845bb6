/*
 * Holds the fields of one colour component; the constructor stores nothing, so every field starts
 * at zero or null.
 */
package unnamed;

public final class Tile {
    int id;
    int hSampling;
    int vSampling;

    /** JPEG颜色分量: id为分量号, hSampling/vSampling为水平/垂直采样因子; 以下为量化表号, DC/AC哈夫曼表号, DC预测值和解码后的样本平面 */
    int quantTable;
    int dcTable;
    int acTable;
    int pred;
    byte[] plane;
    int planeWidth;

    public Tile(BackBuffer bb) {
    }


}
