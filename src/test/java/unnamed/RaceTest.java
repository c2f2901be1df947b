/*
 * Tests a free race chosen as the first main-menu item: track choice, start lights, driving,
 * pause, results and the saved track record. Most tests start a race through Phone's helpers. They
 * then move cars with place, set fields such as raceTime or finishCount, and call advance or
 * recordResults directly, so each rule is checked with known numbers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A free race: "Gara Libera" from the main menu. */
public class RaceTest extends Phone {

	@Test
	public void trackChoiceBrowsesTheSixteenTracksAndWraps() throws Exception {
		menuItem(0);
		assertEquals(2, get(race, "state"));
		assertEquals(0, get(race, "selectedTrack"));
		assertEquals("GIRI   5", get(race, "lapsLabel"));
		assertEquals("LUNGH. 5303", get(race, "lengthLabel"));
		// Up from track 0 wraps to 15, the last of sixteen; -2 steps forward, and so does 56.
		key(50);
		assertEquals(15, get(race, "selectedTrack"));
		assertEquals("GIRI   4", get(race, "lapsLabel"));
		assertEquals("LUNGH. 5864", get(race, "lengthLabel"));
		key(-2);
		assertEquals(0, get(race, "selectedTrack"));
		key(56);
		assertEquals(1, get(race, "selectedTrack"));
		assertEquals("[0]", get(race, "bestLabel"));
	}

	@Test
	public void aStartedRaceLoadsItsTrackAndCountsDown() throws Exception {
		menuItem(0);
		key(56);
		key(53);
		waitForLoading();
		int[] lights = new int[4];
		for (int i = 0; i < 50 && (Integer) get(race, "state") == 3; i++) {
			tick(100);
			// startLight is read once per 100 ms tick while the lights run, so each count is a
			// number of tenths of a second.
			if ((Integer) get(race, "state") == 3) lights[(Integer) get(race, "startLight")]++;
		}
		// The lights count from -800 ms: none lit for 1.6 s, then one more each 0.8 s.
		assertArrayEquals(new int[] { 15, 8, 8, 8 }, lights);
		assertEquals(4, get(race, "state"));
		Object track = get(race, "track");
		// Malaysia's route: sections 1, 5, 5, 7 and 6.
		assertEquals(570, ((int[]) get(track, "segmentLanes")).length);
		assertEquals(5, get(track, "laps"));
		assertEquals(6, cars().length);
	}

	@Test
	public void theCarAcceleratesBrakesSteersAndCrashesFarOffTheRoad() throws Exception {
		menuItem(0);
		startRace();
		Object player = get(race, "player"), cars[] = cars();
		// The others far ahead, out of the way.
		for (int i = 1; i < cars.length; i++) place(cars[i], 400 + 20 * i);
		key(50);
		for (int i = 0; i < 10; i++) tick(150);
		long fast = (Long) get(player, "speed");
		assertTrue(fast > 15000);
		// Key 56 brakes; releasing it sets accel back to 25.
		key(56);
		tick(150);
		assertTrue((Long) get(player, "speed") < fast);
		call(canvas, "keyReleased", 56);
		assertEquals(25, get(player, "accel"));
		int lane = (Integer) get(player, "lane");
		// Key 52 steers toward lower lanes; held, it takes the player off the road until
		// crashTimer starts falling from 5000.
		key(52);
		for (int i = 0; i < 3; i++) tick(150);
		assertTrue((Integer) get(player, "lane") < lane);
		for (int i = 0; i < 20 && (Integer) get(player, "crashTimer") == 5000; i++) tick(150);
		assertTrue((Integer) get(player, "crashTimer") < 5000);
		call(canvas, "keyReleased", 52);
		// Once crashTimer has climbed back to 5000, the crash is over and the car stands still.
		for (int i = 0; i < 40 && (Integer) get(player, "crashTimer") < 5000; i++) tick(150);
		assertEquals(0L, get(player, "speed"));
		int road = (Integer) get(player, "roadLane");
		tick(150);
		// One tick later the player is back within 40 of roadLane.
		assertTrue(Math.abs((Integer) get(player, "lane") - road) <= 40);
	}

	@Test
	public void aCarMetPushesThePlayerAsideAndHalvesItsSpeedWhenAhead() throws Exception {
		menuItem(0);
		startRace();
		Object player = get(race, "player"), other = cars()[1];
		place(player, 200);
		set(player, "speed", 40000L);
		// The first advance sets the player's derived state at 200 before the other car is put on
		// the same lane one unit ahead.
		call(player, "advance", 1L);
		set(other, "lane", get(player, "lane"));
		set(other, "position", 201L);
		call(player, "advance", 1L);
		assertNotEquals(get(other, "lane"), get(player, "lane"));
		// Half of 40000 is 20000; the bound leaves room for one millisecond of acceleration.
		assertTrue((Long) get(player, "speed") < 21000);
	}

	@Test
	public void pauseContinuesHelpsAndAbandons() throws Exception {
		menuItem(0);
		startRace();
		Object menu = get(canvas, "menu"), player = get(race, "player");
		key(50);
		tick(150);
		// Key 53 during the race opens the shared menu as menu 1, the pause menu, and raceTime
		// stops while that menu is open.
		key(53);
		assertSame(menu, get(canvas, "overlay"));
		assertEquals(1, get(menu, "selectedMenu"));
		long position = (Long) get(player, "position"), time = (Long) get(race, "raceTime");
		tick(150);
		assertEquals(time, get(race, "raceTime"));
		// Aiuto, then back to the pause menu.
		key(56);
		key(53);
		assertEquals("HelpScreen", get(canvas, "overlay").getClass().getSimpleName());
		key(53);
		assertSame(menu, get(canvas, "overlay"));
		assertEquals(1, get(menu, "selectedMenu"));
		// Continua: the race goes on from where it was.
		key(53);
		assertNull(get(canvas, "overlay"));
		assertEquals(position, get(player, "position"));
		tick(150);
		assertTrue((Long) get(race, "raceTime") > time);
		// A hidden canvas pauses too; Abbandona returns to the cover.
		call(canvas, "hideNotify");
		assertSame(menu, get(canvas, "overlay"));
		// Up from Continua reaches Abbandona.
		key(50);
		key(53);
		assertNull(get(canvas, "overlay"));
		assertEquals(0, get(canvas, "state"));
	}

	@Test
	public void aRaceDrivenToTheEndShowsTheFinishThenTheResultsThenTheCoverAndKeepsTheRecord() throws Exception {
		menuItem(0);
		((byte[]) get(race, "bestPositions"))[0] = 0; // No record yet for this track.
		startRace();
		driveToTheFinish();
		int rank = (Integer) get(get(race, "player"), "rank");
		key(53);
		assertEquals(6, get(race, "state"));
		assertEquals("RISULTATI GARA", get(race, "resultTitle"));
		Object[] cars = cars();
		for (int i = 0; i < cars.length; i++) {
			// After the results screen, the cars array is in rank order.
			assertEquals(i + 1, get(cars[i], "rank"));
			assertTrue((Long) get(cars[i], "finishTime") > 0);
		}
		key(53);
		assertEquals(0, get(canvas, "state"));
		byte[] saved = (byte[]) call(race, "loadRecord", "GPMh");
		assertEquals(rank, saved[0]);
		// A restarted game reads the record back for the track choice.
		race = race.getClass().getConstructor(int.class, int.class, int.class, int.class).newInstance(0, 0, 96, 65);
		call(race, "navigate", 2, 0, canvas);
		assertEquals("[" + rank + "]", get(race, "bestLabel"));
	}

	@Test
	public void theRankShownInTheRaceCountsTheCarsAheadWithTiesToThePlayer() throws Exception {
		menuItem(0);
		startRace();
		Object player = get(race, "player"), cars[] = cars();
		// On a straight of the first track: two ahead, one level, two behind.
		place(player, 650);
		long[] at = { 720, 700, 650, 600, 580 };
		for (int i = 1; i < cars.length; i++) {
			place(cars[i], at[i - 1]);
			set(cars[i], "lane", -20);
		}
		tick(1);
		// Two cars are ahead and the player is counted after them, while the car level at 650
		// counts behind, giving rank 3.
		assertEquals(3, get(player, "rank"));
	}

	@Test
	public void atTheFinishTheCarsStillRacingRankAfterThePlayerWithTimesByTheirDistance() throws Exception {
		menuItem(0);
		startRace();
		Object player = get(race, "player"), cars[] = cars();
		set(race, "finishCount", 1);
		set(cars[1], "rank", 1);
		set(cars[1], "finishTime", 250000L);
		long[] at = { 5000, 4000, 3000, 2700 };
		for (int i = 2; i < cars.length; i++) place(cars[i], at[i - 2]);
		set(race, "raceTime", 270000L);
		call(race, "recordResults");
		assertEquals(5, get(race, "state"));
		// One car has already finished, so the player is second and takes the current raceTime.
		assertEquals(2, get(player, "rank"));
		assertEquals(270000L, get(player, "finishTime"));
		// The car at 5000 gets 270000 * 5400 / 5000 = 291600 ms; cars farther along get smaller
		// times, so the ranks follow distance.
		for (int i = 2; i < cars.length; i++) {
			assertEquals(i + 1, get(cars[i], "rank"));
			// Five laps of 1080: the time the car would take at its pace so far.
			assertEquals(270000L * 1080 * 5 / at[i - 2], get(cars[i], "finishTime"));
		}
		assertEquals(250000L, get(cars[1], "finishTime"));
	}

	@Test
	public void theTrackRecordKeepsTheBestPositionWithItsFastestTime() throws Exception {
		menuItem(0);
		startRace();
		byte[] best = (byte[]) get(race, "bestPositions"), minutes = (byte[]) get(race, "bestMinutes"),
				seconds = (byte[]) get(race, "bestSeconds");
		best[0] = 2;
		minutes[0] = 4;
		seconds[0] = 30;
		// 200000 ms is 3 min 20 s; finishing 3rd is worse than the stored 2nd, so 4:30 stays.
		assertArrayEquals(new byte[] { 2, 4, 30 }, finishAt(3, 200000));
		assertArrayEquals(new byte[] { 2, 3, 20 }, finishAt(2, 200000));
		// At the same position a slower time is not kept, and a faster one is, whatever its seconds.
		assertArrayEquals(new byte[] { 2, 3, 20 }, finishAt(2, 230000));
		// 170000 ms is 2:50, faster than 3:20, so it is kept although 50 is more than 20.
		assertArrayEquals(new byte[] { 2, 2, 50 }, finishAt(2, 170000));
		// A better position brings its own time.
		assertArrayEquals(new byte[] { 1, 4, 0 }, finishAt(1, 240000));
	}

	/** Finishes the race at this rank and time, and reads back the first track's record. */
	static byte[] finishAt(int rank, long time) throws Exception {
		set(race, "raceTime", time);
		set(race, "finishCount", rank - 1);
		// With rank - 1 cars counted as finished, recordResults puts the player at that rank; the
		// first three bytes of the record are position, minutes and seconds.
		call(race, "recordResults");
		return Arrays.copyOf((byte[]) call(race, "loadRecord", "GPMh"), 3);
	}

	@Test
	public void eachLapTimeRunsFromTheEndOfTheLapBefore() throws Exception {
		menuItem(0);
		startRace();
		Object[] cars = cars();
		int length = (Integer) get(get(race, "track"), "trackLength");
		long[] lapEnds = { 60000, 130000, 210000 };
		for (int lap = 1; lap <= lapEnds.length; lap++) {
			set(race, "raceTime", lapEnds[lap - 1]);
			for (int i = 0; i < cars.length; i++) {
				// At exactly lap times the length, position / length equals lap, so advance sees
				// lap + 1 and closes a lap at raceTime; the 10 * i offsets stay within that lap.
				place(cars[i], (long) length * lap + 10 * i);
				call(cars[i], "advance", 1L);
			}
		}
		// The last lap runs from 130000 to 210000, so every car's lapTime is 80000.
		for (Object car : cars) assertEquals(80000L, get(car, "lapTime"));
	}
}
