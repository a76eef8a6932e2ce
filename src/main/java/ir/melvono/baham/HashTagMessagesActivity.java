package ir.melvono.baham;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ir.melvono.baham.enums.MyFragmentsType;
import ir.melvono.baham.fragments.MessageList_Fragment;
import ir.melvono.baham.network.MainNetwork;

/** The posts of one hashtag (extra "tag", as tapped in a post, with or without '#'). */
public class HashTagMessagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        String tag = getIntent().getStringExtra("tag");
        if (tag == null) tag = "";
        tag = tag.replace("#", "").trim();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("#" + tag);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            TagPosts fragment = new TagPosts();
            Bundle args = new Bundle();
            args.putString("tag", tag);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The tag's posts, newest first, kept under the NewHashTag list type. */
    public static class TagPosts extends MessageList_Fragment {
        @Override
        protected void call_get_message(String input_search, String tagID) {
            mFragmentType = MyFragmentsType.NewHashTag;
            MainNetwork.GetHashtagMessages(getActivity(), responseListener, errorListener, getArguments().getString("tag"));
        }
    }
}
