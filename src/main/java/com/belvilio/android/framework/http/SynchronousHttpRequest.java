/*
 * Builds one OkHttp request from a method, URL, parameters or post body, and optional headers,
 * then runs it on the calling thread. The outcome is stored in fields that the getters read
 * afterwards. execute first calls buildRequest, which picks a body encoding from postType and adds
 * NAuth token, device and caller headers. Success, 412 and 301 responses go to onResponse; other
 * codes go to onFailure(Response), and an IOException goes to onFailure(Request, IOException).
 * Result and error fields stay null and success stays false until execute has run.
 */
package com.belvilio.android.framework.http;

import android.os.Build;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belvilio.android.framework.NAuth.AuthToken;
import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.json.NullStringToEmptyAdapterFactory;
import com.belvilio.android.framework.servicewrappers.models.BaseResponse;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.android.framework.servicewrappers.models.PreConditionResponse;
import com.belvilio.android.framework.servicewrappers.models.UnauthorizedResponse;
import com.belvilio.android.framework.servicewrappers.models.ValidationError;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SynchronousHttpRequest<T> implements IHttpRequest {
    /**
     * Header names added in buildRequest. The token and device id are added only when NAuth has
     * them; the device name is added every time.
     */
    private final String TOKEN_HEADER_KEY = "X-AUTH-TOKEN";
    private final String DEVICE_ID_HEADER_KEY = "X-DEVICE-ID";
    private final String DEVICE_NAME_HEADER_KEY = "X-DEVICE-NAME";
    static String TAG = "SyncHttpRequest";
    private Class<T> responseType;
    private RequestMethod method;
    /**
     * Serves as the JSON payload when postBody is null, or as multipart parts, or as form fields.
     * It must be non-null for IMAGE_MULTIPART posts.
     */
    private HashMap<String, Object> params = null;
    private HashMap<String, String> headers;
    /**
     * Set by buildRequest. Both failure handlers read its URL, so it must be built before they
     * run.
     */
    private Request request;

    //Post Type
    private PostType postType;

    private String url;
    /**
     * Assigned only in setPostType, for JSON and IMAGE_MULTIPART. Otherwise it stays null, which
     * is then the type of an empty form body.
     */
    private MediaType mediaType = null;
    /**
     * When true, JSON bodies use lower-case-with-underscores field names, e.g. a field firstName
     * is sent as first_name.
     */
    private boolean camelToLowerCaseUnderscroreConversion = false;
    private Object postBody = null;



    @Override
    public void cancel() {
        isCanceled = true;
    }

    @Override
    public void setPostType(PostType postType) {
        this.postType = postType;
        // IMAGE_MULTIPART falls through to default, which only breaks. The multipart body built
        // later sets its own part types rather than using this value.
        switch (postType) {
            case JSON:
                mediaType = MediaType.parse("application/json");
                break;
            case IMAGE_MULTIPART:
                mediaType = MediaType.parse("image/*");
            default:
                break;
        }
    }


    public boolean backgroundResponse = false;
    @Override
    public void execute() {
        //build request
        buildRequest();
        try {

            // Sends through the shared HttpClient and blocks until a response or an IOException
            // arrives.
            Response response = HttpClient.getInstance().newRequest(request).execute();



            // OkHttp counts only 200-299 as successful. 412 and 301 are routed to onResponse
            // anyway, which parses 412 as validation data and accepts 301 as a success.
            if(response.isSuccessful() || (response.code() == 412 || response.code()==301))
            {
                onResponse(response);
            }
            else {
                onFailure(response);
            }


        }
        catch (IOException e) {

            // No response exists here, so the error comes from the exception rather than a status
            // code.
            onFailure(request, e);
            e.printStackTrace();

        }
    }



    /**
     * volatile, so a thread reading isSuccessful sees what the executing thread wrote.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean success = false;


    /**
     * Filled only from a 412 body. preConditionErrors is parsed only when this comes back null.
     */
    private ArrayList<ValidationError> validationError;
    private PreConditionResponse preConditionErrors;
    private ErrorResponse errorResponse;
    /**
     * Parsed body of an accepted status. It is null when the body parses to nothing, e.g. an empty
     * string.
     */
    private T response;


    @Override
    public ArrayList<ValidationError> getValidationErrors() {
        return validationError;
    }


    @Override
    public PreConditionResponse getPreConditionErrors() {
        return preConditionErrors;

    }

    @Override
    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }



    @Override
    public T getResponse() {
        return response;

    }

    public Object getPostBody() {

        return postBody;
    }

    /**
     * With this constructor, headers stays null, so only the auth and device headers are added.
     */
    public SynchronousHttpRequest(RequestMethod method, String postUrl, Class<T> responseType, HashMap<String, Object> params) {
        super();
        this.responseType = responseType;
        this.method = method;
        this.params = params;

        this.url = postUrl;
    }

    public SynchronousHttpRequest(RequestMethod method, String postUrl, Class<T> responseType, HashMap<String, Object> params, HashMap<String, String> headers) {
        super();
        this.responseType = responseType;
        this.method = method;
        this.params = params;
        this.headers= headers;

        this.url = postUrl;
    }


    @Override
    public void setPostBody(Object postify) {
        this.postBody = postify;
    }

    @Override
    public void setCamelToLowerCaseUnderscroreConversion(boolean value) {
        this.camelToLowerCaseUnderscroreConversion = value;

    }

    public boolean isCamelToLowerCaseUnderscroreConversion() {
        return camelToLowerCaseUnderscroreConversion;
    }

    @Override
    public boolean isSuccessful() {
        return success;
    }

    public void onFailure(Request request, IOException e) {
        success = false;

        errorResponse = ErrorCodes.getErrorResponse(e);
        errorResponse.requestUrl = request.urlString();
    }


    private void buildRequest() {


        Request.Builder builder = new Request.Builder();


        builder.url(this.url);
        // Only POST gets a body. GET and DELETE get bodiless builders.
        if (method == RequestMethod.POST){
            if (this.postType == PostType.JSON) {

                    String requestJson = "";
                    // This builder turns off HTML escaping, so characters such as < or = are sent
                    // literally. The underscore builder below keeps Gson's default escaping.
                    if (camelToLowerCaseUnderscroreConversion == false) {
                        if (postBody == null) {
                            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                            requestJson = gson.toJson(params);
                        } else {
                            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                            requestJson = gson.toJson(postBody);
                        }
                    }
                    else
                    {

                        Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create();
                        if (postBody == null) {
                            requestJson = gson.toJson(params);
                        } else {
                            requestJson = gson.toJson(postBody);
                        }
                    }

                    // A null params map with a null postBody serializes to the text null. That
                    // case sends an empty JSON body instead.
                    if (!requestJson.equals("null")) {
                        builder.post(RequestBody.create(mediaType, requestJson));
                    } else {
                        builder.post(RequestBody.create(mediaType, ""));
                    }

            } else if (this.postType == PostType.IMAGE_MULTIPART) {
                    MultipartBuilder  imagePostBuilder = new MultipartBuilder();
                    imagePostBuilder.type(MultipartBuilder.FORM);

                    // File values become image/png parts named after the file. The note key
                    // becomes a text part with a UTF-8 charset. Any other value is sent as its
                    // toString, so a null value throws here.
                    for(String key : params.keySet()){
                        Object val = params.get(key);

                        if(val instanceof File){
                            File file = (File)val;
                            imagePostBuilder.addFormDataPart(key,file.getName(),RequestBody.create(MediaType.parse("image/png"),file));
                        }
                        else if(key.equals("note")){

                            imagePostBuilder.addFormDataPart(key,null,RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"),val.toString()));
                        }
                        else{
                            imagePostBuilder.addFormDataPart(key,val.toString());
                        }
                    }
                    builder.post(imagePostBuilder.build());

            } else {

                    // Example: params {a=1, b=x} encode as a=1&b=x, in HashMap iteration order.
                    // Each value goes through toString, so a null value throws.
                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    RequestBody formBody=RequestBody.create(mediaType, "");
                    // With params null, an empty body is sent.
                    if (params != null) {
                        for (String key : params.keySet()) {
                            formEncodingBuilder.add(key, params.get(key).toString());
                        }

                        formBody = formEncodingBuilder.build();
                    }
                    builder.post(formBody);
                    formBody.toString();

            }

        } else if (method == RequestMethod.GET) {
            builder.get();
        } else if (method == RequestMethod.DELETE) {
            builder.delete();
        }

        // Token and device id are read fresh on each build, so a token stored in NAuth after
        // construction is still sent.
        NAuth nAuth = NAuth.getInstance();
        AuthToken token = nAuth.getToken();

        String deviceId = nAuth.getDeviceId();



        if(token!=null) {
            builder.addHeader(TOKEN_HEADER_KEY, token.value);
        }
        if(deviceId!=null)
        {
            builder.addHeader(DEVICE_ID_HEADER_KEY,deviceId);
        }
        //send device name

        String deviceName = Build.MODEL + "-" + Build.MANUFACTURER + "-" + Build.PRODUCT;

        // Model M, manufacturer X and product P give the value M-X-P.
        builder.addHeader(DEVICE_NAME_HEADER_KEY, deviceName);

        if(headers!=null)
        {
            // addHeader appends rather than replaces, so a caller header with an already-used name
            // sends both values.
            for(String key : headers.keySet())
            {
                builder.addHeader(key,headers.get(key));
            }
        }





        this.request = builder.build();

    }

    /**
     * Starts from ErrorCodes' mapping of the status code, then reads the body as JSON. Its
     * errorMessage field is copied into message, or an empty string is used when the field is
     * absent. A body that is not a JSON object lands in the catch and keeps the mapped message.
     * The body is closed explicitly only when it parses to an object.
     */
    public void onFailure(Response response) {
        success = false;


        errorResponse = ErrorCodes.getErrorResponse(response.code());
        errorResponse.requestUrl = request.urlString();
        try {
            String code = response.body().string();

            JsonObject errJson = new com.google.gson.Gson().fromJson(code, JsonObject.class);
            if (errJson != null) {
                response.body().close();
                if (errJson.get("errorMessage") != null) {
                    errorResponse.message = errJson.get("errorMessage").getAsString();
                }
                else{
                    errorResponse.message = "";
                }
            }
        } catch (Exception ex)

        {
            ex.printStackTrace();

        }


    }

    /**
     * Gson here uses NullStringToEmptyAdapterFactory for every parse. The order is: a 412 first,
     * then the accepted status list, then everything else.
     */
    public void onResponse(Response res) throws IOException {
        final GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(
                new NullStringToEmptyAdapterFactory<>());



        Gson gson = gsonBuilder.create();
        if(res.code() == 412)
        {
            String  response = res.body().string();
            Type listType = new TypeToken<ArrayList<ValidationError>>() {
            }.getType();

            // The body string is read once and reused, since an OkHttp body can be consumed only
            // once. It is tried as BaseResponse and, if it has no validationErrors, parsed again
            // as PreConditionResponse.
            BaseResponse basE = gson.fromJson(response, BaseResponse.class);
            validationError = basE != null ? basE.validationErrors : null;

            //if value is null then cast it to preconditionresponse

            if(validationError==null)
            {
                Type preResponseType = new TypeToken<PreConditionResponse>() {
                }.getType();
                preConditionErrors = gson.fromJson(response,preResponseType);

            }

            success = false;

            if(res.body()!=null)
                res.body().close();
            return;
        }
        // Other 2xx codes fall into the else branch and count as failures.
        if (res.code() == 200 || res.code() == 201 || res.code() == 301 || res.code() == 202 || res.code() == 204) {
            String code = res.body().string();
            // A parse exception stores an ErrorResponse with errorCode parse_exception and the
            // response's URL, leaving success false.
            try {
                this.response = gson.fromJson(code, responseType);

                if (response != null) {
                    response.toString();
                    res.body().close();
                }
                // Reached even when the body parses to null, e.g. an empty 204, so success can be
                // true with a null response.
                success = true;

            } catch(Exception ex)
            {

                ex.printStackTrace();
                ErrorResponse resp = new ErrorResponse();
                resp.errorCode = "parse_exception";
                resp.requestUrl = res.request().urlString();
                errorResponse = resp;

                success = false;






            }

        } else {

            String code = res.body().string();

            // A 401 returns with success false and without setting errorResponse.
            if (res.code() == 401) {
                success = false;

                UnauthorizedResponse ur = new UnauthorizedResponse();
                ur.validToken = false;
                if (res.body() != null) {
                    res.body().close();
                }
                return;
            }


            if (res.body() != null) {
                res.body().close();
            }
            // Any other status takes the ErrorResponse that ErrorCodes maps from the code.
            ErrorResponse resp = ErrorCodes.getErrorResponse(res.code());
            errorResponse = resp;


            success = false;


        }

    }

    /**
     * Same flow as execute(), but it uses the caller's client and sends a copy whose URL passes
     * through HttpClient.backendUrl. The request field keeps the original URL, which is the one
     * the failure handlers record.
     */
    public void execute(OkHttpClient client) {
        //build request
        buildRequest();
        try {

            Response response = client.newCall(request.newBuilder().url(HttpClient.backendUrl(request.urlString())).build()).execute();

            if(response.isSuccessful() || (response.code() == 412 || response.code()==301))
            {
                onResponse(response);
            }
            else {
                onFailure(response);
            }

        }
        catch (IOException e) {

            onFailure(request, e);
            e.printStackTrace();

        }
    }


}
