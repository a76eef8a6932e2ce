/*
 * Read-only id and answer pair; nothing in the class assigns either field.
 */
package ir.melvono.baham.classes;

public class TicketAnswer {
    private int id;
    private String answer;

    public int getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }
}
