package belriria;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Since we need to set a special library path at runtime to load lib JOGL
 * dependent binaries this class handles this specific need.
 */
public class NativeLibLoader {
    /**
     * This method detects the directory containing all dlls / shared objects
     * from JOGL for the current platform and adds it to the native library
     * search paths.
     */
    public static void detectLibraryPath() {
        String workingDir = System.getProperty("user.dir");
        // The path has the form <working dir>/lib/<os>/<arch>/, for example "lib/linux/amd64/" on
        // a 64-bit Linux system.
        String libraryDir = workingDir + File.separator + "lib" + File.separator
                + getOSString() + File.separator + getArchString() + File.separator;
        File libraryDirFile = new File(libraryDir);
        // Only the directory's existence is checked, not whether it holds the expected binaries.
        if (libraryDirFile.exists()) {
            try {
                addDirToLibPaths(libraryDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.err.println("Error: Unexpected OS (" + getOSString()
                    + ") and/or architecture (" + getArchString() + ")");
            System.err.println("Modify the platform recognition code in "
                    + "NativeLibLoader.java and/or add the missing JOGL binaries "
                    + "to the lib folder to get past this point!");
            // A missing platform directory ends the program, since nothing can run without the
            // JOGL binaries.
            System.exit(1);
        }
    }

    /**
     * Returns the string representing the operating system used inside
     * the name of the folder storing the native libraries differentiated by
     * operating system.
     *
     * @return string used for the folder name
     */
    private static String getOSString() {
        String osName = System.getProperty("os.name").toLowerCase();
        // Substring checks run in this order, so any name containing "win" maps to windows even if
        // it also contains "mac" or "nux".
        if (osName.indexOf("win") >= 0) {
            return "windows";
        } else if (osName.indexOf("mac") >= 0) {
            return "macos";
        } else if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0) {
            return "linux";
        } else {
            throw new RuntimeException("Unexpected Operating System: " + osName +
                    ". You have to modify the platform recognition code "
                    + "in NativeLibLoader.java to get past this point!");
        }
    }

    /**
     * Returns the string representing the cpu architecture / instruction
     * set) used inside the name of the folder storing the native libraries
     * differentiated by architecture.
     *
     * @return string used for the folder name
     */
    private static String getArchString() {
        String arch = System.getProperty("os.arch");
        // Only "x86"/"i386" and "amd64" are recognized; any other reported
        // architecture name is rejected
        if (arch.equals("x86") || arch.equals("i386")) {
            return "x86";
        } else if (arch.equals("amd64")) {
            return "amd64";
        } else {
            throw new RuntimeException("Unexpected architecture: " + arch +
                    ". You have to modify the platform recognition code "
                    + "in NativeLibLoader.java to get past this point!");
        }
    }

    /**
     * Hack to add new directory to the native library search paths. The hack
     * uses reflection to change package protected ("private like") field
     * "usr_paths" in class ClassLoader. The field "usr_paths" holds all
     * directories which are searched by the Java platform when trying to load
     * libraries.
     *
     * @param libraryPath The directory to add to the library search paths
     *
     * @throws Exception if the field "usr_paths" cannot be found or accessed
     */
    private static void addDirToLibPaths(String libraryPath) throws Exception {
        Field field = ClassLoader.class.getDeclaredField("usr_paths");
        field.setAccessible(true);
        // The field is static, so the null instance argument reads the class-wide value.
        String[] paths = (String[]) field.get(null);
        for (int i = 0; i < paths.length; i++) {
            // If the directory is already present, returning early keeps the entry from being
            // added twice on repeated calls.
            if (libraryPath.equals(paths[i])) {
                return;
            }
        }
        String[] tmp = new String[paths.length + 1];
        System.arraycopy(paths, 0, tmp, 0, paths.length);
        tmp[paths.length] = libraryPath;
        // A new array replaces the old one, leaving the original array unchanged.
        field.set(null, tmp);
    }
}
