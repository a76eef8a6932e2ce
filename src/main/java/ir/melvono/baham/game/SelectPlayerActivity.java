/*
 * Lets the user pick an opponent for a quiz game from a paged grid of friends, start a game with a
 * random opponent, or buy 24 hours of unlimited play. Friend pages come in through loadFriends and
 * onFriendsResponse, which append to users and advance nextOffset, and the scroll listener asks
 * for the next page once the grid's last row is on screen. Tapping a friend or the random button
 * sets selectedUserId (empty for random) and calls createGame. Its reply decides whether to open
 * the category screen or the game zone, or to show a message and close. updateUnlimitedState swaps
 * the purchase button for a countdown while the stored expiry lies in the future.
 */
package ir.melvono.baham.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.game.adapters.MyFriendsListAdapter;
import ir.melvono.baham.game.models.GameStatus;
import ir.melvono.baham.game.models.QuizUser;
import ir.melvono.baham.game.tools.QuizAlertDialog;
import ir.melvono.baham.game.tools.QuizProgressDialog;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.ItemClickSupport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectPlayerActivity extends AppCompatActivity {
    RecyclerView friendsRecycler;
    /**
     * Backing list shared with friendsAdapter and only ever appended to, so the item click handler
     * can index it by adapter position.
     */
    ArrayList<QuizUser> users = new ArrayList<>();
    MyFriendsListAdapter friendsAdapter;
    QuizProgressDialog progressDialog;
    /**
     * An empty string asks createGame for a random opponent; otherwise it holds the tapped
     * friend's id.
     */
    String selectedUserId = "";
    /**
     * Paging gate: set after a non-empty page arrives and cleared before the next request, so a
     * burst of scroll events issues one request.
     */
    boolean canLoadMore = false;
    /**
     * Offset for the next page, advanced by 25 on each non-empty page; after two non-empty pages
     * it is 50.
     */
    int nextOffset = 0;

    /**
     * Set by any reply that reaches the parser, even an empty list, so onFriendsClick reveals the
     * grid instead of waiting.
     */
    boolean friendsLoaded = false;

    /**
     * True when the last friends request failed and no other request is in flight.
     */
    boolean friendsFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_player);
        progressDialog = QuizProgressDialog.DefinePD(this);
        friendsRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        coinText = (TextView) findViewById(R.id.txtCoin);
        coinText.setText(Public_Function.convertEngNumToFa(AppSettings.getQuizUnlimitedPrice(this)));
        friendsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Hidden until the friends button reveals it or a reply arrives while the progress dialog
        // is showing.
        friendsRecycler.setVisibility(View.INVISIBLE);
        // The first page is requested before friendsAdapter is assigned below, and
        // onFriendsResponse uses that adapter when the reply is handled.
        loadFriends(0);
        ItemClickSupport.addTo(friendsRecycler).setOnItemClickListener((recyclerView, position, v) -> {
            selectedUserId = String.valueOf(users.get(position).getUser_id());
            // Playing against oneself is refused, and the selection is cleared so it cannot leak
            // into a later random game.
            if (!selectedUserId.equals(Public_Function.MyUserID(this))) {
                createGame();
            } else {
                selectedUserId = "";
                mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.CannotPlayWithKhodet));
            }
        });
        friendsAdapter = new MyFriendsListAdapter(users);
        friendsRecycler.setAdapter(friendsAdapter);

        friendsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {

                    GridLayoutManager manager = (GridLayoutManager) friendsRecycler.getLayoutManager();
                    // pastVisiblesItems holds the number of attached children and visibleItemCount
                    // the adapter's total; the test passes when the first visible position plus
                    // the on-screen count reaches the total. Example: 25 items, first visible 16,
                    // 9 children gives 25 >= 25.
                    int pastVisiblesItems = manager.getChildCount();
                    int visibleItemCount = manager.getItemCount();
                    int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

                    if ((pastVisiblesItems + firstVisibleItemPosition) >= visibleItemCount) {
                        // After pages of 25 and then 10, users holds 35 and nextOffset is 50, so a
                        // short page stops further requests.
                        if (canLoadMore && users.size() >= nextOffset) {
                            // Cleared before the call so further scrolling cannot fire duplicates
                            // until a reply sets it again.
                            canLoadMore = false;
                            progressDialog.dismiss();
                            loadFriends(nextOffset);
                        }
                    }
                }

            }
        });
        findViewById(R.id.imgQuestion).setOnClickListener($ -> QuizPublic_Data.showHelp(getSupportFragmentManager(), getString(R.string.QHelp2)));
        updateUnlimitedState();
    }

    /**
     * Chooses between purchase mode and countdown mode by comparing the stored expiry, in epoch
     * milliseconds, with the current time.
     */
    private void updateUnlimitedState() {
        View btn = findViewById(R.id.btnUnlimitedPlay);
        long expireTime = AppSettings.getQuizUnlimitedPlayTime(this);
        if (expireTime > System.currentTimeMillis()) {
            // While the countdown runs, the purchase button does nothing.
            btn.setOnClickListener(null);

            findViewById(R.id.txtUnlimitedPlay).setVisibility(View.INVISIBLE);
            findViewById(R.id.imgUnlimited).setVisibility(View.INVISIBLE);

            coinText.setVisibility(View.INVISIBLE);


            TextView timeText = (TextView) findViewById(R.id.txtUnlimitedTime);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(R.string.ZeroTime);
            // Ticks once a second on a background thread and posts each update to the UI thread,
            // because views can only be changed there; the loop ends when the thread is
            // interrupted.
            timerThread = new Thread() {

                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            Thread.sleep(1000);
                            runOnUiThread(() -> updateTimer(expireTime, timeText));
                        }
                    } catch (InterruptedException e) {
                    }
                }

                private void updateTimer(long expireTime, TextView timeText) {
                    long dt = expireTime - System.currentTimeMillis();
                    // Past expiry, updateUnlimitedState takes its else branch, which restores the
                    // purchase controls and click listener, and the countdown text is hidden.
                    if (dt < 0) {
                        updateUnlimitedState();
                        timeText.setVisibility(View.GONE);
                    }
                    timeText.setText(Public_Function.ParseTime(dt));
                }
            };
            timerThread.start();
        } else {
            // The controls are restored only when a countdown was started in this activity, since
            // only then were they hidden.
            if (timerThread != null) {
                timerThread = null;
                findViewById(R.id.txtUnlimitedPlay).setVisibility(View.VISIBLE);
                findViewById(R.id.imgUnlimited).setVisibility(View.VISIBLE);

                coinText.setVisibility(View.VISIBLE);
            }
            btn.setOnClickListener(this::onUnlimitedClick);
        }
    }

    private void onUnlimitedClick(View v) {
        QuizAlertDialog dialog = new QuizAlertDialog(this);
        dialog.setTitle(R.string.UnlimitedPlay);
        dialog.setMessage(getString(R.string.DoYouWantBuy24H_UnlimitedPlay));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), button -> {
            progressDialog.show();
            MainNetwork.Quiz_Unlimited_Games(this,
                    this::onUnlimitedResponse,
                    this::onUnlimitedError);
            dialog.dismiss();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), button -> dialog.dismiss());
        dialog.show();
    }

    private void onUnlimitedError(VolleyError error) {
        // Replies that arrive while the activity is finishing are dropped.
        if (isFinishing()) return;
        progressDialog.dismiss();
        mToast.ShowHttpError(this);
    }

    private void onUnlimitedResponse(String result) {
        if (isFinishing()) return;
        try {
            progressDialog.dismiss();
            // A non-error reply stores the expiry as now plus 86,400,000 ms (24 hours) and
            // switches to countdown mode; the reply's message dialog is shown either way.
            if (!Public_Function.ShowJsonDialogISError(result)) {
                AppSettings.setQuizUnlimitedPlayTime(getBaseContext(), String.valueOf(System.currentTimeMillis() + (long) 24 * 60 * 60 * 1000));
                updateUnlimitedState();
            }
            Public_Function.QuizShowJsonDialog(this, result, null, null);
        } catch (Exception ignored) {
        }
    }

    TextView coinText;

    private void loadFriends(int offset) {
        // Requests one page at the given offset for the stored MyID, which defaults to "0".
        MainNetwork.Quiz_getmyrealfriends(this,
                this::onFriendsResponse,
                this::onFriendsError,
                ShareData.getData(this, "MyID", "0"), offset);
    }

    private void onFriendsError(VolleyError error) {
        if (isFinishing()) return;
        // Lets the next press of the friends button retry at the same offset.
        friendsFailed = true;
        if (progressDialog.isShowing()) progressDialog.dismiss();
        mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.http_error));
    }

    private void onFriendsResponse(String result) {
        if (isFinishing()) return;
        try {
            friendsLoaded = true;
            Type type = new TypeToken<List<QuizUser>>() {
            }.getType();
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Expects a JSON array of users; anything else throws and is shown as a message dialog
            // in the catch below.
            ArrayList<QuizUser> _users = gson.fromJson(result, type);
            if (_users.size() > 0) {
                nextOffset += 25;
                canLoadMore = true;
                users.addAll(_users);
                // Only the new range is announced. Example: 25 existing rows plus 10 new ones
                // gives start 25 and count 10.
                friendsAdapter.notifyItemRangeInserted(users.size() - _users.size(), _users.size());
            }
            // The grid is animated in only if the progress dialog is up, which happens when the
            // user pressed the friends button before the first page arrived.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                friendsRecycler.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInUp)
                        .duration(1200)
                        .repeat(0)
                        .playOn(friendsRecycler);
            }
        } catch (Exception e) {
            try {

                Public_Function.QuizShowJsonDialog(this, result, null, null);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * If friends are loaded, the grid is shown. Otherwise the progress dialog waits for the
     * pending reply, or, if the last request failed, a new one is sent at nextOffset.
     */
    private void onFriendsClick(View view) {
        if (friendsLoaded) {
            friendsRecycler.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.BounceInUp)
                    .duration(1200)
                    .repeat(0)
                    .playOn(friendsRecycler);
        } else {
            progressDialog.show();
            if (friendsFailed) {
                friendsFailed = false;
                loadFriends(nextOffset);
            }
        }
    }

    private void createGame() {
        progressDialog.show();
        MainNetwork.Quiz_Create_Game(getBaseContext(),
                this::onGameCreated,
                this::onGameError,
                selectedUserId);

    }

    private void onGameCreated(String result) {
        try {
            progressDialog.dismiss();
            Type type = new TypeToken<GameStatus>() {
            }.getType();
            GsonBuilder builder2 = new GsonBuilder();
            Gson gson2 = builder2.create();
            final GameStatus status = gson2.fromJson(result, type);
            // Waiting and Error show the server message, and OK broadcasts NoticeMe and closes.
            // Joined opens QuizZoneActivity, and Created opens SelectQuizCategory with S1 and S2
            // both "0".
            switch (status.getStatus()) {
                case Waiting:
                case Error:
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(status.getMessage());
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Ok), (dialog1, which) -> {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuizStatusFragment.NoticeMe));
                        finish();
                    });
                    dialog.show();
                    break;
                case Joined:
                    startActivity(new Intent(this, QuizZoneActivity.class).putExtra("GameID", status.getGameid()));
                    finish();
                    break;
                case Created:
                    Intent intent;
                    intent = new Intent(this, SelectQuizCategory.class).putExtra("GameID", status.getGameid()).putExtra("S1", "0").putExtra("S2", "0");
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            try {
                // A reply that cannot be parsed is shown as a dialog whose buttons both close this
                // screen.
                Public_Function.QuizShowJsonDialog(this, result, this::onBackClick, this::onCloseClick);
            } catch (Exception ignore) {
            }
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onGameError(VolleyError error) {
        progressDialog.dismiss();
        mToast.ShowQuizToast(this, ToastType.Alert, getString(R.string.http_error));
    }

    Thread timerThread;

    /**
     * Dispatches by view id to the friends, random and back actions; any other id is ignored.
     */
    public void ClickHandler(View v) {
        switch (v.getId()) {
            case R.id.btnPlayWithFriends:
                onFriendsClick(v);
                break;
            case R.id.btnRandomPlayer:
                onRandomClick(v);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    private void onRandomClick(View view) {
        // Clearing the id makes createGame request a random opponent even after an earlier friend
        // tap.
        selectedUserId = "";
        createGame();
    }
}
