/*
 * Fills a PoemDecoder's three public key arrays from the key file, in the order the file stores
 * them, then decodes the whole poem file and prints the text as UTF-8.
 */
package ru.dalvibex.ref.stixirusskixpoetov.free;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays PoemDecoder's caller: java DecodeExample KEYFILE POEMFILE.
 * KEYFILE holds initialXorMask (1024 bytes), permutationIndex (1024 big-endian ints), xorMask (1024 bytes).
 */
public class DecodeExample {
    public static void main(String[] args) throws IOException
    {
        PoemDecoder decoder = new PoemDecoder();
        try (DataInputStream keys = new DataInputStream(new FileInputStream(args[0])))
        {
            // readFully fills each byte array to its own length, throwing EOFException if the key
            // file runs short.
            keys.readFully(decoder.initialXorMask);
            for (int i = 0; i < 1024; i++)
            {
                decoder.permutationIndex[i] = keys.readInt();
            }
            keys.readFully(decoder.xorMask);
        }
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        out.print(decoder.decode(Files.readAllBytes(Paths.get(args[1]))));
    }
}
