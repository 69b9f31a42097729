/*
 * Robolectric tests that drive the authoring screens the way a logged-in author would, then check
 * what ends up under the quiz and users paths of the database and in Firebase Storage. Before each
 * test, logIn gives the session a fresh author id, so the comma-joined pin list under
 * users/<userId>/pin only ever holds that test's quizzes. createQuiz makes quizzes through
 * AddQuizActivity's buttons, and pickAndCrop runs the picker and cropper round trip with PNG files
 * kept in the TemporaryFolder. list lays out a RecyclerView before its cards are read, and search
 * pulls the SearchView out of a screen's options menu.
 */
package in.zenrovo.quizit;

import static in.zenrovo.quizit.Screens.click;
import static in.zenrovo.quizit.Screens.read;
import static in.zenrovo.quizit.Screens.follow;
import static in.zenrovo.quizit.Screens.idle;
import static in.zenrovo.quizit.Screens.start;
import static in.zenrovo.quizit.Screens.text;
import static in.zenrovo.quizit.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import in.zenrovo.quizit.Activities.AddQuestionActivity;
import in.zenrovo.quizit.Activities.AddQuizActivity;
import in.zenrovo.quizit.Activities.AdminActivity;
import in.zenrovo.quizit.Activities.EditQuestionActivity;
import in.zenrovo.quizit.Activities.HighScoreActivity;
import in.zenrovo.quizit.Activities.UpdateQuizDetailsActivity;
import in.zenrovo.quizit.Activities.ViewQuizDetailsActivity;
import in.zenrovo.quizit.Junk.SavedQuizActivity;
import in.zenrovo.quizit.Junk.UpdateQuizActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-12: a logged-in author's quizzes, from creating to editing, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthoringTest {

    /**
     * Static, because JUnit builds a new instance for every test, so an instance field would
     * restart at zero each time; logIn bumps it so ids differ even when two logins read the same
     * nanoTime.
     */
    private static int users;

    /**
     * Holds the PNG files that pickAndCrop and the recycled-card test write; JUnit deletes the
     * folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by logIn before every test; createQuiz and the assertions build users/<userId>/pin paths
     * from it.
     */
    String userId;

    @Before
    public void logIn() {
        // For example, the third login of a run gives "author3" followed by the digits of
        // nanoTime.
        userId = "author" + (++users) + System.nanoTime();
        // Records a logged-in session for this id on the application context, and the later checks
        // expect the screens to write under users/<userId>.
        new SessionData(RuntimeEnvironment.getApplication()).addLogin(true, userId);
    }

    /** Taps the activity's image, picks a 40x40 picture and crops it as the cropper returns it. */
    private void pickAndCrop(Activity activity, int imageId) throws Exception {
        // A real, decodable PNG file, so that the cropper has an actual image to load and crop.
        File picture = tmp.newFile();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(activity, imageId);
        // Clicking the image must have started an activity for result, here the content picker;
        // taking it from the shadow also removes it from the queue of started activities.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with the file's URI as its data, as a gallery would, and the activity
        // reacts by launching the cropper.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Runs CropImageActivity on the intent the activity sent, and the test requires it to
        // finish on its own with RESULT_OK.
        CropImageActivity cropper = start(CropImageActivity.class, crop);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Hands the cropper's result intent back under the crop request, which completes the round
        // trip and leaves the activity holding the cropped picture to upload.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    private static boolean stored(String path) {
        // A download URL only succeeds when an object exists at that path, so it serves as an
        // existence check.
        Task<Uri> url = FirebaseStorage.getInstance().getReference(path).getDownloadUrl();
        // Lets the task finish first; without this, isSuccessful would read a task that is still
        // pending.
        idle();
        return url.isSuccessful();
    }

    /** Creates a quiz through AddQuizActivity's Done button and returns its pin. */
    private String createQuiz(String title) {
        AddQuizActivity add = start(AddQuizActivity.class, null);
        type(add, R.id.etTitle, title);
        type(add, R.id.etDescription, "about " + title);
        type(add, R.id.etVisibleTo, "Class " + title);
        click(add, R.id.btDone);
        // Done must both save the quiz and close the screen.
        assertTrue(add.isFinishing());
        // The pins are stored comma-joined in creation order.
        String pins = read(Utilities.USERS + "/" + userId + "/" + Utilities.PIN).toString();
        // For "A,B", lastIndexOf gives the comma's index and the substring is "B". With a single
        // pin, lastIndexOf is -1 and substring(0) returns the whole string.
        return pins.substring(pins.lastIndexOf(',') + 1);
    }

    /** Another quiz whose key is only a piece of the given pin: not one of this user's. */
    private static void partOfPin(String pin) {
        // Writes a quiz under four characters of the pin, from index 1 through 4 (for example
        // "ABCDEFG" gives "BCDE"). Its title also contains "Math" and "Songs", so it would show up
        // in a list or search that matched keys against the pin string, or that listed every quiz.
        // The tests expect it to stay out.
        Screens.db(Utilities.QUIZ).child(pin.substring(1, 5)).child(Utilities.TITLE).setValue("Songs Basic Math");
        Screens.db(Utilities.QUIZ).child(pin.substring(1, 5)).child(Utilities.DESCRIPTION).setValue("not mine");
    }

    /**
     * Fills the question, the answer and three options before pressing the button. btNext keeps
     * the screen open for another question, while btStart saves and finishes it, as the tests
     * below assert.
     */
    private void addQuestion(AddQuestionActivity add, String question, String answer, int button) {
        type(add, R.id.etQuestion, question);
        type(add, R.id.etAnswer, answer);
        type(add, R.id.etOption1, "x");
        type(add, R.id.etOption2, "y");
        type(add, R.id.etOption3, "z");
        click(add, button);
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measures and lays the list out at a fixed 1000x2000 size, so its layout manager creates
        // child views that getChildAt can return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static SearchView search(Activity activity) {
        // The activity inflates its own options menu into a bare MenuBuilder. The search item's
        // action view is then the SearchView the screen filters with, and setQuery(..., false)
        // filters without submitting.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    }

    @Test
    public void createQuiz_writesNodesPinAndCover() throws Exception {
        AddQuizActivity add = start(AddQuizActivity.class, null);
        type(add, R.id.etTitle, "Space");
        type(add, R.id.etDescription, "Planets");
        // The cover is picked before saving, so btAddQuiz uploads it together with the quiz node.
        pickAndCrop(add, R.id.etAddImage);
        click(add, R.id.btAddQuiz);
        // Opens AddQuestionActivity, which carries the new pin as an extra.
        click(add, R.id.btAddQuestions);

        AddQuestionActivity questions = follow(add, AddQuestionActivity.class);
        String pin = questions.getIntent().getStringExtra(Utilities.PIN);
        // Pins made this way are seven characters long.
        assertEquals(7, pin.length());
        Map quiz = (Map) read(Utilities.QUIZ + "/" + pin);
        assertEquals("Space", quiz.get(Utilities.TITLE));
        assertEquals("Planets", quiz.get(Utilities.DESCRIPTION));
        assertEquals(userId, quiz.get(Utilities.USERNAME));
        // With one quiz, the user's pin node holds just that pin, with no comma.
        assertEquals(pin, read(Utilities.USERS + "/" + userId + "/" + Utilities.PIN));
        assertTrue(stored("images/" + pin + "/" + pin));

        click(add, R.id.btDone);
        // Pressing Done after btAddQuiz has already saved the quiz must leave the pin list
        // unchanged rather than add a duplicate.
        assertEquals("each button press keeps one pin", pin, read(Utilities.USERS + "/" + userId + "/" + Utilities.PIN));

        // a second quiz is appended to the user's pins, and Done uploads its cover
        AddQuizActivity done = start(AddQuizActivity.class, null);
        type(done, R.id.etTitle, "Oceans");
        pickAndCrop(done, R.id.etAddImage);
        click(done, R.id.btDone);
        String pins = read(Utilities.USERS + "/" + userId + "/" + Utilities.PIN).toString();
        String second = pins.substring(pins.lastIndexOf(',') + 1);
        // The second pin is appended after a comma, giving "<first>,<second>".
        assertEquals(pin + "," + second, pins);
        assertTrue(stored("images/" + second + "/" + second));
    }

    @Test
    public void addQuestions_validatesTimesAndSaves() throws Exception {
        String pin = createQuiz("Rivers");
        AddQuestionActivity add = start(AddQuestionActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        String questions = Utilities.QUIZ + "/" + pin + "/" + Utilities.QUESTIONS;

        type(add, R.id.etQuestion, "Longest river?");
        type(add, R.id.etAnswer, "Nile");
        type(add, R.id.etOption1, "Amazon");
        type(add, R.id.etOption3, "Volga");
        click(add, R.id.btNext);
        // Only the empty option field gets the "Option Required" error. The filled etOption3 stays
        // clear, and nothing is written under questions.
        assertEquals("Option Required", ((EditText) add.findViewById(R.id.etOption2)).getError().toString());
        assertNull(((EditText) add.findViewById(R.id.etOption3)).getError());
        assertNull(read(questions));

        // The time button opens a dialog of preset times; tapping etTime15 closes it and shows
        // "15\nsec".
        click(add, R.id.etTimeFab);
        Dialog times = ShadowDialog.getLatestDialog();
        times.findViewById(R.id.etTime15).performClick();
        idle();
        assertFalse(times.isShowing());
        assertEquals("15\nsec", text(add, R.id.tvTime));
        pickAndCrop(add, R.id.etAddImage);
        type(add, R.id.etOption2, "Danube");
        click(add, R.id.btNext);
        // A valid Next saves the question, clears the form for the next one and keeps the screen
        // open.
        assertEquals("", text(add, R.id.etQuestion));
        assertFalse(add.isFinishing());

        addQuestion(add, "Widest river?", "Amazon", R.id.btStart);
        assertTrue(add.isFinishing());
        Map stored = (Map) read(questions);
        // Two nodes: one from btNext and one from btStart.
        assertEquals(2, stored.size());
        for (Object key : stored.keySet()) {
            Map question = (Map) stored.get(key);
            // The time was picked only once, yet both questions must carry it.
            assertEquals("15\nsec", question.get(Utilities.TIME));
            // Each question key must have its own image under images/<pin>/, including the second
            // question, for which no new picture was picked.
            assertTrue(stored("images/" + pin + "/" + key));
            if (question.get(Utilities.QUESTION).equals("Longest river?")) {
                assertEquals("Nile", question.get(Utilities.ANSWER));
                assertEquals("Danube", question.get(Utilities.OPTION2));
            }
        }
    }

    @Test
    public void myQuizzes_listSearchAndOpen() {
        AdminActivity none = start(AdminActivity.class, null);
        // With no pins stored yet, the loader must still end up hidden instead of spinning
        // forever.
        assertEquals("no pins yet: loaded", View.GONE, none.findViewById(R.id.pbLoader).getVisibility());
        String math = createQuiz("Basic Math");
        createQuiz("Birds");
        partOfPin(math);
        AdminActivity admin = start(AdminActivity.class, null);
        RecyclerView quizzes = list(admin, R.id.quizView);
        // Only this user's two quizzes are listed; the decoy written by partOfPin is not.
        assertEquals(2, quizzes.getAdapter().getItemCount());

        // The lower-case query still matches "Basic Math", so the filter ignores case.
        search(admin).setQuery("math", false);
        quizzes = list(admin, R.id.quizView);
        assertEquals(1, quizzes.getAdapter().getItemCount());
        // Cards label the pin as "Pin: <pin>".
        assertEquals("Pin: " + math, text(quizzes.getChildAt(0), R.id.tvPin));
        quizzes.getChildAt(0).performClick();
        ViewQuizDetailsActivity view = follow(admin, ViewQuizDetailsActivity.class);
        assertEquals("Basic Math", text(view, R.id.etTitle));

        click(admin, R.id.btCreate);
        follow(admin, AddQuizActivity.class);
        // SavedQuizActivity and UpdateQuizActivity come from the Junk package but are still
        // reached from these buttons.
        click(admin, R.id.btSaved);
        follow(admin, SavedQuizActivity.class);
        click(admin, R.id.btUpdate);
        follow(admin, UpdateQuizActivity.class);
    }

    @Test
    public void viewUpdateAndEditQuiz() throws Exception {
        String pin = createQuiz("Trees");
        AddQuestionActivity add = start(AddQuestionActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        click(add, R.id.etTimeFab);
        // Picks 20 seconds, which the edit further down must leave untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.etTime20).performClick();
        addQuestion(add, "Tallest tree?", "Redwood", R.id.btNext);
        addQuestion(add, "Oldest tree?", "Pine", R.id.btStart);

        ViewQuizDetailsActivity view = start(ViewQuizDetailsActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        assertEquals("Trees", text(view, R.id.etTitle));
        assertEquals("about Trees", text(view, R.id.etDescription));
        assertEquals("(2)", text(view, R.id.tvQCount));
        RecyclerView cards = list(view, R.id.lvQuestions);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // On these cards the op1 field shows each question's answer, so both answers must
            // appear across the two cards.
            answers.add(text(cards.getChildAt(i), R.id.op1));
        }
        assertEquals(2, answers.size());
        assertTrue(answers.containsAll(Arrays.asList("Redwood", "Pine")));
        click(view, R.id.btDone);
        follow(view, HighScoreActivity.class);
        // The edit menu item, rather than a button, leads to UpdateQuizDetailsActivity.
        shadowOf(view).clickMenuItem(R.id.action_edit);
        UpdateQuizDetailsActivity update = follow(view, UpdateQuizDetailsActivity.class);

        assertEquals("Trees", text(update, R.id.etTitle));
        assertEquals("Class Trees", text(update, R.id.etVisibleTo));
        type(update, R.id.etTitle, "Forest trees");
        pickAndCrop(update, R.id.etAddImage);
        click(update, R.id.btAddQuiz);
        assertEquals("Forest trees", read(Utilities.QUIZ + "/" + pin + "/" + Utilities.TITLE));
        // A field the user did not touch keeps its stored value after btAddQuiz saves.
        assertEquals("Class Trees", read(Utilities.QUIZ + "/" + pin + "/" + Utilities.VISIBLE_TO));
        assertTrue(stored("images/" + pin + "/" + pin));
        click(update, R.id.btAddQuestions);
        // btAddQuestions passes the same pin on, so new questions join this quiz.
        assertEquals(pin, follow(update, AddQuestionActivity.class).getIntent().getStringExtra(Utilities.PIN));

        list(update, R.id.lvQuestions).getChildAt(0).performClick();
        EditQuestionActivity edit = follow(update, EditQuestionActivity.class);
        // The "quePin" extra names the question's key under questions.
        String quePin = edit.getIntent().getStringExtra("quePin");
        String question = Utilities.QUIZ + "/" + pin + "/" + Utilities.QUESTIONS + "/" + quePin;
        String before = (String) read(question + "/" + Utilities.QUESTION);
        assertEquals(before, text(edit, R.id.etQuestion));
        type(edit, R.id.etAnswer, "");
        click(edit, R.id.btNext);
        // An empty answer is refused with an error on the field.
        assertEquals("Answer Required", ((EditText) edit.findViewById(R.id.etAnswer)).getError().toString());
        type(edit, R.id.etAnswer, "Oak");
        pickAndCrop(edit, R.id.etAddImage);
        click(edit, R.id.btNext);
        assertEquals("Oak", read(question + "/" + Utilities.ANSWER));
        // Editing a question keeps its stored time, here the 20 seconds picked above.
        assertEquals("the stored time stays", "20\nsec", read(question + "/" + Utilities.TIME));
        assertTrue(stored("images/" + pin + "/" + quePin));
        // A toast confirms the save.
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void savedAndUpdateLists_searchAndOpen() {
        String song = createQuiz("Songs");
        createQuiz("Poems");
        partOfPin(song);
        SavedQuizActivity saved = start(SavedQuizActivity.class, null);
        assertEquals(2, list(saved, R.id.quizView).getAdapter().getItemCount());
        // An upper-case "SONG" still matches "Songs", while the "Songs Basic Math" decoy stays out
        // because it is not one of the user's quizzes.
        search(saved).setQuery("SONG", false);
        RecyclerView found = list(saved, R.id.quizView);
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        assertEquals(song, follow(saved, ViewQuizDetailsActivity.class).getIntent().getStringExtra(Utilities.PIN));

        UpdateQuizActivity update = start(UpdateQuizActivity.class, null);
        assertEquals(2, list(update, R.id.quizView).getAdapter().getItemCount());
        search(update).setQuery("poe", false);
        found = list(update, R.id.quizView);
        assertEquals(1, found.getAdapter().getItemCount());
        // A partial "poe" matches the Poems quiz by title.
        assertEquals("Poems", text(found.getChildAt(0), R.id.tvTitle));
        found.getChildAt(0).performClick();
        follow(update, UpdateQuizDetailsActivity.class);
    }

    @Test
    public void closedLists_stopFollowingQuizzes() {
        createQuiz("Lakes");
        // setup() takes each screen through create, start and resume, so all three begin following
        // the database.
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(AdminActivity.class).setup(),
                Robolectric.buildActivity(SavedQuizActivity.class).setup(),
                Robolectric.buildActivity(UpdateQuizActivity.class).setup());
        // Lets the first load arrive before the adapters are captured.
        idle();
        List<RecyclerView> lists = new ArrayList<>();
        List<RecyclerView.Adapter> shown = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.quizView);
            lists.add(list);
            shown.add(list.getAdapter());
            // Each screen is destroyed before the next quiz is written.
            screen.pause().stop().destroy();
        }
        // The new pin changes the data all three screens had been following.
        createQuiz("Hills");
        for (int i = 0; i < lists.size(); i++) {
            // A destroyed screen must not react to the change; a new adapter on its list would
            // mean it still does.
            assertSame(shown.get(i), lists.get(i).getAdapter());
        }
    }

    @Test
    public void recycledCards_showOnlyTheirOwnImage() throws Exception {
        String pin = createQuiz("Covered");
        createQuiz("Bare");
        File cover = tmp.newFile();
        // An 8x6 PNG uploaded straight to storage as the cover of the first quiz only; "Bare" gets
        // none.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", cover);
        FirebaseStorage.getInstance().getReference("images").child(pin).child(pin).putFile(Uri.fromFile(cover));
        AddQuestionActivity questions = start(AddQuestionActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        // The first question gets a picture and the second ("Plain?") does not, so the question
        // list also has one item with an image and one without.
        pickAndCrop(questions, R.id.etAddImage);
        addQuestion(questions, "Pictured?", "yes", R.id.btStart);
        AddQuestionActivity plain = start(AddQuestionActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        addQuestion(plain, "Plain?", "no", R.id.btStart);

        // In the admin list, the card whose pin text matches the covered quiz is the one with an
        // image.
        rebindWithoutImage(list(start(AdminActivity.class, null), R.id.quizView), R.id.tvPin, "Pin: " + pin);
        ViewQuizDetailsActivity view = start(ViewQuizDetailsActivity.class, new Intent().putExtra(Utilities.PIN, pin));
        rebindWithoutImage(list(view, R.id.lvQuestions), R.id.tvQuestion, "Pictured?");
    }

    /** Binds a card to the item with an image, then at once to the other, as scrolling does. */
    private static void rebindWithoutImage(RecyclerView list, int textId, String withImage) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder reused across several binds, as a RecyclerView does while scrolling.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, 0);
        // Binding position 0 first shows which position is the one with an image. If position 1
        // holds it, first is false, and the card is bound to 1 and then to 0.
        boolean first = text(card.itemView, textId).equals(withImage);
        adapter.onBindViewHolder(card, first ? 0 : 1);
        adapter.onBindViewHolder(card, first ? 1 : 0);
        // Lets any image load started by the earlier bind finish after the card has moved on.
        idle();
        ImageView image = (ImageView) card.itemView.findViewById(R.id.etAddImage);
        assertNotNull(image.getDrawable());
        // The card must end on the dummy placeholder, so a late load for the earlier item must not
        // land on the reused view.
        assertEquals(R.drawable.dummy, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
