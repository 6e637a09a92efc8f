/*
 * A popup menu that leaves item clicks unhandled, since every click returns false. Each time it is
 * dismissed, it clears the pending flag on GameConvoScreen, the same step the content popup menu
 * takes in its own onDismiss.
 */
package app.ui;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.belvilio.kai.game.GameConvoScreen;

public class DismissablePopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {

    private Context context;
    
    public DismissablePopupMenu(@NonNull Context context, @NonNull View anchor, int position) {
        super(context, anchor, position);
        this.context = context;
        
        setOnMenuItemClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        GameConvoScreen.getInstance().clearPendingFlag();
    }
    
}
