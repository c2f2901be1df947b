/*
 * Drives one race screen from track selection through countdown, racing and results, with the
 * current phase held in the static field state. The values are 2 for the track menu, 3 for
 * countdown, 4 for racing, 5 for finished and 6 for the results table. Canvas events arrive
 * through navigate and load assets. Key handlers and update move between phases, and paint draws
 * whatever the current phase needs. Cars live in the shared static cars array, with the player in
 * slot 0 at the start. Best results per track and championship points are kept in single-record
 * stores.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class RaceScreen extends Widget {

 /**
  * Parallel tables indexed by track number 0 to 15, so every per-track array below must keep the
  * same length and order.
  */
 public static final String[]
  countryNames = {
  "AUSTRALIA",
  "MALESIA",
  "BRASILE",
  "S.MARINO",
  "SPAGNA",
  "AUSTRIA",
  "MONACO",
  "CANADA",
  "EUROPA",
  "FRANCIA",
  "G.BRETAGNA",
  "GERMANIA",
  "UNGHERIA",
  "ITALIA",
  "S.UNITI",
  "GIAPPONE"
 },
 circuitNames = {
  "MELBOURNE",
  "SEPANG",
  "INTERLAGOS",
  "IMOLA",
  "BARCELLONA",
  "A1-RING",
  "MONACO",
  "MONTREAL",
  "NURBURGRING",
  "M.COURS",
  "SILVERSTONE",
  "HOCKENHEIM",
  "HUNGARORING",
  "MONZA",
  "INDIANAPOLIS",
  "SUZUKA"
 };

 /**
  * Column and row of each track's flag in the sheet, which updateTrackInfo treats as 8 columns by
  * 2 rows; track 9 uses column 1 of row 1.
  */
 public static final int flagCells[][] = {
  {  0, 0 }, {  1, 0 },  {  2, 0 }, {  3, 0 }, {  4, 0 }, {  5, 0 }, {6, 0 }, {7, 0},
  {  0, 1 }, {  1, 1 },  {  2, 1 }, {  3, 1 }, {  4, 1 }, {  5, 1 }, {6, 1 }, {7, 1}
 };

 public static final int
  lapCounts[] = { 5, 5, 6, 5, 5, 6, 6, 5, 5, 6, 5, 4, 6, 5, 6, 4 },
  trackLengths[] = { 5303, 5543, 4309, 4933, 4730, 4326, 3370, 4421, 4556, 4251, 5141, 6825, 3975, 5783, 4192, 5864 },
  trackRoutes[][] = {
   { 1, 7, 9, 6, 3, 4, 6 },
   { 1, 5, 5, 7, 6 },
   { 1, 3, 6, 3, 4, 6 },
   { 1, 6, 2, 4, 6, 9, 3, 6 },
   { 1, 4, 5, 6, 6, 9 },
   { 1, 8, 2, 6, 6, 4, 6 },
   { 1, 4, 9, 2, 3 },
   { 1, 9, 6, 3, 2, 4, 6 },
   { 1, 5, 6, 6, 2, 3, 6 },
   { 1, 7, 6, 6, 9, 6, 6 },
   { 1, 4, 3, 6, 5, 6 },
   { 1, 6, 2, 4, 6, 6, 7, 6, 6, 2, 6 },
   { 1, 2, 6, 6, 3, 2, 2, 6 },
   { 1, 6, 5, 6, 7, 6, 2, 6 },
   { 1, 6, 2, 6, 6, 4, 6, 6 },
   { 1, 2, 8, 5, 6, 9, 8, 6 } },
 segmentCounts[] = { 540, 570, 430, 480, 470, 430, 360, 440, 470, 400, 510, 660, 400, 570, 420, 570 };

 public static final String
  driverNames[] = {"GIOCATORE", "SCHUMAKER", "BARRICHELLI", "MONTOZA", "COUNTARD", "FISICHELLI"};

 /**
  * Points for finishing ranks 1 to 8; with six cars only the first six entries are ever indexed.
  */
 public static final int pointsTable[] = { 10, 8, 6, 5, 4, 3, 2, 1 };

 // screen layout and game state
 public static int cameraDistance, state, screenHeight, hudHeight, cameraHeight;
 public static long cameraPosition;

 // best position / best minutes / best seconds per track, and the selected track
 public byte[]
  bestPositions = new byte[RaceScreen.countryNames.length],
  bestMinutes = new byte[RaceScreen.countryNames.length],
  bestSeconds = new byte[RaceScreen.countryNames.length];
 /**
  * Index into the per-track tables; the menu keys wrap it within 0..15.
  */
 public int selectedTrack = 0;

 // some game instances
 public TrackRenderer track = null;
 public Racer player = null;
 /**
  * Slot 0 holds the player after startRace; sortCars with style 1 keeps it there, while style 2
  * lets it move.
  */
 public static final Car cars[] = new Car[RaceScreen.driverNames.length];

 // input states
 public boolean steerLeft, steerRight;

 // race status
 public int countdownTicks, startLight;
 public static long raceTime;
 public static int finishCount;

 // mode flags
 public boolean careerMode, championWon, needsRedraw;

 public static Runtime runtime;

 // images
 public final AnimatedSprite sideSprites[] = new AnimatedSprite[2];
 public SpriteImage lightImages[] = new SpriteImage[2], arrowImages[] = new SpriteImage[3],
  flagImage;
 public static String lapsLabel, lengthLabel, bestLabel;

 // some controls
 public boolean busy, startPressed, hudDirty;

 public static int viewMode = 0;

 // standard font
 public static int fontWidth, fontHeight;

 public static int startDelay;

 // skips loading the saved championship scores
 public boolean skipLoad = false;

 // start lights position
 public static int gaugeY;
 public static SpriteImage tflagsImage;
 public SpriteImage gameOverImage;

 // results
 public int resultMode;
 public boolean resultsReady;
 public String resultTitle;
 /**
  * Results table layout derived in prepareResults and read by drawResults.
  */
 public static int tableTop, rowHeight;
 public static Random random = new Random();

 public RaceScreen( int x, int y, int width, int height ) {

  super( x, y, width, height );

  fontWidth = BitmapFont.glyphWidths[ 0 ];
  fontHeight = BitmapFont.glyphHeights[ 0 ];

  runtime = Runtime.getRuntime();

  // creating the GUI
  SpriteImage trackImage = new SpriteImage("/trackb.png");
  gaugeY = 2 + 2 * fontHeight + 5;
  hudHeight = gaugeY + trackImage.height - 8;
  // The next line places the camera by dividing 320 by the track area under the HUD: with a
  // 40-pixel gap, 320 / 40 + 1 = 9.
  screenHeight = 65;

  // distance from the camera to the player's car
  cameraDistance = 320 / (screenHeight - hudHeight) + 1;

  // loading stats for all circuits
  byte[] stats;
  // Store "GPMh" holds three bytes per track (position, minutes, seconds), so track 2 reads bytes
  // 6, 7 and 8.
  if ((stats = loadRecord("GPMh")) != null) {
   for ( int i = 0; i < countryNames.length; i++ ) {

    bestPositions[ i ] = stats[ i * 3     ];
    bestMinutes[ i ]   = stats[ i * 3 + 1 ];
    bestSeconds[ i ]   = stats[ i * 3 + 2 ];

   }
  }

 }

 /**
  * Cuts the arrow strip into three equal slices and reloads the flag sheet before refreshing the
  * track info. Every path into the track menu calls it because startRace drops the sheet that
  * updateTrackInfo slices.
  */
 private void loadTrackAssets() {

  // arrow images
  SpriteImage arrowSource = new SpriteImage("/arrows.png");
  int w = arrowSource.width/3, h = arrowSource.height;
  arrowImages[0] = new SpriteImage(arrowSource,0,  0, w, h);
  arrowImages[1] = new SpriteImage(arrowSource,  w, 0, w, h);
  arrowImages[2] = new SpriteImage(arrowSource, 2 * w, 0, w, h);

  // load the flags sheet
  RaceScreen.tflagsImage = new SpriteImage( "/tflags.png" );

  // reset locked keys
  startPressed = false;
  busy = false;

  // update the info portion
  updateTrackInfo();

 }

 /**
  * Slices the selected track's flag, rebuilds the three menu labels and switches to the menu
  * state, flagging both the widget and the menu for repainting.
  */
 private void updateTrackInfo() {

  // update track flag
  int flagWidth = RaceScreen.tflagsImage.width / 8, flagHeight = RaceScreen.tflagsImage.height / 2,
   imageX = flagCells[ selectedTrack ][ 0 ], imageY = flagCells[ selectedTrack ][ 1 ];
  flagImage = new SpriteImage( RaceScreen.tflagsImage, imageX * flagWidth, imageY * flagHeight, flagWidth, flagHeight );

  RaceScreen.lapsLabel = "GIRI   " + lapCounts[ selectedTrack ];
  RaceScreen.lengthLabel = "LUNGH. " + trackLengths[ selectedTrack ];
  RaceScreen.bestLabel = "[" + bestPositions[ selectedTrack ] + "]";

  // Returning to state 2 puts the screen back on the track menu, whose paint branch runs only
  // while needsRedraw is set.
  state = 2;
  this.dirty = true;
  needsRedraw = true;

 }

 /**
  * Builds a race for selectedTrack: it resets timers, creates the renderer and all cars, sets the
  * starting grid and scores, then sorts the computer cars. Loading progress is reported to the
  * canvas between the steps.
  */
 public void startRace() {

  startDelay = randomInt( 3000 );

  // release track images
  RaceScreen.tflagsImage = null;
  // The flag sheet is released before the heavy race assets load, which is why it must be reloaded
  // by loadTrackAssets afterwards.
  runtime.gc();

  busy = true;
  
  Widget.canvas.updateLoading(10);

  steerLeft = steerRight = false;

  // value to switch lights off
  startLight = -1;

  // starting values for game timer
  countdownTicks = -800;

  // finishCount is the number of cars already ranked at the finish; recordResults increments it
  // per car.
  finishCount = 0;
  
  Widget.canvas.updateLoading(20);

  
  // create a game instance
  track = new TrackRenderer(this);

  // ...and perform some graphics adjustment
  final AnimatedSprite enemySprite = new AnimatedSprite( "enemy" );

  enemySprite.setAnchor( Graphics.HCENTER, Graphics.BOTTOM );
	
  Widget.canvas.updateLoading(80);
  Racer.crashSprite = new AnimatedSprite("fall");
  Racer.crashSprite.setAnchor( Graphics.HCENTER, Graphics.BOTTOM );

  Widget.canvas.updateLoading(90);
  
  // creating sprites and controllers
  player = new Racer( this, 20, cameraDistance, 0 );
  cars[ 0 ] = player;
  player.accel = 0;
  cars[ 0 ].sprite = new AnimatedSprite( enemySprite );

  // The other drivers 0..4 are split at a random cut max: back gets 0..max-1, front gets max..4.
  // With max 2, cars 1 to 3 draw from {2,3,4} and cars 4 and 5 from {0,1}, each pick removed so no
  // driver repeats.
  Vector randomFront = new Vector(), randomBack = new Vector();
  // define random seeds front/back
  final int max = randomInt( driverNames.length - 1 );
  for ( int ii = 0; ii < max; ii++ ) randomBack.addElement( new Integer( ii ) );
  for ( int ii = max; ii < driverNames.length - 1; ii++ ) randomFront.addElement( new Integer( ii ) );

  for ( int i = 1, side, s, driver, p; i < cars.length; i++ ) {

   s = i <= driverNames.length - max - 1 ? randomFront.size() : randomBack.size();
   p = randomInt( s );
   if ( i <= driverNames.length - max - 1 ) {

    driver = ( ( Integer ) randomFront.elementAt( p ) ).intValue(); randomFront.removeElementAt( p );

   } else {

    driver = ( ( Integer ) randomBack.elementAt( p ) ).intValue(); randomBack.removeElementAt( p );

   }

   // Drivers 1 and 3 start on side 20; 0, 2 and 4 on side -20, since (0 - 1) % 2 is -1 in Java.
   side = ( driver - 1 ) % 2 == 0 ? 20 : -20;

   cars[ i ] = new Car( this, side, driver, i );

   cars[ i ].sprite = new AnimatedSprite( enemySprite );

  }

  // first positioning for the car
  byte[] r = null;
  // A new career sets skipLoad, so scores start at zero instead of coming from "GPMcs".
  if (careerMode && ( ! skipLoad ) )
   r = loadRecord( "GPMcs" );

  cars[ 0 ].advance( 1L );

  track.updatePositions();
  
  Widget.canvas.updateLoading(95);

  // Initial rank counts down by slot: slot 0 gets 6 and slot 5 gets 1.
  for ( int i = 0; i < cars.length; i++ ) {

   cars[ i ].advance( 1L );
   cars[ i ].lastTick = 0; cars[ i ].finishTime = 0;
   cars[ i ].rank = cars.length - i;

   // A length of 1 marks the reset record written at championship end, so it counts as no scores.
   if ( r != null && r.length > 1 ) {

    int h1 = r[ i ];
    int h2 = r[ i + cars.length ];
    // Bytes are signed, so negative values are shifted back to 0..255 before summing the two
    // halves.
    h1 = h1 < 0 ? h1 + 256 : h1;
    h2 = h2 < 0 ? h2 + 256 : h2;
    cars[ i ].score = h1 + h2;

   } else
    cars[ i ].score = 0;

  }

  // reset race cronometer
  raceTime = 0;


  sortCars( 1 );

  Widget.canvas.updateLoading(100);
  busy = false;
 }

 /**
  * Advances the current phase by delta: race time grows only while racing, the countdown only in
  * state 3. The menu and finished states skip movement entirely.
  */
 public void
     update ( int delta ) {

  // A pending widget repaint also forces the HUD strip to repaint.
  if ( dirty )
   hudDirty = true;

  // update game timer on racing state
  if ( state == 4 )
   raceTime += delta;

  // start click on countdown
  if ( state == 2 /*GAMESTATE_MENU*/ && startPressed && ! busy ) {

   hudDirty = true;
   state = 3; /*GAMESTATE_COUNTDOWN*/

  }

  // update countdown timer if needed
  if ( state == 3 /*GAMESTATE_COUNTDOWN*/)
   countdownTicks += delta;

  // skip this part when the race is finished
  // or not ready to accept input
  if ( state == 5 /*GAMESTATE_FINISHED*/|| state == 2 /*GAMESTATE_MENU*/) { }
  else {

   switch( state ) {

    case 3:
     // startLight is -1 at -800, 0 up to 799, then 1, 2 and 3 at each further 800, which paint
     // uses to count lit lights.
     startLight = this.countdownTicks/800;

     if ( this.countdownTicks >= 800  * 4  )     // four times, 0, 1, 2, and 3
      state = 4;

    break;

    case 4:

     // update player
     if ( steerLeft ) {

      player.steerLeft();

     } else if ( steerRight ) {

      player.steerRight();

     } else {

      player.steerStraight();

     }

     // update motion and apply collision detection
     player.advance( delta );
     // Cars move in order: the player first, then positions are updated, then the computer cars,
     // but only while state is not 5.
     track.updatePositions();

     // update computer driven cars only if not yet arrived
     if ( state != 5 /*GAMESTATE_FINISHED*/)
      for ( int c = 1; c < cars.length; c++ )
       cars[ c ].advance( delta );

     // update rank
     sortCars( 1 );
     // The player's rank starts at 6 and drops by one for each computer car at or behind it.
     // Positions 900, 1200, 800, 1500 and 950 against 1000 give rank 3.
     player.rank = this.cars.length;
     for ( int i = 1; i < this.cars.length; i++ )
      if ( cars[ i ].position <= this.player.position ) // position
       player.rank--;


    break;
   }

   this.dirty = true;

  }

 }

 /**
  * Redraws the HUD strip only when hudDirty is set, leaving the numbers for drawStatusBar, which
  * paint calls every frame.
  */
 private void drawRaceHud(Graphics g) {

  // other decorations
  if ( hudDirty ) {

   // small strip background
   g.setClip(0, 0, 96, 65);
   g.setColor( MainMidlet.hudColor );
   g.fillRect( 0,0,96, hudHeight );

   // The right-hand column starts 8 glyphs from the right edge; the counters fill the digits after
   // "LAP " and "POS ".
   final int trailPos = 96 - 8 * fontWidth;

   // laps/place and current lap
   int xpos = 2, ypos = 2;

   flagImage.draw( g, xpos, ypos );

   BitmapFont.drawString( g, "LAP ", 0, trailPos, 2, 0 );
   BitmapFont.drawChar( g, '/', 0, ( trailPos + 5 * fontWidth ), 2 );
   BitmapFont.drawNumber( g, track.laps, 1, 0, ( trailPos + 6 * fontWidth ), 2, 0 );
   BitmapFont.drawString( g, "POS ", 0, trailPos, ( 2 + fontHeight), 0 );
   BitmapFont.drawChar( g, '/', 0, trailPos + 5 * fontWidth, (2 + fontHeight));
   BitmapFont.drawNumber( g, cars.length, 1, 0, ( trailPos + 6 * fontWidth ), (2 + fontHeight), 0 );

   hudDirty = false;

  }

 }

 public void
  paint ( Graphics g ) {

  this.dirty = false;

  switch (state) {
   case 2:
    // The menu is painted once per needsRedraw, not every frame.
    if ( this.needsRedraw ) {

     drawTrackMenu(g);
     needsRedraw = false;

    }
   break;
   case 4:
   case 3:
   case 5:
    g.setClip( 0, 0, 96, this.screenHeight);

    track.paint(g);

    // car positioning
    for (int i = 1; i < cars.length; i++) {
      cars[i].paint(g);
     }
    // The player is drawn last so it sits above the computer cars.
    player.paint(g);

    if (state == 5) {

     gameOverImage.draw(g, 96 >> 1, 65 >> 1);
     BitmapFont.drawString(g, player.rank == 1 ? "VITTORIA !" : "FINISH", 0, 96 >> 1, (65 - fontHeight) >> 1, 1);
    }
    drawRaceHud(g);

    // start lights
    if (state == 3) {

     int pos = startLight;
     int l = this.lightImages[ 0 ].width;
     // Before the first 800 ticks startLight is -1, so it is clamped to 0 and all three lights
     // draw with the second image.
     if (pos < 0) pos = 0;
     for (int i = 0; i < pos; i++) {

      this.lightImages[ 0 ].draw(g, ( ( 96 - 3 * l ) >> 1 ) + i * l, this.gaugeY);

     }
     for (int i = pos; i < 3; i++) {

      this.lightImages[ 1 ].draw(g, ( ( 96 - 3 * l ) >> 1 ) + i * l, this.gaugeY);

     }

    }

    g.setClip(0, 0, 96, 65);
    this.drawStatusBar(g);

   break;
   case 6:
    if (championWon)
     break;
    drawResults(g);
   break;
  }

  // final bg
  if ( this.championWon ) {

   g.setColor( MainMidlet.backgroundColor );
   g.fillRect( 0, 0, 96, 65 );
   gameOverImage.draw( g, 96 >> 1, 65 >> 1);
   BitmapFont.drawString( g, "CAMPIONE !!!", 0, 96 >> 1, ( 65 >> 1 ) - ( fontHeight >> 1 ), 1);

  }

 }

 /**
  * Returns value * 16 / w, with w of 0 treated as 1: value 10 with w 4 gives 160 / 4 = 40.
  */
 public static int fixedRatio( int value, long w ) {

  if ( w == 0 ) w = 1;
  return ( int ) ( ( value << 4 ) / w );

 }

 /**
  * Returns a random value below maxValue, or 0 when maxValue is 0.
  *
  * @param maxValue The bound for the returned number.
  */
 public static final int randomInt( int maxValue ) {

  return maxValue == 0 ? 0 : Math.abs( random.nextInt() ) % maxValue;

 }

 // Bubble sort of the cars; style 1 keeps slot 0 out of the sort
 public void sortCars( int style ) {

   // Style 1 starts the passes at slot 1, so the player in slot 0 never moves.
   int start = 0;
   if (style == 1) start = 1;

   int c = cars.length;
   // Each pass bubbles one car to slot c, shrinking the range, and a pass with no swap ends the
   // sort early.
   while (--c >= start)
   {
      boolean swapped = false;
      for (int i = start; i < c; i++)
         if ( cars[i].isBefore( cars[i+1], style ) )
         {
            Car temp = cars[i];
            cars[i] = cars[i+1];
            cars[i+1] = temp;
            swapped = true;
         }
         
      if (!swapped)
         break;
   }
   
 }

 /**
  * Key handling depends on state: the menu starts the race or changes track, racing keys set
  * acceleration and steering, and later states step through results.
  */
 public final void keyPressed( int keyCode ) {

  switch ( this.state ) {

   // A start key locks further menu input via startPressed and busy until the next track load
   // clears them.
   case 2: if ( ! startPressed ) {

    if ( keyCode == GameCanvas.K5 || keyCode == -6 || keyCode == -7) {

     startPressed = true;
	 Widget.canvas.navigate(-4, 0, null);

     busy = true;

    }
	  
    // Track changes are allowed only outside career mode; 15 + 1 wraps to 0 and 0 - 1 wraps to 15.
    if (!careerMode) {
		if(keyCode == GameCanvas.K_DOWN||keyCode == GameCanvas.K8) {
			selectedTrack++;
		  if ( selectedTrack == RaceScreen.countryNames.length ) {
			 selectedTrack = 0;
			}
		  updateTrackInfo();
		} else if (keyCode == GameCanvas.K_UP||keyCode == GameCanvas.K2) {
			selectedTrack--;
			if ( selectedTrack == -1 ) {
			  selectedTrack = RaceScreen.countryNames.length - 1;
			 }
			updateTrackInfo();
		}

	}
   }
   break;

   case 3: if ( keyCode == -6 ||  keyCode == GameCanvas.K5  ) {

    Widget.canvas.navigate(-3, 1, null);

   }
   break;

   case 4: switch ( keyCode ) {

    case -7:
    case -6:
    case GameCanvas.K5:
     Widget.canvas.navigate(-3,1, null);
    break;

    case GameCanvas.K_UP:
    case GameCanvas.K2:
     this.player.accel = 25;

    break;

    case GameCanvas.K_DOWN:
    case GameCanvas.K8:
     this.player.accel = -15;
    break;

    case -3:
    case GameCanvas.K4:
     steerLeft = true;
     steerRight = false;
    break;

    case -4:
    case GameCanvas.K6:
     steerRight = true;
     steerLeft = false;
    break;
    
    case GameCanvas.KEY_POUND:
    	  this.viewMode = (this.viewMode + 1) % 3;
    	  break;
   }
   break;

   // Any key after the finish drops race sprites and shows the race results table.
   case 5: releaseRaceObjects(); prepareResults(0); state = 6; break;

   case 6:
    // Result mode 0 is the race table; in career mode it is followed by the standings (mode 2),
    // otherwise the screen leaves.
    if (resultMode == 0) { // over race screen
     if ( careerMode == true ) {

      prepareResults(2);

     } else {
	  Widget.canvas.navigate(-2, 0, null);

     }
    } else {

     if ( championWon ) {

      championWon = false;
	  Widget.canvas.navigate(-2, 0, null);

     } else {

      // The championship moves to the next track unless the last one was just raced.
      if ( this.selectedTrack < RaceScreen.countryNames.length - 1) {

        // next track of the championship
        this.skipLoad = false;
        this.selectedTrack++;
        loadTrackAssets();

      } else {

       this.selectedTrack = 0;
       // After the last track both career stores are overwritten with one byte, which startRace
       // and navigate event 10 treat as empty.
       saveRecord( new byte[1], "GPMct" );
       saveRecord( new byte[1], "GPMcs" );
       // The standings were sorted with style 2 in prepareResults(2), so slot 0 holds the leader;
       // the title goes to the car with index 0.
       if ( cars[ 0 ].index == 0 ) {

        championWon = true;
        return;

       }
	   Widget.canvas.navigate(-2, 0, null);

      }

     }

    }

   break;

  }

 }

 public final void keyReleased( int keyCode ) {

  if ( state == 4 ) switch ( keyCode ) {

   case -4:
   case GameCanvas.K6:
    steerRight = false;
   break;

   case -3:
   case GameCanvas.K4:
    steerLeft = false;
   break;

   case GameCanvas.K_DOWN:
   case GameCanvas.K8:
   
    // Letting go of brake restores forward acceleration 25 unless the car is stopped. Letting go
    // of accelerate changes nothing, so acceleration persists.
    if ( this.player.speed != 0 )
     player.accel = 25 ;

   break;

   case GameCanvas.K_UP:
   case GameCanvas.K2:
   break;

  }
 }

 /**
  * Splits t in milliseconds into minutes and seconds: 125000 gives 2 and 5, drawn with the colon
  * two glyphs right of x and the seconds one glyph beyond it.
  */
 public void drawTime( Graphics g, long t, int anchor, int x, int y ) {

  int minutes = ( int ) ( t / 60000L ); t -= minutes * 60000;
  int seconds = ( int ) ( t / 1000L );
  BitmapFont.drawNumber( g, minutes, 2, anchor, x, y, 0  );
  BitmapFont.drawChar( g, ':', anchor, x += fontWidth + fontWidth, y );
  BitmapFont.drawNumber( g, seconds, 2, anchor, x + fontWidth, y, 0 );

 }

 /**
  * Repaints the changing figures every frame: race time, speed, lap and rank. Small background
  * rectangles are filled first so old digits are cleared.
  */
 private void drawStatusBar( Graphics g ) {

  int posX = 2 + flagImage.width + (fontWidth);
  int trailposX = 96 - 4 * fontWidth ;
  int ypos = 2;
  int spos = ypos + fontHeight;

  g.setColor( MainMidlet.hudColor );

  // race time
  g.fillRect( trailposX, 0, fontWidth, ( fontHeight << 1 ) + 1 );
  g.fillRect( posX, ypos, 6 * fontWidth, fontHeight << 1 );
  drawTime( g, raceTime, 0, posX, ypos );

  // speedometer
  int myspeed = (int) ( ( 300L * player.speed / 45000L ) );
  // The speed drawn here was scaled on the line above as 300 * speed / 45000, so 45000 shows 300
  // and 22500 shows 150.
  BitmapFont.drawNumber( g, myspeed, 3, 0, posX, spos, 0 );

  // lap/position
  BitmapFont.drawNumber( g, (player.lap > track.laps ? track.laps : player.lap), 1, 0, trailposX, ypos, 0);
  BitmapFont.drawNumber( g, player.rank, 1, 0, trailposX, spos, 0);

 }

 /**
  * Reacts only to events sent by the canvas, choosing a loading step, race start, free or career
  * setup, or sprite release.
  */
 public void navigate( int event, int code, Object source ) {

	 if (source == Widget.canvas) {

		 switch (event) {

      case -1:
       // loading screen
       if ( code == -1 ) {

        // Code -1 loads the shared menu images; any other code starts a race on the selected
        // track.
        loadMenuImages();

       } else {

        RaceScreen.runtime.gc();
        startRace();

       }
      break;

      case 2:
       careerMode = false;
       this.selectedTrack = 0;
       loadTrackAssets();
      break;

      case 3:
      case 4:
       hudDirty = true;
      break;

      case 6:
	   releaseRaceObjects();
	  break ;

      // A new career starts at track 0 and skips loading old scores.
      case 9:
       this.selectedTrack = 0;
       careerMode = true;
          skipLoad = true;
       loadTrackAssets();
      break;
      case 10:
       byte[] r;
       // Continuing reads the next track saved by recordResults into "GPMct", or starts from 0
       // when the store is absent.
       if ( (r = loadRecord("GPMct")) != null )
        this.selectedTrack = r[ 0 ];
       else
        this.selectedTrack = 0;
       careerMode = true;
          this.skipLoad = false;
       loadTrackAssets();
      break;

     }

    }

  }

 /**
  * Ranks every car at the moment the player finishes, awards career points, updates the stored
  * best result for this track and saves career progress. It ends in state 5.
  */
 public void recordResults() {

  // The player takes the next finishing rank; cars finished earlier keep theirs.
  player.rank = ++finishCount;
  player.finishTime = raceTime;
  if ( careerMode == true )
   player.score += pointsTable[ player.rank - 1 ];

  for ( int i = 0; i < cars.length; i++ )
   if ( ( cars[ i ].finishTime == 0 ) && ( cars[ i ] != player ) ) {

    // still racing as car crossed finish line
    cars[ i ].rank = ++finishCount;
    // Unfinished cars get a time scaled from their covered distance. raceTime 100000 with length
    // 5000, 5 laps and position 20000 gives 100000 * 25000 / 20000 = 125000.
    cars[ i ].finishTime = raceTime * track.trackLength *
            track.laps / cars[ i ].position;
	if ( careerMode == true )
     cars[ i ].score += pointsTable[ cars[ i ].rank - 1 ];

   }

  // update track data
  byte[] r = new byte[ RaceScreen.countryNames.length * 3 ]; int offset;
  byte t;
  
  // Every track's three bytes are rewritten, but only the selected track may change.
  for ( int i = 0; i < RaceScreen.countryNames.length; i++ ) {

   if ( i == selectedTrack ) {
    
    t = (byte) ( raceTime / 60000);
    byte s = (byte) ( ( raceTime - t * 60000) / 1000);

    // updating position and time when the position is not worse: a better position brings its
    // time, the same position only a faster one
    if ( player.rank <= bestPositions[ selectedTrack ] || bestPositions[ selectedTrack ] == 0 ) {

     // A position of 0 means no record yet. Same rank 3 at 1:35 over 1:40 replaces the time, rank
     // 2 replaces it at any time, and rank 4 changes nothing.
     if ( t * 60 + s < bestMinutes[ i ] * 60 + bestSeconds[ i ] ||
        player.rank < bestPositions[ selectedTrack ] || bestPositions[ selectedTrack ] == 0 ) {

      bestMinutes[ i ] = t;
      bestSeconds[ i ] = s;

     }
     bestPositions[ i ] = (byte) player.rank;

    }

   }

   r[ offset = ( i * 3 ) ] = bestPositions[ i ];
   r[ offset + 1 ] = bestMinutes[ i ];
   r[ offset + 2 ] = bestSeconds[ i ];

  }


  // storing record for the own track
  saveRecord( r, "GPMh" );

  if ( careerMode == true ) {

   r = new byte[ cars.length << 1 ];
   for ( int i = 0; i < cars.length; i++ ) {

     // Scores are stored as two halves so each fits a byte: 37 becomes 18 and 19, written at the
     // car's index and index + 6.
     int h1 = cars[ i ].score >> 1;
     int h2 = cars[ i ].score - h1;
     r[ cars[ i ].index ] = ( byte ) h1;
     r[ cars[ i ].index +  cars.length ] = ( byte ) h2;

   }

   // register the race and points state
   byte[] r1 = new byte[ 1 ];
   // The saved track is the one after the race, so continuing resumes at the next track.
   r1[ 0 ] = ( byte ) selectedTrack; r1[ 0 ]++;
   saveRecord(r1, "GPMct");
   saveRecord(r, "GPMcs");

  }

  state = 5;

 }

 /**
  * Paints the whole track menu: frame, flag, country and circuit names, laps, length and best time
  * with position.
  */
 private void drawTrackMenu(Graphics g) {

  final int imageX = 5, stringX = 11, infoX = 25, infoY = 5 + 2, infoW = 85;
  final int timeX = 11 + ( "RECORD".length() + 1 ) * fontWidth, positionX = timeX + 6 * fontWidth,
    imageY = infoY, y1 = 33, stepY = 10;

  g.setClip(0, 0, 96, 65);

  // initial cleanup
  g.setColor( MainMidlet.backgroundColor );
  g.fillRect(0, 0, 96, 65);
  g.setColor( MainMidlet.frameColor );
  g.drawRect(1, 1, 96 - 3, 65 - 3);
  g.drawLine(1, 28, 96 - 2, 28);

  // track flag
  g.fillRect(imageX - 1, imageY + 1, flagImage.width + 2, flagImage.height + 2);
  flagImage.draw(g, imageX, imageY + 2);
  // game track info
  int h1, h2, h3;
  // The up and down arrows appear only when the track can be changed, that is, outside career
  // mode.
  if (!careerMode) {

   // two arrow images for up & down
   arrowImages[ 0 ].draw(g, infoW, imageY);
   arrowImages[ 1 ].draw(g, infoW, imageY + stepY);

  }
  BitmapFont.drawString(g, countryNames[ selectedTrack ], 1, infoX, imageY, 0);
  BitmapFont.drawString(g, circuitNames[ selectedTrack ], 1, infoX, imageY + stepY, 0);

  // laps
  h1 = y1;
  arrowImages[ 2 ].draw(g, imageX, h1);
  BitmapFont.drawString(g, RaceScreen.lapsLabel, 1, stringX, h1, 0);

  // track length
   h2 = h1 + stepY;
   arrowImages[ 2 ].draw( g, imageX, h2);
   BitmapFont.drawString(g, RaceScreen.lengthLabel, 1, stringX, h2, 0);

  // best time and position
   h3 = h2 + stepY;
   arrowImages[ 2 ].draw(g, imageX, h3);
   BitmapFont.drawString(g, "RECORD", 1, stringX, h3, 0);
   // Stored minutes and seconds are turned back into milliseconds for drawTime: 1 and 40 give
   // 100000.
   drawTime( g, this.bestMinutes[ this.selectedTrack ] * 60000 + this.bestSeconds[ this.selectedTrack ] * 1000, 1, timeX, h3 );

  BitmapFont.drawString(g, RaceScreen.bestLabel, 1, positionX, h3, 0);

 }

 public void loadMenuImages() {

  Widget.canvas.updateLoading(10);
  SpriteImage sx = new SpriteImage("/sem.png");
   
  // The lights sheet holds two equal halves, used by paint as the two light images.
  int hw = sx.width / 2, hh = sx.height;
  lightImages[0] = new SpriteImage(sx, 0, 0, hw, hh);
  lightImages[1] = new SpriteImage(sx, hw, 0, hw, hh);
   
  Widget.canvas.updateLoading(20);
  
  sideSprites[0] = new AnimatedSprite( "curve" );

  Widget.canvas.updateLoading(30);
  
  gameOverImage = new SpriteImage( "/gover.png" );
  gameOverImage.setAnchor( Graphics.HCENTER, Graphics.VCENTER );
  
  Widget.canvas.updateLoading(60);
  
  sideSprites[ 1 ] = new AnimatedSprite( "cart");

  Widget.canvas.updateLoading(90);
  
  sideSprites[ 0 ].setAnchor( Graphics.HCENTER, Graphics.BOTTOM );
  sideSprites[ 1 ].setAnchor( Graphics.HCENTER, Graphics.BOTTOM );
    
  Widget.canvas.updateLoading(100);
  Widget.canvas.setLoadingBar(10, 50, 96 - 20, 7, MainMidlet.frameColor, MainMidlet.kerbColor, MainMidlet.hudColor );

 }

 /**
  * Sorts cars for a table and sets its layout. Mode 0 gives race results and any other mode the
  * championship, passed to sortCars as the style, so slot 0 is sorted too.
  */
 public void prepareResults( int mode ) {
	 
  // Spacing splits the free height into 8 gaps around 7 rows. With fontHeight 6 the gap is (65 -
  // 42) / 8 = 2 and rows sit 9 pixels apart.
  tableTop = ( 65 - ( cars.length + 1 ) * fontHeight ) / ( cars.length + 2 );
  rowHeight = ( tableTop + fontHeight ) + 1;
  this.resultMode = mode;
  resultsReady = false;
  sortCars( resultMode );
  resultsReady = true;
  resultTitle = this.resultMode == 0 ? "RISULTATI GARA" : "MONDIALE";

 }

 public void drawResults(Graphics g) {

  // Draws nothing until prepareResults has finished sorting.
  if (!resultsReady) return;
	  
  g.setColor(MainMidlet.backgroundColor);
  g.setClip(0, 0, 96, 65);
  g.fillRect(0, 0, 96, 65);

  g.setColor(MainMidlet.frameColor);
  g.drawRect(1, 1, 96 - 3, 65 - 3);
  int yPos = tableTop + 1;
  BitmapFont.drawString( g, resultTitle, 1, 48,  yPos, 1 );

  // body
  yPos += rowHeight;

  int xPos = fontWidth, x2 = fontWidth * 5;

  for ( int i = 0; i < cars.length; i++) {

   // position
   String lineDriver = driverNames[ cars[ i ].index ]; // car name
   // The car with index 0 gets a highlighted row and font style 0; the rest use style 1.
   int h = cars[ i ].index == 0 ? 0 : 1;
   if ( cars[ i ].index == 0 ) {

    g.setColor(MainMidlet.playerRowColor);
    g.setClip(0, 0, 96, 65);
    g.fillRect( fontWidth - 1, yPos - 1, 96 - fontWidth - fontWidth + 1, fontHeight + 1);

   }
   BitmapFont.drawNumber( g, i + 1, 1, h, xPos, yPos, 0 );
   BitmapFont.drawString( g, lineDriver, h, xPos + 2 * fontWidth, yPos, 0 );
   // The race table shows finish times; the championship table shows right-aligned scores.
   if ( resultMode == 0 )
    drawTime( g, cars[ i ].finishTime, h, 96 - fontWidth - x2, yPos );
   else {

    BitmapFont.drawNumber( g, cars[ i ].score, 3, h, 96 - fontWidth, yPos, 2 );

   }

   yPos += rowHeight;

  }

 }

 public static boolean
  saveRecord( byte[] b, String name ) {

  RecordStore rs = null;
  try {

   // Each store holds a single record, with id 1. The first save adds it and later saves overwrite
   // it. Any failure closes the store if it was opened and returns false.
   rs = RecordStore.openRecordStore( name, true );
   if ( rs.getNumRecords() != 0 ) {
	   
    rs.setRecord( 1, b, 0, b.length );

   } else {
	   
    rs.addRecord( b, 0, b.length );

   }

   rs.closeRecordStore();
   return true;

  } catch (Exception e) {

   if ( rs != null ) try { rs.closeRecordStore(); } catch (Exception x) {}
   return false;

  }

 }

 /**
  * Returns the store's record 1, or null when the store cannot be opened or read, or holds no
  * records.
  */
 public static byte[]
  loadRecord( String name ) {

  RecordStore rs;
  byte[] b = null;
  try {

   rs = RecordStore.openRecordStore( name, false );
   if ( rs.getNumRecords() != 0 ) {

    b = rs.getRecord( 1 );

   }

   rs.closeRecordStore();

  } catch (Exception e) {}

  return b;

 }

 /**
  * Drops car sprites and the crash sprite and asks for garbage collection; the next race recreates
  * them in startRace.
  */
 public void releaseRaceObjects() {

  for ( int i = 0; i < cars.length; i++ )
   cars[ i ].sprite = null;

  Racer.crashSprite = null;
  RaceScreen.runtime.gc();

 }
 
 /**
  * Hiding during countdown or racing sends the same event that keys K5 and -6 send in those
  * states.
  */
 public void onHide() {

  if ( state == 4 || state == 3 )
   Widget.canvas.navigate(-3, 1, this);

 }

 /**
  * Marks widget, menu and HUD for repainting so the next paint redraws every part of the screen.
  */
 public void show() {

  dirty = true;
  this.needsRedraw = true;
  this.hudDirty = true;
  
 }

}
