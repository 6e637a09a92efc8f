/*
 * Single callback that receives the Content item that was updated.
 */
package app.image;

import com.belvilio.kai.corella.models.contents.Content;

@SuppressWarnings("unused")
public interface ContentUpdateListener {
    public void onContentUpdated(Content content);
}
