// Stand-in for the RMSwitch library (com.rm.rmswitch), which no registry here serves. Written from
// this app's calls only: a two-state switch (platform Switch) whose observers, added with
// addSwitchObserver, hear every change of its checked state, whether by a tap or by setChecked.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private List<RMSwitchObserver> observers;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        if (observers == null)
            observers = new ArrayList<>();
        observers.add(observer);
    }

    // A tap toggles through here too. Observers hear only real changes, so one that sets the
    // state it was told about is not called again.
    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && observers != null) {
            for (RMSwitchObserver observer : new ArrayList<>(observers))
                observer.onCheckStateChange(this, checked);
        }
    }
}
