/*
 * Downloads one file by HTTP GET in the background while a non-cancelable horizontal progress
 * dialog shows percent complete. When done, it reports success or failure to a caller-supplied
 * Handler. execute takes four arguments in order: the URL, the target folder (File or String
 * path), the file name and the Handler. downloadFile streams the body and publishes each
 * percentage as a string, which onProgressUpdate parses back into the dialog. onPreExecute shows
 * the dialog and onPostExecute dismisses it.
 */
package com.icbc.echannel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.icbc.echannel.R;
import com.icbc.echannel.http.HttpClientFactory;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.pojo.HttpRespEntity.HttpRespResultType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DownloadTask extends AsyncTask<Object, String, HttpRespEntity> {

  private ProgressDialog progressDialog;
  private Handler resultHandler;

  /**
   * Max is 100 because progress is published as a whole percentage, not a byte count.
   */
  public DownloadTask(Context context, String msgTitle, String msg) {
    progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(msgTitle);
    progressDialog.setMessage(msg);
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(false);
    progressDialog.setMax(100);
    progressDialog.setIcon(R.drawable.small_icon);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  }

  private HttpRespEntity downloadFile(String url, String saveFilePath, String saveFileName) {
    DefaultHttpClient httpClient = HttpClientFactory.getHttpClient();
    HttpGet get = new HttpGet(url);
    HttpRespEntity httpRespEntity;
    FileOutputStream output = null;
    try {
      HttpResponse resp = httpClient.execute(get);
      // Any status other than 200 counts as HTTP_REQUEST_FAILED. The finally block still runs on
      // this early return and shuts down the connection manager.
      if (resp.getStatusLine().getStatusCode() != 200) {
        return new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
      }
      HttpEntity httpEntity = resp.getEntity();
      long len = httpEntity.getContentLength();
      // for ukey jar downloads the size comes from the jar-length header
      if (url.indexOf("getukeyjar") >= 0) {
        // If the header is absent or not a number, the exception is swallowed and the entity's own
        // content length stays in use.
        try {
          len = Long.parseLong(resp.getHeaders("jar-length")[0].getValue());
        } catch (Exception exception) {
        }
      }
      InputStream input = httpEntity.getContent();
      if (input != null) {
        File folder = new File(saveFilePath);
        if (!folder.isDirectory()) {
          folder.mkdirs();
        }
        File destFile = new File(saveFilePath, saveFileName);
        // An existing file is deleted first; opening the FileOutputStream below creates the file
        // again either way.
        if (destFile.exists()) {
          destFile.delete();
        } else {
          destFile.createNewFile();
        }
        output = new FileOutputStream(destFile);

        byte[] buffer = new byte[1024];
        int read;
        long total = 0;
        int ratio;
        while ((read = input.read(buffer)) > 0) {
          total += read;
          // without a length (chunked replies) no progress is shown
          if (len > 0) {
            // Multiplying before dividing keeps whole percents in long arithmetic. For example,
            // with len 2048, the first 1024-byte read gives 1024*100/2048 = 50.
            ratio = (int) (total * 100 / len);
            publishProgress(ratio + "");
          }
          output.write(buffer, 0, read);
        }
      }

      output.flush();
      if (output != null) {
        output.close();
      }

      httpRespEntity = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK);
    } catch (Exception e) {
      httpRespEntity = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
    } finally {
      try {
        if (output != null) {
          output.close();
        }
      } catch (Exception e) {
      }
      // releases the connection whether the download succeeded or not
      httpClient.getConnectionManager().shutdown();
    }
    return httpRespEntity;
  }

  /**
   * param[3] is kept in resultHandler because onPostExecute needs it after the background work. A
   * wrong type or too few arguments is caught, and the preset HTTP_REQUEST_FAILED result is
   * returned.
   */
  private HttpRespEntity parseParamsAndDownload(Object... param) {
    HttpRespEntity httpRespEntity = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_FAILED);
    try {
      String downloadPath = (String) param[0];
      String saveFolder = null;
      if (param[1] instanceof File)
        saveFolder = ((File) param[1]).getAbsolutePath();
      else
        saveFolder = (String) param[1];
      String fileName = (String) param[2];
      this.resultHandler = (Handler) param[3];

      httpRespEntity =
          downloadFile(downloadPath, saveFolder, fileName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return httpRespEntity;
  }

  @Override
  protected final HttpRespEntity doInBackground(final Object... param) {
    return parseParamsAndDownload(param);
  }

  @Override
  protected final void onPostExecute(final HttpRespEntity result) {
    // Only OK and FAILED notify the handler, with arg1 0 for success and 1 for failure, which is
    // what UpdateResultHandler tests. Other result types send nothing, but the dialog is still
    // dismissed.
    switch (result.getResult()) {
      case HTTP_REQUEST_OK:
        Message message = Message.obtain();
        message.arg1 = 0;
        resultHandler.sendMessage(message);
        break;
      case HTTP_REQUEST_OK_ERRORCODE:
        break;
      case HTTP_REQUEST_OK_NOT200:
        break;
      case HTTP_REQUEST_FAILED:
        message = Message.obtain();
        message.arg1 = 1;
        resultHandler.sendMessage(message);
        break;
      case HTTP_SESSION_ERROR:
        break;
    }
    progressDialog.dismiss();
    super.onPostExecute(result);
  }

  @Override
  protected final void onPreExecute() {
    progressDialog.show();
    super.onPreExecute();
  }

  @Override
  protected final void onProgressUpdate(final String... progress) {
    progressDialog.setProgress(Integer.parseInt(progress[0]));
  }

}
