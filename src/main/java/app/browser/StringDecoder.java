/*
 * Turns a hex string into text in three stages. It parses hex pairs into bytes, undoes a per-byte
 * XOR and bit rotation whose amount the first byte sets, then decodes the bytes as UTF-8 and
 * expands escape sequences that carry four hex digits. An empty input returns an empty string at
 * once.
 */
package app.browser;

import java.nio.charset.StandardCharsets;

public class StringDecoder {
    public StringDecoder() {
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static String decode(String hexEncoded) {
        if (hexEncoded.isEmpty()) {
            return "";
        }
        // An odd length leaves the last hex digit unread, and a non-hex pair throws
        // NumberFormatException. For example, "0B41" gives the bytes 0x0B and 0x41.
        int byteCount = hexEncoded.length() / 2;
        byte[] data = new byte[byteCount];

        for (int i = 0; i < byteCount; i++) {
            int charIndex = i * 2;
            String hex = hexEncoded.substring(charIndex, charIndex + 2);
            data[i] = (byte) Integer.parseInt(hex, 16);
        }

        emptyString();
        byte[] key = "".getBytes(StandardCharsets.UTF_8);

        // The first byte selects the rotation; the rest is the payload
        int rotationBits = (data[0] & 0xFF) % 8;
        // A single-byte input leaves an empty payload, so the loops do not run and the result is
        // empty.
        byte[] payload = new byte[data.length - 1];
        System.arraycopy(data, 1, payload, 0, payload.length);

        byte[] decrypted = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // XOR
            byte xor = (byte) (payload[i] ^ key[i % key.length]);
            // rotate right
            int rotatedByte = (xor & 0xFF);
            // With a first byte of 0x0B, rotationBits is 11 % 8 = 3, and 0x01 becomes (0x01 >>> 3)
            // | (0x01 << 5) = 0x20. The byte cast drops bits above the low eight, which is also
            // why a rotation of 0 leaves the byte unchanged.
            int rotated = (rotatedByte >>> rotationBits) | (rotatedByte << (8 - rotationBits));
            decrypted[i] = (byte) rotated;
        }

        // Byte sequences that are not valid UTF-8 become replacement characters here.
        String decryptedString = new String(decrypted, StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        int position = 0;

        // Replace six-character escape sequences with the code unit they carry
        while (position < decryptedString.length()) {
            emptyString();
            sink("", "");
            String unicodeKey = String.format("", "", "");
            int unicodeStart = decryptedString.indexOf(unicodeKey, position);
            if (unicodeStart == -1) {
                result.append(decryptedString.substring(position));
                break;
            }

            result.append(decryptedString, position, unicodeStart);
            // The four hex digits sit after a two-character marker, so position skips the whole
            // six-character sequence.
            position = unicodeStart + 6;

            // With fewer than six characters left the sequence is incomplete, and the rest is
            // copied unchanged.
            if (position <= decryptedString.length()) {
                String unicodeHex = decryptedString.substring(unicodeStart + 2, position);

                try {
                    int unicodeChar = Integer.parseInt(unicodeHex, 16);
                    result.append((char) unicodeChar);
                } catch (NumberFormatException e) {
                    // On bad hex only the two marker characters are copied, and scanning resumes
                    // right after them, so the characters that follow are kept as ordinary text.
                    result.append(decryptedString, unicodeStart, unicodeStart + 2);
                    position = unicodeStart + 2;
                }
            } else {
                result.append(decryptedString.substring(unicodeStart));
                break;
            }
        }

        String finalResult = result.toString();
        emptyString();
        return finalResult;
    }

    public static void sink(String taintedSrc, String taintedValue) {
        return;
    }
}
