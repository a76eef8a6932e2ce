/*
 * Reuses the category list of AllCatsActivity but loads it through the unconfirmed-questions
 * request. Picking a category opens ConfirmQuizActivity with the full category list, the chosen
 * title and id, then closes this list.
 */
package ir.melvono.baham;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.game.AllCatsActivity;
import ir.melvono.baham.game.ConfirmQuizActivity;
import ir.melvono.baham.network.MainNetwork;

public class AllCatsActivityForConfirmQuestions extends AllCatsActivity {
    @Override
    protected void sendRequest() {
        MainNetwork.getUnConfirmedQuestions(this, listener, errorListener, "0");
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View view) {
        Intent intent = new Intent(this, ConfirmQuizActivity.class)
                .putExtra("Cats", cats)
                .putExtra("CatTitle", adapter.getItemTitle(position))
                .putExtra("CatID", String.valueOf(adapter.getItemId(position)));
        startActivity(intent);
        // Finishing here means going back from the quiz screen skips this list.
        finish();
    }
}
