/*
 * Simulates and draws a jointed truck as three points chained at fixed distances: front axle,
 * hitch and tail. `place` must run first to set the points and the unit direction vectors. Each
 * frame's steering and speed calls adjust the heading and speed, `update` moves the chain and
 * rebuilds the outline corners, and `draw` and `checkCollision` read those corners.
 * `checkCollision` also counts contacts, raises the loading percentage while the stopped trailer
 * sits in the marker rectangle, and then checks for the finish rectangle. The getters expose
 * ratios and flags for the screen that owns this object.
 */
import javax.microedition.lcdui.Graphics;

/** The player's truck: a cab and a trailer linked at a hitch. Movement is worked out in 20
 * sub-steps per update. Collision tests the cab and trailer edges against the level's wall
 * rectangles; loading progress rises while the stopped trailer rests inside the marker. */
public final class Trailer
{
    private double frontX;               // front axle of the cab
    private double frontY;
    private double hitchX;
    private double hitchY;               // hitch between cab and trailer
    private double tailX;
    private double tailY;                // tail at the end of the trailer
    /**
     * Steering angle in radians, kept between -headingMax and headingMax by `turnLeft` and
     * `turnRight`.
     */
    private double headingCurrent;
    private double headingMax;
    /**
     * Signed speed in pixels per update; negative values move the truck backwards along the
     * steered direction.
     */
    private double speedCurrent;
    private double speedMax;
    /**
     * These two fields hold a unit vector pointing from the hitch to the front axle, renormalised
     * in each sub-step of `update`.
     */
    private double dirY;                 // unit vector hitch -> front axle
    private double dirX;
    private double dirY2;                // unit vector tail -> hitch
    private double dirX2;
    private double sinHeading;           // steering angle cached per update
    private double cosHeading;
    private double hitchLength;
    private double hookReach;
    private double cabLength;
    private double cabWidth;
    private double cargoLength;
    private double trailerLength;
    private double tailReach;
    /**
     * Public and not final, so code outside this class can read or change the body length that
     * `update` uses for the trailer's rear corners.
     */
    public double trailerDepth;
    private double wheelSpan;
    private double velX;                 // steered direction of the front axle
    private double velY;
    private double segmentLength;
    private double deltaX;
    private double deltaY;
    private double hookX;
    private double hookY;                // front of the cab
    private double cornerAx;
    private double cornerAy;
    private double cornerBx;
    private double cornerBy;             // front corners of the cab
    private double extAx;
    private double extAy;
    private double extBx;
    private double extBy;                // rear corners of the cab
    private double wheelAx;
    private double wheelAy;
    private double wheelBx;
    private double wheelBy;              // front wheels
    private double cargoAx;
    private double cargoAy;
    private double cargoBx;
    private double cargoBy;              // end of the lighter front part of the cab
    private double towMarkX;
    private double towMarkY;             // front of the trailer body
    private double trailA1x;
    private double trailA1y;
    private double trailA2x;
    private double trailA2y;             // front corners of the trailer body
    private double trailB1x;
    private double trailB1y;
    private double trailB2x;
    private double trailB2y;             // rear corners of the trailer body
    private double trailC1x;
    private double trailC1y;
    private double trailC2x;
    private double trailC2y;             // trailer wheels
    /**
     * Set to true if, during the current `checkCollision` call, the jackknife test or any edge
     * test hits.
     */
    public boolean trailCollision;
    /**
     * Number of `checkCollision` calls that found contact; only `place` resets it, so contacts add
     * up over a whole attempt.
     */
    private int collisionCount;
    private int collisionThreshold;
    private int wallCount;
    /**
     * Rows are read as [left, top, right, bottom]: the tests require x between index 0 and 2 and y
     * between index 1 and 3.
     */
    private int[][] wallPosition;
    private int[] markerRect;
    private int[] finishRect;
    private double crossX;
    private double crossY;
    private double trailSlope;
    private double trailRange1;
    private double trailRange2;
    private double axisDot;
    private double minAxis;
    /**
     * Percentage from 0 to 100, raised only while `trailPark` holds.
     */
    private int loadProgress;
    private boolean trailPark;
    /**
     * Stays false until loading reaches 100, because the finish test only runs at that point.
     */
    private boolean trailFinish;

    public Trailer(GameScreen gamescreen)
    {
        // This is π/3 radians, a 60 degree steering limit; at 4 degrees per call, steering from
        // centre to full lock takes 15 calls.
        headingMax = 1.0471975511965976D;
        // Top speed of 1.5 pixels per update; at 0.03 per `accelerate` call, reaching it from rest
        // takes 50 calls.
        speedMax = 1.5D;
        hitchLength = 10.5D;     // front axle to hitch
        hookReach = 4.5D;        // front axle to the front of the cab
        cabLength = 18D;         // front of the cab to its rear end
        cabWidth = 7D;           // cab and trailer width
        // The lighter front part of the cab runs from its front edge back this far, out of a cab
        // length of 18.
        cargoLength = 7D;
        trailerLength = 21D;     // hitch to tail
        tailReach = 6D;          // hitch to the front of the trailer body
        trailerDepth = 39D;      // length of the trailer body
        wheelSpan = 1.5D;
        trailCollision = false;
        // Thirteen updates with contact end the attempt; see `checkCollision` and
        // `getCollisionRatio`.
        collisionThreshold = 13;
        minAxis = Math.cos(1.9198621771937625D); // cos of 110 degrees: a sharper cab/trailer angle counts as a collision
    }

    /**
     * Puts the truck in a straight line at the level's start and clears steering, speed,
     * collisions and loading; call it before `update` and `checkCollision` on each new attempt.
     */
    public final void place(LevelLayer levellayer)
    {
        // Start tile 1 puts the truck near the right edge facing left (dirX = -1), with the hitch
        // and tail trailing to the right. For a level 240 pixels wide, front is 187, hitch is
        // 197.5 and tail is 218.5.
        if(levellayer.startTile == 1)
        {
            frontX = levellayer.getPixelWidth() - 53;
            frontY = levellayer.getPixelHeight() - 24 - 6;
            hitchX = frontX + hitchLength;
            hitchY = frontY;
            tailX = hitchX + trailerLength;
            tailY = frontY;
            dirY = 0.0D;
            dirX = -1D;
        } else
        {
            // Otherwise the truck faces right from x = 53, with the hitch at 42.5 and the tail at
            // 21.5. Its y sits 11.5 pixels lower than in the other branch: for a height of 160 it
            // is 141.5, compared with 130.
            frontX = 53D;
            frontY = levellayer.getPixelHeight() - 12 - 6.5D;
            hitchX = frontX - hitchLength;
            hitchY = frontY;
            tailX = hitchX - trailerLength;
            tailY = frontY;
            dirY = 0.0D;
            dirX = 1.0D;
        }
        // Both are zeroed, so the first `update` moves nothing until `accelerate` or `reverse`
        // runs.
        headingCurrent = speedCurrent = 0.0D;
        collisionCount = 0;
        loadProgress = 0;
        trailPark = false;
        trailFinish = false;
    }

    // Steering moves 4 degrees per call.
    public final void turnLeft()
    {
        headingCurrent += 0.06981317007977318D;
        if (headingCurrent > headingMax)
        {
            headingCurrent = headingMax;
        }
    }

    /**
     * Mirrors `turnLeft`, clamping at -headingMax, so the angle stays within ±60 degrees.
     */
    public final void turnRight()
    {
        headingCurrent -= 0.06981317007977318D;
        if (headingCurrent < -headingMax)
        {
            headingCurrent = -headingMax;
        }
    }

    /**
     * Adds 0.03 per call and clamps at speedMax; reversing from full forward speed takes 100 calls
     * of `reverse`.
     */
    public final void accelerate()
    {
        speedCurrent += 0.03D;
        if (speedCurrent > speedMax)
        {
            speedCurrent = speedMax;
        }
    }

    public final void reverse()
    {
        speedCurrent -= 0.03D;
        if (speedCurrent < -speedMax)
        {
            speedCurrent = -speedMax;
        }
    }

    /**
     * Moves the speed toward zero by 0.15 per call; anything whose magnitude ends below 0.15 is
     * snapped to exactly 0.0. For example, 1.5 becomes 1.35, and 0.1 goes to -0.05 and then to 0.
     * The exact zero matters, because `checkCollision` only counts the truck as parked when the
     * speed equals 0.0.
     */
    public final void friction()
    {
        if (speedCurrent > 0.0D)
        {
            speedCurrent -= 0.15000000000000002D;
        }
        if (speedCurrent < 0.0D)
        {
            speedCurrent += 0.15000000000000002D;
        }
        // Needed because a speed below 0.15 would otherwise overshoot past zero and swing between
        // signs.
        if (Math.abs(speedCurrent) < 0.15000000000000002D)
        {
            speedCurrent = 0.0D;
        }
    }

    /** Moves the truck in 20 small steps at the current steering and speed, then rebuilds
     * the outline points used for drawing and collision. */
    public final void update()
    {
        // Steering is held constant for all 20 sub-steps, so the sine and cosine are computed once
        // per update.
        cosHeading = Math.cos(headingCurrent);
        sinHeading = Math.sin(headingCurrent);
        // Each sub-step moves the axle by speed/20; at 1.5 that is 0.075 pixels. The hitch and
        // tail then realign after every small move, so the trailer follows the curve more closely
        // than with a single full step.
        for(int step = 1; step <= 20; step++)
        {
            // Rotates the cab direction by the steering angle. With heading 0, the velocity equals
            // (dirX, dirY) and the truck goes straight.
            velX = dirX * cosHeading - dirY * sinHeading;
            velY = dirY * cosHeading + dirX * sinHeading;
            frontX += speedCurrent / 20D * velX;
            frontY += speedCurrent / 20D * velY;
            // The hitch follows the front axle at a fixed distance.
            deltaX = frontX - hitchX;
            deltaY = frontY - hitchY;
            segmentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Renormalising and then placing the hitch exactly hitchLength behind the axle keeps
            // the axle-to-hitch distance fixed at 10.5, whatever the step size.
            dirX = deltaX / segmentLength;
            dirY = deltaY / segmentLength;
            hitchX = frontX - dirX * hitchLength;
            hitchY = frontY - dirY * hitchLength;
            // The tail follows the hitch the same way.
            deltaX = hitchX - tailX;
            deltaY = hitchY - tailY;
            segmentLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            dirX2 = deltaX / segmentLength;
            dirY2 = deltaY / segmentLength;
            tailX = hitchX - dirX2 * trailerLength;
            tailY = hitchY - dirY2 * trailerLength;
        }
        // The outline is rebuilt from the final points only. The offset (dirY, -dirX) is
        // perpendicular to the cab axis, so adding and subtracting cabWidth/2 along it gives the
        // left and right sides.
        hookX = frontX + hookReach * dirX;
        hookY = frontY + hookReach * dirY;
        // The cab spans from 4.5 pixels ahead of the front axle to 13.5 behind it, 18 in all.
        // Since the hitch is 10.5 behind the axle, the cab's rear reaches 3 pixels past the hitch.
        cornerAx = hookX + cabWidth / 2D * dirY;
        cornerAy = hookY - cabWidth / 2D * dirX;
        cornerBx = hookX - cabWidth / 2D * dirY;
        cornerBy = hookY + cabWidth / 2D * dirX;
        extAx = cornerAx - cabLength * dirX;
        extAy = cornerAy - cabLength * dirY;
        extBx = cornerBx - cabLength * dirX;
        extBy = cornerBy - cabLength * dirY;
        // The lighter front section covers the first 7 of the cab's 18 pixels.
        cargoAx = cornerAx - cargoLength * dirX;
        cargoAy = cornerAy - cargoLength * dirY;
        cargoBx = cornerBx - cargoLength * dirX;
        cargoBy = cornerBy - cargoLength * dirY;
        // The front wheels sit on the axle line, offset sideways by half the cab width.
        wheelAx = frontX + cabWidth / 2D * dirY;
        wheelAy = frontY - cabWidth / 2D * dirX;
        wheelBx = frontX - cabWidth / 2D * dirY;
        wheelBy = frontY + cabWidth / 2D * dirX;
        // dirX2 points from the tail toward the hitch, so the trailer body starts 6 pixels ahead
        // of the hitch. With a depth of 39 it ends 33 behind the hitch, which is 12 past the tail
        // at 21.
        towMarkX = hitchX + tailReach * dirX2;
        towMarkY = hitchY + tailReach * dirY2;
        trailA1x = towMarkX + cabWidth / 2D * dirY2;
        trailA1y = towMarkY - cabWidth / 2D * dirX2;
        trailA2x = towMarkX - cabWidth / 2D * dirY2;
        trailA2y = towMarkY + cabWidth / 2D * dirX2;
        trailB1x = trailA1x - trailerDepth * dirX2;
        trailB1y = trailA1y - trailerDepth * dirY2;
        trailB2x = trailA2x - trailerDepth * dirX2;
        trailB2y = trailA2y - trailerDepth * dirY2;
        // The trailer wheels sit sideways from the tail point, using the trailer's own
        // perpendicular.
        trailC1x = tailX + cabWidth / 2D * dirY2;
        trailC1y = tailY - cabWidth / 2D * dirX2;
        trailC2x = tailX - cabWidth / 2D * dirY2;
        trailC2y = tailY + cabWidth / 2D * dirX2;
    }

    /** Draws the cab, the trailer body, the hitch-to-tail bar and the wheels. */
    public final void draw(Graphics g)
    {
        // Each rectangle is filled as two triangles that share a diagonal corner, first for the
        // full cab and then for its front section.
        g.setColor(0xff0000);
        g.fillTriangle((int)cornerAx, (int)cornerAy, (int)extAx, (int)extAy, (int)extBx, (int)extBy);
        g.fillTriangle((int)cornerAx, (int)cornerAy, (int)cornerBx, (int)cornerBy, (int)extBx, (int)extBy);
        g.setColor(0xff6666);
        g.fillTriangle((int)cornerAx, (int)cornerAy, (int)cargoAx, (int)cargoAy, (int)cargoBx, (int)cargoBy);
        g.fillTriangle((int)cornerAx, (int)cornerAy, (int)cornerBx, (int)cornerBy, (int)cargoBx, (int)cargoBy);
        // A line whose two endpoints are the same plots one pixel, here a mark on each front
        // corner of the cab.
        g.setColor(0xffff00);
        g.drawLine((int)cornerAx, (int)cornerAy, (int)cornerAx, (int)cornerAy);
        g.drawLine((int)cornerBx, (int)cornerBy, (int)cornerBx, (int)cornerBy);
        // The trailer body is drawn after the cab. Its front, 6 ahead of the hitch, overlaps the
        // cab's rear, 3 behind the hitch, so the white body covers those 9 pixels of cab.
        g.setColor(0xffffff);
        g.fillTriangle((int)trailA1x, (int)trailA1y, (int)trailB1x, (int)trailB1y, (int)trailB2x, (int)trailB2y);
        g.fillTriangle((int)trailA1x, (int)trailA1y, (int)trailA2x, (int)trailA2y, (int)trailB2x, (int)trailB2y);
        g.drawLine((int)hitchX, (int)hitchY, (int)tailX, (int)tailY);
        g.setColor(0xff0000);
        g.drawLine((int)trailB1x, (int)trailB1y, (int)trailB1x, (int)trailB1y);
        g.drawLine((int)trailB2x, (int)trailB2y, (int)trailB2x, (int)trailB2y);
        // The front wheels are aligned with the steered velocity (velX, velY) from the last
        // sub-step, so they turn with the steering. The trailer wheels follow dirX2 and dirY2.
        g.setColor(0);
        g.drawLine((int)(trailC1x + 2D * dirX2), (int)(trailC1y + wheelSpan * dirY2), (int)(trailC1x - wheelSpan * dirX2), (int)(trailC1y - wheelSpan * dirY2));
        g.drawLine((int)(trailC2x + 2D * dirX2), (int)(trailC2y + wheelSpan * dirY2), (int)(trailC2x - wheelSpan * dirX2), (int)(trailC2y - wheelSpan * dirY2));
        g.drawLine((int)(wheelAx + 2D * velX), (int)(wheelAy + wheelSpan * velY), (int)(wheelAx - wheelSpan * velX), (int)(wheelAy - wheelSpan * velY));
        g.drawLine((int)(wheelBx + 2D * velX), (int)(wheelBy + wheelSpan * velY), (int)(wheelBx - wheelSpan * velX), (int)(wheelBy - wheelSpan * velY));
    }

    /**
     * Draws nothing unless the last `checkCollision` found the trailer parked, stopped, in the
     * marker.
     */
    public final void drawStatus(Graphics g, int screenWidth, int screenHeight)
    {
        if (trailPark)
        {
            g.setColor(0x6060ff);
            if (loadProgress < 100)
            {
                g.drawString(Integer.toString(loadProgress) + "% loaded", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
            } else
            {
                g.drawString("100% loaded", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
                // Both strings share the same y. The BASELINE anchor puts the first just above the
                // centre and the TOP anchor puts this one just below it.
                g.drawString("You can leave the yard", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /** Tests the cab and trailer edges against the level's wall rectangles and the jackknife
     * angle, then updates loading progress and the exit check. Returns true once the
     * collision limit is reached. */
    public final boolean checkCollision(LevelLayer levellayer)
    {
        // The rectangles and their count are read again on every call, so changes in the level
        // take effect on the next check.
        wallPosition = levellayer.getCollisionRects();
        wallCount = levellayer.rectCount;
        // Cleared on each call, so the flag reports this update only; the running total is kept in
        // `collisionCount`.
        trailCollision = false;
        // cosine of the angle between cab and trailer
        axisDot = dirX * dirX2 + dirY * dirY2;
        if (axisDot < minAxis)
        {
            trailCollision = true;
        }
        // Each edge line is intersected with the sides of every wall rectangle.
        for(int i = 0; i < wallCount; i++)
        {
            // Each cab side is treated as a line through its front corner with slope dirY/dirX.
            // The test computes where that line crosses the wall's left (x = [0]) and right (x =
            // [2]) sides, and counts a hit when the crossing lies within the side's x span and
            // between the wall's top and bottom. The test is skipped when the axis is vertical,
            // where the slope would be undefined.
            if (dirX != 0.0D)
            {
                trailSlope = dirY / dirX;
                trailRange1 = Math.min(cornerAx, extAx);
                trailRange2 = Math.max(cornerAx, extAx);
                crossY = trailSlope * (wallPosition[i][0] - cornerAx) + cornerAy;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = trailSlope * (wallPosition[i][2] - cornerAx) + cornerAy;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                trailRange1 = Math.min(cornerBx, extBx);
                trailRange2 = Math.max(cornerBx, extBx);
                crossY = trailSlope * (wallPosition[i][0] - cornerBx) + cornerBy;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = trailSlope * (wallPosition[i][2] - cornerBx) + cornerBy;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
            }
            // The same sides are tested against the wall's top and bottom (y = [1], [3]) by
            // solving for x with slope dirX/dirY. Running both tests covers nearly vertical axes
            // as well as nearly horizontal ones.
            if (dirY != 0.0D)
            {
                trailSlope = dirX / dirY;
                trailRange1 = Math.min(cornerAy, extAy);
                trailRange2 = Math.max(cornerAy, extAy);
                crossX = trailSlope * (wallPosition[i][1] - cornerAy) + cornerAx;
                trailCollision = trailCollision || wallPosition[i][1] >= trailRange1 && wallPosition[i][1] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                crossX = trailSlope * (wallPosition[i][3] - cornerAy) + cornerAx;
                trailCollision = trailCollision || wallPosition[i][3] >= trailRange1 && wallPosition[i][3] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                trailRange1 = Math.min(cornerBy, extBy);
                trailRange2 = Math.max(cornerBy, extBy);
                crossX = trailSlope * (wallPosition[i][1] - cornerBy) + cornerBx;
                trailCollision = trailCollision || wallPosition[i][1] >= trailRange1 && wallPosition[i][1] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                crossX = trailSlope * (wallPosition[i][3] - cornerBy) + cornerBx;
                trailCollision = trailCollision || wallPosition[i][3] >= trailRange1 && wallPosition[i][3] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                // The front and rear edges of the cab are perpendicular to its axis. Their dy/dx
                // is -dirX/dirY, which is why the slope is negated. These edges are tested against
                // the wall's left and right sides.
                trailRange1 = Math.min(cornerAx, cornerBx);
                trailRange2 = Math.max(cornerAx, cornerBx);
                crossY = -trailSlope * (wallPosition[i][0] - cornerAx) + cornerAy;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = -trailSlope * (wallPosition[i][2] - cornerAx) + cornerAy;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                trailRange1 = Math.min(extAx, extBx);
                trailRange2 = Math.max(extAx, extBx);
                crossY = -trailSlope * (wallPosition[i][0] - extAx) + extAy;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = -trailSlope * (wallPosition[i][2] - extAx) + extAy;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
            }
            // The trailer body's two long sides get the same pair of tests, using the trailer axis
            // (dirX2, dirY2) and the trailer's corners.
            if (dirX2 != 0.0D)
            {
                trailSlope = dirY2 / dirX2;
                trailRange1 = Math.min(trailA1x, trailB1x);
                trailRange2 = Math.max(trailA1x, trailB1x);
                crossY = trailSlope * (wallPosition[i][0] - trailA1x) + trailA1y;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = trailSlope * (wallPosition[i][2] - trailA1x) + trailA1y;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                trailRange1 = Math.min(trailA2x, trailB2x);
                trailRange2 = Math.max(trailA2x, trailB2x);
                crossY = trailSlope * (wallPosition[i][0] - trailA2x) + trailA2y;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = trailSlope * (wallPosition[i][2] - trailA2x) + trailA2y;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
            }
            if (dirY2 != 0.0D)
            {
                trailSlope = dirX2 / dirY2;
                trailRange1 = Math.min(trailA1y, trailB1y);
                trailRange2 = Math.max(trailA1y, trailB1y);
                crossX = trailSlope * (wallPosition[i][1] - trailA1y) + trailA1x;
                trailCollision = trailCollision || wallPosition[i][1] >= trailRange1 && wallPosition[i][1] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                crossX = trailSlope * (wallPosition[i][3] - trailA1y) + trailA1x;
                trailCollision = trailCollision || wallPosition[i][3] >= trailRange1 && wallPosition[i][3] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                trailRange1 = Math.min(trailA2y, trailB2y);
                trailRange2 = Math.max(trailA2y, trailB2y);
                crossX = trailSlope * (wallPosition[i][1] - trailA2y) + trailA2x;
                trailCollision = trailCollision || wallPosition[i][1] >= trailRange1 && wallPosition[i][1] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                crossX = trailSlope * (wallPosition[i][3] - trailA2y) + trailA2x;
                trailCollision = trailCollision || wallPosition[i][3] >= trailRange1 && wallPosition[i][3] <= trailRange2 && crossX >= wallPosition[i][0] && crossX <= wallPosition[i][2];
                // The trailer's front edge (A1 to A2) and rear edge (B1 to B2) are tested against
                // the wall's vertical sides, using the negated perpendicular slope.
                trailRange1 = Math.min(trailA1x, trailA2x);
                trailRange2 = Math.max(trailA1x, trailA2x);
                crossY = -trailSlope * (wallPosition[i][0] - trailA1x) + trailA1y;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = -trailSlope * (wallPosition[i][2] - trailA1x) + trailA1y;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                trailRange1 = Math.min(trailB1x, trailB2x);
                trailRange2 = Math.max(trailB1x, trailB2x);
                crossY = -trailSlope * (wallPosition[i][0] - trailB1x) + trailB1y;
                trailCollision = trailCollision || wallPosition[i][0] >= trailRange1 && wallPosition[i][0] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
                crossY = -trailSlope * (wallPosition[i][2] - trailB1x) + trailB1y;
                trailCollision = trailCollision || wallPosition[i][2] >= trailRange1 && wallPosition[i][2] <= trailRange2 && crossY >= wallPosition[i][1] && crossY <= wallPosition[i][3];
            }
        }

        // At most one contact is counted per call, however many edges hit. Holding a wall contact
        // for 13 updates ends the attempt.
        if (trailCollision)
        {
            collisionCount++;
        }
        markerRect = levellayer.getMarkerRect();
        // Exact equality relies on `friction` snapping small speeds to 0.0. Both rear corners of
        // the trailer must also lie inside the marker, with edges inclusive.
        trailPark = speedCurrent == 0.0D;
        trailPark = trailPark && trailB1x >= markerRect[0] && trailB1x <= markerRect[2] && trailB1y >= markerRect[1] && trailB1y <= markerRect[3];
        trailPark = trailPark && trailB2x >= markerRect[0] && trailB2x <= markerRect[2] && trailB2y >= markerRect[1] && trailB2y <= markerRect[3];
        // At 10 per update, a fully loaded trailer needs 10 parked updates. Moving the trailer off
        // the marker pauses the count but does not lower it.
        if (trailPark)
        {
            loadProgress += 10;   // 10% per update while stopped in the marker
            if (loadProgress > 100)
            {
                loadProgress = 100;
            }
        }
        // Once loading reaches 100, both rear trailer corners inside the finish rectangle set
        // `trailFinish`; moving them out clears it again.
        if (loadProgress == 100)
        {
            finishRect = levellayer.getFinishRect();
            trailFinish = trailB1x >= finishRect[0] && trailB1x <= finishRect[2] && trailB1y >= finishRect[1] && trailB1y <= finishRect[3];
            trailFinish = trailFinish && trailB2x >= finishRect[0] && trailB2x <= finishRect[2] && trailB2y >= finishRect[1] && trailB2y <= finishRect[3];
        }
        // The result stays true on every later call until `place` resets the count, because the
        // count never drops.
        if (collisionCount >= collisionThreshold)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Casting truncates toward zero, so 197.9 gives 197.
     */
    public final int getHitchX()
    {
        return (int)hitchX;
    }

    public final int getHitchY()
    {
        return (int)hitchY;
    }

    /**
     * Returns a value from -1 to 1, where ±1 means full lock.
     */
    public final double getSteerRatio()
    {
        return headingCurrent / headingMax;
    }

    /**
     * Returns a value from -1 to 1, negative when reversing.
     */
    public final double getSpeedRatio()
    {
        return speedCurrent / speedMax;
    }

    /**
     * Returns a value from 0 upward, reaching 1 at the collision limit; for example, 6 contacts
     * give 6/13, about 0.46.
     */
    public final double getCollisionRatio()
    {
        return (double)collisionCount / collisionThreshold;
    }

    /**
     * This is the loading percentage from 0 to 100, not a separate score.
     */
    public final int getParkScore()
    {
        return loadProgress;
    }

    /**
     * Reports the finish check from the latest `checkCollision` call.
     */
    public final boolean isParked()
    {
        return trailFinish;
    }
}
