/*
 * AsyncTask that posts the user's content to a search endpoint, parses the reply into a
 * MatchResult and preloads the first image in the background. The result is then delivered to the
 * owner controller's listener on the main thread. Cancelling marks the HTTP response as cancelled
 * and clears the owner's searchTask, so a late result is dropped instead of being delivered.
 */
package cn.peldarel.baobao.sdk;

import android.os.AsyncTask;

import cn.peldarel.baobao.sdk.core.Downloader;
import cn.peldarel.baobao.sdk.core.HttpClient;
import cn.peldarel.baobao.sdk.core.HttpMethod;
import cn.peldarel.baobao.sdk.core.HttpResponse;
import cn.peldarel.baobao.sdk.core.RequestBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

class UploadPicTask extends AsyncTask {

    private String content = null;

    /**
     * Kept as a field so cancelUpload and deliverResult can reach the same response object as the
     * worker thread.
     */
    private HttpClient client = null;

    final SearchController owner;

    public UploadPicTask(SearchController controller,String content) {
        this.owner = controller;
        this.content = content;
    }

    protected MatchResult upload(String... params) {

        client = new HttpClient();

        Downloader downloader = new Downloader(this.owner.context, client);

        RequestBuilder builder = client.getRequest();
        builder.setUrl("http://api.picsearch.example/se/pic");
        builder.addParam("content", content);
        builder.addParam("from","sdktbandroid");
        builder.setMethod(HttpMethod.POST);

        downloader.execute(0, 0, 0);

        // The response is read right after execute returns and is then parsed as text.
        HttpResponse response = this.client.getResponse();

        MatchResult result = new MatchResult();
        try{
        	result.parseResponse(UiUtils.getResponseText(response));
            // An empty URL list, or a null picInfo or urls, throws here; the error is printed and
            // the partly filled result is still returned.
            String url = (String) result.picInfo.urls.get(0);
            // Loads the first image synchronously on the worker thread with caching options, so
            // the bitmap is ready before the listener is called.
            ImageLoader.getInstance().loadImageSync(url, ImageConfig.DISPLAY_OPTIONS);
        }catch (Exception e){
        	e.printStackTrace();
        }

        return result;
    }

    /**
     * The cancelled flag on the response covers the case where the HTTP work continues after the
     * task itself is cancelled.
     */
    public void cancelUpload(){
        super.cancel(true);
        if(this.client != null)
            this.client.getResponse().cancelled = true;
        this.owner.searchTask = null;
    }

    /**
     * Drops the result if either the response or the task was cancelled, and also when the owner
     * has no listener.
     */
    public void deliverResult(MatchResult result) {

        if (this.client != null && this.client.getResponse().cancelled)
            return;

        if (this.isCancelled())
            return;

        if (this.owner.listener != null)
            this.owner.listener.onResult(result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.upload((String[]) params);
    }
    
    @Override
    public void onPostExecute(Object result){
    	this.deliverResult((MatchResult)result);
    }
}
