package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daldato.common.util.DebugLog;
import com.daldato.common.util.HttpClientFactory;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback screen: the text and an e-mail address are posted to the feedback server in the
 * background; FeedbackHandler shows the outcome.
 */
public class FeedbackDialog extends Activity implements View.OnClickListener {

    final FeedbackHandler handler = new FeedbackHandler(this);

    private EditText contentEdit;
    private EditText emailEdit;
    private ProgressDialog progress;
    /** Text taken from the field when send is pressed, read by the send thread. */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog);

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        emailEdit = (EditText) findViewById(R.id.feedback_email);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        content = contentEdit.getText().toString();
        progress = ProgressDialog.show(this, null, getString(R.string.feedback_sending), true);
        new FeedbackSendThread(this, emailEdit.getText().toString()).start();
    }

    void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    static void showToast(FeedbackDialog dialog, int resId) {
        Toast.makeText(dialog, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the text and e-mail to AppConfig.feedbackUrl; true when the server answers 200.
     */
    boolean sendFeedback(String email) {
        try {
            HttpPost post = new HttpPost(AppConfig.feedbackUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("email", email));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = HttpClientFactory.getHttpClient().execute(post);
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
            return false;
        }
    }
}
