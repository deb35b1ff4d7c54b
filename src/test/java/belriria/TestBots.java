package belriria;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

/**
 * Compiles default-package bot sources into a folder, as a user compiles a bot against the jar.
 */
public final class TestBots {

	/** A bot that only sits where it was placed. */
	public static String sitter(String name, String fields) {
		// The fields text is placed as written between the class's opening brace and actions(), so
		// it must be empty or whole member declarations.
		return "public class " + name + " extends belriria.simulation.simulationObjects.JRobot2009 {" + fields
				+ " protected void actions() {} }";
	}

	/**
	 * A bot that stands still, finds its enemy by halving its scan fan and then fires at it.
	 */
	public static String gunner(String name) {
		// Scans the quarters 0-90, 90-180 and so on in turn until one holds the enemy. It then
		// halves the width on each call, keeping the scanned half if it held the enemy and the
		// other half if not. From 90 it takes nine halvings to reach 90/512 ≈ 0.18 degrees, under
		// 0.2, and then it fires at the middle. The first call reads no scan, since scanned starts
		// false.
		return "import belriria.utils.*;\n"
				+ "public class " + name + " extends belriria.simulation.simulationObjects.JRobot2009 {\n"
				+ "  double lo = 0, width = 360; boolean scanned;\n"
				+ "  protected void actions() {\n"
				+ "    if (scanned) {\n"
				+ "      boolean found = getLastScan().distanceToTarget > 0;\n"
				+ "      if (width > 90) { if (found) width = 90; else lo += 90; }\n"
				+ "      else if (found) width /= 2; else { lo += width / 2; width /= 2; }\n"
				+ "    }\n"
				+ "    scanned = width > 0.2;\n"
				+ "    double span = width > 90 ? 90 : width / 2;\n"
				+ "    if (scanned) { setScanDirection(new Angle(lo + span / 2, \"d\")); setScanAperture(new Angle(span, \"d\")); }\n"
				+ "    else setLaunchProjectileCommand(new Angle(lo + width / 2, \"d\"));\n"
				+ "  }\n"
				+ "}\n";
	}

	/**
	 * Leaves only the folders of the class path, as when the program is started from the build
	 * output: the test runner's jars are not the program's.
	 */
	public static void classPathFoldersOnly() {
		StringBuilder folders = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (new File(entry).isDirectory()) {
				folders.append(entry).append(File.pathSeparator);
			}
		}
		// Becomes empty if no entry is a folder.
		System.setProperty("java.class.path", folders.toString());
	}

	public static File compile(File dir, String... sources) throws IOException {
		dir.mkdirs();
		// Compiles against the current class path, so the sources can extend the bot classes from
		// the build output.
		List<String> args = new ArrayList<String>(List.of("-cp", System.getProperty("java.class.path"), "-d", dir.getPath()));
		for (String source : sources) {
			// Each file is named after the first "class X" in its source, so the public class must
			// come first. A source without one makes group(1) throw IllegalStateException.
			Matcher name = Pattern.compile("class (\\w+)").matcher(source);
			name.find();
			File file = new File(dir, name.group(1) + ".java");
			Files.writeString(file.toPath(), source);
			args.add(file.getPath());
		}
		// With null streams the compiler writes to the standard streams; a nonzero result means
		// errors.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("test bots do not compile");
		}
		return dir;
	}
}
