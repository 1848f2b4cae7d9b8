/*
 * Plays a script file against an EngineHarness, one command per line, in file order. Blank lines
 * and lines starting with '#' are skipped. The first word picks the action and the rest of the
 * line is its argument. Each line is printed before it runs, so the output can be read alongside
 * the script. Any unknown first word fails the test.
 */
package com.fenvabex;

import android.app.Activity;
import android.net.Uri;

import com.fenvabex.utils.LBGoogleFamilyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: launches AppActivity and plays the engine's and the player's part from a script, one call a line
 * (README: "The start"). Run it with: mvn -o -q test -Dtest=EngineScript -Dscript=FILE
 * Without -Dscript it plays scripts/example.engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineScript {

    @Test
    public void play() throws Exception {
        // The path is relative to the working directory the test runs in.
        String file = System.getProperty("script", "scripts/example.engine");
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        System.out.println("== start " + file);
        EngineHarness engine = EngineHarness.start();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            // Stays null on a one-word line, so void, ret, result, say and wait given no argument
            // throw a NullPointerException.
            String rest = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "void": {
                    String[] call = rest.split(" ", 2);
                    engine.call(Integer.parseInt(call[0]), call.length > 1 ? call[1] : null);
                    break;
                }
                case "ret": {
                    String[] call = rest.split(" ", 2);
                    engine.ret(Integer.parseInt(call[0]), call.length > 1 ? call[1] : null);
                    break;
                }
                case "level": engine.level(rest); break;
                case "moregame": LBGoogleFamilyUtils.setMoregameEnabled("on".equals(rest)); break;
                case "tap": engine.tap(rest); break;
                case "type": engine.type(rest); break;
                case "back": engine.back(); break;
                case "pause": engine.pause(); break;
                case "resume": engine.resume(); break;
                // A bare "grant" passes an empty array.
                case "grant": engine.grant(rest == null ? new String[0] : rest.split(" ")); break;
                // Only the exact word "always" passes true; any other word, or none, passes false.
                case "deny": engine.deny("always".equals(rest)); break;
                case "result": {
                    String[] answer = rest.split(" ", 2);
                    // Only the exact word "OK" maps to RESULT_OK, and anything else cancels; a
                    // second word is parsed as the returned Uri.
                    engine.result("OK".equals(answer[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            answer.length > 1 ? Uri.parse(answer[1]) : null);
                    break;
                }
                case "say": {
                    // "say 0.5 1" gives {0.5f, 1.0f}; a double space yields an empty token, and
                    // Float.parseFloat then throws NumberFormatException.
                    String[] parts = rest.split(" ");
                    float[] sound = new float[parts.length];
                    for (int i = 0; i < parts.length; i++) sound[i] = Float.parseFloat(parts[i]);
                    engine.say(sound);
                    break;
                }
                case "wait": engine.waitMs(Long.parseLong(rest)); break;
                default: throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
        System.out.println("== end");
    }
}
