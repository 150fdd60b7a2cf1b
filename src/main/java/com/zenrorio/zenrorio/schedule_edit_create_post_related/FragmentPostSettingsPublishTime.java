/*
 * Lets the user choose how a post's publish time is set (Automatic, Custom or Now) and writes each
 * change into the shared EditWindowDataSet singleton at once. Each onResume resets the stored mode
 * to Automatic with an empty custom time, hides both pickers and seeds the date picker with today.
 * The radio group switches the mode and the pickers' visibility. When either picker moves, one
 * formatted string is rebuilt from both pickers, stored, and shown on the Custom button. Done only
 * pops the back stack, since every value is already stored.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.zenrorio.zenrorio.R;
import com.zenrorio.zenrorio.ReferenceHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FragmentPostSettingsPublishTime extends Fragment {

    private View viewOfThisFragment;

    private RadioGroup rgTimeSelection;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btDone;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, where the host's menu items are cleared.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewOfThisFragment = inflater.inflate(R.layout.post_settings_publish_time_fragment, container, false);

        rgTimeSelection = (RadioGroup) viewOfThisFragment.findViewById(R.id.rgTimeSelection);
        datePicker = (DatePicker) viewOfThisFragment.findViewById(R.id.datePicker);
        timePicker = (TimePicker) viewOfThisFragment.findViewById(R.id.timePicker);
        btDone = (Button) viewOfThisFragment.findViewById(R.id.btDone);

        return viewOfThisFragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        setUpViewAndListeners();
    }

    private void setUpViewAndListeners(){

        // Every visit starts from Automatic, discarding any custom time chosen on an earlier
        // visit.
        synchronized (EditWindowDataSet.getInstance()){
            EditWindowDataSet.getInstance().setPostPublishingTimeMode(FragmentEditWindow.PostPublishingTimeModes.Automatic);
            EditWindowDataSet.getInstance().setPublishTimeWhenCustom("");
        }
        // The buttons show the mode just stored.
        rgTimeSelection.check(R.id.rbtAutomatic);

        // The pickers stay hidden until Custom is selected.
        datePicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // init both sets today's date and attaches the listener; Calendar's 0-based month is the
        // form DatePicker expects.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {

                // The parameter named datePicker shadows the field, hence the outer-class prefix.
                // GregorianCalendar takes the same 0-based month as DatePicker, plus the 24-hour
                // value from getCurrentHour, in the default time zone.
                long timeInMillisInTimeZone = new GregorianCalendar(FragmentPostSettingsPublishTime.this.datePicker.getYear(),FragmentPostSettingsPublishTime.this.datePicker.getMonth(),FragmentPostSettingsPublishTime.this.datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute()).getTimeInMillis();
                // hh is the 12-hour clock and a is the marker, so hour 14 minute 5 formats as
                // 02:05 PM. The replace calls lower it to 02:05 pm wherever the default locale
                // writes AM and PM.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                String formattedDate = sdf.format(timeInMillisInTimeZone).replace("AM","am").replace("PM","pm");

                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setPublishTimeWhenCustom(formattedDate);
                }

                RadioButton rbtCustom = (RadioButton) rgTimeSelection.findViewById(R.id.rbtCustom);
                rbtCustom.setText("Custom" + "  " + formattedDate);

            }
        });

        // This repeats the date listener's computation, so whichever picker moves last, the stored
        // string reflects both.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                long timeInMillisInTimeZone = new GregorianCalendar(FragmentPostSettingsPublishTime.this.datePicker.getYear(),FragmentPostSettingsPublishTime.this.datePicker.getMonth(),FragmentPostSettingsPublishTime.this.datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute()).getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                String formattedDate = sdf.format(timeInMillisInTimeZone).replace("AM","am").replace("PM","pm");

                synchronized (EditWindowDataSet.getInstance()){
                    EditWindowDataSet.getInstance().setPublishTimeWhenCustom(formattedDate);
                }

                RadioButton rbtCustom = (RadioButton) rgTimeSelection.findViewById(R.id.rbtCustom);
                rbtCustom.setText("Custom" + "  " + formattedDate);

            }
        });

        // Each branch sets the stored mode and the picker visibility together; a cleared group
        // passes -1, which matches no branch and changes nothing.
        rgTimeSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked view is compared with each button by identity rather than by
                // comparing ids.
                if (group.findViewById(checkedId) == group.findViewById(R.id.rbtAutomatic)){

                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.GONE);
                    // Automatic and Now both clear the custom string, so no stale time stays
                    // stored beside a non-Custom mode.
                    synchronized (EditWindowDataSet.getInstance()){
                        EditWindowDataSet.getInstance().setPostPublishingTimeMode(FragmentEditWindow.PostPublishingTimeModes.Automatic);
                        EditWindowDataSet.getInstance().setPublishTimeWhenCustom("");
                    }

                }else if (group.findViewById(checkedId) == group.findViewById(R.id.rbtCustom)){

                    datePicker.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.VISIBLE);
                    // The time is computed at once from the pickers' current values, so choosing
                    // Custom stores a time even if no picker is ever moved.
                    long timeInMillisInTimeZone = new GregorianCalendar(FragmentPostSettingsPublishTime.this.datePicker.getYear(),FragmentPostSettingsPublishTime.this.datePicker.getMonth(),FragmentPostSettingsPublishTime.this.datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute()).getTimeInMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    String formattedDate = sdf.format(timeInMillisInTimeZone).replace("AM","am").replace("PM","pm");
                    synchronized (EditWindowDataSet.getInstance()){
                        EditWindowDataSet.getInstance().setPostPublishingTimeMode(FragmentEditWindow.PostPublishingTimeModes.Custom);
                        EditWindowDataSet.getInstance().setPublishTimeWhenCustom(formattedDate);
                    }

                    RadioButton rbtCustom = (RadioButton) group.findViewById(checkedId);
                    rbtCustom.setText("Custom" + "  " + formattedDate);

                }else if (group.findViewById(checkedId) == group.findViewById(R.id.rbtNow)){

                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.GONE);
                    synchronized (EditWindowDataSet.getInstance()){
                        EditWindowDataSet.getInstance().setPostPublishingTimeMode(FragmentEditWindow.PostPublishingTimeModes.Now);
                        EditWindowDataSet.getInstance().setPublishTimeWhenCustom("");
                    }

                }

            }
        });

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is read before the pop; a count of 1 means this pop empties the back
                // stack, and only then is the activity's hideBackButtonAndShowNavigationDrawerIcon
                // called.
                if (ReferenceHolder.mainActivity.getSupportFragmentManager().getBackStackEntryCount()==1){
                    ReferenceHolder.mainActivity.hideBackButtonAndShowNavigationDrawerIcon();
                }
                ReferenceHolder.mainActivity.getSupportFragmentManager().popBackStack();

            }
        });

    }

}
