/*
 * Finds pilot classes in a directory and registers them in PilotManager.pilots. Each class file's
 * directory is added to the system class loader's path. Each class is then loaded by name, must be
 * a concrete Pilot, is scanned for banned package references, and must survive instantiation,
 * cloning and a serialization round trip. Only classes that pass every step are stored.
 */
package belriria.pilotlist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;

import belriria.graphics.GUI;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.JRobot;
import belriria.simulation.simulationObjects.JRobot2007;
import belriria.simulation.simulationObjects.JRobot2008;
import belriria.simulation.simulationObjects.JRobot2009;
import belriria.simulation.simulationObjects.Pilot;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;

class BotLoader
{
	/**
	 * Returns how many classes were newly registered; a file whose URL cannot be built is reported
	 * and skipped.
	 */
	static int loadBots(String botPath, boolean addCheaters)
	{
		int numberOfBotClasses = 0;

		File[] files = new File(botPath).listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".class");
			}
		});

		// Try to add class files from the bot directory (not recursive)
		for(File file : files)
		{
			URL url;
			try
			{
				// The parent directory is added because the file name minus .class is used as the
				// binary class name.
				url = file.getAbsoluteFile().getParentFile().toURI().toURL();
				addURL(url);
				String className = file.getName().replace(".class", "");
				if(maybeAddBotClass(className, addCheaters))
					numberOfBotClasses++;
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
			}
		}

		return numberOfBotClasses;
	}

	/**
	 * Returns true only when the class was stored. A name already in the map, a load failure, a
	 * non-Pilot or abstract class, a banned cheater, or a failed instantiation, clone or
	 * serialization test all return false.
	 */
	static boolean maybeAddBotClass(String className, boolean addCheaters)
	{
		if(PilotManager.pilots.get(className) != null)
			return false;

		// parse class
		LoadedBotClass lbc = new LoadedBotClass();
		try
		{
			lbc.pilotClass = (Class<? extends Pilot>)ClassLoader.getSystemClassLoader().loadClass(className);
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		// verify class
		if(!Pilot.class.isAssignableFrom(lbc.pilotClass))
			return false;
		if(Modifier.isAbstract(lbc.pilotClass.getModifiers()))
			return false;

		try
		{
			// With addCheaters set, a cheater is still registered but flagged.
			lbc.isCheater = !validateClass(lbc.pilotClass);
			if(!addCheaters && lbc.isCheater)
			{
				System.err.println("Cheater " + lbc.pilotClass.getName() + " is banned.");
				return false;
			}
		}
		catch(IOException e)
		{
			System.err.println("Error while reading class file " + lbc.pilotClass.getName() + ":");
			e.printStackTrace();
			return false;
		}

		// Instanciate and clone
		try
		{
			Pilot instance = lbc.pilotClass.newInstance();
			// The clone is discarded; the call only proves that cloning does not throw.
			instance.clone();
			if(!testSerializability(instance))
			{
				System.out.println(lbc.pilotClass.getName() + " does not support serializing");
				return false;
			}
		}
		catch(Exception ex)
		{
			System.err.println("Error while instantiating/cloning " + lbc.pilotClass.getName() + ":");
			ex.printStackTrace();
			return false;
		}

		synchronized(PilotManager.pilots)
		{
			// A displaced entry is reinserted with one more apostrophe each round, and anything it
			// displaces continues the chain; e.g. the old Foo moves to Foo'.
			LoadedBotClass previous = PilotManager.pilots.put(lbc.pilotClass.getName(), lbc);
			int reinsertionCursor = 0;
			while(previous != null)
			{
				reinsertionCursor++;
				String elusion = previous.pilotClass.getName();
				for(int i = 0; i < reinsertionCursor; i++)
				{
					elusion += "'";
				}
				System.err.println("Bot class name clash: '" + previous.toString() + "' was overwritten! Reinserting as " + elusion);
				previous = PilotManager.pilots.put(elusion, previous);
			}
		}

		return true;
	}

	/**
	 * Any failure is printed and rethrown as RuntimeException, which loadBots does not catch.
	 */
	static void addURL(URL url)
	{
		ClassLoader sysloader = ClassLoader.getSystemClassLoader();

		Class<?> sysclass = sysloader.getClass();

		try
		{
			// The application class loader (Java 9 and later) takes new class path entries
			// through this method; reaching it needs "--add-opens java.base/jdk.internal.loader".
			Method method = sysclass.getDeclaredMethod("appendToClassPathForInstrumentation", new Class[] { String.class });
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { new File(url.toURI()).getPath() });
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new RuntimeException("Error, could not add URL to system classloader");
		}
	}

	/**
	 * Slashes replace dots in the static block so that the entries match class names as stored in
	 * the constant pool. The allowed JRobot names exempt constants that would otherwise match the
	 * simulation package prefix.
	 */
	private static String[]	badStrings	= { SimulationState.class.getPackage().getName(), Member.class.getPackage().getName(), GUI.class.getPackage().getName() };
	private static String[]	goodStrings	= { JRobot.class.getName(), JRobot2007.class.getName(), JRobot2008.class.getName(), JRobot2009.class.getName() };

	static
	{
		for(int i = 0; i < badStrings.length; i++)
		{
			badStrings[i] = badStrings[i].replace('.', '/');
		}
		for(int i = 0; i < goodStrings.length; i++)
		{
			goodStrings[i] = goodStrings[i].replace('.', '/');
		}
	}

	/**
	 * Returns false if any constant that does not contain an allowed name contains a banned path.
	 * Every hit is printed, not only the first, and a class file that cannot be found raises
	 * IOException.
	 */
	private static boolean validateClass(Class<?> cls) throws IOException
	{
		// Get the class file as anstream.
		String fileName = cls.getName().replace(".", System.getProperty("file.separator")) + ".class";
		InputStream is = ClassLoader.getSystemResourceAsStream(fileName);
		if(is == null)
		{
			throw new IOException("Could not load the class file \"" + fileName);
		}

		// Parse the stream as a class file and look for the error strings in
		// the class constants.
		ClassParser cp = new ClassParser(is, fileName);
		JavaClass javaClass;
		try {
			javaClass = cp.parse();
		} finally {
			is.close();
		}
		ConstantPool constantPool = javaClass.getConstantPool();
		boolean result = true;
		for(Constant constant : constantPool.getConstantPool())
		{
			if(constant == null)
			{
				continue;
			}
			String content = constantPool.constantToString(constant);
			boolean isGood = false;
			for(String good : goodStrings)
			{
				if(constant.toString().contains(good))
					isGood = true;
			}
			if(isGood)
				continue;
			for(String bad : badStrings)
			{
				if(constant.toString().contains(bad))
				{
					System.out.println("Cheater: found " + content + " in " + cls.getName());
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * An IO or missing-class error gives false; other exceptions reach the catch in
	 * maybeAddBotClass.
	 */
	private static boolean testSerializability(Object candidate)
	{
		try
		{
			// Try to serialize and deserialise

			ByteArrayOutputStream baos;
			baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(candidate);
			byte[] data = baos.toByteArray();

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bais);
			ois.readObject();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
