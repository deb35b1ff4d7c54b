package belriria.graphics;

/**
 * Fixed sizes and gaps for the Swing layout and camera and arena-background values, shared across
 * the graphics package.
 */
public class GUIConstants {
	
	public final static int BOTLIST_WIDTH					= 230;
	public final static int GAP								= 10;
	public final static int MAINFRAME_MINIMUM_WIDTH			= 800;
	public final static int MAINFRAME_MINIMUM_HEIGHT		= 600;

	public final static double CAMERA_BORDER_GAP = 20.0;
	
	public final static double ARENA_BACKGROUND_WIDTH = 24.0;
	public final static double ARENA_BACKGROUND_TILESIZE = 5.0;
}
