package belriria;

import java.io.File;

import belriria.graphics.GUI;
import belriria.pilotlist.PilotManager;

/**
 * This class contains the "main" entry point of the game.
 */
public class MainClass {
    /**
     * Everything starts at the main method.
     *
     * It detects the native libary paths, starts the tournament mode or loads
     * the matching Robot Bots which has to be provided by command line
     * arguments. Remaining classes for Robot Bots are collected from the
     * Java classpath directories. Finally, the GUI gets started.
     *
     * @param args the command line arguments. See above for description
     */
    public static void main(String[] args) {
        // The native library directory must be on the search path before any class that loads JOGL
        // binaries is touched, so this runs first.
        NativeLibLoader.detectLibraryPath();
        if (args.length > 0) {
            // A first argument other than "tournament" only prints a warning; all arguments,
            // including that one, are then checked as bot directories below.
            if (args[0].matches("tournament")) {
                Tournament.tournamentMode(args);
                return;
            } else {
                System.err.println("unknown program argument '" + args[0] + "'");
            }
        }
        String[] botPaths;
        if (args.length != 0) {
            botPaths = args;
            for (String botPath : botPaths) {
                File file = new File(botPath);
                // Any argument that is not an existing directory aborts startup with an exception
                // before any bot is loaded.
                if (!file.isDirectory()) {
                    throw new IllegalArgumentException("The path you " +
                            "specified (" + botPath + ") is no valid directory.");
                }
            }
        } else {
            // With no arguments the working directory is the only place searched for bot classes.
            botPaths = new String[1];
            botPaths[0] = System.getProperty("user.dir");
        }
        int numberOfBotClasses = 0;
        numberOfBotClasses += PilotManager.addBotsFromDirectory(botPaths, true);
        // The total is the sum of both sources; a class already loaded from a directory is not
        // loaded or counted again from the classpath.
        numberOfBotClasses += PilotManager.addBotsFromClasspath(true);
        System.out.println("Number of Bots loaded: " + numberOfBotClasses);
        GUI.gui = new GUI();
    }
}
