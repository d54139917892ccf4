/*
 * Holds a Sprite array that is set within the package and returned as is by getQuestions.
 */
package unnamed;

public final class QuestionHolder {

    Sprite[] questions;


    public final Sprite[] getQuestions() {
        return questions;
    }
}
