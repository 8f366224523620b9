/*
 * Mutable holder for the display state of one list item: label, sender, recipient, signature,
 * priority, and flags for selected, enabled and visible, each with a plain getter and setter.
 * There is no logic or validation, so any string, including null, and any priority are stored as
 * given.
 */
package com.netease.mobimail.model;

public class ListItemState {
    private String label;
    /**
     * A new item starts unselected but enabled and visible; priority starts at 0 and the strings
     * start at null.
     */
    private boolean selected = false;
    private String sender;
    private int priority;
    private String recipient;
    private boolean enabled = true;
    private String signature;
    private boolean visible = true;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
