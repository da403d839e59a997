/*
 * Shows a fragment that offers a link to a fixed external web page and a check box for not showing
 * it again. The title and the link both open the page through an ACTION_VIEW intent. When the
 * fragment stops it stores the inverted check box state through Appdata, where the show flag
 * defaults to true.
 */
package com.tellerex.fightercontrol;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

public class LinkToAirForceDialog extends DialogFragment {
    private final String TAG = "LinkToAirForceDialog";

    private View mView;
    private CheckBox mCheckBox;

    public static LinkToAirForceDialog newInstance() {
        LinkToAirForceDialog dialog = new LinkToAirForceDialog();
        // Dialog mode is off here as in AboutDialog, so the window setup in onCreateDialog applies
        // only if showsDialog is switched back on.
        dialog.setShowsDialog(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        mView = layoutInflater.inflate(R.layout.dialog_link_to_air_force, null);

        mView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkToBrowser();
            }
        });

        mView.findViewById(R.id.link_to_air_force).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkToBrowser();
            }
        });

        // Kept in a field because onStop reads it; onStop therefore relies on onCreateView having
        // run first.
        mCheckBox = mView.findViewById(R.id.checkbox);

        return mView;
    }

    private void linkToBrowser() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobb.forsvarsmakten.se/sv/kampanj/landningssidor/flygstridsledare/"));
        // getActivity() returns null once the fragment is detached, so this should only run from
        // the click handlers while the fragment is attached.
        getActivity().startActivity(i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Runs on every stop: a checked box means do not show again, so checked stores false and
     * unchecked stores true, whether or not the box was changed.
     */
    @Override
    public void onStop() {
        super.onStop();

        // save check box state (show dialog or not)
        Appdata.saveShowLinkToAirForceDialog(getActivity(), !mCheckBox.isChecked());
    }
}
