/*
 * A bean for one quiz record; the database maps title and description by these property names, and
 * the pin, being the node key, is filled in through setPin.
 */
package in.zenrovo.quizit.Model;

/**
 * One quiz under quiz/<pin>; the pin is the node's key.
 */
public class Quiz {

    private String pin;
    private String title;
    private String description;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
