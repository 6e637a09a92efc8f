/*
 * Single callback that receives a Content item together with its new int position.
 */
package app.image;

import com.belvilio.kai.corella.models.contents.Content;

public interface ContentPositionListener {
    public void onContentPositionChanged(Content content, int position);
}
