package com.torrerio.services.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF-style LZW encoder for 8-bit pixel indices; codes grow from minCodeSize+1 bits up to 12 bits,
 * then the table is cleared.
 */
class LZWEncoder {
    private static final int EMPTY_CODE = -1;
    private int imageWidth;
    private int imageHeight;
    private byte[] pixels;
    private int minCodeSize;


    // current number of bits per code
    int codeSize;

    int maxCodeSize = MAX_BITS;
    int maxCode;
    int maxTableSize = 1 << MAX_BITS;

    int[] hashTable = new int[HASH_SIZE]; // string table
    int[] codeTable = new int[HASH_SIZE];

    int hashSize = HASH_SIZE;
    boolean clearFlag = false;
    int freeEntry = 0;    // first unused entry
    int initBits;
    int clearCode;
    int eofCode;

    private int remaining;
    private int pixelPos;
    int bitBuffer = 0;
    int bitCount = 0;


    static final int MAX_BITS = 12;
    static final int HASH_SIZE = 5003; // 80% occupancy

    // Bit Values for Bit Masking
    int[] masks = {0,
            0x0001, 0x0003,
            0x0007, 0x000F,
            0x001F, 0x003F,
            0x007F, 0x00FF,
            0x01FF, 0x03FF,
            0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF,
            0x7FFF, 0xFFFF};


    // packet accumulator
    int accumLength;
    byte[] accumBuffer = new byte[256];

    LZWEncoder(int width, int height, byte[] pixels, int colorDepth) {
        imageWidth = width;
        imageHeight = height;
        // The pixel array is cloned, so later changes to the caller's array do not affect the
        // encoding.
        this.pixels = pixels.clone();
        // Minimum code size is never below 2, even for 1-bit colour depth.
        minCodeSize = Math.max(2, colorDepth);
    }

    // Add a character to the end of the current packet, and if it is 254
    // characters, flush the packet.
    void writeByte(byte value, OutputStream stream) throws IOException {
        // Sub-blocks hold at most 254 data bytes here, so each block's length fits in the single
        // length byte written by flushBuffer.
        accumBuffer[accumLength++] = value;
        if (accumLength >= 254) {
            flushBuffer(stream);
        }
    }

    void writeClear(OutputStream stream) throws IOException // Clear out the hash table
            {
        clearHashTable(hashSize);  // clear hash table
        // After a clear, the first free code is the one after clearCode and eofCode, for example
        // 258 when clearCode is 256.
        freeEntry = clearCode + 2;
        // The flag makes the next writeCode reset codeSize to initBits once the clear code has
        // been written at the current width.
        clearFlag = true;

        writeCode(clearCode, stream);    // send short clear code

    }

    void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashTable[i] = EMPTY_CODE;
        }
    }


    /**
     * size is the starting code width in bits, so clearCode is 1 << (size - 1), for example size 9
     * gives clear 256 and EOF 257.
     */
    void encode(int size, OutputStream stream) throws IOException {
        initBits = size;

        // no pending table clear
        clearFlag = false;

        codeSize = initBits;
        maxCode = maskOf(codeSize);

        /********* Set up the necessary values  *******/
        clearCode = 1 << (size - 1);
        eofCode = clearCode + 1;
        freeEntry = clearCode + 2;

        accumLength = 0;  // clear packet

        // The first pixel seeds prevCode; an empty image yields EMPTY_CODE here and the loop below
        // writes it as a code.
        int prevCode = nextPixel();

        int c;
        int i, fCode;
        int hCode;

        {
            // This gives the hash shift: 5003 doubles twice before reaching 65536, so doublings is 4
            // and i is 4. Then (c << 4) ^ prevCode stays below 4096, inside the 5003-slot table.
            int size0 = hashSize;
            int doublings = 0;
            while (size0 < (1 << 16)) {
                ++doublings;
                size0 *= 2;
            }

            i = 8 - doublings;
        }

        int freeCodes = hashSize;
        clearHashTable(freeCodes);       // clear the hash table
        writeCode(clearCode, stream);

        outer_loop:
        while ((c = nextPixel()) != EMPTY_CODE) {
            // The key packs the pixel above the 12-bit prefix code, so each (prefix, pixel) pair
            // maps to a distinct int.
            fCode = (c << maxCodeSize) + prevCode;
            hCode = (c << i) ^ prevCode;       // xor hashing

            if (hashTable[hCode] == fCode) {
                prevCode = codeTable[hCode];
                continue;
            }

            if (hashTable[hCode] >= 0) {
                // Open-addressing secondary probe: steps back by freeCodes - hCode and wraps. Slot
                // 0 uses step 1 so the probe can still move.
                int displace = freeCodes - hCode;
                if (hCode == 0) {
                    displace = 1;
                }
                do {
                    if ((hCode -= displace) < 0) {
                        hCode += freeCodes;
                    }
                    if (hashTable[hCode] == fCode) {
                        prevCode = codeTable[hCode];
                        continue outer_loop;
                    }
                } while (hashTable[hCode] >= 0);
            }
            // No match was found, so the current prefix is written and the new string is added, or
            // the table is cleared when it is full.
            writeCode(prevCode, stream);

            prevCode = c;

            // maxTableSize is 4096; once every 12-bit code is used, a clear code is sent instead
            // of growing.
            if (freeEntry < maxTableSize) {
                codeTable[hCode] = freeEntry++; // code -> hashTable
                hashTable[hCode] = fCode;
            } else {
                writeClear(stream);
            }
        }
        // Put out the final code.
        writeCode(prevCode, stream);
        writeCode(eofCode, stream);
    }

    /**
     * Writes the LZW minimum code size byte, then the sub-blocks, then a zero-length terminator
     * block; the pixel cursor is reset first so repeated calls re-encode from the start.
     */
    void writeHeader(OutputStream stream) throws IOException {
        // Write "initial code size" byte
        stream.write(minCodeSize);

        // Encode and write pixel data
        remaining = imageWidth * imageHeight; // reset navigation variables
        pixelPos = 0;
        encode(minCodeSize + 1, stream);

        // Write block terminator
        stream.write(0);
    }

    void flushBuffer(OutputStream stream) throws IOException {
        if (accumLength > 0) {
            // Each block is a length byte followed by that many data bytes; nothing is written
            // when the buffer is empty.
            stream.write(accumLength);
            stream.write(accumBuffer, 0, accumLength);
            accumLength = 0;
        }
    }

    /**
     * For example, maskOf(9) gives 511, the largest code that fits in 9 bits.
     */
    final int maskOf(int n) {
        return ((1 << n) - 1);
    }

    private int nextPixel() {
        if (remaining == 0) {
            return (EMPTY_CODE);
        }

        --remaining;

        byte pix = pixels[pixelPos++];

        return pix & 0xff;
    }

    void writeCode(int code, OutputStream stream) throws IOException {
        // Maintain a BITS character long buffer (so that 8 codes will
        // fit in it exactly).  Use the VAX disk striping analogy to hide the
        // fact we are really dealing with 12 bit codes.
        bitBuffer &= masks[bitCount];

        if (bitCount > 0) {
            bitBuffer |= code << bitCount;
        } else {
            bitBuffer = code;
        }

        bitCount += codeSize;

        while (bitCount >= 8) {
            writeByte((byte) (bitBuffer & 0xff), stream);
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                codeSize = initBits;
                maxCode = maskOf(codeSize);
                clearFlag = false;
            } else {
                ++codeSize;
                if (codeSize == maxCodeSize) {
                    // At 12 bits, maxCode is set to 4096 so width never grows past 12; the table
                    // clear takes over instead.
                    maxCode = maxTableSize;
                } else {
                    maxCode = maskOf(codeSize);
                }
            }
        }

        if (code == eofCode) {
            // At EOF, write the rest of the buffer.
            while (bitCount > 0) {
                writeByte((byte) (bitBuffer & 0xff), stream);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            bitCount = 0;

            flushBuffer(stream);
        }
    }
}
