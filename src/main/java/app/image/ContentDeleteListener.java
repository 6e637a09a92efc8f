/*
 * Single callback that receives the Content item that was deleted.
 */
package app.image;

import com.belvilio.kai.corella.models.contents.Content;

@SuppressWarnings("unused")
public interface ContentDeleteListener {
    void onContentDeleted(Content content);
}
