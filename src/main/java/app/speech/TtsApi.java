/*
 * Declares the streaming text-to-speech POST: voiceId fills the URL path, the key goes in the
 * xi-api-key header, and the TtsRequest is sent as the body.
 */
package app.speech;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface TtsApi {
    @Streaming()
    @POST("v1/text-to-speech/{voiceid}/stream")
    Call<ResponseBody> textToSpeech(
            @Path("voiceid") String voiceId,
            @Header("xi-api-key") String api,
            @Body TtsRequest request);
}
