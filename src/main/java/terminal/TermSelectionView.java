package terminal;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

/**
 * The terminal's native view; its context menu offers the terminal's Copy and Paste actions.
 */
public class TermSelectionView extends View {
    public interface ContextMenuCallback {
        void onAction(String url, String action, String token);
    }

    private ContextMenuCallback callback;
    private String token;

    public TermSelectionView(Context context) {
        super(context);
    }

    /** Shows the menu at (x, y); a picked action reaches the callback with the given token. */
    public void showContextMenu(float x, float y, ContextMenuCallback callback, String token) {
        this.callback = callback;
        this.token = token;
        showContextMenu(x, y);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        for (String title : new String[] {"Copy", "Paste"}) {
            menu.add(title).setOnMenuItemClickListener(item -> {
                callback.onAction(null, title.toLowerCase(), token);
                return true;
            });
        }
    }
}
