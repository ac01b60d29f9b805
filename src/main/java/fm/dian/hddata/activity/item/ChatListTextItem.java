/*
 * Shows one chat text message in a list row. init must run first, after the layout is inflated,
 * because it looks up the text view that initData later writes to. initData stores the row's
 * position, which getIndex returns, and sets the formatted text.
 */
package fm.dian.hddata.activity.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.util.HDLog;

import java.util.Locale;

public class ChatListTextItem extends RelativeLayout {

    private TextView chatView;

    public ChatListTextItem(Context context) {
        super(context);
    }

    public ChatListTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatListTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays -1 until a non-null chat is bound, and goes back to -1 whenever a null chat is bound.
     */
    private int index = -1;

    public int getIndex() {
        return this.index;
    }

    public void init() {
        chatView = (TextView) this.findViewById(R.id.chat_text);
    }

    public void initData(int index, HDChatText chat) {
        // Any Throwable, including a NullPointerException when init was never called, is logged
        // here instead of being thrown to the list.
        try {
            if (chat == null) {
                this.index = -1;
                chatView.setText("[ERROR]");

            } else {

                this.index = index;

                // Locale.CHINA keeps the digit format the same on every device locale; for example
                // userId 7, groupChatId 3 and data "hi" give "UID[7 - 3] : hi".
                String txt = String.format(Locale.CHINA,
                        "UID[%d - %d] : %s",
                        chat.userId ,
                        chat.groupChatId,
                        chat.data);

                chatView.setText(txt);
            }

        } catch (Throwable e) {

            new HDLog().e(e);
        }
    }
}
