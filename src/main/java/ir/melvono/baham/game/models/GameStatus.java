package ir.melvono.baham.game.models;

import ir.melvono.baham.game.enums.UserStatusInThisGame;

/** The server's answer to a new-game request: what happened, its message and the game's id. */
public class GameStatus {
    private UserStatusInThisGame status;
    private String message, gameid;

    public UserStatusInThisGame getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getGameid() {
        return gameid;
    }
}
