/*
 * Lets the user pick a storage amount, a check-timer value and a unit for each, and writes them to
 * Utils key storage only when Accept is pressed. onCreate binds the views first, then LoadingUI
 * wires each widget: the pickers and spinners start from the stored keys, and their listeners copy
 * each user change into pending string fields. The Accept handler compares each pending field with
 * the stored value and writes only those that are set and different. Reset changes only the
 * widgets and pending fields, so nothing reaches storage until Accept is pressed.
 */
package apollo.hos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import services.ApolloLogger;

import utils.MyActivity;
import utils.Utils;

public class StorageSettingActivity extends MyActivity {

    private static final String TAG = "StorageSettingActivity";
    private Button btnAccept, btnReset;
    private NumberPicker numberPicker, numberPickerForTimer;
    private Spinner spinner, timeUnitSpinner;
    /**
     * Pending values waiting for Accept; a null field means its widget has reported nothing this
     * session, and Accept then leaves that key untouched.
     */
    private String storageSelectedUnit = null, storageSelectedPosition = null, timeSelectedUnit = null, timeUnitSelectedPosition = null, storageSelection = null, storageCheckTimer = null;
    private TextView Summary3, Summary4, Summary5, storageSelectForTimer;
    private FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);
        setTitle(R.string.storage_Setting);
        // Views must be bound before LoadingUI, because its helpers use the spinners, buttons and
        // text views without null checks.
        initializingElements();
        LoadingUI();
    }

    /**
     * Reset moves every widget to its first choice or 0 but saves nothing; the zeros are written
     * only if the user then presses Accept, and the spinners report their new first item through
     * their own listeners.
     */
    private void AcceptOrResetFn() {
        btnReset.setOnClickListener(v -> {
            spinner.setSelection(0);
            numberPicker.setValue(0);
            numberPickerForTimer.setValue(0);
            // setValue fires no OnValueChangedListener, so the pending values are set here.
            storageSelection = storageCheckTimer = "0";
            timeUnitSpinner.setSelection(0);
        });
        btnAccept.setOnClickListener(v -> {
            // The toast appears on every press, even when every pending value is null or already
            // stored.
            Toast.makeText(this, "Values Saved", Toast.LENGTH_SHORT).show();
            // Each key follows the same rule: skip a null or empty pending value, and write only
            // when the stored value differs, so a second Accept with unchanged widgets writes
            // nothing.
            if(storageSelectedUnit != null && !storageSelectedUnit.isEmpty()) {
                if(!Utils.GetValue("storageSelectionInUnits").equals(storageSelectedUnit)) {
                    Utils.SaveKey("storageSelectionInUnits",storageSelectedUnit);
                }
            }
            if(storageSelectedPosition != null && !storageSelectedPosition.isEmpty()) {
                if(!Utils.GetValue("storageSelectionPosition").equals(storageSelectedPosition)) {
                    Utils.SaveKey("storageSelectionPosition",storageSelectedPosition);
                }
            }
            if(timeSelectedUnit != null && !timeSelectedUnit.isEmpty()) {
                if(!Utils.GetValue("timeSelectionInUnits").equals(timeSelectedUnit)) {
                    Utils.SaveKey("timeSelectionInUnits",timeSelectedUnit);
                }
            }
            if(timeUnitSelectedPosition != null && !timeUnitSelectedPosition.isEmpty()) {
                if(!Utils.GetValue("timeSelectionPosition").equals(timeUnitSelectedPosition)) {
                    Utils.SaveKey("timeSelectionPosition",timeUnitSelectedPosition);
                }
            }
            if(storageSelection != null && !storageSelection.isEmpty()) {
                // storageSelection stays null unless the picker was scrolled or Reset was pressed,
                // so opening the screen and pressing Accept keeps the stored amount.
                if(!Utils.GetValue("storageSelectionInGB").equals(storageSelection)) {
                    Utils.SaveKey("storageSelectionInGB",storageSelection);
                }
            }
            if(storageCheckTimer !=null && !storageCheckTimer.isEmpty()) {
                if(!Utils.GetValue("storageCheckTimer").equals(storageCheckTimer)) {
                    Utils.SaveKey("storageCheckTimer",storageCheckTimer);
                }
            }
        });
    }

    private void LoadingUI(){
        numberPickersForStorageAndTimer();
        spinnerForStorageUnitSelection();
        spinnerForTimeUnitSelection();
        showSnackBarOnInfoIconClick();
        settingTextForTextViews();
        // Only the three summary views turn red; the timer label keeps its layout colour.
        textColor(Summary3, Summary4, Summary5);
        AcceptOrResetFn();
    }

    private void initializingElements() {
        TextView storageSelectTitle = findViewById(R.id.storageSelectTitle);
        numberPicker = findViewById(R.id.storageSelectNumberPicker);
        numberPickerForTimer = findViewById(R.id.storageSelectNumberPickerForTime);
        spinner = findViewById(R.id.storageSpinner);
        timeUnitSpinner = findViewById(R.id.storageSpinnerTime);
        Summary3 = findViewById(R.id.Summary3);
        Summary4 = findViewById(R.id.Summary4);
        Summary5 = findViewById(R.id.Summary5);
        storageSelectForTimer = findViewById(R.id.storageSelectForTimer);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        btnAccept = findViewById(R.id.buttonAccept);
        btnReset = findViewById(R.id.buttonReset);
    }

    /**
     * The storage picker spans 0 to 100 and the timer picker 0 to 60; each listener keeps the new
     * value as a decimal string, so scrolling to 25 sets storageSelection to "25".
     */
    private void numberPickersForStorageAndTimer() {
        if (numberPicker != null && numberPickerForTimer != null) {
            numberPicker.computeScroll();
            numberPicker.setMaxValue(100);
            numberPicker.setMinValue(0);
            numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                storageSelection = String.valueOf(newVal);
            });
            numberPickerForTimer.computeScroll();
            numberPickerForTimer.setMinValue(0);
            numberPickerForTimer.setMaxValue(60);
            numberPickerForTimer.setOnValueChangedListener((picker, oldVal, newVal) -> {
                storageCheckTimer = String.valueOf(newVal);
            });
            if(numberPicker != null) {
                // An empty stored key shows 0, while a stored value that is not an integer makes
                // Integer.parseInt throw NumberFormatException during onCreate.
                if(!Utils.GetValue("storageSelectionInGB").isEmpty()) {
                    numberPicker.setValue(Integer.parseInt(Utils.GetValue("storageSelectionInGB")));
                }else {
                    numberPicker.setValue(0);
                }
            }
            if(numberPickerForTimer != null) {
                if(!Utils.GetValue("storageCheckTimer").isEmpty()) {
                    numberPickerForTimer.setValue(Integer.parseInt(Utils.GetValue("storageCheckTimer")));

                }else {
                    numberPickerForTimer.setValue(0);
                }
            }
        }
    }

    private void settingTextForTextViews() {
        storageSelectForTimer.setText(R.string.CheckTimer);
        Summary3.setText(R.string.onlyVisible);
        Summary4.setText(R.string.testBuildOnly);
        Summary5.setText(R.string.onLoginScreen);
    }

    private void showSnackBarOnInfoIconClick() {
        floatingActionButton.setOnClickListener(view1 -> {
            // LENGTH_INDEFINITE keeps the hint on screen until the X action dismisses it, and the
            // text may wrap to eight lines.
            Snackbar snackbar = Snackbar.make(view1, R.string.StorageSettingSnackbar, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("X", view2 -> snackbar.dismiss());
            snackbar.show();
            snackbar.setTextMaxLines(8);
        });
    }

    private void spinnerForStorageUnitSelection() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The item id is saved as the position and later passed back to setSelection as an
                // index, so this depends on the adapter's ids matching positions; the displayed
                // text is kept as the unit.
                storageSelectedPosition = String.valueOf(adapterView.getItemIdAtPosition(position));
                storageSelectedUnit = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ApolloLogger.getInstance().d(TAG, "OnNothingSelected.");
            }
        });
        // The listener is attached before this call, so once the spinner reports the restored
        // index, storageSelectedPosition and storageSelectedUnit are filled from it; an empty key
        // selects the first item.
        if(!Utils.GetValue("storageSelectionPosition").isEmpty()) {
            spinner.setSelection(Integer.parseInt(Utils.GetValue("storageSelectionPosition")));
        }else {
            spinner.setSelection(0);
        }
    }

    private void spinnerForTimeUnitSelection() {
        timeUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same id-as-position rule as the storage spinner, restored the same way below.
                timeUnitSelectedPosition = String.valueOf(adapterView.getItemIdAtPosition(position));
                timeSelectedUnit = adapterView.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ApolloLogger.getInstance().d(TAG, "OnNothingSelected.");

            }
        });
        if(!Utils.GetValue("timeSelectionPosition").isEmpty()) {
            timeUnitSpinner.setSelection(Integer.parseInt(Utils.GetValue("timeSelectionPosition")));
        }else {
            timeUnitSpinner.setSelection(0);
        }
    }

    private void textColor(TextView... texts) {
        for (TextView i : texts) {
            i.setTextColor(Color.RED);
        }
    }
}
