/*
 * Turns text into a cached speech audio file. A request is keyed by the MD5 of the lowercased text
 * plus " _" and the API key; a cached file is returned directly, otherwise the TTS endpoint is
 * called and SpeechCallback or PrefetchCallback writes the file and cache row through saveToFile,
 * expiryDate and fileCacheDao. Public methods hand their work to the shared database executor, and
 * cleanUp purges expired files and rows.
 */
package app.speech;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.filecache.FileCacheDao;
import app.util.RemoteConfigManager;

import com.belvilio.kai.corella.models.speech.FileCache;
import com.belvilio.kai.data.db.BelvilioDatabase;
import com.belvilio.kai.network.RetrofitService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SpeechRepository {

    TtsApi api;
    BelvilioDatabase database;
    Application application;
    FileCacheDao fileCacheDao;
    /**
     * Only the most recently enqueued call is kept; each new request or prefetch overwrites it, so
     * cancelRequest can cancel only that one.
     */
    Call<ResponseBody> currentCall;

    /**
     * Sent as the xi-api-key header and also appended after " _" to every phrase before hashing,
     * so cached files are keyed per key.
     */
    private final String apiKey = "D39x5IaXd3lwfr7ZL5vz";
    static String TAG = "g";


    public SpeechRepository(Application application) throws NoSuchMethodException, InvocationTargetException {
        this.api = RetrofitService.getRetrofitClient().create(TtsApi.class);
        this.application = application;
        this.database = BelvilioDatabase.getDatabase(application);
        this.fileCacheDao = database.fileCacheDao();
    }

    private String md5Hex(final String message) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes(Charset.forName("US-ASCII")), 0, message.length());
            final byte[] sum = md.digest();
            final BigInteger messageDigest = new BigInteger(1, sum);
            // sum is 16 bytes, so the format is %032x; BigInteger drops leading zero bytes and
            // this width pads them back, keeping every hash 32 characters.
            String hex = String.format("%0" + (sum.length << 1) + "x", messageDigest);
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // MD5 unavailable: fall back to an empty hash
        }
        return "";
    }

    /**
     * Returns epoch milliseconds for the same local time the given number of days from now;
     * callers pass 7.
     */
    final Long expiryDate(int days){
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.add(Calendar.DATE, days);
        return cal.getTime().getTime();
    }

    /**
     * Writes the bytes to fileCache/<hash><extension> under the app's files directory, replacing
     * any earlier content, and returns its path, or an empty string if an I/O error occurs.
     */
    final String saveToFile(byte[] result, String hash, String extension){
        try {
            File cacheDir = new File(application.getFilesDir()+"/fileCache");
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
            File mp3 = new File(cacheDir.getAbsolutePath()+"/"+hash+extension);
            if(!mp3.exists()){
                mp3.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(mp3);
            fos.write(result);
            fos.close();
            return mp3.getPath();
        }
        catch (IOException e){
            // write failed: an empty path is returned
        }
        return "";
    }


    private void fetchSpeech(String text, MutableLiveData data, String voiceId){
        String phrase = text.toLowerCase() + " _"+apiKey;
        String hash = md5Hex(phrase);
        // A hit posts the cached path without any network call; a miss asks the API and lets
        // SpeechCallback save and post the result.
        if(fileCacheDao.existsByHash(hash)){
            FileCache fc = fileCacheDao.findByHash(hash);
            data.postValue(new SpeechResult(null, fc.getFileCachePath(), text));
        }
        else {
            TtsRequest ttsRequest = new TtsRequest(text);
            // voiceId is a remote config key; its value becomes the voice path segment.
            currentCall = api.textToSpeech(new RemoteConfigManager().getString(voiceId), apiKey, ttsRequest);
            currentCall.enqueue(new SpeechCallback(this, hash, data, text));
        }
    }

    private void deleteExpired(){
        List<String> paths = fileCacheDao.getExpiredPaths(System.currentTimeMillis());
        for (String path : paths){
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
        // Rows are deleted after their files, since the paths are read from those rows.
        fileCacheDao.deleteExpired(System.currentTimeMillis());
    }

    private void prefetchDefaultPhrases(String voiceId){
        voiceId = new RemoteConfigManager().getString(voiceId);
        if(voiceId == ""){
            return;
        }
        List<String> phrases = new ArrayList<>();
        // Built like fetchSpeech's phrase, so the hashes match cache entries made by either path.
        phrases.add(Phrases.PARENTS_ONLY_NOTICE + " _"+apiKey);
        phrases.add(Phrases.REMOVED_BAD_ITEMS + " _"+apiKey);
        phrases.add(Phrases.NOT_FOUND + " _"+apiKey);
        phrases.add(Phrases.SOME_REMOVED + " _"+apiKey);
        phrases.add(Phrases.TYPE_PROMPT + " _"+apiKey);
        phrases.add(Phrases.WELCOME + " _"+apiKey);
        phrases.add(Phrases.ERROR + " _"+apiKey);
        phrases.add(Phrases.NOT_UNDERSTOOD + " _"+apiKey);
        for (String phrase: phrases){
            String hash = md5Hex(phrase);
            if(!fileCacheDao.existsByHash(hash)) {
                // Strips the " _" suffix back off, leaving the lowercased prompt text to send.
                phrase = phrase.split(" _")[0];
                TtsRequest ttsRequest = new TtsRequest(phrase);
                currentCall = api.textToSpeech(voiceId, apiKey, ttsRequest);
                currentCall.enqueue(new PrefetchCallback(this, hash));
            }
        }
    }

    public void requestSpeech(MutableLiveData<SpeechResult> data, String text, String voiceId) {
        // Runs on the database executor because the DAO lookups inside fetchSpeech block.
        BelvilioDatabase.databaseExecutor.execute(()-> {
            fetchSpeech(text, data, voiceId);
        });


    }

    public void cancelRequest(){
        if (currentCall != null){
            currentCall.cancel();
        }
    }

    public void cleanUp(){
        BelvilioDatabase.databaseExecutor.execute(()-> {
            deleteExpired();
        });

    }

    public void prefetch(String voiceId){
        BelvilioDatabase.databaseExecutor.execute(()-> {
            prefetchDefaultPhrases(voiceId);
        });

    }

}
