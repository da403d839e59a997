/*
 * Lets the player pick an aircraft type from a spinner and builds a MissionAircraft from it when
 * the add button is pressed. The new aircraft's type, callsign and status all follow from that
 * choice. It is handed to the registered close listener, then the fragment dismisses itself. The
 * spinner callback writes mType and the add handler reads it later, so the chosen type lives in
 * that field between the two callbacks. The listener must be set before add is pressed, or the
 * aircraft is dropped.
 */
package com.tellerex.fightercontrol.mission;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.tellerex.fightercontrol.FCConstants;
import com.tellerex.fightercontrol.R;
import com.tellerex.fightercontrol.aircraft.Callsign;

public class NewAircraftDialog extends DialogFragment {
	
	private final String TAG = "NewAircraftDialog";
	private OnCloseDialogListener mOnCloseDialogListener;
	private View mView;
	/**
	 * Holds the spinner position, which is 0 until a selection callback arrives.
	 */
	private int mType;
	
	public interface OnCloseDialogListener {
        public void onClose(MissionAircraft aircraft);
    }
	public static NewAircraftDialog newInstance() {
		NewAircraftDialog new_aircraft_dialog = new NewAircraftDialog();
		// With showsDialog false the fragment acts as an ordinary fragment, so the window set up
		// in onCreateDialog is used only if the flag is set back to true.
		new_aircraft_dialog.setShowsDialog(false);
	    return new_aircraft_dialog;
	}
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		
		LayoutInflater flater = LayoutInflater.from(getActivity());
	    mView = flater.inflate(R.layout.dialog_new_aircraft, null);
	    Spinner aircraftTypeSpinner = mView.findViewById(R.id.aircraft_type_spinner);
	    ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, FCConstants.TRACK.TYPE);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    aircraftTypeSpinner.setAdapter(adapter);
	    aircraftTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The position is stored as the type code, so the order of FCConstants.TRACK.TYPE
				// must match the type constants.
				mType = pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mType = FCConstants.TRACK.JAS39;
			}
		});
	    mView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MissionAircraft new_aircraft = new MissionAircraft();
				new_aircraft.setType(mType);
				// Only JAS39 gets a callsign and READY status; every other type gets no callsign
				// and starts IN_FLIGHT.
				if(mType == FCConstants.TRACK.JAS39)
					new_aircraft.setCallsign(new Callsign(FCConstants.RADIO.GHOST, 1, 2));
				else new_aircraft.setCallsign(null);
				
				// Send the aircraft setting to the builder view
				if(mType == FCConstants.TRACK.JAS39)
					new_aircraft.setStatus(FCConstants.STATUS.READY);
				else new_aircraft.setStatus(FCConstants.STATUS.IN_FLIGHT);
				// With no listener the new aircraft is discarded, but the fragment still
				// dismisses.
				if(mOnCloseDialogListener != null){
					mOnCloseDialogListener.onClose(new_aircraft);
				}
				dismiss();
			}
		});
	    mView.findViewById(R.id.close_frame).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	    return mView;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dialog));
        // Window features must be requested before content is added, which is why this happens
        // here while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
	@Override
	public void onStop() {
		super.onStop();
	}
	public void setOnCloseDialogListener(
		OnCloseDialogListener onCloseDialogListener) {
		mOnCloseDialogListener = onCloseDialogListener;
	}
}
