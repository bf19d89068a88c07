/*
 * Reads the bundled names.json asset into one string and returns null if opening or reading it
 * fails.
 */
package de.evrania.pokexperience.util;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class NamesLoader {

    private static final Pattern SLASH_PATTERN = Pattern.compile("/");

    public static String readNamesJson(Activity ctx) {
        try {
            AssetManager assetManager = ctx.getAssets();

            // open the json
            InputStream is = assetManager.open("names.json");

            // available() sizes a buffer for the whole asset, which is then read in one call and
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            // Errors are printed and turned into a null result, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
