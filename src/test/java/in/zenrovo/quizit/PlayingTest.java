/*
 * Robolectric tests of the player side: the played list on UserActivity, joining by pin, playing
 * in GameActivity, PlayedQuizActivity, the HighScoreActivity leaderboard and the GraphActivity bar
 * chart. The static helpers quiz, question and score write quizzes and scores directly into the
 * database under fresh PinGenarator pins, so no authoring screen is needed. Navigation helpers
 * build on each other: play opens home, joins and waits out the countdown, and leaderboard goes
 * through details, which first sets the user's played pin so that the card exists. user and rival
 * are new for every test instance, so each test owns its score nodes.
 */
package in.zenrovo.quizit;

import static in.zenrovo.quizit.Screens.click;
import static in.zenrovo.quizit.Screens.db;
import static in.zenrovo.quizit.Screens.read;
import static in.zenrovo.quizit.Screens.follow;
import static in.zenrovo.quizit.Screens.idle;
import static in.zenrovo.quizit.Screens.idleFor;
import static in.zenrovo.quizit.Screens.start;
import static in.zenrovo.quizit.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.database.DatabaseReference;

import in.zenrovo.quizit.Activities.GameActivity;
import in.zenrovo.quizit.Activities.GraphActivity;
import in.zenrovo.quizit.Activities.HighScoreActivity;
import in.zenrovo.quizit.Activities.MainActivity;
import in.zenrovo.quizit.Activities.PlayedQuizActivity;
import in.zenrovo.quizit.Activities.UserActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-18: played list, join, play, played quiz, leaderboard, graph; on the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    /**
     * answer scans these four in order, and the locked-state check walks all of them.
     */
    static final int[] OPTIONS = {R.id.op1, R.id.op2, R.id.op3, R.id.op4};
    /**
     * Each instance gets fresh ids, so score nodes and played pins from other tests never match
     * these.
     */
    final String user = "p" + PinGenarator.quePinGen();
    final String rival = "r" + PinGenarator.quePinGen();

    @Before
    public void logIn() {
        // Runs before each test, so every screen started afterwards sees this user logged in.
        new SessionData(RuntimeEnvironment.getApplication()).addLogin(true, user);
    }

    /** A quiz stored as AddQuizActivity and AddQuestionActivity store it; one or two questions. */
    static String quiz(String title, boolean two) {
        String pin = PinGenarator.pinGen();
        DatabaseReference quiz = db(Utilities.QUIZ).child(pin);
        quiz.child(Utilities.TITLE).setValue(title);
        quiz.child(Utilities.DESCRIPTION).setValue("About " + title);
        quiz.child(Utilities.VISIBLE_TO).setValue("All");
        quiz.child(Utilities.USERNAME).setValue("author");
        // Every quiz gets the "Two plus two?" question, and the second is optional, which lets
        // tests choose between one- and two-question games.
        question(quiz, "Two plus two?", "4");
        if (two) {
            question(quiz, "Capital of France?", "Paris");
        }
        return pin;
    }

    static void question(DatabaseReference quiz, String text, String answer) {
        // Each question sits under a new key. The options are the answer prefixed by x, y and z,
        // so exactly one of the four buttons carries the answer; for "4" they are "x4", "y4" and
        // "z4".
        DatabaseReference q = quiz.child(Utilities.QUESTIONS).child(PinGenarator.quePinGen());
        q.child(Utilities.QUESTION).setValue(text);
        // Ten seconds per question, which the timeout test waits out with idleFor(10_700).
        q.child(Utilities.TIME).setValue("10\nsec");
        q.child(Utilities.ANSWER).setValue(answer);
        q.child(Utilities.OPTION1).setValue("x" + answer);
        q.child(Utilities.OPTION2).setValue("y" + answer);
        q.child(Utilities.OPTION3).setValue("z" + answer);
    }

    static void score(String pin, String id, int score) {
        // A score entry for a user is what later makes a join for that pin be refused.
        db(Utilities.QUIZ).child(pin).child(Utilities.SCORE).child(id).setValue(score);
    }

    UserActivity home() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btUser);
        return follow(main, UserActivity.class);
    }

    static void join(UserActivity home, String pin) {
        click(home, R.id.btJoin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_otp)).setText(pin);
        dialog.findViewById(R.id.btVerify).performClick();
        idle();
    }

    GameActivity play(String pin) {
        UserActivity home = home();
        join(home, pin);
        GameActivity game = follow(home, GameActivity.class);
        // Lets the countdown run out so the first question is showing.
        idleFor(3100);
        return game;
    }

    /** Clicks the option that is (or is not) the shown question's answer. */
    static Button answer(Activity game, boolean right) {
        // Only two questions exist, so the question text alone decides the right answer.
        String answer = text(game, R.id.qstn).startsWith("Two") ? "4" : "Paris";
        for (int id : OPTIONS) {
            Button option = (Button) game.findViewById(id);
            // With right true this clicks the button showing the answer; with right false it
            // clicks the first button that does not.
            if (option.getText().toString().equals(answer) == right) {
                option.performClick();
                // Gives the game time to react to the click before the caller reads the score or
                // the next question.
                idleFor(600);
                return option;
            }
        }
        throw new AssertionError("no option");
    }

    static View card(RecyclerView list, String pin) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only cards that are already laid out are searched; a missing pin fails the test.
            if (text(list.getChildAt(i), R.id.tvPin).equals("Pin: " + pin)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + pin);
    }

    PlayedQuizActivity details(String pin) {
        // Replaces the played pins with just this one, so the home list holds exactly the card
        // being tapped.
        db(Utilities.USERS).child(user).child(Utilities.PLAYED_PIN).setValue(pin);
        UserActivity home = home();
        card((RecyclerView) home.findViewById(R.id.recyclerView), pin).performClick();
        return follow(home, PlayedQuizActivity.class);
    }

    HighScoreActivity leaderboard(String pin) {
        PlayedQuizActivity details = details(pin);
        click(details, R.id.btDone);
        return follow(details, HighScoreActivity.class);
    }

    @Test
    public void playedList_showsPlayedPinsOnly_tapOpensDetails() {
        String a = quiz("Algebra", true), b = quiz("Botany", true), c = quiz("Chemistry", true);
        // Chemistry is never listed as played, so only two cards should appear.
        db(Utilities.USERS).child(user).child(Utilities.PLAYED_PIN).setValue(a + "," + b);
        UserActivity home = home();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.pbLoader).getVisibility());
        assertEquals("Botany", text(card(list, b), R.id.tvTitle));
        card(list, a).performClick();
        assertEquals(a, follow(home, PlayedQuizActivity.class).getIntent().getStringExtra(Utilities.PIN));
    }

    @Test
    public void join_unknownPinRefused_newPinStartsGame_scoredPinRefused() {
        String pin = quiz("Joinable", true);
        UserActivity home = home();
        // Prefixing the pin gives a key that is not stored under quiz.
        join(home, "NOPIN" + pin);
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        // A refused join starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        join(home, pin);
        assertEquals(pin, shadowOf(home).getNextStartedActivity().getStringExtra(Utilities.PIN));

        score(pin, user, 20);
        // Once the user has a score entry, the same pin is refused.
        join(home, pin);
        assertEquals("You have already played this game", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void play_scoresEachAnswer_previousLocked_finishRecordsAndShowsLeaderboard() {
        String pin = quiz("Game", true);
        GameActivity game = play(pin);
        assertEquals(View.VISIBLE, game.findViewById(R.id.tbQue).getVisibility());
        String first = text(game, R.id.qstn);

        Button right = answer(game, true);
        // A right answer adds 20, which reads back as a Long.
        assertEquals(20L, read("quiz/" + pin + "/score/" + user));
        assertEquals("Question 2", text(game, R.id.tvQuestionNo));
        // The last question's next button reads "Finish".
        assertEquals("Finish", text(game, R.id.btNext));

        click(game, R.id.btPrevious);
        assertEquals(first, text(game, R.id.qstn));
        for (int id : OPTIONS) {
            Button option = (Button) game.findViewById(id);
            // Going back to an answered question locks all four options, and only the picked one
            // has white text.
            assertFalse(option.isClickable());
            boolean picked = option.getText().equals(right.getText().toString());
            assertEquals(picked, option.getCurrentTextColor() == Color.WHITE);
        }

        click(game, R.id.btNext);
        answer(game, false);
        // A wrong answer leaves the score at 20.
        assertEquals(20L, read("quiz/" + pin + "/score/" + user));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the finish dialog records the pin as played. The leaderboard then shows in
        // the game with one row, since only this user has scored.
        assertEquals(pin, read("users/" + user + "/" + Utilities.PLAYED_PIN));
        assertEquals(1, ((ListView) game.findViewById(R.id.userList)).getAdapter().getCount());
        click(game, R.id.btExit);
        assertTrue(game.isFinishing());
    }

    @Test
    public void quizWithoutQuestions_closesAfterCountdown() {
        String pin = PinGenarator.pinGen();
        db(Utilities.QUIZ).child(pin).child(Utilities.TITLE).setValue("Empty");
        // A quiz with a title but no questions closes itself once the countdown ends.
        assertTrue(play(pin).isFinishing());
    }

    @Test
    public void playedQuiz_showsQuizAndQuestions_highScoreOpensLeaderboard() {
        String pin = quiz("History", true);
        PlayedQuizActivity details = details(pin);
        assertEquals("History", text(details, R.id.etTitle));
        assertEquals("About History", text(details, R.id.etDescription));
        assertEquals("(2)", text(details, R.id.tvQCount));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.lvQuestions)).getAdapter().getItemCount());
        assertEquals("High Score", text(details, R.id.btDone));
        click(details, R.id.btDone);
        assertEquals(pin, follow(details, HighScoreActivity.class).getIntent().getStringExtra(Utilities.PIN));

        PlayedQuizActivity gone = start(PlayedQuizActivity.class, new Intent().putExtra(Utilities.PIN, PinGenarator.pinGen()));
        // An unknown pin leaves the fields blank instead of failing.
        assertEquals("", text(gone, R.id.etTitle));
    }

    @Test
    public void leaderboard_sortedHighToLow_ownRowGreen_barOfQuestionsTimes20_menuOpensGraph() {
        String pin = quiz("Ranked", true);
        score(pin, user, 20);
        score(pin, rival, 40);
        score(pin, "z" + user, 0);
        HighScoreActivity board = leaderboard(pin);
        ListView list = (ListView) board.findViewById(R.id.userList);
        String[] names = {rival, user, "z" + user};
        String[] scores = {"40", "20", "0"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.tvName));
            assertEquals(scores[i], text(row, R.id.tvScore));
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
            // The bar maximum is the question count times 20; with two questions it is 40.
            assertEquals(40, bar.getMax());
            assertEquals(Integer.parseInt(scores[i]), bar.getProgress());
            int color = ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor();
            // Rows run from the highest score down. Only the logged-in user's row, at index 1 with
            // 20, is green, and the others have background colour 0.
            assertEquals(i == 1 ? Color.GREEN : 0, color);
        }
        assertTrue(shadowOf(board).clickMenuItem(R.id.action_graph));
        assertEquals(pin, follow(board, GraphActivity.class).getIntent().getStringExtra(Utilities.PIN));
    }

    @Test
    public void graph_oneBarPerPlayer_live_exitCloses() {
        String pin = quiz("Charted", true);
        score(pin, user, 20);
        score(pin, rival, 40);
        HighScoreActivity board = leaderboard(pin);
        shadowOf(board).clickMenuItem(R.id.action_graph);
        GraphActivity graph = follow(board, GraphActivity.class);
        BarChart chart = (BarChart) graph.findViewById(R.id.chart1);
        assertEquals(new HashSet<>(Arrays.asList(20f, 40f)), values(chart));

        shadowOf(chart).clearWasInvalidated();
        // A score added while the graph is open must add a bar and redraw the chart.
        score(pin, "n" + user, 30);
        idle();
        assertEquals(new HashSet<>(Arrays.asList(20f, 30f, 40f)), values(chart));
        assertTrue("redrawn", shadowOf(chart).wasInvalidated());
        click(graph, R.id.btExit);
        assertTrue(graph.isFinishing());
    }

    @Test
    public void closedLeaderboardAndGraph_stopFollowingScores() {
        String pin = quiz("Closed", true);
        score(pin, user, 20);
        Intent intent = new Intent().putExtra(Utilities.PIN, pin);
        ActivityController<HighScoreActivity> board = Robolectric.buildActivity(HighScoreActivity.class, intent).setup();
        ActivityController<GraphActivity> graph = Robolectric.buildActivity(GraphActivity.class, intent).setup();
        idle();
        ListView rows = (ListView) board.get().findViewById(R.id.userList);
        ListAdapter shown = rows.getAdapter();
        BarChart chart = (BarChart) graph.get().findViewById(R.id.chart1);
        board.pause().stop().destroy();
        graph.pause().stop().destroy();

        score(pin, rival, 40);
        idle();
        assertSame(shown, rows.getAdapter());
        // After destroy, the rival's 40 must reach neither screen: the list keeps its adapter and
        // the chart keeps its single bar.
        assertEquals(new HashSet<>(Arrays.asList(20f)), values(chart));
    }

    static HashSet<Float> values(BarChart chart) {
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        HashSet<Float> values = new HashSet<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            values.add(set.getEntryForIndex(i).getY());
        }
        // Fails on repeated Y values, so tests give every player a different score and compare
        // sets.
        assertEquals(set.getEntryCount(), values.size());
        return values;
    }

    @Test
    public void oneQuestion_timeoutScoresZero_noKeepsPlaying_finishAppendsPin_backTwice() {
        String old = quiz("Earlier", true), pin = quiz("Single", false);
        db(Utilities.USERS).child(user).child(Utilities.PLAYED_PIN).setValue(old);
        GameActivity game = play(pin);
        // With one question, the first button already reads "finish", in lower case.
        assertEquals("finish", text(game, R.id.btNext));

        // Waits past the 10-second timer, so the unanswered question scores 0 and the finish
        // dialog opens.
        idleFor(10_700);
        assertEquals(0L, read("quiz/" + pin + "/score/" + user));
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        // "No" keeps the game open: the question stays on screen and the leaderboard list does not
        // appear.
        finish.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(game.findViewById(R.id.qstn));
        assertNull(game.findViewById(R.id.userList));

        click(game, R.id.btNext);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Finishing appends the pin after the earlier one with a comma.
        assertEquals(old + "," + pin, read("users/" + user + "/" + Utilities.PLAYED_PIN));

        game.onBackPressed();
        assertEquals("Press back again to exit game", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        // After the back window has passed, the next press counts as a first press again, so it
        // only shows the toast; the press after that falls inside the new window and closes the
        // game.
        idleFor(2100);
        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
