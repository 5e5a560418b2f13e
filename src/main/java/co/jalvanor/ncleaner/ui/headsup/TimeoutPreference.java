/*
 * Dialog preference that edits the heads-up timeout in milliseconds with a seek bar from 0 to
 * 20000. The counter shows whole seconds as the bar moves. On confirmation the value is rounded
 * down to whole seconds, persisted, and then reported to the change listener.
 */
package co.jalvanor.ncleaner.ui.headsup;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import co.jalvanor.ncleaner.R;

public class TimeoutPreference extends DialogPreference {
  private SeekBar seekBar;
  private TextView counterText;
  private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      updateCounter(progress);
    }
  };

  public TimeoutPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void updateCounter(int value) {
    counterText.setText(getContext().getString(R.string.hu_timeout_counter, String.valueOf(value / 1000)));
  }

  @Override protected View onCreateDialogView() {
    // 4000 ms is shown when nothing has been stored yet.
    final int persistedDefault = 4000;
    int persistedValue = getPersistedInt(persistedDefault);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.preference_hu_timeout, null);
    // counterText must be assigned before setProgress, because the listener attached next calls
    // updateCounter when the progress changes.
    counterText = (TextView) view.findViewById(R.id.textView);
    seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    seekBar.setOnSeekBarChangeListener(seekListener);
    seekBar.setMax(20000);
    seekBar.setProgress(persistedValue);
    updateCounter(persistedValue);
    return view;
  }

  @Override protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      int seconds = seekBar.getProgress() / 1000;
      // Rounding down: progress 4700 gives 4 seconds and persists 4000, matching the seconds the
      // counter showed.
      int toPersist = seconds * 1000;
      persistInt(toPersist);
      // The listener receives the already-rounded Integer, the same value that was persisted.
      callChangeListener(toPersist);
    }
  }
}
