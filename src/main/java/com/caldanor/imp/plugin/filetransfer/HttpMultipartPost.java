/*
 * Uploads one local file as a multipart POST to a given URL on a background thread and reports to
 * a Handler. doInBackground builds and sends the request, and the progress listener turns bytes
 * sent into percentages posted as message 3. A non-200 status, an exception or a cancellation
 * sends message 5 with the file name or path. A 200 response sets fields that onPostExecute later
 * reads to send message 4. The three-argument constructor supplies the path, handler and URL that
 * every callback uses.
 */
package com.caldanor.imp.plugin.filetransfer;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.caldanor.imp.util.StrUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传的类（异步操作）
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

    private String filePath;// 本地文件路径
    private String serverResponse = null;// 服务器响应结果
    private boolean isSuccess = false;// 是否上传成功标志
    private Handler handler;// 传递消息用户线程更新界面显示
    private File uploadFile;
    private String url;//上传地址
    /**
     * Length of the whole multipart body, not just the file, so percentages count boundaries and
     * headers too.
     */
    private long totalSize;// 文件总大小

    public HttpMultipartPost() {
    }

    public HttpMultipartPost(String filePath, Handler handler,String url) {
        this.filePath = filePath;
        this.handler = handler;
        this.url = url;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Read timeout is 50000 ms and connect timeout is 5000 ms.
            httpClient.getParams().setIntParameter(
                    HttpConnectionParams.SO_TIMEOUT, 50000);
            httpClient.getParams().setIntParameter(
                    HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Example: 512 of 2048 bytes gives 0.25 * 100, so 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            // 设置上传文件和格式
            uploadFile = new File(filePath);
            String fileName = uploadFile.getName();
            // The name goes through StrUtil.changeUrl when isChinese is true or it contains '%';
            // otherwise it is sent unchanged.
            if(StrUtil.isChinese(uploadFile.getName())){
                fileName = StrUtil.changeUrl(fileName);
            }else{
            	if(fileName.contains("%")){
            		fileName = StrUtil.changeUrl(fileName);
            	}
            }
            FileBody fileBody = new FileBody(uploadFile,fileName, "text/html", "utf-8");
            multipartContent.addPart("data", fileBody);
            // Must be set before execute, because the listener reads totalSize while the body
            // streams.
            totalSize = multipartContent.getContentLength();

            httpPost.setEntity(multipartContent);
            // 开始上传
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // Any status but 200 reports failure here and leaves isSuccess false, so onPostExecute
            // sends nothing.
            if (response.getStatusLine().getStatusCode() != 200) {
                Message msg = handler.obtainMessage(5);
                msg.obj = uploadFile.getName();
                handler.sendMessage(msg);
            }else{
                // 判断是否上传成功
                serverResponse = EntityUtils.toString(response.getEntity());
                if (serverResponse != null) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage(5);
            // uploadFile is still null if the exception came before it was assigned, so the raw
            // path is sent instead.
            msg.obj = uploadFile != null ? uploadFile.getName() : filePath;
            handler.sendMessage(msg);
        }
        // The result carries nothing; the outcome reaches onPostExecute through isSuccess and
        // serverResponse.
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // 更新界面进度显示
        Message msg = handler.obtainMessage(3);
        // progress[0] is the percentage computed in the listener.
        msg.obj = progress[0];
        handler.sendMessage(msg);
    }

    @Override
    protected void onPostExecute(String result) {
        if (isSuccess) {
            // 上传成功，发送文件名和服务器响应
            Message msg = handler.obtainMessage(4);
            JSONObject jsobject = new JSONObject();
            try {
                // Uses the file's own name, not the converted name sent to the server.
                jsobject.put("fileName",uploadFile.getName());
                jsobject.put("data",serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = jsobject;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported with the same message and name fallback as a failed upload.
        Message msg = handler.obtainMessage(5);
        msg.obj = uploadFile != null ? uploadFile.getName() : filePath;
        handler.sendMessage(msg);
    }

}
