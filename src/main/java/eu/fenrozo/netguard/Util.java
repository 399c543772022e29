package eu.fenrozo.netguard;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Util {
    private Util() {
    }

    /**
     * The text of an asset, or null when there is none.
     */
    public static String getJson(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates the file and its folders; true when it exists afterwards.
     */
    public static boolean createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return file.exists() || file.createNewFile();
    }
}
