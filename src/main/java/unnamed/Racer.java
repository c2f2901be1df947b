package unnamed;

import javax.microedition.lcdui.Graphics;

// A steerable car with drag, collisions and crash recovery.
public class Racer extends Car {

   // Steering variables.
   public long steerSpeed; // The angular speed of the steering.
   public long steerTargetSpeed; // How hard to steer.
   public long steerX; // The lateral position in fixed-point notation.
   public long nextPositionFixed;
   public long nextSteerX;

   // Track-related variables.
   public int  roadLane;
   public long trackPos; // The current position on the track.
   public int  trackLength; // The track length.
   public int  segmentIndex;
   public int  nextLane;

   // Angular speed data.
   public int  baseDrag;   // The natural deceleration factor.
   public int  dragRate;   // The rate at which the deceleration
                            // will increase with the speed.
   public int  crashTimer = 5000; // The current collision animation.
   public int  animFrame;

   // Sprite shown while the car recovers from a crash.
   public static AnimatedSprite crashSprite;

   // Places the car on the track.
   public Racer (RaceScreen game, int lane, long startPos, int index) {

      // Call superclass constructor to tie things up.
      super (game, lane, startPos, index);

      // Place the car at its fixed screen position.
      screenX = 48 + RaceScreen.fixedRatio (0, RaceScreen.cameraDistance);
      screenY = RaceScreen.hudHeight + RaceScreen.fixedRatio (20, RaceScreen.cameraDistance);
      // Longitudinal and lateral positions keep 10 fractional bits.
      positionFixed = startPos << 10;
      steerX = lane << 10;

      // Retrieve some important track data.
      trackLength = game.track.trackLength;

   }

   // Updates the car's position and, if required, its sprite.
   public void advance (long delta) {

      // Fix the steering angles and drawing position.
      nextPositionFixed = positionFixed;
      nextSteerX = steerX;

      // Calculate the position according to the car speed.
      if (speed > 0)
         nextPositionFixed += (speed * delta) >> 10;

      // Move sideways according to the steering speed.
      if (column != sprite.columns >> 1)
         nextSteerX += steerSpeed * delta / 800;

      // Represent the result using the fixed-point notation.
      trackPos = nextPositionFixed >> 10;
      nextLane = (int) (nextSteerX >> 10);

      // Update the current segment.
      segmentIndex = (int) (trackPos / 2 - 1) % race.track.segmentLanes.length;
      roadLane = race.track.segmentLanes [segmentIndex];

      // Decide if the car will hit a side object.
      final int hLimit = 40;
      final int lLimit = roadLane - hLimit;
      final int rLimit = roadLane + hLimit;
      final int dLimit = 20;
      final int lCritical = lLimit - dLimit;
      final int rCritical = rLimit + dLimit;
      final int hCriticalL = lCritical - hLimit;
      final int hCriticalR = rCritical + hLimit;
      boolean offRoadP = false;
      if (nextLane < lLimit) {
         offRoadP = true;
         if (lane < hCriticalL || (lane > lCritical && race.track.leftObjects [segmentIndex] != -1)) {

            // Play the crash animation.
            if (crashTimer == 5000) {
               crashTimer = 0;
            }

         }
      }
      else if (nextLane > rLimit) {
         offRoadP = true;
         if (lane > hCriticalR || (lane < rCritical && race.track.rightObjects [segmentIndex] != -1)) {

            // Play the crash animation.
            if (crashTimer == 5000) {
               crashTimer = 0;
            }

         }
      }

      // Off the road the drag grows faster with the speed.
      if (offRoadP) {
         dragRate = 100;
         baseDrag = 10;
      }
      else {
         dragRate = 15;
         baseDrag = 10;
      }

      // Handle collisions with the other cars.
      boolean changingLaneP = false;
      // Element 0 is skipped. Only the first overlapping car is handled, because of the break.
      for (int index = 1; index < RaceScreen.cars.length; index ++) {

         // Read useful variables.
         final Car nextRacer = RaceScreen.cars [index];
         final int collLane = nextRacer.lane - nextLane;
         final int collPosition = (int) (nextRacer.position % trackLength
               - trackPos % trackLength);

         // Determine if the other car overlaps this one.
         if (Math.abs (collLane) < 6 && Math.abs (collPosition) < 3) {

            // Push this car sideways away from the other one,
            // and halve the speed if the other car is ahead.
            steerX = nextSteerX + ((collLane > 0
                  ? - speed : speed) >> 2);
            lane = (int) (steerX >> 10);
            changingLaneP = true;
            if (collPosition > 0)
               speed >>= 1;
            break;

         }

      }

      // If we do not need to depart from the previous position
      // on the same lane, restore them.
      if (!changingLaneP) {
         positionFixed = nextPositionFixed;
         steerX = nextSteerX;
         position = trackPos;
         lane = nextLane;
      }

      // Place the camera behind and above the car, for drawing.
      RaceScreen.cameraHeight = race.track.segmentHeights [segmentIndex] + 20;
      RaceScreen.cameraPosition = position - RaceScreen.cameraDistance;
      // Maps steerSpeed from -90000..90000 onto the columns. With 3 columns, 0 gives column 1, and
      // 90000 gives 3, which is clamped to 2.
      column = (int) ((steerSpeed + 90000) / (180000 / sprite.columns));
      if (column >= sprite.columns)
         column = sprite.columns - 1;
      sprite.setFrameAt (column, sprite.rows - 1);

      // Update the car's speed using the appropriate acceleration
      // and deceleration factors.
      final long calculatedDrag = baseDrag + (speed * dragRate) / 45000;
      speed += delta * (accel - calculatedDrag);
      if (speed > 45000)
         speed = 45000;
      else if (speed < 0)
         speed = 0;

      // Update the various stearing speed counters.
      if (steerSpeed > steerTargetSpeed) {
         // Steering ramps toward the target by 300 per time unit without overshooting it.
         steerSpeed -= 300 * delta;
         if (steerSpeed < steerTargetSpeed) steerSpeed = steerTargetSpeed;
      }
      else if (steerSpeed < steerTargetSpeed) {
         steerSpeed += 300 * delta;
         if (steerSpeed > steerTargetSpeed) steerSpeed = steerTargetSpeed;
      }
      if (speed == 0)
         steerSpeed = 0;

      // Lap tracking.
      final int lapCount;
      // Results are recorded once the lap number passes the configured lap count.
      if ((lapCount = ((int) (position / trackLength) + 1)) != lap) {
         lapTime = RaceScreen.raceTime - lastTick;
         lastTick = RaceScreen.raceTime;
         lap = lapCount;
         if (lap == race.track.laps + 1)
            race.recordResults();
      }
      
      // Vary sprite according to the collision counter if the car is hit.
      if (crashTimer < 5000) {
         // Faster cars run through the crash animation sooner. Above 4000 the car is recentred and
         // stopped, and animFrame cycles 0..2 every 800 units.
         crashTimer += (speed / 6000 + 2) * delta;
         if (crashTimer > 4000) {
            steerX = roadLane << 10;
            crashTimer = 5000;
            speed = 0;
            accel = 0;
         }
         animFrame = (crashTimer / 800) % 3;
      }

   }

   // Renders the car with the appropriate sprite and, optionally, animation.
   public void paint (Graphics g) {

      if (crashTimer < 5000) {
         crashSprite.setFrame (animFrame);
         crashSprite.draw (g, screenX, screenY);
      }
      else
         sprite.draw (g, screenX, screenY);

   }

   // Starts steering to the left.
   public void steerLeft() {
      // Reversing direction restarts the ramp from zero.
      if (steerTargetSpeed > 0)
         steerSpeed = 0;
      steerTargetSpeed = -90000;
   }

   // Starts steering to the right.
   public void steerRight() {
      if (steerTargetSpeed < 0)
         steerSpeed = 0;
      steerTargetSpeed = 90000;
   }

   // Stops steering.
   public void steerStraight() {
      steerTargetSpeed = 0;
   }

}
