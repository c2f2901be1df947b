package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Renders the track, horizon and background. Also contains the lookup tables
// for a road segment's position and directional lateral extremes.
public class TrackRenderer {

   // Geometry data of the track.
   public int         trackLength;
   public int         laps;
   public int[]       segmentLanes;
   public int[]       segmentHeights;
   public int[]       leftObjects;
   public int[]       rightObjects;

   // Useful lookup tables holding the positions of a road segment.
   public int[]       leftX          = new int [25];
   public int[]       leftInnerX     = new int [25];
   public int[]       rightX         = new int [25];
   public int[]       rightInnerX    = new int [25];
   public int[]       screenY        = new int [25];

   // This table holds the width of each segment from
   // the perspective of the viewer.
   public  int[]       segmentWidths     = new int [52];

   // These tables hold snapshot data of the trackside objects.
   public int[]       leftSpriteX    = new int [25];
   public int[]       rightSpriteX   = new int [25];
   public int[]       leftSpriteY    = new int [25];
   public int[]       rightSpriteY   = new int [25];
   public AnimatedSprite[]  leftSprites    = new AnimatedSprite [25];
   public AnimatedSprite[]  rightSprites   = new AnimatedSprite [25];

   // Values shared by the update and paint passes.
   public static int  tableOffset;
   public static int  horizonY;
   public static int  horizonIndex;

   public SpriteImage trackImage;
   public SpriteImage retImage;
   public RaceScreen game;

   public TrackRenderer (RaceScreen game) {

      // Set the game external reference.
      this.game = game;

      // Load the track and horizon image, as well as the track sections' geometry.
      try {
         retImage = new SpriteImage ("/ret.png");
         loadTrackData();
         trackImage = new SpriteImage ("/trackb.png");
         Widget.canvas.updateLoading (70);
      }
      catch (IOException caughtIOE) {
         // Ignore unavailable file errors.
      }
    
      // Fill the table with reading conversions to screen coordinates.
      for (int index = 0; index < segmentWidths.length; index ++)
         segmentWidths [index] = RaceScreen.fixedRatio (40, index);
    
      // Store the track length and the number of laps.
      trackLength = segmentLanes.length << 1;
      laps = RaceScreen.lapCounts [game.selectedTrack];

   }

   // Recalculates the important segment-specific data,
   // as well as the position of some objects next to the track.
   public void updatePositions() {

      // Reading optimization.
      final AnimatedSprite sideSprites[] = game.sideSprites;
      final int staticMod;
      final int mod;

      // Calculate the first segment from the current view position;
      // odd positions shift the distance by one.
      staticMod = (int) (RaceScreen.cameraPosition % 2);
      mod = segmentLanes.length;
      tableOffset = ((int) (RaceScreen.cameraPosition / 2)) % mod;
      int position = (int) (RaceScreen.cameraPosition + 2);

      // 25 segments, each two position units further than the previous one, with index 0 nearest.
      for (int index = 0; index < 25; index ++, position += 2) {

         // Calculate next segment's common positions.
         final int distance = (int) (position - RaceScreen.cameraPosition - staticMod);
         final int segmentIndex = (tableOffset + index) % mod;
         final int initialX = 48 + RaceScreen.fixedRatio (segmentLanes [segmentIndex] - game.player.lane, distance);
         final int width = segmentWidths [distance], innerOffset = width >> 3;
         final int segY = RaceScreen.hudHeight + RaceScreen.fixedRatio (RaceScreen.cameraHeight - segmentHeights [segmentIndex], distance);

         leftX [index] = initialX - width;
         rightX [index] = initialX + width;
         leftInnerX [index] = leftX [index] + innerOffset;
         rightInnerX [index] = rightX [index] - innerOffset;
         screenY [index] = segY;

         // If the segment has a left side object, calculate
         // the sprite's data and its scale.
         int spriteOffset = 0;
         int nextScale = -1;
         int sideObject;
         if ((sideObject = leftObjects [segmentIndex]) != -1) {

            final int scale;
            // Distance maps to a sprite row from 3 down to 0. Distance 2 gives (99 - 4) / 25 = 3,
            // distance 24 gives 2, and distance 48 or more gives 0 because integer division
            // truncates toward zero.
            nextScale = scale = (99 - 99 * distance / 48) / 25;

            // Two-column sprites use column 1 on the left side; the right side always uses column
            // 0.
            if (sideSprites [sideObject].columns == 2)
               spriteOffset = 1;

            leftSprites [index] = new AnimatedSprite (sideSprites [sideObject]);
            leftSprites [index].setFrameAt (spriteOffset, scale);
            leftSpriteX [index] = leftX [index] - innerOffset - (leftSprites [index].getFrameWidth() >> 1);
            leftSpriteY [index] = segY;

         }
         else
            leftSprites [index] = null;

         // If the segment has a right side object, calculate
         // the sprite's data and its scale.
         spriteOffset = 0;
         if ((sideObject = rightObjects [segmentIndex]) != -1) {

            // Reuses the left-side scale so both objects in a segment share one size.
            if (nextScale == -1)
               nextScale = (99 - 99 * distance / 48) / 25;

            rightSprites [index] = new AnimatedSprite (sideSprites [sideObject]);
            rightSprites [index].setFrameAt (spriteOffset, nextScale);
            rightSpriteX [index] = rightX [index] + innerOffset
                                                  + (rightSprites [index].getFrameWidth() >> 1);
            rightSpriteY [index] = segY;

         }
         else
            rightSprites [index] = null;

      }

   }

   // Renders the background, horizon and interior sections of the track
   // as well as the trackside objects.
   public void paint (Graphics g) {

      // Find the segment that is closest to the horizon.
      horizonIndex = 25;
      horizonY = Integer.MAX_VALUE;

      for (int index = 0; index < 25; index ++) {
         if (screenY [index] < horizonY) {
            horizonY = screenY [index];
            horizonIndex = index;
         }
      }

      // Draw the track at the proper offset in order to preserve infinity.
      final int trackWidth = trackImage.width;
      int scrollOffset, yOffset;
      // Java's % keeps the sign of the dividend, so the offset can be negative. The second copy
      // below fills the gap on whichever side of the 96-pixel-wide screen is uncovered.
      trackImage.draw (g,
                   (scrollOffset = (48 - game.player.lane - (trackWidth >> 1)) % trackWidth),
                   (yOffset = RaceScreen.gaugeY));
      if (scrollOffset > 0)
         trackImage.draw (g, scrollOffset - trackWidth, yOffset);
      else if (scrollOffset + trackWidth < 96)
         trackImage.draw (g, scrollOffset + trackWidth, yOffset);

      // Render the sky and the horizon segment.
      g.setClip (0, 0, 96, RaceScreen.screenHeight);
      final int minY = yOffset + trackImage.height;
      // The horizon image sits at the horizon row, but no lower than the bottom of the track
      // image.
      retImage.draw (g, 0, horizonY > minY ? minY : horizonY);

      // Draw the segments starting from the closest to the horizon towards
      // the closest to the player. Their initial positions are calculated
      // beforehand, and the screen borders are taken in mind.
      int segmentY = 0;
      // Each pass fills the strip between segment index and the nearer segment index - 1. It runs
      // far to near, so index 0 is only ever the near edge.
      for (int index = horizonIndex; index > 0; index --) {

         // Keep reading optimizations.
         final int segY1 = screenY [index - 1];
         final int segY2 = screenY [index];
         final int vertDist = segY1 - segY2;
         long positionL, lengthLs, lengthRs, innerLengthLs, innerLengthRs;
         // The edges use 16.16 fixed point so the per-row slopes keep their fractions.
         final long originXL = (leftX [index] << 16);
         final long originXR = (rightX [index] << 16);
         final long innerOriginXL = (leftInnerX [index] << 16);
         final long innerOriginXR = (rightInnerX [index] << 16);

         // Calculate the screen increment in accordance to the vertical distance between segments.
         if (vertDist != 0) {
            lengthLs = (long) ((leftX [index - 1] << 16)
                                          - (leftX [index] << 16)) / vertDist;
            lengthRs = (long) ((rightX [index - 1] << 16)
                                          - (rightX [index] << 16)) / vertDist;
            innerLengthLs = (long) ((leftInnerX [index - 1] << 16)
                                          - (leftInnerX [index] << 16)) / vertDist;
            innerLengthRs = (long) ((rightInnerX [index - 1] << 16)
                                          - (rightInnerX [index] << 16)) / vertDist;
         }
         else {
            lengthLs = lengthRs = 0;
            innerLengthLs = innerLengthRs = 0;
         }

         positionL = originXL;
         long positionR = originXR;
         long innerLeft = innerOriginXL;
         long innerRight = innerOriginXR;

         // Refresh our other reading optimizations.
         final int colorIndex = (tableOffset + index) % 5;
         final boolean parityP = colorIndex < 3;
         // The two segments whose wrapped index is 0 or 1 get the black start marking.
         final boolean endP = ((tableOffset + index) % segmentLanes.length) == 0;
         final boolean startP = ((tableOffset + index) % segmentLanes.length) == 1;

         for (int y = segY2; y <= segY1 && y < RaceScreen.screenHeight; y ++) {

            // Draw each screen row only once.
            if (y != segmentY) {
      
               segmentY = y;
      
               final int left2 = (int) (positionL >> 16);
               final int right2 = (int) (positionR >> 16);
               final int left3 = (int) (innerLeft >> 16);
               final int right3 = (int) (innerRight >> 16);
               
               // Don't draw lines over the screen edges.
               int lefts = left2;
               int rights = right2;
               int lefts2 = left3;
               int rights2 = right3;
               // Clamps the spans to the 0..96 screen width; the checks below skip spans that lie
               // wholly off screen.
               if (lefts < 0) lefts = 0;
               if (rights > 96) rights = 96;
               if (lefts2 < 0) lefts2 = 0;
               if (rights2 > 96) rights2 = 96;
      
               if (parityP) {
                  g.setColor (MainMidlet.roadColor);
                  if (lefts < 96 && rights > 0)
                     g.drawLine (lefts, y, rights, y);
               }
               else {
                  g.setColor (MainMidlet.kerbColor);
                  if (lefts < 96 && lefts2 > 0)
                     g.drawLine (lefts, y, lefts2, y);
                  if (rights2 < 96 && rights > 0)
                     g.drawLine (rights2, y, rights, y);
      
                  g.setColor (MainMidlet.roadColor);
                  if (lefts2 < 96 && rights2 > 0)
                     g.drawLine (lefts2, y, rights2, y);
               }

               // Mark the track's start segments with a black line.
               if (endP || startP) {
                  g.setColor (0);
                  g.drawLine (lefts2, y, rights2, y);
               }
      
               // Calculate new values for the next line.
               positionL += lengthLs;
               positionR += lengthRs;
               innerLeft += innerLengthLs;
               innerRight += innerLengthRs;
      
            }

         }

      }

      // Mark the horizon segment with the appropriate color.
      g.setColor (MainMidlet.horizonColor);
      g.drawLine (0, horizonY, 96, horizonY);

      // Draw the various objects next to the track beginning with the closest
      // to the horizon and coming up closer to the player.
      for (int index = horizonIndex; index > 0; index --) {
         if (leftSprites [index] != null) {
            leftSprites [index].draw (g, leftSpriteX [index], leftSpriteY [index]);
         }
         if (rightSprites [index] != null) {
            rightSprites [index].draw (g, rightSpriteX [index], rightSpriteY [index]);
         }
      }
    
   }

   // Reads the track sections from resource files and fills
   // the segment lane and side object tables.
   public void loadTrackData() throws IOException {

      // Reserve space for the segments.
      final int totalSegments = RaceScreen.segmentCounts [game.selectedTrack];
      // Sections are written in sequence into these arrays, so their lengths must not add up to
      // more than totalSegments.
      segmentLanes = new int [totalSegments];
      segmentHeights = new int [totalSegments];
      leftObjects = new int [totalSegments];
      rightObjects = new int [totalSegments];

      // Traverse the datafiles.
      final Class c = Runtime.getRuntime().getClass();
      DataInputStream in;
      int progress = 20;
      int i = 0;
      for (int z = 0; z < RaceScreen.trackRoutes [game.selectedTrack].length; z ++) {

         // Open the next track section.
         in = new DataInputStream (c.getResourceAsStream ("/" + RaceScreen.trackRoutes [game.selectedTrack] [z]));
         // Section layout: a short count, a signed byte with the first position, count - 1 signed
         // byte deltas, then count bytes of side objects.
         final int trackPieceLength = in.readShort();

         // Read the first segment lane.
         int offset = in.readByte();
         // Stored positions are doubled.
         segmentLanes [i] = offset << 1;

         // Read the remaining segment lanes, stored as deltas.
         int j = i;
         while (++ j < i + trackPieceLength) {
            offset += in.readByte();
            segmentLanes [j] = offset << 1;
         }

         // Update the progress bar.
         Widget.canvas.updateLoading (++ progress);

         // Read and assign the side objects.
         for (j = i; j < i + trackPieceLength; j ++) {
            int trackSide = in.readByte();
            // The low nibble is the right object and the high nibble the left, each minus one, so
            // 0 means none. For example 0x21 gives left 1 and right 0.
            rightObjects [j] = (trackSide & 0x0F) - 1;
            leftObjects [j] = (trackSide >> 4) - 1;
         }

         // Move on to the next free slot.
         i += trackPieceLength;
         
         // Update the progress bar.
         in.close();
         // The bar advances two steps per section, starting at 21.
         Widget.canvas.updateLoading (++ progress);
      }

   }
    
}
