package app.storage;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes base64 data (a data URL's payload) to a file. */
public final class DataSaver {
    public static void save(String data, String path) throws IOException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
