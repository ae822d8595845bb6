/*
 * Wraps the stream in a section reader, takes the first data block stored under one section tag,
 * and has a result parser fill a new directory registry with it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class DataLoader {

    public static DirectoryRegistry load(InputStream in) {
        BufferedStreamReader reader = new BufferedStreamReader(in);
        return parseStream(reader);
    }

    private static DirectoryRegistry parseStream(BufferedStreamReader reader) {
        DirectoryRegistry registry = new DirectoryRegistry();
 
        try {
            // first entry stored under the map section tag 0xE1
            Vector entries = (Vector) reader.sectionIndex.sections.get(new Byte((byte) 0xE1));
            // A missing or empty section gives null data, which still goes to the parser.
            byte[] data = entries != null && entries.size() > 0 ? (byte[]) entries.elementAt(0) : null;
            ResultParser parser = new ResultParser(data);
            parser.parse(registry);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return registry;
    }

    private DataLoader() {}
}
