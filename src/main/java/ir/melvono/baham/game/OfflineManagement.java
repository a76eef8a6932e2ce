package ir.melvono.baham.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.melvono.baham.game.models.QuizInfoPack;

/**
 * Keeps the progress of each game's current step on the device (shown categories, the chosen
 * questions, the answers so far), so a step left half way is resumed or sent as it stands.
 */
public class OfflineManagement {
    private final SharedPreferences prefs;

    public OfflineManagement(Context context) {
        prefs = context.getSharedPreferences("QuizOffline", Context.MODE_PRIVATE);
    }

    /** The stored progress of the game, or null when none is stored. */
    public QuizInfoPack getStatus(String gameId) {
        String json = prefs.getString(gameId, null);
        return json == null ? null : new Gson().fromJson(json, QuizInfoPack.class);
    }

    public void saveStatus(String gameId, QuizInfoPack pack) {
        prefs.edit().putString(gameId, new Gson().toJson(pack)).apply();
    }

    public void setStatus(String gameId, QuizInfoPack pack) {
        saveStatus(gameId, pack);
    }

    public void removeStatus(String gameId) {
        prefs.edit().remove(gameId).apply();
    }
}
