/*
 * Writes a six-byte file and checks CdlReader's bit reads, variable-length numbers, record seeking
 * and byte reads against it.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdlReaderTest {

    @Test
    public void readsBitsAcrossBytesAndVariableLengthNumbers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 1010110100 11010 | 00 0101 | 10 001111101011 | 10001111, MSB first
        byte[] data = {(byte) 0xAD, 0x34, 0x2C, 0x7D, 0x71, (byte) 0xE0};
        FileOutputStream out = context.openFileOutput("test.cdl", Context.MODE_PRIVATE);
        out.write(data);
        out.close();

        CdlReader reader = new CdlReader(context);
        reader.open("test.cdl");
        reader.seekRecord(0, 0);
        // 0xAD gives 8 bits and 0x34 the next two: 1010110100 is 0x2B4.
        assertEquals(0x2B4, reader.readBits(10));
        // Bits 10 to 14 lie inside byte 1: 11010 is 26.
        assertEquals(26, reader.readBits(5));
        assertEquals(5, reader.readNumber());
        // Size code 10 means 12 value bits, 001111101011, which is 1003.
        assertEquals(1003, reader.readNumber());
        assertEquals(0x8F, reader.readBits(8));
        // byte 1, bit 7 is bit 15: the number 5 again
        reader.seekRecord(1, 7);
        assertEquals(5, reader.readNumber());
        reader.seek(4);
        byte[] buffer = new byte[4];
        // Only bytes 4 and 5 remain in the six-byte file, so just two are read.
        assertEquals(2, reader.read(buffer, 0, 4));
        assertEquals(0x71, buffer[0]);
        reader.close();
    }
}
