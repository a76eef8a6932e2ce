package ir.melvono.baham.channel;

import android.os.Bundle;

import ir.melvono.baham.SendReportActivity;
import ir.melvono.baham.network.MainNetwork;

/**
 * The report screen for a channel: the channel's id comes as the int extra "ChannelID".
 */
public class SendChannelReportActivity extends SendReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportId = String.valueOf(getIntent().getIntExtra("ChannelID", 0));
    }

    @Override
    protected void sendRequest(String text) {
        MainNetwork.ReportChannel(getBaseContext(), responseListener, errorListener, reportId, text);
    }
}
