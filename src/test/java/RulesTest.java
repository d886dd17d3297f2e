/*
 * Checks the rules beneath the jobs: steering and speed limits, jackknife and wall collisions,
 * loading at the marker, level data, best times and menu wrapping. Most tests build a LevelLayer
 * and a Trailer with place and step them frame by frame with drive, so their results depend on
 * frame counts rather than on time. The best-times and menu tests go through the running MIDlet's
 * main menu instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends MidletTestBase
{
    /** Level 1 driven to the dock, loaded, and out through the finish; run-length coded keys. */
    static final String ROUTE = "U47LUL5FLFL4FD3.R.2R4URU3RURU3RURU4RU6RU.L.2R.L.5R.L.4L.2L.2L.2L.5L.16R.3R.3L.2L.L2.2L.2L.R.2R.R.R.R.2R.R.R.2R.9RF2LF2DRFD2LFD5RD2.L.6FU3FU2FDLDL2DL10D3R2D2R2DRD2R2DRDRDRDRDRDRDRDRD2RD3RD12LD2ULFULUFU5LU5F3.9R4U9LU2LU2LULULULUL2UL2UL2ULU3LU3RU4RU2RU3RU2RURU2RURU3RU2R5UR2FRFR5FDLD.L.2L4ULU2LU2LU2LU2LU4LU7.2R5F2RFR6F.3L5ULU2LULU2LULU2LU2LU6LU3.2R.3L.DRF3D2FLFD";

    /**
     * place replaces level and truck.
     */
    LevelLayer level;
    Trailer truck;
    /**
     * This holds the result of checkCollision from the last frame only.
     */
    boolean ended;

    /** The level with the truck at its start. */
    void place(int number) throws Exception
    {
        // The MIDlet is started on the first call in a test, and later calls reuse it.
        if (midlet == null)
        {
            start();
        }
        level = new LevelLayer();
        level.loadLevel(number);
        truck = new Trailer(null);
        truck.place(level);
    }

    /** Plays frames of a route as GameScreen.updateGame does; returns the number of collision frames. */
    int drive(String route, int frames)
    {
        int collisions = 0;
        // Each token is a key letter, or '.' for a frame with no key, followed by an optional
        // frame count: "U47" means 47 frames of accelerate, while "L" alone means one frame.
        Matcher keys = Pattern.compile("([UDLRF.])(\\d*)").matcher(route);
        while (frames > 0 && keys.find())
        {
            // frames caps the total across tokens, so a run is cut short partway through; this is
            // how drive(ROUTE, 329) stops in the middle of the route.
            for (int n = keys.group(2).isEmpty() ? 1 : Integer.parseInt(keys.group(2)); n > 0 && frames > 0; n--, frames--)
            {
                switch (keys.group(1).charAt(0))
                {
                    case 'U': truck.accelerate(); break;
                    case 'D': truck.reverse(); break;
                    case 'L': truck.turnRight(); break;
                    case 'R': truck.turnLeft(); break;
                    case 'F': truck.friction(); break;
                }
                truck.update();
                // The level's animation receives whether loading has reached 100.
                level.animate(truck.getParkScore() == 100);
                ended = truck.checkCollision(level);
                // Only frames that set trailCollision are counted, so a clean route returns 0.
                collisions += truck.trailCollision ? 1 : 0;
            }
        }
        return collisions;
    }

    @Test
    public void routeParksLoadsAndFinishesLevelOne() throws Exception
    {
        place(1);
        // Stopping one frame early leaves the truck unparked; the 538th frame parks it, and
        // neither run collides.
        assertEquals(0, drive(ROUTE, 537));
        assertFalse("not yet out", truck.isParked());
        // The second run starts again from a fresh level and truck.
        place(1);
        assertEquals(0, drive(ROUTE, 538));
        assertTrue(truck.isParked());
    }

    @Test
    public void steeringSpeedAndBrakeStopAtTheirLimits() throws Exception
    {
        place(1);
        drive("R20", 20);
        assertEquals(1.0, truck.getSteerRatio(), 0);
        drive("L40", 40);
        assertEquals(-1.0, truck.getSteerRatio(), 0);
        drive("U60", 60);
        assertEquals(1.0, truck.getSpeedRatio(), 0);
        drive("F10", 10);
        // Ten friction frames bring full speed to exactly 0, without tipping into reverse.
        assertEquals(0.0, truck.getSpeedRatio(), 0);
        drive("D60", 60);
        assertEquals(-1.0, truck.getSpeedRatio(), 0);
        drive("F10", 10);
        assertEquals(0.0, truck.getSpeedRatio(), 0);
    }

    @Test
    public void jackknifePast110DegreesCollides() throws Exception
    {
        place(1);
        drive("U20", 20);
        level.rectCount = 0; // no walls: only the angle can collide
        double angle = 0;
        // Each pass adds two frames: one steering and one reversing.
        for (int frame = 0; !truck.trailCollision; frame += 2)
        {
            // The test fails if the angle passes 110 degrees without a collision, or if 400 frames
            // go by.
            assertTrue("jackknifed at " + angle, angle <= 110 && frame < 400);
            drive("RD", 2);
            // Taking acos of the dot product of the truck's and trailer's direction vectors gives
            // the angle between them, when both vectors have unit length.
            angle = Math.toDegrees(Math.acos((Double) get(truck, "dirX") * (Double) get(truck, "dirX2") + (Double) get(truck, "dirY") * (Double) get(truck, "dirY2")));
        }
        assertTrue(angle > 110);
    }

    @Test
    public void thirteenCollisionFramesEndTheLevel() throws Exception
    {
        place(1);
        int collisions = 0;
        // The truck reverses one frame at a time until checkCollision reports the end of the
        // level.
        for (int frame = 0; !ended; frame++)
        {
            assertTrue(frame < 400);
            collisions += drive("D", 1);
        }
        // Thirteen collision frames take the collision ratio to exactly 1.
        assertEquals(13, collisions);
        assertEquals(1.0, truck.getCollisionRatio(), 0);
    }

    @Test
    public void loadingRisesOnlyWhileStandingInTheMarker() throws Exception
    {
        place(1);
        // at the start the trailer stands in the finish, not in the marker
        drive(".", 1);
        assertEquals(0, truck.getParkScore());
        assertFalse(truck.isParked());
        // After 329 route frames, the trailer stands in the marker with 10 points of loading.
        drive(ROUTE, 329);
        assertEquals(10, truck.getParkScore());
        drive("U", 1);
        // A frame spent accelerating adds no loading.
        assertEquals(10, truck.getParkScore());
        drive("F.9", 10);
        // Ten more frames, slowing and then standing, bring loading to 100.
        assertEquals(100, truck.getParkScore());
    }

    @Test
    public void levelsLoadWithTheirLimitsDockMarkerAndFinish() throws Exception
    {
        long[] limits = { 150, 100, 100, 160, 280 };
        place(1);
        for (int number = 1; number <= 5; number++)
        {
            level.loadLevel(number);
            assertEquals(11, level.getColumns());
            assertEquals(16, level.getRows());
            assertEquals(limits[number - 1], level.timeLimit);
            assertTrue(level.rectCount <= 12);
            int dock = 0;
            // Cells are scanned row by row from 0 until the first cell of -1, the dock; index n is
            // column n % 11 and row n / 11.
            while (level.getCell(dock % 11, dock / 11) != -1)
            {
                dock++;
            }
            // marker centre less dock tile centre, doubled
            int[] marker = level.getMarkerRect();
            int dx = marker[0] + marker[2] - (dock % 11) * 24 - 12, dy = marker[1] + marker[3] - (dock / 11) * 24 - 12;
            // The expected offset depends only on playerTile: 3 gives (3, 0), 5 gives (-3, 0), 7
            // gives (0, -3), 9 gives (0, 3), and any other value gives (0, 0).
            int[] side = { level.playerTile == 3 ? 3 : level.playerTile == 5 ? -3 : 0, level.playerTile == 7 ? -3 : level.playerTile == 9 ? 3 : 0 };
            assertEquals("level " + number, Arrays.toString(side), Arrays.toString(new int[] { dx, dy }));
            int[] finish = level.getFinishRect();
            // The finish lies on the left edge when startSide is 0, and reaches the map's right
            // edge otherwise.
            assertEquals("level " + number, level.startSide == 0, finish[0] == 0);
            assertEquals("level " + number, level.startSide != 0, finish[2] == level.getPixelWidth());
        }
    }

    @Test
    public void bestTimesKeepTheLowestAndCountUpToTheFirstGap() throws Exception
    {
        MenuCanvas menu = startMenu();
        midlet.recordBestTime(1, 50);
        // A slower time of 60 leaves 50 in place, while 45 replaces it.
        midlet.recordBestTime(1, 60);
        assertEquals(50, midlet.bestTimes[0]);
        midlet.recordBestTime(1, 45);
        assertEquals(45, midlet.bestTimes[0]);
        // Level 2 has no time, so level 3's time is recorded but left out of both lists, which
        // stop at the first gap.
        midlet.recordBestTime(3, 70);
        midlet.showBestTimesInfo();
        assertEquals(Arrays.asList("Level1", "Main menu"), items(menu));
        midlet.showBestTimes();
        assertEquals(Arrays.asList("Level 1: 45 sec EOS"), items(menu));
    }

    @Test
    public void menuWrapsAround() throws Exception
    {
        MenuCanvas menu = startMenu();
        // UP on the first of the seven items wraps to index 6, and DOWN wraps back to 0.
        hold(UP);
        assertEquals(6, get(menu, "selectedIndex"));
        hold(DOWN);
        assertEquals(0, get(menu, "selectedIndex"));
    }
}
