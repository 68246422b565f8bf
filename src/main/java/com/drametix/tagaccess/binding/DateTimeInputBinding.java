/*
 * Gives typed access to a date-time input layout: seven TextViews whose ids start with btn_insert,
 * seven Spinners, a KeyEditText for input and an EditText for the output preview. bind looks each
 * one up in order under the LinearLayout root. It reports the first missing id through a
 * NullPointerException built from that view's resource name. The fields are final and only the
 * private constructor sets them, so callers get a binding from bind and then read the fields
 * directly.
 */
package com.drametix.tagaccess.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ui.component.KeyEditText;

public final class DateTimeInputBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The insert views are typed as TextView even though their ids begin with btn. The cast still
   * accepts a Button in the layout, because Button extends TextView.
   */
  @NonNull
  public final TextView btnInsertDay;

  @NonNull
  public final TextView btnInsertHour;

  @NonNull
  public final TextView btnInsertMinute;

  @NonNull
  public final TextView btnInsertMonth;

  @NonNull
  public final TextView btnInsertOther;

  @NonNull
  public final TextView btnInsertSecond;

  @NonNull
  public final TextView btnInsertYear;

  /**
   * The field name differs from its id: input comes from edt_input. The view must be the project's
   * KeyEditText rather than a plain EditText, or the cast in bind throws.
   */
  @NonNull
  public final KeyEditText input;

  /**
   * Comes from the id edt_output_preview.
   */
  @NonNull
  public final EditText outputPreview;

  /**
   * The spinner fields put the noun first while their ids put spinner_ first; for example,
   * daySpinner comes from spinner_day. Search by the id when tracing them in the layout.
   */
  @NonNull
  public final Spinner daySpinner;

  @NonNull
  public final Spinner hourSpinner;

  @NonNull
  public final Spinner minuteSpinner;

  @NonNull
  public final Spinner monthSpinner;

  @NonNull
  public final Spinner otherSpinner;

  @NonNull
  public final Spinner secondSpinner;

  @NonNull
  public final Spinner yearSpinner;

  private DateTimeInputBinding(@NonNull LinearLayout rootView, @NonNull TextView btnInsertDay,
      @NonNull TextView btnInsertHour, @NonNull TextView btnInsertMinute,
      @NonNull TextView btnInsertMonth, @NonNull TextView btnInsertOther,
      @NonNull TextView btnInsertSecond, @NonNull TextView btnInsertYear,
      @NonNull KeyEditText input, @NonNull EditText outputPreview, @NonNull Spinner daySpinner,
      @NonNull Spinner hourSpinner, @NonNull Spinner minuteSpinner, @NonNull Spinner monthSpinner,
      @NonNull Spinner otherSpinner, @NonNull Spinner secondSpinner, @NonNull Spinner yearSpinner) {
    this.rootView = rootView;
    this.btnInsertDay = btnInsertDay;
    this.btnInsertHour = btnInsertHour;
    this.btnInsertMinute = btnInsertMinute;
    this.btnInsertMonth = btnInsertMonth;
    this.btnInsertOther = btnInsertOther;
    this.btnInsertSecond = btnInsertSecond;
    this.btnInsertYear = btnInsertYear;
    this.input = input;
    this.outputPreview = outputPreview;
    this.daySpinner = daySpinner;
    this.hourSpinner = hourSpinner;
    this.minuteSpinner = minuteSpinner;
    this.monthSpinner = monthSpinner;
    this.otherSpinner = otherSpinner;
    this.secondSpinner = secondSpinner;
    this.yearSpinner = yearSpinner;
  }

  @NonNull
  public static DateTimeInputBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error path after a break names the view that failed.
    int id;
    missingId: {
      // Lookups run in the order written. If several views are missing, the message names the
      // earliest; for example, btn_insert_day is reported before spinner_year.
      id = R.id.btn_insert_day;
      TextView btnInsertDay = (TextView) rootView.findViewById(id);
      if (btnInsertDay == null) {
        break missingId;
      }

      id = R.id.btn_insert_hour;
      TextView btnInsertHour = (TextView) rootView.findViewById(id);
      if (btnInsertHour == null) {
        break missingId;
      }

      id = R.id.btn_insert_minute;
      TextView btnInsertMinute = (TextView) rootView.findViewById(id);
      if (btnInsertMinute == null) {
        break missingId;
      }

      id = R.id.btn_insert_month;
      TextView btnInsertMonth = (TextView) rootView.findViewById(id);
      if (btnInsertMonth == null) {
        break missingId;
      }

      id = R.id.btn_insert_other;
      TextView btnInsertOther = (TextView) rootView.findViewById(id);
      if (btnInsertOther == null) {
        break missingId;
      }

      id = R.id.btn_insert_second;
      TextView btnInsertSecond = (TextView) rootView.findViewById(id);
      if (btnInsertSecond == null) {
        break missingId;
      }

      id = R.id.btn_insert_year;
      TextView btnInsertYear = (TextView) rootView.findViewById(id);
      if (btnInsertYear == null) {
        break missingId;
      }

      id = R.id.edt_input;
      // A view with id edt_input that is not a KeyEditText throws ClassCastException here, not
      // through the NullPointerException path.
      KeyEditText input = (KeyEditText) rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.edt_output_preview;
      EditText outputPreview = (EditText) rootView.findViewById(id);
      if (outputPreview == null) {
        break missingId;
      }

      id = R.id.spinner_day;
      Spinner daySpinner = (Spinner) rootView.findViewById(id);
      if (daySpinner == null) {
        break missingId;
      }

      id = R.id.spinner_hour;
      Spinner hourSpinner = (Spinner) rootView.findViewById(id);
      if (hourSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_minute;
      Spinner minuteSpinner = (Spinner) rootView.findViewById(id);
      if (minuteSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_month;
      Spinner monthSpinner = (Spinner) rootView.findViewById(id);
      if (monthSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_other;
      Spinner otherSpinner = (Spinner) rootView.findViewById(id);
      if (otherSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_second;
      Spinner secondSpinner = (Spinner) rootView.findViewById(id);
      if (secondSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_year;
      Spinner yearSpinner = (Spinner) rootView.findViewById(id);
      if (yearSpinner == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all sixteen lookups succeed. A root of the
      // wrong type therefore shows up after the id checks.
      return new DateTimeInputBinding((LinearLayout) rootView, btnInsertDay, btnInsertHour,
          btnInsertMinute, btnInsertMonth, btnInsertOther, btnInsertSecond, btnInsertYear, input,
          outputPreview, daySpinner, hourSpinner, minuteSpinner, monthSpinner, otherSpinner,
          secondSpinner, yearSpinner);
    }
    // getResourceName turns the saved id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
