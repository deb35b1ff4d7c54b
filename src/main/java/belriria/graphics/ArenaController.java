/*
 * Renders one stored simulation state per frame with JOGL as a top-down 2D arena. JOGL calls init
 * once to load a shader, a font and every sprite texture. It then calls display, which picks the
 * state chosen by the timeline slider, fits an orthographic view around all panzers and paints
 * layers back to front, since depth testing is off. Every sprite method follows the same steps:
 * translate to the object's position, rotate, scale image pixels to meters by the panzer body's
 * height, shift by the sprite's center pixel and emit a textured quad. Texture environment mode
 * and current color carry over between calls, so each layer sets them before drawing.
 */
package belriria.graphics;

import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

import belriria.simulation.SimulationRun;
import belriria.simulation.SimulationState;
import belriria.simulation.simulationObjects.Constants;
import belriria.simulation.simulationObjects.Panzer;
import belriria.simulation.simulationObjects.ScanFan;
import belriria.simulation.simulationObjects.droppables.Droppable;
import belriria.simulation.simulationObjects.droppables.TankTrap;
import belriria.simulation.simulationObjects.launchables.Launchable;
import belriria.utils.Angle;

/**
 * Contains most of the rendering code
 */
public class ArenaController implements GLEventListener {
	/**
	 * Created in init from the bold 25-point font; display uses it for the frame index and
	 * drawPanzerOverlays for names and stats, each inside its own beginRendering/endRendering
	 * pair.
	 */
	private TextRenderer textRenderer;

	private BufferedImage imageTrack;
	private Texture textureTrack;
	/**
	 * Track image x pixel that lands on the panzer's position; drawTrack shifts the quad by minus
	 * this after scaling.
	 */
	private final static int TEXTURE_TRACK_CENTER_X = 68;
	/**
	 * Left track's y offset in image pixels; the right track uses image height minus this, so one
	 * strip's edge sits at -64 and the other's at +64 image pixels from the panzer axis.
	 */
	private static double TEXTURE_TRACK_CENTER_Y = 64.0;

	private BufferedImage imagePanzer;
	private Texture texturePanzer;
	/**
	 * Body image pixel (64, 84) is placed on the panzer's position and is the pivot of its
	 * rotation, because drawPanzer translates by minus these after rotating and scaling.
	 */
	private final static int TEXTURE_PANZER_CENTER_X = 64;
	private final static int TEXTURE_PANZER_CENTER_Y = 84;

	private BufferedImage imageTurret;
	private Texture textureTurret;

	private BufferedImage imageMine;
	private Texture textureMine;

	private BufferedImage imageMineRed;
	private Texture textureMineRed;

	private BufferedImage imageTrap0;
	private Texture textureTrap0;

	private BufferedImage imageTrap;
	private Texture textureTrap;

	/**
	 * Turret image pixel placed on the panzer's position, so the turret rotates about it.
	 */
	private final static int TEXTURE_TURRET_CENTER_X = 44;
	private final static int TEXTURE_TURRET_CENTER_Y = 44;

	private BufferedImage imageProjectile;
	private Texture textureProjectile;
	private BufferedImage imageBullet;
	private Texture textureBullet;
	private BufferedImage imageMissile;
	private Texture textureMissile;

	/**
	 * Pivot pixel shared by drawProjectile, drawMissile and drawRocket.
	 */
	private final static int TEXTURE_PROJECTILE_CENTER_X = 50;
	private final static int TEXTURE_PROJECTILE_CENTER_Y = 18;

	private BufferedImage imageBackground;
	private Texture textureBackground;
	private BufferedImage imageNoise;
	private Texture textureNoise;
	/**
	 * Tiles the ground; drawGround binds it with the background texture on unit 0 and the noise
	 * texture on unit 1.
	 */
	private Shader backgroundShader;
	private Font botNameFont; // The font used to render the bot names

	/**
	 * Screen pixels per arena meter, recomputed by calculateVisibleArea every frame from the
	 * drawable width and the visible area's width.
	 */
	double pixelPerMeter = 1;

	/**
	 * Alpha given to wasted panzers; under MODULATE it multiplies the texture alpha, so dead
	 * bodies, turrets and tracks show at 40% of their opacity.
	 */
	double DEAD_TRANSPARENCY = 0.4;

	/**
	 * Scratch buffer shared by draw2DLines, starting at 4 floats (one segment) and replaced by a
	 * larger one whenever a panzer supplies more floats; it never shrinks.
	 */
	private static FloatBuffer buffer2DLines = BufferUtil.newFloatBuffer(4);

	/**
	 * Registers this listener so JOGL later calls init with a current context; the texture,
	 * renderer and shader fields stay null until then.
	 */
	ArenaController(GLAutoDrawable drawable) {
		drawable.addGLEventListener(this);
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();
		// drawPanzerOverlays needs this GLU instance to project arena positions to window
		// coordinates.
		glu = new GLU();

		// may as well disable what we don't need
		gl.glDisable(GL.GL_DEPTH_TEST);
		// Standard alpha blending; fading mines, dead panzers, scan fans and outlined text all
		// depend on it, and with depth testing off the draw order in display decides what covers
		// what.
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL.GL_LINE_SMOOTH);
		// REPLACE shows texels as they are and ignores the current color; tinted layers switch to
		// MODULATE before drawing, and later layers switch back.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);

		try {
			// Any exception thrown in this block prints its stack trace and ends the process with
			// status 1, so display never runs after a failed load.
			backgroundShader = new Shader(gl, this.getClass().getResource(
					"/shader/backgroundTiles.vert.glsl"), this.getClass()
					.getResource("/shader/backgroundTiles.frag.glsl"));
			
			URL url = this.getClass().getResource("/fonts/President.ttf");
			// try-with-resources closes the font stream once the font is created; deriveFont
			// afterwards works on the font already in memory.
			try (InputStream fontStream = url.openStream()) {
				botNameFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			}
			botNameFont = botNameFont.deriveFont(Font.BOLD, 25f);
			textRenderer = new TextRenderer(botNameFont, true, true);

			// load all textures
			url = this.getClass().getResource("/images/panzer_tractor.png");
			imageTrack = ImageIO.read(url);
			textureTrack = TextureIO.newTexture(imageTrack, false);
			// REPEAT on both axes lets drawTrack shift the texture matrix by any mileage and still
			// sample a continuous tread.
			textureTrack.setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
			textureTrack.setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
			// NEAREST filtering samples single texels with no interpolation, so texel edges stay
			// hard at any zoom; the textures below are set the same way.
			textureTrack.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureTrack.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/panzer_body.png");
			imagePanzer = ImageIO.read(url);
			texturePanzer = TextureIO.newTexture(imagePanzer, false);
			texturePanzer.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			texturePanzer.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/panzer_turret.png");
			imageTurret = ImageIO.read(url);
			textureTurret = TextureIO.newTexture(imageTurret, false);
			textureTurret.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureTurret.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/mine.png");
			imageMine = ImageIO.read(url);
			textureMine = TextureIO.newTexture(imageMine, false);
			textureMine.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureMine.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/minered.png");
			imageMineRed = ImageIO.read(url);
			textureMineRed = TextureIO.newTexture(imageMineRed, false);
			textureMineRed.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureMineRed.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/trap0.png");
			imageTrap0 = ImageIO.read(url);
			textureTrap0 = TextureIO.newTexture(imageTrap0, false);
			textureTrap0.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureTrap0.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/trap.png");
			imageTrap = ImageIO.read(url);
			textureTrap = TextureIO.newTexture(imageTrap, false);
			textureTrap.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			textureTrap.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/projectile.png");
			imageProjectile = ImageIO.read(url);
			textureProjectile = TextureIO.newTexture(imageProjectile, false);
			textureProjectile.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_NEAREST);
			textureProjectile.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
					GL.GL_NEAREST);

			url = this.getClass().getResource("/images/bullet.png");
			imageBullet = ImageIO.read(url);
			textureBullet = TextureIO.newTexture(imageBullet, false);
			textureBullet.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_NEAREST);
			textureBullet
					.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			url = this.getClass().getResource("/images/missile.png");
			imageMissile = ImageIO.read(url);
			textureMissile = TextureIO.newTexture(imageMissile, false);
			textureMissile.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_NEAREST);
			textureMissile.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
					GL.GL_NEAREST);

			url = this.getClass().getResource("/images/arena_background.png");
			imageBackground = ImageIO.read(url);
			textureBackground = TextureIO.newTexture(imageBackground, false);
			// The ground color texture clamps at its edges while the noise below repeats;
			// drawGround binds both and passes tile-count texture coordinates to the shader.
			textureBackground.setTexParameteri(GL.GL_TEXTURE_WRAP_S,
					GL.GL_CLAMP_TO_EDGE);
			textureBackground.setTexParameteri(GL.GL_TEXTURE_WRAP_T,
					GL.GL_CLAMP_TO_EDGE);
			textureBackground.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_NEAREST);
			textureBackground.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
					GL.GL_NEAREST);
			
			url = this.getClass().getResource("/images/noise.png");
			imageNoise = ImageIO.read(url);
			textureNoise = TextureIO.newTexture(imageNoise, false);
			textureNoise.setTexParameteri(GL.GL_TEXTURE_WRAP_S,
					GL.GL_REPEAT);
			textureNoise.setTexParameteri(GL.GL_TEXTURE_WRAP_T,
					GL.GL_REPEAT);
			textureNoise.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_NEAREST);
			textureNoise.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
					GL.GL_NEAREST);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();

		// The view transform goes into the modelview matrix: it is reset to identity here and
		// setVisibleArea multiplies the ortho matrix onto it, so nothing accumulates across
		// frames.
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Holds the simulationRun monitor for the whole frame, so other code synchronizing on the
		// same object waits until the frame is drawn.
		synchronized (SimulationRun.simulationRun) {

			// The slider value is the index of the stored state to show, so moving the slider
			// replays earlier states.
			int currentSimulationStateIndex = GUI.gui.timelineSlider.getValue();
			SimulationState state = SimulationRun.simulationRun
					.getSimulationState(currentSimulationStateIndex);

			// Must run before drawGround, which divides this rectangle's fields by the tile size
			// in place; setVisibleArea has to receive the meter values first.
			Rectangle2D.Double visibleArea = calculateVisibleArea(gl, drawable,
					state);
			setVisibleArea(gl, visibleArea);

			// Back-to-front order: ground, scan fans and droppables first, wasted panzers under
			// live ones, tracks under bodies under turrets, then clouds, launchables and text on
			// top.
			drawGround(gl, visibleArea);
			drawScanFans(gl, state);
			drawDroppables(gl, state);

			drawDeadTracks(gl, state);
			drawDeadPanzers(gl, state);
			drawDeadTurrets(gl, state);

			drawTracks(gl, state);
			drawPanzers(gl, state);
			drawTurrets(gl, state);

			ExplosionManager.drawClouds(gl, state.timestamp,
					state.getExplosionParticles());
			SmokeManager.drawClouds(gl, state.timestamp,
                                   state.getSmokeParticles());
			drawLaunchables(gl, state);

			drawDebugLines(gl, state);
			drawPanzerOverlays(drawable, gl, state);

			textRenderer.beginRendering(drawable.getWidth(), drawable.getHeight());
			textRenderer.setColor(1.0f, 0.2f, 0.2f, 0.8f);
			// Shows the state index near the window's lower-left corner, 5 pixels in from each
			// edge.
			textRenderer.draw(currentSimulationStateIndex + "", 5, 5);
			textRenderer.endRendering();

			// Reset color to opaque red
			gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
		}
	}

	private void drawLaunchables(GL gl, SimulationState state) {
		List<Launchable> projectiles = state.getProjectiles();
		// Returns before touching GL state when there is nothing to draw, as the other layer
		// methods do.
		if (projectiles.size() == 0)
			return;

		// REPLACE so launchable sprites show untinted, whatever color the cloud managers left
		// current.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);

		for (Launchable projectile : projectiles) {
			// Passes this controller so each launchable can call one of the public draw methods
			// below.
			projectile.draw(gl, this);
		}
	}

	/**
	 * Draws a bullet.
	 */

	public void drawBullet(GL gl, Launchable proj){

		// enable and bind make this the texture for the quad, and it stays enabled after the
		// method returns.
		textureBullet.enable();
		textureBullet.bind();

		gl.glPushMatrix();
			gl.glTranslated(proj.getPos().getX(), proj.getPos().getY(), 0d);
			gl.glRotated(
				proj.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

			// All sprites share one pixel scale, chosen so that the panzer body image is as tall as
			// the panzer is broad.
			gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
					Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

			// The bullet's pivot is the literal image pixel (25, 18), not a named center constant.
			gl.glTranslated(-25d, -18d, 0d);

			gl.glBegin(GL.GL_QUADS);
				gl.glTexCoord2d(0.0, 0.0);
				gl.glVertex2d(0, 0);
				gl.glTexCoord2d(1.0, 0.0);
				gl.glVertex2d(imageBullet.getWidth(), 0);
				gl.glTexCoord2d(1.0, 1.0);
				gl.glVertex2d(imageBullet.getWidth(), imageBullet.getHeight());
				gl.glTexCoord2d(0.0, 1.0);
				gl.glVertex2d(0, imageBullet.getHeight());
			gl.glEnd();
		gl.glPopMatrix();

	}

	/**
	 * Draws a projectile.
	 */

	public void drawProjectile(GL gl, Launchable proj){

		textureProjectile.enable();
		textureProjectile.bind();

		gl.glPushMatrix();
			gl.glTranslated(proj.getPos().getX(), proj.getPos().getY(), 0d);
			gl.glRotated(
				proj.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

			gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
					Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

			// The quad is drawn 1.2 times the image size.
			gl.glTranslated(-TEXTURE_PROJECTILE_CENTER_X, -TEXTURE_PROJECTILE_CENTER_Y, 0d);

			gl.glBegin(GL.GL_QUADS);
				gl.glTexCoord2d(0.0, 0.0);
				gl.glVertex2d(0, 0);
				gl.glTexCoord2d(1.0, 0.0);
				// Vertices scale the image size by 1.2 while texture coordinates still run 0 to 1,
				// so the whole image stretches over the larger quad.
				gl.glVertex2d(imageProjectile.getWidth()*1.2, 0);
				gl.glTexCoord2d(1.0, 1.0);
				gl.glVertex2d(imageProjectile.getWidth()*1.2, imageProjectile.getHeight()*1.2);
				gl.glTexCoord2d(0.0, 1.0);
				gl.glVertex2d(0, imageProjectile.getHeight()*1.2);
			gl.glEnd();
		gl.glPopMatrix();

	}

	/**
	 * Draws a missile.
	 */

	public void drawMissile(GL gl, Launchable proj){

		// Missile texture on a quad 1.4 times the projectile image's size, with the projectile
		// center constants as the pivot.
		textureMissile.enable();
		textureMissile.bind();

		gl.glPushMatrix();
			gl.glTranslated(proj.getPos().getX(), proj.getPos().getY(), 0d);
			gl.glRotated(
				proj.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

			gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
					Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

			gl.glTranslated(-TEXTURE_PROJECTILE_CENTER_X, -TEXTURE_PROJECTILE_CENTER_Y, 0d);

			gl.glBegin(GL.GL_QUADS);
				gl.glTexCoord2d(0.0, 0.0);
				gl.glVertex2d(0, 0);
				gl.glTexCoord2d(1.0, 0.0);
				gl.glVertex2d(imageProjectile.getWidth()*1.4, 0);
				gl.glTexCoord2d(1.0, 1.0);
				gl.glVertex2d(imageProjectile.getWidth()*1.4, imageProjectile.getHeight()*1.4);
				gl.glTexCoord2d(0.0, 1.0);
				gl.glVertex2d(0, imageProjectile.getHeight()*1.4);
			gl.glEnd();
		gl.glPopMatrix();

	}

	/**
	 * Draws a rocket.
	 */

	public void drawRocket(GL gl, Launchable proj){

		// Same texture, size and pivot as drawMissile, so rockets and missiles look identical.
		textureMissile.enable();
		textureMissile.bind();

		gl.glPushMatrix();
			gl.glTranslated(proj.getPos().getX(), proj.getPos().getY(), 0d);
			gl.glRotated(
				proj.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

			gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
					Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

			gl.glTranslated(-TEXTURE_PROJECTILE_CENTER_X, -TEXTURE_PROJECTILE_CENTER_Y, 0d);

			gl.glBegin(GL.GL_QUADS);
				gl.glTexCoord2d(0.0, 0.0);
				gl.glVertex2d(0, 0);
				gl.glTexCoord2d(1.0, 0.0);
				gl.glVertex2d(imageProjectile.getWidth()*1.4, 0);
				gl.glTexCoord2d(1.0, 1.0);
				gl.glVertex2d(imageProjectile.getWidth()*1.4, imageProjectile.getHeight()*1.4);
				gl.glTexCoord2d(0.0, 1.0);
				gl.glVertex2d(0, imageProjectile.getHeight()*1.4);
			gl.glEnd();
		gl.glPopMatrix();

	}

	private void drawScanFans(GL gl, SimulationState state) {
		gl.glDisable(GL.GL_TEXTURE_2D);

		for (ScanFan scanFan : state.getScanFans().values()) {
			// Fraction of the fan's lifespan already elapsed: 0 at creation and 1 once LIFE_SPAN
			// has passed; for example, LIFE_SPAN 2 and age 0.5 give 0.25.
			double ratio = state.timestamp - scanFan.timeOfCreation;
			ratio /= ScanFan.LIFE_SPAN;
			drawScanFan(gl, scanFan, ratio);
		}

		// Leaves opaque black as the current color after drawScanFan's low-alpha vertex colors.
		gl.glColor4d(0.0, 0.0, 0.0, 1.0);
	}

	private void drawPanzerOverlays(GLAutoDrawable drawable, GL gl,
			SimulationState state) {
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
		gl.glColor4f(0, 0, 0, 1);

		// Reads back the live matrices and viewport so gluProject maps an arena position in meters
		// to window pixels; the ortho transform sits in the modelview matrix.
		DoubleBuffer modelviewMatrix = DoubleBuffer.allocate(16);
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, modelviewMatrix);

		DoubleBuffer projectionMatrix = DoubleBuffer.allocate(16);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projectionMatrix);

		IntBuffer viewport = IntBuffer.allocate(4);
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport);

		DoubleBuffer winPos = DoubleBuffer.allocate(3);

		textRenderer.beginRendering(drawable.getWidth(), drawable.getHeight());

		for (Panzer panzer : state.getPanzers()) {
			glu.gluProject(panzer.getPos().getX(), panzer.getPos().getY(), 0.0,
					modelviewMatrix, projectionMatrix, viewport, winPos);

			String name = panzer.getPilot().getClass().getSimpleName();
			Rectangle2D boundsName = textRenderer.getBounds(name);
			// Health is shown as a percentage with one decimal and energy with two: health 0.8765
			// becomes round(876.5)/10.0 = 87.7 and energy 3.14159 becomes 314/100.0 = 3.14, giving
			// (H:87.7%, E:3.14).
			String stats = 
					"(H:"
					+ Math.round(panzer.getHealth()*1000.0)/10.0 + "%,"
					+ " E:" 
					+ Math.round(panzer.getEnergy()*100.0)/100.0 + ")";
			Rectangle2D boundsStats = textRenderer.getBounds(stats);
			
			// Two relative gets take x and y; clear resets the position so the next panzer's reads
			// start at index 0 again.
			double winPosX = winPos.get();
			double winPosY = winPos.get();
			winPos.clear();
			
			// Window and TextRenderer coordinates grow upward, so the stats line sits 30 pixels
			// above the projected position, centered, and the name sits one stats-line height
			// above that.
			int nameX = (int)(winPosX-boundsName.getWidth()/2d);
			int nameY = (int)(winPosY+30d+boundsStats.getHeight());
			
			int statsX = (int)(winPosX-boundsStats.getWidth()/2d);
			int statsY = (int)(winPosY+0d+30d);

			// Draw black boundary around font
			textRenderer.setColor(Color.BLACK);
			// Four copies offset diagonally by one pixel form the outline behind the colored text
			// drawn last.
			textRenderer.draw(name, nameX+1, nameY+1);
			textRenderer.draw(name, nameX-1, nameY+1);
			textRenderer.draw(name, nameX+1, nameY-1);
			textRenderer.draw(name, nameX-1, nameY-1);

			textRenderer.draw(stats, statsX+1, statsY+1);
			textRenderer.draw(stats, statsX-1, statsY+1);
			textRenderer.draw(stats, statsX+1, statsY-1);
			textRenderer.draw(stats, statsX-1, statsY-1);
			
			// Draw colored font
			textRenderer.setColor(panzer.getPilot().getNameColor());
			textRenderer.draw(name, nameX, nameY);
			textRenderer.draw(stats, statsX, statsY);
		}

		textRenderer.endRendering();

		gl.glColor4f(0, 0, 0, 1);
	}

	private void drawGround(GL gl, Rectangle2D.Double rect) {
		// Binds the shader first so the uniforms below go to its program; unit 1 gets the noise
		// and unit 0 the color tiles, and unit 0 is left active for later texture binds.
		backgroundShader.bind();
		gl.glActiveTexture(GL.GL_TEXTURE1);
		textureNoise.enable();
		textureNoise.bind();
		gl.glActiveTexture(GL.GL_TEXTURE0);		
		textureBackground.enable();
		textureBackground.bind();
		
		// Sampler uniforms take the texture unit number: tex_Color reads unit 0 and tex_Noise
		// reads unit 1.
		gl.glUniform1i(backgroundShader.glGetUniformLocation("tex_Color"), 0);
		gl.glUniform1i(backgroundShader.glGetUniformLocation("tex_Noise"), 1);

		/*
		 * We will use the following structure even though we might actually
		 * just use an orthogonalprojection. The variables already 
		 * contain the modifications to the MODELVIEW matrix and we can reset
		 * it without a problem. 
		 */
		
		gl.glPushMatrix();
		gl.glLoadIdentity();

		// Converts meters to tiles in place, changing the caller's rectangle: with a tile size of
		// 100 and x from -50 to 350, s runs from -0.5 to 3.5, four tiles across the screen.
		rect.x /= GUIConstants.ARENA_BACKGROUND_TILESIZE;
		rect.y /= GUIConstants.ARENA_BACKGROUND_TILESIZE;
		rect.width /= GUIConstants.ARENA_BACKGROUND_TILESIZE;
		rect.height /= GUIConstants.ARENA_BACKGROUND_TILESIZE;
		
		gl.glBegin(GL.GL_QUADS);
			// Corner (-1, 1) gets (x, y) and (-1, -1) gets y + height, matching setVisibleArea's
			// flipped y axis so the ground scrolls with the sprites.
			gl.glTexCoord2d(rect.x, rect.y);
			gl.glVertex2d(-1.0, 1.0);
			gl.glTexCoord2d(rect.x + rect.width, rect.y);
			gl.glVertex2d(1.0, 1.0);
			gl.glTexCoord2d(rect.x + rect.width, rect.y + rect.height);
			gl.glVertex2d(1.0, -1.0);
			gl.glTexCoord2d(rect.x, rect.y + rect.height);
			gl.glVertex2d(-1, -1);
		gl.glEnd();
		
		gl.glPopMatrix();
		
		backgroundShader.unbind();
	}

	private Rectangle2D.Double calculateVisibleArea(GL gl,
			GLAutoDrawable drawable, SimulationState state) {
		double minX;
		double maxX;
		double minY;
		double maxY;
		// Bounds are seeded from the first live panzer, so wasted panzers widen the view only
		// while a live panzer exists; with none, the view centers on the origin.
		if (state.getPanzers().size() != 0) {
			minX = state.getPanzers().get(0).getPos().getX();
			maxX = minX;
			minY = state.getPanzers().get(0).getPos().getY();
			maxY = minY;

			for (Panzer panzer : state.getPanzers()) {
				minX = Math.min(panzer.getPos().getX(), minX);
				maxX = Math.max(panzer.getPos().getX(), maxX);
				minY = Math.min(panzer.getPos().getY(), minY);
				maxY = Math.max(panzer.getPos().getY(), maxY);
			}

			for (Panzer panzer : state.getWastedump().values()) {
				minX = Math.min(panzer.getPos().getX(), minX);
				maxX = Math.max(panzer.getPos().getX(), maxX);
				minY = Math.min(panzer.getPos().getY(), minY);
				maxY = Math.max(panzer.getPos().getY(), maxY);
			}
		} else {
			minX = 0;
			maxX = 0;
			minY = 0;
			maxY = 0;
		}

		// The border gap keeps panzers at the edge of the bounds from touching the window border,
		// and it gives a nonzero area when all positions coincide.
		minX -= GUIConstants.CAMERA_BORDER_GAP;
		maxX += GUIConstants.CAMERA_BORDER_GAP;
		minY -= GUIConstants.CAMERA_BORDER_GAP;
		maxY += GUIConstants.CAMERA_BORDER_GAP;

		// Widens one axis to match the drawable's aspect ratio so the view is not stretched. For
		// 200 by 100 meters on an 800 by 600 drawable, cameraAR 2 exceeds 1.333, so deltaY =
		// 200/1.333 - 100 = 50, y grows by 25 on each side, the area becomes 200 by 150 and
		// pixelPerMeter is 800/200 = 4.
		double viewportAR = (double) drawable.getWidth() / drawable.getHeight();
		double cameraAR = (maxX - minX) / (maxY - minY);

		if (cameraAR < viewportAR) {
			double deltaX = viewportAR * (maxY - minY) - (maxX - minX);
			minX -= deltaX / 2.0;
			maxX += deltaX / 2.0;
		} else {
			double deltaY = (maxX - minX) / viewportAR - (maxY - minY);
			minY -= deltaY / 2.0;
			maxY += deltaY / 2.0;
		}

		Rectangle2D.Double result = new Rectangle2D.Double();
		result.setFrameFromDiagonal(minX, minY, maxX, maxY);

		pixelPerMeter = drawable.getWidth() / result.getWidth();

		return result;
	}

	private void setVisibleArea(GL gl, Rectangle2D.Double rect) {
		// bottom is y + height and top is y, so arena y grows downward on screen; near and far
		// planes of -1 and 1 cover the sprites drawn at z = 0.
		gl.glOrtho(rect.x, rect.x + rect.width, rect.y + rect.height, rect.y,
				-1, 1);
	}

	private void drawDebugLines(GL gl, SimulationState state) {
		// Drawn only while the debug lines checkbox is selected.
		if (!GUI.gui.checkBoxDebugLines.isSelected())
			return;

		List<Panzer> panzers = state.getPanzers();
		if (panzers.size() == 0)
			return;

		gl.glDisable(GL.GL_TEXTURE_2D);

		for (Panzer panzer : panzers) {
			Color c = panzer.getPilot().getNameColor();
			// Converts 0-255 color components to the 0-1 range GL expects, keeping the pilot
			// color's own alpha.
			gl.glColor4d(c.getRed() / 255.0, c.getGreen() / 255.0,
					c.getBlue() / 255.0, c.getAlpha() / 255.0);
			float[] lines = panzer.getDebugLines();
			draw2DLines(gl, lines);
		}
	}

	private void draw2DLines(GL gl, float[] lines) {
		// Replaces the buffer only when this array exceeds its capacity.
		if (lines.length > buffer2DLines.capacity()) {
			buffer2DLines = BufferUtil.newFloatBuffer(lines.length);
		}
		// The first clear resets position and limit before put; the second rewinds position to 0
		// so glVertexPointer reads from the first float.
		buffer2DLines.clear();
		buffer2DLines.put(lines);
		buffer2DLines.clear();
		gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
		// Vertex count is half the float count and GL_LINES uses two vertices per segment: 8
		// floats give 4 vertices and 2 segments.
		gl.glVertexPointer(2, GL.GL_FLOAT, 0, buffer2DLines);
		// two floats per vertex
		gl.glDrawArrays(GL.GL_LINES, 0, lines.length / 2);

		gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
	}

	private void drawPanzers(GL gl, SimulationState state) {
		List<Panzer> panzers = state.getPanzers();
		if (panzers.size() == 0)
			return;

		texturePanzer.enable();
		texturePanzer.bind();
		// MODULATE multiplies the texels by the current color, so each body is tinted with its
		// pilot's body color at full alpha.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		for (Panzer panzer : panzers) {
			Color c = panzer.getPilot().getBodyColor();
			gl.glColor4d(c.getRed() / 255.0, c.getGreen() / 255.0,
					c.getBlue() / 255.0, 1.0);

			drawPanzer(gl, panzer);
		}
	}

	private void drawDeadTracks(GL gl, SimulationState state) {
		Collection<Panzer> panzers = state.getWastedump().values();
		if (panzers.size() == 0)
			return;

		textureTrack.enable();
		textureTrack.bind();
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		// Dead tracks share one white color: white keeps the texel colors, and only the alpha
		// drops to DEAD_TRANSPARENCY.
		gl.glColor4d(1.0, 1.0, 1.0, DEAD_TRANSPARENCY);
		for (Panzer panzer : panzers) {
			// Each panzer gets a left and a right strip, each scrolled by its own mileage.
			drawTrack(gl, panzer, panzer.getMileageLeft(),
					TEXTURE_TRACK_CENTER_Y);
			drawTrack(gl, panzer, panzer.getMileageRight(), imageTrack.getHeight()
					- TEXTURE_TRACK_CENTER_Y);
		}
	}

	private void drawDeadPanzers(GL gl, SimulationState state) {
		Collection<Panzer> panzers = state.getWastedump().values();
		if (panzers.size() == 0)
			return;

		texturePanzer.enable();
		texturePanzer.bind();
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		for (Panzer panzer : panzers) {
			Color c = panzer.getPilot().getBodyColor();
			gl.glColor4d(c.getRed() / 255.0, c.getGreen() / 255.0,
					c.getBlue() / 255.0, DEAD_TRANSPARENCY);

			drawPanzer(gl, panzer);
		}
	}

	private void drawDeadTurrets(GL gl, SimulationState state) {
		Collection<Panzer> panzers = state.getWastedump().values();
		if (panzers.size() == 0)
			return;

		textureTurret.enable();
		textureTurret.bind();
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		for (Panzer panzer : panzers) {
			Color c = panzer.getPilot().getTurretColor();
			gl.glColor4d(c.getRed() / 255.0, c.getGreen() / 255.0,
					c.getBlue() / 255.0, DEAD_TRANSPARENCY);
			drawTurret(gl, panzer, state.timestamp);
		}
	}

	private void drawTracks(GL gl, SimulationState state) {
		List<Panzer> panzers = state.getPanzers();
		if (panzers.size() == 0)
			return;

		textureTrack.enable();
		textureTrack.bind();
		// Live tracks use REPLACE, so their texture colors and alpha show unchanged.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
		gl.glColor4d(1.0, 1.0, 1.0, 1.0);
		for (Panzer panzer : panzers) {
			drawTrack(gl, panzer, panzer.getMileageLeft(),
					TEXTURE_TRACK_CENTER_Y);
			drawTrack(gl, panzer, panzer.getMileageRight(), imageTrack.getHeight()
					- TEXTURE_TRACK_CENTER_Y);
		}
	}

	private void drawTurrets(GL gl, SimulationState state) {
		List<Panzer> panzers = state.getPanzers();
		if (panzers.size() == 0)
			return;

		textureTurret.enable();
		textureTurret.bind();
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		for (Panzer panzer : panzers) {
			Color c = panzer.getPilot().getTurretColor();
			gl.glColor4d(c.getRed() / 255.0, c.getGreen() / 255.0,
					c.getBlue() / 255.0, 1.0);
			// The turret angle comes from the run's recorded turret track at the state's
			// timestamp, not from the panzer's orientation.
			drawTurret(gl, panzer, state.timestamp);
		}
	}

	private void drawDroppables(GL gl, SimulationState state) {
		List<Droppable> mines = state.getMines();
		if (mines.size() == 0)
			return;

		// MODULATE lets drawMine and drawTankTrap fade their sprites through the current color's
		// alpha.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
		for (Droppable mine : mines) {
			mine.draw(gl, this, state.timestamp);
		}
	}

	private void drawPanzer(GL gl, Panzer panzer) {
		gl.glPushMatrix();

		gl.glTranslated(panzer.getPos().getX(), panzer.getPos().getY(), 0d);
		gl.glRotated(panzer.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

		// Scale image pixels so that the panzer body image spans the panzer's breadth
		gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
				Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

		gl.glTranslated(-TEXTURE_PANZER_CENTER_X, -TEXTURE_PANZER_CENTER_Y, 0d);

		gl.glBegin(GL.GL_QUADS);
		gl.glTexCoord2d(0.0, 0.0);
		gl.glVertex2d(0, 0);
		gl.glTexCoord2d(1.0, 0.0);
		gl.glVertex2d(imagePanzer.getWidth(), 0);
		gl.glTexCoord2d(1.0, 1.0);
		gl.glVertex2d(imagePanzer.getWidth(), imagePanzer.getHeight());
		gl.glTexCoord2d(0.0, 1.0);
		gl.glVertex2d(0, imagePanzer.getHeight());
		gl.glEnd();

		gl.glPopMatrix();
	}

	private void drawTrack(GL gl, Panzer panzer, double mileage,
			double textureTrackCenterY) {
		gl.glPushMatrix();

		gl.glTranslated(panzer.getPos().getX(), panzer.getPos().getY(), 0d);
		gl.glRotated(panzer.getOrientation().getValueAsDegrees(), 0d, 0d, 1d);

		// Scale image pixels so that the panzer body image spans the panzer's breadth
		gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
				Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

		gl.glTranslated(-TEXTURE_TRACK_CENTER_X, -textureTrackCenterY, 0d);

		// Switches to the texture matrix so the mileage shift moves only texture coordinates; the
		// modelview push above stays on its own stack.
		gl.glMatrixMode(GL.GL_TEXTURE);
		gl.glPushMatrix();

		// Shifts s by -mileage/8, so 8 units of mileage scroll the tread by one full texture width
		// and mileage 4 by half a width; REPEAT wrapping makes any shift valid.
		gl.glTranslated(-mileage / 8.0, 1d, 1d);

		// Six columns map texture s unevenly across the width: the outer tenths of the texture
		// squeeze into the outer 5% at each end, 0.1 to 0.2 spans 7%, and the middle 60% stretches
		// over 76%.
		gl.glBegin(GL.GL_QUAD_STRIP);
		gl.glTexCoord2d(0.0, 0.0);
		gl.glVertex2d(0, 0);
		gl.glTexCoord2d(0.0, 1.0);
		gl.glVertex2d(0, imageTrack.getHeight());

		gl.glTexCoord2d(0.1, 0.0);
		gl.glVertex2d(0.05 * imageTrack.getWidth(), 0);
		gl.glTexCoord2d(0.1, 1.0);
		gl.glVertex2d(0.05 * imageTrack.getWidth(), imageTrack.getHeight());

		gl.glTexCoord2d(0.2, 0.0);
		gl.glVertex2d(0.12 * imageTrack.getWidth(), 0);
		gl.glTexCoord2d(0.2, 1.0);
		gl.glVertex2d(0.12 * imageTrack.getWidth(), imageTrack.getHeight());

		gl.glTexCoord2d(0.8, 0.0);
		gl.glVertex2d(0.88 * imageTrack.getWidth(), 0);
		gl.glTexCoord2d(0.8, 1.0);
		gl.glVertex2d(0.88 * imageTrack.getWidth(), imageTrack.getHeight());

		gl.glTexCoord2d(0.9, 0.0);
		gl.glVertex2d(0.95 * imageTrack.getWidth(), 0);
		gl.glTexCoord2d(0.9, 1.0);
		gl.glVertex2d(0.95 * imageTrack.getWidth(), imageTrack.getHeight());

		gl.glTexCoord2d(1.0, 0.0);
		gl.glVertex2d(imageTrack.getWidth(), 0);
		gl.glTexCoord2d(1.0, 1.0);
		gl.glVertex2d(imageTrack.getWidth(), imageTrack.getHeight());

		gl.glEnd();

		// Pops the texture matrix first, then returns to MODELVIEW before the second pop, which
		// must undo the push made at the top of the method.
		gl.glMatrixMode(GL.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	private void drawTurret(GL gl, Panzer panzer, double time) {
		TreeMap<Double, Angle> turret = SimulationRun.simulationRun
				.getTurret(panzer.turretIndex);

		// startTime is the latest recorded key at or before time and endTime the earliest key at
		// or after it, so both equal time when time is itself a key.
		double startTime = turret.subMap(0d, true, time, true).lastKey();
		double endTime;
		try {
			endTime = turret.tailMap(time).firstKey();
		} catch (NoSuchElementException e) {
			endTime = startTime;
		}
		double startAngle = turret.get(startTime).normalize()
				.getValueAsDegrees();
		double endAngle = turret.get(endTime).normalize().getValueAsDegrees();
		// Unwraps across 0/360 so interpolation takes the short way: start 350 and end 10 differ
		// by 340, so end becomes 370 and the turret turns 20 degrees.
		if (endAngle - startAngle > 180.0)
			startAngle += 360.0;
		else if (startAngle - endAngle > 180.0)
			endAngle += 360.0;
		double angle = startAngle;
		if (startTime != endTime) {
			double deltaT = (time - startTime) / (endTime - startTime);
			// Sine easing keeps 0, 0.5 and 1 but starts and ends slowly: a linear 0.25 becomes
			// (sin(-0.25π)+1)/2 ≈ 0.146, so 350 to 370 gives about 352.9 degrees.
			deltaT = (Math.sin((deltaT - 0.5) * Math.PI) + 1.0) / 2.0;
			angle += (endAngle - startAngle) * deltaT;
		}

		gl.glPushMatrix();

		gl.glTranslated(panzer.getPos().getX(), panzer.getPos().getY(), 0d);
		gl.glRotated(angle, 0d, 0d, 1d);

		// Scale image pixels so that the panzer body image spans the panzer's breadth
		gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
				Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

		gl.glTranslated(-TEXTURE_TURRET_CENTER_X, -TEXTURE_TURRET_CENTER_Y, 0d);

		gl.glBegin(GL.GL_QUADS);
		gl.glTexCoord2d(0.0, 0.0);
		gl.glVertex2d(0, 0);
		gl.glTexCoord2d(1.0, 0.0);
		gl.glVertex2d(imageTurret.getWidth(), 0);
		gl.glTexCoord2d(1.0, 1.0);
		gl.glVertex2d(imageTurret.getWidth(), imageTurret.getHeight());
		gl.glTexCoord2d(0.0, 1.0);
		gl.glVertex2d(0, imageTurret.getHeight());
		gl.glEnd();

		gl.glPopMatrix();
	}

	/**
	 * Called back by droppables; armed selects the red mine texture, unarmed the plain one.
	 */
	public void drawMine(GL gl, Droppable mine, double time, boolean armed) {
		if (armed) {
			// bind the texture you want to draw
			textureMineRed.enable();
			textureMineRed.bind();
		} else {
			// bind the texture you want to draw
			textureMine.enable();
			textureMine.bind();
		}

		Color c = mine.getColor();
		// The mine fades over the last DURATION of its age. For maxAge 10 and age 9.25, blend = 1
		// - 0.75 = 0.25, so the color is 75% the mine's own plus 25% the fixed RGB (76, 77, 19),
		// and alpha is 0.75.
		double DURATION = 1.0;
		double blend = 0;
		if (mine.getAge() + DURATION >= mine.getMaxAge()) {
			blend = 1.0 - ((mine.getMaxAge() - mine.getAge()) / DURATION);
		}

		double red = c.getRed() / 255.0 * (1.0 - blend) + 76 / 255.0 * (blend);
		double green = c.getGreen() / 255.0 * (1.0 - blend) + 77 / 255.0
				* (blend);
		double blue = c.getBlue() / 255.0 * (1.0 - blend) + 19 / 255.0
				* (blend);
		gl.glColor4d(red, green, blue, 1.0 - blend);

		gl.glPushMatrix();

		gl.glTranslated(mine.getPos().getX(), mine.getPos().getY(), 0d);

		// Scale image pixels so that the panzer body image spans the panzer's breadth
		gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
				Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

		// Integer division centers the quad on the mine's position; an odd width of 33 gives 16.
		gl.glTranslated(-imageMine.getWidth() / 2, -imageMine.getHeight() / 2, 0d);

		gl.glBegin(GL.GL_QUADS);
		gl.glTexCoord2d(0.0, 0.0);
		gl.glVertex2d(0, 0);
		gl.glTexCoord2d(1.0, 0.0);
		gl.glVertex2d(imageMine.getWidth(), 0);
		gl.glTexCoord2d(1.0, 1.0);
		gl.glVertex2d(imageMine.getWidth(), imageMine.getHeight());
		gl.glTexCoord2d(0.0, 1.0);
		gl.glVertex2d(0, imageMine.getHeight());
		gl.glEnd();

		gl.glPopMatrix();
	}

	/**
	 * Uses the same fade as drawMine; armed selects the trap texture and unarmed the trap0 one.
	 */
	public void drawTankTrap(GL gl, TankTrap mine, double time, boolean armed) {
		if (armed) {
			// bind the texture you want to draw
			textureTrap.enable();
			textureTrap.bind();
		} else {
			// bind the texture you want to draw
			textureTrap0.enable();
			textureTrap0.bind();
		}

		Color c = mine.getColor();
		double DURATION = 1.0;
		double blend = 0;
		if (mine.getAge() + DURATION >= mine.getMaxAge()) {
			blend = 1.0 - ((mine.getMaxAge() - mine.getAge()) / DURATION);
		}

		double red = c.getRed() / 255.0 * (1.0 - blend) + 76 / 255.0 * (blend);
		double green = c.getGreen() / 255.0 * (1.0 - blend) + 77 / 255.0
				* (blend);
		double blue = c.getBlue() / 255.0 * (1.0 - blend) + 19 / 255.0
				* (blend);
		gl.glColor4d(red, green, blue, 1.0 - blend);

		gl.glPushMatrix();

		gl.glTranslated(mine.getPos().getX(), mine.getPos().getY(), 0d);

		// Scale image pixels so that the panzer body image spans the panzer's breadth
		gl.glScaled(Constants.PANZER_BREADTH / imagePanzer.getHeight(),
				Constants.PANZER_BREADTH / imagePanzer.getHeight(), 1d);

		// Size and centering come from imageTrap for both textures, so trap0 is drawn at the trap
		// image's size.
		gl.glTranslated(-imageTrap.getWidth() / 2, -imageTrap.getHeight() / 2, 0d);

		gl.glBegin(GL.GL_QUADS);
		gl.glTexCoord2d(0.0, 0.0);
		gl.glVertex2d(0, 0);
		gl.glTexCoord2d(1.0, 0.0);
		gl.glVertex2d(imageTrap.getWidth(), 0);
		gl.glTexCoord2d(1.0, 1.0);
		gl.glVertex2d(imageTrap.getWidth(), imageTrap.getHeight());
		gl.glTexCoord2d(0.0, 1.0);
		gl.glVertex2d(0, imageTrap.getHeight());
		gl.glEnd();

		gl.glPopMatrix();
	}

	private void drawScanFan(GL gl, ScanFan scanFan, double ratio) {
		gl.glPushMatrix();

		gl.glTranslated(scanFan.x, scanFan.y, 0.0);

		// A negative range draws the fan with a fixed radius of 270; otherwise the unit-circle
		// vertices below are scaled to the range.
		if (scanFan.range < 0)
			gl.glScaled(270.0, 270.0, 1.0);
		else
			gl.glScaled(scanFan.range, scanFan.range, 1.0);

		gl.glBegin(GL.GL_TRIANGLE_FAN);

		// Inverts the elapsed fraction so the fan fades as it ages: at 0.25 elapsed the center
		// alpha is 0.1 * 0.75 = 0.075.
		ratio = 1 - ratio;

		gl.glColor4d(0.2, 0.2, 0.6, 0.1 * ratio);
		gl.glVertex2d(0.0, 0.0);

		// Rim vertices get near-zero alpha, so each triangle fades from center to edge.
		gl.glColor4d(0.0, 0.0, 0.5, 0.001 * ratio);
		// A start above the end means the fan crosses 0 degrees: start 350 and end 20 begin at -10
		// and step one degree up to 19, and the explicit end vertex closes the fan at 20.
		double angle = scanFan.startAngle > scanFan.endAngle ? scanFan.startAngle - 360.0
				: scanFan.startAngle;
		for (; angle < scanFan.endAngle; angle += 1.0)
			gl.glVertex2d(Math.cos(angle / 180.0 * Math.PI),
					Math.sin(angle / 180.0 * Math.PI));
		gl.glVertex2d(
				Math.cos(scanFan.endAngle / 180.0 * Math.PI),
				Math.sin(scanFan.endAngle / 180.0 * Math.PI));

		gl.glEnd();

		gl.glPopMatrix();
	}

	/**
	 * Left empty because display recomputes the view from the drawable's current width and height
	 * every frame.
	 */
	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
	}

	@Override
	public void displayChanged(GLAutoDrawable drawable,
			boolean modeChanged, boolean deviceChanged) {
	}
	
	/**
	 * Created in init and used only for gluProject in drawPanzerOverlays.
	 */
	private GLU glu;
}
