/*
 * Shows the users available for chatting in a horizontal looping pager, with a shop button and a
 * status menu icon. When the view is created, a stored myallowpmsg flag of 1 first asks the user
 * to confirm. Confirming, or having no flag set, leads to setupChatting, which requests the list
 * using the city and location held by ChattingActivity. The Volley response is parsed with Gson
 * into ChattingCloud: users fill a new pager adapter and extra_status picks the menu icon. Parse
 * failures, replies without users and network errors finish the activity. The shop dialog targets
 * this fragment, and a RESULT_OK on request code 1 reloads the list.
 */
package ir.melvono.baham.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ChattingCloud;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.interfaces.NotifyInterface;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppHelp;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.tools.pr;

public class ChattingActivityFragment extends Fragment implements View.OnClickListener, NotifyInterface {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ChattingActivityFragment() {
    }

    HorizontalInfiniteCycleViewPager viewPager;
    HorizontalPagerAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu and read by updateStatusIcon when the list arrives.
     */
    MenuItem fazMenuItem;
    ImageView fazImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and fazMenuItem is never assigned.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is stored as a string, and Integer.valueOf throws if it is not numeric. Only 1
        // shows the confirmation; 0 or any other number goes straight to setup.
        if (Integer.valueOf(ShareData.getData(getActivity(), "myallowpmsg", "0")) == 1) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage(getResources().getString(R.string.chatting_confirm));
            // Declining closes the whole activity. Accepting continues exactly as when no
            // confirmation is needed.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.No_Friend_NO), (dialog, which) -> finishActivity(dialog, which));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.No_Friend_Yes), (dialog, which) -> confirmAndLoad(view, dialog, which));
            alertDialog.show();
        } else {
            setupChatting(view);
        }

    }

    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    private void confirmAndLoad(View view, DialogInterface dialog, int which) {
        setupChatting(view);
    }

    private void setupChatting(View view) {
        // The request is sent before the views are looked up. Volley delivers its callbacks on the
        // main thread, so viewPager is assigned below before any response is handled.
        MainNetwork.get_chatting_list(getActivity(), chattingListener, errorListener,
                getChattingActivity().city,
                getChattingActivity().location);
        viewPager = (HorizontalInfiniteCycleViewPager) view
                .findViewById(R.id.hicvp);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.ShopFloat);
        fab.setOnClickListener(this);
        fazImage = (ImageView) view
                .findViewById(R.id.imgFaz);
        // The help overlay is shown after a one-second delay. showShopHelp checks isAdded because
        // the fragment may be detached by then.
        new Handler().postDelayed(() -> showShopHelp(fab), 1000);
    }

    private void showShopHelp(FloatingActionButton fab) {
        if (isAdded()) {
            AppHelp help = new AppHelp(getActivity());
            if (help.CanShowChattingShopHelp()) {
                help.ShowHelp(fab,
                        getString(R.string.SpecialTool),
                        getString(R.string.SpecialToolDesc), new TapTargetView.Listener());
            }
        }
    }

    com.android.volley.Response.Listener<String> chattingListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Responses that arrive after the fragment is detached are ignored, since
            // getActivity() would then be null.
            if (isAdded()) try {
                pr.Print("get_chatting_list: ", response);
                // Any exception while parsing or filling the adapter lands in the catch, which
                // shows an HTTP error toast and closes the activity.
                ChattingCloud JSonRes = new GsonBuilder().create().fromJson(response,
                        new TypeToken<ChattingCloud>() {
                        }.getType());
                if (JSonRes.users != null) {
                    // A new adapter is created on every response, so a reload after the shop
                    // dialog replaces the old list entirely.
                    adapter = new HorizontalPagerAdapter(
                            getActivity());
                    viewPager.setAdapter(adapter);
                    adapter.setUsers(JSonRes.users);
                    adapter.notifyDataSetChanged();
                    updateStatusIcon(JSonRes.extra_status);
                } else {
                    // A reply without users is shown as a dialog, and its listener finishes the
                    // activity.
                    Public_Function.ShowJsonDialog(getActivity(), response,
                            null,
                            (dialog, which) -> closeOnDialog(dialog, which));
                }
            } catch (Exception e) {
                mToast.ShowHttpError(getActivity());
                getActivity().finish();
            }
        }

        private void closeOnDialog(DialogInterface dialog, int which) {
            getActivity().finish();
        }

        // For example, extra_status 1 shows the ghost icon, 2 shows the eye icon, and 0 or any
        // other value hides the item. In every case the status is saved in the item's intent so
        // onOptionsItemSelected can read it back.
        private void updateStatusIcon(int extra_status) {
            switch (extra_status) {
                case 1:
                    fazMenuItem.setIcon(getResources().getDrawable(R.drawable.ghost_white));
                    fazMenuItem.setVisible(true);
                    break;
                case 2:
                    fazMenuItem.setIcon(getResources().getDrawable(R.drawable.eye_white));
                    fazMenuItem.setVisible(true);
                    break;
                default:
                    fazMenuItem.setVisible(false);
            }
            fazMenuItem.setIntent(new Intent().putExtra("Status", extra_status));
        }
    };

    Response.ErrorListener errorListener = error -> handleError(error);

    /**
     * The error is logged and the screen is closed, but only while the fragment is still attached.
     */
    private void handleError(VolleyError error) {
        if (isAdded()) {
            pr.Print(error);
            getActivity().finish();
        }
    }

    @Override
    public void Result(boolean result) {
        pr.Print(result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ShopFloat) {
            ChattingShopsDialog chattingShopsDialog = new ChattingShopsDialog();
            // Request code 1 is how onActivityResult recognises the result of this dialog.
            chattingShopsDialog.setTargetFragment(this, 1);
            chattingShopsDialog.show(getFragmentManager(), "CSD");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // reload page
            if (resultCode == Activity.RESULT_OK) {
                // Any result code other than RESULT_OK leaves the current list as it is.
                MainNetwork.get_chatting_list(getActivity(), chattingListener, errorListener,
                        getChattingActivity().city,
                        getChattingActivity().location);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chatting, menu);
        fazMenuItem = menu.findItem(R.id.Action_Faz);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Action_Faz) {
            // Reads the status saved by updateStatusIcon. A status of 1 shows the ghost-mode
            // toast, and any other value shows the more-views toast.
            if (item.getIntent().getExtras().getInt("Status") == 1) {
                mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_info,
                        getString(R.string.GhostModeActivated));
            } else {
                mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_info,
                        getString(R.string.MoreViewActivated));
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cast fails if this fragment is hosted by any other activity, and setupChatting and the
     * reload depend on it.
     */
    private ChattingActivity getChattingActivity() {
        return ((ChattingActivity) getActivity());
    }
}
