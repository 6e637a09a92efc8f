/*
 * Handles the response to one prefetch request: on success it saves the audio into the file cache
 * under the hash SpeechRepository computed, with a seven-day expiry. Unsuccessful responses and
 * network failures store nothing, so the phrase's hash stays absent and the next prefetch requests
 * it again.
 */
package app.speech;

import com.belvilio.kai.corella.models.speech.FileCache;
import com.belvilio.kai.data.db.BelvilioDatabase;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PrefetchCallback implements Callback<ResponseBody> {


    final SpeechRepository repository;
    final String hash;

    PrefetchCallback(SpeechRepository repository, String hash){
        this.repository = repository;
        this.hash = hash;
    }

    private void savePrefetched(Response<ResponseBody> response, String hash){
        try {
            // Reads the whole streamed body into memory before writing it out.
            byte[] byteArray = response.body().bytes();
            String path = repository.saveToFile(byteArray, hash, ".mp3");
            FileCache fc = new FileCache(hash, path, System.currentTimeMillis(), repository.expiryDate(7));
            repository.fileCacheDao.insert(fc);
        }
        catch (IOException ex){
            // prefetch is best effort; failures are ignored
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()){
            // Moved to the database executor because reading the body, writing the file and
            // inserting the row all block.
            BelvilioDatabase.databaseExecutor.execute(()-> {
                savePrefetched(response, hash);
            });
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // prefetch is best effort; failures are ignored
    }
}
