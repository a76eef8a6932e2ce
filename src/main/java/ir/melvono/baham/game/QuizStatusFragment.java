/*
 * Builds the quiz home page. A resume, a pull to refresh or a NoticeMe local broadcast each call
 * load, which asks the server for the player's status. onStatus parses the reply, saves the coins
 * and unlimited-play settings, and fills in the numbers and the level bar. It then rebuilds the
 * games list that the adapter shares. group sorts the games into headed sections using turn, which
 * decides from the game's status and the user's side whose move it is.
 */
package ir.melvono.baham.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.melvono.baham.AllCatsActivityForConfirmQuestions;
import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.mSupporterType;
import ir.melvono.baham.game.adapters.OpenGamesAdapter;
import ir.melvono.baham.game.enums.GameStatus;
import ir.melvono.baham.game.models.QuizStatus;
import ir.melvono.baham.game.models.QuizZoneInfo;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.ItemClickSupport;

import java.util.ArrayList;

/**
 * The quiz's main page inside MainActivity: coins, level, rank and the open games grouped by whose
 * turn it is (then the finished ones), with the ways to a new game, the ranking and the questions.
 */
public class QuizStatusFragment extends Fragment {
    /** Local broadcast action that reloads the page. */
    public static String NoticeMe = "RefreshQuizStatusFragment";
    /**
     * The inflated view is kept so that onStatus can look up its text views and list when a reply
     * arrives.
     */
    private View root;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * This holds header rows and game rows mixed in display order, and the adapter reads it
     * directly.
     */
    private final ArrayList<QuizZoneInfo> games = new ArrayList<>();
    /**
     * Any NoticeMe broadcast reloads the whole status from the server.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_quiz_status, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rOpenGames);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new OpenGamesAdapter(getActivity(), games));
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> {
            // Only rows with a positive game id open a game, so a tap on any other row does
            // nothing.
            if (games.get(position).getQid() > 0)
                startActivity(new Intent(getActivity(), QuizZoneActivity.class).putExtra("GameID", String.valueOf(games.get(position).getQid())));
        });
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.quizSwipeRefresh);
        swipeRefresh.setOnRefreshListener(this::load);
        root.findViewById(R.id.btnNewGame).setOnClickListener(v -> startActivity(new Intent(getActivity(), SelectPlayerActivity.class)));
        root.findViewById(R.id.btnRanking).setOnClickListener(v -> startActivity(new Intent(getActivity(), RankingActivity.class)));
        root.findViewById(R.id.btnQuestions).setOnClickListener(v -> startActivity(new Intent(getActivity(), QuizQuestionsManager.class)));
        root.findViewById(R.id.btnAnswered).setOnClickListener(v -> startActivity(new Intent(getActivity(), AnsweredQuestionsActivity.class)));
        // Supervisors (the role saved from the ticket list) also get the two review lists.
        int supervisor = Public_Function.getSupporterType(getActivity()) == mSupporterType.Supervisor ? View.VISIBLE : View.GONE;
        root.findViewById(R.id.btnConfirmQuestions).setVisibility(supervisor);
        root.findViewById(R.id.btnReportedQuestions).setVisibility(supervisor);
        root.findViewById(R.id.btnConfirmQuestions).setOnClickListener(v -> startActivity(new Intent(getActivity(), AllCatsActivityForConfirmQuestions.class)));
        root.findViewById(R.id.btnReportedQuestions).setOnClickListener(v -> startActivity(new Intent(getActivity(), ConfirmReportedQuizActivity.class)));
        // The receiver is registered with the view and unregistered in onDestroyView, so one
        // registration pairs with each view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(NoticeMe));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the status, so a game played on another screen shows up when the
        // user comes back.
        load();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void load() {
        swipeRefresh.setRefreshing(true);
        // On failure the spinner stops and a quiz network error toast is shown, and the old list
        // stays.
        MainNetwork.Quiz_Get_Status(getActivity(), this::onStatus, error -> {
            if (!isAdded()) return;
            swipeRefresh.setRefreshing(false);
            mToast.ShowQuizHttpError(getActivity());
        });
    }

    private void onStatus(String response) {
        if (!isAdded()) return;
        swipeRefresh.setRefreshing(false);
        QuizStatus status;
        try {
            status = new Gson().fromJson(response, QuizStatus.class);
            // A reply with no openGames counts as bad. A null status also throws here, and either
            // case shows the raw reply in a dialog instead of updating the page.
            if (status.getOpenGames() == null) throw new IllegalStateException();
        } catch (Exception e) {
            Public_Function.QuizShowJsonDialog(getActivity(), response, null, null);
            return;
        }
        Context c = getActivity();
        // Coins, the unlimited price and the unlimited play time are saved for other screens to
        // read, before the page's own views are filled.
        Public_Function.SetCoin(c, status.getCoins());
        ShareData.saveData(c, "QuizUnlimitedPrice", status.getUnlimitedPrice());
        AppSettings.setQuizUnlimitedPlayTime(c, status.getUnlimitedPlayTime());
        ((TextView) root.findViewById(R.id.txtCoins)).setText(Public_Function.convertEngNumToFa(status.getCoins()));
        ((TextView) root.findViewById(R.id.txtLevel)).setText(Public_Function.convertEngNumToFa(String.valueOf(status.getLevel())));
        ((TextView) root.findViewById(R.id.txtScore)).setText(Public_Function.convertEngNumToFa(String.valueOf(status.getScore())));
        ((TextView) root.findViewById(R.id.txtRank)).setText(Public_Function.convertEngNumToFa(String.valueOf(status.getRank())));
        ProgressBar level = (ProgressBar) root.findViewById(R.id.levelProgress);
        // The bar's maximum is the score needed and its progress is the score already earned. For
        // example, 50 of 200 fills a quarter of it.
        level.setMax(status.getNeededScore());
        level.setProgress(status.getHavedScore());
        // Both ids are trimmed, because turn compares them with equals, and stray spaces would put
        // every game on the wrong side.
        group(status.getOpenGames(), Public_Function.MyUserID(c).trim());
        ((RecyclerView) root.findViewById(R.id.rOpenGames)).getAdapter().notifyDataSetChanged();
        // No rows in the list means no headers either, and then the no-game text is shown.
        root.findViewById(R.id.txtNoGame).setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** My turn first, then the opponent's turn, then finished games; each group under its header. */
    private void group(ArrayList<QuizZoneInfo> open, String me) {
        games.clear();
        // The sections always appear in this order: my turn, the opponent's turn, then finished.
        // For example, two my-turn games and one finished game give five rows: a header, two
        // games, a header and one game.
        for (GameStatus header : new GameStatus[]{GameStatus.PlayerWaiteForMe, GameStatus.WaitForPlayer, GameStatus.finished}) {
            ArrayList<QuizZoneInfo> part = new ArrayList<>();
            for (QuizZoneInfo g : open)
                if (turn(g, me) == header) part.add(g);
            // A section with no games gets no header at all.
            if (part.isEmpty()) continue;
            games.add(new QuizZoneInfo(header));
            games.addAll(part);
        }
    }

    /** The same rule as QuizZoneActivity's start button: waiting1 = user2 plays, waiting2 = user1. */
    private static GameStatus turn(QuizZoneInfo g, String me) {
        // Only user1 is compared with my id, so any other id counts as user2.
        boolean isUser1 = g.getUser1().trim().equals(me);
        switch (g.getStatus()) {
            case finished:
                return GameStatus.finished;
            case creating:
                return GameStatus.PlayerWaiteForMe;
            case waiting1:
                return isUser1 ? GameStatus.WaitForPlayer : GameStatus.PlayerWaiteForMe;
            case waiting2:
                return isUser1 ? GameStatus.PlayerWaiteForMe : GameStatus.WaitForPlayer;
        }
        // Any status not handled above falls into the opponent's-turn section.
        return GameStatus.WaitForPlayer;
    }
}
