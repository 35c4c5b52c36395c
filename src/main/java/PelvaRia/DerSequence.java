/*
 * Decodes a DER SEQUENCE into its distribution points. Each child value is handed to
 * DistributionPoint, and size and get read the resulting list.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The SEQUENCE OF DistributionPoint that a CRL distribution points extension holds.
 */
class DerSequence {
    private final List<DistributionPoint> points = new ArrayList<>();

    /** Reads the SEQUENCE starting at offset. */
    public void decode(byte[] data, int offset) {
        DerValue sequence = new DerValue();
        sequence.decode(data, offset);
        // 0x30 is the universal constructed SEQUENCE tag; any other top-level tag is refused.
        if (sequence.tag != 0x30) {
            throw new IllegalArgumentException("DER SEQUENCE expected.");
        }
        // Cleared first, so a second decode replaces the earlier points instead of adding to them.
        points.clear();
        for (DerValue point : sequence.children()) {
            points.add(new DistributionPoint(point));
        }
    }

    public int size() {
        return points.size();
    }

    public Object get(int index) {
        return points.get(index);
    }
}
