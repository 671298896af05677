/*
 * Round-trip tests for PoemDecoder with keys from a seeded Random: encode pads each 1000-byte
 * piece to 1024 bytes, XORs with xorMask, swap-permutes each block and XORs with initialXorMask,
 * and decode must give back the exact text.
 */
package ru.dalvibex.ref.stixirusskixpoetov.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class PoemDecoderTest {
    // keys from a seeded Random, set as DecodeExample sets them
    static PoemDecoder decoderWithKeys(long seed)
    {
        Random random = new Random(seed);
        PoemDecoder decoder = new PoemDecoder();
        random.nextBytes(decoder.initialXorMask);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 1024; i++) order.add(i);
        // Shuffling 0..1023 with the same Random makes permutationIndex a true permutation, which
        // encode's per-block filtering needs so it picks each index once.
        Collections.shuffle(order, random);
        for (int i = 0; i < 1024; i++) decoder.permutationIndex[i] = order.get(i);
        random.nextBytes(decoder.xorMask);
        return decoder;
    }

    // undoes decode()'s steps in reverse order: each 1000-byte piece gets a 24-byte non-zero tail
    static byte[] encode(PoemDecoder keys, String text)
    {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Rounds up: 1300 bytes give 2 pieces and 1348 bytes, the second block being 300 text
        // bytes plus its tail.
        int pieces = (plain.length + 999) / 1000;
        byte[] poem = new byte[plain.length + 24 * pieces];
        for (int p = 0; p < pieces; p++)
        {
            int length = Math.min(1000, plain.length - p * 1000);
            System.arraycopy(plain, p * 1000, poem, p * 1024, length);
            for (int t = 0; t < 24; t++) poem[p * 1024 + length + t] = (byte) (t + 1);
        }
        // The mask index is shifted by one, so byte 1023 of each block uses xorMask[0].
        for (int i = 0; i < poem.length; i++) poem[i] ^= keys.xorMask[(i + 1) % 1024];
        for (int blockOffset = 0; blockOffset < poem.length; blockOffset += 1024)
        {
            int blockLength = Math.min(1024, poem.length - blockOffset);
            int[] block = new int[blockLength];
            int curInd = 0;
            for (int index : keys.permutationIndex)
            {
                // Keeping indices below blockLength, in key order, yields a permutation for a
                // short last block, such as values 0..323 for 324 bytes.
                if (index < blockLength) block[curInd++] = index;
            }
            for (int j = 0; j < blockLength; j++)
            {
                // Swaps run in ascending j, so undoing them needs the same swaps from the last j
                // down.
                byte temp = poem[blockOffset + j];
                poem[blockOffset + j] = poem[blockOffset + block[j]];
                poem[blockOffset + block[j]] = temp;
            }
        }
        for (int i = 0; i < poem.length; i++) poem[i] ^= keys.initialXorMask[(i + 1) % 1024];
        return poem;
    }

    @Test
    public void decodesOneBlockPoem()
    {
        String poem = "Тихо в поле, тихо в роще,\nспит над речкой старый мост.\n";
        PoemDecoder decoder = decoderWithKeys(1);
        assertEquals(poem, decoder.decode(encode(decoder, poem)));
    }

    @Test
    public void dropsEachBlockTailIncludingPartialLastBlock()
    {
        StringBuilder text = new StringBuilder();
        // Appends lines until there are at least 1300 characters, so the UTF-8 text spans two or
        // more pieces.
        for (int line = 0; text.length() < 1300; line++) text.append("Строка ").append(line).append(": снег.\n");
        PoemDecoder decoder = decoderWithKeys(2);
        assertEquals(text.toString(), decoder.decode(encode(decoder, text.toString())));
    }
}
