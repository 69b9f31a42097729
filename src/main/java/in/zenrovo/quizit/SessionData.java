/*
 * Keeps the login flag and user id in the private preferences file named login; each instance
 * opens that file when it is constructed.
 */
package in.zenrovo.quizit;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionData {

    Context ctx;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static String LOGIN = "login";
    public static String LOGGED_IN_MODE = "loggedInMode";
    public static String USER_ID = "userId";

    public SessionData(Context context){
        ctx = context;
        prefs = context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void addLogin(boolean isLoggedIn, String userId){
        editor.putBoolean(LOGGED_IN_MODE, isLoggedIn);
        editor.putString(USER_ID, userId);
        // commit writes synchronously, so a SessionData created later, such as the one
        // HighScoreList builds for each row, reads the new id at once.
        editor.commit();
    }

    public String getUserId(){
        // Returns null when no login has been saved.
        return prefs.getString(USER_ID, null);
    }

    public boolean isLoggedIn(){
        return prefs.getBoolean(LOGGED_IN_MODE, false);
    }
}
