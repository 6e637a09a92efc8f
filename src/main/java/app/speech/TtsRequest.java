/*
 * Request body for TtsApi holding only the text, serialized by Gson under the key "text".
 */
package app.speech;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TtsRequest {

    public TtsRequest(String text){
        this.text = text;
    }
    @Expose
    @SerializedName("text")
    private String text;

}
