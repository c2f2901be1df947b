/*
 * Tests the championship from the main menu. saveChampionship writes the records a finished race
 * leaves: the next track and each driver's score. The tests then race by key presses and ticks,
 * and check scores, standings and saved records by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The championship: "Nuovo Mondiale" and "Continua Mond." from the main menu. */
public class ChampionshipTest extends Phone {

	/**
	 * These are the numbers of down presses from the first main-menu item that are passed to
	 * menuItem.
	 */
	static final int NEW = 1, CONTINUE = 2;

	/** Saves the next track and the drivers' scores, by driver index, as a finished race does. */
	static void saveChampionship(int nextTrack, int... scores) throws Exception {
		// Each score is split into its lower half and the rest, stored n bytes apart: a score of 5
		// gives 2 at i and 3 at i + n.
		byte[] halves = new byte[scores.length * 2];
		for (int i = 0; i < scores.length; i++) {
			halves[i] = (byte) (scores[i] >> 1);
			halves[i + scores.length] = (byte) (scores[i] - (scores[i] >> 1));
		}
		call(race, "saveRecord", new byte[] { (byte) nextTrack }, "GPMct");
		call(race, "saveRecord", halves, "GPMcs");
	}

	int[] scoresByDriver() throws Exception {
		Object[] cars = cars();
		int[] scores = new int[cars.length];
		// Scores are stored by each car's index field, so the result is in driver order whatever
		// order the cars array has.
		for (Object car : cars) scores[(Integer) get(car, "index")] = (Integer) get(car, "score");
		return scores;
	}

	@Test
	public void aNewChampionshipScoresTheRaceSavesItAndShowsTheStandingsBeforeTheNextTrack() throws Exception {
		// The saved track 7 and these scores show that a new championship ignores them: it starts
		// at track 0 with every score zero.
		saveChampionship(7, 50, 40, 30, 20, 10, 0);
		menuItem(NEW);
		assertEquals(0, get(race, "selectedTrack"));
		key(56); // The tracks can't be browsed.
		assertEquals(0, get(race, "selectedTrack"));
		startRace();
		assertArrayEquals(new int[6], scoresByDriver());
		driveToTheFinish();
		key(53);
		// Each driver earns the table entry for its rank: rank 1 gets 10, rank 6 gets 3.
		int[] scores = scoresByDriver(), points = { 10, 8, 6, 5, 4, 3 };
		for (Object car : cars())
			assertEquals(points[(Integer) get(car, "rank") - 1], scores[(Integer) get(car, "index")]);
		byte[] saved = (byte[]) call(race, "loadRecord", "GPMcs");
		for (int i = 0; i < scores.length; i++) assertEquals(scores[i], saved[i] + saved[i + scores.length]);
		assertArrayEquals(new byte[] { 1 }, (byte[]) call(race, "loadRecord", "GPMct"));
		key(53);
		assertEquals("MONDIALE", get(race, "resultTitle"));
		Object[] cars = cars();
		// The standings leave the cars array sorted by score, highest first.
		for (int i = 1; i < cars.length; i++)
			assertTrue((Integer) get(cars[i - 1], "score") >= (Integer) get(cars[i], "score"));
		key(53);
		assertEquals(1, get(race, "selectedTrack"));
		assertEquals(2, get(race, "state"));
	}

	@Test
	public void continuingResumesAtTheSavedTrackWithTheSavedScores() throws Exception {
		saveChampionship(5, 20, 300, 7, 0, 12, 3);
		menuItem(CONTINUE);
		assertEquals(5, get(race, "selectedTrack"));
		startRace();
		assertArrayEquals(new int[] { 20, 300, 7, 0, 12, 3 }, scoresByDriver());
	}

	/** Continues at the last track with these scores, races it and goes on past the standings. */
	static void lastRace(int... scores) throws Exception {
		// Track 15 is the last of the tracks, so finishing it ends the championship.
		saveChampionship(15, scores);
		menuItem(CONTINUE);
		assertEquals(15, get(race, "selectedTrack"));
		startRace();
		driveToTheFinish();
		key(53);
		key(53);
		key(53);
	}

	@Test
	public void theLastRaceCrownsTheLeaderAndResetsTheChampionship() throws Exception {
		// Driver 0 leads by 200, more than the 10 that one race can give.
		lastRace(200, 0, 0, 0, 0, 0);
		assertTrue((Boolean) get(race, "championWon"));
		assertEquals(1, ((byte[]) call(race, "loadRecord", "GPMcs")).length);
		key(53);
		assertFalse((Boolean) get(race, "championWon"));
		assertEquals(0, get(canvas, "state"));
		menuItem(CONTINUE);
		// After the reset, continuing starts again at track 0.
		assertEquals(0, get(race, "selectedTrack"));
		assertEquals(2, get(race, "state"));
	}

	@Test
	public void aLastRaceNotLedByThePlayerEndsOnTheCover() throws Exception {
		lastRace(0, 200, 0, 0, 0, 0);
		assertFalse((Boolean) get(race, "championWon"));
		assertEquals(0, get(canvas, "state"));
	}
}
