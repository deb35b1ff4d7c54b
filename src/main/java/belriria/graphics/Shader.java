package belriria.graphics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.media.opengl.GL;

/**
 * Wraps one linked GL program built from vertex and fragment source files. Every GL call goes
 * through the stored context, so it must be current on the calling thread.
 */
public class Shader {

	/**
	 * Used GL-context
	 */
	private GL gl = null;
	/**
	 * OpenGL shader-program
	 */
	private final int programObject;

	/**
	 * Can not directly create the shader
	 */
	private Shader() {
		// Only used to satisfy the final field; a Shader built this way has programObject 0, which
		// destroy() skips.
		programObject = 0;
	}

	/**
	 * Loads a shader with a single vertex shader code and a single fragment
	 * shader code.
	 * 
	 * @param gl
	 *            The GL context used to build the shader.
	 * @param vertexShaderFilename
	 *            Filename of the vertex shader
	 * @param fragmentShaderFilename
	 *            Filename of the fragment shader
	 * @throws FileNotFoundException
	 *             One of the shader files could not be found or opened
	 * @throws IOException
	 *             An Input/Output-Error occurs, while reading the shader file
	 */
	public Shader(GL gl, URL vertexShaderFilename,
			URL fragmentShaderFilename) throws FileNotFoundException,
			IOException {
		// Wraps each single URL in a one-element array and delegates, so both constructors build
		// the program the same way.
		this(gl, new URL[] { vertexShaderFilename },
				new URL[] { fragmentShaderFilename });
	}

	/**
	 * Loads a shader with multiple vertex shader codes and multiple fragment
	 * shader codes.
	 * 
	 * @param gl
	 *            The GL context used to build the shader.
	 * @param vertexShaderFilenames
	 *            Filenames of the vertex shader
	 * @param fragmentShaderFilenames
	 *            Filenames of the fragment shader
	 * @throws FileNotFoundException
	 *             One of the shader files could not be found or opened
	 * @throws IOException
	 *             An Input/Output-Error occurs, while reading one of the shader
	 *             files
	 */
	public Shader(GL gl, URL[] vertexShaderFilenames,
			URL[] fragmentShaderFilenames) throws FileNotFoundException,
			IOException {
		this.gl = gl;
		// Shaders are attached to this program in array order: all vertex files first, then all
		// fragment files.
		programObject = gl.glCreateProgram();
		// Attach all vertex-shaders and fragment shaders
		for (int i = 0; i < vertexShaderFilenames.length; i++) {
			loadAndAttachShaderfile(programObject, GL.GL_VERTEX_SHADER,
					vertexShaderFilenames[i]);
		}
		for (int i = 0; i < fragmentShaderFilenames.length; i++) {
			loadAndAttachShaderfile(programObject, GL.GL_FRAGMENT_SHADER,
					fragmentShaderFilenames[i]);
		}

		// Linking must come after every attach; a shader attached later would not be part of the
		// linked program.
		gl.glLinkProgram(programObject);
		checkInfoLog(programObject);
		System.out.println("Shader loaded.");

	}
	
	/**
	 * Sets the GL of the shader
	 * @param gl
	 */
	public void setGL(GL gl){
		this.gl = gl;
	}

	/**
	 * Loads a shader-file and compiles it with the given shader-type. After
	 * that it attaches this shader to the given shader-program
	 * 
	 * @param programObject
	 *            The shader program, the shader-file will be attached to
	 * @param shaderType
	 *            Type of shader (GL_VERTEX_SHADER / GL_FRAGMENT_SHADER)
	 * @param filename
	 *            Filename of the shader-file
	 * @throws FileNotFoundException
	 *             The shader could not be found or loaded
	 * @throws IOException
	 *             The shader-file could not correctly be read
	 */
	private void loadAndAttachShaderfile(int programObject, int shaderType,
			URL filename) throws FileNotFoundException, IOException {

		System.out.println("Loading shader sourcefile " + filename);
		// Create shader object, set the source, compile it
		int shaderObject = gl.glCreateShader(shaderType);
		loadShaderSource(shaderObject, filename);
		// Checks the log before compiling as well as after, so a source-setting problem shows up
		// separately from compile errors.
		checkInfoLog(shaderObject);
		gl.glCompileShader(shaderObject);
		checkInfoLog(shaderObject);

		// attach it and free object
		gl.glAttachShader(programObject, shaderObject);
		checkInfoLog(programObject);
		// Deleting after attaching only flags the shader; GL keeps it alive while it stays
		// attached, and it is freed with the program.
		gl.glDeleteShader(shaderObject);
	}

	/**
	 * Loads a shader-file and sets the shader-source of the corresponding
	 * shader-object
	 * 
	 * @param shaderObject
	 *            The (previously created) shader object, that the source will
	 *            be set to
	 * @param filename
	 *            The filename of the shader-file
	 * @throws FileNotFoundException
	 *             Can not open the file
	 * @throws IOException
	 *             Exception, while reading the file
	 */
	private void loadShaderSource(int shaderObject, URL filename)
			throws FileNotFoundException, IOException {
		String lines = loadFile(filename);
		// The length is passed explicitly, so the source needs no terminating null character.
		gl.glShaderSource(shaderObject, 1, new String[] { lines },
				new int[] { lines.length() }, 0);
	}

	/**
	 * Loads a file, while ignoring all non-ASCII characters
	 * 
	 * @param filename
	 *            Filename of the file
	 * @return Content of the File as String
	 * @throws FileNotFoundException
	 *             The file could not be opened
	 * @throws IOException
	 *             An Exception occurs, while reading the file
	 */
	private String loadFile(String filename) throws FileNotFoundException,
			IOException {
		FileReader fileReader = new FileReader(filename);
		StringBuffer buf = new StringBuffer();
		char[] read_buf = new char[1024];
		int num_read = 0;

		// Parse the shader program
		while ((num_read = fileReader.read(read_buf, 0, 1024)) != -1)
			buf.append(read_buf, 0, num_read);
		fileReader.close();

		// Convert all non-ascii characters to spaces
		byte[] bytes = buf.toString().getBytes();
		// getBytes uses the platform charset, and a byte >= 0x80 is negative as a Java byte. So
		// each byte of a multi-byte character becomes its own space, and the text can grow longer.
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] < 0 || bytes[i] > 127)
				bytes[i] = ' ';
		return new String(bytes);
	}

	/**
	 * Loads a file located at the given URL
	 * 
	 * @param url
	 *            The URL where the file is to be found
	 * @return The file as String
	 * @throws IOException
	 *             Can not read the file
	 */
	private String loadFile(URL url) throws IOException {
		StringBuffer buf = new StringBuffer();
		InputStream is = url.openStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine;
		// readLine strips line endings, so "\n" is added back. This keeps preprocessor lines
		// terminated and line numbers in compile logs matching the file.
		while ((inputLine = in.readLine()) != null)
			buf.append(inputLine + "\n");
		in.close();
		return buf.toString();
	}

	/**
	 * Sets this shader active for coming drawings This only actives the shader,
	 * you can set interior variables to modifying them with the shader. This
	 * includes, that all non-shader-related method calls are done normally, so
	 * it is also possible to do drawing calls (like drawing a triangle) without
	 * using any shader program, but been shader-program-independent. Make sure,
	 * you unbind this shader, before using shader-independent drawing methods.
	 */
	public void bind() {
		gl.glUseProgram(programObject);
	}

	/**
	 * Deactivates this shader for coming drawings.
	 */
	public void unbind() {
		// Program 0 returns to fixed-function drawing for any program, not only this one.
		gl.glUseProgramObjectARB(0);
	}

	/**
	 * Returns the uniform location of a variable with given name. New
	 * variables, that are to be modified by the <CODE>glUniform</CODE>
	 * methods, must always be declared as uniform variables, so this one method
	 * finds the place of the given variable in this shader program.
	 * 
	 * @param variableName
	 *            The name of the uniform variable.
	 * @return The uniform location of the variable or -1, if the variable was
	 *         not found.
	 */
	public int glGetUniformLocation(String variableName) {
		return gl.glGetUniformLocation(programObject, variableName);
	}

	/**
	 * Deletes this shader-program, frees all resources used by this program.
	 * Make sure, that this shader is also unbound (by <CODE>unbind()</CODE>),
	 * since otherwise following drawing methods may not work correctly.
	 */
	public void destroy() {
		// The 0 check covers the instance from the private constructor, which never created a GL
		// program.
		if (programObject != 0)
			gl.glDeleteProgram(programObject);
	}

	/**
	 * Checks the programs infolog for occurring errors. If errors and the
	 * infolog is not empty, the infolog is printed to <CODE>System.err<CODE>.
	 * 
	 * @param object
	 */
	private void checkInfoLog(int object) {
		String infoLog = getInfoLog(object);
		if (!infoLog.equals(""))
			System.err.println(infoLog);
	}

	/**
	 * Reads the infolog from the program. The infolog is a string, that
	 * contains results of the compilation / linking process
	 * 
	 * @param object
	 *            The program, the log is read from
	 * @return This programs infolog
	 */
	private String getInfoLog(int object) {
		// Creating byte buffers to store the infologlength and retrieve the log
		int[] infoLogLength = new int[1];
		gl.glGetObjectParameterivARB(object, GL.GL_OBJECT_INFO_LOG_LENGTH_ARB,
				infoLogLength, 0);
		// The extra byte keeps the array non-empty when GL reports a length of 0.
		byte[] infolog = new byte[infoLogLength[0] + 1];
		int[] length = new int[1];
		gl.glGetInfoLogARB(object, infolog.length, length, 0, infolog, 0);

		// Turn the log into a readable string
		return new String(infolog, 0, length[0]);
	}

}
