/*
 * Maps string keys to arrays of Dialogue objects, exposed as a mutable HashMap through its getter
 * and setter; the map is null until set.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.kai.corella.models.dialogues.Dialogue;

import java.util.HashMap;

public class AppDialogueLookupResponse {
    private HashMap<String, Dialogue[]> appDialogStorage;

    public HashMap<String, Dialogue[]> getAppDialogStorage() {
        return appDialogStorage;
    }

    public void setAppDialogStorage(HashMap<String, Dialogue[]> appDialogStorage) {
        this.appDialogStorage = appDialogStorage;
    }
}
