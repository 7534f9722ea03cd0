/*
 * Downloads a firmware image over HTTP on a background thread, writes it to Keydiy_img.bin at the
 * root of external storage, and then sends message 8 to FwUpdateActivity's handler. The body is
 * copied in chunks of up to 1024 bytes until the stream ends.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 固件下载
@SuppressWarnings("deprecation")
class FirmwareDownloadRunnable implements Runnable {

	final FwUpdateActivity activity;
	private final String url;

	FirmwareDownloadRunnable(FwUpdateActivity activity, final String url) {
		this.activity = activity;
		this.url = url;
	}

	public void run() {
		HttpClient client = new DefaultHttpClient();
		@SuppressWarnings("deprecation")
		HttpGet get = new HttpGet(this.url);
		HttpResponse response;
		FileOutputStream fos = null;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			InputStream is = entity.getContent();
			if (is != null) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"Keydiy_img.bin");
				fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				// read returns -1 at the end of the stream; otherwise ch bytes of buf are written
				// as they are.
				while ((ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
					count += ch;
				}
				is.close();
			}

			fos.flush();
			if (fos != null) {
				fos.close();
			}
			// Message 8 is sent only after the whole body has been written and the file closed; a
			// protocol error or IOException skips it.
			this.activity.handler
					.sendEmptyMessage(8);
			// 下载完成 不去校验
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			// The connection manager is shut down whatever the outcome, which releases the
			// client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
