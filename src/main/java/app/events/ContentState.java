/*
 * Mutable holder for one content item's display state: the Content itself, its title, favorite and
 * completed flags, an int progress and a long position. Every field has a setter. Every field
 * except position also has a getter, so position can be written through this class but not read
 * back.
 */
package app.events;

import com.belvilio.kai.corella.models.contents.Content;

public class ContentState {
    private Content content;
    private String title;
    private boolean favorite;
    private boolean completed;
    private int progress;
    private long position;

    public Content getContent() {
        return content;
    }

    public int getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
