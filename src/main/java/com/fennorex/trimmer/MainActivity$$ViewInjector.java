/*
 * Binds MainActivity's trim button, output text view and three mount checkboxes to their layout
 * views for ButterKnife, and nulls them again on reset.
 */
package com.fennorex.trimmer;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if an id is absent, so the
    // activity's layout must hold all five views; castView converts each to its field's declared
    // type.
    view = finder.findRequiredView(source, R.id.button, "field 'b1'");
    target.b1 = finder.castView(view, R.id.button, "field 'b1'");
    view = finder.findRequiredView(source, R.id.terminal_tv, "field 'terminal_tv'");
    target.terminal_tv = finder.castView(view, R.id.terminal_tv, "field 'terminal_tv'");
    view = finder.findRequiredView(source, R.id.datacb, "field 'datacb'");
    target.datacb = finder.castView(view, R.id.datacb, "field 'datacb'");
    view = finder.findRequiredView(source, R.id.cachecb, "field 'cachecb'");
    target.cachecb = finder.castView(view, R.id.cachecb, "field 'cachecb'");
    view = finder.findRequiredView(source, R.id.systemcb, "field 'systemcb'");
    target.systemcb = finder.castView(view, R.id.systemcb, "field 'systemcb'");
  }

  @Override public void reset(T target) {
    target.b1 = null;
    target.terminal_tv = null;
    target.datacb = null;
    target.cachecb = null;
    target.systemcb = null;
  }
}
