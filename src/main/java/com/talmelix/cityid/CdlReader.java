/*
 * Reads the city-id database file bit by bit, after install has placed a copy in the app's files
 * dir. open must come before any read and close ends use. readBits pulls one byte at a time into
 * currentByte and counts bitsLeft down. seek, read and seekRecord set bitsLeft to 0, so the next
 * bit read fetches a fresh byte from the new position. readNumber is built on readBits, and
 * seekRecord calls readBits to skip the bits before a record.
 */
package com.talmelix.cityid;

import android.content.Context;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Reader for the city-id database file (cityid.cdl), see CityIdLookup.
 *
 * The file lives in the app's files dir ({@link Context#getFileStreamPath}); {@link #install}
 * copies the bundled asset there when no file exists yet, DbDownloader replaces it later.
 *
 * Encoding of the bit-level data:
 * - bits are read MSB-first within each byte, bytes in file order;
 * - seekRecord(byteOffset, bitOffset) puts the bit reader at bit byteOffset * 8 + bitOffset
 *   of the file;
 * - readBits(n) returns the next n bits as an unsigned number, the first bit read is the
 *   most significant;
 * - readNumber() reads a 2-bit size code k followed by (k + 1) * 4 bits of value, so one
 *   number holds up to 4, 8, 12 or 16 bits (e.g. 5 is 00 0101, 1003 is 10 001111101011).
 *
 * Byte-level calls (seek, read) and the bit reader share the file position: seekRecord
 * must come before bit reads that follow a byte-level call.
 */
public final class CdlReader {

    /** Used to find the files dir and the bundled assets */
    private final Context context;

    /** Open database file, null when closed */
    private RandomAccessFile file;

    /** Byte holding the next bits to read */
    private int currentByte;

    /** Bits of currentByte not read yet */
    private int bitsLeft;

    /** constructor
     * @param context used to reach the files dir and the assets
     * */
    public CdlReader(Context context) {
        this.context = context;
    }

    /**
     * Copy the bundled asset into the files dir unless the file is already there
     * @param assetName asset to copy
     * @param fileName file name in the files dir
     * @throws IOException
     */
    public void install(String assetName, String fileName) throws IOException {
        // An existing file is kept as it is, whatever its content, so this call never overwrites a
        // database that was replaced later.
        File target = context.getFileStreamPath(fileName);
        if (target.exists()) {
            return;
        }

        // Copy to a temporary file first so that a failed copy never leaves a broken database
        File temp = context.getFileStreamPath(fileName + ".tmp");
        byte[] buffer = new byte[8192];
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(temp)) {
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        // When the rename fails, the temporary copy is removed and the caller gets an IOException.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Cannot install " + fileName);
        }
    }

    /**
     * Open a database file of the files dir for reading
     * @param fileName file name in the files dir
     * @throws IOException
     */
    public void open(String fileName) throws IOException {
        // Closing first means a second open releases the previous file instead of keeping it open.
        close();
        file = new RandomAccessFile(context.getFileStreamPath(fileName), "r");
        // Drops any bits still buffered from the previously open file.
        bitsLeft = 0;
    }

    /** Close the database file, if open */
    public void close() throws IOException {
        if (file != null) {
            RandomAccessFile f = file;
            // The field is cleared before f.close(), so even when close throws, the reader counts
            // as closed and a later close does nothing.
            file = null;
            f.close();
        }
    }

    /**
     * Set the byte position for {@link #read}
     * @param pos byte offset in the file
     * @throws IOException
     */
    public void seek(int pos) throws IOException {
        file.seek(pos);
        bitsLeft = 0;
    }

    /**
     * Read bytes at the current byte position
     * @return the count read, less than len only at the end of the file (-1 when already there)
     * @throws IOException
     */
    public int read(byte[] buf, int off, int len) throws IOException {
        // The buffered byte was already taken from the file, so the file position is past it. A
        // byte read therefore skips that byte's remaining bits, and they are discarded.
        bitsLeft = 0;
        return file.read(buf, off, len);
    }

    /**
     * Position the bit reader at bit byteOffset * 8 + bitOffset of the file
     * @param byteOffset byte offset of the record
     * @param bitOffset bits to skip from there
     * @throws IOException
     */
    public void seekRecord(int byteOffset, int bitOffset) throws IOException {
        // Computed as a long so byteOffset * 8 cannot overflow int. Example: (1, 7) gives bit 15,
        // so byte 1 is sought and 7 bits are skipped.
        long bit = byteOffset * 8L + bitOffset;
        file.seek(bit >> 3);
        bitsLeft = 0;
        int skip = (int) (bit & 7);
        if (skip != 0) {
            // Skipping reads the byte at the sought position and leaves its remaining 8 - skip
            // bits in currentByte for the next read.
            readBits(skip);
        }
    }

    /**
     * Read the next n bits, MSB-first
     * @param n bit count, 0..31
     * @return the bits as an unsigned number
     * @throws IOException
     */
    public int readBits(int n) throws IOException {
        int value = 0;
        for (int i = 0; i < n; i++) {
            if (bitsLeft == 0) {
                // RandomAccessFile.read returns -1 at end of file, which becomes an EOFException;
                // any bits already gathered in this call are lost.
                currentByte = file.read();
                if (currentByte < 0) {
                    throw new EOFException();
                }
                bitsLeft = 8;
            }
            bitsLeft--;
            // bitsLeft indexes the next bit from the top. Example: with currentByte 0xAD
            // (10101101) and bitsLeft going from 8 to 7, bit 7 (a 1) becomes the new lowest bit of
            // value.
            value = (value << 1) | ((currentByte >> bitsLeft) & 1);
        }
        return value;
    }

    /**
     * Read a variable-length number: 2-bit size code k, then (k + 1) * 4 bits of value
     * @return the number
     * @throws IOException
     */
    public int readNumber() throws IOException {
        int k = readBits(2);
        // k is 0 to 3, so 4 to 16 bits follow; for example, k = 2 reads 12 bits.
        return readBits((k + 1) * 4);
    }
}
