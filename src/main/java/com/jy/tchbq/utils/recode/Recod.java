package com.jy.tchbq.utils.recode;

import com.jy.utils.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small text record kept in a file of the app's own storage, beside the SharedPreferences copy.
 */
public class Recod {

    public interface CallBack<T> {
        void back(T t);
    }

    private static File file() {
        return new File(AppGlobals.getApplication().getFilesDir(), "recod.txt");
    }

    public static void write(String text) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last written text, or null when nothing was written yet.
     */
    public static String read() {
        File f = file();
        if (!f.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
