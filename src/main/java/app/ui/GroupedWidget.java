/*
 * Radio button holding a group name string that callers set and read back through the Groupable
 * accessors.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

public abstract class GroupedWidget extends AppCompatRadioButton implements Groupable {
  private String group;

  public GroupedWidget(Context context) {
    super(context);
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }
}
