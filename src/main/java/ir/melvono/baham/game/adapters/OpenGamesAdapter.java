/*
 * Backs a RecyclerView list of quiz games in which entries with a positive Qid are drawn as game
 * rows and all other entries as section headers. The constructor reads the current user's id once,
 * and each row compares it with the game's user1 to decide whose name, level, picture and scores
 * face the viewer. Finished games get their two bottom strips tinted for a win, loss or draw, and
 * other games get the neutral colors. Header rows show a title chosen from the entry's status.
 */
package ir.melvono.baham.game.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import ir.melvono.baham.R;
import ir.melvono.baham.game.enums.GameStatus;
import ir.melvono.baham.game.models.QuizZoneInfo;
import ir.melvono.baham.share.Public_Function;

import java.util.ArrayList;

public class OpenGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These constants are compile-time values, so they can serve as switch case labels in
     * onCreateViewHolder and onBindViewHolder.
     */
    private final int rowType = 1, headerType = 2;
    private ArrayList<QuizZoneInfo> gameList;
    /**
     * Every row compares its user1 against this value to decide which player is the viewer.
     */
    private String userId = "";
    /**
     * One circular rounding setting, built in the constructor, is applied to every row's picture.
     */
    private RoundingParams roundingParams;
    private Context context;


    public OpenGamesAdapter(Context context, ArrayList<QuizZoneInfo> gameList) {
        this.gameList = gameList;
        this.userId = Public_Function.MyUserID(context);
        roundingParams = RoundingParams.fromCornersRadius(0f);
        roundingParams.setRoundAsCircle(true);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A placeholder built with QuizZoneInfo(GameStatus) keeps Qid at 0 and so becomes a
        // header.
        if (gameList.get(position).getQid() > 0)
            return rowType;
        else
            return headerType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, so one branch always replaces the null.
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case rowType:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_game_item, parent, false);
                viewHolder = new RowViewHolder(v);
                break;
            case headerType:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_header, parent, false);
                viewHolder = new RowHeaderHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        QuizZoneInfo info = gameList.get(position);
        switch (holder.getItemViewType()) {
            case (rowType):
                final RowViewHolder rowHolder = (RowViewHolder) holder;
                // This is true when the viewer is user1, so the opponent shown is user2. Row
                // entries need a non-null user1 for this call.
                boolean amIasker = info.getUser1().equals(userId);

                String user2_username = info.getUser2_username();
                String user1_username = info.getUser1_username();
                // The row shows the opponent's name, not the viewer's.
                rowHolder.userNameView.setText(amIasker ? user2_username : user1_username);

                String score1 = Public_Function.convertEngNumToFa(info.getScore1());
                String score2 = Public_Function.convertEngNumToFa(info.getScore2());
                String user1_level = Public_Function.convertEngNumToFa(info.getUser1_level());
                String user2_level = Public_Function.convertEngNumToFa(info.getUser2_level());
                // Scores are oriented to the viewer. For example, if the viewer is user1 with
                // score1 "3" and score2 "5", my score shows 3 and the competitor's shows 5.
                rowHolder.myScoreView.setText(amIasker ? score1 : score2);
                rowHolder.competitorScoreView.setText(amIasker ? score2 : score1);
                // getMtime already returns milliseconds, because the stored value is multiplied by
                // 1000.
                rowHolder.timeView.setText(Public_Function.convertEngNumToFa(Public_Function.PrettyTime(info.getMtime())));
                rowHolder.levelView.setText(amIasker ? user2_level : user1_level);
                // This is set on every bind because holders are recycled and must not keep another
                // row's hierarchy settings.
                rowHolder.playerImage.getHierarchy().setRoundingParams(roundingParams);
                // If the picture fails to load, the listener swaps in the default user photo. The
                // final rowHolder lets the anonymous listener reach the view.
                rowHolder.playerImage.setController(Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        rowHolder.playerImage.setImageResource(R.drawable.user_photo);
                    }
                }).setUri(amIasker ? info.getUser2_picture() : info.getUser1_picture()).build());

                //                Set Bottom color & View
                if (gameList.get(position).getStatus() == GameStatus.finished) {
                    // Scores arrive as strings and are parsed here. A non-numeric score throws
                    // NumberFormatException.
                    int user1Score = Integer.valueOf(info.getScore1());
                    int user2Score = Integer.valueOf(info.getScore2());
                    // Trace with score1=4 and score2=2: a viewer who is user1 gets Winner, and a
                    // viewer who is user2 gets Loser. Equal scores fall through both tests to
                    // Equal.
                    GameResult result = (amIasker && user1Score > user2Score || !amIasker && user1Score < user2Score) ? GameResult.Winner :
                            !amIasker && user1Score > user2Score || amIasker && user1Score < user2Score ? GameResult.Loser : GameResult.Equal;
                    rowHolder.bottomRightView.setBackgroundDrawable(getBottomDrawable(result, false));
                    rowHolder.bottomLeftView.setBackgroundDrawable(getBottomDrawable(result, true));
                } else {
                    // Unfinished games are reset to None colors explicitly, so that a recycled
                    // holder doesn't keep a finished game's tint.
                    rowHolder.bottomRightView.setBackgroundDrawable(getBottomDrawable(GameResult.None, false));
                    rowHolder.bottomLeftView.setBackgroundDrawable(getBottomDrawable(GameResult.None, true));
                }


                break;
            case headerType:
                RowHeaderHolder headerHolder = (RowHeaderHolder) holder;
                // The header title is a string resource id looked up from this entry's status.
                headerHolder.titleView.setText(getStatusText(position));
                break;
        }
    }

    /**
     * Only three statuses have a title. waiting1, waiting2, NULL, WaitForPlayer-free states such
     * as creating, and any other value fall through to Unknown.
     */
    private int getStatusText(int position) {
        GameStatus gameStatus = gameList.get(position).getStatus();
        switch (gameStatus) {
            case PlayerWaiteForMe:
                return R.string.YourRound;
            case WaitForPlayer:
                return R.string.ItsRound;
            case finished:
                return R.string.Finished;
        }
        return R.string.Unknown;
    }


    @Override
    public int getItemCount() {
        return gameList.size();
    }

    @Override
    public long getItemId(int position) {
        // Rows get their Qid as id, while headers get their non-positive Qid, so header ids can
        // collide with each other.
        return gameList.get(position).getQid();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Builds one bottom-strip background. It picks the left or right shape resource, then colors
     * it by result and side.
     */
    private Drawable getBottomDrawable(GameResult result, boolean isLeft) {
        GradientDrawable shape;
        // mutate so that each row gets its own color instead of sharing the resource's state
        if (isLeft) {
            shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.q_buttom_left).mutate();
        } else {
            shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.q_buttom_right).mutate();
        }
        switch (result) {
            case Winner:
                shape.setColor(isLeft ? context.getResources().getColor(R.color.q_Bottom_Winner_Left) : context.getResources().getColor(R.color.q_Bottom_Winner_Right));
                break;
            case Equal:
                shape.setColor(isLeft ? context.getResources().getColor(R.color.q_Bottom_Equal_Left) : context.getResources().getColor(R.color.q_Bottom_Equal_Right));
                break;
            case Loser:
                shape.setColor(isLeft ? context.getResources().getColor(R.color.q_Bottom_Loser_Left) : context.getResources().getColor(R.color.q_Bottom_Loser_Right));
                break;
            // This branch covers None, which is used for games that are not finished.
            default:
                shape.setColor(isLeft ? context.getResources().getColor(R.color.q_Bottom_Left) : context.getResources().getColor(R.color.q_Bottom_Right));
                break;
        }
        return shape;
    }

    /**
     * Each finished game is judged from the viewer's side, and None marks a game with no result
     * yet.
     */
    private enum GameResult {
        Winner, Equal, Loser, None
    }

    /**
     * Caches a game row's views so that binding avoids repeated lookups.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView, timeView, levelView, competitorScoreView, myScoreView;
        SimpleDraweeView playerImage;
        View bottomRightView, bottomLeftView;


        RowViewHolder(View view) {
            super(view);
            userNameView = (TextView) view.findViewById(R.id.txtUserName);
            timeView = (TextView) view.findViewById(R.id.txtTime);
            playerImage = (SimpleDraweeView) view.findViewById(R.id.imgPlayer);
            levelView = (TextView) view.findViewById(R.id.txtLevel);
            competitorScoreView = (TextView) view.findViewById(R.id.txtCompetitorScore);
            myScoreView = (TextView) view.findViewById(R.id.txtMyScore);
            //states color
            bottomRightView = (View) view.findViewById(R.id.BottomViewRight);
            bottomLeftView = (View) view.findViewById(R.id.BottomViewLeft);
        }
    }

    /**
     * Holds the single title view of a section header.
     */
    public class RowHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        RowHeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtTitle);
        }
    }
}
