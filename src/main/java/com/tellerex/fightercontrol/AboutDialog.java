/*
 * Builds an about screen as a fragment with a close control and a link that opens a fixed web page
 * through a browser intent; the link is removed unless the device's default locale has country
 * code "SE". newInstance turns off dialog mode. onCreateView inflates the layout, hides or keeps
 * the link and then wires the close control. onCreateDialog only styles the window for cases where
 * dialog mode is switched on.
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

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class AboutDialog extends DialogFragment {
    private final String TAG = "AboutDialog";

    private View mView;
    private View mCloseButton;

    public static AboutDialog newInstance() {
        AboutDialog dialog = new AboutDialog();
        // With showsDialog false the fragment's view is placed in a container like any ordinary
        // fragment instead of in a separate dialog window.
        dialog.setShowsDialog(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // A fresh inflater and a null root are used instead of the passed inflater and container,
        // so no parent layout params are applied to the root view.
        mView = layoutInflater.inflate(R.layout.dialog_about, null);

        View link_air_force = mView.findViewById(R.id.link_to_air_force);

        link_air_force.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobb.forsvarsmakten.se/sv/kampanj/landningssidor/flygstridsledare/"));
                startActivity(i);
            }
        });

        // GONE, unlike INVISIBLE, also frees the link's layout space.
        if (!Locale.getDefault().getCountry().equals("SE"))
            link_air_force.setVisibility(View.GONE);

        // Must be assigned before setListeners runs, since that method dereferences it.
        mCloseButton = mView.findViewById(R.id.close_frame);

        setListeners();

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog));
        // requestFeature only works before the window's content is set, which the dialog does
        // later, so it is safe to call here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setListeners() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
