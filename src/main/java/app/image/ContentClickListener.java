/*
 * Receives content item events: a click with the clicked view and the list position, and a
 * selection with the content and the position.
 */
package app.image;

import android.view.View;

import com.belvilio.kai.corella.models.contents.Content;

@SuppressWarnings("unused")
public interface ContentClickListener {
    public void onContentClicked(View clickedView, Content content, int position);

    void onContentSelected(Content content, int position);
}
