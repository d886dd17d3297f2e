import javax.microedition.lcdui.game.TiledLayer;

/**
 * An 11 x 16 grid of 12 px tiles (132 x 192 px). Collision, marker and finish rectangles are pixel
 * boxes stored as {left, top, right, bottom}.
 */
final class LevelLayer extends TiledLayer {

  /** Provides a mechanism for fetching level arrays. */
  private LevelData levelData;

  /** Attributes about the current level being constructed. */
  private int mapCols, mapRows;
  private int[][] tileGrid;
  public long timeLimit;
  public int checkpointCount;
  public int[][] checkpoints;
  public int playerTile;
  public int startTile;
  public int startSide;

  /** Arrays for the current level being constructed. */
  private int[][] collisionRects;
  private int[] markerRect;
  private int[] finishRect;
  public int rectCount = 0;

  private int animTick = 0;
  private int animFrame = 0;

  final void animate (boolean paused) {

    // The frame toggles once every 8 calls, which is every 8 game frames.
    animTick = ++animTick % 8;

    if (animTick == 0) {
        animFrame = ++animFrame % 2;

        // Normally the player tile flips between playerTile and playerTile+1 while the other two
        // tiles stay fixed. When paused, the player tile stops and the other two flip.
        if (paused == false) {
            setAnimatedTile(-1, animFrame + playerTile);
            setAnimatedTile(-2, 23);
            setAnimatedTile(-3, 24);
        } else {
            setAnimatedTile(-1, playerTile);
            setAnimatedTile(-2, animFrame + 25);
            setAnimatedTile(-3, animFrame + 27);
        } // if else.
    }// if.

  } // animate method.

  /**
   * levelData must supply grid[row][col] with at most 11 columns and 16 rows; a larger grid makes
   * setCell throw IndexOutOfBoundsException.
   */
  public final void loadLevel ( int level ) {

    // load the tile map and related information from the level file:
    levelData.loadLevel(level);

    mapCols = levelData.width;
    mapRows = levelData.height;
    tileGrid = levelData.grid;
    timeLimit = levelData.timeLimit;
    checkpointCount = levelData.checkpointCount;
    checkpoints = levelData.checkpoints;
    playerTile = levelData.playerTile;
    startSide = levelData.startSide;
    startTile = levelData.startIndex;

    // rebuild the animated tile:
    setAnimatedTile(-1, playerTile);    // player animation.
    setAnimatedTile(-2, 23);     // right-side fluorecent animation.
    setAnimatedTile(-3, 24);     // left-side fluorecent animation.

   
    // set the tile map that the layer renders:
    for (int j = 0; j < mapRows; j++) {
      for (int i = 0; i < mapCols; i++) {
        setCell(i, j, tileGrid[j][i]);
      } // for.
    } // for.

    // Must follow the grid copy, because the rectangles are derived from tileGrid.
    buildCollisions();

  } // loadLevel method.

  /** Builds the arrays of collision rectangles and the finish rectangle
      for the level.*/
  private void buildCollisions() {

    // Rectangles are rewritten in place from index 0; arrays returned earlier by the getters see
    // the new values.
    rectCount = 0;
    boolean bCollisionRoad = false;

    // the walls of the depot:
    collisionRects[rectCount][0] = 7;
    // Rectangle 0 spans the map inset 7 px on every side; for example 11 columns gives x from 7 to
    // 125.
    collisionRects[rectCount][1] = 7;
    collisionRects[rectCount][2] = mapCols * 12 - 7;
    collisionRects[rectCount][3] = mapRows * 12 - 7;
    rectCount++;

    // the obstacle rectangles:
    for (int j = 0; j < mapRows; j++) {
     for (int i = 0; i < mapCols; i++) {

         // Consecutive tiles 22 in a row merge into one 2 px high strip, from y+5 to y+7 of the
         // tile row. The strip is closed by the first tile that is not 22.
         if ( (tileGrid[j][i] == 22) && (bCollisionRoad == false) ) {
             collisionRects[rectCount][0] = i * 12;
             collisionRects[rectCount][1] = j * 12 + 5;
             bCollisionRoad = true;
         }
         if ( (tileGrid[j][i] != 22) && (bCollisionRoad == true) ) {
             collisionRects[rectCount][2] = i * 12;
             collisionRects[rectCount][3] = j * 12 + 7;
             bCollisionRoad = false;
             rectCount++;
         }
        // furniture:
        if (tileGrid[j][i] == 2) {
            // An 8 x 8 box inset 2 px within the tile.
            collisionRects[rectCount][0] = i * 12 + 2;
            collisionRects[rectCount][1] = j * 12 + 2;
            collisionRects[rectCount][2] = i * 12 + 10;
            collisionRects[rectCount][3] = j * 12 + 10;
            rectCount++;
        } // if.

        // the animated tile, its side depends on the tile index:
        if (tileGrid[j][i] == -1) {
            // playerTile chooses the wall side. The collision is a 2 px strip against that wall,
            // and the marker is the 5 px strip beside it. For example, tile 3 gives collision
            // x+10..x+12 and marker x+5..x+10.
            if (playerTile == 3) { // collision is in right part.
                collisionRects[rectCount][0] = i * 12 + 10;
                collisionRects[rectCount][1] = j * 12;
                collisionRects[rectCount][2] = i * 12 + 12;
                collisionRects[rectCount][3] = j * 12 + 12;
                markerRect[0] = i * 12 + 5;
                markerRect[1] = j * 12;
                markerRect[2] = i * 12 + 10;
                markerRect[3] = j * 12 + 12;
            } if (playerTile == 5) {
                collisionRects[rectCount][0] = i * 12;
                collisionRects[rectCount][1] = j * 12;
                collisionRects[rectCount][2] = i * 12 + 2;
                collisionRects[rectCount][3] = j * 12 + 12;
                markerRect[0] = i * 12 + 2;
                markerRect[1] = j * 12;
                markerRect[2] = i * 12 + 7;
                markerRect[3] = j * 12 + 12;
            } if (playerTile == 7) {
                collisionRects[rectCount][0] = i * 12;
                collisionRects[rectCount][1] = j * 12;
                collisionRects[rectCount][2] = i * 12 + 12;
                collisionRects[rectCount][3] = j * 12 + 2;
                markerRect[0] = i * 12;
                markerRect[1] = j * 12 + 2;
                markerRect[2] = i * 12 + 12;
                markerRect[3] = j * 12 + 7;
            } if (playerTile == 9) {
                collisionRects[rectCount][0] = i * 12;
                collisionRects[rectCount][1] = j * 12 + 10;
                collisionRects[rectCount][2] = i * 12 + 12;
                collisionRects[rectCount][3] = j * 12 + 12;
                markerRect[0] = i * 12;
                markerRect[1] = j * 12 + 5;
                markerRect[2] = i * 12 + 12;
                markerRect[3] = j * 12 + 10;
            }
            rectCount++;
        } // if.

     } // for.
    } // for.


    // the rectangles of the level checkpoints:
    for (int i = 0; i < checkpointCount ; i++) {
        // Checkpoints are in tile numbers counted from 1 and include both ends; (2,3,4,5) becomes
        // 12,24,48,60.
        collisionRects[rectCount][0] = checkpoints[i][0] * 12 - 12;
        collisionRects[rectCount][1] = checkpoints[i][1] * 12 - 12;
        collisionRects[rectCount][2] = checkpoints[i][2] * 12;
        collisionRects[rectCount][3] = checkpoints[i][3] * 12;
        rectCount++;
    } // for.

    // the rectangle linked to the finish-line:
    finishRect[1] = (mapRows - 3)*12 - 5;
    finishRect[3] = mapRows * 12;
    if (startSide == 0) { // left-side finish-line:
        finishRect[0] = 0;
        finishRect[2] = 66;
    } else { // right-side finish-line:
        finishRect[0] = (mapCols - 5)*12 - 6;
        finishRect[2] = mapCols * 12;
    } // if else.
    

  } // buildCollisions method.

  public final int getPixelWidth()
  { return mapCols * 12; }

  public final int getPixelHeight()
  { return mapRows * 12; }

  public final int[][] getCollisionRects()
  { return collisionRects; }

  public final int[] getMarkerRect()
  { return markerRect; }

  public final int[] getFinishRect()
  { return finishRect; }

  
  LevelLayer() {

    // The tile size must match the 12 used in every pixel computation below.
    super(11, 16, TruckMIDlet.loadImage("/depo128.png"), 12, 12);
    
    levelData = new LevelData();

    // define static animated tiles:
    createAnimatedTile(playerTile);     // player animation.
    createAnimatedTile(23);     // right-side fluorecent animation.
    createAnimatedTile(24);     // left-side fluorecent animation.

    // Holds 12 rectangles at most; a level needing more makes buildCollisions throw
    // ArrayIndexOutOfBoundsException.
    collisionRects = new int[12][4];

    markerRect = new int[4];
    finishRect = new int[4];

  } // constructor.

} // LevelLayer class.
