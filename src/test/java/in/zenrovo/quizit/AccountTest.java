/*
 * Robolectric tests that drive the real screens through the Screens helpers, which start
 * activities, follow the one a screen launched, type into fields and click views. Each test gets a
 * fresh QuizBackend on a free port and points Utilities.baseUrl at it, so every login, sign-up and
 * category call goes over HTTP to that server. The tests cover the logged-out launch, sign-up
 * checks, refused and accepted logins, category saving and the home buttons.
 */
package in.zenrovo.quizit;

import static in.zenrovo.quizit.Screens.click;
import static in.zenrovo.quizit.Screens.follow;
import static in.zenrovo.quizit.Screens.start;
import static in.zenrovo.quizit.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import in.zenrovo.quizit.Activities.AdminActivity;
import in.zenrovo.quizit.Activities.CategoryActivity;
import in.zenrovo.quizit.Activities.LoginActivity;
import in.zenrovo.quizit.Activities.MainActivity;
import in.zenrovo.quizit.Activities.UserActivity;
import in.zenrovo.quizit.Model.CategoryModel;
import in.zenrovo.quizit.backend.QuizBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: sign up, log in, choose categories, home; against the HTTP backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    QuizBackend backend;

    @Before
    public void startBackend() {
        // Port 0 lets the backend take any free port; baseUrl is static, so it is reset before
        // every test to that port.
        backend = QuizBackend.start(0);
        Utilities.baseUrl = "http://127.0.0.1:" + backend.getPort();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private LoginActivity openLoginFromLauncher() {
        MainActivity home = start(MainActivity.class, null);
        // With no stored login the launcher finishes itself and starts LoginActivity.
        assertTrue(home.isFinishing());
        LoginActivity login = follow(home, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btLogin));
        return login;
    }

    private void signUp(LoginActivity login, String username, String password) {
        // The first click swaps in the sign-up form and the second submits it; both forms use the
        // same button id.
        click(login, R.id.btSignUp);
        type(login, R.id.etName, "Asha");
        type(login, R.id.etUsername, username);
        type(login, R.id.etPhone, "5550100");
        type(login, R.id.etPassword, password);
        click(login, R.id.btSignUp);
    }

    @Test
    public void launcherLoggedOut_showsLoginForm() {
        openLoginFromLauncher();
    }

    @Test
    public void signUp_checksFieldsAndRefusesTakenUsername() {
        LoginActivity login = openLoginFromLauncher();
        click(login, R.id.btSignUp);
        type(login, R.id.etName, "Asha");
        type(login, R.id.etUsername, "asha");
        type(login, R.id.etPassword, "pw");
        click(login, R.id.btSignUp);
        assertEquals("Phone Required", ((EditText) login.findViewById(R.id.etPhone)).getError().toString());
        // No toast means the missing phone stopped the request before it was sent.
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.etPhone, "5550100");
        click(login, R.id.btSignUp);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        // An accepted sign-up swaps back to the login form, which has no name field.
        assertNull("back on the login form", login.findViewById(R.id.etName));

        signUp(login, "asha", "other");
        // Signing up the same username again is refused, and the form stays up.
        assertEquals("Username already taken", ShadowToast.getTextOfLatestToast());
        assertNotNull("still on the sign-up form", login.findViewById(R.id.etName));
    }

    @Test
    public void login_refusedThenCategoriesThenHome() {
        LoginActivity login = openLoginFromLauncher();
        signUp(login, "ravi", "secret");

        type(login, R.id.etUsername, "ravi");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btLogin);
        // The server's refusal text is toasted and no session is stored.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionData(login).isLoggedIn());

        type(login, R.id.etPassword, "secret");
        click(login, R.id.btLogin);
        assertTrue(new SessionData(login).isLoggedIn());
        assertEquals("ravi", new SessionData(login).getUserId());

        // The user has no categories yet, so the accepted login leads to CategoryActivity.
        CategoryActivity categories = follow(login, CategoryActivity.class);
        RecyclerView list = (RecyclerView) categories.findViewById(R.id.rvCategories);
        assertEquals(6, list.getAdapter().getItemCount());
        // Clicking cards 1 and 3 picks Science and Geography, which the save below stores in that
        // order.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivTick).getVisibility());
        click(categories, R.id.btSave);

        ArrayList<CategoryModel> saved = CategoryModel.getCategory("ravi");
        assertEquals(2, saved.size());
        assertEquals("Science", saved.get(0).get(CategoryModel.CATEGORY_NAME));
        assertEquals("Geography", saved.get(1).get(CategoryModel.CATEGORY_NAME));
        MainActivity home = follow(categories, MainActivity.class);

        // a later login goes straight home
        LoginActivity again = start(LoginActivity.class, null);
        type(again, R.id.etUsername, "ravi");
        type(again, R.id.etPassword, "secret");
        click(again, R.id.btLogin);
        follow(again, MainActivity.class);

        click(home, R.id.btAdmin);
        // getNextStartedActivity consumes the started intent, so each assertion sees only the
        // activity its own click opened.
        assertEquals(AdminActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.btUser);
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryPicks_followRecycledCards_andStartFreshOnEachScreen() {
        // Stores a login directly so the category screen can be opened without going through the
        // form.
        new SessionData(RuntimeEnvironment.getApplication()).addLogin(true, "meera");
        CategoryActivity first = start(CategoryActivity.class, null);
        RecyclerView list = (RecyclerView) first.findViewById(R.id.rvCategories);
        View card = list.getChildAt(0);
        card.performClick();
        // scrolling hands the ticked card to another category
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card), 2);
        // Rebinding the ticked card to position 2 hides its tick, since that category has not been
        // picked.
        assertEquals(View.GONE, card.findViewById(R.id.ivTick).getVisibility());
        card.performClick();
        click(first, R.id.btSave);
        // Position 0 from the first click and position 2 from the second are saved, so a pick
        // stays with its category, not with the recycled card.
        assertEquals(Arrays.asList("General Knowledge", "History"), names(CategoryModel.getCategory("meera")));

        // A second screen starts with no picks; saving only Science replaces the earlier pair, as
        // the final assertion shows.
        CategoryActivity second = start(CategoryActivity.class, null);
        ((RecyclerView) second.findViewById(R.id.rvCategories)).getChildAt(1).performClick();
        click(second, R.id.btSave);
        assertEquals(Arrays.asList("Science"), names(CategoryModel.getCategory("meera")));
    }

    /**
     * Turns saved categories into their names, keeping the order the backend returned them in.
     */
    private static List<String> names(ArrayList<CategoryModel> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryModel category : categories) {
            names.add(category.get(CategoryModel.CATEGORY_NAME));
        }
        return names;
    }
}
