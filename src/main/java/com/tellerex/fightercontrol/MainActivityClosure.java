/*
 * Click handler for MainActivity's build-type label that steps the stored build type to its next
 * value and shows that value's name.
 */
package com.tellerex.fightercontrol;

import android.view.View;

class MainActivityClosure implements View.OnClickListener {

    final MainActivity activity;

    MainActivityClosure(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int type = Appdata.getBuildType(activity);
        type++;
        // Past FSL_KURS the value wraps to PRODUCTION, so taps cycle in order through every value
        // between them.
        if (type > FCConstants.BUILD_TYPE.FSL_KURS) {
            type = FCConstants.BUILD_TYPE.PRODUCTION;
        }
        Appdata.saveBuildType(activity, type);
        // The label is looked up in the STRING table by the new type, so the table needs an entry
        // for each value in the cycle.
        activity.mBuildTextView.setText(FCConstants.BUILD_TYPE.STRING[type]);
    }
}
