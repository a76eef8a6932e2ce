/*
 * Builds the dialog from the dialog_location layout and preselects the spinner entry matching the
 * city saved under ChattingCity. When coarse location is granted, it reads the last known location
 * at once; otherwise it requests both location permissions. readLocation fills the location field
 * either at creation or later, when the permission result arrives. OK therefore passes whatever
 * was found by then, which may be null.
 */
package ir.melvono.baham.location;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ir.melvono.baham.R;
import ir.melvono.baham.interfaces.LocationManagerResult;
import ir.melvono.baham.share.ShareData;

/**
 * Asks where the user is: a city from the list (the last choice is remembered) and, when the
 * location permission is given, the phone's last known location. OK hands both to
 * {@link #locationManagerResult}; Cancel reports a cancel. The host forwards permission results.
 */
public class LocationManagementDialog extends DialogFragment {
    /**
     * Request code matched in onRequestPermissionsResult; results of any other request are
     * ignored.
     */
    private static final int LOCATION_PERMISSION = 720;
    public LocationManagerResult locationManagerResult;
    /**
     * Stays null until an enabled provider has a last known fix; OK hands it on as it is.
     */
    private Location location;
    private TextView stateView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_location, null);
        final Spinner cities = view.findViewById(R.id.spCity);
        stateView = view.findViewById(R.id.txtLocationState);
        String last = ShareData.getData(getActivity(), "ChattingCity", "");
        String[] names = getResources().getStringArray(R.array.ChattingCities);
        // Compares against the city names array, so the saved value must match an entry exactly;
        // with no match the spinner keeps its default selection.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(last)) cities.setSelection(i);
        // Only coarse location is checked here, while both coarse and fine are requested.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            readLocation();
        else
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                    String city = String.valueOf(cities.getSelectedItem());
                    // The chosen city is saved before the callback, so the next dialog preselects
                    // it.
                    ShareData.saveData(getActivity(), "ChattingCity", city);
                    if (locationManagerResult != null) locationManagerResult.onResult(location, city);
                })
                .setNegativeButton(R.string.Cancel2, (dialog, which) -> {
                    if (locationManagerResult != null) locationManagerResult.onCancel();
                })
                .create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which belongs to the coarse location entry of
        // the request above.
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            readLocation();
    }

    @SuppressWarnings("MissingPermission")
    private void readLocation() {
        // The permission answer can arrive after the fragment is detached, when there is no
        // activity to get the location service from.
        if (getActivity() == null) return;
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and the newest of their fixes by getTime wins;
            // e.g. fixes with times 1000 and 5000 leave the one at 5000.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
            }
        } catch (SecurityException ignored) {
        }
        // Clears the state text when a location was found; otherwise it shows the no-location
        // message.
        if (stateView != null)
            stateView.setText(location == null ? getString(R.string.NoLocation) : "");
    }
}
