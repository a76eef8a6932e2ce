/*
 * Shows a group's profile screen with cover image, description, member list, notification setting
 * and an options menu whose items depend on ownership, membership and developer or supervisor
 * flags. onCreate reads the launching extras and decides membership from Public_Data.MyGroupIDs,
 * falling back to the local group table. It then requests group info; groupInfoListener fills the
 * static members_list, marks managers and builds the adapter. Scrolling near the end pages in more
 * members through membersListener. Join, leave, remove-member, set-manager and delete actions go
 * through MainNetwork with Volley listeners that share one progressDialog. finish() always returns
 * a result whose "res" is "left" or "Edit".
 */
package ir.melvono.baham.groups;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.melvono.baham.ProfileActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.SendReportActivity;
import ir.melvono.baham.adapters.R_GroupMembersAdapter;
import ir.melvono.baham.channel.ChanelSeeMoreDialog;
import ir.melvono.baham.classes.GroupProfile;
import ir.melvono.baham.classes.LikerList;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.enums.ConversationParentType;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Data;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.RecyclerItemClickListener;
import ir.melvono.baham.tools.pr;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileActivity extends AppCompatActivity {

    /**
     * Starts from the "Member" extra, then is forced true if the group id is in
     * Public_Data.MyGroupIDs or has a row in the local group table; it gates joining, the member
     * tap menu and the support channel link.
     */
    boolean isMember;
    String groupName, groupLogo;
    /**
     * Both come from the launching extras; OwnerID is replaced by the server's GOwnerID once
     * groupInfoListener parses the profile.
     */
    public int GroupID, OwnerID;
    RecyclerView recyclerView;
    /**
     * Static, so it outlives this screen and is shared by every instance; groupInfoListener
     * replaces it with the profile's list, and membersListener appends later pages to it.
     */
    public static List<LikerList> members_list = new ArrayList<>();
    R_GroupMembersAdapter membersAdapter;
    TextView nameText, descText, membersCountText, joinText, addMemberText;
    LinearLayoutManager layoutManager;
    CardView joinButton;
    SimpleDraweeView coverImage;
    Toolbar toolbar;
    Spinner alertSpinner;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    RelativeLayout descLayout;
    GroupProfile groupProfile;
    View supportChannelView;
    /**
     * Index in members_list of the member last picked from the tap menu; removeMemberListener and
     * setManagerListener read it when their confirmation dialog is accepted, so it must still
     * point at the same row then.
     */
    int selectedPosition = -1;
    /**
     * Offset sent when paging members: 0 for the first info request, then 25 for the first extra
     * page and 50 more for each page after, giving 25, 75, 125.
     */
    int membersOffset = 0;
    /**
     * hasMoreMembers lets only one paging request run at a time: the scroll listener clears it
     * before requesting, and membersListener sets it again only when a full page arrives.
     * isManager becomes true when myId appears in the group's manager id list.
     */
    boolean hasMoreMembers = false, isManager;
    /**
     * Current user's id from ShareData "MyID"; it defaults to 0 when nothing is stored.
     */
    int myId;
    /**
     * Holds the member whose user id equals OwnerID; when several match, the last one in the list
     * wins.
     */
    LikerList ownerMember;

    /**
     * One listener serves every clickable view, and it dispatches on the view id; a view only
     * reacts if onCreate or groupInfoListener attached this listener to it.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_Messages:
                    // When this screen was opened from the group messages screen, finishing
                    // returns to that screen instead of stacking a second one; otherwise it opens
                    // messages and closes itself.
                    if (getIntent().getExtras().getString("Parent").equals("Group_MSG_Activity"))
                        finish();
                    else {
                        Intent intent = new Intent(getBaseContext(), Group_MSG_Activity.class);
                        intent.putExtra("ID", GroupID);
                        intent.putExtra("GroupName", groupName);
                        intent.putExtra("GroupLogo", groupLogo);
                        intent.putExtra("OwnerID", OwnerID);
                        intent.putExtra("public", true);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.btnJoin:
                    // A join is only sent for non-members; the progress dialog is closed by
                    // joinSuccessListener or joinErrorListener.
                    if (!isMember) {
                        MainNetwork.JoinTo_Group(getBaseContext(), joinSuccessListener, joinErrorListener, String.valueOf(GroupID));
                        progressDialog.show();
                    }
                    break;
                case R.id.txt_Desc:
                    // Reads groupProfile, which is null until group info has arrived; the
                    // resulting exception lands in the catch and shows the HTTP error toast
                    // instead of opening the editor.
                    try {
                        Intent intent = new Intent(getBaseContext(), EditGroupActivity.class);
                        intent.putExtra("ID", GroupID);
                        intent.putExtra("GroupName", groupName);
                        intent.putExtra("GroupLogo", groupLogo);
                        intent.putExtra("isPublic", groupProfile.getGType());
                        intent.putExtra("Desc", groupProfile.getDesc());
                        // Request code 1449 is handled in onActivityResult, which applies the
                        // "left", "Edit" or "EditManager" result.
                        startActivityForResult(intent, 1449);
                    } catch (Exception ex) {
                        mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
                    }
                    break;
                case R.id.txtSupportChanel:
                    // Opens the support channel dialog for this group, passing the group id as
                    // "CID" and flagging it as a group.
                    ChanelSeeMoreDialog cmpd = new ChanelSeeMoreDialog();
                    Bundle b = new Bundle();
                    b.putString("CID", String.valueOf(GroupID));
                    b.putBoolean("isGroup", true);
                    cmpd.setArguments(b);
                    cmpd.show(getSupportFragmentManager(), "ChanelSeeMoreDialog");
                    break;

                case R.id.BlockList:
                    // Only wired for the group owner in onCreate.
                    startActivity(new Intent(GroupProfileActivity.this, GroupBlockListActivity.class).putExtra("GID", String.valueOf(GroupID)));
                    break;
            }

        }
    };
    /**
     * Any response counts as success here; the body is not parsed before the success toast is
     * shown.
     */
    Response.Listener<String> faveListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {

                // Callbacks can arrive after the screen is closing, so UI work is skipped then.
                if (!isFinishing()) {
                    mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.Success));
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    Response.ErrorListener faveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.Error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Appends the next page of members. The manager loop rescans the whole list, not only the new
     * rows, which is harmless because setManager(true) gives the same result when repeated.
     */
    Response.Listener<String> membersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                try {
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new GsonBuilder().create();
                    List<LikerList> list = gson.fromJson(
                            response,
                            new TypeToken<List<LikerList>>() {
                            }.getType());

                    members_list.addAll(list);
                    // Manager ids arrive as one comma-separated string; for example "12,40" splits
                    // to "12" and "40", and each is compared to the member's user id as text.
                    String[] managerIds = groupProfile.getGManagers().split(",");
                    for (int i = 0; i < members_list.size(); i++)
                        for (String s : managerIds)
                            if (String.valueOf(members_list.get(i).getUser_id()).equals(s)) {
                                members_list.get(i).setManager(true);
                                if (members_list.get(i).getUser_id() == myId)
                                    isManager = true;
                            }

                    membersAdapter.notifyDataSetChanged();
                    // A page of exactly 50 rows means more may follow, so paging is re-enabled; a
                    // shorter page leaves hasMoreMembers false and paging stops.
                    if (list.size() == 50) {
                        hasMoreMembers = true;

                    }

                    // Recomputed after each page because the owner's row may only arrive in a
                    // later page.
                    for (LikerList lk : members_list)
                        if ((int) lk.getUser_id() == OwnerID)
                            ownerMember = lk;
                } catch (Exception ignore) {
                }
            }

        }
    };
    /**
     * Handles the first load and also the reload after inviting friends (request 2000). It parses
     * the whole profile, replaces members_list and creates a fresh adapter, so any rows appended
     * by earlier paging are dropped.
     */
    Response.Listener<String> groupInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {

                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    Gson gson = new GsonBuilder().create();
                    groupProfile = gson.fromJson(
                            response,
                            new TypeToken<GroupProfile>() {
                            }.getType());
                    // GOwnerID is a string on the profile; Integer.valueOf throws on a non-number,
                    // which the outer catch swallows and leaves the rest of the screen unfilled.
                    OwnerID = Integer.valueOf(groupProfile.getGOwnerID());

                    members_list = groupProfile.getMembers();
                    String[] managerIds = groupProfile.getGManagers().split(",");
                    for (int i = 0; i < members_list.size(); i++)
                        for (String s : managerIds)
                            if (String.valueOf(members_list.get(i).getUser_id()).equals(s)) {
                                members_list.get(i).setManager(true);
                                if (members_list.get(i).getUser_id() == myId)
                                    isManager = true;
                            }
                    membersAdapter = new R_GroupMembersAdapter(GroupProfileActivity.this, members_list, OwnerID);
                    recyclerView.setAdapter(membersAdapter);


                    // Set true unconditionally after the first page, so scrolling near the end
                    // always triggers at least one paging request.
                    hasMoreMembers = true;
                    for (LikerList lk : members_list)
                        if ((int) lk.getUser_id() == OwnerID)
                            ownerMember = lk;
                    descLayout.setVisibility(View.VISIBLE);
                    // Null is turned into an empty string so the trim checks below cannot throw.
                    if (groupProfile.getDesc() == null)
                        groupProfile.setDesc("");
                    // The owner sees the text when it has more than one non-blank character,
                    // otherwise a hint that opens the editor on tap. Other users see it only in
                    // the first case, and the layout is hidden otherwise; for example " a " trims
                    // to length 1 and counts as empty.
                    if (OwnerID == myId)
                        if (groupProfile.getDesc().trim().length() > 1)
                            descText.setText(groupProfile.getDesc());
                        else {
                            descText.setText(getString(R.string.DescHint));
                            descText.setOnClickListener(actionClickListener);
                        }
                    else if (groupProfile.getDesc().trim().length() > 1) {
                        descText.setText(groupProfile.getDesc());

                    } else descLayout.setVisibility(View.GONE);

                    // Uses the server's total member count, not the loaded list size, passed
                    // through convertEngNumToFa; developers also see the group and owner ids
                    // appended.
                    String s = getString(R.string.MembersCount) + " " + Public_Function.convertEngNumToFa(String.valueOf(groupProfile.getMembers_Count()));
                    if (Public_Data.IsDeveloper)
                        s += " ( GID:" + String.valueOf(GroupID) + ")  ( GOwnerID:" + String.valueOf(OwnerID) + ") ";

                    membersCountText.setText(s);

                    // The support channel entry appears only when GType is 1 and the viewer is a
                    // member.
                    if (groupProfile.getGType() == 1 && isMember) {

                        supportChannelView.setVisibility(View.VISIBLE);
                        supportChannelView.setOnClickListener(actionClickListener);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    };
    /**
     * Also used as the paging error listener, so a failed page shows a toast and leaves
     * hasMoreMembers false, which stops paging until the screen reloads.
     */
    Response.ErrorListener groupInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };
    /**
     * The local insert and navigation run inside the positive callback of the response dialog, so
     * they only happen when the user accepts that dialog.
     */
    Response.Listener<String> joinSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            try {
                Public_Function.ShowJsonDialog(GroupProfileActivity.this, response, (dialog, which) -> {
                    // Store the joined group locally, then open its messages
                    ContentValues values = new ContentValues();
                    // The group row stores ids as strings and marks it public with "1"; adding to
                    // MyGroupIDs makes later screens treat the user as a member without a query.
                    values.put("_id", String.valueOf(GroupID));
                    values.put("GroupName", groupName);
                    values.put("OwnerID", String.valueOf(OwnerID));
                    values.put("Public", "1");
                    values.put("PicURL", groupLogo);
                    getContentResolver().insert(BahamContentProvider.CONTENT_URI_Group, values);
                    Public_Data.MyGroupIDs.add(GroupID);
                    Intent intent = new Intent(getBaseContext(), Group_MSG_Activity.class);
                    intent.putExtra("ID", GroupID);
                    intent.putExtra("GroupName", groupName);
                    intent.putExtra("GroupLogo", groupLogo);
                    intent.putExtra("OwnerID", OwnerID);
                    intent.putExtra("public", true);
                    startActivity(intent);
                    finish();
                }, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Response.ErrorListener joinErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                progressDialog.dismiss();
                mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Order matters: views and membership are set up before the first info request, and
     * layoutManager is assigned before any scroll can reach the scroll listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);

        Bundle extras = getIntent().getExtras();
        // Without extras, GroupID and OwnerID stay 0, and groupName and groupLogo stay null.
        if (extras != null) {
            GroupID = extras.getInt("ID");
            groupName = extras.getString("GroupName");
            groupLogo = extras.getString("GroupLogo");
            OwnerID = extras.getInt("OwnerID");
            isMember = extras.getBoolean("Member");
        }
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        descText = (TextView) findViewById(R.id.txt_Desc);

        FloatingActionButton msgButton = (FloatingActionButton) findViewById(R.id.btn_Messages);
        // Hidden by default; only the MyGroupIDs check below makes it visible again.
        msgButton.setVisibility(View.GONE);
        coverImage = findViewById(R.id.imgCover);
        nameText = (TextView) findViewById(R.id.txtName);
        joinText = (TextView) findViewById(R.id.txtJoin);
        joinButton = (CardView) findViewById(R.id.btnJoin);
        alertSpinner = (Spinner) findViewById(R.id.spinner);
        addMemberText = findViewById(R.id.AddMember);
        descLayout = findViewById(R.id.lnDesc);
        progressBar = findViewById(R.id.PB);
        CardView blockList = findViewById(R.id.BlockList);
        membersCountText = (TextView) findViewById(R.id.txtUsersCount);
        supportChannelView = findViewById(R.id.txtSupportChanel);
        // The three backing strings are placeholders; Spinner_Adapter builds each row from its
        // position alone.
        alertSpinner.setAdapter(new Spinner_Adapter(this, R.layout.spinner_item2, new String[]{"", "", ""}));
        // Stored value to position: "2" selects 2 (silent) and "3" selects 1 (mute). Anything else
        // keeps position 0 (notifications on), and a stored value that is not a number makes
        // Integer.valueOf throw.
        switch (Integer.valueOf(ShareData.getData(getBaseContext(), "Alert_Group" + String.valueOf(GroupID), "0"))) {
            case 2:
                alertSpinner.setSelection(2);
                break;
            case 3:
                alertSpinner.setSelection(1);
                break;
        }
        alertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Inverse of the mapping above: position 2 saves "2", position 1 saves "3", and
                // position 0 saves "0".
                String ring = "0";
                switch (position) {
                    case 2:
                        ring = "2";
                        break;
                    case 1:
                        ring = "3";
                        break;
                }
                ShareData.saveData(getBaseContext(), "Alert_Group" + String.valueOf(GroupID), ring);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        joinButton.setOnClickListener(actionClickListener);
        msgButton.setOnClickListener(actionClickListener);


        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only when the last visible index equals size minus 3 exactly; with 50 rows
                // that is index 47, and a scroll that jumps past that index does not trigger a
                // page.
                if (layoutManager.findLastVisibleItemPosition() == members_list.size() - 3)
                    if (hasMoreMembers) {
                        hasMoreMembers = false;
                        if (membersOffset == 0)
                            membersOffset += 25;
                        else membersOffset += 50;
                        MainNetwork.Get_moreGroupMembers(getBaseContext(), membersListener, groupInfoErrorListener, String.valueOf(GroupID), String.valueOf(membersOffset));

                    }
            }
        });
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // One progress dialog is reused by every action on this screen, so a title or message set
        // on it by one action stays for later ones.
        progressDialog = Public_Function.DefinePD(this);

        // MyGroupIDs holds Integer objects, and comparing with the int GroupID unboxes them, so
        // values are compared rather than references.
        if (Public_Data.MyGroupIDs.size() > 0)
            for (Integer groupID : Public_Data.MyGroupIDs)
                if (groupID == GroupID) {
                    isMember = true;
                    msgButton.setVisibility(View.VISIBLE);
                    break;
                }
        if( !isMember) {
            try {
                // Fallback membership check: any local group row with this _id counts as
                // membership, and a null cursor or a failed query counts as not a member.
                Cursor GroupCursor = getContentResolver().query(BahamContentProvider.CONTENT_URI_Group, new String[]{"_id"}, "_id=?", new String[]{String.valueOf(GroupID)}, null);
                if (GroupCursor != null) {
                    isMember = GroupCursor.getCount() > 0;
                    GroupCursor.close();
                }
                else isMember = false;
            } catch (Exception ignore) {
                isMember = false;
            }
        }
        // Members get the add-member entry instead of the join button; non-members lose the
        // notification spinner and its divider.
        if (isMember) {
            addMemberText.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
            findViewById(R.id.joinDiver).setVisibility(View.GONE);
        } else {
            findViewById(R.id.joinDiver).setVisibility(View.GONE);
            findViewById(R.id.NotifDiver).setVisibility(View.GONE);
            alertSpinner.setVisibility(View.GONE);
        }
        myId = Integer.valueOf(ShareData.getData(getBaseContext(), "MyID", "0"));
        // Only the owner sees the description area and the block list here; groupInfoListener
        // later hides the description area for non-owners with no text.
        if (myId == OwnerID) {
            descLayout.setVisibility(View.VISIBLE);
            blockList.setVisibility(View.VISIBLE);
            blockList.setOnClickListener(actionClickListener);
        } else findViewById(R.id.NotifDiver).setVisibility(View.GONE);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The group name is shown in nameText, so the action bar title is cleared.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            nameText.setText(groupName);
            getSupportActionBar().setTitle(null);
        }
        loadCoverImage();
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsingToolbarLayout);

        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.White));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once and cached on the first offset change.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The title shows only when fully collapsed: with a range of 300, an offset of
                // -300 gives 0 and shows the name, while any smaller scroll hides it again.
                if (scrollRange + verticalOffset <= 0) {
                    collapsingToolbar.setTitle(groupName);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle("");
                    isShow = false;
                }
            }
        });

        // First load uses membersOffset 0; the scroll listener moves the offset on from there.
        MainNetwork.GetGroupInfo(getBaseContext(), groupInfoListener, groupInfoErrorListener, String.valueOf(GroupID), String.valueOf(membersOffset));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(GroupProfileActivity.this, (view, position) -> {

                    // Only members get a menu, and tapping one's own row does nothing.
                    if (isMember) {
                        boolean isMe = myId == OwnerID;
                        if ((int) members_list.get(position).getUser_id() != myId) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupProfileActivity.this);
                            // Menus: the owner gets view and remove for managers, plus set-manager
                            // for others. A non-owner manager gets view and remove only for
                            // regular members who are not the owner. Everyone else gets view only.
                            // Each list is a prefix of view, remove, set-manager, so item indexes
                            // 0, 1, 2 keep the same meaning.
                            String[] strings = isMe ? members_list.get(position).isManager() ? new String[]{getString(R.string.ViewProfile), getString(R.string.left)} : new String[]{getString(R.string.ViewProfile), getString(R.string.left), getString(R.string.SetAsManager)}
                                    : isManager ? !members_list.get(position).isManager() && members_list.get(position).getUser_id() != OwnerID ? new String[]{getString(R.string.ViewProfile), getString(R.string.left)} : new String[]{getString(R.string.ViewProfile)} : new String[]{getString(R.string.ViewProfile)};
                            builder.setItems(strings, (dialog, index2) -> {
                                selectedPosition = position;
                                final AlertDialog dialog2 = new AlertDialog.Builder(GroupProfileActivity.this).create();
                                switch (index2) {
                                    case 0:
                                        Intent intent = new Intent(GroupProfileActivity.this, ProfileActivity.class);
                                        intent.putExtra("userid", String.valueOf(members_list.get(position).getUser_id()));
                                        intent.putExtra("User_Name", members_list.get(position).getUser_username());
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        dialog2.setMessage(getResources().getString(R.string.AreYouWantLeftThis));
                                        dialog2.setTitle(getResources().getString(R.string.Left_from_group));
                                        dialog2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialogInterface, i) -> {
                                            // LeftFromGroup with the tapped member's id removes
                                            // that member; removeMemberListener then drops the row
                                            // at selectedPosition.
                                            MainNetwork.LeftFromGroup(getBaseContext(), removeMemberListener, httpErrorListener, String.valueOf(GroupID), String.valueOf(members_list.get(position).getUser_id()));
                                            selectedPosition = position;
                                            progressDialog.show();
                                        });
                                        dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());
                                        dialog2.show();
                                        break;
                                    case 2:
                                        dialog2.setMessage(getResources().getString(R.string.AreYouWantSetAsManager));
                                        dialog2.setTitle(getResources().getString(R.string.SetAsManager));
                                        dialog2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialogInterface, i) -> {
                                            progressDialog.show();
                                            // On success setManagerListener marks the row at
                                            // selectedPosition as a manager locally.
                                            MainNetwork.SetGroupManager(getBaseContext(), setManagerListener, genericErrorListener, String.valueOf(GroupID), String.valueOf(members_list.get(position).getUser_id()));
                                        });
                                        dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss());
                                        dialog2.show();
                                        break;
                                }

                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                })
        );


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case still falls through to the super call at the end, whose value is
        // returned.
        switch (item.getItemId()) {
            case R.id.menu_report:
                Intent i3 = new Intent(getBaseContext(), SendReportActivity.class);
                i3.putExtra("ID", String.valueOf(GroupID));
                startActivity(i3);
                break;
            case R.id.menu_AddToTop:
                // These texts stay on the shared progress dialog for any later action that shows
                // it.
                progressDialog.setTitle(getString(R.string.SendingMessage));
                progressDialog.setMessage(getString(R.string.SendingMessageTitle));
                progressDialog.show();
                MainNetwork.Group_Set_as_Fave(getBaseContext(), faveListener, faveErrorListener, String.valueOf(GroupID));
                break;

            case R.id.menu_EditGroup:
                try {
                    Intent intent = new Intent(getBaseContext(), EditGroupActivity.class);
                    intent.putExtra("ID", GroupID);
                    intent.putExtra("GroupName", groupName);
                    intent.putExtra("GroupLogo", groupLogo);
                    intent.putExtra("isPublic", groupProfile.getGType());
                    intent.putExtra("Desc", groupProfile.getDesc());
                    startActivityForResult(intent, 1449);
                } catch (Exception ignore) {
                    mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
                }
                break;
            // Sends a warning naming the group, its owner and name; the server's reply is shown
            // through ShowJsonDialog, and a failure shows the HTTP error toast.
            case R.id.menu_WarnToManager:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.WarnToManager));
                builder2.setMessage(R.string.WarnToManagerGroupText);
                builder2.setPositiveButton(getString(R.string.taiid), (dialog, which) -> {

                    progressDialog.show();
                    MainNetwork.SendWarningToChannelOrGroup(GroupProfileActivity.this, s -> {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                            Public_Function.ShowJsonDialog(GroupProfileActivity.this, s, null, null);
                        }
                    }, error -> {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                            mToast.ShowHttpError(GroupProfileActivity.this);
                        }
                    }, String.valueOf(GroupID), ConversationParentType.Group, String.valueOf(OwnerID), groupName);
                });
                //Add the buttons
                builder2.setNegativeButton(getString(R.string.Cancel2), (dialog, which) -> dialog.cancel());
                builder2.show();
                break;
            case R.id.menu_DeleteGroup:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.DeleteGroup));
                builder.setMessage(R.string.EnterReasonForDeleteGroup);
                // Set up the input
                final EditText input = new EditText(this);

                builder.setView(input);
                // Set up the buttons
                builder.setPositiveButton(getString(R.string.taiid), (dialog, which) -> {
                    String text = input.getText().toString();
                    // A reason of three characters or fewer is dropped with no message. No
                    // progress dialog is shown for deletion, and failures are ignored through
                    // deleteErrorListener.
                    if (text.length() > 3) {
                        MainNetwork.DeleteGroup(getBaseContext(), deleteGroupListener, deleteErrorListener, String.valueOf(GroupID), text);
                    }
                });
                builder.setNegativeButton(getString(R.string.Cancel2), (dialog, which) -> dialog.cancel());

                builder.show();
                break;
            case R.id.menu_LeftFromGroup:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                // The owner cannot leave through this item; onCreateOptionsMenu already hides it
                // for the owner.
                if (myId != OwnerID) {
                    alertDialog.setMessage(getResources().getString(R.string.ExitMSG));
                    alertDialog.setTitle(getResources().getString(R.string.exit_from_group));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialogInterface, i1) -> {

                        // Uses the caller's own id, the same call the member menu uses to remove
                        // someone else.
                        MainNetwork.LeftFromGroup(getBaseContext(), leaveSuccessListener, genericErrorListener, String.valueOf(GroupID), String.valueOf(myId));
                        progressDialog.show();
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), (dialogInterface, i1) -> dialogInterface.dismiss());
                    alertDialog.show();
                }
                break;
            case R.id.action_CleareMessages:
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(getString(R.string.CleareMessages));
                ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.No_Friend_Yes), (dialogInterface, i12) -> {
                    // Deletes only locally stored messages for this group, then notifies the
                    // combined group and message URI so observers of that URI can refresh.
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "GroupID=?", new String[]{String.valueOf(GroupID)});
                    getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Group_GroupMSG, null);
                    dialogInterface.dismiss();
                });
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Cancel2), (dialog, which) -> dialog.dismiss());
                ad.setMessage(getString(R.string.AreYouShure));
                ad.show();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used for member removal; it closes the progress dialog and shows the error toast unless the
     * screen is finishing.
     */
    Response.ErrorListener httpErrorListener = error -> showHttpErrorToast(error);

    private void showHttpErrorToast(VolleyError error) {
        if (!isFinishing()) {
            progressDialog.dismiss();
            mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    }

    /**
     * Opens the invite screen with the group id as a string; request code 2000 reloads the group
     * info whatever the result code is.
     */
    public void ClickHandler(View view) {
        Intent intent = new Intent(this, InviteFriendsToGroupActivity.class);

        intent.putExtra("GroupID", String.valueOf(GroupID));
        startActivityForResult(intent, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_profile, menu);
        MenuItem Left = menu.findItem(R.id.menu_LeftFromGroup);
        MenuItem Edit = menu.findItem(R.id.menu_EditGroup);
        MenuItem DeleteGroup = menu.findItem(R.id.menu_DeleteGroup);
        MenuItem AddToTop = menu.findItem(R.id.menu_AddToTop);
        MenuItem Warn = menu.findItem(R.id.menu_WarnToManager);
        // Visibility is worked out from OwnerID, myId and isMember as they stand when the menu is
        // created. The owner gets edit and loses leave and report, and non-members lose leave.
        if (OwnerID == myId) {

            Left.setTitle(R.string.DeleteGroup);
            Edit.setVisible(true);
            Left.setVisible(false);
            menu.findItem(R.id.menu_report).setVisible(false);
        } else if (!isMember) {
            Left.setVisible(false);
        }
        // Developers and group supervisors additionally get delete, add-to-top and warn, whether
        // or not they own the group.
        if (Public_Data.IsDeveloper || Public_Data.ISGroupSupervisor) {
            DeleteGroup.setVisible(true);
            AddToTop.setVisible(true);
            Warn.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the local group row and its messages and removes the id from MyGroupIDs, so the rest
     * of the app stops treating the user as a member. hasLeft then makes finish() report "left".
     */
    Response.Listener<String> leaveSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group, "_id=?", new String[]{String.valueOf(GroupID)});
                getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "GroupID=?", new String[]{String.valueOf(GroupID)});
                // Only the first matching id is removed; the loop breaks right after removing so
                // indexes do not shift under it.
                for (int i = 0; i < Public_Data.MyGroupIDs.size(); i++)
                    if (GroupID == Public_Data.MyGroupIDs.get(i)) {
                        Public_Data.MyGroupIDs.remove(i);
                        break;
                    }
                hasLeft = true;
                finish();
            }
        }
    };
    /**
     * Unlike the other listeners, this one does not check isFinishing before touching the dialog
     * and showing the toast.
     */
    Response.ErrorListener genericErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            mToast.ShowToast(GroupProfileActivity.this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.http_error));
        }
    };
    /**
     * Chooses which result finish() sends back: "left" when true, otherwise "Edit" with the
     * current logo and name.
     */
    Boolean hasLeft = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1449: {
                if (resultCode == RESULT_OK) {

                    Bundle extras = data.getExtras();
                    if (extras != null)
                        switch (extras.getString("res")) {
                            case "left":

                                hasLeft = true;
                                // finish() sets its own result right after this, and since hasLeft
                                // is true that result also reports "left".
                                setResult(RESULT_OK, data);
                                finish();
                                break;
                            case "Edit":
                                String name = extras.getString("GName");
                                // Name, picture and description are each applied only when longer
                                // than two characters, so an empty or very short value leaves the
                                // current one.
                                if (name != null && name.length() > 2) {
                                    nameText.setText(name);
                                    groupName = name;
                                }
                                String logo = extras.getString("pic");
                                if (logo != null && logo.length() > 2) {

                                    // A value containing "http" is used as is, otherwise it is
                                    // prefixed with GroupPicURL. groupLogo keeps the unprefixed
                                    // value, and that is what finish() returns.
                                    if (logo.contains("http"))
                                        Public_Function.LoadWithUniversal(this, logo, coverImage);
                                    else Public_Function.LoadWithUniversal(this, Public_Data.GroupPicURL +
                                            logo, coverImage);
                                    groupLogo = logo;
                                }
                                String desc = extras.getString("Desc");
                                if (desc != null && desc.length() > 2) {
                                    descText.setText(desc);
                                    groupProfile.setDesc(desc);
                                }
                                break;

                            case "EditManager":
                                membersAdapter.notifyDataSetChanged();
                                break;
                        }
                }
            }
            break;
            case 2000:
                // After inviting, the first page is fetched again from offset 0, and
                // groupInfoListener rebuilds the list and adapter.
                progressDialog.show();
                membersOffset = 0;
                MainNetwork.GetGroupInfo(getBaseContext(), groupInfoListener, groupInfoErrorListener, String.valueOf(GroupID), String.valueOf(membersOffset));
                break;
        }

    }

    /**
     * Every close, including the back arrow, sets RESULT_OK with this intent, replacing any result
     * set earlier.
     */
    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        if (hasLeft)
            returnIntent.putExtra("res", "left");
        else {
            returnIntent.putExtra("res", "Edit");
            returnIntent.putExtra("pic", groupLogo);
            returnIntent.putExtra("GName", groupName);
        }
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onLowMemory() {
        // Drops the Universal Image Loader memory cache, which holds the cover images loaded after
        // an edit.
        ImageLoader.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    private void loadCoverImage() {
        View PB = findViewById(R.id.PicProgressBar);
        // A logo of five characters or fewer, or an empty one, falls through to the bundled
        // default cover.
        if (groupLogo.length() > 5) {
            // Builds the full-size URL: "tn_a.jpg" becomes GroupPicURL + "a.jpg". replace removes
            // every "tn_" anywhere in the URL, and groupLogo keeps this full URL for finish().
            groupLogo = groupLogo.contains("http") ? groupLogo : Public_Data.GroupPicURL + groupLogo;
            groupLogo = groupLogo.replace("tn_", "");
            String PhotoUrl_big = groupLogo;
            // Fresco shows the small image as the low-resolution placeholder while the full one
            // loads.
            String PhotoUrl_tiny = Public_Function.ADDtn_(groupLogo);
            pr.Print("ChannelProfile Pic Tiny : ", PhotoUrl_tiny);
            pr.Print("ChannelProfile Pic Big : ", PhotoUrl_big);
            final Uri tiny_uri = Uri.parse(PhotoUrl_tiny);
            final Uri big_uri = Uri.parse(PhotoUrl_big);
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(coverImage.getController())
                    .setLowResImageRequest(ImageRequest.fromUri(tiny_uri))
                    .setImageRequest(ImageRequest.fromUri(big_uri))
                    .setControllerListener(new ControllerListener() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFinalImageSet(String id, final Object imageInfo, Animatable animatable) {
                            PB.setVisibility(View.GONE);


                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {

                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // If the full image fails, the view falls back to the small image URI;
                            // the spinner is hidden either way.
                            coverImage.setImageURI(tiny_uri);

                            PB.setVisibility(View.GONE);


                        }

                        @Override
                        public void onRelease(String id) {


                        }
                    })
                    .build();
            coverImage.setController(mDraweeController);
        } else {

            // Loads the bundled drawable through a "res" URI whose path is the resource id.
            coverImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.gbg)).build());
            PB.setVisibility(View.GONE);
        }
    }

    Response.Listener<String> removeMemberListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                try {
                    // The row is removed only when the response dialog's positive button is
                    // pressed, using the selectedPosition saved from the member menu.
                    Public_Function.ShowJsonDialog(GroupProfileActivity.this, response, (dialog, which) -> {
                        members_list.remove(selectedPosition);

                        membersAdapter.notifyItemRemoved(selectedPosition);
                        // Rebinds rows from the removed index onward so positions after it stay
                        // correct for later taps.
                        membersAdapter.notifyItemRangeChanged(selectedPosition, members_list.size());
                        // Uses the loaded list size, not the server total: if 120 members exist
                        // and 25 are loaded, removing one shows 24.
                        String s = getString(R.string.MembersCount) + " " + Public_Function.convertEngNumToFa(String.valueOf(members_list.size()));
                        membersCountText.setText(s);
                        dialog.dismiss();
                    }, null);
                } catch (Exception ignore) {
                }
            }
        }
    };

    /**
     * Does nothing, so a failed delete request shows no message to the user.
     */
    private static void ignoreError(VolleyError error) {

    }

    Response.Listener<String> setManagerListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                try {
                    // The manager flag is set locally only after the user accepts the response
                    // dialog; the list is not reloaded.
                    Public_Function.ShowJsonDialog(GroupProfileActivity.this, response, (dialog, which) -> {

                        members_list.get(selectedPosition).setManager(true);
                        membersAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }, null);
                } catch (Exception ignore) {
                }
            }
        }
    };

    Response.Listener<String> deleteGroupListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Local cleanup matches leaving, and hasLeft makes finish() report "left".
                Public_Function.ShowJsonDialog(GroupProfileActivity.this, response, (dialog, which) -> {
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_Group, "_id=?", new String[]{String.valueOf(GroupID)});
                    getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "GroupID=?", new String[]{String.valueOf(GroupID)});
                    for (int i = 0; i < Public_Data.MyGroupIDs.size(); i++)
                        if (GroupID == Public_Data.MyGroupIDs.get(i)) {
                            Public_Data.MyGroupIDs.remove(i);
                            break;
                        }
                    hasLeft = true;
                    finish();
                }, null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Routes delete failures to ignoreError, which discards them.
     */
    Response.ErrorListener deleteErrorListener = error -> ignoreError(error);

    /**
     * Builds the three notification-setting rows from position alone and ignores the backing
     * strings: 0 plays notifications, 1 mutes (saved as "3"), and 2 is silent (saved as "2").
     */
    public class Spinner_Adapter extends ArrayAdapter<String> {

        Spinner_Adapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    @NonNull ViewGroup parent) {
            return buildRow(position, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return buildRow(position, parent);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, so the closed spinner
         * and its dropdown always get fresh views.
         */
        View buildRow(int position, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_item2, parent, false);
            TextView textView1 = row.findViewById(R.id.text1);
            TextView textView2 = row.findViewById(R.id.text2);
            ImageView imageView = row.findViewById(R.id.icon);
            switch (position) {
                case 0:
                    textView1.setText(getString(R.string.PlayNotification));
                    textView2.setText(getString(R.string.Group_unmute));
                    imageView.setImageResource(R.drawable.ic_volume_high);
                    break;
                case 1:
                    textView1.setText(getString(R.string.DontPlayNotification));
                    textView2.setText(getString(R.string.Group_mute));
                    imageView.setImageResource(R.drawable.ic_volume_off);
                    break;
                case 2:
                    textView1.setText(getString(R.string.SilentMode));
                    textView2.setText(getString(R.string.Group_SuperMute));
                    imageView.setImageResource(R.drawable.ic_super_mute);
                    break;
            }


            return row;
        }
    }
}
