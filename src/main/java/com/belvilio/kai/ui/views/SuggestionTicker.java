/*
 * Rotating suggestion strip. A java.util.Timer fires SuggestionTask on a background thread, which
 * picks either one sentence built from a random template or three distinct random short
 * suggestions, then posts the tag update to the UI thread. Making the view visible starts the
 * timer, and hiding it stops the timer and clears the tags. Detaching cancels a running timer, and
 * a later attach restarts it. showSuggestions shows three items from the caller and restarts the
 * rotation, and tapping a tag passes its text to the registered SuggestionClickListener.
 */
package com.belvilio.kai.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilio.kai.R;
import com.belvilio.kai.ui.views.tagview.SimpleTagView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.tagview.OnTagClickListener;
import app.tagview.Tag;

public class SuggestionTicker extends LinearLayout {

    /**
     * Replaced on every start and showSuggestions call; a cancelled Timer cannot schedule again,
     * so each restart creates a new one.
     */
    private Timer timer;
    /**
     * Holds the tags for one update, with each text as both key and value. It is cleared and
     * refilled before every addTags call, so repeated texts collapse into one entry.
     */
    private HashMap<String, String> tagMap;
    private SimpleTagView tagView;

    /**
     * Each template holds exactly one placeholder, which is replaced by a random entry from the
     * matching pool.
     */
    private String[] templates = {
            "Show me some videos of {subject}",
            "Show some videos of {subject}",
            "Show me videos of {subject}",
            "Show videos of {subject}",
            "Find me some videos of {subject}",
            "Find some videos of {subject}",
            "Find me videos of {subject}",
            "Find videos of {subject}",
            "Can you show me some videos of {subject}?",
            "Can you show me videos of {subject}?",
            "Can you show videos of {subject}?",
            "Can you find me some videos of {subject}?",
            "Can you find some videos of {subject}?",
            "Can you find me videos of {subject}?",
            "Can you find videos of {subject}?",
            "Looking for videos of {subject}",
            "Who is {person}?",
            "What is {object}?",
            "Where is {location}?",
    };

    private String[] subjects = {
      "Snoopy",
      "Frozen",
      "National Geographic",
      "the moon",
      "Captain Planet",
      "My Little Pony",
      "Scooby Doo",
      "insects",
      "aliens",
      "tigers",
      "lions",
      "Cars movie",
      "Saturn",
      "Batman",
      "Donald Trump",
      "Barack Obama",
      "Bill Clinton",
      "Mother Teresa",
      "Taj Mahal",
      "Jupiter",
      "ships",
    };

    private String[] persons = {
            "Donald Trump",
            "Barack Obama",
            "Bill Clinton",
            "Mother Teresa",
    };

    private String[] locations = {
            "the moon",
            "Saturn",
            "Taj Mahal",
            "Jupiter",
    };

    private String[] objects = {
            "an insect",
            "an alien",
            "a tiger",
            "a lion",
            "ship",
    };

    /**
     * Pool for the three-tag mode; it must contain at least three distinct strings, or the
     * selection loop never ends.
     */
    private String[] suggestions = {
            "Snoopy",
            "Moon",
            "Captain Planet",
            "My Little Pony",
            "Scooby Doo",
            "Tigers",
            "Lions",
            "Cars movie",
            "Saturn",
            "Batman",
            "Donald Trump",
            "Barack Obama",
            "Bill Clinton",
            "Mother Teresa",
            "Taj Mahal",
            "Jupiter",
    };

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.test_layout_suggestion_item, this);
        setupTagView();
        tagMap = new HashMap<>();
    }

    private void setupTagView() {
        tagView = findViewById(R.id.suggestion_item);
        tagView.setTagMargin(6);
        tagView.setLineMargin(0);
        tagView.setTexPaddingBottom(3);
        tagView.setTextPaddingTop(3);
        tagView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                new StringBuilder().append(tag.getData()).append(" ").append(tag.text);
                // The listener is optional; taps are ignored when none is set.
                if (clickListener != null) {
                    clickListener.onSuggestionClick(tag.text);
                }
            }
        });
    }

    private void showRandomSuggestions() {
        // Draws random indexes until three different strings are collected. The LinkedHashSet
        // drops repeats and keeps first-draw order, so indexes 5, 5, 8, 1 yield the entries at 5,
        // 8 and 1, in that order.
        final Random random = new Random();
        final Set<String> chosen = new LinkedHashSet<>();
        while (chosen.size() < 3) {
            int index = random.nextInt(suggestions.length);
            chosen.add(suggestions[index]);
        }

        // Selection runs on the timer thread, but the tagMap and view updates are posted to the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                tagMap.clear();
                String[] items = chosen.toArray(new String[chosen.size()]);

                String tag1 = items[0];
                tagMap.put(tag1, tag1);

                String tag2 = items[1];
                tagMap.put(tag2, tag2);

                String tag3 = items[2];
                tagMap.put(tag3, tag3);

                tagView.addTags(tagMap);
            }
        });
    }

    private void showTemplateSuggestion() {
        Random random = new Random();
        // Chooses a template, then fills its placeholder from the matching pool; for example
        // "Where is {location}?" with location index 1 becomes "Where is Saturn?".
        int index = random.nextInt(templates.length);
        String s = templates[index];
        if (s.contains("{subject}")) {
            int subindex = random.nextInt(subjects.length);
            s = s.replace("{subject}", subjects[subindex]);
        } else if(s.contains("{person}")) {
            int pindex = random.nextInt(persons.length);
            s = s.replace("{person}", persons[pindex]);
        } else if(s.contains("{object}")) {
            int oindex = random.nextInt(objects.length);
            s = s.replace("{object}", objects[oindex]);
        } else if(s.contains("{location}")) {
            int lindex = random.nextInt(locations.length);
            s = s.replace("{location}", locations[lindex]);
        }

        final String result = s;
        // The finished sentence is shown as a single tag.
        post(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                tagMap.clear();
                tagMap.put(result, result);
                tagView.addTags(tagMap);
            }
        });
    }

    /**
     * Cancels the rotation and removes the displayed tags; the cancelled timer stays in the field
     * until start or showSuggestions replaces it.
     */
    public void stop() {
        if(timer != null) {
            timer.cancel();
        }
        tagView.clearTags();
    }

    //start the timer
    public void start() {
        if(timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // The first rotation comes after 4 seconds, then one every 5 seconds.
        timer.schedule(new SuggestionTask(), 4000, 5000);
    }

    /**
     * Stops the rotation at once. The caller's items appear on the UI thread, and only then does a
     * new timer start, firing after 4 seconds and every 4 seconds after that.
     */
    public void showSuggestions(String[] items) {
        if(timer != null) {
            timer.cancel();
        }

        final String[] finalitems = items;
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    tagMap.clear();

                    // items needs at least three entries, and extra entries are ignored. With
                    // fewer, an exception is thrown inside the try before the new timer is
                    // scheduled, so the rotation stays stopped.
                    String tag1 = finalitems[0];
                    tagMap.put(tag1, tag1);

                    String tag2 = finalitems[1];
                    tagMap.put(tag2, tag2);

                    String tag3 = finalitems[2];
                    tagMap.put(tag3, tag3);

                    tagView.addTags(tagMap);

                    timer = new Timer();
                    timer.schedule(new SuggestionTask(), 4000, 4000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    private class SuggestionTask extends TimerTask {

        @Override
        public void run() {

            Random random = new Random();
            // nextInt can return a negative number and Java's remainder keeps the sign, so the
            // result is 0, 1 or -1. Only 0 picks a template: for example -13 gives -3, then -1,
            // and shows random tags.
            int templateMode = random.nextInt();
            templateMode = templateMode % 10;
            templateMode = templateMode % 2;

            if(templateMode == 0) {
                showTemplateSuggestion();
            } else {
                showRandomSuggestions();
            }
        }
    }

    /**
     * Set when a detach finds a non-null timer, so the next attach can restart the rotation if the
     * view is still visible.
     */
    private boolean restartOnAttach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach && getVisibility() == VISIBLE) {
            start();
        }
        // Cleared on every attach, so another restart needs a new detach first.
        restartOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            // Nulled so that a second detach in a row does not set restartOnAttach again.
            timer = null;
            restartOnAttach = true;
        }
    }

    private SuggestionClickListener clickListener;

    public void setSuggestionClickListener(SuggestionClickListener listener) {
        this.clickListener = listener;
    }

    public interface SuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    /**
     * This constructor runs init without attributes.
     */
    public SuggestionTicker(Context context) {
        super(context);
        init(null);
    }

    public SuggestionTicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SuggestionTicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
