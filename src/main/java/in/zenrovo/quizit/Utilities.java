package in.zenrovo.quizit;

/**
 * Database keys shared by the screens, the HTTP backend address and the form check.
 */
public class Utilities {

    public static String QUIZ = "quiz";
    public static String USERS = "users";
    public static String PIN = "pin";
    public static String PLAYED_PIN = "playedPin";
    public static String SCORE = "score";
    public static String QUESTIONS = "questions";
    // The question fields and the quiz's title and description are read back by
    // getValue(Question.class) / getValue(Quiz.class), so they carry the models' property names.
    public static String QUESTION = "question";
    public static String ANSWER = "answer";
    public static String OPTION1 = "option1";
    public static String OPTION2 = "option2";
    public static String OPTION3 = "option3";
    public static String TIME = "time";
    public static String TITLE = "title";
    public static String DESCRIPTION = "description";
    public static String VISIBLE_TO = "visibleTo";
    public static String USERNAME = "username";
    public static String USER_ID = "userId";
    public static String READY = "ready";

    /**
     * Root of the /quizapp/*.php backend; a setting, by default on this machine.
     */
    public static String baseUrl = System.getProperty("quizit.baseUrl", "http://localhost:8080");

    /**
     * False for a missing or blank field.
     */
    public static boolean checkNotNull(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
