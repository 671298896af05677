package ru.dalvibex.ref.stixirusskixpoetov.free;

import java.io.UnsupportedEncodingException;

/**
 * Decodes an encoded poem: XOR with a first mask, a per-block permutation,
 * XOR with a second mask, then removal of the 24 trailing bytes of every block.
 */
public class PoemDecoder {
    // 1024-byte XOR key applied after the block permutation
    byte[]xorMask = new byte[1024];
    // permutation of 0..1023 used to reorder each 1024-byte block
    int[]permutationIndex =new int[1024];
    // 1024-byte XOR key applied before the block permutation
    byte[] initialXorMask = new byte[1024];

    public String decode(byte[] poem)
    {
        int poemLength = poem.length;
        int blockOffset;
        int[] permutationIndexBlock = new int[1024];
        int temp;
        int blockLength;

        // Works in place, so the caller's array is changed. The mask index is i, not i - 1, so
        // byte 0 uses initialXorMask[1] and byte 1023 uses initialXorMask[0].
        for (int i = 1; i <= poemLength; i++)
        {
            int maskIndex = i;
            while (maskIndex >= 1024) maskIndex -= 1024;
            poem[i - 1] ^= initialXorMask[maskIndex];
        }

        for (blockOffset = 0; blockOffset < poemLength; blockOffset += 1024)
        {
            blockLength = poemLength - blockOffset;
            if (blockLength > 1024)
            {
                blockLength = 1024;
            }

            // keep only the permutation entries that fall inside this block
            int curInd = 0;
            // Relies on permutationIndex holding each of 0..1023 once, so exactly blockLength
            // entries survive, in their original order.
            for (int i = 0; i <= 1023; i++)
            {
                if (permutationIndex[i] < blockLength)
                {
                    permutationIndexBlock[curInd] = permutationIndex[i];
                    curInd++;
                }
            }
            // Swaps run from the last position down to 0, and the order matters because the swaps
            // overlap.
            blockLength--;
            while (blockLength >= 0)
            {
                temp = poem[blockOffset + blockLength];
                poem[blockOffset + blockLength] = poem[blockOffset + permutationIndexBlock[blockLength]];
                poem[blockOffset + permutationIndexBlock[blockLength]] = (byte) temp;
                blockLength--;
            }
        }

        for (int i = 1; i <= poemLength; i++)
        {
            int maskIndex = i;
            while (maskIndex >= 1024) maskIndex -= 1024;
            poem[i - 1] ^= xorMask[maskIndex];
        }

        // One 24-byte tail per block: 2048 bytes give 2048 - 24 - 24 = 2000. Every block, the last
        // included, must hold at least 24 bytes.
        byte[] result = new byte[poemLength - 24 * ((poemLength - 1) / 1024) - 24];

        // copy every block without its last 24 bytes
        int inOffset = 0;
        int outOffset = 0;
        while(inOffset < poemLength)
        {
            blockOffset = inOffset / 1024 * 1024;
            blockLength = poemLength - blockOffset;
            if (blockLength > 1024) blockLength = 1024;
            if (inOffset < blockOffset + blockLength - 24)
            {
                result[outOffset] = poem[inOffset];
                outOffset++;
            }
            inOffset++;
        }
        String finalResult;
        try {
            finalResult = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            finalResult = "error while decoding";
        }
        return finalResult;
    }
}
