package com.nortevel.biomessmp.protect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Set of block positions placed by players.
 *
 * Each position is packed into a long: the low 26 bits of X and Z and the low 12 bits of Y.
 */
public final class PlacedBlocks {

    private final Set<Long> placed = ConcurrentHashMap.newKeySet();

    public static long key(int x, int y, int z) {
        // Keys carry no world, so the same coordinates in different worlds share one key. Negative
        // values keep their low bits, so y = -64 is stored as 0xFC0. X or Z coordinates 2^26
        // (67,108,864) apart collide.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static long key(Location l) {
        return key(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    public void add(Location l) {
        placed.add(key(l));
    }

    public void remove(Location l) {
        placed.remove(key(l));
    }

    public boolean contains(Location l) {
        return placed.contains(key(l));
    }

    public int size() {
        return placed.size();
    }

    public void clear() {
        placed.clear();
    }

    /** Format: a single big-endian long count, followed by that many longs. */
    public void load(File file) {
        placed.clear();
        if (file == null || !file.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The count comes first and bounds the loop. A count larger than the data ends in an
            // EOF, which the catch absorbs.
            long n = in.readLong();
            for (long i = 0; i < n; i++) {
                placed.add(in.readLong());
            }
        } catch (IOException e) {
            // A corrupt or truncated file keeps whatever was read before the error.
        }
    }

    /** Writes a temporary file first, so a failed write leaves the old file whole. */
    public void save(File file) throws IOException {
        if (file == null) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeLong(placed.size());
            for (long k : placed) {
                out.writeLong(k);
            }
        }
        // The old file is replaced only after the temporary file has been fully written and
        // closed.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
