/*
 * Pairs a label, fixed at construction and readable through getLabel, with a selected flag that
 * starts false and is changed through setSelected.
 */
package app.events;

public class ItemState {
    private String label;

    public ItemState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
