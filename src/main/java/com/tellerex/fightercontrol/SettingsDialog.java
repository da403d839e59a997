/*
 * Settings fragment that lets the player cycle how game helpers are shown and, on devices whose
 * country is SE, open an external web page. The helper type is read from and written to Appdata,
 * and the label is refreshed after each change. Moving back to once-only also clears the stored
 * shown-state of each helper. A close frame dismisses the fragment.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellerex.fightercontrol.game.GameHelper;

import java.util.Locale;

public class SettingsDialog extends DialogFragment {

    private final String TAG = "SettingsDialog";

    private View mView;
    private View mGameHelperTypeFrame;
    private View mCloseButton;

    private TextView mGameHelperTypeText;

    private OnRadarChangeListener mOnRadarChangeListener;

    public interface OnRadarChangeListener {
        public void onChange();
    }

    /**
     * With showsDialog off, the fragment places its view in the layout instead of wrapping it in a
     * Dialog window.
     */
    public static SettingsDialog newInstance() {
        SettingsDialog f = new SettingsDialog();
        f.setShowsDialog(false);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container argument is not used and the root's layout
        // params are not resolved against it.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings, null);

        mGameHelperTypeFrame = mView.findViewById(R.id.game_helper_frame);
        mGameHelperTypeText = mView.findViewById(R.id.game_helper_type);
        // The label is set from the stored type before the listeners are attached.
        updateGameHelperType(Appdata.getGameHelperType(getActivity()));

        View linkToAirForceFrame = mView.findViewById(R.id.link_to_air_force);
        linkToAirForceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobb.forsvarsmakten.se/sv/kampanj/landningssidor/flygstridsledare/"));
                startActivity(intent);
            }
        });
        // The link row is hidden for every other country, so only SE devices can open the page.
        if (!Locale.getDefault().getCountry().equals("SE")) {
            linkToAirForceFrame.setVisibility(View.GONE);
        }

        mCloseButton = mView.findViewById(R.id.close_frame);

        // Must run after mCloseButton and mGameHelperTypeFrame are found, since it dereferences
        // both.
        setListeners();

        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This styling applies only when the fragment runs in dialog mode, which newInstance turns
        // off.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog));
        // requestFeature must be called before the window's content is set, so it is done here
        // while the dialog is created.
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

        mGameHelperTypeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = Appdata.getGameHelperType(getActivity());
                type++;
                // Past NEVER the value wraps to ONCE_ONLY, so taps cycle the stored values from
                // ONCE_ONLY up to NEVER.
                if (type > GameHelper.NEVER) {
                    type = GameHelper.ONCE_ONLY;
                }
                Appdata.saveGameHelperType(getActivity(), type);
                updateGameHelperType(type);

                // Back to "once only": let every helper be shown again
                if (type == GameHelper.ONCE_ONLY) {
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_TAKE_OFF, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_ENGAGE, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_INCOMING_MISSILE, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_HOSTILE_FIGHTER, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_HOSTILE_ATTACK, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_LOST_IN_SPACE, false);
                    Appdata.saveGameTypeState(getActivity(), Appdata.GAME_HELPER_BINGO_FUEL, false);
                }
            }
        });
    }

    /**
     * Maps the type to its label; any value other than ONCE_ONLY or ALWAYS shows the never text.
     */
    private void updateGameHelperType(int type) {
        if (type == GameHelper.ONCE_ONLY) {
            mGameHelperTypeText.setText(R.string.game_helper_type_once_only);
        } else if (type == GameHelper.ALWAYS) {
            mGameHelperTypeText.setText(R.string.game_helper_type_always);
        } else {
            mGameHelperTypeText.setText(R.string.game_helper_type_never);
        }
    }


    public void setOnRadarChangeListener(OnRadarChangeListener listener) {
        mOnRadarChangeListener = listener;
    }
}
