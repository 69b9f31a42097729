package in.zenrovo.quizit.Model;

/**
 * One question under quiz/<pin>/questions/<quePin>. The quePin is the node's key, not a stored
 * field. The time is the stored label, such as "15\nsec".
 */
public class Question {

    private String question;
    private String answer;
    private String option1;
    private String option2;
    private String option3;
    private String time;
    private String quePin;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getTime() {
        return time;
    }

    public String getQuePin() {
        return quePin;
    }

    public void setQuePin(String quePin) {
        this.quePin = quePin;
    }
}
