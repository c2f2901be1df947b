package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Car entity - handles racer physics, positioning, and rendering.
 * Manages individual racer state including lane position, speed, and animation.
 */
public class Car {

	/** Current lane position. */
	public int lane;

	/** Position along the track (integer part of positionFixed). */
	public long position;

	/** Position in fixed point (10 fractional bits). */
	public long positionFixed;

	/** Current speed. */
	public long speed;

	/** Acceleration applied per elapsed millisecond. */
	public int accel;

	/** Maximum speed ceiling for this racer. */
	public long speedCap;

	/** Speed ceiling while within the visible phase range (0-56) or not far behind the player. */
	public long speedFast;

	/** Speed ceiling while outside the visible range and more than 32 behind the player. */
	public long speedSlow;

	/** Time reference used for lap timing. */
	public long lastTick;

	/** Duration of the last completed lap. */
	public long lapTime;

	/** Phase within the current track lap (0 to trackLength via modular arithmetic). */
	public int phase;

	/** Whether the racer is within the visible phase range (0-56). */
	public boolean visible;

	/** Current sprite frame row. */
	public int row;

	/** Current sprite frame column. */
	public int column;

	/** X position on screen (in pixels). */
	public int screenX;

	/** Y position on screen (in pixels). */
	public int screenY;

	/** Race lap (1-based: 1 = first lap). */
	public int lap;

	/** Finishing place, assigned when the racer finishes. */
	public int rank;

	/** Race time when this racer finished. */
	public long finishTime;

	/**
	 * Accumulated score. Incremented by points table when finished in career mode.
	 */
	public int score;

	/** Reference to parent RaceScreen for accessing track and player info. */
	public RaceScreen race;

	/** Sprite for rendering this racer. */
	public AnimatedSprite sprite;

	/** Index given at construction. */
	public int index;

	/** Current track segment the racer is in. */
	public int segment;

	/** Acceleration while the lane is within the track bounds. */
	public int speedUp;

	/** Acceleration while the lane is clamped to a track edge. */
	public int speedDown;

	public Car(RaceScreen race, int lane, long startPos, int index) {
		this.race = race;
		this.lane = lane;
		this.position = startPos;
		this.index = index;
		this.lap = 1;
		// Acceleration depends on starting position
		this.speedUp = (int) (20 + 8 * startPos);
		// With startPos 2, speedUp is 36 and speedDown is -12. From startPos 5 on, speedDown is no
		// longer negative, so clamping to an edge stops slowing the racer.
		this.speedDown = (int) (-20 + 4 * startPos);
		// Speed limits depend on starting position; the slow one has a random component
		this.speedFast = 34000 + RaceScreen.startDelay + 1000L * startPos;
		this.speedSlow = 40000 - RaceScreen.randomInt(25 * 200)
				+ 1000L * startPos;
		// positionFixed stores position in fixed-point (>> 10)
		this.positionFixed = 22 + 4 * startPos << 10;
		// lastTick initialized to current time
		this.lastTick = System.currentTimeMillis();
	}

	public void advance(long elapsedMs) {
		if (this.speed >= 0) {
			this.positionFixed += this.speed * elapsedMs >> 10;
		}
		this.position = this.positionFixed >> 10;
		// Java's % keeps the sign of the dividend, so adding trackLength and taking % again keeps
		// phase in 0..trackLength-1. With trackLength 100 and a difference of -5: -5 % 100 = -5,
		// then +100 gives 95.
		this.phase = (int) (((this.position - RaceScreen.cameraPosition) % this.race.track.trackLength + this.race.track.trackLength) % this.race.track.trackLength);
		if (this.phase >= 0 && this.phase <= 56) {
			this.speedCap = this.speedFast;
			this.visible = true;
		} else {
			if (this.position < this.race.player.position - 32) {
				this.speedCap = this.speedSlow;
			} else {
				this.speedCap = this.speedFast;
			}
			this.visible = false;
		}
		// Each segment spans two position units, and the index wraps to the start of
		// segmentLanes.
		this.segment = (int) (this.position / 2) % this.race.track.segmentLanes.length;
		int segLane = this.race.track.segmentLanes[this.segment];
		int halfWidth = 20;
		int lowerTrack = segLane - halfWidth;
		int upperTrack = segLane + halfWidth;
		if (this.lane < lowerTrack) {
			this.lane = lowerTrack;
			this.accel = this.speedDown;
		} else if (this.lane > upperTrack) {
			this.lane = upperTrack;
			this.accel = this.speedDown;
		} else {
			this.accel = this.speedUp;
		}
		int nextSegment = (this.segment + 1) % this.race.track.segmentLanes.length;
		int nextLane = this.race.track.segmentLanes[nextSegment];
		this.column = sprite.columns >> 1;
		if (RaceScreen.state == 4)
			this.column += nextLane - segLane >> 1;
		if (this.visible) {
			int NUM_SPRITE_ROWS = 24;
			// Row selection depends on phase
			int framesPerRow = NUM_SPRITE_ROWS / (sprite.rows - 1);
			this.row = (this.phase - RaceScreen.cameraDistance + (framesPerRow >> 1))
					/ framesPerRow;
			if (this.row < 0)
				this.row = 0;
			else if (this.row >= sprite.rows)
				this.row = sprite.rows - 1;
			// Rows are flipped, so the smallest phase uses the last row.
			this.row = sprite.rows - 1 - this.row;
			if (this.column < 0)
				this.column = 0;
			else if (this.column >= sprite.columns)
				this.column = sprite.columns - 1;
			sprite.setFrameAt(this.column, this.row);
			this.screenX = 48 + RaceScreen.fixedRatio(this.lane - this.race.player.lane, this.phase);
			this.screenY = RaceScreen.hudHeight + RaceScreen.fixedRatio(RaceScreen.cameraHeight - this.race.track.segmentHeights[this.segment], this.phase);
		} else {
			// Off the visible range, the lane snaps to the track edge on the opposite side of the
			// centre from the player.
			if (this.race.player.lane >= this.race.track.segmentLanes[this.race.player.segmentIndex])
				this.lane = lowerTrack;
			else
				this.lane = upperTrack;
		}
		this.speed += this.accel * elapsedMs;
		if (this.speed > this.speedCap)
			this.speed = this.speedCap;
		else if (this.speed < 0) {
			this.speed = 0;
			// Zeroing accel as well keeps the speed at 0 until the next call sets accel again.
			this.accel = 0;
		}
		// Lap stays 1 while position is below trackLength.
		int currentLap = (int) (this.position / this.race.track.trackLength) + 1;
		if (currentLap != this.lap) {
			this.lapTime = RaceScreen.raceTime - this.lastTick;
			this.lastTick = RaceScreen.raceTime;
			this.lap = currentLap;
			// Lap reaches laps + 1 once all laps are done. finishCount is incremented
			// before it is read, so the first finisher gets rank 1 and pointsTable index 0.
			if (this.lap == this.race.track.laps + 1) {
				this.rank = ++RaceScreen.finishCount;
				this.finishTime = RaceScreen.raceTime;
				if (this.race.careerMode)
					this.score += RaceScreen.pointsTable[this.rank - 1];
			}
		}
	}

	public void paint(Graphics g) {
		// Drawn only within the visible phase range and up to the last drawn segment
		if (this.visible && this.segment <= TrackRenderer.tableOffset
				+ TrackRenderer.horizonIndex)
			this.sprite.draw(g, this.screenX, this.screenY);
	}

	/**
	 * Compare this racer with another.
	 *
	 * <p>The comparison type is determined by the {@code compareType} parameter:
	 * <ul>
	 *   <li>1: true if this racer's position is lower
	 *   <li>0: true if this racer's rank is higher
	 *   <li>Otherwise: true if this racer's score is lower
	 * </ul>
	 *
	 * @param other The racer to compare against
	 * @param compareType Comparison mode: 1 (position), 0 (rank), or else (score)
	 * @return the result of the selected comparison
	 */
	public boolean isBefore(Car other, int compareType) {
		if (compareType == 1) {
			return this.position < other.position;
		} else if (compareType == 0) {
			return this.rank > other.rank;
		}
		// Equal values give false in every mode.
		return this.score < other.score;
	}
}
