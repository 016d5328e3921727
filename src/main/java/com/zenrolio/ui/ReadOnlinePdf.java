/*
 * Works as a loading screen: it fetches a PDF from the "url" extra on a worker thread and opens it
 * in an external reader. onCreate builds the absolute cache folder and starts LoadingThread, which
 * either reuses a cached file or downloads into a temp file. The thread then posts a file path or
 * an error text to handler. handler runs on the main thread, opens the reader on success and
 * finishes the activity in both cases. onDestroy only raises the thread's finished flag, so a
 * download that completes later is still kept in the cache.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.elnoren.other.util.ConstantModule;
import com.zenrolio.R;
import com.zenrolio.util.Md5Util;
import com.zenrolio.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ReadOnlinePdf extends Activity {

    private static final int DOWNLOAD_OK = 0;
    private static final int DOWNLOAD_ERROR = 1;
    private LoadingThread downloadThread;
    private String title;
    /**
     * Relative to external storage until onCreate prefixes the storage root; run() reads it only
     * after that.
     */
    private String downloadPath = "/elnoren/iLibrary/download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);

        // Must happen before the thread starts, since both the cached file and the temp file are
        // built from this path.
        downloadPath = Environment.getExternalStorageDirectory() + downloadPath;
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A null file name makes run() derive the cache name from the URL.
        downloadThread = new LoadingThread(url, null);
        downloadThread.start();
    }

    /**
     * Created with the activity, so messages are handled on the main thread; msg.obj holds a file
     * path for DOWNLOAD_OK and the text to show for DOWNLOAD_ERROR.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            switch (msg.what) {
            case DOWNLOAD_OK:
                openBook(data);
                finish();
                break;
            case DOWNLOAD_ERROR:
                Toast.makeText(ReadOnlinePdf.this, data, Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    };

    protected void openBook(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("file://" + filePath));
        intent.putExtra("fromJCXT", false);
        intent.putExtra("title", title);
        intent.setClassName(ConstantModule.packageName, ConstantModule.ReaderExAction);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Only sets a flag; a download already running is not stopped, and the thread checks the
        // flag once the download returns.
        if (downloadThread != null) {
            downloadThread.finish();
        }
        super.onDestroy();
    }

    /**
     * finished means the activity asked to stop and done means a result was reached; the download
     * loop runs while both are false.
     */
    class LoadingThread extends Thread {
        private String url;
        private String fileName;
        private boolean finished = false;
        private boolean done = false;

        public LoadingThread(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
            finished = false;
            done = false;
        }

        @Override
        public void run() {

            // dxid becomes the name only when it is non-empty and File.getName leaves it
            // unchanged, that is, when it has no path separator: "123" gives 123.pdf, while "a/b"
            // falls back to the MD5 of the whole URL.
            if (fileName == null) {
                String dxid = NetUtil.getParam(url, "dxid");
                // 缓存以dxid为名
                if (dxid != null && !dxid.equals("") && new File(dxid).getName().equals(dxid))
                    fileName = dxid + ".pdf";
                else
                    // 缓存以md5为名
                    fileName = Md5Util.strToMd5(url) + ".pdf";
            }
            File saveFile = new File(downloadPath, fileName);

            // A file under the final name is created only by renaming a temp file, so an existing
            // one is reused without any request.
            if (saveFile.exists()) {
                // 沿用本地已ok缓存
                handler.obtainMessage(DOWNLOAD_OK, saveFile.getAbsolutePath()).sendToTarget();
            } else {
                // Named from the URL's MD5, so every retry for the same URL writes to the same
                // temp file.
                final File tmpFile = new File(downloadPath, Md5Util.strToMd5(url) + ".temp");
                if (!tmpFile.exists()) {
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // 没有获取到pdf并且没有中断下载，就一直下载
                    while (!finished && !done) {

                        // A positive size counts as a finished download, and -3 as a reply that is
                        // not file data; any other value of zero or less is retried after the
                        // pause.
                        long size = NetUtil.downloadFile(url, tmpFile);
                        if (size <= 0) {
                            if (size == -3) {
                                // 下载了但是没有返回pdf数据
                                done = true;
                                FileInputStream fis = null;
                                // The whole reply is read into memory to check its start: text
                                // beginning with %PDF or %pdf is still kept as the PDF, and any
                                // other reply is shown to the user as the error text.
                                int len = (int) tmpFile.length();
                                byte[] datas = new byte[len];
                                try {
                                    fis = new FileInputStream(tmpFile);
                                    fis.read(datas);
                                    String msg = new String(datas);
                                    if (msg.startsWith("%PDF") || msg.startsWith("%pdf")) {
                                        // 获取到資源
                                        tmpFile.renameTo(saveFile);
                                        handler.obtainMessage(DOWNLOAD_OK, saveFile.getAbsolutePath()).sendToTarget();
                                    } else {
                                        handler.obtainMessage(DOWNLOAD_ERROR, msg).sendToTarget();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // After a successful rename the temp file is gone, so this
                                    // only removes a reply that was not a PDF.
                                    tmpFile.delete();
                                }

                            }
                            // 休息10s
                            try {
                                // Also runs after the -3 case, where done is already set, so the
                                // loop ends once the pause is over.
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (!finished) {
                            // The activity still waits here, so the file is opened. If finished
                            // was set during the download, the else branch keeps the file for the
                            // next open of the same URL but sends nothing, and the loop ends on
                            // the flag.
                            done = true;
                            tmpFile.renameTo(saveFile);
                            handler.obtainMessage(DOWNLOAD_OK, saveFile.getAbsolutePath()).sendToTarget();
                        } else {
                            // 虽然下载完成，但是如果用户中断了，还是保存到文件中
                            tmpFile.renameTo(saveFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, such as one thrown by the download, ends the loop and
                    // reports a fixed failure text.
                    handler.obtainMessage(DOWNLOAD_ERROR, "获取文件失败").sendToTarget();
                }
            }
        }

        public void finish() {
            finished = true;
        }
    }
}
