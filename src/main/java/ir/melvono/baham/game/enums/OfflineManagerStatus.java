/*
 * Progress stages for QuizInfoPack, which defaults to None and reads null as None.
 */
package ir.melvono.baham.game.enums;

public enum OfflineManagerStatus{
    CategoryIsShown,
    CatSelected,
    SeenQuestions,
    AnsweredQuestions,
    ReadyForSendData,
    None
}
