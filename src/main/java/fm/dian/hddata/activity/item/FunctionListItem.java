/*
 * Shows one function entry as a button in a list row. init finds the button, tags it with this row
 * and attaches a click listener passed in by the caller. initData then sets the label and the row
 * index, which the listener can reach through the clicked button's tag and getIndex.
 */
package fm.dian.hddata.activity.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import fm.dian.hddata.R;
import fm.dian.hddata.activity.MainActivity;
import fm.dian.hddata.util.HDLog;

public class FunctionListItem extends RelativeLayout {

    private Button title;

    public FunctionListItem(Context context) {
        super(context);
    }

    public FunctionListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FunctionListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int index = -1;

    public int getIndex() {
        return this.index;
    }

    public void init(View.OnClickListener click) {
        title = (Button) this.findViewById(R.id.function_title);
        // The tag lets a single listener shared by many rows get back from the clicked view to
        // this row and its index.
        title.setTag(this);
        title.setOnClickListener(click);
    }

    public void initData(int index, MainActivity.Function func) {
        try {

            // The index is stored before the name is read, so a null func still updates the index
            // before the NullPointerException is logged below.
            this.index = index;

            title.setText(func.name);

        } catch (Throwable e) {

            new HDLog().e(e);
        }
    }
}
