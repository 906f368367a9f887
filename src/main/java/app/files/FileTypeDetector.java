package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A file's extension, with its dot, from its first bytes; ".bin" when they are not known. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    public static String detect(File file) throws IOException {
        byte[] head = new byte[8];
        int length;
        try (FileInputStream in = new FileInputStream(file)) {
            length = Math.max(in.read(head), 0);
        }
        String ascii = new String(head, 0, length, StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("\u0089PNG")) {
            return ".png";
        } else if (ascii.startsWith("\u00ff\u00d8\u00ff")) {
            return ".jpg";
        } else if (ascii.startsWith("GIF8")) {
            return ".gif";
        } else if (ascii.startsWith("%PDF")) {
            return ".pdf";
        } else if (ascii.startsWith("PK\u0003\u0004")) {
            return ".zip";
        } else if (ascii.startsWith("RIFF")) {
            return ".webp";
        }
        return ".bin";
    }
}
