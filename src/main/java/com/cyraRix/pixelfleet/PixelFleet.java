/*
 * Runs the game as a libGDX application listener: it loads textures, wraps them in shared sprites,
 * sets up cameras, batches and sprite caches, then on each frame advances GameLogic g and paints
 * five layers back to front. The layers are cached nebulae and back stars, cached suns and
 * planets, a cached asteroid belt, an action layer of foreground stars, ships, projectiles and
 * effects, and a UI layer. Input arrives through a multiplexer and either flips static debug flags
 * in Constants, moves or zooms the action camera, explodes ships, or queues UserInput for g. Setup
 * order matters: textures before sprites, sprites before init, and g before the sprite caches.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.io.FileWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Receives raw input as an InputProcessor and gestures as a GestureListener; create registers this
 * object twice, once directly and once wrapped in a GestureDetector, so the same instance answers
 * both kinds of callback.
 */
public class PixelFleet implements ApplicationListener, InputProcessor, GestureDetector.GestureListener {

	// Ships
	Sprite                   cruiserSprite, cruiserEngineSprite;
	/**
	 * Each ship class has a hull texture and an engine texture, each wrapped by one Sprite that
	 * every ship of that class shares; drawShips recolours, moves and rotates that single sprite
	 * right before drawing each ship.
	 */
	private Texture          cruiser_texture, cruiser_engine_texture;
	private TextureRegion    cruiser_region;
	Sprite                   earthMissileFrigateSprite, earthMissileFrigateEngineSprite;
	private Texture          earth_missile_frigate_texture, earth_missile_frigate_engine_texture;
	Sprite                   gliese581DreadnaughtSprite, gliese581DreadnaughtEngineSprite;
	private Texture          gliese_581_dreadnaught_texture, gliese_581_dreadnaught_engine_texture;
	Sprite                   gliese581CorvetteSprite, gliese581CorvetteEngineSprite;
	private Texture          gliese_581_corvette_texture, gliese_581_corvette_engine_texture;
	Sprite                   epsilonEridaniGunboatSprite, epsilonEridaniGunboatEngineSprite;
	private Texture          epsilon_eridani_gunboat_texture, epsilon_eridani_gunboat_engine_texture;
	Sprite                   epsilonEridaniDestroyerSprite, epsilonEridaniDestroyerEngineSprite;
	private Texture          epsilon_eridani_destroyer_texture, epsilon_eridani_destroyer_engine_texture;

	Sprite                   earthFighterSprite, earthFighterEngineSprite;
	private Texture          earth_fighter_texture, earth_fighter_engine_texture;
	Sprite                   glieseFighterSprite, glieseFighterEngineSprite;
	private Texture          gliese_fighter_texture, gliese_fighter_engine_texture;
	Sprite                   eridaniFighterSprite, eridaniFighterEngineSprite;
	private Texture          eridani_fighter_texture, eridani_fighter_engine_texture;

	Sprite                   earthBomberSprite, earthBomberEngineSprite;
	private Texture          earth_bomber_texture, earth_bomber_engine_texture;
	Sprite                   glieseBomberSprite, glieseBomberEngineSprite;
	private Texture          gliese_bomber_texture, gliese_bomber_engine_texture;
	Sprite                   eridaniBomberSprite, eridaniBomberEngineSprite;
	private Texture          eridani_bomber_texture, eridani_bomber_engine_texture;

	/**
	 * Shield sprites are picked by ship type in drawShips: cruisers use the cruiser shield,
	 * fighters use the bomber or fighter shield depending on their sub-type.
	 */
	private Sprite           cruiserShieldSprite, fighterShieldSprite, bomberShieldSprite;
	private Texture          shield_cruiser_class, rotation_cruiser;
	private Texture          shield_fighter_class_texture,
	                         shield_bomber_class_texture;

	// Weapons
	Sprite                   turretSprite;
	/**
	 * rotationSprite draws the entries of each ship's rotationIndicators list in
	 * drawShipRotationIndicators.
	 */
	private Sprite           weaponPortSprite, weaponPointSprite, rotationSprite;
	private Texture          turret_texture,
	                         weapon_port_texture,
	                         weapon_point_texture;

	// Projectiles
	Sprite                   laserSprite, ballLaserSprite, missileSprite;
	private Texture          laser, ballLaser, missile;

	// Environment
	private Texture         nebula,
	                        star,
	                        arc_texture,
	                        staticBG,
	                        hapitable_planet,
	                        gas_planet,
	                        rock_planet,
	                        dead_planet,
	                        rocky_moon,
	                        ice_moon,
	                        sun,
	                        warp;
	/**
	 * Holds the six planet and moon sprites in a fixed order; g.planet_index values are used as
	 * indexes into this array, so they must stay between 0 and 5.
	 */
	private Sprite[]        planets;
	private Sprite          nebulaSprite,
	                        habitablePlanetSprite,
	                        gasPlanetSPrite,
	                        rockPlanetSprite,
	                        deadPlanetSprite,
	                        rockyMoonSprite,
	                        iceMoonSprite,
	                        sunSprite;
	private Sprite          starSprite, warpSprite;
	/**
	 * Per-object sprites built by initSpriteCaches from g's position, colour, scale and angle
	 * arrays; each entry is a copy of a base sprite, so changing one entry leaves the base sprite
	 * and the other entries alone.
	 */
	private Sprite[]        starSpriteCache,
	                        planetSpriteCache,
	                        sunSpriteCache,
	                        asteroidBeltSpriteCache;

	// Effects
	Sprite[]                hitSprites;
	private Sprite          arcSprite;
	private Texture[]       hit_texture;

	// Ship Debris
	Sprite[]                shipDebrisSprite,
	                        asteroidSprite;
	private Texture[]       shipDebrisTexture,
	                        asteroidTexture;

	// Background/Foreground
	private SpriteBatch     actionBatch,
	                        backgroundBatch,
	                        midBackgroundBatch,
	                        uiBatch;
	/**
	 * Static sprite geometry for the three back layers, built once and then redrawn by index each
	 * frame until the matching ready flag is cleared.
	 */
	private SpriteCache     backgroundCache,
	                        midBGCache,
	                        frontBGCache;
	private OrthographicCamera actionCamera,
	                           backgroundCamera,
	                           midBackgroundCamera,
	                           frontBackgroundCamera,
	                           uiCamera;
	/**
	 * Both renderers are begun in Line mode with the action camera in drawAction, so every debug
	 * line and circle drawn while ships, projectiles and effects render is in world coordinates.
	 */
	ShapeRenderer           shapeLines, shapeCircles;

	Array<Sprite>           lasers, shieldSplash;
	FPSLogger               fps;
	float                   alpha;
	long                    lastDropTime;
	String                  packageName;
	int                     lastWidth, lastHeight;
	float                   shield_alpha = 1f, shield_angle = 0f;
	/**
	 * running gates render: it becomes true only at the end of create, false on pause and true
	 * again on resume.
	 */
	boolean                 processingFrame = false;
	protected boolean       running = false;
	/**
	 * Degrees each camera is rotated in resize when the current orientation differs from the one
	 * recorded at launch.
	 */
	float                   cameraRotate = 90f;
	boolean                 isLite = false;

	/**
	 * In live wallpaper mode touch input is ignored, the action camera does not follow the player
	 * ship, and drawUI stops after the brightness overlay.
	 */
	public boolean          liveWallpaper = false, preview = false;
	/**
	 * Clearing a ready flag makes the next draw of that layer dispose its SpriteCache and build a
	 * new one from the current sprite caches.
	 */
	private boolean         backgroundCacheReady = false, midBGCacheReady = false, frontBGCacheReady = false;
	private int             backgroundCacheIndex, midBGCacheIndex, frontBGCacheIndex;

	private Ship            testShip;
	private float           cruiser_angle = 0f;

	private TextureRegion   backgroundTR    = null;
	private Texture         backgroundTexture = null;
	private Sprite          background = null;
	private boolean         backgroundSaved = false;
	private FrameBuffer     backgroundFB = null;

	/**
	 * Replaced by init with a new GameLogic; every draw and input method reads its ships,
	 * projectiles, effects and star data.
	 */
	public GameLogic        g; // The Real Game Logic
	public String           localPath;

	/**
	 * Counts down by g.elapsedTime in processFrameDemo; while it is above zero, touch events are
	 * dropped so the fingers of a pinch or the wheel of a scroll are not also read as touches.
	 */
	private float           zoomTimout = 0f;
	/**
	 * Millisecond durations measured with System.currentTimeMillis around each drawing step and
	 * printed together on the five-second log lines.
	 */
	long                    backgroundTime, midBackgroundTime, frontBackgroundTime, foregroundTime, actionTime, shipsTime, projectilesTime, effectsTime;
	long                    shipBaseTime, shipBaseDebugTime, shipShieldsTime, shipRotateTime, shipSystemsTime, shipBarsTime;

	/**
	 * Writes static Constants fields, so the reduced settings reach every part of the program that
	 * reads them; the constructor calls it, which puts these values in place before create builds
	 * GameLogic.
	 */
	private void liteSetup(){
		Constants.option_showSpaceDust = Constants.ShowBackgroundObject.Never;
		Constants.option_showStars = Constants.ShowBackgroundObject.Never;
		Constants.option_showPlanets = Constants.ShowBackgroundObject.Never;
		Constants.option_showAsteroidBelt = Constants.ShowBackgroundObject.Never;
		
		Constants.option_spawn_earthCruiser = true;
		Constants.option_spawn_earthMissileFrigate = false;
		Constants.option_spawn_gliese581Corvette = true;
		Constants.option_spawn_gliese581Dreadnaught = false;
		Constants.option_spawn_epsilonEridaniGunboat = true;
		Constants.option_spawn_epsilonEridaniDestroyer = false;
		
		Constants.option_doubleTapDestroy = true;
		Constants.option_maxCapitalShips = 6;
		Constants.option_asteroidCount = 0;
		
		Constants.DEBUG_DRAW_HITBOXES = false;
		Constants.DEBUG_DRAW_ALL_HP_BARS = false;
		Constants.DEBUG_DRAW_SHIP_MOVEMENT = false;
		Constants.DEBUG_DRAW_SHIP_STATE = false;
		Constants.DEBUG_DRAW_PROJECTILE_TARGET = false;
		Constants.DEBUG_DRAW_FPS = false;
		
		Constants.option_freeForAll = false;
		Constants.friendlyFire = false;
		Constants.option_continuouSpawning = true;
	}

	public StatsIO           statsIO;

	/**
	 * Only stores the mode flags and applies the lite settings; no GL resources are touched here,
	 * since libGDX calls create later once a context exists.
	 */
	public PixelFleet(boolean liveWallpaper, boolean preview, boolean isLite){
		this.liveWallpaper = liveWallpaper;
		this.preview = preview;
		this.isLite = isLite;
		
		if(this.isLite){
			liteSetup();
		}
		
	}

	@Override
	public void create() {
		// Sets up statistics, input and every rendering resource, and only then sets running so
		// render does nothing before setup is complete.
		Gdx.app.log("PixelFleet", "=== CREATE === ");

		localPath = Gdx.files.getLocalStoragePath();
		Gdx.app.log("PixelFleet", "Local Path:"+localPath);

		statsIO = new StatsIO(localPath);
		// Both static stats objects are checked for null, so a later create in the same process
		// keeps the ones already held instead of reloading; stats loaded from disk replace the
		// fresh Stats only when load returns non-null.
		if(Constants.staticStats == null)
			Constants.staticStats = new Stats();
		if(Constants.staticStatsIO == null){
			Constants.staticStatsIO = new StatsIO(localPath);
			Stats load = Constants.staticStatsIO.load();
			if(load != null)
				Constants.staticStats = load;
		}

		// InputMultiplexer offers each event to its processors in order until one returns true, so
		// any raw event this class answers with true never reaches the GestureDetector added
		// second.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(new GestureDetector(this));
		Gdx.input.setInputProcessor(multiplexer);

		initRenderer();
		
		running = true;
	}

	/**
	 * The order is required: sprites are built from the loaded textures, init creates g and
	 * positions the cruiser sprite, and the sprite caches read g's star, planet, sun and belt
	 * arrays.
	 */
	private void initRenderer(){
		loadTextures();
		initSprites();
		init();
		initSpriteCaches(false);
	}

	/**
	 * Turns g's parallel per-object arrays into positioned sprites. Positions subtract half the
	 * base sprite's size so the stored coordinate is the centre; a Sprite scales and rotates about
	 * its origin, which a new Sprite places at its centre, so scale and angle leave that centre in
	 * place. With swap_x_y true the star axes are exchanged: a star at (100, 300) with an 8-unit
	 * sprite is placed at (296, 96).
	 */
	private void initSpriteCaches(boolean swap_x_y){
		// The star cache is always rebuilt; the planet, sun and belt caches are rebuilt only when
		// g supplies those arrays and otherwise are left as they were.
		starSpriteCache = new Sprite[g.stars_x.length];
		for(int i = 0; i < starSpriteCache.length; i++){
			starSpriteCache[i] = new Sprite(starSprite);
			starSpriteCache[i].setColor(g.stars_color[i]);
			starSpriteCache[i].setScale(g.stars_scale[i]);
			if(swap_x_y){
				float new_x = g.stars_y[i] - starSprite.getHeight()/2;
				float new_y = g.stars_x[i] - starSprite.getWidth()/2;
				starSpriteCache[i].setPosition(new_x, new_y);
			}
			else
				starSpriteCache[i].setPosition(g.stars_x[i] - starSprite.getWidth()/2, g.stars_y[i] - starSprite.getHeight()/2);
		}
		if(g.planet_x != null){
			planetSpriteCache = new Sprite[g.planet_x.length];
			for(int i = 0; i < planetSpriteCache.length; i++){
				// planet_index chooses which of the six planet sprites to copy, and the same index
				// is used to centre the copy on that sprite's size.
				planetSpriteCache[i] = new Sprite(planets[g.planet_index[i]]);
				planetSpriteCache[i].setColor(g.planet_color[i]);
				planetSpriteCache[i].setScale(g.planet_scale[i]);
				planetSpriteCache[i].setRotation(g.planet_angle[i]);
				planetSpriteCache[i].setPosition(
						g.planet_x[i] - planets[g.planet_index[i]].getWidth()/2,
						g.planet_y[i] - planets[g.planet_index[i]].getHeight()/2
						);
			}
		}
		if(g.sun_x != null){
			sunSpriteCache = new Sprite[g.sun_x.length];
			for(int i = 0; i < sunSpriteCache.length; i++){
				sunSpriteCache[i] = new Sprite(sunSprite);
				sunSpriteCache[i].setScale(g.sun_scale[i]);
				sunSpriteCache[i].setRotation(g.sun_angle[i]);
				sunSpriteCache[i].setColor(g.sun_color[i]);
				sunSpriteCache[i].setPosition(g.sun_x[i] - sunSprite.getWidth()/2, g.sun_y[i] - sunSprite.getHeight()/2);
			}
		}
		if(g.asteroidBelt_x != null){
			asteroidBeltSpriteCache = new Sprite[g.asteroidBelt_x.length];
			for(int i = 0; i < asteroidBeltSpriteCache.length; i++){
				asteroidBeltSpriteCache[i] = new Sprite(asteroidSprite[g.asteroidBelt_index[i]]);
				asteroidBeltSpriteCache[i].setColor(g.asteroidBelt_color[i]);
				asteroidBeltSpriteCache[i].setScale(g.asteroidBelt_scale[i]);
				asteroidBeltSpriteCache[i].setRotation(g.asteroidBelt_angle[i]);
				asteroidBeltSpriteCache[i].setPosition(g.asteroidBelt_x[i] - asteroidSprite[g.asteroidBelt_index[i]].getWidth()/2, 
						g.asteroidBelt_y[i] - asteroidSprite[g.asteroidBelt_index[i]].getHeight()/2);
			}
		}
	}

	/**
	 * Setting g to null before the collector runs lets the old GameLogic be reclaimed before a new
	 * one is allocated; until the new one exists, log writes only to the platform log.
	 */
	public void init() {

		g = null;
		System.gc();

		int screenWidth = Gdx.graphics.getWidth(); // Determine screen width & height at launch
		int screenHeight = Gdx.graphics.getHeight();
		Constants.RATIO = (float) screenHeight / screenWidth; // Determine screen ratio (for landscape or portrait)

		// Fixes a virtual width from the launch orientation and derives the height from the screen
		// ratio: a 1920x1080 screen gives ratio 0.5625 and 800x450, while 1080x1920 gives ratio
		// 1.777 and 480x853 after the int cast.
		if(screenWidth > screenHeight){
			// Determine which way orientation is at launch
			Constants.WIDTH = 800;
			Constants.HEIGHT = (int) (Constants.WIDTH * Constants.RATIO);
			lastOrientation = Constants.Orientation.LANDSCAPE;
		}else{
			Constants.WIDTH = 480;
			Constants.HEIGHT = (int) (Constants.WIDTH * Constants.RATIO);
			lastOrientation = Constants.Orientation.PORTRAIT;
		}
		// Kept as the reference orientation: resize rotates every world camera whenever the
		// current orientation differs from this one.
		initOrientation = lastOrientation;

		// offsetChange compares Constants.WIDTH with INIT_WIDTH to tell whether the view still has
		// its launch width.
		Constants.INIT_WIDTH = Constants.WIDTH;
		Constants.INIT_HEIGHT = Constants.HEIGHT;

		lastWidth = Constants.WIDTH;
		lastHeight = Constants.HEIGHT;

		g = new GameLogic(liveWallpaper);
		g.log("System Width = " + Gdx.graphics.getWidth());
		g.log("System Height = " + Gdx.graphics.getHeight());

		initCamera();
		initFont();
		initShips();

	}

	/**
	 * The action camera starts centred on the sector at zoom 1.5, so an 800x450 view shows
	 * 1200x675 world units. The mid-background camera is created with y pointing down, the others
	 * with y up; the background and UI cameras are updated later, in their draw methods.
	 */
	private void initCamera() {
		// Create action Camera

		actionCamera = new OrthographicCamera();
		actionCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		actionCamera.position.set(g.SECTOR_WIDTH/2f, g.SECTOR_HEIGHT/2f, 0f);
		actionCamera.zoom = 1.5f;
		actionCamera.update();

		// Create Background Cameras
		frontBackgroundCamera = new OrthographicCamera();
		frontBackgroundCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		frontBackgroundCamera.update();

		midBackgroundCamera = new OrthographicCamera();
		midBackgroundCamera.setToOrtho(true, Constants.WIDTH, Constants.HEIGHT);
		midBackgroundCamera.zoom = 1f;
		midBackgroundCamera.update();

		backgroundCamera = new OrthographicCamera();
		backgroundCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);

		// Create UI Camera
		uiCamera = new OrthographicCamera();
		uiCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
	}

	/**
	 * Loads the bitmap font used by the UI, the HP bars and the ship debug text; glayout is reused
	 * to measure strings before they are drawn.
	 */
	private void initFont() {
		log("init font");
		font = new BitmapFont(Gdx.files.internal("04b03_64.fnt"), false);
		glayout = new GlyphLayout();
	}

	/**
	 * Places the cruiser and its shield sprite at the centre of the virtual screen and creates the
	 * two empty sprite arrays.
	 */
	private void initShips() {

		cruiserSprite.setPosition(Constants.WIDTH/2 - cruiserSprite.getWidth()/2, Constants.HEIGHT/2 - cruiserSprite.getHeight()/2);
		cruiserShieldSprite.setPosition(Constants.WIDTH/2 - cruiserSprite.getWidth()/2, Constants.HEIGHT/2 - cruiserSprite.getHeight()/2);
		lasers = new Array<Sprite>();
		shieldSplash = new Array<Sprite>();

	}
	
	/**
	 * Wraps each loaded texture in a Sprite, so it must run after loadTextures; it also creates
	 * the batches, the back-layer SpriteCache and both shape renderers.
	 */
	private void initSprites(){

		cruiserSprite = new Sprite(cruiser_texture);
		cruiserEngineSprite = new Sprite(cruiser_engine_texture);
		earthMissileFrigateSprite = new Sprite(earth_missile_frigate_texture);
		earthMissileFrigateEngineSprite = new Sprite(earth_missile_frigate_engine_texture);
		gliese581DreadnaughtSprite = new Sprite(gliese_581_dreadnaught_texture);
		gliese581DreadnaughtEngineSprite = new Sprite(gliese_581_dreadnaught_engine_texture);
		gliese581CorvetteSprite = new Sprite(gliese_581_corvette_texture);
		gliese581CorvetteEngineSprite = new Sprite(gliese_581_corvette_engine_texture);
		epsilonEridaniGunboatSprite = new Sprite(epsilon_eridani_gunboat_texture);
		epsilonEridaniGunboatEngineSprite = new Sprite(epsilon_eridani_gunboat_engine_texture);
		epsilonEridaniDestroyerSprite = new Sprite(epsilon_eridani_destroyer_texture);
		epsilonEridaniDestroyerEngineSprite = new Sprite(epsilon_eridani_destroyer_engine_texture);
		earthFighterSprite = new Sprite(earth_fighter_texture);
		earthFighterEngineSprite = new Sprite(earth_fighter_engine_texture);
		glieseFighterSprite = new Sprite(gliese_fighter_texture);
		glieseFighterEngineSprite = new Sprite(gliese_fighter_engine_texture);
		eridaniFighterSprite = new Sprite(eridani_fighter_texture);
		eridaniFighterEngineSprite = new Sprite(eridani_fighter_engine_texture);
		earthBomberSprite = new Sprite(earth_bomber_texture);
		earthBomberEngineSprite = new Sprite(earth_bomber_engine_texture);
		glieseBomberSprite = new Sprite(gliese_bomber_texture);
		glieseBomberEngineSprite = new Sprite(gliese_bomber_engine_texture);
		eridaniBomberSprite = new Sprite(eridani_bomber_texture);
		eridaniBomberEngineSprite = new Sprite(eridani_bomber_engine_texture);
		cruiserShieldSprite = new Sprite(shield_cruiser_class);
		fighterShieldSprite = new Sprite(shield_fighter_class_texture);
		bomberShieldSprite = new Sprite(shield_bomber_class_texture);
		rotationSprite = new Sprite(rotation_cruiser);
		
		starSprite = new Sprite(star);
		nebulaSprite = new Sprite(nebula);
		warpSprite = new Sprite(warp);
		background = new Sprite(staticBG);
		// In landscape the static background is turned 90 degrees; setPosition then places its
		// lower-left corner at the centre of the virtual screen.
		if(Constants.WIDTH > Constants.HEIGHT) { // Landscape Mode
			background.rotate(90);
		}
		background.setPosition(Constants.WIDTH/2f, Constants.HEIGHT/2f);

		laserSprite = new Sprite(laser);
		ballLaserSprite = new Sprite(ballLaser);
		missileSprite = new Sprite(missile);
		turretSprite = new Sprite(turret_texture);
		weaponPortSprite = new Sprite(weapon_port_texture);
		weaponPointSprite = new Sprite(weapon_point_texture);

		arcSprite = new Sprite(arc_texture);

		// One sprite per hit frame, in the same order as hit_texture.
		hitSprites = new Sprite[hit_texture.length];
		for(int i = 0; i < hitSprites.length; i++)
			hitSprites[i] = new Sprite(hit_texture[i]);

		shipDebrisSprite = new Sprite[shipDebrisTexture.length];
		for(int i = 0; i < shipDebrisSprite.length; i++)
			shipDebrisSprite[i] = new Sprite(shipDebrisTexture[i]);
		asteroidSprite = new Sprite[shipDebrisTexture.length];
		for(int i = 0; i < asteroidSprite.length; i++)
			asteroidSprite[i] = new Sprite(asteroidTexture[i]);

		habitablePlanetSprite = new Sprite(hapitable_planet);
		gasPlanetSPrite = new Sprite(gas_planet);
		rockPlanetSprite = new Sprite(rock_planet);
		deadPlanetSprite = new Sprite(dead_planet);
		rockyMoonSprite = new Sprite(rocky_moon);
		iceMoonSprite = new Sprite(ice_moon);
		// Constants.PLANET_COUNT is set from this array's length, six, right after it is built.
		planets = new Sprite[]{
				habitablePlanetSprite,
				gasPlanetSPrite,
				rockPlanetSprite,
				deadPlanetSprite,
				rockyMoonSprite,
				iceMoonSprite
		};
		Constants.PLANET_COUNT = planets.length;
		sunSprite = new Sprite(sun);


		// Setup Batches
		actionBatch = new SpriteBatch(200);
		backgroundBatch = new SpriteBatch(1000);
		uiBatch = new SpriteBatch();
		midBackgroundBatch = new SpriteBatch(5);
		backgroundCache = new SpriteCache(1100, false);
		
		shapeLines = new ShapeRenderer();
		shapeCircles = new ShapeRenderer();
	}

	/**
	 * Loads every image from the internal assets. Each hull texture's pixel size is copied into
	 * the matching Constants WIDTH_ and HEIGHT_ fields, so those sizes follow the image files
	 * rather than fixed numbers.
	 */
	private void loadTextures(){

		// Load Sprites
		// Ships		
		cruiser_texture = new Texture(Gdx.files.internal("cruiser_1_4x.png"));
		Constants.WIDTH_EARTH_CRUISER = cruiser_texture.getWidth();
		Constants.HEIGHT_EARTH_CRUISER = cruiser_texture.getHeight();
		cruiser_engine_texture = new Texture(Gdx.files.internal("cruiser_1_engine_4x.png"));
		earth_missile_frigate_texture = new Texture(Gdx.files.internal("earth_missile_cruiser_4x.png"));
		Constants.WIDTH_EARTH_MISSILE_FRIGATE = earth_missile_frigate_texture.getWidth();
		Constants.HEIGHT_EARTH_MISSILE_FRIGATE = earth_missile_frigate_texture.getHeight();
		earth_missile_frigate_engine_texture = new Texture(Gdx.files.internal("earth_missile_cruiser_engines_4x.png"));
		gliese_581_dreadnaught_texture = new Texture(Gdx.files.internal("gliese_dreadnaught_4x.png"));
		Constants.WIDTH_GLIESE_581_DREADNAUGHT = gliese_581_dreadnaught_texture.getWidth();
		Constants.HEIGHT_GLIESE_581_DREADNAUGHT = gliese_581_dreadnaught_texture.getHeight();
		gliese_581_dreadnaught_engine_texture = new Texture(Gdx.files.internal("gliese_dreadnaught_engine_4x.png"));
		gliese_581_corvette_texture = new Texture(Gdx.files.internal("gliese_corvette.png"));
		Constants.WIDTH_GLIESE_581_CORVETTE = gliese_581_corvette_texture.getWidth();
		Constants.HEIGHT_GLIESE_581_CORVETTE = gliese_581_corvette_texture.getHeight();
		gliese_581_corvette_engine_texture = new Texture(Gdx.files.internal("gliese_corvette_engine.png"));
		epsilon_eridani_gunboat_texture = new Texture(Gdx.files.internal("epsilon_eridani_gunboat.png"));
		Constants.WIDTH_EPSILON_ERIDANI_GUNBOAT = epsilon_eridani_gunboat_texture.getWidth();
		Constants.HEIGHT_EPSILON_ERIDANI_GUNBOAT = epsilon_eridani_gunboat_texture.getHeight();
		epsilon_eridani_gunboat_engine_texture = new Texture(Gdx.files.internal("epsilon_eridani_gunboat_engine.png"));
		epsilon_eridani_destroyer_texture = new Texture(Gdx.files.internal("epsilon_eridani_destroyer.png"));
		Constants.WIDTH_EPSILON_ERIDANI_DESTROYER = epsilon_eridani_destroyer_texture.getWidth();
		Constants.HEIGHT_EPSILON_ERIDANI_DESTROYER = epsilon_eridani_destroyer_texture.getHeight();
		epsilon_eridani_destroyer_engine_texture = new Texture(Gdx.files.internal("epsilon_eridani_destroyer_engine.png"));
		
		earth_fighter_texture = new Texture(Gdx.files.internal("earth_fighter.png"));
		Constants.WIDTH_EARTH_FIGHTER = earth_fighter_texture.getWidth();
		Constants.HEIGHT_EARTH_FIGHTER = earth_fighter_texture.getHeight();
		earth_fighter_engine_texture = new Texture(Gdx.files.internal("earth_fighter_engine.png"));
		gliese_fighter_texture = new Texture(Gdx.files.internal("gliese_fighter.png"));
		Constants.WIDTH_GLIESE_FIGHTER = gliese_fighter_texture.getWidth();
		Constants.HEIGHT_GLIESE_FIGHTER = gliese_fighter_texture.getHeight();
		gliese_fighter_engine_texture = new Texture(Gdx.files.internal("gliese_fighter_engine.png"));
		eridani_fighter_texture = new Texture(Gdx.files.internal("eridani_fighter.png"));
		Constants.WIDTH_ERIDANI_FIGHTER = eridani_fighter_texture.getWidth();
		Constants.HEIGHT_ERIDANI_FIGHTER = eridani_fighter_texture.getHeight();
		eridani_fighter_engine_texture = new Texture(Gdx.files.internal("eridani_fighter_engine.png"));
		
		earth_bomber_texture = new Texture(Gdx.files.internal("earth_bomber.png"));
		Constants.WIDTH_EARTH_BOMBER = earth_bomber_texture.getWidth();
		Constants.HEIGHT_EARTH_BOMBER = earth_bomber_texture.getHeight();
		earth_bomber_engine_texture = new Texture(Gdx.files.internal("earth_bomber_engine.png"));
		gliese_bomber_texture = new Texture(Gdx.files.internal("gliese_bomber.png"));
		Constants.WIDTH_GLIESE_BOMBER = gliese_bomber_texture.getWidth();
		Constants.HEIGHT_GLIESE_BOMBER = gliese_bomber_texture.getHeight();
		gliese_bomber_engine_texture = new Texture(Gdx.files.internal("gliese_bomber_engine.png"));
		eridani_bomber_texture = new Texture(Gdx.files.internal("eridani_bomber.png"));
		Constants.WIDTH_ERIDANI_BOMBER = eridani_bomber_texture.getWidth();
		Constants.HEIGHT_ERIDANI_BOMBER = eridani_bomber_texture.getHeight();
		eridani_bomber_engine_texture = new Texture(Gdx.files.internal("eridani_bomber_engine.png"));
		
		// Weapons
		turret_texture = new Texture(Gdx.files.internal("turret_2x.png"));
		weapon_port_texture = new Texture(Gdx.files.internal("weapon_port.png"));
		shield_cruiser_class = new Texture(Gdx.files.internal("shield_cruiser_class_4x.png"));
		rotation_cruiser = new Texture(Gdx.files.internal("rotation_cruiser_4x_2.png"));
		weapon_point_texture = new Texture(Gdx.files.internal("weapon_point.png"));
		shield_fighter_class_texture = new Texture(Gdx.files.internal("shield_fighter_class.png"));
		shield_bomber_class_texture = new Texture(Gdx.files.internal("shield_bomber_class.png"));
		
		// Projectiles
		laser = new Texture(Gdx.files.internal("laser_4x.png"));
		ballLaser = new Texture(Gdx.files.internal("ball_laser_2x.png"));
		missile = new Texture(Gdx.files.internal("missile2_4x.png"));
		// Three debris and three asteroid textures; DEBRIS and ASTEROID projectiles choose among
		// them by index.
		shipDebrisTexture = new Texture[3];
		shipDebrisTexture[0] = new Texture(Gdx.files.internal("ship_debris_1.png"));
		shipDebrisTexture[1] = new Texture(Gdx.files.internal("ship_debris_2.png"));
		shipDebrisTexture[2] = new Texture(Gdx.files.internal("ship_debris_3.png"));
		asteroidTexture = new Texture[3];
		asteroidTexture[0] = new Texture(Gdx.files.internal("asteroid_1.png"));
		asteroidTexture[1] = new Texture(Gdx.files.internal("asteroid_2.png"));
		asteroidTexture[2] = new Texture(Gdx.files.internal("asteroid_3.png"));
		
		// Background
		star = new Texture(Gdx.files.internal("star.png"));
		warp = new Texture(Gdx.files.internal("warp.png"));
		nebula = new Texture(Gdx.files.internal("nebula.png"));
		staticBG = new Texture(Gdx.files.internal("static_bg.png"));
		hapitable_planet = new Texture(Gdx.files.internal("habitable_planet.png"));
		gas_planet = new Texture(Gdx.files.internal("gas_planet.png"));
		rock_planet = new Texture(Gdx.files.internal("rock_planet.png"));
		dead_planet = new Texture(Gdx.files.internal("dead_planet.png"));
		rocky_moon = new Texture(Gdx.files.internal("rocky_moon.png"));
		ice_moon = new Texture(Gdx.files.internal("ice_moon.png"));
		sun = new Texture(Gdx.files.internal("sun.png"));
		
		// Effects
		hit_texture = new Texture[5];
		hit_texture[0] = new Texture(Gdx.files.internal("hit_animation_0_4x.png"));
		hit_texture[1] = new Texture(Gdx.files.internal("hit_animation_1_4x.png"));
		hit_texture[2] = new Texture(Gdx.files.internal("hit_animation_2_4x.png"));
		hit_texture[3] = new Texture(Gdx.files.internal("hit_animation_3_4x.png"));
		hit_texture[4] = new Texture(Gdx.files.internal("hit_animation_4_4x.png"));
		arc_texture = new Texture(Gdx.files.internal("arc.png"));
	}

	@Override
	public void dispose() {
		log("=== DISPOSE ===");
	}

	/**
	 * One frame: advance the game state, rebuild caches if a restart was requested, then draw the
	 * five layers and record timings.
	 */
	@Override
	public void render() {

		if(!running){
			return;
		}

		try{

			// Read before processing so the restart handling below acts on the flag as it stood at
			// the start of this frame, whatever processing does to it.
			boolean localRestartScheduled = g.restartScheduled;

			if(g.periodic_1Per5Sec == 0)
				log("EVERY 5 SEC DEBUG OUTPUT BEGIN");

			processFrameDemo();

			// After a restart the sprite caches are rebuilt from g's arrays and all three ready
			// flags are cleared, so the layer draws below rebuild their SpriteCaches in this same
			// frame.
			if(localRestartScheduled){
				saveFPSLog();
				initSpriteCaches(false);
				backgroundCacheReady = false;
				midBGCacheReady = false;
				frontBGCacheReady = false;
			}

			// The layers are drawn back to front and each paints over the ones before it;
			// drawBackground clears the screen, so it has to stay first.
			long currentTime = System.currentTimeMillis();
			drawBackground();
			drawMidBackground();
			drawFrontBackground();
			drawAction();
			drawUI();
			g.renderTime = System.currentTimeMillis() - currentTime;

			// These debug lines are written only on frames where g.periodic_1Per5Sec is zero.
			if(g.periodic_1Per5Sec == 0)
				log("proc " + g.proccessTime + " rend " + g.renderTime + " BG " + backgroundTime + " MidBG " + midBackgroundTime + " FrBG "
						+ frontBackgroundTime + " FG " + foregroundTime + " ACT " + actionTime + " ships " + shipsTime + " proj. " + projectilesTime +
						" FX " + effectsTime);

			if(g.periodic_1Per5Sec == 0)
				log("ships " + g.ships.size() + " projectiles " + g.projectiles.size() + " effects " + g.effects.size());

		} catch (Exception e){
			log("!!!!!!!!! Preview Crash Avoided! !!!!!!!!!!!!");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The two shape renderers and the batch are all begun before ships, projectiles and effects
	 * draw, because those steps interleave sprites with debug lines and circles. The shape
	 * renderers are ended after the batch, so their buffered shapes are flushed after the sprites
	 * and show on top of them.
	 */
	private void drawAction(){
		long currentTime = System.currentTimeMillis();
		actionCamera.update();
		shapeLines.setProjectionMatrix(actionCamera.combined);
		shapeLines.begin(ShapeRenderer.ShapeType.Line);
		shapeCircles.setProjectionMatrix(actionCamera.combined); // This allows drawing the hitboxes in the correct coords
		shapeCircles.begin(ShapeRenderer.ShapeType.Line);
		
		actionBatch.setProjectionMatrix(actionCamera.combined);
		actionBatch.begin();
		drawForeground();
		drawShips();
		drawProjectiles();
		drawEffects();
		actionBatch.end();
		shapeLines.end();
		shapeCircles.end();
		
		actionTime = System.currentTimeMillis() - currentTime;
	}

	/**
	 * Builds the asteroid-belt cache on demand: the old cache is disposed, a new one with room for
	 * 100 sprites is filled, and the index returned by endCache is kept for drawing. Afterwards
	 * each frame only sets the projection and draws that index, so moving the front camera scrolls
	 * the belt without a rebuild.
	 */
	private void drawFrontBackground() {

		long currentTime = System.currentTimeMillis();
		
		if(!frontBGCacheReady){
			if(frontBGCache != null) frontBGCache.dispose();
			frontBGCache = new SpriteCache(100, false);
			frontBGCache.beginCache();
			drawFrontBackgroundElements();
			frontBGCacheIndex = frontBGCache.endCache();
			frontBGCacheReady = true;
		}
		
		frontBackgroundCamera.update();
		frontBGCache.setProjectionMatrix(frontBackgroundCamera.combined);
		frontBGCache.begin();
		frontBGCache.draw(frontBGCacheIndex);
		frontBGCache.end();
		frontBackgroundTime = System.currentTimeMillis() - currentTime;

	}

	/**
	 * Same lazy build as the front layer, with room for 20 sprites holding the suns and then the
	 * planets, drawn through the mid-background camera.
	 */
	private void drawMidBackground() {
		
		long currentTime = System.currentTimeMillis();
				
		if(!midBGCacheReady){
			if(midBGCache != null) midBGCache.dispose();
			midBGCache = new SpriteCache(20, false);
			midBGCache.beginCache();
			drawMidBackgroundElements();
			midBGCacheIndex = midBGCache.endCache();
			midBGCacheReady = true;
		}
		
		midBackgroundCamera.update();
		midBGCache.setProjectionMatrix(midBackgroundCamera.combined);
		midBGCache.begin();
		midBGCache.draw(midBGCacheIndex);
		midBGCache.end();
		midBackgroundTime = System.currentTimeMillis() - currentTime;
	}

	/**
	 * Suns are added before planets, so planets are drawn over suns where they overlap.
	 */
	private void drawMidBackgroundElements() {
		for(int i = 0; i < sunSpriteCache.length; i++){
			midBGCache.add(sunSpriteCache[i]);

			Vector3 sunCoords = new Vector3(sunSpriteCache[i].getX(), sunSpriteCache[i].getY(), 0f);
			midBackgroundCamera.project(sunCoords);
		}
		for(int i = 0; i < planetSpriteCache.length; i++)
			midBGCache.add(planetSpriteCache[i]);

	}

	/**
	 * Every asteroid-belt sprite goes into the front cache in array order.
	 */
	private void drawFrontBackgroundElements() {
		for(int i = 0; i < asteroidBeltSpriteCache.length; i++)
			frontBGCache.add(asteroidBeltSpriteCache[i]);
	}

	/**
	 * Stars are split at g.starsBG: lower indexes are baked into the background cache, and indexes
	 * from starsBG up are drawn here each frame through the action camera, so they pan and zoom
	 * with the ships. When no star cache exists, one shared sprite is moved, scaled and tinted for
	 * each star instead.
	 */
	private void drawForeground(){
		long currentTime = System.currentTimeMillis();
		if(starSpriteCache != null){
			for(int i = g.starsBG; i < g.stars_x.length; i++){
					starSpriteCache[i].draw(actionBatch);
			}
		}else{
			for(int i = g.starsBG; i < g.stars_x.length; i++){
				starSprite.setScale(g.stars_scale[i]);
				starSprite.setPosition(g.stars_x[i] , g.stars_y[i]);

				starSprite.setColor(g.stars_color[i]);
				starSprite.draw(actionBatch);
			}
		}

		foregroundTime = System.currentTimeMillis() - currentTime;

	}

	/**
	 * animationType chooses the sprite: ARC uses the shared arc sprite, CUSTOM the animation's own
	 * sprite, and every other type the hit sprite of the current frame. Each sprite's scale is set
	 * back to 1 after drawing because the shared sprites are reused by the next effect.
	 */
	private void drawEffects(){

		long currentTime = System.currentTimeMillis();

		int shipExplosions = 0;
		int projeExplosions = 0;
		int beamExplosions = 0;
		int smokes = 0;
		int other = 0;

		for(Animation a : g.effects){
			switch(a.animationType){
			case ARC:
				arcSprite.setScale(a.scale, a.scale);
				arcSprite.setPosition(a.position.x - arcSprite.getWidth()/2f, a.position.y - arcSprite.getHeight()/2f);
				arcSprite.setColor(a.color);
				arcSprite.setRotation(a.angle);
				arcSprite.draw(actionBatch);
				arcSprite.setScale(1,1);
				break;
				
				case CUSTOM:
					a.customSprite.setScale(a.scale, a.scale);
					a.customSprite.setPosition(a.position.x - a.customSprite.getWidth()/2f, a.position.y - a.customSprite.getHeight()/2f);
					a.customSprite.setColor(a.color);
					a.customSprite.setRotation(a.angle);
					a.customSprite.draw(actionBatch);
					a.customSprite.setScale(1,1);
					
					g.log("alpha = " + a.color.a);
					break;

				default:
					hitSprites[a.frame].setScale(a.scale, a.scale);
					hitSprites[a.frame].setPosition(a.position.x - hitSprites[a.frame].getWidth()/2f, a.position.y - hitSprites[a.frame].getHeight()/2f);
					hitSprites[a.frame].setColor(a.color);
					hitSprites[a.frame].draw(actionBatch);
					hitSprites[a.frame].setScale(1,1);
				break;
			}

			// The label counts are used only for the five-second log line below.
			switch(a.label){
			case BEAM_HIT_EXPLOSION:
				beamExplosions++;
				break;
			case PROJECTILE_HIT_EXPLOSION:
				projeExplosions++;
				break;
			case SHIP_EXPLOSION:
				shipExplosions++;
				break;
			case SMOKE:
				smokes++;
				break;
			case OTHER:
				other++;
				break;
			}
		}

		if(g.periodic_1Per5Sec == 0)
			Gdx.app.log("PixelFleet", "effects-total " + g.effects.size() + " shipExplosions " + shipExplosions + " projectileExplosions " + projeExplosions + 
					" beam " + beamExplosions + " smoke " + smokes + " other " + other);

		// Outlines the sector from (0,0) to (SECTOR_WIDTH, SECTOR_HEIGHT) with shapeLines, which
		// drawAction has already begun.
		if(Constants.DEBUG_DRAW_SECTOR_BORDERS){
			shapeLines.line(0, 0, 0, g.SECTOR_HEIGHT);
			shapeLines.line(0, g.SECTOR_HEIGHT, g.SECTOR_WIDTH, g.SECTOR_HEIGHT);
			shapeLines.line(g.SECTOR_WIDTH, g.SECTOR_HEIGHT, g.SECTOR_WIDTH, 0);
			shapeLines.line(g.SECTOR_WIDTH, 0, 0, 0);
		}

		effectsTime = System.currentTimeMillis() - currentTime;

	}

	Constants.Orientation   lastOrientation = null;
	Constants.Orientation   initOrientation;
	/**
	 * The zoom timeout can drop below zero; every check compares it with zero, so any value at or
	 * under zero means touches are accepted again.
	 */
	private void processFrameDemo(){
		
		if(zoomTimout > 0)
			zoomTimout = zoomTimout - g.elapsedTime;
		
		g.process();
	}

	BitmapFont              font;
	GlyphLayout             glayout;
	/**
	 * glayout measures "Test" at the UI font scale to get one line height, which positions the FPS
	 * text and the bottom score line five units above the bottom edge.
	 */
	private void drawUI(){
		uiCamera.update();
		uiBatch.setProjectionMatrix(uiCamera.combined);
		uiBatch.begin();
		uiBatch.setColor(1f, 1f, 1f, 1f);

		font.setColor(1,1,1,1f);
		font.getData().setScale(Constants.FONT_SCALE);
		glayout.setText(font, "Test");
		float height = glayout.height;

		// Frames that report 0 FPS are left out of the statistics.
		if (Gdx.graphics.getFramesPerSecond() > 0)
			fpsStats();

		if(Constants.DEBUG_DRAW_FPS){
			String fps = Gdx.graphics.getFramesPerSecond() + "/" + (int)fpsAvg;
			glayout.setText(font, fps);
			float width = glayout.width;
			// Right-aligned: with a text width of 60 on an 800-wide view the string starts at 735.
			font.draw(uiBatch, fps, Constants.WIDTH - width - 5f, height + 5f);
		}
		
		// The score is shown unless in lite mode, the score option is off, or the game is in the
		// free-for-all state.
		if(!isLite && Constants.option_showScore && g.state != Constants.GameLogicState.FREE_FOR_ALL){
			if(Constants.option_scoreOrientation == Constants.TextOrientation.Top){

				String score = "Earth: " + Constants.staticStats.earth.getScore() + "  Gliese: " + Constants.staticStats.gliese581.getScore() + "  Eridani: " + Constants.staticStats.epsilonEridani.getScore();
				glayout.setText(font, score);
				float width = glayout.width;
				font.setColor(Color.WHITE);
				// Centred horizontally, then moved by the user offsets: a 300-wide string on an
				// 800-wide view starts at 250 before the offset. BitmapFont.draw takes the top of
				// the text as y, so the top line sits five units under the top edge.
				font.draw(uiBatch, score, (Constants.WIDTH - width)/2f + Constants.option_scoreHorizontalOffset, Constants.HEIGHT - 5 - Constants.option_scoreVerticalOffset);

			}else{

				String score = "Earth: " + Constants.staticStats.earth.getScore() + "  Gliese: " + Constants.staticStats.gliese581.getScore() + "  Eridani: " + Constants.staticStats.epsilonEridani.getScore();
				glayout.setText(font, score);
				float width = glayout.width;
				font.setColor(Color.WHITE);
				font.draw(uiBatch, score, (Constants.WIDTH - width)/2f + Constants.option_scoreHorizontalOffset, height + 5f + Constants.option_scoreVerticalOffset);

			}
		}
		
		// Dim the screen based on the brightness option
		starSprite.setPosition(Constants.WIDTH/2, Constants.HEIGHT/2);
		// A black quad scaled 5000 times covers the screen with alpha (100 - brightness) / 100 *
		// 255: brightness 100 gives 0, fully clear, and brightness 60 gives 102. It is drawn after
		// the score, so the score is dimmed, and before the log and controls, which are not.
		starSprite.setColor(Constants.toRGB(0, 0, 0, (int) (((100f - Constants.option_brightness) / 100f) * 255f)));
		starSprite.setScale(5000);
		starSprite.draw(uiBatch);

		// LIVE WALLPAPER ONLY
		if(liveWallpaper){
			// The batch must be ended on this early return, since every begin needs a matching end
			// before the next frame begins it again.
			uiBatch.end();
			return;
		}
		// END LIVE WALLPAPER ONLY

		font.getData().setScale(1f);


		// Log entries are printed from the top of the screen downward, 15 units apart, up to
		// GAMELOG_DISPLAY_MAX lines.
		int lines = 0;
		for(String entry : g.gameLog){
			font.draw(uiBatch, entry, 0, Constants.HEIGHT - (lines*15));
			lines++;
			if(lines == Constants.GAMELOG_DISPLAY_MAX)
				break;
		}
		
		
		drawControls();
		uiBatch.end();
	}

	/**
	 * Skips samples until fpsDelay, 1000 at start and after each save, has been counted down by
	 * g.elapsedTimeReal. Each later sample updates the running sum, count, average, minimum and
	 * maximum and one of six buckets whose upper bound is inclusive: 25 and exactly 30 go to
	 * 20-30, and 55 or anything above 60 goes to 50-60.
	 */
	private void fpsStats(){
		
		if(fpsDelay > 0){
			fpsDelay = fpsDelay - g.elapsedTimeReal;
			return;
		}
		
		float fps = Gdx.graphics.getFramesPerSecond();
		
		fpsAccumulator = fpsAccumulator + fps;
		fpsCount++;
		fpsAvg = fpsAccumulator / fpsCount;
		
		if(fps > fpsMax)
			fpsMax = fps;
		if(fps < fpsMin)
			fpsMin = fps;
		
		if(fps <= 10f)
			fps_0_10++;
		else if(fps <= 20f)
			fps_10_20++;
		else if(fps <= 30f)
			fps_20_30++;
		else if(fps <= 40f)
			fps_30_40++;
		else if(fps <= 50f)
			fps_40_50++;
		else
			fps_50_60++;
		
		fpsStatsTimer = fpsStatsTimer + g.elapsedTimeReal;
	}

	/**
	 * Appends one CSV row of the collected FPS statistics to fpsLog.csv in local storage, writing
	 * the header only when the file did not exist before; FileWriter is opened in append mode so
	 * earlier rows are kept.
	 */
	private void saveFPSLog(){
		File fpsLog = new File(localPath, "fpsLog.csv");
		fpsLog.setReadable(true, false);
		boolean newFile = false;
		if(!fpsLog.exists())
			newFile = true;

		try{
			FileWriter writer = new FileWriter(fpsLog, true);

			if(newFile)
				writer.append("date,min,max,average,0-10,10-20,20-30,30-40,40-50,50-60\n");
			writer.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(Calendar.getInstance().getTime()) + "," +
					fpsMin + "," + fpsMax + "," + fpsAvg + "," + 
					fps_0_10 + "," + fps_10_20 + "," + fps_20_30 + "," + fps_30_40 + "," + fps_40_50 + "," + fps_50_60 + "\n");
			writer.flush();
			writer.close();
		}catch(Exception e){}

		Gdx.app.log("PixelFleet", "===== FPS STATS - End of Simulation =====");
		Gdx.app.log("PixelFleet", "Avg. FPS: " + (int) fpsAvg);
		Gdx.app.log("PixelFleet", "Min FPS: " + (int) fpsMin);
		Gdx.app.log("PixelFleet", "Max FPS: " + (int) fpsMax);
		// fpsCount is a float, so these divisions are floating point: 30 samples out of 120 prints
		// 25%.
		Gdx.app.log("PixelFleet", "0-10: " + (int) (fps_0_10 / fpsCount * 100f) + "%");
		Gdx.app.log("PixelFleet", "10-20: " + (int) (fps_10_20 / fpsCount * 100f) + "%");
		Gdx.app.log("PixelFleet", "20-30: " + (int) (fps_20_30 / fpsCount * 100f) + "%");
		Gdx.app.log("PixelFleet", "30-40: " + (int) (fps_30_40 / fpsCount * 100f) + "%");
		Gdx.app.log("PixelFleet", "40-50: " + (int) (fps_40_50 / fpsCount * 100f) + "%");
		Gdx.app.log("PixelFleet", "50-60: " + (int) (fps_50_60 / fpsCount * 100f) + "%");
		
		// Resets every counter and restores the one-second delay so the next run starts with fresh
		// statistics and again skips its first second.
		fpsCount = 0;
		fpsAccumulator = 0;
		fpsStatsTimer = 0;
		fpsMin = Float.MAX_VALUE;
		fpsMax = 0;
		fpsAvg = 0;
		fpsDelay = 1000;
		
		fps_0_10 = 0;
		fps_10_20 = 0;
		fps_20_30 = 0;
		fps_30_40 = 0;
		fps_40_50 = 0;
		fps_50_60 = 0;
	}

	/**
	 * fpsMin starts at Float.MAX_VALUE so the first sample always replaces it; fpsCount is a float
	 * so the percentages in saveFPSLog divide without integer truncation.
	 */
	private float   fpsCount = 0, fpsAccumulator = 0, fpsStatsTimer = 0, fpsMin = Float.MAX_VALUE, fpsMax = 0, fpsAvg = 0;
	private int     fps_0_10 = 0, fps_10_20 = 0, fps_20_30 = 0, fps_30_40 = 0, fps_40_50 = 0, fps_50_60 = 0;
	private float   fpsDelay = 1000;

	/**
	 * Draws the player's speed as a bar in UI coordinates at (400, 20), 500 wide and 20 high,
	 * filled by current speed over maximum speed; drawUI reaches it only outside live wallpaper
	 * mode.
	 */
	private void drawControls(){
		drawBar(true, 400, 20, 500, 20, Constants.toRGB(255, 255, 255, 100), Constants.toRGB(0, 255, 0, 100), 8, 
				g.playerShip.moveSpeedActual / g.playerShip.moveSpeedMax);
	}

	/**
	 * Builds a bar from starSprite, which scales about its centre. The background is drawn twice,
	 * once widened by border_size and once heightened by it, so together they frame the fill on
	 * both axes. The fill's horizontal scale is multiplied by percent_filled and shifted left by
	 * the unfilled part: with width 50 and percent 0.5 the scale is 12.5 and the shift 12.5. Scale
	 * goes back to 1 after each piece because other methods reuse starSprite.
	 */
	private void drawBar(boolean ui, float x, float y, float width, float height, Color color_background, Color color_fill, int border_size, float percent_filled){

		float half_width = width/2f;
		float half_height = height/2f;
		float half_height_plus_border = (border_size + height) / 2f;

		// Background, widened by the border
		starSprite.setColor(color_background);
		starSprite.setScale((width + border_size)/2f, half_height);
		starSprite.setPosition(x, y);
		if(ui){
			starSprite.draw(uiBatch);
		}else{
			starSprite.draw(actionBatch);
		}
		starSprite.setScale(1);

		// Background, heightened by the border
		starSprite.setColor(color_background);
		starSprite.setScale(half_width, half_height_plus_border);
		starSprite.setPosition(x, y);
		if(ui){
			starSprite.draw(uiBatch);
		}else{
			starSprite.draw(actionBatch);
		}
		starSprite.setScale(1);

		// FILL, kept against the left edge
		starSprite.setColor(color_fill);
		starSprite.setScale(half_width * percent_filled, half_height);
		starSprite.setPosition(x, y);
		starSprite.translateX(-(half_width - (half_width * percent_filled)));
		if(ui){
			starSprite.draw(uiBatch);
		}else{
			starSprite.draw(actionBatch);
		}
		starSprite.setScale(1);

	}

	/**
	 * Each projectile type maps to a shared sprite and a fixed tint: red for lasers, blue for ion
	 * shots, grey for missiles. alternate_appearance swaps the laser sprite for the ball sprite,
	 * fighter shots use 0.75 or 0.5 of the normal scale, and debris and asteroids take their
	 * sprite, colour and scale from the projectile itself.
	 */
	private void drawProjectiles(){

		long currentTime = System.currentTimeMillis();
		float scale_multiplier = 1f;

		for(Projectile p : g.projectiles){
			switch(p.projectileType){
			case LASER:
				if(p.alternate_appearance){
					ballLaserSprite.setColor(Constants.toRGB(255, 0, 0, 255));
					ballLaserSprite.setScale(scale_multiplier);
					ballLaserSprite.setPosition(p.position.x - ballLaserSprite.getWidth()/2f, p.position.y - ballLaserSprite.getHeight()/2f);
					ballLaserSprite.setRotation(p.rotateAngle);
					ballLaserSprite.draw(actionBatch);
				}else{
					laserSprite.setColor(Constants.toRGB(255, 0, 0, 255));
					laserSprite.setScale(scale_multiplier);
					laserSprite.setPosition(p.position.x - laserSprite.getWidth()/2f, p.position.y - laserSprite.getHeight()/2f);
					laserSprite.setRotation(p.rotateAngle);
					laserSprite.draw(actionBatch);
				}
				break;
			case ION_CANNON:
				if(p.alternate_appearance){
					ballLaserSprite.setColor(Constants.toRGB(0, 128, 255, 255));
					ballLaserSprite.setScale(scale_multiplier);
					ballLaserSprite.setPosition(p.position.x - ballLaserSprite.getWidth()/2f, p.position.y - ballLaserSprite.getHeight()/2f);
					ballLaserSprite.setRotation(p.rotateAngle);
					ballLaserSprite.draw(actionBatch);
				}else{
					laserSprite.setColor(Constants.toRGB(0, 128, 255, 255));
					laserSprite.setScale(scale_multiplier);
					laserSprite.setPosition(p.position.x - laserSprite.getWidth()/2f, p.position.y - laserSprite.getHeight()/2f);
					laserSprite.setRotation(p.rotateAngle);
					laserSprite.draw(actionBatch);
				}
				break;
			case MISSILE:
				missileSprite.setColor(Constants.toRGB(200, 200, 200, 255));
				missileSprite.setScale(scale_multiplier);
				missileSprite.setPosition(p.position.x - missileSprite.getWidth()/2f, p.position.y - missileSprite.getHeight()/2f);
				missileSprite.setRotation(p.rotateAngle);
				missileSprite.draw(actionBatch);

				
				// In debug mode a line links the missile to its target system when it has one, or
				// otherwise to the target ship.
				if(Constants.DEBUG_DRAW_PROJECTILE_TARGET && p.target != null){
					shapeLines.setColor(Color.WHITE);
					Vector2 pos;
					
					if(p.targetSystem != null)
						pos = new Vector2(p.targetSystem.position);
					else
						pos = new Vector2(p.target.position);
					shapeLines.line(p.position.x, p.position.y, pos.x, pos.y);
				}
				
				break;
			case DEBRIS:
				shipDebrisSprite[p.index].setColor(p.color);
				shipDebrisSprite[p.index].setScale(p.scale);
				shipDebrisSprite[p.index].setPosition(p.position.x - shipDebrisSprite[p.index].getWidth()/2f, p.position.y - shipDebrisSprite[p.index].getHeight()/2f);
				shipDebrisSprite[p.index].setRotation(p.rotateAngle);
				shipDebrisSprite[p.index].draw(actionBatch);

				break;
				
			case ASTEROID:
				asteroidSprite[p.index].setColor(p.color);
				asteroidSprite[p.index].setScale(p.scale);
				asteroidSprite[p.index].setPosition(p.position.x - asteroidSprite[p.index].getWidth()/2f, p.position.y - asteroidSprite[p.index].getHeight()/2f);
				asteroidSprite[p.index].setRotation(p.rotateAngle);
				asteroidSprite[p.index].draw(actionBatch);

				break;
				
			case FIGHTER_LASER:
				laserSprite.setColor(Constants.toRGB(255, 0, 0, 255));
				laserSprite.setScale(0.75f * scale_multiplier);
				laserSprite.setPosition(p.position.x - laserSprite.getWidth()/2f, p.position.y - laserSprite.getHeight()/2f);
				laserSprite.setRotation(p.rotateAngle);
				laserSprite.draw(actionBatch);
				break;
				
			case FIGHTER_ION:
				laserSprite.setColor(Constants.toRGB(0, 128, 255, 255));
				laserSprite.setScale(0.75f * scale_multiplier);
				laserSprite.setPosition(p.position.x - laserSprite.getWidth()/2f, p.position.y - laserSprite.getHeight()/2f);
				laserSprite.setRotation(p.rotateAngle);
				laserSprite.draw(actionBatch);
				break;
				
			case FIGHTER_MISSILE:
				missileSprite.setColor(Constants.toRGB(200, 200, 200, 255));
				missileSprite.setScale(0.5f * scale_multiplier);
				missileSprite.setPosition(p.position.x - missileSprite.getWidth()/2f, p.position.y - missileSprite.getHeight()/2f);
				missileSprite.setRotation(p.rotateAngle);
				missileSprite.draw(actionBatch);
				
				if(Constants.DEBUG_DRAW_PROJECTILE_TARGET && p.target != null){
					shapeLines.setColor(Color.WHITE);
					Vector2 pos;
					
					if(p.targetSystem != null)
						pos = new Vector2(p.targetSystem.position);
					else
						pos = new Vector2(p.target.position);
					shapeLines.line(p.position.x, p.position.y, pos.x, pos.y);
				}

				break;
			}

		}

		projectilesTime = System.currentTimeMillis() - currentTime;
	}

	/**
	 * Per-part timers are zeroed here and summed across all ships by the drawing steps below, so
	 * each one ends as a total for the frame.
	 */
	private void drawShips(){

		long currentTime = System.currentTimeMillis();
		shipBaseTime = 0;
		shipBaseDebugTime = 0;
		shipShieldsTime = 0;
		shipRotateTime = 0;
		shipSystemsTime = 0;
		shipBarsTime = 0;
		
		// Follow the player ship outside of wallpaper mode
		if(!liveWallpaper && g.playerShip != null)
			actionCamera.position.set(g.playerShip.position.x, g.playerShip.position.y, 0f);

		// index counts ships in list order and appears only in the debug text.
		int index = 0;
		for(Ship s : g.ships){
			Sprite sprite = null;
			Sprite spriteE = null;
			Sprite shield = null;

			// The ship class chooses the hull and engine sprites and the ship type chooses the
			// shield; a bomber is a FIGHTER whose sub-type is BOMBER.
			switch(s.shipClass){
			case EARTH_CRUISER:
				sprite = cruiserSprite;
				spriteE = cruiserEngineSprite;
				break;
			case EARTH_MISSILE_FRIGATE:
				sprite = earthMissileFrigateSprite;
				spriteE = earthMissileFrigateEngineSprite;
				break;
			case GLIESE_581_DREADNAUGHT:
				sprite = gliese581DreadnaughtSprite;
				spriteE = gliese581DreadnaughtEngineSprite;
				break;
			case GLIESE_581_CORVETTE:
				sprite = gliese581CorvetteSprite;
				spriteE = gliese581CorvetteEngineSprite;
				break;
			case EPSILON_ERIDANI_GUNBOAT:
				sprite = epsilonEridaniGunboatSprite;
				spriteE = epsilonEridaniGunboatEngineSprite;
				break;
			case EPSILON_ERIDANI_DESTROYER:
				sprite = epsilonEridaniDestroyerSprite;
				spriteE = epsilonEridaniDestroyerEngineSprite;
				break;
			
			case EARTH_FIGHTER:
				sprite = earthFighterSprite;
				spriteE = earthFighterEngineSprite;
				break;
			case GLIESE_581_FIGHTER:
				sprite = glieseFighterSprite;
				spriteE = glieseFighterEngineSprite;
				break;
			case EPSILON_ERIDANI_FIGHTER:
				sprite = eridaniFighterSprite;
				spriteE = eridaniFighterEngineSprite;
				break;
				
			case EARTH_BOMBER:
				sprite = earthBomberSprite;
				spriteE = earthBomberEngineSprite;
				break;
			case GLIESE_581_BOMBER:
				sprite = glieseBomberSprite;
				spriteE = glieseBomberEngineSprite;
				break;
			case EPSILON_ERIDANI_BOMBER:
				sprite = eridaniBomberSprite;
				spriteE = eridaniBomberEngineSprite;
				break;

			}
			
			switch(s.shipType){
			case CRUISER:
				shield = cruiserShieldSprite;
				break;
			case FIGHTER:
				if(s.shipSubType == Constants.ShipSubType.BOMBER)
					shield = bomberShieldSprite;
				else
					shield = fighterShieldSprite;
				break;
				default:
			}

			// Computed once per ship and passed to every step below; the hull, shields, rotation
			// indicators, turrets and debug hitboxes are drawn only when it is true, while bars,
			// beams and warp trails ignore it.
			boolean inView = Constants.withinRectangle((int)g.SECTOR_WIDTH/2, (int)g.SECTOR_HEIGHT/2, s.position.x - sprite.getWidth()/2, s.position.y - sprite.getHeight()/2, (int)g.SECTOR_WIDTH, (int)g.SECTOR_HEIGHT, (int)sprite.getHeight());

			// Later steps draw over earlier ones: hull and engine first, then debug data, shields,
			// rotation indicators, systems and finally the bars.
			drawShipsBase(s, sprite, spriteE, inView);

			drawShipBaseDebug(s, index, inView);

			drawShipShields(s, shield, inView);

			drawShipRotationIndicators(s, inView);

			drawShipSystems(s, spriteE, inView);
			
			drawShipShieldHullBars(s, inView);

			index++;
		}
		shipsTime = System.currentTimeMillis() - currentTime;
		if(g.periodic_1Per5Sec == 0)
			log("drawShips " + (shipsTime) + " base " + shipBaseTime + " base_debug " + shipBaseDebugTime + " shields " + shipShieldsTime + " rotate " + shipRotateTime + " systems " + shipSystemsTime + " bars " + shipBarsTime);
	}

	/**
	 * The shield bar sits 80 units above the ship and the hull bar 68, each labelled with current
	 * and maximum values in text scaled to 0.1; drawUI sets the font scale again on every frame.
	 */
	private void drawShipShieldHullBars(Ship s, boolean inView) {
		
		long currentTime = System.currentTimeMillis();
		
		if(s.showHPBar || Constants.DEBUG_DRAW_ALL_HP_BARS){
			font.setColor(Color.BLACK);
			font.getData().setScale(0.1f);

			drawBar(false, s.position.x, s.position.y + 80f, 50f, 6f, Constants.toRGB(255, 255, 255, 200), Constants.toRGB(0, 0, 255, 200), 4, s.shields.chargePercent);
			font.draw(actionBatch, ((int) s.shields.charge + "/" + (int) s.shields.chargeMax), s.position.x - 15f, s.position.y + 83f);

			drawBar(false, s.position.x, s.position.y + 68f, 50f, 6f, Constants.toRGB(255, 255, 255, 200), Constants.toRGB(255, 0, 0, 200), 4, s.hullPercent);
			font.draw(actionBatch, ((int) s.hull + "/" + (int) s.hullMax), s.position.x - 15f, s.position.y + 71f);
		}
		shipBarsTime = System.currentTimeMillis() - currentTime;
	}

	/**
	 * Handles every installed system: turret sprites for cruisers in view, beams for systems that
	 * are shooting, warp trails for engines, debug hit circles and small HP bars. A turret is
	 * tinted red when its hp is at or below zero, blue when its charge is negative, and in the
	 * ship colour otherwise.
	 */
	private void drawShipSystems(Ship s, Sprite spriteE, boolean inView) {

		long currentTime = System.currentTimeMillis();
		for(int i = 0; i < s.systems.length; i++){

			if(s.systems[i].installed){

				if(s.systems[i].systemType == Constants.SystemType.WEAPON){

					// Draw Turret
					if(s.shipType == Constants.ShipType.CRUISER && inView){
						Sprite tSprite = null;
						switch(s.systems[i].weaponType){

						case TURRET:
							tSprite = turretSprite;
							break;

						case PORT:
							tSprite = weaponPortSprite;
							break;

						case POINT:
							tSprite = weaponPointSprite;
							break;

						default:
							break;
						}

						if(s.systems[i].hp <= 0f) // Draw system as destroyed if it has 0 hp
							tSprite.setColor(Constants.toRGB(255, 0, 0, 200));
						else if(s.systems[i].charge < 0){
							tSprite.setColor(Constants.toRGB(0, 128, 255, 150));
						} else{ // Color in default color otherwise
							tSprite.setColor(s.color);
						}

						tSprite.setPosition(s.systems[i].position.x - tSprite.getWidth()/2, s.systems[i].position.y - tSprite.getHeight()/2);
						tSprite.setRotation(s.systems[i].angle);

						tSprite.draw(actionBatch);
					}

					// The beam is drawn three times from the system to beamTarget: 32 and 16 units
					// wide at alpha 25/255 and 3 units wide at alpha 150/255, which layers into a
					// glow around a bright core. Gliese ships draw red beams, every other faction
					// green.
					if(s.systems[i].state == Constants.SystemState.SHOOTING){

						float target_x, target_y;
						if(s.systems[i].targetShipSystemIndex == -1){
							target_x = s.systems[i].targetShip.position.x;
							target_y = s.systems[i].targetShip.position.y;
						}else{
							target_x = s.systems[i].targetShip.systems[s.systems[i].targetShipSystemIndex].position.x;
							target_y = s.systems[i].targetShip.systems[s.systems[i].targetShipSystemIndex].position.y;
						}


						Color targetLineColor = Color.GREEN.cpy();
						if(s.faction == Constants.Faction.GLIESE_581)
							targetLineColor = Color.RED.cpy();
						targetLineColor.a = 25f/255f;

						drawLine(starSprite, targetLineColor, 32f, s.systems[i].position, s.systems[i].beamTarget, true);
						
						drawLine(starSprite, targetLineColor, 16f, s.systems[i].position, s.systems[i].beamTarget, true);

						targetLineColor.a = 150f/255f;
						drawLine(starSprite, targetLineColor, 3f, s.systems[i].position, s.systems[i].beamTarget, true);

					}

				}

				// The warp trail runs from the engine to warpStart with the engine sprite's
				// colour; the colour is copied before its alpha is set to warpStartAlpha, which
				// leaves the engine sprite's own colour unchanged.
				if(s.moveState == Constants.ShipMoveState.WARPING && s.systems[i].systemType == Constants.SystemType.ENGINE && s.shipType != Constants.ShipType.FIGHTER){

					Color c = spriteE.getColor().cpy();
					c.a = s.systems[i].warpStartAlpha;

					float w = 32f;
					if(s.shipType == Constants.ShipType.FIGHTER)
						w = 8f;

					drawLine(starSprite, c, w, s.systems[i].position, s.systems[i].warpStart, false);

				}

				if(Constants.DEBUG_DRAW_HITBOXES && s.shipType != Constants.ShipType.FIGHTER){
					shapeCircles.setColor(Color.WHITE);
					shapeCircles.circle(s.systems[i].position.x, s.systems[i].position.y, Constants.DEFAULT_SYSTEM_HIT_DISTANCE);
				}

				// A small HP bar 10 units under each system, shown with the ship's bars.
				if(s.showHPBar || Constants.DEBUG_DRAW_ALL_HP_BARS){
					// Draw System HP Bar
					drawBar(false, s.systems[i].position.x, s.systems[i].position.y - 10f, 15f, 2f, Constants.toRGB(255, 255, 255, 200), Constants.toRGB(255, 0, 0, 200), 1, s.systems[i].hpPercent);
				}
			}
		}
		shipSystemsTime = shipSystemsTime + (System.currentTimeMillis()  - currentTime);
	}

	/**
	 * Rotation indicators are stored as ShieldHit entries and use their position, angle and alpha;
	 * ships out of view only add their time.
	 */
	private void drawShipRotationIndicators(Ship s, boolean inView){

		long currentTime = System.currentTimeMillis();
		
		if(!inView){
			shipRotateTime = shipRotateTime + (System.currentTimeMillis() - currentTime);
			return;
		}

		for(Ship.ShieldHit sh : s.rotationIndicators){
			rotationSprite.setColor(1, 1, 1, sh.alpha);
			rotationSprite.setPosition(sh.x - rotationSprite.getWidth()/2f, sh.y - rotationSprite.getHeight()/2f);
			rotationSprite.setRotation(sh.angle);
			rotationSprite.draw(actionBatch);

		}
		shipRotateTime = shipRotateTime + (System.currentTimeMillis() - currentTime);

	}

	/**
	 * Each entry in shieldHits places the shield sprite at its own position and angle with its own
	 * alpha.
	 */
	private void drawShipShields(Ship s, Sprite shield, boolean inView){
		

		long currentTime = System.currentTimeMillis();
		
		if(!inView)
			return;

		for(Ship.ShieldHit sh : s.shieldHits){
			shield.setColor(1, 1, 1, sh.alpha);
			shield.setPosition(sh.x - shield.getWidth()/2f, sh.y - shield.getHeight()/2f);
			shield.setRotation(sh.angle);
			shield.draw(actionBatch);
		}
		shipShieldsTime = shipShieldsTime + (System.currentTimeMillis() - currentTime);
	}

	/**
	 * Hit circles are stored with squared radii, so the radius is the square root: 400 draws a
	 * circle of 20. The state text runs down the right side of the ship in 15-unit steps from 60
	 * above its position to 45 below.
	 */
	private void drawShipBaseDebug(Ship s, int index, boolean inView){

		long currentTime = System.currentTimeMillis();
		
		if(Constants.DEBUG_DRAW_HITBOXES){
			if(inView){
				shapeLines.setColor(Color.WHITE);
				
				if(Constants.config_hitCircles){
					for(int i = 0; i < s.hitCircles.length; i++)
						shapeCircles.circle(s.hitCircles[i].x, s.hitCircles[i].y, (float) Math.sqrt(s.hitCirclesDst2[i]));
				}

			}
		}
		if(Constants.DEBUG_DRAW_SHIP_STATE){
			font.setColor(Color.WHITE);
			font.getData().setScale(Constants.FONT_SCALE);
			font.draw(actionBatch, "Ship: " + index + " ID: " + s.id, s.position.x + s.width, s.position.y + 60f);
			font.draw(actionBatch, "AI: " + s.ai.state, s.position.x + s.width, s.position.y + 45f);
			font.draw(actionBatch, "Move: " + s.moveState, s.position.x + s.width, s.position.y + 30f);
			font.draw(actionBatch, "Rotate: " + s.rotateState, s.position.x + s.width, s.position.y + 15f);
			font.draw(actionBatch, "Angle: " + s.rotateAngle, s.position.x + s.width, s.position.y + 0f);
			font.draw(actionBatch, "targetAngle: " + s.targetAngle, s.position.x + s.width, s.position.y + -15f);
			font.draw(actionBatch, "speed: " + (s.moveSpeedActual/s.moveSpeedMax)*100f + "%", s.position.x + s.width, s.position.y + -30f);
			font.draw(actionBatch, "R.Angle: " + s.rotateAngle, s.position.x + s.width, s.position.y + -45f);
		}
		
		// In movement debug mode a line is drawn toward debugMoveDirection while moving, following
		// or seeking an angle; a second line to the target ship while following; and the orbit
		// circle, with radius sqrt(desiredDistance2), while orbiting.
		if(Constants.DEBUG_DRAW_SHIP_MOVEMENT){
			shapeLines.setColor(s.color);

			if(s.moveState == Constants.ShipMoveState.MOVE_TO_POSITION || s.rotateState == Constants.ShipRotateState.SEEKING_ANGLE || s.moveState == Constants.ShipMoveState.FOLLOW_TARGET)
				shapeLines.line(s.position.x, s.position.y, s.debugMoveDirection.x, s.debugMoveDirection.y);

			if(s.moveState == Constants.ShipMoveState.FOLLOW_TARGET){
				shapeLines.line(s.position.x, s.position.y, s.targetShip.position.x, s.targetShip.position.y);
			}
			if(s.moveState == Constants.ShipMoveState.ORBIT){
				shapeLines.line(s.position.x, s.position.y, s.debugMoveDirection.x, s.debugMoveDirection.y);
				shapeCircles.setColor(s.color);
				shapeCircles.circle(s.targetPosition.x, s.targetPosition.y, (float) Math.sqrt(s.desiredDistance2));
			}
		}
		shipBaseDebugTime = shipBaseDebugTime + (System.currentTimeMillis() - currentTime);
	}

	/**
	 * Engine alpha follows the speed fraction, so half speed gives 127 and a stopped ship shows no
	 * engine glow. A disabled ship is drawn once in white and again in its own colour at
	 * disabledAlpha, which bounces between about 0.25 and 1 by DISABLED_ALPHA_RATE. That value
	 * changes once per frame the ship is drawn, so the pulse speed depends on the frame rate.
	 */
	private void drawShipsBase(Ship s, Sprite sprite, Sprite spriteE, boolean inView){

		long currentTime = System.currentTimeMillis();

		if(!inView){
			shipBaseTime = shipBaseTime + (System.currentTimeMillis()  - currentTime);
			return;
		}
		
		sprite.setColor(s.color);

		if(s.moveState != Constants.ShipMoveState.STOPPED)
			spriteE.setColor(Constants.toRGB(0, 137, 255, (int) (s.moveSpeedActual/s.moveSpeedMax * 255f)));
		else
			spriteE.setColor(Constants.toRGB(0, 137, 255, 0));


		sprite.setPosition(s.position.x - sprite.getWidth()/2f, s.position.y - sprite.getHeight()/2f);
		spriteE.setPosition(s.position.x - spriteE.getWidth()/2f, s.position.y - spriteE.getHeight()/2f);
		sprite.setRotation(s.rotateAngle);
		spriteE.setRotation(s.rotateAngle);

		// Draw disabled ships differently
		if(s.state == Constants.ShipState.DISABLED){	

			sprite.setColor(Color.WHITE);
			sprite.draw(actionBatch);
			sprite.setColor(s.color.r, s.color.g, s.color.b, s.disabledAlpha);

			if(s.disabledAlpha < 0.25f){
				s.disabledAlphaDelta = Constants.DISABLED_ALPHA_RATE;
			} else if (s.disabledAlpha >= 1f){
				s.disabledAlphaDelta = -Constants.DISABLED_ALPHA_RATE;
			}
			s.disabledAlpha = s.disabledAlpha + s.disabledAlphaDelta;

		}else{

			sprite.setColor(s.color);

		}
		sprite.draw(actionBatch);
		spriteE.draw(actionBatch);

		shipBaseTime = shipBaseTime + (System.currentTimeMillis()  - currentTime);
	}

	/**
	 * Draws a line as a copy of the given sprite stretched to thickness by the start-to-end
	 * distance and rotated by the angle between them, with the start shifted sideways by half the
	 * thickness. The passed sprite's scale is set to 1 first because drawUI leaves starSprite
	 * scaled 5000. Adding 720 keeps the modulo result non-negative for angles down to -630. With
	 * circleStart the ends get unrotated thickness-by-thickness caps.
	 */
	private void drawLine(Sprite s, Color c, float thickness, Vector2 start, Vector2 end, boolean circleStart){

		s.setScale(1f);
		Sprite v = new Sprite(s);

		float distance = start.dst(end);
		Vector2 newStart = new Vector2(0, 0);
		float angle = Constants.getAngle(start, end);
		
		newStart.add(start);
		newStart.sub(new Vector2(0f, thickness/2f).rotate((720f + angle - 90f) % 360f));

		v.setColor(c);
		v.setBounds(newStart.x, newStart.y, thickness, distance);
		v.rotate(angle);
		v.draw(actionBatch);
		if(!circleStart)
			return;
		v.setRotation(0f);
		v.setBounds(start.x - thickness/2f, start.y - thickness/2f, thickness, thickness);
		v.draw(actionBatch);
		v.setBounds(end.x - thickness/2f, end.y - thickness/2f, thickness, thickness);
		v.draw(actionBatch);
	}

	/**
	 * Clears to black and sets standard alpha blending each frame; the SpriteCache layers drawn
	 * next use whatever blend state is active. The cache is rebuilt only when its ready flag is
	 * cleared, and the background camera is updated every frame before drawing.
	 */
	private void drawBackground(){

		long currentTime = System.currentTimeMillis();
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		backgroundCamera.update();
		
		if(!backgroundCacheReady){
			backgroundCache.dispose();
			backgroundCache = new SpriteCache(1100, false);
			backgroundCache.beginCache();
			drawBackgroundElements();
			backgroundCacheIndex = backgroundCache.endCache();
			backgroundCacheReady = true;
		}
		
		backgroundCache.setProjectionMatrix(backgroundCamera.combined);
		backgroundCache.begin();
		backgroundCache.draw(backgroundCacheIndex);
		backgroundCache.end();
		backgroundTime = System.currentTimeMillis() - currentTime;
	}

	/**
	 * SpriteCache.add copies a sprite's vertices when it is called, so one nebula sprite and one
	 * star sprite can be moved and retinted between adds without changing entries already cached.
	 */
	private void drawBackgroundElements() {
		if(g.nebula_x != null){
			for(int i = 0; i < g.nebula_x.length; i++){
				nebulaSprite.setPosition(g.nebula_x[i], g.nebula_y[i]);
				nebulaSprite.setColor(g.nebula_color[i]);
				backgroundCache.add(nebulaSprite);
			}
		}

		if(starSpriteCache != null){
			for(int i = 0; i < g.starsBG; i++){
				backgroundCache.add(starSpriteCache[i]);
			}
		}else{
			for(int i = 0; i < g.starsBG; i++){
				starSprite.setScale(g.stars_scale[i]);
				starSprite.setPosition(g.stars_x[i] , g.stars_y[i]);

				starSprite.setColor(g.stars_color[i]);
				backgroundCache.add(starSprite);
			}
		}
	}

	/**
	 * Copies the current frame into a Pixmap, uploads it as a texture for the background sprite,
	 * and then disposes the Pixmap, since the texture holds its own copy of the pixels.
	 */
	private void createBackgroundSprite(){
		Pixmap backgroundImage = getScreenshot(0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight(), false); 
		g.log(backgroundImage.getFormat().toString());
		g.log("" + backgroundImage.getHeight());
		backgroundTexture = new Texture(backgroundImage);
		background = new Sprite(backgroundTexture);
		backgroundImage.dispose();
	}

	/**
	 * Renders the nebulae and the back stars into an RGB565 framebuffer of the virtual screen
	 * size; the region over its colour texture is flipped vertically because framebuffer textures
	 * are stored bottom row first.
	 */
	private void getBackgroundTR(){
		backgroundFB = new FrameBuffer(Pixmap.Format.RGB565, Constants.WIDTH, Constants.HEIGHT, false);
		backgroundTR = new TextureRegion(backgroundFB.getColorBufferTexture());
		backgroundTR.flip(false, true);
		SpriteBatch b = new SpriteBatch();
		b.setProjectionMatrix(backgroundCamera.combined);
		b.begin();
		b.enableBlending();
		backgroundFB.begin();

		if(g.nebula_x != null){
			for(int i = 0; i < g.nebula_x.length; i++){
				nebulaSprite.setPosition(g.nebula_x[i], g.nebula_y[i]);
				nebulaSprite.setColor(g.nebula_color[i]);
				nebulaSprite.draw(b);
			}
		}

		for(int i = 0; i < g.starsBG; i++){
			starSprite.setScale(g.stars_scale[i]);
			starSprite.setPosition(g.stars_x[i] , g.stars_y[i]);
			starSprite.setColor(g.stars_color[i]);
			starSprite.draw(b);
		}


		b.end();
		backgroundFB.end();
		background = new Sprite(backgroundFB.getColorBufferTexture());
	}

	/**
	 * Pack alignment 1 keeps rows tightly packed at four bytes per pixel, so a row is w * 4 bytes.
	 * glReadPixels fills rows from the bottom up; with flipY each output row i is copied from
	 * source row h - i - 1, so for h = 3 row 0 takes source row 2. The casts to Buffer call the
	 * base-class position and clear methods.
	 */
	public Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

		final int numBytes = w * h * 4;
		byte[] lines = new byte[numBytes];
		if (flipY) {
			final int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			pixels.put(lines);
		} else {
			((Buffer) pixels).clear();
			pixels.get(lines);
		}

		return pixmap;
	}

	/**
	 * Recomputes the virtual size as init does, then resets each world camera with setToOrtho,
	 * which also resets its position and rotation. Saved positions, and the action camera's zoom,
	 * are restored afterwards, and a camera is turned by cameraRotate only when the orientation
	 * differs from launch, so rotation never builds up over repeated resizes.
	 */
	@Override
	public void resize(int width, int height) {
		log("=== RESIZE ===");
		log("resize: " + (width > height) + " != " + (lastWidth > lastHeight));
		log("requested width = " + width + ", height = " + height);
		log("gdx width = " + Gdx.graphics.getWidth() + ", height = " + Gdx.graphics.getHeight());
		log("orig width = " + Constants.WIDTH + ", height = " + Constants.HEIGHT);

		Constants.Orientation currentOrientation;

		if(width > height)
			currentOrientation = Constants.Orientation.LANDSCAPE;
		else
			currentOrientation = Constants.Orientation.PORTRAIT;

		Constants.RATIO = (float) height / width;

		if(width > height){
			// Landscape
			Constants.WIDTH = 800;
			Constants.HEIGHT = (int) (Constants.WIDTH * Constants.RATIO);
			log("resize: Changing orientation to landscape");
		}else{
			// Portrait
			Constants.WIDTH = 480;
			Constants.HEIGHT = (int) (Constants.WIDTH * Constants.RATIO);
			log("resize: Changing orientation to portrait");
		}

		float zoom = actionCamera.zoom;
		Vector3 position = new Vector3(actionCamera.position);
		log("resize: Old zoom = " + zoom);
		// Revert camera start, then update all the others
		actionCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		actionCamera.zoom = zoom;

		if(currentOrientation != initOrientation){
			actionCamera.rotate(cameraRotate);
			log("rotating actionCamera by " + cameraRotate);
		}
		actionCamera.position.set(position.cpy());

		Vector3 position1 = new Vector3(backgroundCamera.position);
		log("resize: background zoom = " + backgroundCamera.zoom);
		backgroundCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		if(currentOrientation != initOrientation){
			backgroundCamera.rotate(cameraRotate);
			log("rotating backgroundCamera by " + cameraRotate);
		}
		backgroundCamera.position.set(position1.cpy());

		Vector3 position2 = new Vector3(midBackgroundCamera.position);
		midBackgroundCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		if(currentOrientation != initOrientation){
			midBackgroundCamera.rotate(cameraRotate);
			log("rotating midBackgroundCamera by " + cameraRotate);
		}
		midBackgroundCamera.position.set(position2.cpy());

		Vector3 position3 = new Vector3(frontBackgroundCamera.position);
		frontBackgroundCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		if(currentOrientation != initOrientation){
			frontBackgroundCamera.rotate(cameraRotate);
			log("rotating frontBackgroundCamera by " + cameraRotate);
		}
		frontBackgroundCamera.position.set(position3.cpy());

		// The UI camera is never rotated; it is recentred on the new virtual size at zoom 1 so UI
		// coordinates always run from 0 to WIDTH and 0 to HEIGHT.
		uiCamera.setToOrtho(false, Constants.WIDTH, Constants.HEIGHT);
		uiCamera.position.set(Constants.WIDTH/2f, Constants.HEIGHT/2f, 0f);
		uiCamera.zoom = 1f;
		log("resize: New zoom = " + actionCamera.zoom);

		lastWidth = Constants.WIDTH;
		lastHeight = Constants.HEIGHT;
		lastOrientation = currentOrientation;

		log("new width = " + Constants.WIDTH + ", height = " + Constants.HEIGHT);
	}

	/**
	 * Stops rendering and saves the shared statistics while the app is in the background.
	 */
	@Override
	public void pause() {
		log("=== PAUSE ===");
		running = false;
		if(Constants.staticStatsIO != null)
			Constants.staticStatsIO.save(Constants.staticStats);

	}

	/**
	 * Resumes rendering and sets g.lastLogicTime to 0 before the first frame after the pause.
	 */
	@Override
	public void resume() {
		log("=== RESUME ===");
		running = true;
		backgroundSaved = false;
		g.lastLogicTime = 0;
	}

	private void spawnLaser(float fromX, float fromY){

		if(g.ships.isEmpty())
			return;

		Constants.getAngle(new Vector2(fromX, fromY), g.ships.get(0).position);
	}

	/**
	 * Returns the direction from (x, y) to (cx, cy) in degrees within [0, 360): atan2 gives a
	 * result in -180 to 180, and negatives get 360 added, so pointing straight down from (0,0) to
	 * (0,-1) gives -90, returned as 270.
	 */
	public static float angle360(float x, float y, float cx, float cy) {
		float angle = (float) (Math.atan2(cy-y,cx-x) * 180 / Math.PI % 360);
		return (angle < 0 ? 360 + angle : angle);
	}

	private long lpsTime = 0;
	private int lpsCounter = 0;
	private int lps;
	int logtest;

	/**
	 * Counts calls and, whenever nanoTime passes the stored deadline, publishes the count as lps,
	 * resets it and moves the deadline one second ahead; the deadline starts at 0, so the first
	 * call publishes 1.
	 */
	public void calcLogicPerSecond(){

		// Calculate LPS
		long NOW = System.nanoTime();
		lpsCounter++;
		if (NOW > lpsTime) { 
			lpsTime = System.nanoTime() + 1000000000;
			lps = lpsCounter;
			lpsCounter = 0;
		}

	}

	/**
	 * Keyboard shortcuts toggle pause and the debug drawing flags, and R schedules a restart that
	 * render carries out on the next frame. Returning true for a handled key stops the multiplexer
	 * from passing it on.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.P){
			g.paused = !g.paused;
			return true;
		}
		else if(keycode == Input.Keys.H){
			Constants.DEBUG_DRAW_HITBOXES = !Constants.DEBUG_DRAW_HITBOXES;
			return true;
		}
		else if(keycode == Input.Keys.S){
			Constants.DEBUG_DRAW_SHIP_STATE = !Constants.DEBUG_DRAW_SHIP_STATE;
			return true;
		}
		else if(keycode == Input.Keys.M){
			Constants.DEBUG_DRAW_SHIP_MOVEMENT = !Constants.DEBUG_DRAW_SHIP_MOVEMENT;
			return true;
		}
		else if(keycode == Input.Keys.B){
			Constants.DEBUG_DRAW_ALL_HP_BARS = !Constants.DEBUG_DRAW_ALL_HP_BARS;
			return true;
		}
		else if(keycode == Input.Keys.R){
			g.restartScheduled = true;
			return true;
		}
		
		return false;
		
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	/**
	 * Pans the layers by a parallax offset: offset 0.5 is the centre. With WIDTH 800 and offset 0,
	 * moveOffset is -160, so the action camera moves 160 left of the sector centre, the mid layer
	 * to 380 and the front layer to 360, an eighth and a quarter of the shift. When the width
	 * differs from launch, HEIGHT is used instead.
	 */
	public void offsetChange(float offset){
		log("=== OFFSET CHANGE ===");
		log("initW = " + Constants.INIT_WIDTH + ", WIDTH = " + Constants.WIDTH);

		if(Constants.INIT_WIDTH == Constants.WIDTH){
			float moveOffset = Constants.WIDTH * 0.4f * (offset - 0.5f); // 40% edge
			actionCamera.position.x = g.SECTOR_WIDTH/2f + moveOffset;
			midBackgroundCamera.position.x = Constants.WIDTH/2 + (moveOffset/8);
			frontBackgroundCamera.position.x = Constants.WIDTH/2 + (moveOffset/4);
		} else {
			float moveOffset = Constants.HEIGHT * 0.4f * (offset - 0.5f); // 40% edge
			actionCamera.position.x = g.SECTOR_WIDTH/2f + moveOffset;
			midBackgroundCamera.position.x = Constants.HEIGHT/2 + (moveOffset/8);
			frontBackgroundCamera.position.x = Constants.HEIGHT/2 + (moveOffset/4);
		}
	}

	/**
	 * Writes to the platform log and, once g exists, to the on-screen log, dropping the oldest
	 * entries so at most GAMELOG_DISPLAY_MAX remain.
	 */
	public void log(String s){
		Gdx.app.log("PixelFleet", s);
		if(g != null){
			g.gameLog.add(s);
			while(g.gameLog.size() > Constants.GAMELOG_DISPLAY_MAX)
				g.gameLog.remove(0);
		}
	}

	/**
	 * Returns false so the raw touch also reaches the GestureDetector, which answers it in the
	 * float touchDown below.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	/**
	 * The touch point is unprojected once through the UI camera and once through the action
	 * camera, and both results are queued for g; returning false lets the GestureDetector see the
	 * drag too.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		if(liveWallpaper) return false;
		if(zoomTimout > 0) return false;
		Vector3 touchUI = new Vector3();
		touchUI.set(x, y, 0);
		touchUI = uiCamera.unproject(touchUI);
		Vector2 uiWorldTouch = new Vector2(touchUI.x, touchUI.y);
		Vector3 touchAction = new Vector3();
		touchAction.set(x, y, 0);
		touchAction = actionCamera.unproject(touchAction);
		Vector2 actionWorldTouch = new Vector2(touchAction.x, touchAction.y);
		g.userInputQueue.add(new UserInput(Constants.InputType.TOUCH_DRAGGED, actionWorldTouch, uiWorldTouch, pointer));

		return false;
	}

	/**
	 * Queues the release in both coordinate systems; returning true ends the multiplexer's search
	 * for this event.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		if(liveWallpaper) return false;
		if(zoomTimout > 0) return false;
		Vector3 touchUI = new Vector3();
		touchUI.set(x, y, 0);
		touchUI = uiCamera.unproject(touchUI);
		Vector2 uiWorldTouch = new Vector2(touchUI.x, touchUI.y);
		Vector3 touchAction = new Vector3();
		touchAction.set(x, y, 0);
		touchAction = actionCamera.unproject(touchAction);
		Vector2 actionWorldTouch = new Vector2(touchAction.x, touchAction.y);
		g.userInputQueue.add(new UserInput(Constants.InputType.TOUCH_UP, actionWorldTouch, uiWorldTouch, pointer));
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;

	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		// Sets the same touch-ignore timeout as a pinch. The scroll itself is unbounded: each
		// notch adds amountY / 5, so amountY 1 adds 0.2 to the zoom.
		zoomTimout = Constants.ZOOM_TIMOUT;
		actionCamera.zoom = amountY / 5f + actionCamera.zoom;
		return true;
	}

	/**
	 * GestureListener touch-down. Mouse buttons are handled before the wallpaper and zoom checks,
	 * so they work in any mode: right-click centres the action camera on the cursor and
	 * middle-click explodes each ship whose centre is within its width of the cursor, compared as
	 * squared distances so width 40 means 40 units. The touch is then queued for g.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {

		if(button == Input.Buttons.RIGHT) { // Right-click centers the camera on the cursor
			Vector3 position = new Vector3();
			position.set(x, y, 0);
			position = actionCamera.unproject(position);
			actionCamera.position.x = position.x;
			actionCamera.position.y = position.y;
		}

		else if(button == Input.Buttons.MIDDLE) { // Middle-click destroys ships under the cursor
			Vector3 position = new Vector3();
			position.set(x, y, 0);
			position = actionCamera.unproject(position);
			Vector2 actionWorldTouch = new Vector2(position.x, position.y);

			log("middle click actionCam " + actionWorldTouch.x + "," + actionWorldTouch.y);

			for(int i = 0; i < g.ships.size(); i++){

				if(g.ships.get(i).position.dst2(actionWorldTouch) < g.ships.get(i).width * g.ships.get(i).width){
					g.ships.get(i).explode();
					log("ship explode " + g.ships.get(i).position.x + "," + g.ships.get(i).position.y);
				}

			}

		}

		else if(button == Input.Buttons.LEFT) {
			Vector3 position = new Vector3();
			position.set(x, y, 0);
			position = actionCamera.unproject(position);
			Vector2 actionWorldTouch = new Vector2(position.x, position.y);
		}

		if(liveWallpaper) return false;
		if(zoomTimout > 0) return false;
		Vector3 touchUI = new Vector3();
		touchUI.set(x, y, 0);
		touchUI = uiCamera.unproject(touchUI);
		Vector2 uiWorldTouch = new Vector2(touchUI.x, touchUI.y);
		Vector3 touchAction = new Vector3();
		touchAction.set(x, y, 0);
		touchAction = actionCamera.unproject(touchAction);
		Vector2 actionWorldTouch = new Vector2(touchAction.x, touchAction.y);
		g.userInputQueue.add(new UserInput(Constants.InputType.TOUCH_DOWN, actionWorldTouch, uiWorldTouch, pointer));
		return true;
	}

	/**
	 * A left double tap, when the option is on, explodes every ship whose centre is within its own
	 * width of the tap, the same squared-distance test as middle-click.
	 */
	@Override
	public boolean tap(float x, float y, int count, int button) {
		
		if(Constants.option_doubleTapDestroy && button == Input.Buttons.LEFT && count == 2){
			
			Vector3 position = new Vector3();
			position.set(x, y, 0);
			position = actionCamera.unproject(position);
			Vector2 actionWorldTouch = new Vector2(position.x, position.y);

			for(int i = 0; i < g.ships.size(); i++){

				if(g.ships.get(i).position.dst2(actionWorldTouch) < g.ships.get(i).width * g.ships.get(i).width){
					g.ships.get(i).explode();
				}

			}

			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Spreading the fingers makes distance larger than initialDistance and lowers the zoom value,
	 * which zooms in: from 200 to 1000 the change is -0.1. A result outside ZOOM_MIN to ZOOM_MAX
	 * is rejected and the zoom stays as it was instead of being clamped; the touch timeout is set
	 * even then.
	 */
	@Override
	public boolean zoom(float initialDistance, float distance) {
		
		if(liveWallpaper) return false;

		zoomTimout = Constants.ZOOM_TIMOUT;

		float newZoom = actionCamera.zoom + (initialDistance-distance)/8000f;
		if(newZoom < Constants.ZOOM_MIN || newZoom > Constants.ZOOM_MAX){
			return false;
		}
		actionCamera.zoom = newZoom;

		return true;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	private void createCanvasBackground(){

	}

	
}
