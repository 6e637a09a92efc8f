/*
 * Feeds one LiveData of SpeechResult from every requestSpeech call made through this ViewModel,
 * and cancels the repository's latest in-flight call when the ViewModel is cleared.
 */
package app.speech;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.viewmodels.RequestViewModel;

import java.lang.reflect.InvocationTargetException;

public class SpeechViewModel extends RequestViewModel {


    SpeechRepository repository;
    protected MutableLiveData<SpeechResult> speechData = new MutableLiveData<>();

    public SpeechViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        repository = new SpeechRepository(application);
    }

    public void requestSpeech(String text) {
        // The stored preference is passed as the repository's voiceId, which it resolves through
        // remote config.
        repository.requestSpeech(speechData, text, diManager.getPreferences().getSpeechApiKey());

    }

    public void cancelRequest(){
        repository.cancelRequest();
    }

    public MutableLiveData<SpeechResult> getSpeechData(){
        return speechData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelRequest();
    }
}
