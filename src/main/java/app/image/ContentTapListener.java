/*
 * Single callback that receives the Content item that was tapped.
 */
package app.image;

import com.belvilio.kai.corella.models.contents.Content;

public interface ContentTapListener {
    public void onContentTapped(Content content);
}
