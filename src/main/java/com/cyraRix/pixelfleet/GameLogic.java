/*
 * Runs the simulation for a space battle, either as a game with a player-controlled cruiser or as
 * a live wallpaper where ships of three factions are spawned automatically. The host calls
 * process() once per frame, and it runs a fixed order: a pending restart, the elapsed-time and
 * slow-motion calculation, the periodic timers, one queued touch event, and then, unless paused,
 * projectiles, ships, effects and background. Ships and projectiles receive this object and call
 * back into it (spawnProjectile, generateID, log). The spawn counters, faction side assignments
 * and parallel background arrays are shared state that restart() rebuilds.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;

public class GameLogic {
    volatile ArrayList<Projectile> pProjectiles;
    /**
     * Active ships; dead ships stay here until the next processShips pass removes them and adjusts
     * the counters.
     */
    ArrayList<Ship> ships;
    /**
     * Holds weapon fire and also the drifting asteroids created by initAsteroids, so asteroids
     * take part in the same collision and bounds checks.
     */
    ArrayList<Projectile> projectiles;
    /**
     * Short-lived animations; processEffects advances them with game time and drops each one once
     * its count goes above zero.
     */
    ArrayList<Animation> effects;
    /**
     * Touch events are consumed from the front, one per process() call, so a burst of events is
     * spread over several frames.
     */
    ArrayList<UserInput> userInputQueue = new ArrayList<>();
    /**
     * Selects the live-wallpaper spawning mode; restart() sets FREE_FOR_ALL or SPAWN_FACTIONS, and
     * spawnShipsLWP moves SPAWN_FACTIONS to WARP_AWAY when one faction is left.
     */
    Constants.GameLogicState state = Constants.GameLogicState.FREE_FOR_ALL;
    /**
     * Recent log messages, capped at Constants.GAMELOG_DISPLAY_MAX by log().
     */
    ArrayList<String> gameLog = new ArrayList<>();

    /**
     * Set only by spawnShipsGame; processUserInput writes its speed and target angle directly.
     */
    Ship playerShip;

    //background
    int starsBG;
    /**
     * The star arrays are split by index: entries below starsBG are placed in screen coordinates,
     * and the starsFG entries after them are placed in sector coordinates.
     */
    int starsFG;

    /**
     * Parallel arrays: the same index in x, y, scale and color describes one star, and all four
     * have length starsBG + starsFG.
     */
    float stars_x[];
    float stars_y[];
    float stars_scale[];
    Color stars_color[];

    /**
     * Each background object type uses parallel arrays that share one length, reallocated on every
     * restart to a randomly chosen count.
     */
    float sun_x[];
    float sun_y[];
    float sun_scale[];
    Color sun_color[];
    float sun_angle[];

    float planet_x[];
    float planet_y[];
    float planet_scale[];
    float planet_angle[];
    Color planet_color[];
    int planet_index[];
    boolean planet_moon[];

    float asteroidBelt_x[];
    float asteroidBelt_y[];
    float asteroidBelt_scale[];
    float asteroidBelt_angle[];
    Color asteroidBelt_color[];
    int asteroidBelt_index[];

    float nebula_x[];
    float nebula_y[];
    float nebula_scale[];
    Color nebula_color[];

    /**
     * Per-faction population counters, reset in initShips and decremented here when a ship of that
     * faction is removed; isBattleComplete compares them against ships.size().
     */
    int popEarth = 0;
    int popGliese581 = 0;
    int popEpsilonEridani = 0;

    long dayStart = 0;
    /**
     * Wall-clock millisecond time after which the background may be regenerated; it starts at 0,
     * so the first check passes at once.
     */
    long changeBackgroundTime = 0;
    boolean liveWallpaper = false;
    /**
     * Zero means no frame has run yet, which calcElapsedTime treats as a 17 ms frame.
     */
    long lastLogicTime = 0;
    /**
     * Game time for the current frame after the slow-motion divider is applied; elapsedTimeReal
     * keeps the undivided value.
     */
    long elapsedTime = 0;
    long elapsedTimeReal = 0;
    boolean paused = false;
    /**
     * Milliseconds spent in the simulation part of the last unpaused process() call.
     */
    long proccessTime = 0;
    long renderTime = 0;
    long frameTime = 0;
    /**
     * Real frame time is divided by slowmo_divider; the divider moves between the default 1.2 and
     * the maximum 8 in steps of 0.1 per frame.
     */
    float SLOWMO_DEFAULT_DIVIDER = 1.2f;
    float SLOWMO_DIVIDER_MAX = 8f;
    float SLOWMO_TIME_ACCELERATOR = .1f;
    /**
     * Slow motion lasts between 3000 and 8000 real milliseconds, then a 10000 ms cooldown must
     * pass before it can start again.
     */
    long SLOWMO_MIN_DURATION = 3000;
    long SLOWMO_MAX_DURATION = 8000;
    long SLOWMO_COOLDOWN = 10000;
    float slowmo_divider = SLOWMO_DEFAULT_DIVIDER;
    Constants.SlowmoMode slowmo_mode = Constants.SlowmoMode.READY;
    /**
     * Remaining cooldown in milliseconds, counted down in the COOLDOWN state.
     */
    float slowmo_cooldown = 0;
    long slowmo_timer = 0;
    /**
     * Cleared at the start of every processShips pass; calc_slowmo_divider reads the value left
     * over from the previous frame.
     */
    boolean shipsExploding = false;
    /**
     * Accumulators that are reset to 0 once their period is reached; code elsewhere in this class
     * tests for == 0 to run work only on those frames.
     */
    long periodic_1Per5Sec = 0;
    long periodic_1PerSec = 0;
    long periodic_5PerSEc = 0;
    long periodic_10PerSec = 0;
    long periodic_20PerSec = 0;
    long periodic_30PerSec = 0;

    /**
     * Default battle area in world units; initBackground overwrites both for live wallpapers.
     */
    float SECTOR_WIDTH = 12000f;
    float SECTOR_HEIGHT = 7200f;
    /**
     * Square of a distance bound: with the defaults (2 * 12000 + 2 * 7200)^2 = 38400^2 =
     * 1,474,560,000; the live-wallpaper path replaces it with the squared diagonal.
     */
    float SECTOR_MAX_RANGE2 = (SECTOR_WIDTH * 2 + SECTOR_HEIGHT * 2) *
            (SECTOR_WIDTH * 2 + SECTOR_HEIGHT * 2);

    /**
     * When true, processShips returns at once, so no ships spawn or update.
     */
    boolean noShips = false;
    /**
     * Live-ship counts per type, raised in finishSpawnedShipSetup and lowered when a dead ship is
     * removed; the spawn loops fill them up to the option maximums.
     */
    int capitalShipCount = 0;
    int fighterCount = 0;
    int bomberCount = 0;
    /**
     * Sequential ID sources; generateID returns the current value and then increments it.
     */
    int idGenerator = 0;
    int projectileiDGenerator = 0;

    /**
     * Template colors per faction; each spawned ship receives its own copy.
     */
    Color earthColor = Constants.toRGB(220, 220, 220, 255);
    Color eridaniColor = Constants.toRGB(130, 170, 170, 255);
    Color glieseColor = Constants.toRGB(170, 100, 100, 255);
    /**
     * Sector side (0 top, 1 bottom, 2 left, 3 right) assigned to each faction in SPAWN_FACTIONS
     * mode; -1 means not yet assigned.
     */
    int first_group_position = -1;
    int earth_group_position = -1;
    int eridani_group_position = -1;
    int gliese_group_position = -1;
    /**
     * Set to request a restart; process() performs it at the start of the next call instead of
     * during the current frame.
     */
    public boolean restartScheduled = false;
    /**
     * Makes the next unpaused process() call skip its simulation step while time and input still
     * advance.
     */
    public boolean skipNextFrame = false;

    /**
     * initBackground runs first because it may resize the sector, and asteroids and stars are
     * placed from those sizes; restart() then nulls and rebuilds the projectile list, so the list
     * created here is replaced.
     */
    public GameLogic(boolean liveWallpaper) {
        this.liveWallpaper = liveWallpaper;
        initBackground();
        projectiles = null;
        initProjectiles();
        restart();
    }

    private void initEffects() {
        effects = new ArrayList<>();
    }

    /**
     * A new projectile list always starts seeded with the configured number of asteroids.
     */
    private void initProjectiles() {
        projectiles = new ArrayList<>();
        initAsteroids();
    }

    /**
     * Population counters are reset together with the list, keeping them consistent with an empty
     * fleet.
     */
    private void initShips() {
        popGliese581 = 0;
        popEpsilonEridani = 0;
        popEarth = 0;
        ships = new ArrayList<>();
    }

    /**
     * Rebuilds the whole scene for a new system: persists statistics, picks the spawn mode from
     * the options, clears all counters and side assignments, and regenerates ships, projectiles,
     * effects and every background layer.
     */
    public void restart() {
        log("=== GameLogic Restart ===");

        // Statistics are saved before the scene is discarded, so totals from the finished battle
        // are kept.
        if (Constants.staticStatsIO != null)
            Constants.staticStatsIO.save(Constants.staticStats);

        // With free-for-all off, ships are spawned by faction and the battle ends when one faction
        // remains.
        if (Constants.option_freeForAll)
            state = Constants.GameLogicState.FREE_FOR_ALL;
        else
            state = Constants.GameLogicState.SPAWN_FACTIONS;

        // Ships are disabled either explicitly or when every individual spawn option is off, which
        // also stops spawnShipsLWP loops from running with nothing allowed to spawn.
        if (Constants.option_noships)
            noShips = Constants.option_noships;
        else
            noShips = !Constants.option_spawn_earthCruiser &&
                    !Constants.option_spawn_earthMissileFrigate &&
                    !Constants.option_spawn_epsilonEridaniDestroyer &&
                    !Constants.option_spawn_epsilonEridaniGunboat &&
                    !Constants.option_spawn_gliese581Corvette &&
                    !Constants.option_spawn_gliese581Dreadnaught &&
                    !Constants.option_spawn_epsilonEridaniFighter &&
                    !Constants.option_spawn_gliese581Fighter &&
                    !Constants.option_spawn_earthFighter &&
                    !Constants.option_spawn_epsilonEridaniBomber &&
                    !Constants.option_spawn_gliese581Bomber &&
                    !Constants.option_spawn_earthBomber;

        // The lists are nulled before the garbage collection hint so the old ships, projectiles
        // and effects are no longer reachable.
        ships = null;
        projectiles = null;
        effects = null;

        capitalShipCount = 0;
        fighterCount = 0;
        bomberCount = 0;

        earth_group_position = -1;
        eridani_group_position = -1;
        gliese_group_position = -1;
        first_group_position = -1;

        System.gc();

        // Ships are reset before projectiles, so the asteroids added by initProjectiles start in
        // an empty sector.
        initShips();
        initProjectiles();
        initEffects();
        // Re-randomizes the existing star arrays; it relies on initStarfield having allocated them
        // in the constructor.
        setupStarfield();
        initSpaceDust();
        initPlanets();
        initasteroidBelt();
        initSun();

        // Each restart counts as visiting a new system in the statistics.
        Constants.staticStats.systemsVisited++;
    }

    /**
     * Per-frame entry point; its order matters because time must be computed before the periodic
     * timers read it, and effects are processed after ships so animations added during the ship
     * update advance in the same frame.
     */
    public void process() {
        // Performing the restart here, before any processing, keeps a restart requested during the
        // previous frame from swapping lists in the middle of an iteration.
        if (restartScheduled) {
            restart();
            restartScheduled = false;
        }
        calcElapsedTime();
        calcPeriodicTimers();
        // Input is handled even while paused, so touches still update the player ship's speed and
        // heading.
        processUserInput();

        if (!paused) {
            // Returning here still leaves lastLogicTime updated, so the skipped frame's time is
            // not added to the next frame.
            if (skipNextFrame) {
                skipNextFrame = false;
                return;
            }

            // Only the simulation steps are timed; time calculation and input handling are
            // excluded from proccessTime.
            long startProccessTime = System.currentTimeMillis();
            processProjectiles();
            processShips();
            processEffects(); //after ships are processed
            processBackground();
            proccessTime = System.currentTimeMillis() - startProccessTime;
        }
    }

    /**
     * Checked only on frames where the five-second accumulator has just wrapped to 0, so it runs
     * about once every five seconds.
     */
    private void processBackground() {
        //live wallpaper without ships: restart periodically to change the background
        if (periodic_1Per5Sec == 0) {
            // A live wallpaper with no ships schedules a restart to regenerate the background;
            // because changeBackgroundTime starts at 0, the first check passes immediately and
            // later ones wait an hour.
            long curTime = System.currentTimeMillis();
            if (liveWallpaper && noShips && curTime >= changeBackgroundTime) {
                restartScheduled = true;
                changeBackgroundTime = curTime + (1000 * 60 * 60); //1 hour
            }
        }
    }

    /**
     * Each accumulator adds game time and wraps to 0 once it reaches its period; the value is 0
     * only on the frame that wrapped, or on frames where no game time passed.
     */
    private void calcPeriodicTimers() {
        periodic_1Per5Sec += elapsedTime;
        // Example: at 17 ms per frame the five-second accumulator goes 17, 34, … and wraps on the
        // frame it reaches 5000 or more.
        if (periodic_1Per5Sec >= 1000*5) periodic_1Per5Sec = 0;

        periodic_1PerSec += elapsedTime;
        if (periodic_1PerSec >= 1000) periodic_1PerSec = 0;

        periodic_5PerSEc += elapsedTime;
        if (periodic_5PerSEc >= 1000f/5f) periodic_5PerSEc = 0;

        periodic_10PerSec += elapsedTime;
        if (periodic_10PerSec >= 1000f/10f) periodic_10PerSec = 0;

        // At 17 ms per frame this goes 17, 34, 51, and 51 >= 50 resets it, so it is 0 on one frame
        // in three.
        periodic_20PerSec += elapsedTime;
        if (periodic_20PerSec >= 1000f/20f) periodic_20PerSec = 0;

        periodic_30PerSec += elapsedTime;
        // 33.3 ms approximates a thirtieth of a second; the long is compared as a float.
        if (periodic_30PerSec >= 33.3f) periodic_30PerSec = 0;
    }

    /**
     * Takes only the oldest queued event, handles it, and removes it; events not consumed this
     * frame wait for later frames.
     */
    private void processUserInput() {
        if (userInputQueue.isEmpty())
            return;

        // The queue head is read and removed in separate steps, so the event stays at the front
        // until handling finishes.
        UserInput input = userInputQueue.get(0);

        switch (input.inputType) {
            case TOUCH_DOWN:
                // Presses inside this on-screen control set the player's speed from the horizontal
                // touch position and switch the ship to manual movement.
                if (Constants.withinRectangle(400, 20, input.touchPosUI.x, input.touchPosUI.y, 500, 50)) {
                    // Speed is linear in x: a touch at x = 400 gives (400 - 150) / 500 = 0.5 of
                    // moveSpeedMax, and at x = 650 the full maximum.
                    playerShip.moveSpeed = ((input.touchPosUI.x-150f) / 500f) * playerShip.moveSpeedMax;
                    playerShip.moveState = Constants.ShipMoveState.MANUAL_MOVEMENT;
                }
                break;

            case TOUCH_DRAGGED:
                if (Constants.withinRectangle(400, 20, input.touchPosUI.x, input.touchPosUI.y, 500, 50)) {
                    playerShip.moveSpeed = ((input.touchPosUI.x-150f) / 500f) * playerShip.moveSpeedMax;
                    playerShip.moveState = Constants.ShipMoveState.MANUAL_MOVEMENT;
                }
                break;

            case TOUCH_UP:
                // Squared distance avoids a square root; the ship turns only when the release
                // point is within sqrt(2) times its height, for example within about 141 units for
                // a height of 100.
                float rangeSquared = input.touchPosAction.dst2(playerShip.position);
                if (rangeSquared < (playerShip.height * playerShip.height * 2f))
                    playerShip.setTargetAngle(input.touchPosAction.x, input.touchPosAction.y, false);
                break;

        }

        // Removing after the switch means an unhandled input type is still dropped, so the queue
        // keeps moving.
        userInputQueue.remove(0);
    }

    /**
     * Advances each animation by game time, so effects slow down with slow motion; the iterator
     * lets finished animations be removed while looping.
     */
    private void processEffects() {
        Iterator<Animation> iterator = effects.iterator();
        while (iterator.hasNext()) {
            Animation tmpEffect = iterator.next();
            tmpEffect.process(elapsedTime);
            // An animation is dropped as soon as its count becomes positive, after the process
            // call that finished its run.
            if (tmpEffect.count > 0)
                iterator.remove();
        }
    }

    /**
     * Moves each projectile, handles missile smoke and timeouts, checks it against every ship in
     * shield-then-hull order, and removes it on a hit, a timeout or leaving the sector, updating
     * per-faction hit and miss statistics.
     */
    private void processProjectiles() {
        Iterator<Projectile> iterator = projectiles.iterator();
        while (iterator.hasNext()) {
            Projectile projectile = iterator.next();
            boolean hit = false;
            // Position is updated before the collision checks, so hits are tested at the new
            // location.
            projectile.updatePosition();

            if (projectile.projectileType == Constants.ProjectileType.MISSILE ||
                    projectile.projectileType == Constants.ProjectileType.FIGHTER_MISSILE) {

                // Smoke puffs are added only on frames where the 20-per-second timer has just
                // wrapped, limiting the trail to about twenty puffs a second regardless of frame
                // rate.
                if (periodic_20PerSec == 0) {
                    effects.add(new Animation(Constants.AnimationType.HIT, 1, 80f, projectile.position.x, projectile.position.y,
                            Constants.toRGB(100, 100, 100, 100), .5f, Constants.AnimationLabel.SMOKE));
                }

                //timeout
                projectile.timer += elapsedTime;
                // Only missiles have a lifetime; expired ones count as misses, explode, and skip
                // the collision checks.
                if (projectile.timer > projectile.maxTime) {
                    //projectile missed
                    Constants.staticStats.get(projectile.faction).projectilesMissed++;
                    projectile.explode();
                    iterator.remove();
                    continue;
                }
            }

            // The loop stops at the first ship hit, so a projectile can damage at most one ship.
            for (Ship ship : ships) {
                if (projectile.shooterID == ship.id)
                    continue;

                // With friendly fire off, same-faction ships are ignored; shooters are always
                // skipped by ID so a projectile never hits the ship that fired it.
                if (!Constants.friendlyFire && (projectile.faction == ship.faction))
                    continue;

                // Shields are tested before the hull, and a shield hit prevents the hull check for
                // that ship.
                if (ship.hitShield(projectile)) {
                    hit = true;
                    //explode missiles, debris and asteroids when they hit shields
                    if (projectile.projectileType == Constants.ProjectileType.MISSILE ||
                            projectile.projectileType == Constants.ProjectileType.FIGHTER_MISSILE ||
                            projectile.projectileType == Constants.ProjectileType.DEBRIS ||
                            projectile.projectileType == Constants.ProjectileType.ASTEROID) {
                        projectile.explode();
                    }
                }
                else if (ship.hitHull(projectile)) {
                    hit = true;
                    // Explosive projectile types explode on hull contact; energy weapons instead
                    // spawn hit animations, blue for ion cannons and yellow plus red for every
                    // other type.
                    switch (projectile.projectileType) {
                        case MISSILE:
                            projectile.explode();
                            break;
                        case FIGHTER_MISSILE:
                            projectile.explode();
                            break;
                        case ASTEROID:
                            projectile.explode();
                            break;
                        case ION_CANNON:
                            effects.add(new Animation(Constants.AnimationType.HIT, 0, 25, projectile.position.x, projectile.position.y,
                                    Constants.toRGB(0, 128, 255, 100), 1f, Constants.AnimationLabel.PROJECTILE_HIT_EXPLOSION));
                            break;
                        default:
                            effects.add(new Animation(Constants.AnimationType.HIT, 0, 25, projectile.position.x, projectile.position.y,
                                    Constants.toRGB(255, 255, 0, 100), 1f, Constants.AnimationLabel.PROJECTILE_HIT_EXPLOSION));
                            effects.add(new Animation(Constants.AnimationType.HIT, 1, 25, projectile.position.x, projectile.position.y,
                                    Constants.toRGB(255, 0, 0, 100), 1f, Constants.AnimationLabel.PROJECTILE_HIT_EXPLOSION));
                    }
                }
                // Removal uses the outer iterator, and the break stops the ship loop, so the
                // removed projectile is not read again.
                if (hit) {
                    Constants.staticStats.get(projectile.faction).projectilesHit++;
                    iterator.remove();
                    break;
                }
            }

            // Projectiles that hit nothing are discarded once they leave the sector and count as
            // misses.
            if (!hit && !projectile.withinSectorBounds(0f)) {
                Constants.staticStats.get(projectile.faction).projectilesMissed++;
                iterator.remove();
            }
        }
    }

    /**
     * Spawns ships as needed, then removes dead ships and advances each living one through AI,
     * state, position, rotation, hit circle and systems in that fixed order.
     */
    private void processShips() {
        if (noShips)
            return;

        // Spawning happens before the update loop, so new ships get their first update in the same
        // frame.
        spawnShips();

        float shortestWarpDistance = Float.MAX_VALUE;
        // Cleared here so only ship updates from this pass can raise it again.
        shipsExploding = false;

        Iterator<Ship> iterator = ships.iterator();
        while (iterator.hasNext()) {
            Ship ship = iterator.next();

            // Targets that have died are dropped before the dead-ship removal below, so no ship
            // keeps a reference to a removed ship.
            if (ship.targetShip != null) {
                if (ship.targetShip.state == Constants.ShipState.DEAD)
                    ship.targetShip = null;
            }

            // A ship marked dead is removed on the next pass, and its faction and type counters
            // are decremented to mirror the increments made at spawn.
            if (ship.state == Constants.ShipState.DEAD) {
                switch (ship.faction) {
                    case EARTH:
                        popEarth--;
                        break;
                    case EPSILON_ERIDANI:
                        popEpsilonEridani--;
                        break;
                    case GLIESE_581:
                        popGliese581--;
                        break;
                }
                // Only FIGHTER and CRUISER types touch the counters, matching the switch in
                // finishSpawnedShipSetup.
                switch (ship.shipType) {
                    case FIGHTER:
                        if (ship.shipSubType == Constants.ShipSubType.BOMBER) {
                            bomberCount--;
                        } else {
                            fighterCount--;
                        }
                        break;
                    case CRUISER:
                        capitalShipCount--;
                }
                iterator.remove();
                continue;
            }
            else if (ship.moveState == Constants.ShipMoveState.WARPING) {
                // Distance to the sector center decides when a warping ship has left;
                // shortestWarpDistance tracks the nearest warping ship.
                float distance = ship.position.dst(SECTOR_WIDTH / 2, SECTOR_HEIGHT / 2);
                if (distance < shortestWarpDistance)
                    shortestWarpDistance = distance;
                // With the default height this is 72000 units; such ships are marked dead and skip
                // their update, then are removed on the next pass.
                if (distance > SECTOR_HEIGHT * 10f) {
                    ship.state = Constants.ShipState.DEAD;
                    continue;
                }
            }

            // AI runs first so its decisions feed the state, movement and rotation updates in the
            // same frame.
            ship.updateAI();
            ship.updateState();
            ship.updatePosition();
            ship.updateRotation();
            ship.updateHitCircle();
            ship.updateSystems();
        }
    }

    /**
     * Live wallpapers use option-driven automatic spawning; the game keeps a player ship plus
     * random cruisers.
     */
    private void spawnShips() {
        // LIVE WALLPAPER
        if (liveWallpaper) {
            spawnShipsLWP();
        }
        // GAME
        else {
            spawnShipsGame();
        }
    }

    private void spawnShipsGame() {
        // A new player cruiser appears at the sector center with a fixed loadout whenever none
        // exists or the current one has died, and AI is set to player control.
        if (playerShip == null || playerShip.state == Constants.ShipState.DEAD) {
            Ship tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                    Constants.ShipClass.EARTH_CRUISER, Constants.Faction.EARTH,
                    Constants.ShipLoadout.EARTH_CRUISER_FRONT_BEAM_SIDE_LASERS);

            tmpShip.position.x = SECTOR_WIDTH / 2;
            tmpShip.position.y = SECTOR_HEIGHT / 2;
            tmpShip.rotateAngle = 0;
            tmpShip.rotateSpeed = .02f;
            tmpShip.rotateState = Constants.ShipRotateState.NOT_ROTATING;
            tmpShip.moveAngle = 0;
            tmpShip.moveSpeed = 0;
            if (!liveWallpaper)
                tmpShip.showHPBar = true;

            ships.add(tmpShip);
            playerShip = tmpShip;
            tmpShip.ai.state = Constants.AIState.PLAYER_CONTROLLED;
        }
        else if (ships.size() < 10) {
            // Adds at most one random cruiser per frame until ten ships exist; the call may spawn
            // nothing if the random band hits a disabled class.
            spawnRandomShip(false, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
        }
    }

    /**
     * True when at least one capital-ship class may spawn; the fill loops depend on this so they
     * do not spin with nothing allowed.
     */
    private boolean capitalShipsEnabled() {
        return Constants.option_spawn_earthCruiser ||
                Constants.option_spawn_earthMissileFrigate ||
                Constants.option_spawn_gliese581Corvette ||
                Constants.option_spawn_gliese581Dreadnaught ||
                Constants.option_spawn_epsilonEridaniDestroyer ||
                Constants.option_spawn_epsilonEridaniGunboat;
    }

    private boolean fightersEnabled() {
        return Constants.option_spawn_earthFighter ||
                Constants.option_spawn_gliese581Fighter ||
                Constants.option_spawn_epsilonEridaniFighter;
    }

    private boolean bombersEnabled() {
        return Constants.option_spawn_earthBomber ||
                Constants.option_spawn_gliese581Bomber ||
                Constants.option_spawn_epsilonEridaniBomber;
    }

    /**
     * Drives the live-wallpaper battle cycle: FREE_FOR_ALL keeps every type topped up,
     * SPAWN_FACTIONS spawns fleets and waits for one faction to remain, and WARP_AWAY waits for
     * all ships to leave before scheduling a restart.
     */
    private void spawnShipsLWP() {
        float attackAngle;
        boolean ready;

        switch (state) {
            case FREE_FOR_ALL:
                // Each while loop repeats spawn attempts until the count reaches the maximum;
                // attempts that land on a disabled class spawn nothing and are simply retried with
                // a new random draw.
                if (Constants.option_maxCapitalShips > 0 && capitalShipsEnabled()) {
                    while (capitalShipCount < Constants.option_maxCapitalShips) {
                        spawnRandomShip(false, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                    }
                }
                if (Constants.option_maxFighters > 0 && fightersEnabled()) {
                    while (fighterCount < Constants.option_maxFighters) {
                        spawnRandomShip(false, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                    }
                }
                if (Constants.option_maxBombers > 0 && bombersEnabled()) {
                    while (bomberCount < Constants.option_maxBombers) {
                        spawnRandomShip(false, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                    }
                }
                break;

            case SPAWN_FACTIONS:
                // A fresh battle is spawned only when the sector is empty, right after a restart.
                if (ships.size() == 0) {
                    // Balanced spawning is used only after at least ten total points have been
                    // scored, so the faction spawn probabilities have some history behind them.
                    if (Constants.option_auto_balanced_spawning && Constants.staticStats.getTotalScore() >= 10) {
                        if (Constants.option_maxCapitalShips > 0 && capitalShipsEnabled()) {
                            while (capitalShipCount < Constants.option_maxCapitalShips) {
                                spawnRandomShip(true, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                            }
                        }
                        if (Constants.option_maxFighters > 0 && fightersEnabled()) {
                            while (fighterCount < Constants.option_maxFighters) {
                                spawnRandomShip(true, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                            }
                        }
                        if (Constants.option_maxBombers > 0 && bombersEnabled()) {
                            while (bomberCount < Constants.option_maxBombers) {
                                spawnRandomShip(true, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                            }
                        }
                    }
                    else {
                        // Round-robin by faction: one ship each for Earth, Epsilon Eridani and
                        // Gliese 581, checking the cap after every spawn.
                        while (Constants.option_maxCapitalShips > 0 && capitalShipsEnabled()) {
                            spawnRandomShip(Constants.Faction.EARTH, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                            if (capitalShipCount >= Constants.option_maxCapitalShips) break;
                            spawnRandomShip(Constants.Faction.EPSILON_ERIDANI, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                            if (capitalShipCount >= Constants.option_maxCapitalShips) break;
                            spawnRandomShip(Constants.Faction.GLIESE_581, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                            // The count == 0 test ends the loop if a full round spawned nothing.
                            // Example with a cap of 5 and all classes on: round one gives 3, then
                            // Earth and Epsilon Eridani reach 5, leaving Earth 2, Epsilon Eridani
                            // 2, Gliese 581 1.
                            if (capitalShipCount >= Constants.option_maxCapitalShips || capitalShipCount == 0) break;
                        }
                        // Fighters and bombers rotate Earth, Gliese 581, then Epsilon Eridani, a
                        // different order from the cruiser loop.
                        while (Constants.option_maxFighters > 0 && fightersEnabled()) {
                            spawnRandomShip(Constants.Faction.EARTH, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                            if (fighterCount >= Constants.option_maxFighters) break;
                            spawnRandomShip(Constants.Faction.GLIESE_581, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                            if (fighterCount >= Constants.option_maxFighters) break;
                            spawnRandomShip(Constants.Faction.EPSILON_ERIDANI, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                            if (fighterCount >= Constants.option_maxFighters || fighterCount == 0) break;
                        }
                        while (Constants.option_maxBombers > 0 && bombersEnabled()) {
                            spawnRandomShip(Constants.Faction.EARTH, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                            if (bomberCount >= Constants.option_maxBombers) break;
                            spawnRandomShip(Constants.Faction.GLIESE_581, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                            if (bomberCount >= Constants.option_maxBombers) break;
                            spawnRandomShip(Constants.Faction.EPSILON_ERIDANI, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                            if (bomberCount >= Constants.option_maxBombers || bomberCount == 0) break;
                        }
                    }
                }
                else if (isBattleComplete()) {
                    // Battle over: the faction of the first remaining ship scores, since all
                    // survivors share one faction at this point.
                    state = Constants.GameLogicState.WARP_AWAY;

                    Constants.staticStats.get(ships.get(0).faction).scoreIncrement();
                    log("Earth spawn probability = " + Constants.staticStats.earth.getSpawnProbability());
                    log("Epsilon Eridani spawn probability = " + Constants.staticStats.epsilonEridani.getSpawnProbability());
                    log("Gliese 581 spawn probability = " + Constants.staticStats.gliese581.getSpawnProbability());

                    // One random angle is shared by every ship, so all of them warp out in the
                    // same direction.
                    attackAngle = MathUtils.random(360f);
                    for (int index = 0; index < ships.size(); index++) {
                        Ship curShip = ships.get(index);
                        curShip.warp(attackAngle);
                    }
                }
                // Continuous spawning refills to the caps even on the frame the state has just
                // changed to WARP_AWAY, because this block follows the completion check inside the
                // same case.
                if (Constants.option_continuouSpawning) {
                    if (Constants.option_maxCapitalShips > 0 && capitalShipsEnabled()) {
                        while (capitalShipCount < Constants.option_maxCapitalShips) {
                            spawnRandomShip(true, Constants.ShipType.CRUISER, Constants.ShipSubType.REGULAR);
                        }
                    }
                    if (Constants.option_maxFighters > 0 && fightersEnabled()) {
                        while (fighterCount < Constants.option_maxFighters) {
                            spawnRandomShip(true, Constants.ShipType.FIGHTER, Constants.ShipSubType.REGULAR);
                        }
                    }
                    if (Constants.option_maxBombers > 0 && bombersEnabled()) {
                        while (bomberCount < Constants.option_maxBombers) {
                            spawnRandomShip(true, Constants.ShipType.FIGHTER, Constants.ShipSubType.BOMBER);
                        }
                    }
                }
                break;

            case WARP_AWAY:
                // Restart is only scheduled here; it happens at the start of the next process()
                // call.
                if (ships.size() == 0) {
                    restartScheduled = true;
                }

                // Synchronized warp holds departures until every ship is either warp-ready or
                // already warping, then releases them at random.
                if (Constants.option_synchronized_warp) {
                    ready = true;
                    for (int i = 0; i < ships.size(); i++) {
                        Ship ship = ships.get(i);
                        // One ship that is neither ready nor warping keeps all others waiting.
                        if (ship.ai.state != Constants.AIState.WARP_READY && ship.moveState != Constants.ShipMoveState.WARPING) {
                            ready = false;
                        }
                    }
                    if (ready) {
                        for (int i = 0; i < ships.size(); i++) {
                            // MathUtils.random(100) returns 0 to 100 inclusive, so each ready ship
                            // has a 5 in 101 chance per frame to start its warp, staggering
                            // departures.
                            if (MathUtils.random(100) < 5)
                                ships.get(i).initiateWarp();
                        }
                    }
                }
                break;

        }

    }

    /**
     * A battle is complete when every ship belongs to one faction, detected by a population
     * counter equal to the ship count.
     */
    private boolean isBattleComplete() {
        // Under continuous spawning every enabled type must also be exactly at its cap, so a
        // battle cannot end while refilling is still under way.
        if (Constants.option_continuouSpawning) {
            if (capitalShipsEnabled() && capitalShipCount != Constants.option_maxCapitalShips)
                return false;
            else if (fightersEnabled() && fighterCount != Constants.option_maxFighters)
                return false;
            else if (bombersEnabled() && bomberCount != Constants.option_maxBombers)
                return false;
            else if (ships.size() != popEarth && ships.size() != popEpsilonEridani && ships.size() != popGliese581)
                return false;
            else
                return true;
        }
        else if (ships.size() == popEarth || ships.size() == popEpsilonEridani || ships.size() == popGliese581) {
            // Without continuous spawning, one faction matching the total ship count is enough.
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Picks a ship class from one random number in 0..100; balanced mode first picks a faction by
     * spawn probability and delegates to the faction overload.
     */
    private void spawnRandomShip(boolean balanced, Constants.ShipType shipType, Constants.ShipSubType shipSubType) {
        Constants.ShipLoadout loadoutType = Constants.ShipLoadout.RANDOM;
        Ship tmpShip;
        // The same draw is used for faction selection and class selection, so the bands below
        // partition 0..100.
        int kind = MathUtils.random(100);

        if (shipType == Constants.ShipType.CRUISER) {
            // Spawn probabilities form cumulative bands: with Earth 30 and Epsilon Eridani 40,
            // draws 0–29 pick Earth, 30–69 Epsilon Eridani, and the rest Gliese 581.
            if (Constants.option_auto_balanced_spawning && balanced && Constants.staticStats.getTotalScore() >= 10) {
                if (kind < Constants.staticStats.earth.getSpawnProbability()) {
                    spawnRandomShip(Constants.Faction.EARTH, Constants.ShipType.CRUISER, shipSubType);
                }
                else if (kind < Constants.staticStats.earth.getSpawnProbability() + Constants.staticStats.epsilonEridani.getSpawnProbability()) {
                    spawnRandomShip(Constants.Faction.EPSILON_ERIDANI, Constants.ShipType.CRUISER, shipSubType);
                }
                else {
                    spawnRandomShip(Constants.Faction.GLIESE_581, Constants.ShipType.CRUISER, shipSubType);
                }
                return;
            }
            // Bands of about a sixth each: below 17 missile frigate, 17–32 dreadnaught, 33–49
            // cruiser, 50–66 gunboat, 67–82 destroyer, else corvette. A disabled class lets its
            // band fall through, so a draw of 10 with frigates off becomes a dreadnaught if that
            // is enabled.
            if (kind < 17 && Constants.option_spawn_earthMissileFrigate) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.EARTH_MISSILE_FRIGATE, Constants.Faction.EARTH, loadoutType);
            }
            else if (kind < 33 && Constants.option_spawn_gliese581Dreadnaught) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.GLIESE_581_DREADNAUGHT, Constants.Faction.GLIESE_581, loadoutType);
            }
            else if (kind < 50 && Constants.option_spawn_earthCruiser) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.EARTH_CRUISER, Constants.Faction.EARTH, loadoutType);
            }
            else if (kind < 67 && Constants.option_spawn_epsilonEridaniGunboat) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.EPSILON_ERIDANI_GUNBOAT, Constants.Faction.EPSILON_ERIDANI, loadoutType);
            }
            else if (kind < 83 && Constants.option_spawn_epsilonEridaniDestroyer) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.EPSILON_ERIDANI_DESTROYER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
            }
            else if (Constants.option_spawn_gliese581Corvette) {
                tmpShip = new Ship(this, Constants.ShipType.CRUISER,
                        Constants.ShipClass.GLIESE_581_CORVETTE, Constants.Faction.GLIESE_581, loadoutType);
            }
            else
                return;
        }
        else {
            if (Constants.option_auto_balanced_spawning && balanced && Constants.staticStats.getTotalScore() >= 10) {
                // This branch tests the bomber options for bombers and the fighter options for
                // fighters. A faction whose option is off passes its band to the next.
                boolean bomber = shipSubType == Constants.ShipSubType.BOMBER;
                if ((bomber ? Constants.option_spawn_earthBomber : Constants.option_spawn_earthFighter) && kind < Constants.staticStats.earth.getSpawnProbability()) {
                    spawnRandomShip(Constants.Faction.EARTH, Constants.ShipType.FIGHTER, shipSubType);
                }
                else if ((bomber ? Constants.option_spawn_epsilonEridaniBomber : Constants.option_spawn_epsilonEridaniFighter) && kind < Constants.staticStats.earth.getSpawnProbability() + Constants.staticStats.epsilonEridani.getSpawnProbability()) {
                    spawnRandomShip(Constants.Faction.EPSILON_ERIDANI, Constants.ShipType.FIGHTER, shipSubType);
                }
                else if (bomber ? Constants.option_spawn_gliese581Bomber : Constants.option_spawn_gliese581Fighter) {
                    spawnRandomShip(Constants.Faction.GLIESE_581, Constants.ShipType.FIGHTER, shipSubType);
                }
                return;
            }
            // Thirds per faction: below 33 Earth, 33–65 Epsilon Eridani, otherwise Gliese 581,
            // with disabled factions falling through to the next band.
            if (shipSubType == Constants.ShipSubType.BOMBER) {
                if (Constants.option_spawn_earthBomber && kind < 33) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.EARTH_BOMBER, Constants.Faction.EARTH, loadoutType);
                }
                else if (Constants.option_spawn_epsilonEridaniBomber && kind < 66) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.EPSILON_ERIDANI_BOMBER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                }
                else if (Constants.option_spawn_gliese581Bomber) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.GLIESE_581_BOMBER, Constants.Faction.GLIESE_581, loadoutType);
                }
                else
                    return;
            }
            else {
                if (Constants.option_spawn_earthFighter && kind < 33) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.EARTH_FIGHTER, Constants.Faction.EARTH, loadoutType);
                }
                else if (Constants.option_spawn_epsilonEridaniFighter && kind < 66) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.EPSILON_ERIDANI_FIGHTER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                }
                else if (Constants.option_spawn_gliese581Fighter) {
                    tmpShip = new Ship(this, Constants.ShipType.FIGHTER,
                            Constants.ShipClass.GLIESE_581_FIGHTER, Constants.Faction.GLIESE_581, loadoutType);
                }
                else
                    return;
            }
        }

        finishSpawnedShipSetup(tmpShip);
    }

    /**
     * Spawns one ship of the requested faction and type, choosing the class from that faction's
     * options; if no option allows a class nothing is spawned.
     */
    private void spawnRandomShip(Constants.Faction faction, Constants.ShipType shipType, Constants.ShipSubType shipSubType) {
        Constants.ShipLoadout loadoutType = Constants.ShipLoadout.RANDOM;
        Ship tmpShip = null;

        switch (shipType) {
            case CRUISER:
                switch (faction) {
                    case EARTH:
                        // With both classes enabled the choice is a coin flip; with only the first
                        // enabled it is always chosen, and with only the second the else branch
                        // takes it.
                        if (Constants.option_spawn_earthMissileFrigate && (MathUtils.randomBoolean() || !Constants.option_spawn_earthCruiser)) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.EARTH_MISSILE_FRIGATE, Constants.Faction.EARTH, loadoutType);
                        }
                        else if (Constants.option_spawn_earthCruiser) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.EARTH_CRUISER, Constants.Faction.EARTH, loadoutType);
                        }
                        break;
                    case EPSILON_ERIDANI:
                        if (Constants.option_spawn_epsilonEridaniGunboat && (MathUtils.randomBoolean() || !Constants.option_spawn_epsilonEridaniDestroyer)) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.EPSILON_ERIDANI_GUNBOAT, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                        }
                        else if (Constants.option_spawn_epsilonEridaniDestroyer) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.EPSILON_ERIDANI_DESTROYER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                        }
                        break;
                    case GLIESE_581:
                        if (Constants.option_spawn_gliese581Dreadnaught && (MathUtils.randomBoolean() || !Constants.option_spawn_gliese581Corvette)) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.GLIESE_581_DREADNAUGHT, Constants.Faction.GLIESE_581, loadoutType);
                        }
                        else if (Constants.option_spawn_gliese581Corvette) {
                            tmpShip = new Ship(this, shipType,
                                    Constants.ShipClass.GLIESE_581_CORVETTE, Constants.Faction.GLIESE_581, loadoutType);
                        }
                        break;
                    default:
                        return;
                }
                break;//cruiser

            case FIGHTER:
                if (shipSubType == Constants.ShipSubType.BOMBER) {
                    switch (faction) {
                        case EARTH:
                            if (Constants.option_spawn_earthBomber) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.EARTH_BOMBER, Constants.Faction.EARTH, loadoutType);
                            }
                            break;
                        case EPSILON_ERIDANI:
                            if (Constants.option_spawn_epsilonEridaniBomber) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.EPSILON_ERIDANI_BOMBER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                            }
                            break;
                        case GLIESE_581:
                            if (Constants.option_spawn_gliese581Bomber) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.GLIESE_581_BOMBER, Constants.Faction.GLIESE_581, loadoutType);
                            }
                            break;
                        default:
                            break;
                    }
                }
                else {
                    switch (faction) {
                        case EARTH:
                            if (Constants.option_spawn_earthFighter) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.EARTH_FIGHTER, Constants.Faction.EARTH, loadoutType);
                            }
                            break;
                        case EPSILON_ERIDANI:
                            if (Constants.option_spawn_epsilonEridaniFighter) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.EPSILON_ERIDANI_FIGHTER, Constants.Faction.EPSILON_ERIDANI, loadoutType);
                            }
                            break;
                        case GLIESE_581:
                            if (Constants.option_spawn_gliese581Fighter) {
                                tmpShip = new Ship(this, shipType,
                                        Constants.ShipClass.GLIESE_581_FIGHTER, Constants.Faction.GLIESE_581, loadoutType);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;//fighter

            default:
                return;
        }

        // Reached when every class for this faction and type is disabled; callers detect this
        // through unchanged counters.
        if (tmpShip == null)
            return;
        finishSpawnedShipSetup(tmpShip);
    }

    /**
     * Shared final setup for automatically spawned ships: edge position, zeroed motion, idle AI,
     * faction color, a move target in the sector interior, facing the center, registration in the
     * list and counter increment.
     */
    private void finishSpawnedShipSetup(Ship tmpShip) {
        // Position depends on faction and spawn mode, keeping each faction on its own side in
        // SPAWN_FACTIONS.
        tmpShip.position = sectorEdgeRandomPosition(tmpShip.faction);
        tmpShip.rotateAngle = 0;
        tmpShip.rotateSpeed = .02f;
        tmpShip.rotateState = Constants.ShipRotateState.NOT_ROTATING;
        tmpShip.ai.state = Constants.AIState.IDLE;
        tmpShip.moveAngle = 0;
        tmpShip.moveSpeed = 0;

        switch (tmpShip.faction) {
            case EARTH:
                // Each ship receives a copy, so changes to one ship's color do not affect the
                // shared template or other ships.
                tmpShip.color = earthColor.cpy();
                break;
            case EPSILON_ERIDANI:
                tmpShip.color = eridaniColor.cpy();
                break;
            case GLIESE_581:
                tmpShip.color = glieseColor.cpy();
                break;
        }

        // The target lies in the middle three fifths of the sector: with the defaults x from 2400
        // to 9600 and y from 1440 to 5760, so ships fly inward from the edge.
        tmpShip.setTargetPosition(
                MathUtils.random(SECTOR_WIDTH / 5, SECTOR_WIDTH - SECTOR_WIDTH / 5),
                MathUtils.random(SECTOR_HEIGHT / 5, SECTOR_HEIGHT - SECTOR_HEIGHT / 5),
                tmpShip.moveSpeedMax);

        // Ships start DISABLED and angled toward the sector center.
        tmpShip.state = Constants.ShipState.DISABLED;
        tmpShip.setAngle(Constants.getAngle(tmpShip.position, new Vector2(SECTOR_WIDTH / 2, SECTOR_HEIGHT / 2)));

        ships.add(tmpShip);

        // Counters rise only after the ship is in the list, keeping them equal to the list
        // contents by type.
        switch (tmpShip.shipType) {
            case FIGHTER:
                if (tmpShip.shipSubType == Constants.ShipSubType.BOMBER) {
                    bomberCount++;
                } else {
                    fighterCount++;
                }
                break;
            case CRUISER:
                capitalShipCount++;
        }
    }

    /**
     * Returns a point just outside one sector edge; in SPAWN_FACTIONS each faction is pinned to
     * one side, so fleets arrive from distinct directions.
     */
    private Vector2 sectorEdgeRandomPosition(Constants.Faction faction) {
        Vector2 position = new Vector2();
        // MathUtils.random(3) gives 0 to 3 inclusive, one value per side.
        int group = MathUtils.random(3); //0:top, 1:bottom, 2:left, 3:right

        if (state == Constants.GameLogicState.SPAWN_FACTIONS) {
            // A faction that already has a side reuses it, so later ships join their fleet.
            if (faction == Constants.Faction.EARTH && earth_group_position != -1) {
                group = earth_group_position;
            }
            else if (faction == Constants.Faction.EPSILON_ERIDANI && eridani_group_position != -1) {
                group = eridani_group_position;
            }
            else if (faction == Constants.Faction.GLIESE_581 && gliese_group_position != -1) {
                group = gliese_group_position;
            }
            else {
                //try the side opposite the first group first
                if (first_group_position == 0 || first_group_position == 2) {
                    // The first unassigned faction after the first spawn tries the side opposite
                    // the first fleet: top and bottom swap (0 and 1), left and right swap (2 and
                    // 3).
                    group = first_group_position + 1;
                }
                else if (first_group_position == 1 || first_group_position == 3) {
                    group = first_group_position - 1;
                }

                //pick a side not used by another faction
                while (true) {
                    // Draws again until the side is not held by another faction; with three
                    // factions and four sides a free side always exists, so the loop ends.
                    if (faction == Constants.Faction.EARTH && group != eridani_group_position && group != gliese_group_position) {
                        earth_group_position = group;
                        break;
                    }
                    else if (faction == Constants.Faction.EPSILON_ERIDANI && group != earth_group_position && group != gliese_group_position) {
                        eridani_group_position = group;
                        break;
                    }
                    else if (faction == Constants.Faction.GLIESE_581 && group != earth_group_position && group != eridani_group_position) {
                        gliese_group_position = group;
                        break;
                    }
                    group = MathUtils.random(3);
                }
            }
        }

        //first ship spawned
        if (first_group_position == -1) {
            // Records the side of the very first spawn, whatever the mode, for the opposite-side
            // rule above.
            first_group_position = group;
        }

        switch (group) {
            case 0: //top
                // Top and bottom spawns use the middle half of the width and sit 150 to 250 units
                // beyond the edge, so with the default height the top range is y 7350 to 7450.
                position.x = MathUtils.random(SECTOR_WIDTH * 0.25f, SECTOR_WIDTH * 0.75f);
                position.y = SECTOR_HEIGHT + MathUtils.random(150, 250);
                break;
            case 1: //bottom
                position.x = MathUtils.random(SECTOR_WIDTH * 0.25f, SECTOR_WIDTH * 0.75f);
                position.y = -MathUtils.random(150, 250);
                break;
            case 2: //left
                // Left and right spawns use the middle half of the height and sit 150 to 250 units
                // outside the side.
                position.x = -MathUtils.random(150, 250);
                position.y = MathUtils.random(SECTOR_HEIGHT * 0.25f, SECTOR_HEIGHT * 0.75f);
                break;
            case 3: //right
                position.x = SECTOR_WIDTH + MathUtils.random(150, 250);
                position.y = MathUtils.random(SECTOR_HEIGHT * 0.25f, SECTOR_HEIGHT * 0.75f);
                break;
        }

        return position;
    }

    /**
     * Computes real and game time for this frame, clamping large gaps and applying the slow-motion
     * divider.
     */
    public void calcElapsedTime() {
        long curTime = System.currentTimeMillis();
        // The first frame, and any frame after a gap of more than one second, is treated as 17 ms
        // so pauses and stalls do not make objects jump.
        if (lastLogicTime == 0)
            elapsedTime = 17;
        else
            elapsedTime = curTime - lastLogicTime;

        if (elapsedTime > 1000)
            elapsedTime = 17;

        elapsedTimeReal = elapsedTime;
        // The slow-motion update reads elapsedTime before it is divided, so its timers run on real
        // time.
        calc_slowmo_divider();
        if (slowmo_divider != 1f) {
            // Example: a 17 ms frame with the default divider of 1.2 becomes 14 ms after
            // truncation; at the maximum of 8 it becomes 2 ms. With the slow-motion option off the
            // divider keeps its last value.
            elapsedTime = (long)(elapsedTime / slowmo_divider);
        }

        // Stored after the calculation so the next frame measures from this one.
        lastLogicTime = curTime;
    }

    /**
     * State machine READY, SLOWING_DOWN, IN_SLOWMO, SPEEDING_UP, COOLDOWN that ramps the time
     * divider when ships explode.
     */
    private void calc_slowmo_divider() {
        if (!Constants.option_slowTimeWhenShipsExploding)
            return;

        switch (slowmo_mode) {
            // Only a frame with ships exploding starts the ramp; the divider stays at the default
            // meanwhile.
            case READY:
                slowmo_divider = SLOWMO_DEFAULT_DIVIDER;
                if (shipsExploding) {
                    slowmo_mode = Constants.SlowmoMode.SLOWING_DOWN;
                    log("Slow motion mode updated: slowing down");
                }
                break;

            case COOLDOWN:
                slowmo_divider = SLOWMO_DEFAULT_DIVIDER;
                // Cooldown counts real milliseconds, so 10000 ms must pass before READY is
                // possible again.
                slowmo_cooldown -= elapsedTime;
                if (slowmo_cooldown <= 0) {
                    slowmo_mode = Constants.SlowmoMode.READY;
                    log("Slow motion mode updated: ready");
                }
                break;

            case IN_SLOWMO:
                // Full slow motion lasts at least 3000 ms and ends when explosions stop or after
                // 8000 ms.
                slowmo_divider = SLOWMO_DIVIDER_MAX;
                slowmo_timer += elapsedTime;
                if (slowmo_timer >= SLOWMO_MIN_DURATION) {
                    if (slowmo_timer >= SLOWMO_MAX_DURATION || !shipsExploding) {
                        slowmo_mode = Constants.SlowmoMode.SPEEDING_UP;
                        log("Slow motion mode updated: speeding up");
                    }
                }
                break;

            case SLOWING_DOWN:
                // Rising by 0.1 per frame from 1.2 reaches 8 after about 68 frames, roughly 1.2
                // seconds at 17 ms, so the ramp length depends on frame rate.
                slowmo_divider = slowmo_divider + SLOWMO_TIME_ACCELERATOR;
                if (slowmo_divider >= SLOWMO_DIVIDER_MAX) {
                    slowmo_divider = SLOWMO_DIVIDER_MAX;
                    slowmo_timer = 0;
                    slowmo_mode = Constants.SlowmoMode.IN_SLOWMO;
                    log("Slow motion mode updated: in slowmo");
                }
                break;

            case SPEEDING_UP:
                slowmo_divider = slowmo_divider - SLOWMO_TIME_ACCELERATOR;
                if (slowmo_divider <= SLOWMO_DEFAULT_DIVIDER) {
                    slowmo_divider = SLOWMO_DEFAULT_DIVIDER;
                    // The cooldown starts only after the divider is back at the default.
                    slowmo_cooldown = SLOWMO_COOLDOWN;
                    slowmo_mode = Constants.SlowmoMode.COOLDOWN;
                    log("Slow motion mode updated: cooldown");
                }
                break;
        }
    }

    /**
     * Sizes the sector and allocates the starfield; it runs once from the constructor before
     * restart().
     */
    private void initBackground() {
        if (liveWallpaper) {
            // For live wallpapers the sector follows the screen: with 800 by 480 it becomes 1560
            // by 720, truncated to whole units.
            SECTOR_HEIGHT = (int)(Constants.INIT_HEIGHT * 1.5f);
            SECTOR_WIDTH = (int)(Constants.INIT_WIDTH * 1.5f * 1.3f);
            // Recomputed as the squared diagonal of the resized sector.
            SECTOR_MAX_RANGE2 = SECTOR_WIDTH * SECTOR_WIDTH + SECTOR_HEIGHT * SECTOR_HEIGHT;
            log("WIDTH = " + Constants.INIT_WIDTH);
            log("Height = " + Constants.INIT_HEIGHT);
            log("Sector Width = " + SECTOR_WIDTH);
            log("Sector Height = " + SECTOR_HEIGHT);
        }
        // 1000 background stars in screen coordinates and no sector-coordinate stars.
        initStarfield(1000, 0);
    }

    /**
     * Creates 0 to 4 planets in screen coordinates with random scale, rotation, color and image
     * index.
     */
    private void initPlanets() {
        int count = 0;

        // Randomly allows zero planets; the remaining setting guarantees at least one.
        if (Constants.option_showPlanets == Constants.ShowBackgroundObject.Never)
            count = 0;
        else if (Constants.option_showPlanets == Constants.ShowBackgroundObject.Randomly)
            count = MathUtils.random(4);
        else
            count = MathUtils.random(1, 4);

        planet_x = new float[count];
        planet_y = new float[count];
        planet_scale = new float[count];
        planet_angle = new float[count];
        planet_color = new Color[count];
        planet_index = new int[count];
        planet_moon = new boolean[count];

        for (int i = 0; i < planet_x.length; i++) {
            planet_x[i] = MathUtils.random(Constants.INIT_WIDTH);
            planet_y[i] = MathUtils.random(Constants.INIT_HEIGHT);
            planet_scale[i] = MathUtils.random(0.2f, 0.7f);
            planet_angle[i] = MathUtils.random(360f);
            planet_color[i] = Constants.toRGB(MathUtils.random(25, 225), MathUtils.random(25, 225), MathUtils.random(25, 255), 255);
            // PLANET_COUNT - 1 is the top index because MathUtils.random(int) includes its bound.
            planet_index[i] = MathUtils.random(Constants.PLANET_COUNT - 1);
            if (planet_index[i] >= (Constants.PLANET_COUNT - 3))
                planet_scale[i] = planet_scale[i] / 2f; //the last three planet types are drawn at half scale
        }


    }

    /**
     * Decides between zero, one and two suns and gives each a random position, size, angle and one
     * of five colors.
     */
    private void initSun() {
        int count = 0;
        int random = 0;

        if (Constants.option_showStars == Constants.ShowBackgroundObject.Never)
            random = 0;
        else if (Constants.option_showStars == Constants.ShowBackgroundObject.Randomly)
            random = MathUtils.random(10);
        else
            random = 10;
        // With Randomly, values 0–4 of 0–10 give no sun, a 5 in 11 chance; otherwise random(10) >
        // 1 gives one sun 9 times in 11 and two suns otherwise.
        if (random < 5)
            count = 0;
        else if (MathUtils.random(10) > 1)
            count = 1;
        else
            count = 2;

        sun_x = new float[count];
        sun_y = new float[count];
        sun_scale = new float[count];
        sun_angle = new float[count];
        sun_color = new Color[count];

        for (int i = 0; i < sun_x.length; i++) {
            sun_x[i] = MathUtils.random(Constants.INIT_WIDTH);
            sun_y[i] = MathUtils.random(Constants.INIT_HEIGHT);
            sun_scale[i] = MathUtils.random(0.5f, 1f);
            sun_angle[i] = MathUtils.random(360f);

            switch (MathUtils.random(4)) {
                case 0:
                    sun_color[i] = Color.WHITE.cpy();
                    break;
                case 1:
                    sun_color[i] = Constants.toRGB(255, 255, 145, 255); //yellow
                    break;
                case 2:
                    sun_color[i] = Constants.toRGB(255, 70, 0, 255); //orange/red
                    break;
                case 3:
                    sun_color[i] = Constants.toRGB(66, 190, 255, 255); //Blue
                    break;
                case 4:
                    sun_color[i] = Color.ORANGE.cpy();
                    break;
            }
        }
    }

    /**
     * Places 50 asteroids along a random straight line across the screen, or none.
     */
    private void initasteroidBelt() {
        int count = 0;

        // With Randomly, draws above 33 of 0..100 suppress the belt, so it appears with a 34 in
        // 101 chance.
        if (Constants.option_showAsteroidBelt == Constants.ShowBackgroundObject.Never ||
                (Constants.option_showAsteroidBelt == Constants.ShowBackgroundObject.Randomly
                        && MathUtils.random(100) > 33)) {
            count = 0;
        } else {
            count = 50;
        }

        asteroidBelt_x = new float[count];
        asteroidBelt_y = new float[count];
        asteroidBelt_scale = new float[count];
        asteroidBelt_angle = new float[count];
        asteroidBelt_color = new Color[count];
        asteroidBelt_index = new int[count];

        // The belt follows y = b + m * x, with the intercept anywhere on the screen height and the
        // slope kept within ±0.99.
        float b = MathUtils.random(Constants.INIT_HEIGHT);
        float m = MathUtils.random(-.99f, .99f);
        log("Asteroid belt line: slope = " + m + ", b = " + b);

        for (int i = 0; i < asteroidBelt_x.length; i++) {
            asteroidBelt_x[i] = MathUtils.random(Constants.INIT_WIDTH) + MathUtils.random(-30, 30);
            // Both coordinates get up to ±30 units of jitter so the belt looks scattered instead
            // of a thin line.
            asteroidBelt_y[i] = b + (asteroidBelt_x[i] * m) + MathUtils.random(-30, 30);
            asteroidBelt_scale[i] = MathUtils.random(.5f, 1.5f);
            asteroidBelt_angle[i] = MathUtils.random(360f);
            asteroidBelt_color[i] = Constants.toRGB(MathUtils.random(80,120), MathUtils.random(60, 110), MathUtils.random(30, 70), 255);
            asteroidBelt_index[i] = MathUtils.random(2);
        }
    }

    /**
     * Creates 7 to 75 nebula patches spread a quarter of the screen size beyond each edge, or
     * none.
     */
    private void initSpaceDust() {
        int count = 0;

        if (Constants.option_showSpaceDust == Constants.ShowBackgroundObject.Never)
            count = 0;
        else if (Constants.option_showSpaceDust == Constants.ShowBackgroundObject.Randomly) {
            // With Randomly, draws 0–5 of 0–10 produce dust, a 6 in 11 chance.
            if (MathUtils.random(10) <= 5)
                count = MathUtils.random(7, 75);
            else
                count = 0;
        } else
            count = MathUtils.random(7, 75);

        nebula_x = new float[count];
        nebula_y = new float[count];
        nebula_scale = new float[count];
        nebula_color = new Color[count];

        int r = MathUtils.random(0, 255);
        int g = MathUtils.random(0, 255);
        int b = MathUtils.random(0, 255);

        for (int i = 0; i < nebula_x.length; i++) {
            nebula_x[i] = MathUtils.random(0 - Constants.INIT_WIDTH * .25f,
                    Constants.INIT_WIDTH * (1f+.25f));
            nebula_y[i] = MathUtils.random(0 - Constants.INIT_HEIGHT * .25f,
                    Constants.INIT_HEIGHT * (1f+.25f));
            // Patches share fixed green and blue values with random red, and the last argument is
            // drawn from 0 to 50, so each patch differs only slightly.
            nebula_color[i] = Constants.toRGB(MathUtils.random(0, 100),
                    66, 244, MathUtils.random(50));
        }
    }

    /**
     * Adds option_asteroidCount asteroids anywhere in the sector as ASTEROID projectiles, so they
     * collide with ships like other projectiles.
     */
    private void initAsteroids() {
        for (int i = 0; i < Constants.option_asteroidCount; i++) {
            float _x = MathUtils.random(SECTOR_WIDTH);
            float _y = MathUtils.random(SECTOR_HEIGHT);
            float _moveAngle = MathUtils.random(360f);
            // Speeds up to 0.01 and spin of ±0.1 keep the asteroids drifting slowly.
            float _moveFinalSpeed = MathUtils.random(.01f);
            float _rotateAngle = MathUtils.random(360f);
            float _rotateSpeed = MathUtils.random(-.1f, .1f);

            Projectile asteroid = new Projectile(this,
                    Constants.ProjectileType.ASTEROID, 1, _x, _y, _moveFinalSpeed,
                    _moveAngle, _rotateAngle, _rotateSpeed, null, null, null);
            asteroid.setAsteroid(Constants.toRGB(MathUtils.random(100,120), MathUtils.random(80, 110), MathUtils.random(50, 70), 255), MathUtils.random(2));
            projectiles.add(asteroid);
        }
    }

    /**
     * Allocates the star arrays once; later restarts only re-randomize them through
     * setupStarfield.
     */
    private void initStarfield(int bg_count, int fg_count) {
        starsBG = bg_count;
        starsFG = fg_count;
        int total = bg_count + fg_count;

        stars_x = new float[total];
        stars_y = new float[total];
        stars_scale = new float[total];
        stars_color = new Color[total];

        setupStarfield();
    }

    /**
     * Fills every star with a random position and a bluish-white color; indices below starsBG use
     * screen size and the rest use sector size.
     */
    private void setupStarfield() {
        for (int i = 0; i < stars_x.length; i++) {
            if (i < starsBG) {
                stars_x[i] = MathUtils.random(Constants.INIT_WIDTH);
                stars_y[i] = MathUtils.random(Constants.INIT_HEIGHT);
                stars_scale[i] = 1f;
            }
            else {
                stars_x[i] = MathUtils.random(SECTOR_WIDTH);
                stars_y[i] = MathUtils.random(SECTOR_HEIGHT);
                stars_scale[i] = 1f;
            }

            stars_color[i] = Constants.toRGB(MathUtils.random(104, 255), MathUtils.random(143, 255), 255, MathUtils.random(255));
        }
    }

    /**
     * Entry point for ships firing; shooter must be non-null because its faction is read to pick
     * the projectile appearance.
     */
    public void spawnProjectile(Constants.ProjectileType projectileType, int level, float x, float y, float moveFinalSpeed,
                                float moveAngle, float rotateAngle, float rotateSpeed,
                                Ship shooter, Ship target, Ship.System targetSystem) {
        Projectile projectile = new Projectile(this, projectileType, level, x, y, moveFinalSpeed, moveAngle, rotateAngle, rotateSpeed, shooter, target, targetSystem);
        // Epsilon Eridani fire is flagged for its alternate look.
        if (shooter.faction == Constants.Faction.EPSILON_ERIDANI)
            projectile.alternate_appearance = true;
        projectiles.add(projectile);
    }

    /**
     * Returns the current counter, then advances it, so the first ID is 0 and each later call is
     * one higher.
     */
    public int generateID(){
        return idGenerator++;
    }

    /**
     * Linear search by ID in list order; returns -1 when no ship has that ID.
     */
    public int getShipIndex(int ID) {
        int i = 0;

        for (Ship ship : ships) {
            if (ship.id == ID)
                return i;
            i++;
        }

        return -1;
    }

    /**
     * Does nothing in release builds; otherwise writes to the libGDX log and keeps the newest
     * messages.
     */
    public void log(String message) {
        if (!Constants.RELEASE) {
            Gdx.app.log("PixelFleet", message);

            gameLog.add(message);
            // Drops the oldest entries so at most GAMELOG_DISPLAY_MAX messages remain.
            while (gameLog.size() > Constants.GAMELOG_DISPLAY_MAX) {
                gameLog.remove(0);
            }
        }
    }
}
