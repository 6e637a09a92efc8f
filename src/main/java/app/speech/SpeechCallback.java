/*
 * Reports the outcome of one on-demand speech request to a LiveData as a SpeechResult holding
 * either an error message or a local audio path, always with the requested text. A successful body
 * is saved and cached under the repository's hash on the database executor, then posted with
 * postValue from that thread. HTTP errors and network failures are reported at once with setValue,
 * as Retrofit on Android runs callbacks on the main thread.
 */
package app.speech;

import androidx.lifecycle.MutableLiveData;

import com.belvilio.kai.corella.models.speech.FileCache;
import com.belvilio.kai.data.db.BelvilioDatabase;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SpeechCallback implements Callback<ResponseBody> {

    final SpeechRepository repository;
    final String hash;
    final MutableLiveData data;
    final String text;

    SpeechCallback(SpeechRepository repository, String hash, MutableLiveData data, String text){
        this.repository = repository;
        this.hash = hash;
        this.data = data;
        this.text = text;
    }

    private void handleSuccess(Response<ResponseBody> response, String hash, MutableLiveData data, String text){
        try {
            byte[] byteArray = response.body().bytes();
            String path = repository.saveToFile(byteArray, hash, ".mp3");
            FileCache fc = new FileCache(hash, path, System.currentTimeMillis(), repository.expiryDate(7));
            repository.fileCacheDao.insert(fc);
            // A null error with a path marks success; the failure branches pass a message and a
            // null path.
            data.postValue(new SpeechResult(null, path, text));
        }
        catch (IOException ex){
            data.postValue(new SpeechResult(ex.getMessage(), null, text));
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()){
            BelvilioDatabase.databaseExecutor.execute(()-> {
                handleSuccess(response, hash, data, text);
            });
        }
        else {
            data.setValue(new SpeechResult("Something went wrong", null, text));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        data.setValue(new SpeechResult(t.getMessage(), null, text));
    }
}
