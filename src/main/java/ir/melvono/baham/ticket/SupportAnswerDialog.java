/*
 * Lets a supporter answer one ticket from a dialog. onCreateView loads every stored canned answer
 * in _id order into a list, and clicking one copies its text into the edit field. send checks the
 * text and posts it with SendTicketAnswer. On a successful reply, onSent marks the ticket answered
 * in the local table, notifies observers and closes the dialog.
 */
package ir.melvono.baham.ticket;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.Public_Function;

/**
 * A supporter's answer to ticket TID (argument): a canned answer from the answers table (which the
 * supervisor's ticket list fills) copied into the text, or a text of their own.
 */
public class SupportAnswerDialog extends DialogFragment {
    String ticketId;
    EditText answerEdit;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_answer_dialog, container, false);
        // The arguments must be set and carry TID; if getArguments() returns null, this line
        // throws.
        ticketId = getArguments().getString("TID");
        getDialog().setTitle(R.string.SendAnswer);
        progressDialog = Public_Function.DefinePD(getActivity());
        answerEdit = view.findViewById(R.id.edtAnswer);
        ListView answers = view.findViewById(R.id.lstAnswers);
        final List<String> texts = new ArrayList<>();
        // Column 1 is text because the projection lists _id first; sorting by _id keeps the
        // table's order in the list.
        Cursor c = getActivity().getContentResolver().query(BahamContentProvider.CONTENT_URI_TicketAnswer,
                new String[]{"_id", "text"}, null, null, "_id");
        if (c != null) {
            while (c.moveToNext()) texts.add(c.getString(1));
            c.close();
        }
        answers.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, texts));
        // texts is the same list the adapter shows, so position maps straight to the answer text.
        answers.setOnItemClickListener((parent, v, position, id) -> answerEdit.setText(texts.get(position)));
        view.findViewById(R.id.btnSendAnswer).setOnClickListener(v -> send());
        view.findViewById(R.id.btnCancelAnswer).setOnClickListener(v -> dismiss());
        return view;
    }

    private void send() {
        String text = answerEdit.getText().toString().trim();
        // The minimum here is 2 characters after trimming, lower than the 5 that
        // SendTicketActivity asks for.
        if (text.length() < 2) {
            answerEdit.setError(getString(R.string.TextIsShort));
            return;
        }
        progressDialog.show();
        // The error callback dismisses the progress dialog first and shows the toast only while
        // the fragment is still attached.
        MainNetwork.SendTicketAnswer(getActivity(), this::onSent, error -> {
            progressDialog.dismiss();
            if (getActivity() != null) mToast.ShowHttpError(getActivity());
        }, ticketId, text);
    }

    private void onSent(String response) {
        progressDialog.dismiss();
        // The progress dialog is dismissed before this check, so it does not stay on screen if the
        // fragment has been detached.
        if (getActivity() == null) return;
        Public_Function.ShowJsonDialog(getActivity(), response, null, null);
        if (!Public_Function.ShowJsonDialogISError(response)) {
            ContentValues values = new ContentValues();
            // 3 is the status the ticket list shows as TicketAnswered.
            values.put("mStatus", 3);
            getActivity().getContentResolver().update(BahamContentProvider.CONTENT_URI_Ticket, values, "_id=?", new String[]{ticketId});
            getActivity().getContentResolver().notifyChange(BahamContentProvider.CONTENT_URI_Ticket, null);
            // On an error reply the dialog stays open, so the text can be edited and sent again.
            dismiss();
        }
    }
}
