package dev.ixtaren;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Assertions;

import standin.Launcher;

/**
 * One stand-in game started through its launcher, played a script of its commands at a time.
 */
public final class Session {
    private final ClassLoader game = Launcher.newGame();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Object running = Launcher.start(game, new PrintStream(printed, true, StandardCharsets.UTF_8));
    private final Method command = running.getClass().getMethod("command", String.class);
    private int read;

    public Session() throws Exception { }

    public static String play(String script) throws Exception { return new Session().then(script); }

    /**
     * Plays the commands, one a line, and returns what the game printed since the last call.
     */
    public String then(String script) throws Exception {
        for (String line : script.split("\n")) command.invoke(running, line);
        byte[] all = printed.toByteArray();
        String text = new String(all, read, all.length - read, StandardCharsets.UTF_8);
        read = all.length;
        return text;
    }

    /**
     * Fails unless each text stands in what was printed.
     */
    public static void assertShows(String printed, String... texts) {
        for (String text : texts) Assertions.assertTrue(printed.contains(text), () -> "no \"" + text + "\" in:\n" + printed);
    }

    /**
     * Calls a public static method of the game's own copy of the class.
     */
    public Object call(Class<?> type, String method, Object... arguments) throws Exception {
        for (Method candidate : game.loadClass(type.getName()).getMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.setAccessible(true);
                return candidate.invoke(null, arguments);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
