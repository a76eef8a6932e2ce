/*
 * Describes a reported question awaiting confirmation: the question, its category, the report id,
 * the reason and a numeric status. Only the category id can be changed through this class.
 */
package ir.melvono.baham.game.models;

import java.io.Serializable;

public class QuestionForConfirm implements Serializable {
    private String CatTitle, CategoryID, Qid, Reason, ReportID;
    private Question JsonQuiz;
    private int QStatus;

    public String getReportID() {
        return ReportID;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public String getCatTitle() {
        return CatTitle;
    }

    public String getQid() {
        return Qid;
    }

    public Question getJsonQuiz() {
        return JsonQuiz;
    }

    public int getQStatus() {
        return QStatus;
    }

    public String getReason() {
        return Reason;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }
}
