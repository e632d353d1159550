/*
 * Decodes a zlib-wrapped deflate stream on its own thread into a 4096-byte ring buffer that the
 * reader methods drain; while inflation is off, reads bypass the ring and come straight from the
 * input. run is the producer: it parses block headers, builds Huffman lookup tables with
 * buildCodes, and decodeBlock writes literals and back-references into the ring, waiting while the
 * ring is nearly full. readByte, readFully and skip are consumers that wait while the ring is
 * empty and wake the producer once at most 1024 bytes remain. A failure caught in run reaches the
 * reader after the ring drains. The ring and bit masks are static, so all instances share them,
 * and an optional cipher decrypts raw input as it is buffered.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class ZipInflaterStream extends Thread
{

    private InputStream  input;

    /**
     * Raw input buffer, refilled from input whenever it runs out and decrypted as a whole when a
     * cipher is set.
     */
    private byte         inBuf[]  = new byte[1024];

    /**
     * Starts at the end of inBuf so the first readInputByte refills it.
     */
    private int          inPos    = inBuf.length;

    /**
     * bitMasks[n] keeps the low n bits, for n up to 13, the widest read made by readBits.
     */
    private static char  bitMasks[];

    /**
     * Output ring shared by all instances. It also serves as the history that back-references copy
     * from: writes advance writePos modulo 4096, so the positions behind writePos hold the most
     * recently written bytes.
     */
    private static byte  window[];

    /**
     * Bits not yet consumed, lowest first; bitCount says how many are valid.
     */
    private int          bitBuf;

    public int           bitCount;

    /**
     * Bytes written but not yet read; the producer and reader methods change it only while holding
     * this object's lock.
     */
    private int          windowCount;

    private boolean      inflating;

    private int          readPos;

    private int          writePos;

    /**
     * Set when run ends or close is called; readers then stop waiting and report the end once the
     * ring is empty.
     */
    private boolean      finished;

    private TeaCipher    cipher;

    // what stopped the inflating thread before the last block's end, for the reader to get
    private Throwable    failure;

    public ZipInflaterStream(InputStream stream)
    {
        input = stream;
        cipher = null;
        reset();
    }

    /**
     * Only bytes buffered or read after this call are decrypted; whatever is already in inBuf
     * stays as it was.
     */
    public final void enableCipher()
    {
        byte bytes[] = { 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};
        cipher = new TeaCipher(false);
    }

    /**
     * Resets ring and bit state and routes reads through the ring; it does not start the thread,
     * and a second call while inflating does nothing.
     */
    public final void startInflating()
    {
        if (inflating)
        {
            return;
        } else
        {
            reset();
            inflating = true;
            return;
        }
    }

    /**
     * Clears ring and bit state and routes reads back to the raw input; bytes already in inBuf are
     * kept, because reset leaves them alone.
     */
    public final void stopInflating()
    {
        if (!inflating)
        {
            return;
        } else
        {
            reset();
            inflating = false;
            return;
        }
    }

    /**
     * Leaves inBuf, inPos and failure untouched.
     */
    private void reset()
    {
        writePos = 0;
        bitBuf = 0;
        bitCount = 0;
        windowCount = 0;
        inflating = false;
        readPos = 0;
        finished = false;
    }

    public final synchronized void markFinished()
    {
        finished = true;
        notify();
    }

    /**
     * Waits until length more bytes fit below 4096, then copies them at writePos, splitting the
     * copy at the array's end. For example, writePos 4090 with 64 bytes puts 6 bytes at the end
     * and 58 at the start, leaving writePos at 58.
     */
    private synchronized void appendToWindow(byte data[], int length)
    {
        if (length <= 0)
        {
            return;
        }
        while ((windowCount + length) >= 4096)
        {
            try
            {
                wait();
            }
            catch (InterruptedException interrupted) { }
        }
        if ((writePos + length) > 4096)
        {
            System.arraycopy(data, 0, window, writePos, 4096 - writePos);
            System.arraycopy(data, 4096 - writePos, window, 0, (writePos + length) & 4095);
        } else
        {
            System.arraycopy(data, 0, window, writePos, length);
        }
        writePos = (writePos + length) & 4095;
        windowCount += length;
        notify();
    }

    /**
     * Reads raw input when not inflating. Otherwise it waits for data and copies up to length
     * bytes out of the ring, wrapping at the end: readPos 4000 with 200 bytes takes 96 from the
     * end and 104 from the start, leaving readPos at 104.
     */
    private final synchronized int readBytes(byte buffer[], int offset, int length)
    {
        if (!inflating)
        {
            length = readInput(buffer, offset, length);
        } else
        {
            if (buffer == null)
                throw new NullPointerException("Array in null");
            if (length <= 0)
                return 0;
            if (offset < 0 || length < 0 || offset + length > buffer.length)
                throw new IndexOutOfBoundsException("Array index Out of bound");
            while (windowCount <= 0 && finished == false) 
                try
                {
                    wait();
                }
                catch (InterruptedException interrupted) { }
            // A stored failure surfaces only after every byte produced before it has been read.
            if (windowCount <= 0 && failure != null)
                throw ZipInflaterStream.<RuntimeException>sneakyThrow(failure);
            if (windowCount <= 0)
                return -1;
            int count = Math.min(windowCount, length);
            if (readPos + count > 4096)
            {
                System.arraycopy(window, readPos, buffer, offset, 4096 - readPos);
                System.arraycopy(window, 0, buffer, offset + (4096 - readPos), (readPos + count) & 4095);
            } else
            {
                System.arraycopy(window, readPos, buffer, offset, count);
            }
            readPos = (readPos + count) & 4095;
            windowCount -= count;
            // Wakes the producer once at least 3072 bytes are free, that is, when at most 1024
            // bytes remain.
            if (4096 - windowCount >= 3072)
                notify();
            length = count;
        }
        return length;
    }

    public final synchronized byte readByte()
    {
        byte value = 0;
        if (!inflating)
        {
            value = (byte) readInputByte();
        } else
        {
            while (windowCount <= 0 && finished == false) 
                try
                {
                    wait();
                }
                catch (InterruptedException interrupted) { }
            if (windowCount <= 0 && failure != null)
                throw ZipInflaterStream.<RuntimeException>sneakyThrow(failure);
            // At the end, -1 is returned without being counted in AppState.bytesRead.
            if (windowCount <= 0)
                return -1;
            value = window[readPos];
            readPos = (readPos + 1) & 4095;
            windowCount--;
            if (4096 - windowCount >= 3072)
                notify();
        }
        AppState.bytesRead += 1L;
        return value;
    }

    public final void read(byte buffer[])
    {
        if (buffer.length == 0)
            return;
        readFully(buffer, 0, buffer.length);
    }

    /**
     * Calls readBytes until length bytes have arrived, then adds the total to AppState.bytesRead
     * once.
     */
    public final void readFully(byte buffer[], int offset, int length)
    {
        int total;
        for (total = 0; (total += readBytes(buffer, offset + total, length - total)) < length;);
        AppState.bytesRead += total;
    }

    public final synchronized int skip(int count)
    {
        if (count <= 0)
            return 0;
        try
        {
            // Outside inflation the bytes are read and discarded from the raw input; the full
            // count is added to AppState.bytesRead, while readInput's count is returned.
            if (!inflating)
            {
                AppState.bytesRead += count;
                return (int) skipBytes(count);
            }
            // The ring holds under 4 KB, so a longer skip takes what is there and waits for more.
            int skipped = 0;
            while (skipped < count)
            {
                for (; windowCount <= 0 && !finished;)
                    try
                    {
                        wait();
                    }
                    catch (Exception exception) { }
                if (windowCount <= 0 && failure != null)
                    throw ZipInflaterStream.<RuntimeException>sneakyThrow(failure);
                // The stream ended early, so count becomes the number of bytes actually skipped.
                if (windowCount <= 0)
                    break;
                int available = Math.min(windowCount, count - skipped);
                readPos = (readPos + available) & 4095;
                skipped += available;
                windowCount -= available;
                if (4096 - windowCount >= 3072)
                    notify();
            }
            count = skipped;
        }
        catch (EOFException eof) { }
        AppState.bytesRead += count;
        return count;
    }

    public final void run()
    {
        try
        {
            // zlib header: skip the method byte, then the flags byte with its optional dictionary id
            readBits(8);
            // After two whole bytes the bit buffer is empty, so skipBytes continues from the next
            // byte boundary.
            if ((readBits(8) & 0x20) != 0)
                skipBytes(4L);
            do
            {
                // Block header: the final-block flag, then the two-bit type. Each block gets fresh
                // 256-entry lookup tables.
                int lastBlock = readBits(1);
                int blockType = readBits(2);
                int litTree[] = null;
                short litTable[] = new short[256];
                int distTree[] = null;
                short distTable[] = new short[256];
                if (blockType == 1)
                {
                    byte lengths[] = new byte[288];
                    // Fixed Huffman code lengths for the 288 literal/length symbols; the same
                    // array is then reused to give all 32 distance codes 5 bits.
                    for (int n = 0; n <= 287; n++)
                    {
                        if (n >= 0 && n <= 143)
                            lengths[n] = 8;
                        if (n >= 144 && n <= 255)
                            lengths[n] = 9;
                        if (n >= 256 && n <= 279)
                            lengths[n] = 7;
                        if (n >= 280 && n <= 287)
                            lengths[n] = 8;
                    }

                    litTree = buildCodes(litTable, lengths, 288);
                    for (int n = 0; n <= 31; n++)
                        lengths[n] = 5;

                    distTree = buildCodes(distTable, lengths, 32);
                } else
                if (blockType == 2)
                {
                    // Dynamic header: 257 to 288 literal/length codes, 1 to 32 distance codes and
                    // 4 to 19 code-length codes, whose 3-bit lengths arrive in the fixed order
                    // below.
                    int litCount = readBits(5) + 257;
                    int distCount = readBits(5) + 1;
                    int codeLenCount = readBits(4);
                    byte order[] = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
                    // Sized by litCount, which is at least 257; the code-length code uses only the
                    // first 19 entries.
                    byte codeLengths[] = new byte[litCount];
                    for (int n = 0; n < codeLenCount + 4; n++)
                        codeLengths[order[n]] = (byte) readBits(3);

                    short lenTable[] = new short[256];
                    int lenTree[] = buildCodes(lenTable, codeLengths, 19);
                    // Literal and distance lengths are decoded as two separate runs with the same
                    // code-length tree.
                    byte litLengths[] = decodeLengths(lenTree, lenTable, litCount);
                    byte distLengths[] = decodeLengths(lenTree, lenTable, distCount);
                    litTree = buildCodes(litTable, litLengths, litCount);
                    distTree = buildCodes(distTable, distLengths, distCount);
                } else
                {
                    // Only fixed (1) and dynamic (2) blocks are decoded; any other type ends run
                    // with this exception, which readers then receive.
                    throw new IOException("Unknown compression type");
                }
                decodeBlock(litTable, litTree, distTable, distTree);
                if (lastBlock != 0)
                    break;
            } while (true);
        }
        catch (Exception exception) { failure = exception; }
        finally
        {
            // Wakes waiting readers whether the data ended normally or failed.
            markFinished();
        }
    }

    // Builds an 8-bit lookup table plus a tree for codes longer than 8 bits
    private static int[] buildCodes(short table[], byte lengths[], int count)
    {
        // Counts the codes of each length and how many are longer than 8 bits; each long code adds
        // two tree slots beyond the 16 base slots.
        short counts[] = new short[16];
        short nextCode[] = new short[16];
        int longCodes = 0;
        int n = 0;
        for (n = 0; n < count; n++)
        {
            if (lengths[n] > 8)
                longCodes++;
            counts[lengths[n]]++;
        }

        int tree[] = new int[16 + (longCodes << 1)];
        int nextNode = 1;
        int code = 0;
        // Zero lengths mark unused symbols, so they must not shift the first codes. The fixed
        // literal lengths, for example, give first codes 0 for 7 bits, 48 for 8 bits and 400 for 9
        // bits.
        counts[0] = 0;
        for (n = 1; n < 16; n++)
        {
            code = (code + counts[n - 1]) << 1;
            nextCode[n] = (short) code;
        }

        for (int sym = 0; sym < count; sym++)
            if (lengths[sym] > 0)
            {
                short symCode = nextCode[lengths[sym]]++;
                int reversed = 0;
                // Deflate sends Huffman codes top bit first, while readBits delivers the lowest
                // bit first, so each code is reversed by swapping bit pairs from both ends; the
                // 3-bit code 110 becomes 011.
                int half = lengths[sym] + 1 >> 1;
                for (int bit = 0; bit < half; bit++)
                {
                    if ((symCode & 1 << bit) != 0)
                        reversed |= 1 << lengths[sym] - bit - 1;
                    if ((symCode & 1 << lengths[sym] - bit - 1) != 0)
                        reversed |= 1 << bit;
                }

                if (lengths[sym] <= 8)
                {
                    // A short code fills every table slot whose low bits match it, 2^(8 - length)
                    // slots, each holding length << 12 | symbol; a 7-bit code therefore takes 2
                    // slots.
                    int fill = 1 << 8 - lengths[sym];
                    for (int f = 0; f < fill; f++)
                        table[(f << lengths[sym]) | reversed] = (short) ((lengths[sym] << 12) | sym);

                    continue;
                }
                // Longer codes walk a binary tree. Each node keeps its bit-0 child in the high 16
                // bits and its bit-1 child in the low 16 bits, and missing children are allocated
                // from nextNode.
                int node = 0;
                for (int bit = 0; bit < lengths[sym]; bit++)
                {
                    if ((reversed & 1 << bit) != 0)
                    {
                        int child;
                        if ((child = tree[node] & 0xffff) == 0)
                        {
                            tree[node] |= nextNode;
                            node = nextNode++;
                        } else
                        {
                            node = child;
                        }
                    } else
                    {
                        int child;
                        if ((child = tree[node] >> 16) == 0)
                        {
                            tree[node] |= nextNode << 16;
                            node = nextNode++;
                        } else
                        {
                            node = child;
                        }
                    }

                    // After the first 8 bits, the table slot records the length and the node
                    // reached, from which decodeSymbol continues bit by bit.
                    if (bit == 7)
                        table[reversed & 0xff] = (short) ((lengths[sym] << 12) | node);
                }

                // Leaves hold the symbol with the sign bit set, which tells decodeSymbol to stop.
                tree[node] = sym | 0x80000000;
            }

        return tree;
    }

    /**
     * Refills the buffer one byte at a time, placing each above the existing bits, then returns
     * the low count bits. For example, bitBuf 10110 holding 5 bits gives readBits(3) = 6 and
     * leaves 10 with 2 bits.
     */
    private final int readBits(int count)
    {
        do
        {
            if (bitCount >= count)
                break;
            bitBuf |= (readInputByte() & 0xff) << bitCount;
            bitCount += 8;
        } while (true);
        int value = bitBuf;
        bitBuf >>= count;
        bitCount -= count;
        return value & bitMasks[count];
    }

    private int decodeSymbol(short table[], int tree[])
    {
        // Ensures 8 bits for the table lookup; a stored length of 8 or less means the symbol is
        // already decoded, and only that many bits are consumed.
        if (bitCount < 8)
        {
            bitBuf |= readInputByte() << bitCount;
            bitCount += 8;
        }
        int index = bitBuf & 0xff;
        int value = table[index] & 0xfff;
        int length;
        if ((length = (table[index] & 0xf000) >> 12) <= 8)
        {
            bitBuf >>= length;
            bitCount -= length;
            return value;
        }
        // For longer codes, the 8 looked-up bits are consumed and the walk continues one bit at a
        // time from the node named by the table, reading a fresh byte whenever the buffer runs
        // dry.
        int node = tree[value];
        bitBuf >>= 8;
        bitCount -= 8;
        do
        {
            if (node < 0)
                break;
            if (bitCount <= 0)
            {
                bitBuf = readInputByte();
                bitCount = 8;
            }
            node = (bitBuf & 1) == 0 ? tree[node >> 16] : tree[node & 0xffff];
            bitBuf >>= 1;
            bitCount--;
        } while (true);
        // The low 16 bits of the leaf are the symbol.
        return node & 0xffff;
    }

    private byte[] decodeLengths(int tree[], short table[], int count)
    {
        int pos = 0;
        int symbol;
        int repeat = 0;
        int previous = 0;
        byte lengths[] = new byte[count];
        byte repeatBits[] = { 2, 3, 7};
        byte repeatBase[] = { 3, 3, 11};
        // Symbols 0 to 15 are lengths themselves. 16 repeats the previous length 3 to 6 times, 17
        // writes 3 to 10 zeros and 18 writes 11 to 138 zeros; for example, 18 with extra bits 5
        // writes 16 zeros.
        for (pos = 0; pos < count; previous = symbol)
        {
            if ((symbol = decodeSymbol(table, tree)) < 16)
            {
                lengths[pos++] = (byte) symbol;
            } else
            if (symbol >= 16 && symbol <= 18)
            {
                int index = symbol - 16;
                repeat = repeatBase[index] + readBits(repeatBits[index]);
                // After a repeat, previous becomes the repeated value, so a 17 or 18 resets it to
                // zero.
                symbol = symbol != 16 ? 0 : previous;
                for (; repeat-- > 0; lengths[pos++] = (byte) symbol);
            } else
            {
                pos++;
            }
        }

        return lengths;
    }

    private void decodeBlock(short litTable[], int litTree[], short distTable[], int distTree[])
    {
        // Literals are batched up to 64 at a time before entering the ring; symbol 256 ends the
        // block, and higher symbols start a length/distance copy.
        int pending = 0;
        short lengthBase[] = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
        byte lengthBits[] = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
        short distBase[] = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
        byte distBits[] = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
        byte literals[] = new byte[64];
        do
        {
            int symbol;
            if ((symbol = decodeSymbol(litTable, litTree)) == 256)
                break;
            if (symbol < 256)
            {
                literals[pending++] = (byte) symbol;
                if (pending >= 64)
                {
                    appendToWindow(literals, pending);
                    pending = 0;
                }
            } else
            {
                symbol -= 257;
                // Length and distance come from base tables plus extra bits. Symbol 266 gives base
                // 13 with one extra bit, so 13 or 14, and distance code 4 gives 5 or 6.
                int length = lengthBase[symbol] + (lengthBits[symbol] <= 0 ? 0 : readBits(lengthBits[symbol]));
                int distCode = decodeSymbol(distTable, distTree);
                int distance = distBase[distCode] + (distBits[distCode] <= 0 ? 0 : readBits(distBits[distCode]));
                synchronized (this)
                {
                    // Waits for room for both the pending literals and the copy, then flushes the
                    // literals first so the back-reference sees them in order.
                    for (; windowCount + pending + length >= 4096;)
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException interrupted) { }

                    if (pending > 0)
                    {
                        if ((writePos + pending) > 4096)
                        {
                            System.arraycopy(literals, 0, window, writePos, 4096 - writePos);
                            System.arraycopy(literals, 4096 - writePos, window, 0, (writePos + pending) & 4095);
                        } else
                        {
                            System.arraycopy(literals, 0, window, writePos, pending);
                        }
                        writePos = (writePos + pending) & 4095;
                        windowCount += pending;
                        pending = 0;
                    }
                    int copied = length;
                    // Copying byte by byte lets the source overlap the output: distance 1 with
                    // length 5 repeats the last byte five times.
                    for (; length > 0; length--)
                    {
                        window[writePos] = window[((writePos - distance) + 4096) & 4095];
                        writePos = (writePos + 1) & 4095;
                    }

                    windowCount += copied;
                    notify();
                }
            }
        } while (true);
        // Flushes the literals left over at the end of the block.
        appendToWindow(literals, pending);
    }

    public final void close()
        throws IOException
    {
        finished = true;
        input.close();
    }

    private int readInputByte()
    {
        try
        {
            // Refills inBuf with up to 1024 bytes, repeating reads because one read may return
            // fewer. End of input raises an IOException, rethrown unchecked.
            if (inPos < inBuf.length)
                return 255 & inBuf[inPos++];
            inBuf = new byte[1024];
            int read = input.read(inBuf, 0, inBuf.length);
            if (read == -1)
                throw new IOException(" Our EOF reached");
            for (; read > 0 && read < inBuf.length;)
            {
                int more = input.read(inBuf, read, inBuf.length - read);
                if (more <= 0)
                    break;
                read += more;
            }
            if (read < inBuf.length)
            {
                // the stream's end: only what was read is kept, so no zeros follow it
                byte data[] = new byte[read];
                System.arraycopy(inBuf, 0, data, 0, read);
                inBuf = data;
            }

            // The whole refill is decrypted once, so later bytes come out of inBuf already
            // decrypted.
            if (cipher != null)
                cipher.process(inBuf, 0, read, inBuf, 0);
            inPos = 0;
            return 255 & inBuf[inPos++];
        }
        catch (Throwable thrown)
        {
            throw ZipInflaterStream.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private int readInput(byte buffer[], int offset, int length)
    {
        try
        {
            int copied = 0;
            int buffered = 0;
            if (length <= 0)
                return 0;
            // Serves the buffered part of inBuf first, then reads the rest straight from input
            // into the caller's array; -1 from input raises an IOException only when nothing was
            // copied.
            if (inPos + length <= inBuf.length)
            {
                System.arraycopy(inBuf, inPos, buffer, offset, length);
                copied = length;
                inPos += length;
            } else
            {
                if ((buffered = inBuf.length - inPos) > 0)
                {
                    System.arraycopy(inBuf, inPos, buffer, offset, buffered);
                    copied = buffered;
                }
                inPos = inBuf.length;
                if (length - buffered > 0)
                {
                    length = input.read(buffer, offset + buffered, length - buffered);
                    if (length < 0 && copied == 0)
                        throw new IOException(" Our EOF reached");
                    if (length > 0)
                        if (cipher != null)
                        {
                            // decrypt whole 8-byte blocks in place, largest chunks first
                            int blocks = length >> 3;
                            int rest = length & 7;
                            // For example, 1000 bytes count chunk down to 125 and decrypt all 125
                            // blocks in one pass, while 21 bytes give two blocks and leave 5 bytes
                            // over.
                            for (int chunk = 128; chunk >= 1;)
                            {
                                if (blocks <= 0)
                                    break;
                                if (chunk > blocks)
                                {
                                    chunk--;
                                    continue;
                                }
                                inBuf = new byte[chunk << 3];
                                for (; chunk <= blocks && blocks > 0;)
                                {
                                    cipher.process(buffer, offset + copied, chunk << 3, inBuf, 0);
                                    System.arraycopy(inBuf, 0, buffer, offset + copied, chunk << 3);
                                    copied += chunk << 3;
                                    blocks -= chunk;
                                }

                                chunk--;
                            }

                            if (rest > 0)
                            {
                                // complete the last block from the stream and keep its tail buffered
                                inBuf = new byte[8];
                                System.arraycopy(buffer, offset + copied, inBuf, 0, rest);
                                for (int n = 0; n < 8 - rest; n++)
                                    inBuf[rest + n] = (byte) input.read();

                                cipher.process(inBuf, 0, 8, inBuf, 0);
                                System.arraycopy(inBuf, 0, buffer, offset + copied, rest);
                                copied += rest;
                                // The 8 - rest decrypted bytes beyond rest stay in inBuf for the
                                // next read; with 5 left over, 3 bytes remain buffered.
                                inPos = rest;
                            } else
                            {
                                // Marks inBuf empty so the next read goes to the input.
                                inPos = inBuf.length;
                            }
                        } else
                        {
                            copied += length;
                        }
                }
            }
            return copied;
        }
        catch (Throwable thrown)
        {
            throw ZipInflaterStream.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private long skipBytes(long count)
        throws EOFException
    {
        // Skipped bytes go through readInput, so buffering and decryption advance just as they
        // would for a real read.
        byte skipped[] = new byte[(int) count];
        return readInput(skipped, 0, skipped.length);
    }

    public static void staticClinitSuperClone()
    {
        // Recreates the masks and the shared ring exactly as the static initializer does; after
        // staticSuperCleaningRoutine has nulled them, this must run before any decoding.
        MultiME.classLoaded("");
        bitMasks = (new char[] { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191});
        window = new byte[4096];
    }

    public static void staticSuperCleaningRoutine()
    {
        bitMasks = null;
        window = null;
    }

    // Rethrows any exception, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Callers write throw sneakyThrow(...) so the compiler sees the branch end; T is erased,
        // so the cast is unchecked and the original exception leaves unchanged.
        throw (T) thrown;
    }

    static
    {
        MultiME.classLoaded("");
        bitMasks = (new char[] { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191});
        window = new byte[4096];
    }
}
