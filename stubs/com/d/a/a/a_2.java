// Stand-in for the channel reader that the app calls under its obfuscated name com.d.a.a.a_2
// (a packaging-channel library, not served). The channel is read from the app's own asset file
// "channel" (its first line); null when the app ships none.
package com.d.a.a;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class a_2 {

    public static String a(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel"), "UTF-8"))) {
            String line = reader.readLine();
            return line == null || line.trim().isEmpty() ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
